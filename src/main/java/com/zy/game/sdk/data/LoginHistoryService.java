/*
 * Keeps one row per account, holding the encrypted password and the last login time, in a local
 * SQLite table. Every public method opens the database through the helper and closes it before
 * returning, so an instance holds no open connection between calls. getAll returns the rows newest
 * first.
 */
package com.zy.game.sdk.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zy.game.sdk.data.bean.LoginHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录历史记录（SQLite）
 */
public class LoginHistoryService {

    private static final String DB_NAME = "zy_login_history.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "login_history";

    private DbHelper helper;

    public LoginHistoryService(Context context) {
        helper = new DbHelper(context);
    }

    /**
     * 全部记录，最近登录的在前
     */
    public List<LoginHistory> getAll() {
        List<LoginHistory> list = new ArrayList<LoginHistory>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT account, password FROM " + TABLE
                    + " ORDER BY login_time DESC, _id DESC", null);
            while (cursor.moveToNext()) {
                list.add(new LoginHistory(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor is closed before the helper closes the database it reads from.
            helper.close();
        }
        return list;
    }

    /**
     * 保存登录（已存在则替换并刷新登录时间）
     */
    public void save(String account, String encryptedPwd) {
        // The UNIQUE constraint on account turns this into a replacement of the old row. That
        // keeps one row per account, with login_time set to the current milliseconds.
        write("INSERT OR REPLACE INTO " + TABLE + " (account, password, login_time) VALUES (?, ?, ?)",
                account, encryptedPwd, System.currentTimeMillis());
    }

    /**
     * 修改密码
     */
    public void updatePwd(String account, String pwd) {
        // Changes nothing when the account has no row, and leaves login_time as it was.
        write("UPDATE " + TABLE + " SET password = ? WHERE account = ?", pwd, account);
    }

    /**
     * 删除记录
     */
    public void delete(String account) {
        write("DELETE FROM " + TABLE + " WHERE account = ?", account);
    }

    // 执行一条带参数的写语句
    private void write(String sql, Object... args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.execSQL(sql, args);
        } finally {
            helper.close();
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "account TEXT NOT NULL UNIQUE, "
                    + "password TEXT, "
                    + "login_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising DB_VERSION drops the table, so all stored login history is lost on upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
