package com.zy.game.sdk.task.liulian;

import android.content.Context;

import com.zy.game.common.TwitterRestClient;
import com.zy.game.common.code.impl.JsonObjectCoder;
import com.zy.game.sdk.SDKCallBackListener;
import com.zy.game.sdk.task.NewFetchSdkUrlParams;
import com.zy.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.zy.game.sdk.util.SdkUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报游戏角色信息：成功回调231，失败回调232
 */
public class UpdateGameRoleTask {

    private static UpdateGameRoleTask instance;

    private Context context;

    private UpdateGameRoleTask(Context context) {
        this.context = context;
    }

    public static synchronized UpdateGameRoleTask getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to an activity.
            // Calls after the first ignore their context argument.
            instance = new UpdateGameRoleTask(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reports back through SDKCallBackListener with code 231 when the server status is 1. Code 232
     * covers any other status, a null decode result and a failed request. listener is used without
     * a null check.
     */
    public void updateGameRole(final SDKCallBackListener listener, String serverId, String serverName,
                               String roleId, String roleName, String roleLevel) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("serverId", serverId);
        params.put("serverName", serverName);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("roleLevel", roleLevel);
        // The role fields are merged over the common parameters, so they win when a key clashes.
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/role/update"), new NewFetchSdkUrlParams(context).fetchParams(params), new SdkAsyncHttpStandardResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                Map<String, Object> result = responseBody == null ? null : new JsonObjectCoder().decode(new String(responseBody), null);
                // A null body, or a null returned by decode, reports 232 with a fixed message.
                if (result == null) {
                    listener.callBack(232, "角色上报失败");
                    return;
                }
                Object msg = result.get("msg");
                String message = msg == null ? "" : msg.toString();
                // Comparing as text accepts a status of 1 given as an Integer or as the string
                // "1". A missing status becomes "null" and reports 232.
                if ("1".equals(String.valueOf(result.get("status")))) {
                    listener.callBack(231, message);
                } else {
                    listener.callBack(232, message);
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] responseBody, Throwable error) {
                listener.callBack(232, "角色上报失败");
            }
        });
    }
}
