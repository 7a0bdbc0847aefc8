/*
 * Example host activity that registers itself with TFSDK and ThirdPlatform when created and
 * forwards every lifecycle callback to ThirdPlatform. In onCreate the result callback is installed
 * before appOnCreate, init and onCreate are called, so results from init can reach it. Start,
 * restart, resume, new-intent and activity-result calls are forwarded after the framework's super
 * call. Pause, stop and destroy are forwarded before it, so the platform acts while the activity
 * is still in its earlier state.
 */
package com.pelratix.dzj.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gztfgame.sdk.TFSDK;
import com.gztfgame.sdk.callback.TFHttpCallBack;
import com.lormetra.platform.ThirdPlatform;

import org.json.JSONObject;

/**
 * 示例游戏界面：只做宿主（游戏与聚合SDK）的那一份，把自己交给聚合SDK，并把生命周期转给 ThirdPlatform。
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is given to TFSDK before any of the ThirdPlatform calls below.
        TFSDK.getInstance().setContext(this);
        ThirdPlatform.setCallBack(new TFHttpCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                // The callback only prints what the game receives, both on success and on failure.
                System.out.println("game received: " + result);
            }

            @Override
            public void onFailure(JSONObject result) {
                System.out.println("game received a failure: " + result);
            }
        });
        // The order is the application hook, then init with this activity, then the platform's own
        // onCreate with the saved state, which is null on a first launch.
        ThirdPlatform.getInstance().appOnCreate(getApplication());
        ThirdPlatform.getInstance().init(this);
        ThirdPlatform.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ThirdPlatform.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ThirdPlatform.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThirdPlatform.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        ThirdPlatform.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        ThirdPlatform.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ThirdPlatform.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ThirdPlatform.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ThirdPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
