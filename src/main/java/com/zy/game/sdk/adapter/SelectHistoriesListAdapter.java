/*
 * List adapter over a caller-supplied list of saved logins, showing each account name and, when
 * enabled, a delete button. A delete removes the entry from that same list, refreshes the view and
 * then asks LoginHistoryService to remove the stored record.
 */
package com.zy.game.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.data.LoginHistoryService;
import com.zy.game.sdk.data.bean.LoginHistory;

import java.util.List;

/**
 * 登录历史账号列表
 */
public class SelectHistoriesListAdapter extends BaseAdapter {

    private Activity activity;
    private List<LoginHistory> histories;
    private boolean showDelete;

    public SelectHistoriesListAdapter(Activity activity, List<LoginHistory> histories, boolean showDelete) {
        this.activity = activity;
        this.histories = histories;
        this.showDelete = showDelete;
    }

    @Override
    public int getCount() {
        // A null list shows as empty; the list view asks getItem and getView only for positions
        // below this count.
        return histories == null ? 0 : histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, and a recycled row keeps its old listener and visibility, so both are
        // set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(UtilResources.getLayoutId("zy_select_account_item"), parent, false);
        }
        final LoginHistory history = histories.get(position);
        TextView nameView = convertView.findViewById(UtilResources.getId("zy_name"));
        nameView.setText(history.getAccount());

        ImageView deleteView = convertView.findViewById(UtilResources.getId("zy_delete"));
        if (showDelete) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 删除本地登录记录
                    histories.remove(history);
                    notifyDataSetChanged();
                    try {
                        // A failure to delete the stored record is only printed; the row has
                        // already left the list, so the list and storage can then differ.
                        new LoginHistoryService(activity).delete(history.getAccount());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
