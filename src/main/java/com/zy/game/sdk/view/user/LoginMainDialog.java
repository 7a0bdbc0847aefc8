/*
 * Hosts the SDK sign-in flow in one dialog whose centre frame swaps between sub-views: a chooser,
 * an auto-login panel, phone or user-name registration, account login and a visitor result panel.
 * The constructor picks the first view from isChangeAccount and the saved cookie login flag. Every
 * successful path ends in completeLogin, which hands the data to LoginComplete, may show a tips
 * dialog, and then reaches finishLogin, which reports code 210 with the token and cancels.
 * currentState is shared by the click handlers and the back-key listener. Dismissal always
 * finishes the host activity, and it reports 212 unless a login completed first.
 */
package com.zy.game.sdk.view.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zy.game.common.TwitterRestClient;
import com.zy.game.common.code.impl.JsonObjectCoder;
import com.zy.game.common.code.impl.PasswordCipher;
import com.zy.game.common.code.impl.TempCipher;
import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.SdkManager;
import com.zy.game.sdk.ZyOrientation;
import com.zy.game.sdk.data.InitDataContainer;
import com.zy.game.sdk.data.LoginDataContainer;
import com.zy.game.sdk.task.NewFetchSdkUrlParams;
import com.zy.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.zy.game.sdk.task.liulian.LoginComplete;
import com.zy.game.sdk.task.liulian.LoginData;
import com.zy.game.sdk.util.SdkUrl;
import com.zy.game.sdk.util.UserCookies;
import com.zy.game.sdk.util.Utils;
import com.zy.game.sdk.widget.SdkDialog;
import com.zy.game.sdk.widget.listener.LoginDialogBackImpl;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class LoginMainDialog extends SdkDialog implements View.OnClickListener, ChooseLoginView.OnLoginClickListener {
    /**
     * The STATE_ values are read only by the back-key listener in initViews. STATE_PHONE_REGISTER
     * also covers the user-name registration view.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_AUTO_LOGIN = 1;
    private static final int STATE_CHOOSE = 2;
    private static final int STATE_PHONE_REGISTER = 3;
    private static final int STATE_USER_LOGIN = 4;
    private static final int STATE_LOGGING_IN = 5;

    /**
     * Checked by the dismiss listener to decide whether closing counts as a cancelled login.
     */
    private boolean loginCompleted = false;//标记登录成功或失败

    private int currentState = STATE_NONE;

    private Activity activity;
    private JsonObjectCoder jsonCoder;
    private TempCipher tempCipher;

    private View mainView;
    private ImageView backButton;
    private TextView titleView;

    private ChooseLoginView chooseLoginView;
    private UserLoginView userLoginView;
    private PhoneLoginView phoneLoginView;
    private UserNameRegisterView userNameRegisterView;

    private FrameLayout contentLayout;

    /**
     * When true, the chooser is shown first even if a login is saved, and finishLogin logs a
     * change-account message instead of a login message.
     */
    private boolean isChangeAccount;

    public LoginMainDialog(Activity activity, boolean isChangeAccount) {
        super(activity, UtilResources.getStyleId("zy_dialog_login"));//设置style
        this.activity = activity;
        this.jsonCoder = new JsonObjectCoder();
        this.tempCipher = new TempCipher();
        this.isChangeAccount = isChangeAccount;
        // initViews reads activity and isChangeAccount, so it has to run after both are assigned.
        initViews();
    }

    private void initViews() {
        mainView = View.inflate(activity, UtilResources.getLayoutId("zy_login_main_view"), null);
        setContentView(mainView);
        backButton = findViewById(UtilResources.getId("zy_back"));
        titleView = findViewById(UtilResources.getId("tv_LoginMainTitle"));
        titleView.setText(InitDataContainer.getInstance().getSdkTitle());

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display width is measured so the card can be sized as a fraction of the screen
        // rather than from the layout file.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        FrameLayout.LayoutParams rl;
        // Landscape uses 62% of the screen width and portrait uses 94%. On a 1080-pixel-wide
        // screen that gives 669 or 1015 pixels, because the int cast truncates 669.6 and 1015.2.
        if (SdkManager.defaultSDK().getLiulianSdkSetting().getOrientation() == ZyOrientation.LANDSCAPE) {
            rl = new FrameLayout.LayoutParams((int) (screenWidth * 0.62f), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            rl = new FrameLayout.LayoutParams((int) (screenWidth * 0.94f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        rl.gravity = Gravity.CENTER;
        mainView.setLayoutParams(rl);
        // The window itself spans the full width with wrapped height, and the visible card width
        // comes from the layout params set on mainView above.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部不能关闭dialog
        setCanceledOnTouchOutside(false);
        contentLayout = findViewById(UtilResources.getId("fl_subView"));
        chooseLoginView = new ChooseLoginView(activity, this);
        // The chooser is the starting view when switching accounts or when no login is saved;
        // otherwise the auto-login panel is shown.
        if (isChangeAccount || !UserCookies.getInstance(activity).isLogin()) {
            currentState = STATE_CHOOSE;
            contentLayout.addView(chooseLoginView);
        } else {
            AutoLoginView autoLoginView = new AutoLoginView(activity, new AutoLoginView.OnAutoLoginListener() {
                @Override
                public void onAutoLoginListener() {
                    String account = UserCookies.getInstance(activity).getAccount();
                    // The saved password is decrypted with the device id as the key before it goes
                    // through loginWithAccount.
                    String password = new PasswordCipher().decrypt(UserCookies.getInstance(activity).getPwd(), Utils.getInstance().getDeviceId(activity));
                    loginWithAccount(account, password);
                }
            }, new AutoLoginView.OnSwitchAccountListener() {
                @Override
                public void onSwitchAccountListener() {
                    showChooseView();
                }
            });
            currentState = STATE_AUTO_LOGIN;
            contentLayout.removeAllViews();
            contentLayout.addView(autoLoginView);
            // Title and back button are hidden while the auto-login panel shows; showChooseView
            // and the account-login branch make them visible again.
            titleView.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.GONE);
        }

        setDialogBackListener(new LoginDialogBackImpl(this));
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal without a completed login reports code 212 to the login listener,
                // including back pressed on the chooser.
                if (!loginCompleted) {
                    SdkManager.defaultSDK()
                            .getOnLoginListener()
                            .callBack(
                                    212,
                                    "取消登录");
                }
                // The host activity is finished on every dismissal, whether the login succeeded or
                // not.
                activity.finish();
            }
        });

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key-down is handled here; key-up and every other key fall through
                // to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back is swallowed during auto-login and while a visitor request or its
                    // result panel is showing. On the chooser it returns false, so the dialog
                    // closes. From any other sub-view it returns to the chooser.
                    if (currentState == STATE_AUTO_LOGIN || currentState == STATE_LOGGING_IN) {
                        return true;
                    } else if (currentState == STATE_NONE || currentState == STATE_CHOOSE) {
                        return false;
                    } else {
                        showChooseView();
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, in the sub-view branches of
        // onLoginClickListener.
        if (v == backButton) {
            showChooseView();
        }
    }

    @Override
    public void onLoginClickListener(int loginType) {
        switch (loginType) {
            case ChooseLoginView.LOGIN_TYPE_VISITOR:
                // The state is set before the request, so back is ignored until a failure resets
                // it to STATE_CHOOSE. On success it stays set, which keeps back blocked on the
                // visitor panel.
                currentState = STATE_LOGGING_IN;
                Utils.getInstance().showProgress(activity, "登录中，请稍等...");
                TwitterRestClient.post(SdkUrl.getNewUserUrl("/register/auto"), new NewFetchSdkUrlParams(activity).fetchParams(null), new SdkAsyncHttpStandardResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                        final Map<String, Object> result = jsonCoder.decode(new String(body), null);
                        if (statusCode == HttpURLConnection.HTTP_OK && result != null) {
                            // A status of 1 means success. Any other status shows the server's msg
                            // and leaves the chooser in place.
                            if (Integer.parseInt(result.get("status").toString()) == 1) {
                                // gameToken arrives encrypted and is decrypted here. It is used
                                // later, when the player taps to join.
                                final String gameToken = new PasswordCipher().decrypt(result.get("gameToken").toString(), "YOUR_CIPHER_KEY");
                                VisitorLoginView.OnJoinGameListener onJoinGameListener = new VisitorLoginView.OnJoinGameListener() {
                                    @Override
                                    public void onJoinGame() {
                                        completeLogin(result, gameToken);
                                    }
                                };
                                // The visitor panel replaces the chooser, and completeLogin runs
                                // only from its join callback. The visitor login is not reported
                                // until the player taps to join.
                                VisitorLoginView visitorLoginView = new VisitorLoginView(activity, result.get("bindPhoneUrl").toString(), onJoinGameListener);
                                contentLayout.removeAllViews();
                                contentLayout.addView(visitorLoginView);
                                titleView.setVisibility(View.INVISIBLE);
                                backButton.setVisibility(View.GONE);
                            } else {
                                currentState = STATE_CHOOSE;
                                Utils.getInstance().toast(activity, result.get("msg").toString());
                            }
                        } else {
                            // A non-200 status or a body that does not decode shows message (1).
                            // Transport failures in onFailure show message (2).
                            currentState = STATE_CHOOSE;
                            Utils.getInstance().toast(activity, "登录失败，请重试(1)...");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
                        currentState = STATE_CHOOSE;
                        Utils.getInstance().toast(activity, "登录失败，请重试(2)...");
                    }

                    @Override
                    public void onFinish() {
                        // Dismisses the progress indicator shown just before the post.
                        Utils.getInstance().dismissProgress();
                    }
                });
                break;
            case ChooseLoginView.LOGIN_TYPE_PHONE:
                // Each sub-view is built on first use and then reused, so its typed input is kept
                // when the user goes back to the chooser and returns.
                if (phoneLoginView == null) {
                    final PhoneLoginView.OnLoginSuccessListener onLoginSuccessListener = new PhoneLoginView.OnLoginSuccessListener() {
                        @Override
                        public void onLoginSuccess(Map<String, Object> result, String gameToken) {
                            completeLogin(result, gameToken);
                        }
                    };
                    // This dialog is passed as the click listener so the phone view can jump
                    // straight to user-name registration.
                    phoneLoginView = new PhoneLoginView(activity, onLoginSuccessListener, this);
                }
                currentState = STATE_PHONE_REGISTER;
                contentLayout.removeAllViews();
                contentLayout.addView(phoneLoginView);
                titleView.setText("手机注册");
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(this);
                break;
            case ChooseLoginView.LOGIN_TYPE_LIU_LIAN:
                if (userLoginView == null) {
                    final UserLoginView.OnLoginSuccessListener onLoginSuccessListener = new UserLoginView.OnLoginSuccessListener() {
                        @Override
                        public void onLoginSuccess(Map<String, Object> result, String gameToken) {
                            completeLogin(result, gameToken);
                        }
                    };
                    userLoginView = new UserLoginView(activity, onLoginSuccessListener);
                }
                currentState = STATE_USER_LOGIN;
                contentLayout.removeAllViews();
                contentLayout.addView(userLoginView);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText("账号登录");
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(this);
                break;
            case ChooseLoginView.LOGIN_TYPE_USER_NAME:
                if (userNameRegisterView == null) {
                    final UserNameRegisterView.OnLoginSuccessListener onLoginSuccessListener = new UserNameRegisterView.OnLoginSuccessListener() {
                        @Override
                        public void onLoginSuccess(Map<String, Object> result, String gameToken) {
                            completeLogin(result, gameToken);
                        }
                    };
                    userNameRegisterView = new UserNameRegisterView(activity, onLoginSuccessListener, this);
                }
                currentState = STATE_PHONE_REGISTER;//同样类型
                contentLayout.removeAllViews();
                contentLayout.addView(userNameRegisterView);
                titleView.setText("账号注册");
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * Builds LoginData from the response map. The keys account, userid, gameName and token must be
     * present, and userid must parse as an int, or this throws. A missing isBindPhone counts as
     * false.
     */
    private void completeLogin(final Map<String, Object> result, final String gameToken) {
        Object isBindObject = result.get("isBindPhone");
        final boolean bindPhone = isBindObject != null ? Boolean.parseBoolean(isBindObject.toString()) : false;
        final LoginData loginData = new LoginData(result.get("account").toString(),
                Integer.parseInt(result.get("userid").toString()),
                gameToken,
                result.get("gameName").toString(),
                result.get("token").toString(), bindPhone);

        // Marked done before LoginComplete runs, so from this point the dismiss listener no longer
        // reports a cancel.
        loginCompleted = true;
        LoginComplete.getInstance().onCompletes(activity, loginData, false, new LoginComplete.OnHandleCompleteListener() {
            @Override
            public void onHandleComplete(final String token) {
                // Without dialogTips, the login finishes at once with the token returned by
                // LoginComplete rather than the gameToken passed in.
                if (!result.containsKey("dialogTips") || result.get("dialogTips") == null) {
                    finishLogin(result, token);
                    return;
                }

                // dialogTips is read as a map with isCancelTips, type, msg, btnText and linkUrl
                // entries. Each entry is read through toString, so any missing key throws.
                Map<String, String> tipsMap = (Map<String, String>) result.get("dialogTips");
                boolean isCancelTips = Boolean.parseBoolean(tipsMap.get("isCancelTips").toString());
                int type = Integer.parseInt(tipsMap.get("type").toString());
                // The tips are skipped only when they are cancellable and the cookies mark that
                // type as not to be shown. For example, isCancelTips true with a suppressed type 2
                // finishes straight away.
                if (isCancelTips && UserCookies.getInstance(activity).isNotShowTipsDialog(type)) {
                    finishLogin(result, token);
                    return;
                }

                String msg = tipsMap.get("msg").toString();
                String btnText = tipsMap.get("btnText").toString();
                String linkUrl = tipsMap.get("linkUrl").toString();


                // The login card is hidden rather than dismissed, so the dismiss listener does not
                // finish the activity while the tips dialog is open.
                mainView.setVisibility(View.INVISIBLE);

                BindTipsDialog dialog = new BindTipsDialog(activity,
                        type,
                        msg,
                        btnText,
                        linkUrl,
                        isCancelTips, new BindTipsDialog.OnCloseListener() {
                    @Override
                    public void onCloseListener() {
                        // On this path, closing the tips dialog is the only way to reach
                        // finishLogin.
                        finishLogin(result, token);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Stores the response in LoginDataContainer and reports code 210 with the token. It then
     * cancels, which dismisses the dialog and finishes the activity through the dismiss listener.
     */
    private void finishLogin(Map<String, Object> result, String token) {
        LoginDataContainer.getInstance()
                .initData(result);

        if (isChangeAccount) {
            Log.i(SdkManager.LiuLianTag, "6lyx change account success");
        } else {
            Log.i(SdkManager.LiuLianTag, "6lyx login success");
        }

        SdkManager.defaultSDK()
                .getOnLoginListener()
                .callBack(210,
                        token);
        cancel();
    }

    /**
     * Shared return point for the back button, the back key and the switch-account link. It
     * restores the title text and the visibility changed by the other views.
     */
    private void showChooseView() {
        currentState = STATE_CHOOSE;
        contentLayout.removeAllViews();
        contentLayout.addView(chooseLoginView);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(InitDataContainer.getInstance().getSdkTitle());
        backButton.setVisibility(View.GONE);
    }

    /**
     * Used only by auto-login with the saved account. On success, the plain password is passed to
     * completeLogin in the game-token position, and any failure falls back to the account login
     * view.
     */
    private void loginWithAccount(final String account, final String password) {
        Map<String, String> params = new HashMap<>();
        // The password is sent only in encrypted form, under userTemp, alongside the plain
        // userName.
        params.put("userTemp", tempCipher.encrypt(password, "YOUR_CIPHER_KEY"));
        params.put("userName", account);

        Utils.getInstance().showProgress(activity, "登录中，请稍等...");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/login"), new NewFetchSdkUrlParams(activity).fetchParams(params), new SdkAsyncHttpStandardResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, byte[] body) {
                final Map<String, Object> result = jsonCoder.decode(new String(body), null);
                if (statusCode == HttpURLConnection.HTTP_OK && result != null) {
                    if (Integer.parseInt(result.get("status").toString()) == 1) {
                        completeLogin(result, password);
                    } else {
                        Utils.getInstance().toast(activity, result.get("msg").toString());
                        // A failed auto-login moves to the account login view, which also makes
                        // the title and back button visible again.
                        onLoginClickListener(ChooseLoginView.LOGIN_TYPE_LIU_LIAN);
                    }
                } else {
                    Utils.getInstance().toast(activity, "登录失败，请重试");
                    onLoginClickListener(ChooseLoginView.LOGIN_TYPE_LIU_LIAN);
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, byte[] body, Throwable error) {
                Utils.getInstance().toast(activity, "登录失败，请重试");
                onLoginClickListener(ChooseLoginView.LOGIN_TYPE_LIU_LIAN);
            }

            @Override
            public void onFinish() {
                Utils.getInstance().dismissProgress();
            }
        });
    }
}
