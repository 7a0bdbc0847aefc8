/*
 * Shows the SDK start-up splash inside a dialog owned by the caller and runs SDK initialisation
 * against the server. The constructor first builds the splash view, then checks the app id, app
 * key and channel. Only if all three are present does it post the init request. A successful
 * response stores floating mode, splash image URLs and init data, then closes the dialog after a
 * delay and reports success. If a device notice has to be shown first, closing waits for that
 * notice's close button. Every failure sets isInitFail and, in most paths, reports code 103 to the
 * init listener.
 */
package com.zy.game.sdk.view;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.zy.game.common.TwitterRestClient;
import com.zy.game.common.image.loader.ImageLoader;
import com.zy.game.common.util.UtilDPI;
import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.SdkManager;
import com.zy.game.sdk.ZyOrientation;
import com.zy.game.sdk.ZySdkSetting;
import com.zy.game.sdk.data.InitDataContainer;
import com.zy.game.sdk.data.JsonDataParser;
import com.zy.game.sdk.data.bean.UserInitRes;
import com.zy.game.sdk.platform.PlatformInit;
import com.zy.game.sdk.task.NewFetchSdkUrlParams;
import com.zy.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.zy.game.sdk.util.SdkUrl;
import com.zy.game.sdk.util.UtilSharedPreferences;
import com.zy.game.sdk.util.Utils;
import com.zy.game.sdk.widget.SdkDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏SDK初始化界面
 */

public class InitView {
    private Activity activity;
    private View mainView;
    private SdkDialog dialog;

    // 记录初始化过程中有没有本地小米通知提示展示
    private boolean isXiaomiNotify = false;
    // 初始化是否失败
    private boolean isInitFail = false;

    private ZySdkSetting zySdkSetting;
    private PlatformInit.OnLiuLianInitCompleteListener onLiuLianInitCompleteListener;

    /**
     * Holds the notice dialog's window attributes so its width can be overridden after show.
     */
    private WindowManager.LayoutParams winParams;

    public InitView(Activity activity, SdkDialog dialog, ZySdkSetting zySdkSetting, PlatformInit.OnLiuLianInitCompleteListener onLiuLianInitCompleteListener) {
        this.onLiuLianInitCompleteListener = onLiuLianInitCompleteListener;
        this.activity = activity;
        this.dialog = dialog;
        this.zySdkSetting = zySdkSetting;
        // The splash is built before the checks, so getMainView returns a view even when
        // configuration is incomplete.
        initSplashView();
        checkConfig();
    }

    /**
     * 校验多个参数
     */
    private void checkConfig() {
        // appid检查
        if (Utils.getInstance().isEmpty(SdkManager.defaultSDK().getLiulianSdkSetting().getAppid())) {
            // Each missing value reports its own 103 callback, so up to three failure callbacks
            // can be sent before the early return.
            SdkManager.defaultSDK().getOnInitListener().callBack(103, "APPID未设置！");
            isInitFail = true;
        }
        // appkey检查
        if (Utils.getInstance().isEmpty(SdkManager.defaultSDK().getLiulianSdkSetting().getAppkey())) {
            SdkManager.defaultSDK().getOnInitListener().callBack(103, "APPKEY未设置！");
            isInitFail = true;
        }
        // channel检查
        if (Utils.getInstance().isEmpty(SdkManager.getChannel())) {
            SdkManager.defaultSDK().getOnInitListener().callBack(103, "CHANNEL未设置！");
            isInitFail = true;
        }
        // 配置不全时不再请求初始化
        if (isInitFail) {
            return;
        }

        // runOnUiThread runs the request immediately when already on the UI thread, and otherwise
        // queues it there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestInit();
            }
        });

    }


    private void initSplashView() {
        // The splash URL comes from the value cached by an earlier successful init, chosen by
        // orientation, with the matching bundled drawable as placeholder.
        mainView = View.inflate(activity, UtilResources.getLayoutId("zy_init_view"), null);
        ImageView iv_bg = mainView.findViewById(UtilResources.getId("zy_init_bg"));

        String url;
        int defaultDrawable;
        if (zySdkSetting.getOrientation() == ZyOrientation.PORTRAIT) {
            url = UtilSharedPreferences.getInstance(activity).getSplashPicUrl(true);
            defaultDrawable = UtilResources.getDrawableId("zy_init_logo_p");
        } else {
            url = UtilSharedPreferences.getInstance(activity).getSplashPicUrl(false);
            defaultDrawable = UtilResources.getDrawableId("zy_init_logo_h");
        }
        ImageLoader.with(activity)
                .load(url)
                .placeholder(defaultDrawable)
                .into(iv_bg);
    }

    public View getMainView() {
        return mainView;
    }


    /**
     * 请求SDK初始化
     */
    private void requestInit() {
        Map<String, String> params = new HashMap<String, String>();
        // Only the channel code is added here; NewFetchSdkUrlParams builds the rest of the posted
        // parameters around it.
        params.put("channelCode", SdkManager.getChannel());
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/init"), new NewFetchSdkUrlParams(activity).fetchParams(params), new SdkAsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Map<String, String> responseHeaders, byte[] responseBody, Throwable error) {
                // The error text is appended only when a Throwable is present; for example, status
                // 500 with no error gives "... statusCode(1) = 500".
                String str = "";
                if (error != null) {
                    str = " _ " + error.getMessage();
                }
                Toast.makeText(activity, "游戏SDK初始化失败失败 statusCode(1) = " + statusCode + str, Toast.LENGTH_LONG).show();
                isInitFail = true;
                SdkManager.defaultSDK().getOnInitListener().callBack(103, "游戏SDK初始化失败");
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody) {
                // With no setting object the request counts as failed, but unlike the other
                // failure paths no init callback is sent.
                if (SdkManager.defaultSDK().getLiulianSdkSetting() == null) {
                    isInitFail = true;
                    Toast.makeText(activity, "游戏SDK初始化失败失败 ZySdkSetting is null", Toast.LENGTH_LONG).show();
                    return;
                }
                if (statusCode == 200) {
                    UserInitRes userInitRes = JsonDataParser.userInitInfoParser(new String(responseBody));
                    if (userInitRes != null) {
                        if (userInitRes.isSuccess()) {
                            // 根据返回的悬浮模式设置悬浮状态
                            if (userInitRes.getFloatingMode() == 2) {
                                SdkManager.defaultSDK().getLiulianSdkSetting().setLockFloatingCannelStatus(2);
                            } else {
                                SdkManager.defaultSDK().getLiulianSdkSetting().setLockFloatingCannelStatus(1);
                            }
                            String splashP = userInitRes.getSplash_p();
                            // An empty URL is stored as "", which replaces any URL saved earlier,
                            // so the next splash falls back to the bundled image.
                            if (!TextUtils.isEmpty(splashP)) {
                                UtilSharedPreferences.getInstance(activity).setSplashPicUrl(true, splashP);
                                // 预请求竖屏闪屏图片
                                ImageLoader.with(activity)
                                        .load(splashP)
                                        .fetch();
                            } else {
                                UtilSharedPreferences.getInstance(activity).setSplashPicUrl(true, "");
                            }
                            String splashH = userInitRes.getSplash_h();
                            if (!TextUtils.isEmpty(splashH)) {
                                UtilSharedPreferences.getInstance(activity).setSplashPicUrl(false, splashH);
                                // 预请求横屏闪屏图片
                                ImageLoader.with(activity)
                                        .load(splashH)
                                        .fetch();
                            } else {
                                UtilSharedPreferences.getInstance(activity).setSplashPicUrl(false, "");
                            }

                            InitDataContainer.getInstance().initData(userInitRes);

                            // 小米设备且尚未提示过时弹窗提示
                            if ("Xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER) && !UtilSharedPreferences.getInstance(activity).getXiaomiNotify()) {
                                isXiaomiNotify = true;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showXiaomiNotify();
                                    }
                                });
                            }
                            // When the notice is shown, close is not called here; the notice's
                            // close button calls it instead.
                            if (!isXiaomiNotify) {
                                close();
                            }

                        } else {
                            isInitFail = true;
                            Toast.makeText(activity, "游戏SDK初始化失败失败 isSuccess = false", Toast.LENGTH_LONG).show();
                            SdkManager.defaultSDK().getOnInitListener().callBack(103, userInitRes.getMsg());
                        }
                    } else {
                        isInitFail = true;
                        Toast.makeText(activity, "游戏SDK初始化失败失败 userInitRes is null", Toast.LENGTH_LONG).show();
                        SdkManager.defaultSDK().getOnInitListener().callBack(103, "userInitRes is null");
                    }
                } else {
                    isInitFail = true;
                    Toast.makeText(activity, "游戏SDK初始化失败失败 statusCode(2) = " + statusCode, Toast.LENGTH_LONG).show();
                    SdkManager.defaultSDK().getOnInitListener().callBack(103, "游戏SDK初始化失败");
                }

            }
        });
    }

    /**
     * 小米机子提示文字
     */
    private void showXiaomiNotify() {
        SdkDialog sdkDialog = new SdkDialog(activity, UtilResources.getStyleId("zy_dialog_login"));
        sdkDialog.setContentView(new XiaomiNotifyView(activity, sdkDialog, this).getMainView());
        sdkDialog.setCanceledOnTouchOutside(false);
        sdkDialog.show();

        winParams = sdkDialog.getWindow().getAttributes();
        // The notice width is set to the value UtilDPI returns for 440 on this activity, after
        // show, once the window exists.
        winParams.width = UtilDPI.getInt(activity, 440); // 宽度
        sdkDialog.getWindow().setAttributes(winParams);
        UtilSharedPreferences.getInstance(activity).saveXiaomiNotify(activity);
    }

    /**
     * 延迟关闭
     */
    public void close() {
        // new Handler() binds to the calling thread's looper, so close must be called from a
        // thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // After two seconds the splash dialog is dismissed, the completion listener runs
                // if set, and code 101 reports success.
                dialog.dismiss();
                if (onLiuLianInitCompleteListener != null) {
                    onLiuLianInitCompleteListener.onLiuLianInitComplete();
                }
                SdkManager.defaultSDK().getOnInitListener().callBack(101, "游戏SDK初始化成功");
            }
        }, 2 * 1000);
    }

    public boolean isInitFail() {
        return isInitFail;
    }
}
