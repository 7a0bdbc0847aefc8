/*
 * Runs an end-to-end demo of the SDK inside a Robolectric sandbox, driven through JUnit but not
 * used as a test suite. main passes the class to HostRunner, which reports the public method run
 * as its only test, so Robolectric loads its Android shadows before run executes. run starts a
 * local SdkServer and publishes its address in the zy.sdk.url system property. It then builds
 * GameActivity, polls the log until the init callback text appears, calls login, and starts the
 * activity the game asked for so it can print the login dialog's texts. The server is stopped in a
 * finally block whatever happens.
 */
package com.pelratix.dzj.example;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lormetra.platform.ThirdPlatform;
import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.server.SdkServer;

import org.json.JSONObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.SandboxTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动入口：在 Robolectric（Android 宿主）里起本地替身服务器，启动示例游戏界面，等初始化回调，再调登录，打印打开的登录界面。
 * mvn -q -Pexample test-compile exec:java
 */
public class ExampleLauncher {

    public static void main(String[] args) throws InitializationError {
        // JUnitCore runs the host class through HostRunner, and the outcome is checked before the
        // exit status is chosen.
        Result result = new JUnitCore().run(new HostRunner(ExampleLauncher.class));
        if (!result.wasSuccessful()) {
            // Only the first failure's trace is printed.
            System.out.println(result.getFailures().get(0).getTrace());
        }
        // Exit code 0 on success and 1 otherwise lets a shell or build step detect the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** 在 Robolectric 沙箱里运行 run() 的 runner（run 不是测试，只是宿主的入口）。 */
    public static class HostRunner extends RobolectricTestRunner {
        public HostRunner(Class<?> host) throws InitializationError {
            super(host);
        }

        @Override
        protected List<FrameworkMethod> computeTestMethods() {
            return entry(getTestClass().getJavaClass());
        }

        @Override
        protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrapped) throws InitializationError {
            // The helper runner works inside the sandbox on the bootstrapped class, so it needs
            // the same override; without it, it would look for @Test methods and find none.
            return new HelperTestRunner(bootstrapped) {
                @Override
                protected List<FrameworkMethod> computeTestMethods() {
                    return entry(getTestClass().getJavaClass());
                }
            };
        }

        private static List<FrameworkMethod> entry(Class<?> host) {
            try {
                // getMethod finds only public methods, so run must stay public and take no
                // arguments; if run is missing, the NoSuchMethodException is rethrown as an
                // IllegalStateException.
                return Collections.singletonList(new FrameworkMethod(host.getMethod("run")));
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void run() throws Exception {
        SdkServer server = new SdkServer("YOUR_APP_ID");
        // The string returned by start is stored as zy.sdk.url before GameActivity is built, so
        // the property is already set when the activity's onCreate runs init.
        System.setProperty("zy.sdk.url", server.start());
        try {
            // setup() drives the activity through create, start and resume, which runs
            // GameActivity's registration and init calls.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            // 等待初始化回调（ThirdPlatform 收到 101 时打出“初始化成功”）
            String init = waitForLog("TFSDK", "初始化");
            System.out.println("init: " + init);
            // A null result means no matching log line appeared within 20 seconds; run then
            // returns quietly and the server is still stopped in finally.
            if (init == null || !init.startsWith("初始化成功")) {
                return;
            }
            System.out.println("init result: 101");

            // Robolectric records started intents instead of launching them, so the activity that
            // login requests is read back from the game activity's shadow.
            ThirdPlatform.getInstance().login(new JSONObject(), null);
            Intent next = shadowOf(game.get()).getNextStartedActivity();
            // Building SDKActivity with that intent runs its onCreate, which picks its screen from
            // the intent's extras.
            Robolectric.buildActivity(SDKActivity.class, next).setup();
            // Advancing the main looper by 100 ms lets posted work, such as showing the dialog,
            // run before the latest dialog is read.
            idle(Duration.ofMillis(100));
            android.app.Dialog login = ShadowDialog.getLatestDialog();
            System.out.println("login screen: " + text(login, "tv_LoginMainTitle"));
            System.out.println("choices: " + text(login, "tv_loginRegister") + " | "
                    + text(login, "tv_loginPhone") + " | " + text(login, "tv_loginUser"));
        } finally {
            server.stop();
        }
    }

    /**
     * Resolves the view id by name through UtilResources and casts the view to TextView; a name
     * that matches no view in the dialog ends in a NullPointerException.
     */
    private static String text(android.app.Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(UtilResources.getId(id))).getText().toString();
    }

    /**
     * Scans every log entry under tag for the first message that starts with prefix, for up to 20
     * seconds of wall time. Each round advances the main looper by 100 ms of virtual time so
     * queued callbacks can log, then sleeps 20 ms so background threads can progress; null is
     * returned on timeout.
     */
    private static String waitForLog(String tag, String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The whole list is rescanned each round, so a match logged in an earlier round is
            // found at once.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg;
                }
            }
            idle(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * idleFor advances the paused main looper's clock and runs every task that falls due in that
     * span.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
