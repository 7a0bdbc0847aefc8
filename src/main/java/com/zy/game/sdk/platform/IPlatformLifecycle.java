/*
 * Callbacks a platform SDK receives for the host activity's lifecycle events, reached through
 * IPlatformSdk.getLifecycle. onActivityResult carries no activity, only the codes and the data
 * intent.
 */
package com.zy.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

/**
 * 平台SDK生命周期（onStart 由 SdkManager 反射调用，不在此接口中）
 */
public interface IPlatformLifecycle {

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
