/*
 * Connects the TFSDK aggregation layer to a channel SDK reached through SdkManager.defaultSDK().
 * The host forwards Activity lifecycle events here, and login, payment, role reporting and exit
 * each start a channel call whose SDKCallBackListener switches on integer result codes. A
 * successful channel login is checked again on the aggregation server through
 * SdkToServerService.ThirdLogin before a user object reaches the static tfsdkCallBack. Payment
 * first gets a bill number from TFSDK.getPayOrder and only then opens the channel payment. Every
 * channel call takes its context from TFSDK.getInstance().getContext(), so TFSDK must already hold
 * an Activity.
 */
package com.lormetra.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.gztfgame.sdk.TFAnalysis;
import com.gztfgame.sdk.TFSDK;
import com.gztfgame.sdk.callback.TFHttpCallBack;
import com.gztfgame.sdk.model.TFAppInfo;
import com.gztfgame.sdk.model.TFPayInfo;
import com.gztfgame.sdk.service.SdkToServerService;
import com.gztfgame.sdk.utils.AndroidTools;
import com.zy.game.sdk.SDKCallBackListener;
import com.zy.game.sdk.SDKCallbackListenerNullException;
import com.zy.game.sdk.SdkManager;
import com.zy.game.sdk.ZyOrientation;
import com.zy.game.sdk.ZySdkSetting;
import com.zy.game.sdk.data.bean.GameRoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance is reached through getInstance; the role fields below are overwritten
 * by each subData call and keep only the last reported values.
 */
public class ThirdPlatform {
	String RoleID;
	String RoleName;
	String CP_ServerID;
	String CP_ServerName;
	String Level;
	String ServerNo;
	String OutPayNo;
	String evenType;

	private static ThirdPlatform instance;
	/**
	 * Static and shared: login verification, logout and a game-handled exit all report to
	 * whichever callback setCallBack stored last, so it must be set before any of those flows
	 * completes.
	 */
	static TFHttpCallBack tfsdkCallBack;
	/**
	 * Creates the instance lazily on the first call and returns that same object on every later
	 * call.
	 */
	public static ThirdPlatform getInstance(){
			if(instance == null){
				instance = new ThirdPlatform();
			}
			return instance;
		}
	public static void setCallBack(TFHttpCallBack sdkCallBack) {
			tfsdkCallBack = sdkCallBack;
		}


	private Activity context;
	/**
	 * Stores the Activity that getContext returns; the channel calls in this class do not read it
	 * and use TFSDK's context instead.
	 */
	public void init(Activity context) {
			Log.d("TFSDK", "渠道类init");
			this.context=context;
		}
	public Activity getContext() {
		return this.context;
	}
	
	public void appOnCreate(Application application) {
			Log.d("TFSDK", "渠道类APPonCreate");
			this.mApplication = application;
	
		}
		Application mApplication;
		String Appid = "YOUR_APP_ID";//此处填写CP平台的管理信息，不能用错
		String Appkey = "YOUR_APP_KEY";
	
		/**
		 * Configures appid, appkey, debug logging and landscape orientation, then starts the
		 * channel SDK's asynchronous initialisation; whether it worked is only known when the
		 * listener receives code 101 or 103.
		 */
		public void onCreate( Bundle savedInstanceState) {
			Log.d("TFSDK", "渠道类onCreate");
			try {
				/* ----- 调用初始化接口先初始化sdk -------*/
				ZySdkSetting zySdkSetting = new ZySdkSetting();
				zySdkSetting.setAppid(Appid);
				zySdkSetting.setAppkey(Appkey);
				zySdkSetting.setDEBUG(true);
				zySdkSetting.setOrientation(ZyOrientation.LANDSCAPE);
				// initSDK can throw SDKCallbackListenerNullException, which the catch below only
				// prints, so the method returns normally either way.
				SdkManager.defaultSDK().initSDK(TFSDK.getInstance().getContext(),
						zySdkSetting, new SDKCallBackListener() {
	
					@Override
					public void callBack(int code, String msg) {
						switch (code) {
							case 101://初始化成功
								Log.d("TFSDK", "初始化成功：msg=" + msg);
								// 获取当前渠道，需要在初始化成功后调用
								String channel = SdkManager.getChannel();
								Log.i(SdkManager.LiuLianTag, "当前渠道为：" + channel);
								break;
							case 103://初始化失败
								Log.d("TFSDK", "初始化失败：" + "code= " + code + " _ msg=" + msg);
								break;
							default:
								Log.d("TFSDK", "初始化失败（其它）：" + "code=%d _ msg=%s" + code + msg);
						}
					}
				});
			} catch (SDKCallbackListenerNullException e) {
				e.printStackTrace();
			}
		}
	
		public void onStart() {
			Log.d("TFSDK", "渠道类onStart");
		}
	
		/**
		 * Each forwarding method hands the event to the channel SDK with TFSDK's context; onStart,
		 * onBackPressed, onConfigurationChanged and onRequestPermissionsResult only log.
		 */
		public void onPause() {
			//调用暂停接口
			Log.d("TFSDK", "渠道类onPause");
			SdkManager.defaultSDK().onPause(TFSDK.getInstance().getContext());
		}
	
		public void onResume() {
			//调用恢复接口
			Log.d("TFSDK", "渠道类onResume");
			SdkManager.defaultSDK().onResume(TFSDK.getInstance().getContext());
		}
	
		public void onNewIntent( Intent newIntent) {
			//调用新Intent接口
			Log.d("TFSDK", "渠道类onNewIntent");
			SdkManager.defaultSDK().onNewIntent(TFSDK.getInstance().getContext(), newIntent);
		}
	
		public void onStop() {
			//调用onStop接口
			Log.d("TFSDK", "渠道类onStop");
			SdkManager.defaultSDK().onStop(TFSDK.getInstance().getContext());
		}
	
		public void onDestroy() {
			//调用退出接口
			Log.d("TFSDK", "渠道类onDestroy");
			SdkManager.defaultSDK().onDestroy(TFSDK.getInstance().getContext());
		}
	
		public void onRestart() {
			//调用重启接口
			Log.d("TFSDK", "渠道类onRestart");
			SdkManager.defaultSDK().onRestart(TFSDK.getInstance().getContext());
		}
	
		public void onBackPressed() {
			Log.d("TFSDK", "渠道类onBackPressed");
		}
	
		public void onActivityResult( int requestCode, int resultCode,
									  Intent data) {
			//调用onActivityResult接口
			Log.d("TFSDK", "渠道类onActivityResult");
			// Unlike the other forwards, this one passes no context, only the request code, result
			// code and Intent.
			SdkManager.defaultSDK().onActivityResult(requestCode, resultCode, data);
		}
	
		public void onConfigurationChanged(Configuration newConfig) {
			Log.d("TFSDK", "渠道类onConfigurationChanged");
		}
	
		public void onRequestPermissionsResult( int requestCode, String[] permissions,
												int[] grantResults) {
			Log.d("TFSDK", "渠道类onRequestPermissionsResult");
		}
	
		/**
		 * Reset to true by every login call and cleared by the first code 210 inside it, so any
		 * later 210 reaching the same listener counts as an account switch and skips server
		 * verification.
		 */
		private boolean isNorLogin = true;
	
		/**
		 * Starts the channel login. On the first code 210 it reads sid from msg, sends it with app
		 * id, channel id and os "2" to ThirdLogin, and on verified success stores the returned
		 * token and passes a type "2" user object to tfsdkCallBack.
		 */
		public final void login( JSONObject logininfo, TFHttpCallBack loginCallBack) {
			isNorLogin = true;
			try {
				SdkManager.defaultSDK().login(TFSDK.getInstance().getContext(), new SDKCallBackListener() {
	
					@Override
					public void callBack(int code, String msg) {
						switch (code) {
							case 210://登录成功
								if (isNorLogin) {
									isNorLogin = false;
									Log.d("TFSDK", "登录成功");
									//拿着sid去服务端做2次校验
									final JSONObject logininfo = new JSONObject();
									try {
										// msg must be JSON object text; if parsing fails, the
										// JSONException below skips server verification, but the
										// floating button is still shown after the if block.
										JSONObject json = new JSONObject(msg);
										logininfo.put("app_id", TFAppInfo.CP_APPID);
										logininfo.put("channelId",TFAppInfo.CHANNEL_ID );
										logininfo.put("os","2" );
										logininfo.put("token", json.optString("sid"));//sid为string类型
										SdkToServerService.ThirdLogin(TFSDK.getInstance().getContext(), logininfo, new TFHttpCallBack() {
											@Override
											public void onSuccess(JSONObject result) {
												JSONObject user = new JSONObject();
												//服务器返回的数据
												JSONObject msg = result.optJSONObject("msg");//获取服务器返回的数据对象
												//拿到token
												String token = msg.optString("token");
												// The token is saved in TFAppInfo.token before the
												// user object is built, so later requests can read
												// it even if a put below fails.
												TFAppInfo.token = token;
												//让服务器返回的登录数据返回给CP服，
												try {
													user.put("type", "2");//登录的状态码
													user.put("nick_name", msg.optString("nick_name"));//用户昵称
													user.put("time", msg.optString("time"));//sdk调用登录的时间
													user.put("token", token);//服务器返回的token
												} catch (JSONException e) {
													e.printStackTrace();
												}
												// Analytics runs only after server verification
												// succeeds, so cancelled or failed logins are not
												// counted.
												TFAnalysis.analysidLogin(TFSDK.getInstance().getContext());//调用数据统计接口
	
												// 回调给CP平台登录成功
												tfsdkCallBack.onSuccess(user);
	
	
											}
	
											@Override
											public void onFailure(JSONObject result) {
												// 校验失败时把失败结果回调给CP
												tfsdkCallBack.onFailure(result);
											}
	
	
										});
	
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
	
							} else {
								Log.d("TFSDK", "切换账号成功");
							}
	
								//游戏接入浮标可调用如下方法：
								SdkManager.defaultSDK().showFloatingButton(TFSDK.getInstance().getContext());
								break;
							// Cancel and every unlisted code only log; tfsdkCallBack is not
							// called, so the game receives no login result in those cases.
							case 212://取消登录
								Log.d("TFSDK", "取消登录");
								break;
							default:
								Log.d("TFSDK", "登录失败：" + "code=%d _ msg=%s" + code + msg);
								break;
						}
					}
				});
			} catch (SDKCallbackListenerNullException e) {
				e.printStackTrace();
			}
		}
	
		/**
		 * Runs in two stages: builds the aggregation-server request from the values already held
		 * by TFPayInfo and posts it through getPayOrder, and only inside that success callback
		 * starts the channel payment. TFPayInfo must be filled before this is called.
		 */
		public void pay( ) {
			/*此处开始写实际的支付功能:
			该功能主要是向第三方渠道让渠道把你的订单信息在渠道下单接口下单，获取到第三方产生的订单号，
			到时候返回给第三方渠道通道，第三方渠道通道服务器服务会再次通知CP发货*/
	
			TFPayInfo.getInstance().setPay_type(TFAppInfo.CHANNEL_ID);//支付通道使用的第三方渠道
	
			JSONObject jsonObject = new JSONObject();//需要提交给聚合平台服务器的数据
			JSONObject order = new JSONObject();//第三方渠道给CP发货需要的数据
			JSONObject extra_data = new JSONObject();//第三方渠道需要的支持数据
			try {
				/*cp服务端和聚合sdk服务器的对接信息，在真正的开发过程中最好不要明文出现在客户端*/
				jsonObject.put("app_id", TFAppInfo.CP_APPID);//应用id
				jsonObject.put("platform", TFAppInfo.CHANNEL_ID);//平台号
				// Seconds, not milliseconds: for example 12345678 ms becomes 12345 after integer
				// division.
				jsonObject.put("time", System.currentTimeMillis() / 1000);//时间戳
				/*第三方渠道需要的商品信息，通知信息等*/
				order.put("extra",TFPayInfo.getInstance().getExtra());//额外信息
				order.put("notify_url",TFPayInfo.getInstance().getNotify_urla());//发货回调地址，既CP平台的发货回调地址
				order.put("total_fee",TFPayInfo.getInstance().getTotal_fee());//支付金额
				order.put("server_id",TFPayInfo.getInstance().getServer_id());//服务器id
				/*系统版本21或以上才加入服务器名和角色名*/
				if (Build.VERSION.SDK_INT >= 21) {
					Log.i("TFSDK", "系统版本21或以上:"+Build.VERSION.SDK_INT);
					order.put("serverName",TFPayInfo.getInstance().getServerName());//服务器名
					order.put("role_name",TFPayInfo.getInstance().getRole_name());//角色名
				}else{
					Log.i("TFSDK", "系统版本20或以下:"+Build.VERSION.SDK_INT);
				}
				order.put("cp_trade_id",TFPayInfo.getInstance().getCp_trade_id());//cp订单号
				order.put("role_id",TFPayInfo.getInstance().getRole_id());//角色id
				// pay_type was set from CHANNEL_ID at the start of this method, so it carries the
				// same value as platform.
				jsonObject.put("pay_type",TFPayInfo.getInstance().getPay_type());//支付通道使用的第三方渠道
				/*设备信息*/
				extra_data.put("system", AndroidTools.getAndroidSDKVersion());//系统版本
				extra_data.put("os", "2");//安卓设备
				extra_data.put("device_id",AndroidTools.getAndroidID(TFSDK.getInstance().getContext()));//安卓标识
				extra_data.put("version","1");//渠道版本号
				/*最后的数据*/
				jsonObject.put("extra", extra_data);//设备信息
				jsonObject.put("order", order);//商品订单信息（商品订单号，订单号。。。。。）
	
				TFSDK.getInstance().getPayOrder(TFSDK.getInstance().getContext(), jsonObject, new TFHttpCallBack() {
					@Override
					public void onSuccess(JSONObject result) {
						Log.i("TFSDK", "下单成功" + result.toString());
	
						// The bill number comes from the msg field of the server reply and is kept
						// in static TFAppInfo.BILL_NO, so it replaces any earlier order's number.
						TFAppInfo.BILL_NO = result.optString("msg");
						Log.i("TFSDK", "订单号：" + TFAppInfo.BILL_NO);
	
						String productName = TFPayInfo.getInstance().getProductName();
						String serverId = TFPayInfo.getInstance().getServer_id();
						String roleId = TFPayInfo.getInstance().getRole_id();
						String roleName = TFPayInfo.getInstance().getRole_name();
						// For example, CP_APPID "100" and bill "B1" give "100_B1_2".
						String extInfo = TFAppInfo.CP_APPID + "_" + TFAppInfo.BILL_NO + "_" + "2";
	
						//开始支付
						try {
							// total_fee is in cents and converted to a float amount: "250" becomes
							// 2.5. Non-numeric text throws NumberFormatException, caught below,
							// and no payment screen opens.
							SdkManager.defaultSDK().pay(TFSDK.getInstance().getContext(),
									Float.parseFloat(TFPayInfo.getInstance().getTotal_fee()) / 100, productName,
									serverId, roleId, roleName, extInfo, new SDKCallBackListener() {
	
										@Override
										public void callBack(int code, String msg) {
											// Payment outcomes are only logged here; none of them
											// is passed to tfsdkCallBack.
											switch (code) {
												case 223://支付成功
													Log.d("TFSDK", "支付成功");
	
													break;
												case 222://支付失败
													Log.d("TFSDK", "支付失败：msg=" + msg);
													break;
												case 221://支付已取消
													Log.d("TFSDK", "支付已取消");
													break;
												default:
													break;
											}
										}
									});
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (SDKCallbackListenerNullException e) {
							e.printStackTrace();
						}
					}
	
					@Override
					public void onFailure(JSONObject result) {
	
					}
				});
	
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
		}
		/**
		 * Reports a type 5 success to tfsdkCallBack at once without calling the channel SDK.
		 */
		public void logout(TFHttpCallBack loginCallBack) {
			JSONObject result = new JSONObject();
			try {
				result.put("type", 5);
				result.put("result", "true");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tfsdkCallBack.onSuccess(result);//成功回调给CP
	
		}
		public void userCenter( JSONObject msg) {

		}
	
		/**
		 * Copies server and role values from msg into the fields, builds a GameRoleInfo and
		 * reports it to the channel for dataType 2, 3 or 4. optInt returns 0 for a missing
		 * dataType, so such messages build the object but report nothing.
		 */
		public void subData( JSONObject msg) {
			int dataType = msg.optInt("dataType");
			CP_ServerID = msg.optString("CP_ServerID");
			CP_ServerName = msg.optString("CP_ServerName");
			RoleID = msg.optString("roleID");
			RoleName = msg.optString("roleName");
			Level = msg.optString("roleLevel");
	
			String roleCreateTime = msg.optString("roleCreateTime");
	
	
			final GameRoleInfo gameRoleInfo = new GameRoleInfo();
			gameRoleInfo.setServerId(CP_ServerID);
			gameRoleInfo.setServerName(CP_ServerName);
			gameRoleInfo.setRoleId(RoleID);
			gameRoleInfo.setRoleName(RoleName);
			gameRoleInfo.setRoleLevel(Level);
	
			// roleCreateTime should be a decimal number. A missing key or non-numeric text leaves the
			// creation time at 0, and the role is still reported.
			try {
				gameRoleInfo.setRoleCTime(Long.parseLong(roleCreateTime));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
	
			// 角色操作类型 2:创建角色、3:进入游戏、4:角色升级
			switch (dataType) {
				case 2://创建角色
					Log.i("TFSDK", "渠道上传数据-创建角色" + msg);
					try {
						SdkManager.defaultSDK().
								reportGameRole(TFSDK.getInstance().getContext(), gameRoleInfo, new SDKCallBackListener() {
	
									@Override
									public void callBack(int code, String msg) {
										switch (code) {
											case 231://角色上传成功
												Log.d("TFSDK", "角色上传成功 :" + msg);
												break;
											case 232://角色上传失败
												Log.d("TFSDK", "角色上传失败:" + msg);
												break;
											default:
												break;
										}
									}
								});
					} catch (SDKCallbackListenerNullException e) {
						e.printStackTrace();
					}
					break;
				case 3://进入游戏
					Log.i("TFSDK", "渠道上传数据-进入游戏" + msg);
					try {
						SdkManager.defaultSDK().
								reportGameRole(TFSDK.getInstance().getContext(), gameRoleInfo, new SDKCallBackListener() {
	
									@Override
									public void callBack(int code, String msg) {
										switch (code) {
											case 231://角色上传成功
												Log.d("TFSDK", "角色上传成功 :" + msg);
												break;
											case 232://角色上传失败
												Log.d("TFSDK", "角色上传失败:" + msg);
												break;
											default:
												break;
										}
									}
								});
					} catch (SDKCallbackListenerNullException e) {
						e.printStackTrace();
					}
					break;
				case 4://升级
					Log.i("TFSDK", "渠道上传数据-升级" + msg);
					try {
						SdkManager.defaultSDK().
								reportGameRole(TFSDK.getInstance().getContext(), gameRoleInfo, new SDKCallBackListener() {
	
									@Override
									public void callBack(int code, String msg) {
										switch (code) {
											case 231://角色上传成功
												Log.d("TFSDK", "角色上传成功 :" + msg);
												break;
											case 232://角色上传失败
												Log.d("TFSDK", "角色上传失败:" + msg);
												break;
											default:
												break;
										}
									}
								});
					} catch (SDKCallbackListenerNullException e) {
						e.printStackTrace();
					}				break;
			}
		}
	
		/**
		 * Opens the channel exit flow. Code 241 ends the game, 243 passes type "19" to
		 * tfsdkCallBack only when USE_GAME_EXIT is set, and any other code does nothing.
		 */
		public void exit( JSONObject msg,final TFHttpCallBack tfHttpCallBack) {
			SdkManager.defaultSDK().exitGame(TFSDK.getInstance().getContext(), new SDKCallBackListener() {
	
				@Override
				public void callBack(int code, String msg) {
					switch (code) {
						case 241://退出成功，结束游戏进程
							TFSDK.getInstance().getContext().finish();
							// finish is called first, then killProcess ends the whole process at
							// once, so no code after this line runs.
							android.os.Process.killProcess(android.os.Process.myPid());
							break;
						case 243://由游戏自行处理退出时回调给CP
							if (TFAppInfo.USE_GAME_EXIT) {
								JSONObject result = new JSONObject();
								try {
									result.put("type","19" );
								} catch (JSONException e) {
									e.printStackTrace();
								}
								tfsdkCallBack.onSuccess(result);//成功回调给CP
							}
							break;
	
	
					}
				}
			});
	
		}
	
		public void doSpecial(JSONObject msg, final TFHttpCallBack tfHttpCallBack) {
			int type = msg.optInt("type");
			switch (type) {
				case 0:
					break;
			}
	
	
		}
	
		public void wPay(JSONObject wpayinfo) {
	
		}
	
		public void TFShare(JSONObject msg, TFHttpCallBack tfHttpCallBack) {
	
		}
}
