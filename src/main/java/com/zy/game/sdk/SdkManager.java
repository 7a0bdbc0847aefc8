/*
 * Acts as the game-facing entry point of a channel SDK, held as one lazily created singleton.
 * initSDK must run first: it stores the settings and activity, resolves the platform SDK through
 * AutoSdkPlugin, loads the channel and starts platform initialisation. login, pay, reportGameRole
 * and the floating-button calls then check the init flag in InitDataContainer before acting. Login
 * and pay hand off to SDKActivity through a position code, plus pay details, in the Intent, and
 * the listeners they store are read back through the getters. The lifecycle methods forward to the
 * platform SDK's lifecycle object, and onDestroy clears the held listeners, platform SDK and
 * singleton.
 */
package com.zy.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zy.game.common.util.ChannelUtil;
import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.sdk.autosdf.AutoSdkPlugin;
import com.zy.game.sdk.bulletin.BulletinDialog;
import com.zy.game.sdk.data.InitDataContainer;
import com.zy.game.sdk.data.LoginDataContainer;
import com.zy.game.sdk.data.bean.GameRoleInfo;
import com.zy.game.sdk.platform.IPlatformSdk;
import com.zy.game.sdk.platform.PlatformInit;
import com.zy.game.sdk.task.liulian.UpdateGameRoleTask;
import com.zy.game.sdk.util.SdkUrl;
import com.zy.game.sdk.util.UserCookies;
import com.zy.game.sdk.util.Utils;
import com.zy.game.sdk.util.data.PayBundleKey;
import com.zy.game.sdk.util.data.SdkPosition;
import com.zy.game.sdk.widget.floating.FloatingViewWindow;

/**
 * @desc 管道SDK接入核心管理类
 */
public class SdkManager {
	public static final String SDK_VERSION_NAME = "v1.0.0";
	public static final int SDK_VERSION_CODE = 1;
	/**
	 * Log tag for every message this class writes.
	 */
	public static String LiuLianTag = "liulianSdk";
	/**
	 * The last Activity passed to initSDK, login, pay or showFloatingButton; it is used to start
	 * SDKActivity, to build the floating window and to close the platform float view, and
	 * onDestroy sets it to null.
	 */
	private Activity activity;
	private ZySdkSetting setting;// 设置
	
	private SDKCallBackListener onInitListener;
	private SDKCallBackListener onLogoutListener;
	private SDKCallBackListener onLoginListener;
	private SDKCallBackListener onPayListener;

	/**
	 * Static so that getChannel works without the instance; it stays null until initSDK has run
	 * loadChannel.
	 */
	private static String channel;
	private IPlatformSdk platformSdk;
	private FloatingViewWindow floatingViewWindow;
	/**
	 * Records that the game asked for the floating button, so onResume can show it again after
	 * onPause has hidden it.
	 */
	private boolean isUserShowFloatingView = false;
	//当前的渠道
	private String platformName = "yxchannelmain";
	/**
	 * Time of the last pay call that passed the 3-second gate, set before any validation, so a
	 * call that is later rejected still starts a new window.
	 */
	private long lastPayTime;// 点击支付按钮时间
	private static final long payIntervalMillis = 3 * 1000;// 支付间隔时间
	private static SdkManager instance = null;

	/**
	 * 功能：管道sdk管理类单例模式
	 */
	private SdkManager() {
	}

	/**
	 * Lazily creates the instance. The second null check inside the class lock stops two threads
	 * that both saw null from each building one. onDestroy sets instance back to null, so the next
	 * call returns a fresh manager with no settings.
	 */
	public static SdkManager defaultSDK() {
		//双重校验锁定
		if (instance == null) {
			synchronized (SdkManager.class) {
				if(instance == null) {
					instance = new SdkManager();
				}
			}
		}
		return instance;
	}


	/**
	 *
	 * @param context	应用上下文
	 * @param zySdkSetting	管道sdk设置
	 * @param listener	管道sdk初始化结果监听,sdk初始化成功后可以调用sdk的登录、支付操作，建议在此listener中给用户增加sdk已初始化的标示
	 *
	 */
	public void initSDK(Activity context, ZySdkSetting zySdkSetting, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
		Log.i(LiuLianTag, "initSDK -> " + SDK_VERSION_NAME);
		// A null listener throws because there is nothing to report to. A missing context or
		// missing settings report code 103 and leave all state untouched.
		if (listener == null) {
			throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
		}else if(context == null) {
			listener.callBack(103, "Context 上下文不存在");
		}else if (null == zySdkSetting) {
			listener.callBack(103, "LiulianSdkSetting不能为空");
		} else {
			this.setting = zySdkSetting;
			// 设置debug模式
			SdkUrl.DEBUG = zySdkSetting.isDEBUG();

			// The stored activity also feeds the platform init callback below and loadChannel.
			this.activity = context;
			this.onInitListener = listener;
			// 检测网络
			Utils.getInstance().checkNet(activity);
			// 初始化资源ID
			UtilResources.initResourcesContext(activity);
			
			// 获取平台sdk
			if (platformSdk == null) {
				// Resolved only once per instance, so a repeated initSDK keeps the platform SDK it
				// already has.
				platformSdk = AutoSdkPlugin.getInstance().getAutoPlatformSdk();
			}
			// platformName must be settled before loadChannel, which falls back to it when
			// ChannelUtil yields an empty channel.
			if(platformSdk != null && !TextUtils.isEmpty(platformSdk.getPlatformName())) {
				platformName = platformSdk.getPlatformName();
			}

			// 初始化channel
			loadChannel();
			Log.i(LiuLianTag, "platformName = " + platformName + " _ channel = " + channel);

			
			if (platformSdk != null) {
				// A logout listener set by setOnLogoutListener before there was a platform SDK is
				// handed on here, once one exists.
				if(onLogoutListener != null) {
					platformSdk.setOnLogoutListener(onLogoutListener);
				}
			}
			// 初始化
			PlatformInit init = new PlatformInit(context, zySdkSetting, platformSdk);
			// The platform SDK's own onLiuLianInitComplete runs only after PlatformInit reports
			// completion, and it reads the activity and setting fields as they are at that moment.
			init.initPlatform(new PlatformInit.OnLiuLianInitCompleteListener() {
				@Override
				public void onLiuLianInitComplete() {
					if (platformSdk != null) {
						platformSdk.onLiuLianInitComplete(activity, setting);
					}
				}
			});
			
		}
	}

	/**
	 * 管道sdk 登录
	 * @param context
	 * @param listener 登录是否成功的监听
	 */
	public void login(Activity context, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
		// The activity is replaced before the listener check, so even a call that throws changes
		// it.
		this.activity = context;
		if (listener == null) {
			throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
		}
		this.onLoginListener = listener;
		// Login goes ahead only if settings exist, the Utils.isEmpty checks on appid, appkey and
		// channel all return false, and init succeeded. Otherwise it reports 211.
		if (setting != null
				&& !Utils.getInstance().isEmpty(setting.getAppid())
				&& !Utils.getInstance().isEmpty(setting.getAppkey())
				&& !Utils.getInstance().isEmpty(getChannel())
				&& InitDataContainer.getInstance().isInitSuc()) {

			// A missing network also reports 211, the same code as a missing init, so only the
			// message tells the two apart.
			if (!Utils.getInstance().checkNet(context)) {
				onLoginListener.callBack(211, "网络不可用");
			}else {
				// 有公告时先弹出公告，关闭后再打开登录界面
				String bulletinUrl = InitDataContainer.getInstance().getBulletinUrl();
				if (TextUtils.isEmpty(bulletinUrl)) {
					// POSITION_LOGIN opens SDKActivity on the login screen. pay uses POSITION_PAY_GAME_MAIN.
					activity.startActivity(new Intent(activity, SDKActivity.class).putExtra(SdkPosition.KEY_POSITION, SdkPosition.POSITION_LOGIN));
				}else {
					// The login screen opens only from the dialog's close callback, so a bulletin
					// must be dismissed before the player can log in.
					new BulletinDialog(activity, bulletinUrl, new BulletinDialog.OnCloseListener() {
						@Override
						public void onClose() {
							activity.startActivity(new Intent(activity, SDKActivity.class).putExtra(SdkPosition.KEY_POSITION, SdkPosition.POSITION_LOGIN));
						}
					}).show();
				}
				
			}

		} else {
			onLoginListener.callBack(211, "未初始化SDK！");
		}
	}

	/**
	 * @param price 充值金额
	 * @param productname 商品名称
	 * @param serverid 游戏服务器ID
	 * @param roleid 游戏角色ID
	 * @param rolename 游戏角色昵称
	 * @param listener 支付结果是否成功的监听
	 */
	public void pay(Activity context, float price, String productname, String serverid, String roleid, String rolename, String extinfo, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
		// A call within 3000 ms of the last accepted one does nothing and calls no listener. For
		// example, with lastPayTime at 10000, a call at 12500 gives 2500 < 3000 and is ignored,
		// while a call at 13000 goes ahead.
		if(System.currentTimeMillis() - lastPayTime < payIntervalMillis){
		}else {
			lastPayTime = System.currentTimeMillis();
			if (listener == null) {
				throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
			}
			// 判断初始化
			if (!InitDataContainer.getInstance().isInitSuc()) {
				// Every failed pay precondition reports 222, and only the message differs.
				listener.callBack(222, "SDK未初始化成功");
				return;
			}


			if (context == null) {
				listener.callBack(222, "Context 上下文不存在");
				return;
			}
			activity = context;
			// 检测网络
			if (!Utils.getInstance().checkNet(context)) {
				listener.callBack(222, "网络不可用");
				return;
			}
			// 是否登录
			if (!UserCookies.getInstance(context).isLogin()) {
				listener.callBack(222, "玩家未登录");
				return;
			}
			// 开始支付逻辑
			onPayListener = listener;
			// onPayListener is stored only after all checks pass, so after a rejected call
			// getOnPayListener still returns the previous listener. SDKActivity gets the pay
			// screen position and the order values as extras under the PayBundleKey keys, with the
			// price as a float.
			Intent intent = new Intent(context, SDKActivity.class);
			intent.putExtra(SdkPosition.KEY_POSITION, SdkPosition.POSITION_PAY_GAME_MAIN);
			intent.putExtra(PayBundleKey.KEY_MONEY, price);
			intent.putExtra(PayBundleKey.KEY_PRDUCTNAME, productname);
			intent.putExtra(PayBundleKey.KEY_EXTINFO, extinfo);
			intent.putExtra(PayBundleKey.KEY_SERVERID, serverid);
			intent.putExtra(PayBundleKey.KEY_ROLEID, roleid);
			intent.putExtra(PayBundleKey.KEY_ROLENAME, rolename);
			activity.startActivity(intent);
		}
	}


	/**
	 * 上报玩家游戏角色信息
	 * @param context
	 * @param gameRoleInfo 游戏角色信息对象
	 * @param listener 上报结果是否成功的监听
	 */
	public void reportGameRole(Activity context, GameRoleInfo gameRoleInfo, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
		if (listener == null) {
			throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
		}
		if (gameRoleInfo == null) {
			// A null role object throws the same exception type as a null listener.
			throw new SDKCallbackListenerNullException("角色信息对象为空（gameRoleInfo）为空！");
		}

		if (!InitDataContainer.getInstance().isInitSuc()) {
			listener.callBack(222, "SDK未初始化成功");
			return;
		}

		// The server report gets the game's listener. The platform SDK then receives the same role
		// info with no listener of its own.
		UpdateGameRoleTask.getInstance(context).updateGameRole(listener,
				gameRoleInfo.getServerId(), gameRoleInfo.getServerName(),
				gameRoleInfo.getRoleId(), gameRoleInfo.getRoleName(),
				gameRoleInfo.getRoleLevel());

		if(platformSdk != null) {
			platformSdk.commitGameRole(gameRoleInfo, null);
		}
	}

	/**
	 * showFloatingButton 悬浮按钮开关
	 */
	public void showFloatingButton(Activity activity) {
		if (!InitDataContainer.getInstance().isInitSuc()) {
			Log.i(LiuLianTag, "游戏SDK未初始化成功，不执行 showFloatingButton");
			return;
		}

		this.activity = activity;
		updateFloatingView(true);
		// Set even when updateFloatingView returned early because no user was logged in, so a
		// later onResume tries again.
		isUserShowFloatingView = true;
		
		if(floatingViewWindow != null){
			// Reloads the menu items of a window that already exists.
			floatingViewWindow.refItemsData();
		}
		
		// Status 2 hands the float view to the platform SDK, and status 1 uses this SDK's own
		// FloatingViewWindow through updateFloatingView. Any other value shows neither.
		if (platformSdk != null && setting != null && setting.getLockFloatingCannelStatus() == 2) {
			platformSdk.showFloatView(activity);
		}
	}

	/**
	 * 功能：hideFloatingButton 隐藏悬浮按钮
	 */
	public void hideFloatingButton() {
		if (!InitDataContainer.getInstance().isInitSuc()) {
			Log.i(LiuLianTag, "游戏SDK未初始化成功，不执行 hideFloatingButton");
			return;
		}

		updateFloatingView(false);
		isUserShowFloatingView = false;
		if (platformSdk != null && setting != null && setting.getLockFloatingCannelStatus() == 2) {
			// Uses the stored activity, since this method takes none.
			platformSdk.closeFloatView(activity);
		}
	}

	/**
	 * 功能：设置悬浮窗显示或隐藏
	 */
	private void updateFloatingView(boolean isShow) {
		// Does nothing unless lockFloatingCannelStatus is 1.
		if (setting != null && setting.getLockFloatingCannelStatus() == 1) {
			if (isShow) {
				Log.i(LiuLianTag, "开始悬浮框调用");
				// The window needs a logged-in user and the floating item list from
				// LoginDataContainer. Without either it only logs and returns.
				if (!UserCookies.getInstance(activity).isLogin() || LoginDataContainer.getInstance().getFloatingItemList() == null) {
					Log.i(LiuLianTag, "悬浮框调用异常:请先登录");
					return;
				}
				// Created once and reused by later show and hide calls.
				if (floatingViewWindow == null) {
					floatingViewWindow = new FloatingViewWindow(activity);
				}
				floatingViewWindow.showFloatingView();
			} else {
				if (floatingViewWindow == null) {
					Log.i(LiuLianTag, "悬浮框隐藏失败（当前没有显示）");
					return;
				}
				floatingViewWindow.hideFloatingView();
			}
		}
	}

	/**
	 * 功能：SDK生命周期对接 onPause
	 */
	public void onPause(Activity context) {
		Log.i(LiuLianTag, "SDK Lifecycle ->  onPause");
		// Hides the window but keeps isUserShowFloatingView, so onResume can restore it.
		updateFloatingView(false);
		if (platformSdk != null && platformSdk.getLifecycle() != null) {
			platformSdk.getLifecycle().onPause(context);
		}
	}
	/**
	 * 功能：SDK生命周期对接 onResume
	 */
	public void onResume(Activity context) {
		Log.i(LiuLianTag, "SDK Lifecycle -> onResume... isUserShowFloatingView = " + isUserShowFloatingView);
		if (isUserShowFloatingView) {
			updateFloatingView(true);
		}
		if (platformSdk != null && platformSdk.getLifecycle() != null) {
			platformSdk.getLifecycle().onResume(context);

		}
	}
	/**
	 * 功能：SDK生命周期对接 onRestart
	 */
	public void onRestart(Activity context) {
		Log.i(LiuLianTag, "SDK Lifecycle -> onRestart");
		if (platformSdk != null && platformSdk.getLifecycle() != null) {
			platformSdk.getLifecycle().onRestart(context);
		}
	}
	/**
	 * 功能：SDK生命周期对接 onStart
	 */
	public void onStart(Activity context) {
		Log.i(LiuLianTag, "SDK Lifecycle ->  onStart");
		if (platformSdk != null && platformSdk.getLifecycle() != null) {
			// onStart is looked up by name with an Activity parameter and invoked through
			// reflection. If the lifecycle class has no public method of that shape, or the call
			// throws, the exception is logged and dropped.
			try {
				// 通过反射调用 onStart
				platformSdk.getLifecycle().getClass().getMethod("onStart", Activity.class).invoke(platformSdk.getLifecycle(), context);

			} catch (Exception e) {
				Log.i(LiuLianTag, "call onStart > e = " + e.toString());
			} 
		}
	}
	/**
	 * 功能：SDK生命周期对接 onStop
	 */
	public void onStop(Activity context) {
		Log.i(LiuLianTag, "SDK Lifecycle ->  onStop");
		if (platformSdk != null && platformSdk.getLifecycle() != null) {
			platformSdk.getLifecycle().onStop(context);
		}
	}
	/**
	 * 功能：SDK生命周期对接 onDestroy
	 */
	public void onDestroy(Activity context) {
		Log.i(LiuLianTag, "SDK Lifecycle ->  onDestroy");
		if (platformSdk != null && platformSdk.getLifecycle() != null) {
			platformSdk.getLifecycle().onDestroy(context);
		}
		
		//置空对象
		activity = null;
		onInitListener = null;
		onLoginListener = null;
		onLogoutListener = null;
		onPayListener = null;
		platformSdk = null;
		// Clearing instance makes the next defaultSDK call build a new manager. setting,
		// floatingViewWindow and the static channel are not cleared here.
		instance = null;
		InitDataContainer.getInstance().initData(null);
		UtilResources.destroy();
	}
	/**
	 * 功能：SDK生命周期对接 onNewIntent
	 */
	public void onNewIntent(Activity context, Intent intent) {
		Log.i(LiuLianTag, "SDK Lifecycle ->  onNewIntent");
		if (platformSdk != null && platformSdk.getLifecycle() != null) {
			platformSdk.getLifecycle().onNewIntent(context, intent);
		}
	}

	/**
	 * 功能：SDK生命周期对接 onActivityResult
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LiuLianTag, "SDK Lifecycle ->  onActivityResult");
		if (platformSdk != null && platformSdk.getLifecycle() != null) {
			platformSdk.getLifecycle().onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 功能：设置监听
	 */
	public void setOnLogoutListener(SDKCallBackListener logoutListener) {
		Log.i(LiuLianTag, "SDK ->  setOnLogoutListener");
		// Works before or after initSDK: it is forwarded now if a platform SDK exists, otherwise
		// initSDK forwards it.
		this.onLogoutListener = logoutListener;

		if (platformSdk != null) {
			platformSdk.setOnLogoutListener(this.onLogoutListener);
		}

	}

	/**
	 * 功能：退出游戏
	 */
	public void exitGame(Activity context, SDKCallBackListener listener) {
		Log.i(LiuLianTag, "SDK ->  exitGame");

		if (platformSdk != null) {
			platformSdk.exitGame(context, listener);
		}else if (listener != null) {
			// Without a platform SDK the listener gets code 243 with a null message.
			listener.callBack(243, null);
		}

	}

	/**
	 * 功能：渠道参数
	 */
	public static String getChannel() {
		return channel;
	}

	/**
	 * 功能：获得SDK设置
	 */
	public ZySdkSetting getLiulianSdkSetting() {
		return setting;
	}

	/**
	 * 功能：获得初始化结果回调
	 */
	public SDKCallBackListener getOnInitListener() {
		return onInitListener;
	}

	/**
	 * 功能：获得SDK登录结果监听
	 */
	public SDKCallBackListener getOnLoginListener() {
		return onLoginListener;
	}
	/**
	 * 功能：获得SDK支付结果监听
	 */
	public SDKCallBackListener getOnPayListener() {
		return onPayListener;
	}

	/**
	 * 功能：获得SDK登出监听
	 */
	public SDKCallBackListener getOnLogoutListener() {
		return onLogoutListener;
	}

	public String getPlatformName() {
		return platformName;
	}

	/**
	 * 初始化渠道号
	 */
	private void loadChannel() {
		// Takes the channel from ChannelUtil for the stored activity and falls back to
		// platformName when it is empty.
		channel = ChannelUtil.getChannel(activity );
		if(TextUtils.isEmpty(channel)) {
			channel = platformName;
		}
	}

}
