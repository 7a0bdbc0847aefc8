/*
 * Shows saved login histories in a list and hands the chosen account back to the caller through
 * the supplied Handler. The constructor stores the activity, handler and list, and onCreate sizes
 * the window and wires the list and exit view. Tapping a row sends a message with what = 1
 * carrying the account and decrypted password, then dismisses. The exit view only dismisses.
 */
package com.zy.game.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zy.game.common.code.impl.PasswordCipher;
import com.zy.game.common.util.UtilDPI;
import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.adapter.SelectHistoriesListAdapter;
import com.zy.game.sdk.data.bean.LoginHistory;
import com.zy.game.sdk.util.Utils;

import java.util.List;

public class SelectHistoriesUserDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Activity activity;
    // Handler，发送选中的账号
    private Handler handler;
    private List<LoginHistory> histories;

    private LinearLayout exitView;
    private PasswordCipher passwordEncryptor;

    public SelectHistoriesUserDialog(Activity activity, Handler handler, List<LoginHistory> histories) {
        super(activity, UtilResources.getStyleId("zy_dialog_login"));
        this.activity = activity;
        this.handler = handler;
        this.histories = histories;
        // 加密工具类
        passwordEncryptor = new PasswordCipher();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 点击外部不能取消
        setCanceledOnTouchOutside(false);
        // 设置能被取消
        setCancelable(true);
        setContentView(UtilResources.getLayoutId("zy_select_account"));
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // 改变宽度
        p.width = UtilDPI.getInt(activity, 460);
        getWindow().setAttributes(p);
        initViews();
    }

    private void initViews() {
        ListView lv = findViewById(UtilResources.getId("zy_account"));
        // onItemClick casts parent.getItemAtPosition to LoginHistory, which relies on this adapter
        // serving the same histories list.
        lv.setAdapter(new SelectHistoriesListAdapter(activity, histories, true));
        lv.setOnItemClickListener(this);
        // 退出按钮
        exitView = findViewById(UtilResources.getId("zy_exit"));
        exitView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LoginHistory user = (LoginHistory) parent.getItemAtPosition(position);
        Message msg = handler.obtainMessage();
        msg.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("account", user.getAccount());
        // The stored password goes through decrypt with the device id from Utils as its second
        // argument, and the result travels under the key password next to account.
        bundle.putString("password", passwordEncryptor.decrypt(user.getPassword(), Utils.getInstance().getDeviceId(activity)));
        msg.setData(bundle);
        // The message is delivered by the caller's handler on that handler's thread, and dismiss
        // follows so each pick closes the dialog.
        msg.sendToTarget();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == exitView) {
            dismiss();
        }
    }

}
