/*
 * Hosts the web payment page in a WebView built from a Bundle of amount, product, extra info and
 * server and role fields. These fields are added to the SDK's common request parameters, passed
 * through SdkUrl.genParamsStr and appended as a query to the pay URL held in LoginDataContainer.
 * The page calls back through the JavaScript object registered as "appAndroidJS" to report cancel
 * or success, ask whether WeChat is installed, start Alipay, go back and copy text. Cancel goes to
 * the SDK pay listener as code 221 and success as code 223, and each of these finishes the hosting
 * activity.
 */
package com.zy.game.sdk.view.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.SdkManager;
import com.zy.game.sdk.data.LoginDataContainer;
import com.zy.game.sdk.task.NewFetchSdkUrlParams;
import com.zy.game.sdk.task.PayPlatformCallBackListener;
import com.zy.game.sdk.task.alipay.Alipay;
import com.zy.game.sdk.util.SdkUrl;
import com.zy.game.sdk.util.Utils;
import com.zy.game.sdk.util.data.PayBundleKey;
import com.zy.game.sdk.view.web.LiuLianWebChromeClient;
import com.zy.game.sdk.view.web.LiuLianWebViewClient;
import com.zy.game.sdk.view.web.LiuLianWebViewDownLoadListener;

import java.util.Map;

public class PayWebView extends WebView {

	public static final int PAY_COIN = 0x01;
	public static final int PAY_GAME = 0x02;
	
	private Activity activity;
	/**
	 * Created on the looper of the thread that constructs the view. Most bridge callbacks post
	 * their work to it.
	 */
	private Handler mainHandler = new Handler();

	private float money;
	private String productName;
	private String extInfo;
	
	private String serverId;
	private String roleId;
	private String roleName;
	
	private ClipboardManager clipboard;

	public PayWebView(Activity activity, Bundle params) {
		super(activity);
		this.activity = activity;

		// getFloat returns 0 when the key is absent, and that value then reaches orderMoney as
		// "0.0".
		this.money = params.getFloat(PayBundleKey.KEY_MONEY);
		this.productName = params.getString(PayBundleKey.KEY_PRDUCTNAME);
		this.extInfo = params.getString(PayBundleKey.KEY_EXTINFO);
		
		this.serverId = params.getString(PayBundleKey.KEY_SERVERID);
		this.roleId = params.getString(PayBundleKey.KEY_ROLEID);
		this.roleName = params.getString(PayBundleKey.KEY_ROLENAME);
		
		clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		init();
		
		// Built after configureWebView, so the clients and the JavaScript interface are in place
		// before the first load.
		String url = buildPayUrl();
		if (SdkManager.defaultSDK().getLiulianSdkSetting().isDEBUG()) {
			Log.i(SdkManager.LiuLianTag, "url：" + url);
		}
		loadUrl(url);
	}

	private void init() {
		configureWebView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void configureWebView() {
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		// Together with clearCache, clearHistory and clearFormData below, each pay session starts
		// with no cached pages, no back history and no saved form data.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);

		requestFocus();
		clearCache(true);
		clearHistory();
		clearFormData();
		setWebChromeClient(new LiuLianWebChromeClient(activity));
		setWebViewClient(new LiuLianWebViewClient(activity, false, false));
		setDownloadListener(new LiuLianWebViewDownLoadListener(activity));
		setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the key-down of BACK is handled, and only once a URL is loaded. Returning
				// true consumes the key, so the host does not also handle it.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN && getUrl() != null) {
					// 如果点击返回键主界面
					if (getUrl().contains("_6lyx_init_home")) {
						// On a page whose URL contains "_6lyx_init_home", back asks the page
						// itself to close through its closePayNative function instead of
						// navigating.
						loadUrl("javascript: closePayNative()");
					} else {
						// 如果不是主页，继续返回上一页
						goBack();
					}
					result = true;
				}
				return result;
			}
		});
		addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
	}

	/**
	 * 组织支付地址
	 * 
	 * @return
	 */
	private String buildPayUrl() {
		// With no user token the player sees a toast and an empty URL is returned, which the
		// constructor still passes to loadUrl.
		if (TextUtils.isEmpty(LoginDataContainer.getInstance().getUserToken())) {// usertoken
																					// 为空
			Utils.getInstance().toast(activity, "没有登录");
			return "";
		}
		NewFetchSdkUrlParams fetchSdkUrlParams = new NewFetchSdkUrlParams(activity);
		// Starts from the common SDK parameters. The pay fields put below are added afterwards and
		// replace any entry with the same key.
		Map<String, String> params = fetchSdkUrlParams.fetchParams(null);

		params.put("serverId", serverId);
		// String.valueOf on a float gives text such as "6.0" or "12.34".
		params.put("orderMoney", String.valueOf(money));
		params.put("roleId", roleId);
		params.put("roleName", roleName);
		params.put("product", productName);
		
		params.put("extInfo", extInfo);
		
		// genParamsStr receives the whole map and a key string, and its result becomes the query
		// after "?".
		return LoginDataContainer.getInstance().getPayWebViewUrl()
				+ "?" + SdkUrl.genParamsStr(params, "YOUR_PAY_SIGN_KEY");
	}

	/**
	 * 关闭支付
	 */
	public void close() {
		// Posted, so finish runs on the handler's thread even when close is called from another
		// thread.
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				activity.finish();
			}
		});
	}

	/**
	 * Reached from paySuccess through mainHandler and from the Alipay callback. It reports code
	 * 223 with the raw result string, then finishes the activity.
	 */
	private void notifyPaySuccess(String data) {
		SdkManager.defaultSDK().getOnPayListener().callBack(223, data);
		activity.finish();
	}
	
	/**
	 * 查找是否安装指定应用
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	private boolean isAppInstalled(Context context, String packageName) {
		// A null or empty name counts as not installed, without asking PackageManager.
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// and the catch maps that to false.
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	class JSInterfaceObj {

		/**
		 * 取消支付
		 */
		@JavascriptInterface
		public void payCancel() {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					SdkManager.defaultSDK().getOnPayListener().callBack(221, activity.getResources().getString(UtilResources.getStringId("zy_pay_cancel")));
					activity.finish();
				}
			});
		}

		/**
		 * 支付成功
		 */
		@JavascriptInterface
		public void paySuccess(final String result) {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					notifyPaySuccess(result);
				}
			});
		}
		
		/**
		 * 微支付
		 */
		@JavascriptInterface
		public void haveWeChat() {
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					int res;
					// Answers the page by calling its haveWeChat function with 1 when the WeChat
					// package is installed and 2 otherwise.
					if (isAppInstalled(activity, "com.tencent.mm")) {
						res = 1;
					} else {
						res = 2;
					}
					String script = "javascript: haveWeChat(" + res + ")";
					loadUrl(script);
				}
			});
		}

		/**
		 * 支付宝触发异步支付
		 */
		@JavascriptInterface
		public void androidAliPay(String orderInfo, String sign, String signType) {
			// Called directly on the bridge thread. Only statusCode 1 reaches notifyPaySuccess;
			// any other status leaves the page open with no pay callback.
			new Alipay(activity).doAlipay(orderInfo, sign, signType, 2, new PayPlatformCallBackListener() {

				@Override
				public void callBack(int statusCode, String payResults) {
					if (statusCode == 1) {// 支付成功
						notifyPaySuccess(payResults);
					}
				}
			});
		}

		@JavascriptInterface
		public void webGoBack(){
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
				// Goes back only when there is history. PayWebView.super.goBack calls WebView's
				// own goBack.
				if (canGoBack()) {
					PayWebView.super.goBack();
				}
				}
			});
		}
		
		@JavascriptInterface
		public void copyText(final String text) {
			// Uses a new main-looper handler instead of mainHandler, so the clipboard write and
			// the toast both happen on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
					Toast.makeText(activity, "内容复制成功", Toast.LENGTH_SHORT).show();
				}
			});
			
		}
	}
}
