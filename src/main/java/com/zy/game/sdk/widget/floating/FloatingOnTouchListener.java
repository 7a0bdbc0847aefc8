/*
 * Turns touches on the floating button into dragging, tapping and snapping to a side. A
 * GestureDetector feeds onDown, onSingleTapUp and onScroll, which record positions in shared
 * fields and move the FloatingView. onTouch then catches the finger lift after a scroll and
 * animates the view horizontally to an edge. Screen size, orientation and status bar height are
 * read once in the constructor and reused for every gesture, and onDown must run first in each
 * gesture because downX and downY supply the offsets used by scroll and snap.
 */
package com.zy.game.sdk.widget.floating;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zy.game.common.util.UtilDPI;
import com.zy.game.sdk.util.Utils;

/**
 * 悬浮按钮触摸监听
 */
public class FloatingOnTouchListener implements View.OnTouchListener {

    // 滑动中
    private boolean isScrolling;

    // 相对于手机左上角X、Y、手指按下去时相对于当前View左上角的X、Y
    private float rawX, rawY, downX, downY;

    /**
     * Portrait compares positions against screenWidth / 2 and other orientations against
     * screenHeight / 2, both integer divisions, e.g. 1080 gives 540.
     */
    private int screenWidth, screenHeight,
    // 屏幕方向
    orientation,
    // 状态栏高度
    statusBarHeight;

    private FloatingView floatingView;

    private Activity activity;

    private GestureDetector gestureDetector;

    public FloatingOnTouchListener(Activity context, FloatingView floatingView) {
        this.floatingView = floatingView;
        activity = context;
        screenWidth = UtilDPI.getScreenWidth(activity);
        screenHeight = UtilDPI.getScreenHeight(activity);
        orientation = Utils.getInstance().getScreenOrientation(activity);

        // 只有非全屏模式才需要减去状态条高度
        statusBarHeight = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN ? 0
                : getStatusBarHeight(activity);

        gestureDetector = new GestureDetector(context, new FloatingGestureDetector());

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        //处理手势事件
        if (gestureDetector.onTouchEvent(event)) {
            // Down, tap and scroll are consumed here. A lift after scrolling is not a tap, and
            // onFling returns false, so that lift falls through to the snap code below.
            return true;
        }

        // 只有在滑动结束的时候才需要判断到底往哪边靠边儿，并模拟靠边效果
        if (isScrolling && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            isScrolling = false;
            float left;
            int side = FloatingView.SHOW_RIGHT;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏
                if (rawX - downX > screenWidth / 2) {
                    // rawX becomes the view's left edge (finger x minus the touch offset inside
                    // the view), which is where the slide starts.
                    rawX -= downX;
                    left = screenWidth;
                } else {
                    rawX -= downX;
                    side = FloatingView.SHOW_LEFT;
                    left = 0;
                }
            } else {
                // 横屏
                if (rawX - downX > screenHeight / 2) {
                    rawX -= downX;
                    left = screenHeight;
                } else {
                    rawX -= downX;
                    side = FloatingView.SHOW_LEFT;
                    left = 0;
                }
            }
            // rawY still contains the finger's offset inside the view; animateToEdge subtracts
            // downY when setting y.
            animateToEdge(rawX, left, rawY, side);
        }
        return false;
    }

    /**
     * Slides x from from to to over 400 ms with y fixed at y - downY. Each frame passes side -1
     * and touchFinish false, so FloatingView keeps its side and cancels idle hiding. The final
     * update uses the real side with touchFinish true, which restarts the idle timer. downX and
     * downY are reset only after that final update because the frame listener still reads downY.
     */
    private void animateToEdge(final float from, final float to, final float y, final int side) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator animator = ValueAnimator.ofFloat(from, to);
            animator.setDuration(400);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        floatingView.updateViewPosition((int) ((Float) animation.getAnimatedValue()).floatValue(), (int) (y - downY), -1, false);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    floatingView.updateViewPosition((int) to, (int) (y - downY), side, true);
                    downY = downX = 0;
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            animator.start();
        } else {
            // Below Honeycomb there is no slide: the view jumps straight to the edge with the
            // final side.
            floatingView.updateViewPosition((int) to, (int) (y - downY), side, true);
            downY = downX = 0;
        }
    }

    /**
     * Looks up the platform dimension status_bar_height by name; when the identifier is not found
     * (0), the height stays 0.
     */
    private int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Gesture callbacks write rawX, rawY, downX, downY and isScrolling, which onTouch and
     * animateToEdge read afterwards.
     */
    class FloatingGestureDetector implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {

            rawX = event.getRawX();
            rawY = event.getRawY() - statusBarHeight;

            // 相对于手机View左上角的X、Y
            downX = event.getX();
            downY = event.getY();

            // Returning true makes onTouch consume ACTION_DOWN, which keeps the rest of the
            // gesture coming to this view.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // The tap side compares the raw finger x with half the screen, e.g. 400 < 540 in
            // portrait opens the menu on the left. FloatingView toggles the menu either way.
            int left = (int) event.getRawX();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏
                if (screenWidth / 2 > left) {
                    floatingView.changeUserCenterShow(FloatingView.SHOW_LEFT);
                } else {
                    floatingView.changeUserCenterShow(FloatingView.SHOW_RIGHT);
                }
            } else {
                // 横屏
                if (screenHeight / 2 > left) {
                    floatingView.changeUserCenterShow(FloatingView.SHOW_LEFT);
                } else {
                    floatingView.changeUserCenterShow(FloatingView.SHOW_RIGHT);
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float arg2, float arg3) {

            // Each move places the view's top-left at the finger position minus the down offset
            // and picks a side live. touchFinish false makes FloatingView stop its idle animation
            // and restore the normal icon.
            isScrolling = true;
            rawX = event2.getRawX();
            rawY = event2.getRawY() - statusBarHeight;

            int side = FloatingView.SHOW_RIGHT;
            float x = rawX - downX;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏
                if (!(x > screenWidth / 2)) {
                    side = FloatingView.SHOW_LEFT;
                }
            } else {
                // 横屏
                if (!(x > screenHeight / 2)) {
                    side = FloatingView.SHOW_LEFT;
                }
            }
            floatingView.updateViewPosition((int) (rawX - downX), (int) (rawY - downY), side, false);

            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {

            // Flings are left unhandled so the release still reaches the snap code in onTouch.
            return false;
        }

    }

}
