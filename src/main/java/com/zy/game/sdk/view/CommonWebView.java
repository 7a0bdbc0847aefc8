/*
 * Hosts a full-screen web page for the SDK and lets the page's scripts call back into the app
 * through a bridge object named appAndroidJS. The constructor configures settings and clients,
 * then loads the given URL. Bridge calls arrive off the main thread, so each one posts its work to
 * the main looper before touching the activity, the view or SDK state. Results such as payment
 * outcome or app presence go back to the page by loading javascript: URLs. The activity passed in
 * is shared by the view, the web clients and the bridge, and is finished by several bridge calls.
 */
package com.zy.game.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zy.game.common.code.impl.TempCipher;
import com.zy.game.sdk.SdkManager;
import com.zy.game.sdk.ZyOrientation;
import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.sdk.data.LoginHistoryService;
import com.zy.game.sdk.task.PayPlatformCallBackListener;
import com.zy.game.sdk.task.alipay.Alipay;
import com.zy.game.sdk.util.UserCookies;
import com.zy.game.sdk.util.Utils;
import com.zy.game.sdk.util.data.SdkPosition;
import com.zy.game.sdk.view.web.LiuLianWebChromeClient;
import com.zy.game.sdk.view.web.LiuLianWebViewClient;
import com.zy.game.sdk.view.web.LiuLianWebViewDownLoadListener;

/**
 * 通用的加载Html的WebView
 */
public class CommonWebView extends WebView {
    private Activity activity;
    private String url;
    /**
     * Looked up once in the constructor and reused by copyText for every copy request.
     */
    private ClipboardManager clipboardManager;

    /**
     * Kept in a field so onActivityResult can forward results to the same chrome client that
     * initSettings installed.
     */
    private LiuLianWebChromeClient webChromeClient;

    public CommonWebView(Activity ctx, String url) {
        super(ctx);
        this.activity = ctx;
        this.url = url;
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
    }

    private void initView() {
        // Settings, clients and the script bridge are applied before loadUrl, so the first page
        // already sees the bridge and the clients.
        initSettings();
        loadUrl(url);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    private void initSettings() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        WebSettings ws = getSettings();
        ws.setSaveFormData(false);
        ws.setUseWideViewPort(true);
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);

        // No-cache mode, together with the cache, history and form-data clears below, makes each
        // new instance start with no stored pages, back stack or saved form entries.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDomStorageEnabled(true);

        webChromeClient = new LiuLianWebChromeClient(activity);
        setWebChromeClient(webChromeClient);
        setWebViewClient(new LiuLianWebViewClient(activity, true, true));
        setDownloadListener(new LiuLianWebViewDownLoadListener(activity));
        // 监听物理按键
        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Only the key-down event of Back is handled; it is consumed whether it closes or
                // navigates. The key-up event, other keys and a null URL return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN && getUrl() != null) {
                    // A URL containing this marker counts as the page's home, so Back closes the
                    // activity there instead of navigating back.
                    if (getUrl().contains("_6lyx_init_home")) {
                        activity.finish();
                    } else {
                        goBack();
                    }
                    consumed = true;
                }
                return consumed;
            }
        });

        requestFocus();
        // 创建WebView时清除缓存
        clearCache(true);
        // 清除栈
        clearHistory();
        // 清除表单数据
        clearFormData();

        // Every public @JavascriptInterface method of JSInterfaceObj becomes callable from page
        // scripts as appAndroidJS.methodName(...).
        addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
    }

    /**
     * Must be called by the hosting activity for results to reach the chrome client; it does
     * nothing before initSettings has created it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static String toJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Returns false for a null or empty package name and when the package manager throws
     * NameNotFoundException. It returns true only when an application entry is found.
     */
    private boolean isAppInstalled(Context context, String pk) {
        boolean installed = false;
        if (pk == null || "".equals(pk)) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(pk, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    //app js和App交互的接口
    class JSInterfaceObj {

        /**
         * 退出界面
         */
        @JavascriptInterface
        public void exitWebView() {
            // Bridge methods run on a background thread of the WebView, so the work is posted to
            // the main thread before touching the activity.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }

        /**
         * 用户退出登录
         */
        @JavascriptInterface
        public void userExit() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        // 横屏设置时锁定为横屏
                        if (SdkManager.defaultSDK().getLiulianSdkSetting().getOrientation() == ZyOrientation.LANDSCAPE) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        // User info is cleared and code 215 is sent only when a logout listener is
                        // registered; the activity finishes in every case.
                        if (SdkManager.defaultSDK().getOnLogoutListener() != null) {
                            UserCookies.getInstance(activity).clearUserInfo();
                            SdkManager.defaultSDK().getOnLogoutListener().callBack(215, "用户退出");
                        }
                        activity.finish();
                    }
                }
            });


        }

        /**
         * 用户切换账号
         */
        @JavascriptInterface
        public void changeAccount() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
				public void run() {
					if (activity != null) {
                        // 横屏设置时锁定为横屏
                        if (SdkManager.defaultSDK().getLiulianSdkSetting().getOrientation() == ZyOrientation.LANDSCAPE) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        if (SdkManager.defaultSDK().getOnLogoutListener() != null) {
                            UserCookies.getInstance(activity).clearUserInfo();
                            SdkManager.defaultSDK().getOnLogoutListener().callBack(215, "用户退出");
                        } else if (SdkManager.defaultSDK().getOnLoginListener() != null) {
							Intent intent = new Intent(activity, SDKActivity.class);
							intent.putExtra(SdkPosition.KEY_POSITION, SdkPosition.POSITION_LOGIN);
							intent.putExtra(SdkPosition.KEY_IS_NOT_AUTO_LOGIN, true);
							activity.startActivity(intent);
						}
                        activity.finish();
                    }
                }
            });

        }

        /**
         * 密码修改
         * @param account
         * @param password
         */
		@JavascriptInterface
        public void onPwdChange(final String account, final String password) {
			// Empty account or password is ignored without posting anything.
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
                    public void run() {
						// The change applies only when a user is logged in and the stored account
						// equals the one reported by the page; otherwise nothing is written.
						if (activity != null && UserCookies.getInstance(activity).isLogin() && UserCookies.getInstance(activity).getAccount().equals(account)) {
							// 修改本地密码
							TempCipher tempCipher = new TempCipher();
							// The plain password is encrypted with the device id as key, and the
							// same encrypted value is written to both the cookie store and the
							// login history.
							String newPwd = tempCipher.encrypt(password, Utils.getInstance().getDeviceId(activity));
							UserCookies.getInstance(activity).pwdChange(newPwd);
							// 修改登陆时保存的密码
							try {
								LoginHistoryService loginHistoryDao = new LoginHistoryService(activity);
								loginHistoryDao.updatePwd(account, newPwd);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
                    }
                });
			}
        }

		@JavascriptInterface
        public void androidAliPay(final String goodTitle, final String goodMessage, final String orderNo) {
			if (!TextUtils.isEmpty(goodTitle) && !TextUtils.isEmpty(goodMessage) && !TextUtils.isEmpty(orderNo)) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
                    public void run() {
						// The outcome is reported back to the page: state 1 calls paySuccess, any
						// other state calls payFail. In both cases the order number is escaped by
						// toJsString.
						new Alipay(activity).doAlipay(goodTitle, goodMessage, orderNo, 1, new PayPlatformCallBackListener() {
							@Override
							public void callBack(final int state, final String message) {
								if (state == 1) {
									loadUrl("javascript: paySuccess(" + toJsString(orderNo) + ")");
								} else {
									loadUrl("javascript: payFail(" + toJsString(orderNo) + ")");
								}
							}
						});
                    }
                });
			}
        }


        @JavascriptInterface
        public void webGoBack() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
				public void run() {
					// The canGoBack check keeps the call from doing anything when there is no
					// history to return to.
					if (canGoBack()) {
						CommonWebView.super.goBack();
					}
                }
            });

        }

        /**
         * 判断是否安装了微信
         */
        @JavascriptInterface
        public void haveWeChat() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String javascript;
                    // Replies by calling the page's haveWeChat function with 1 when the checked
                    // package is installed, and with 2 otherwise.
                    if (isAppInstalled(activity, "com.tencent.mm")) {
                        javascript = "javascript: haveWeChat(1)";
                    } else {
                        javascript = "javascript: haveWeChat(2)";
                    }
                    loadUrl(javascript);
                }
            });

        }

        /**
         * 复制
         * @param value 需要复制的值
         */
        @JavascriptInterface
        public void copyText(final String value) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
				public void run() {
					clipboardManager.setPrimaryClip(ClipData.newPlainText(null, value));
					Toast.makeText(activity, "内容复制成功", Toast.LENGTH_SHORT).show();
                }
            });

        }

    }
}
