/*
 * A floating SDK button shown in a window through WindowManager, with a red dot for unread items
 * and a PopupWindow menu of link items. FloatingOnTouchListener drives it: drags call
 * updateViewPosition, and taps call changeUserCenterShow to open or close the menu. After 3000 ms
 * without interaction, IdleHandler triggers playIdleAnimation, which fades and slides the icon off
 * its edge and brings it back as the edge-style icon; touches cancel this. The caller must add
 * this view to the window with the same windowParams, and refItemsData must run before the menu
 * opens or closes because updateRedDot iterates the items it fills.
 */
package com.zy.game.sdk.widget.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zy.game.common.image.loader.ImageLoader;
import com.zy.game.common.util.UtilDPI;
import com.zy.game.common.util.UtilResources;
import com.zy.game.sdk.activity.SDKActivity;
import com.zy.game.sdk.data.LoginDataContainer;
import com.zy.game.sdk.data.bean.FloatingItemInfo;
import com.zy.game.sdk.util.data.SdkPosition;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 浮动图标
 */
public class FloatingView extends FrameLayout {

    /**
     * Side values shared with FloatingOnTouchListener; updateViewPosition treats -1 as keep the
     * current side.
     */
    public static final int SHOW_LEFT = 1;
    public static final int SHOW_RIGHT = 2;

    // 消息常量
    private static final int MSG_IDLE_ANIMATE = 1001;

    private boolean isIconOpen = false;// 图标是否已切换为贴边样式
    private boolean isMenuShowing = false;// 正在显示菜单
    private int edgeSide = SHOW_LEFT;// 图标播放时哪边是紧贴的
    private boolean isIdleAnimating = false;// 空闲动画

    // 空闲时触发贴边动画
    private IdleHandler handler = new IdleHandler(this);

    /**
     * Static handler holding only a weak reference, so a pending delayed message does not keep the
     * view reachable. Messages arriving after the view is collected, or with another what value,
     * are ignored.
     */
    static class IdleHandler extends Handler {

        private WeakReference<FloatingView> viewRef;

        public IdleHandler(FloatingView floatingView) {
            viewRef = new WeakReference<FloatingView>(floatingView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FloatingView floatingView = viewRef.get();
            if (floatingView != null && msg.what == MSG_IDLE_ANIMATE) {
                floatingView.playIdleAnimation();
            }
        }
    }

    // 窗口样式
    private WindowManager.LayoutParams windowParams;
    // 窗口管理器
    private WindowManager windowManager;

    // 图标大小
    private int iconSize;
    // 开启后图标大小
    private int iconCloseSize;
    // 小间距
    private int smallMargin;
    // 小红点大小
    private int dotSize;
    // item边距
    private int itemMarginRight;
    // 菜单偏移
    private int menuOffset;
    // 菜单定位偏移
    private int edgeOffset;

    // 悬浮按钮图标容器
    private FrameLayout iconContainer;

    // 悬浮按钮图标
    private ImageView iconView;
    // 悬浮按钮小红点
    private View redDot;
    /**
     * A single params object for redDot; setDotMargin edits its leftMargin and reapplies it.
     */
    private FrameLayout.LayoutParams dotParams;

    // 功能菜单容器
    private FrameLayout menuContainer;
    // 功能菜单项容器
    private LinearLayout itemContainer;

    private PopupWindow popupWindow;

    private Activity activity;

    private List<FloatingItemInfo> items;

    public FloatingView(Activity context, WindowManager.LayoutParams windowParams) {
        super(context);
        activity = context;
        this.windowParams = windowParams;

        // 初始化各种尺寸
        iconSize = UtilDPI.dip2px(activity, 50f);
        iconCloseSize = UtilDPI.dip2px(activity, 20.5f);
        smallMargin = UtilDPI.dip2px(activity, 2f);
        dotSize = UtilDPI.dip2px(activity, 8f);
        itemMarginRight = UtilDPI.dip2px(activity, 10f);
        menuOffset = UtilDPI.dip2px(activity, 13f);
        // edgeOffset is one dp short of the icon size and is used both as the popup's vertical
        // shift and, minus menuOffset, as the menu padding on the icon side.
        edgeOffset = iconSize - UtilDPI.dip2px(activity, 1f);

        // 主图标集合
        iconContainer = new FrameLayout(context);
        addView(iconContainer);

        // 小红点
        redDot = new View(activity);
        redDot.setBackgroundResource(UtilResources.getDrawableId("zy_shape_red_dot"));
        dotParams = new FrameLayout.LayoutParams(dotSize, dotSize);
        dotParams.topMargin = UtilDPI.dip2px(activity, 5f);
        redDot.setLayoutParams(dotParams);
        // For a left edge the dot goes to iconSize - 2 * dotSize. For example, with iconSize 100
        // px and dotSize 16 px this is 100 - 32 = 68, near the icon's right corner; a right edge
        // uses 16.
        setDotMargin(iconSize - dotSize * 2);
        redDot.setVisibility(GONE);
        // 主图标
        iconView = new ImageView(context);
        iconView.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize));
        // force applies the normal icon even though isIconOpen already equals false at this point.
        applyIconState(true, false);
        // 添加图标和小红点
        iconContainer.addView(iconView);
        iconContainer.addView(redDot);

        windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        setOnTouchListener(new FloatingOnTouchListener(activity, this));

        // initMenu also schedules the first idle animation, so an untouched button starts hiding
        // 3000 ms after creation.
        initMenu();
    }

    private void initMenu() {
        // 菜单容器，为了适应不同边靠边儿再布局
        menuContainer = new FrameLayout(activity);
        // 菜单项容器
        itemContainer = new LinearLayout(activity);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UtilDPI.dip2px(activity, 48f)));
        menuContainer.addView(itemContainer);
        // 弹框菜单
        popupWindow = new PopupWindow(menuContainer, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false passes every touch on to the popup content unchanged.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 弹框消失
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The menu flag clears before updateRedDot, so the dot reappears if any item still
                // has new messages, and the idle timer restarts on every dismissal.
                isMenuShowing = false;
                updateRedDot(true);
                scheduleAutoHide();
            }
        });
        // 背景整个点掉
        menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        scheduleAutoHide();
    }

    /**
     * 更新菜单项的数据
     */
    public void refItemsData() {
        // Old views are removed first, so repeated calls rebuild the menu without duplicate
        // entries.
        itemContainer.removeAllViews();
        items = LoginDataContainer.getInstance().getFloatingItemList();

        int index = 1;
        for (final FloatingItemInfo info : items) {
            // index == items.size() marks the last item, which gets no right margin; with 3 items
            // only the third is last.
            View itemView = createItemView(info, index == items.size(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opening an item clears its flag on the shared FloatingItemInfo, hides that
                    // item's tip and recomputes the dot.
                    if (info.isHasNewMsg()) {
                        info.setHasNewMsg(false);
                        refreshItemTip(info);
                        updateRedDot(true);
                    }

                    // The link opens in SDKActivity at the common web view position, then the menu
                    // closes, which also restarts the idle timer through the dismiss listener.
                    Intent intent = new Intent(activity, SDKActivity.class);
                    intent.putExtra(SdkPosition.KEY_POSITION, SdkPosition.POSITION_COMMON_WEBVIEW);
                    intent.putExtra("intent_key_web_view_url", info.getLinkUrl());
                    activity.startActivity(intent);
                    popupWindow.dismiss();

                }
            });
            itemContainer.addView(itemView);
            index++;
        }

        updateRedDot(true);
    }

    // 创建菜单项视图
    private View createItemView(FloatingItemInfo info, boolean last, OnClickListener listener) {
        // Inflating with the parent but without attaching gives margin-capable layout params;
        // refItemsData adds the view afterwards.
        View view = LayoutInflater.from(activity).inflate(UtilResources.getLayoutId("zy_floating_item_view"), itemContainer, false);
        if (!last) {
            // 有间距出现
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin = itemMarginRight;
        }

        // refreshItemTip finds views by this name tag. Items sharing a name share a tag, and only
        // the first matching view is updated.
        view.setTag(info.getName());

        ImageView icon = view.findViewById(UtilResources.getId("zy_ivIcon"));
        TextView tvName = view.findViewById(UtilResources.getId("zy_tvName"));
        View tipIcon = view.findViewById(UtilResources.getId("zy_viewNewMsgTips"));

        tipIcon.setVisibility(info.isHasNewMsg() ? VISIBLE : GONE);

        tvName.setText(info.getName());

        // A failed or pending load shows the same default menu icon.
        ImageLoader.with(activity).load(info.getIcon())
                .placeholder(UtilResources.getDrawableId("floating_menu_def_icon"))
                .error(UtilResources.getDrawableId("floating_menu_def_icon"))
                .into(icon);
        View cItems = view.findViewById(UtilResources.getId("zy_itemContainer"));
        cItems.setOnClickListener(listener);
        return view;
    }

    private void refreshItemTip(FloatingItemInfo item) {
        // Linear scan over item views, skipping views without a tag and stopping at the first name
        // match.
        int len = itemContainer.getChildCount();
        for (int i = 0; i < len; i++) {
            View view = itemContainer.getChildAt(i);
            Object tag = view.getTag();
            if (tag == null || !item.getName().equals(tag.toString())) {
                continue;
            }
            view.findViewById(UtilResources.getId("zy_viewNewMsgTips")).setVisibility(item.isHasNewMsg() ? VISIBLE : GONE);
            break;
        }
    }

    /**
     * 更新悬浮按钮的红点显示情况
     */
    private void updateRedDot(boolean checkAll) {
        boolean hasNew = false;
        // hasNew turns true when any item has a new message. With checkAll false and the menu
        // showing, each item's tip is refreshed too. The dot stays hidden while the menu is open.
        for (FloatingItemInfo item : items) {
            if (item.isHasNewMsg()) {
                hasNew = true;
            }
            if (!checkAll && isMenuShowing) {
                refreshItemTip(item);
            }
        }
        if (isMenuShowing) {
            redDot.setVisibility(GONE);
        } else {
            redDot.setVisibility(hasNew ? VISIBLE : GONE);
        }
    }

    /**
     * The window always moves, even while the menu is showing. The side, dot and idle steps after
     * that are skipped while the menu is open. touchFinish true restarts the 3000 ms idle timer,
     * while false cancels any idle animation and switches back to the normal icon.
     */
    public void updateViewPosition(int newX, int newY, int side, boolean touchFinish) {

        windowParams.x = newX;
        windowParams.y = newY;
        windowManager.updateViewLayout(this, windowParams);
        if (isMenuShowing) {
            return;
        }

        // On a side change, the dot moves to the corner used by the normal icon for that edge.
        if (side != -1 && this.edgeSide != side) {
            this.edgeSide = side;
            if (this.edgeSide == SHOW_LEFT) {
                setDotMargin(iconSize - dotSize * 2);
            } else {
                setDotMargin(dotSize);
            }
        }

        if (touchFinish) {
            if (side != -1) {
                edgeSide = side;
            }
            scheduleAutoHide();
        } else {
            cancelAutoHide();
            setIconOpen(false);
        }
    }

    private void setIconOpen(boolean open) {
        applyIconState(false, open);
    }

    /**
     * Without force, a call matching the current state does nothing. An open state picks the
     * edge-style image for edgeSide and places the dot for that narrower image. For example, with
     * iconSize 100, iconCloseSize 41, dotSize 16 and smallMargin 4, the right side gives 100 - 41
     * + 4 = 63 and the left side gives 41 - 16 - 4 = 21.
     */
    private void applyIconState(boolean force, boolean open) {
        if (!force && isIconOpen == open) {
            return;
        }
        if (open) {
            if (edgeSide == SHOW_LEFT) {
                iconView.setImageResource(UtilResources.getDrawableId("floating_main_icon_close_left"));
                setDotMargin(iconCloseSize - dotSize - smallMargin);
            } else {
                iconView.setImageResource(UtilResources.getDrawableId("floating_main_icon_close_right"));
                setDotMargin(iconSize - iconCloseSize + smallMargin);
            }
        } else {
            iconView.setImageResource(UtilResources.getDrawableId("floating_main_icon"));
            if (edgeSide == SHOW_LEFT) {
                setDotMargin(iconSize - dotSize * 2);
            } else {
                setDotMargin(dotSize);
            }
        }
        isIconOpen = open;
    }

    private void setDotMargin(int margin) {
        // Set while the dot is GONE too, so it shows in the right corner when it appears again.
        dotParams.leftMargin = margin;
        redDot.setLayoutParams(dotParams);
    }

    // 计划自动隐藏
    private void scheduleAutoHide() {
        // Removing first keeps at most one pending idle message, so each call restarts the full
        // 3000 ms wait.
        handler.removeMessages(MSG_IDLE_ANIMATE);
        handler.sendEmptyMessageDelayed(MSG_IDLE_ANIMATE, 3000);
    }

    /**
     * Skipped while the menu is open or an idle animation already runs. The set fades to 0.3 over
     * 600 ms, then from 600 to 1200 ms slides the container one own width outward: left when
     * docked left, right otherwise. fillAfter keeps it there.
     */
    private void playIdleAnimation() {
        if (isMenuShowing || isIdleAnimating) {
            return;
        }
        isIdleAnimating = true;

        AnimationSet set = new AnimationSet(true);

        AlphaAnimation alpha = new AlphaAnimation(1, 0.3f);
        alpha.setDuration(600);

        TranslateAnimation translate;
        if (edgeSide == SHOW_LEFT) {
            translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        } else {
            translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        }
        translate.setDuration(600);
        translate.setStartOffset(600);

        set.addAnimation(alpha);
        set.addAnimation(translate);

        set.setFillAfter(true);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // cancelAutoHide clears isIdleAnimating, so a touch during the first phase stops
                // the second phase from starting.
                if (isMenuShowing || !isIdleAnimating) {
                    return;
                }

                // The edge-style icon is set and slides back from one width outside to its place
                // over 600 ms; the flag clears only when this second animation ends.
                setIconOpen(true);

                TranslateAnimation trans;

                if (edgeSide == SHOW_LEFT) {
                    trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.RELATIVE_TO_SELF, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                } else {
                    trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0,
                            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                }
                trans.setDuration(600);
                trans.setFillAfter(true);
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isIdleAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                });
                iconContainer.startAnimation(trans);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        iconContainer.startAnimation(set);
    }

    /**
     * Drops the pending idle message. Only while an idle animation runs, the animation is cleared
     * so the container returns untranslated, and a redraw is requested.
     */
    private void cancelAutoHide() {
        handler.removeMessages(MSG_IDLE_ANIMATE);
        if (isIdleAnimating) {
            isIdleAnimating = false;
            iconContainer.clearAnimation();
            iconContainer.postInvalidate();
        }
    }

    /**
     * Background, padding and animation style follow the given side, with edgeOffset - menuOffset
     * of padding on the icon side. The popup is anchored below the icon container and raised by
     * edgeOffset, so with an iconSize-tall container its top sits 1 dp below the container's top.
     */
    private void showMenu(int side) {
        isMenuShowing = true;

        if (side == SHOW_LEFT) {
            itemContainer.setBackgroundResource(UtilResources.getDrawableId("floating_menu_bg_left"));
            menuContainer.setPadding(edgeOffset - menuOffset, 0, 0, 0);
            popupWindow.setAnimationStyle(UtilResources.getStyleId("zy_floating_menu_anim_style_left"));
        } else {
            itemContainer.setBackgroundResource(UtilResources.getDrawableId("floating_menu_bg_right"));
            menuContainer.setPadding(0, 0, edgeOffset - menuOffset, 0);
            popupWindow.setAnimationStyle(UtilResources.getStyleId("zy_floating_menu_anim_style_right"));
        }

        popupWindow.showAsDropDown(iconContainer, 0, -edgeOffset);
    }

    public void changeUserCenterShow(int side) {
        // edgeSide is set first because setIconOpen places the dot for it, and later idle
        // animations slide toward it. When the popup is already showing, the call only dismisses
        // it, and the dismiss listener resets state. Otherwise idle hiding stops, the normal icon
        // returns, the menu opens, and updateRedDot(false) hides the dot and refreshes every item
        // tip.
        edgeSide = side;
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            cancelAutoHide();
            setIconOpen(false);
            showMenu(side);
            updateRedDot(false);
        }
    }

}
