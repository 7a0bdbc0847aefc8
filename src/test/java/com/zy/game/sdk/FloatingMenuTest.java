/*
 * Robolectric tests for the SDK's floating button, which appears as a FloatingView window only
 * after a login. The tests cover a tap that opens a menu of login items whose red dots clear when
 * opened, a drag that snaps to the nearer edge, an idle period that tucks the button in, and
 * pause/resume restoring it. They also check that floating mode 2 hands showing to the platform
 * layer. Each test runs initSdk and usually visitorLogin, then reads the window through button().
 */
package com.zy.game.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zy.game.common.util.UtilDPI;
import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.util.UserCookies;
import com.zy.game.sdk.widget.floating.FloatingView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FloatingMenuTest extends SdkTestBase {

    @Test
    public void buttonOpensTheLoginItemsAndAnItemOpensItsPage() throws Exception {
        initSdk();
        visitorLogin();
        SdkManager.defaultSDK().showFloatingButton(activity);
        FloatingView button = button();
        // Child 1 of the button's inner layout is the main red dot. It is visible while the gift
        // item shows its new-message tip, and both go GONE once that item is opened.
        View mainDot = ((ViewGroup) button.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, mainDot.getVisibility());
        // A down and an up at the same point with no move in between is a tap, which opens the
        // menu instead of starting a drag.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The menu's first child holds the item views in order: item 0 is the user centre and item
        // 1 is the gift page.
        ViewGroup items = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
        View center = items.getChildAt(0), gift = items.getChildAt(1);
        assertEquals("用户中心", ((TextView) find(center, "zy_tvName")).getText().toString());
        assertEquals("礼包", ((TextView) find(gift, "zy_tvName")).getText().toString());
        assertEquals(View.GONE, find(center, "zy_viewNewMsgTips").getVisibility());
        assertEquals(View.VISIBLE, find(gift, "zy_viewNewMsgTips").getVisibility());

        find(gift, "zy_itemContainer").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // Clicking the item starts its page as an activity. The extras carry the menu position and
        // the URL that the server's item list gives for that item.
        assertEquals(4, page.getIntExtra("KEY_POSITION", 0));
        assertEquals(server.start() + "/page/gift", page.getStringExtra("intent_key_web_view_url"));
        assertEquals(View.GONE, find(gift, "zy_viewNewMsgTips").getVisibility());
        assertEquals(View.GONE, mainDot.getVisibility());

        SdkManager.defaultSDK().hideFloatingButton();
        // Hiding removes the window, so the window manager no longer lists a FloatingView.
        assertNull(button());
    }

    @Test
    public void buttonNeedsALoginAndOnResumeRestoresOnlyWhatTheGameShowed() throws Exception {
        initSdk();
        SdkManager sdk = SdkManager.defaultSDK();
        sdk.showFloatingButton(activity);
        // Before any login, the show request is ignored and no window is added.
        assertNull(button());
        visitorLogin();
        sdk.showFloatingButton(activity);
        sdk.onPause(activity);
        // onPause removes the window. onResume adds it back only when the game's last call was
        // show, so after hideFloatingButton the same pause/resume pair leaves it gone.
        assertNull(button());
        sdk.onResume(activity);
        assertNotNull(button());
        sdk.hideFloatingButton();
        sdk.onPause(activity);
        sdk.onResume(activity);
        assertNull(button());
    }

    @Test
    public void mode2HandsShowAndHideToThePlatform() throws Exception {
        // Floating mode 2 in the init answer passes show and hide to the platform layer, so no
        // window appears and the platform logs its two calls instead.
        server.setFloatingMode(2);
        initSdk();
        visitorLogin();
        SdkManager.defaultSDK().showFloatingButton(activity);
        assertNull(button());
        SdkManager.defaultSDK().hideFloatingButton();
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("ChannelPlatformSdk");
        // The last two lines under that tag must be show and then close, in that order.
        assertEquals("showFloatView", log.get(log.size() - 2).msg);
        assertEquals("closeFloatView", log.get(log.size() - 1).msg);
    }

    @Test
    public void dragSnapsToTheNearerEdgeAndIdleTucksIn() throws Exception {
        initSdk();
        visitorLogin();
        SdkManager.defaultSDK().showFloatingButton(activity);
        FloatingView button = button();
        // 打开礼包，主红点隐藏
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Opening the gift item here clears the dot before the drag, so the later dot check only
        // sees a dot brought back by the new login.
        find(((ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(1), "zy_itemContainer").performClick();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // The move ends 60 px short of the right edge, nearer the right side, so on release x
        // should snap to the full screen width.
        touch(button, MotionEvent.ACTION_MOVE, width - 60, 40);
        touch(button, MotionEvent.ACTION_UP, width - 60, 40);
        // 500 ms of looper time lets the snap finish before x is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(width, ((WindowManager.LayoutParams) button.getLayoutParams()).x);
        // A further 5 s with no touch switches the icon to its right-edge tucked image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ImageView icon = (ImageView) ((ViewGroup) button.getChildAt(0)).getChildAt(0);
        assertEquals(UtilResources.getDrawableId("floating_main_icon_close_right"),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        // 新登录带来新消息：红点出现在右侧贴边图标上
        UserCookies.getInstance(activity).clearUserInfo();
        visitorLogin();
        // The old button reference is still used, so the dot is read from the same window after
        // the new login.
        SdkManager.defaultSDK().showFloatingButton(activity);
        View mainDot = ((ViewGroup) button.getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, mainDot.getVisibility());
        // Each term goes through dip2px on its own, so rounding happens per term rather than once
        // on the 31.5 dp sum.
        assertEquals(UtilDPI.dip2px(activity, 50f) - UtilDPI.dip2px(activity, 20.5f) + UtilDPI.dip2px(activity, 2f),
                ((ViewGroup.MarginLayoutParams) mainDot.getLayoutParams()).leftMargin);
    }

    /** The floating button's window, or null. */
    private FloatingView button() {
        // Idling first runs any add or remove posted to the main thread before the window list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Object wm = activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists every view added to it, so finding a FloatingView means
        // the button is on screen.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof FloatingView) {
                return (FloatingView) view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Both downTime and eventTime are the current uptime, which the 50 ms idle after each
        // event moves forward.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // The idle runs whatever the view posts in response to the event, such as showing the
        // menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
