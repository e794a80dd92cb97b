package com.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * STAND-IN for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu), which no package registry
 * serves. A small working view with only the members the app calls: attached to an activity it lies
 * over the activity's content; the menu view given to setMenu is shown on the left side while the
 * menu is open (showMenu, toggle) and hidden again by closeMenu. A touch outside the open menu
 * closes it. No slide animation or drag gestures: the touch mode is kept as given.
 */
public class SlidingMenu extends FrameLayout {

    /** Told each time the menu opens. */
    public interface OnOpenListener {
        void onOpen();
    }

    private final FrameLayout menuFrame;
    private boolean menuShowing;
    private int touchModeAbove;
    private OnOpenListener openListener;

    public SlidingMenu(Activity context) {
        super(context);
        // A dimmed layer over the content; the menu frame takes the left part of it.
        setBackgroundColor(Color.argb(96, 0, 0, 0));
        menuFrame = new FrameLayout(context);
        menuFrame.setBackgroundColor(Color.WHITE);
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        addView(menuFrame, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
    }

    /** The view shown as the menu; it replaces any earlier one. */
    public void setMenu(View view) {
        menuFrame.removeAllViews();
        if (view != null) {
            menuFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Lays this view over the activity's content view; the menu stays closed. */
    public void attachToActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showMenu(boolean animate) {
        if (!menuShowing) {
            menuShowing = true;
            setVisibility(View.VISIBLE);
            bringToFront();
            if (openListener != null) {
                openListener.onOpen();
            }
        }
    }

    public void closeMenu(boolean animate) {
        if (menuShowing) {
            menuShowing = false;
            setVisibility(View.GONE);
        }
    }

    public void toggle() {
        if (menuShowing) {
            closeMenu(true);
        } else {
            showMenu(true);
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap on the dimmed part (outside the menu frame) closes the menu.
        if (menuShowing && event.getAction() == MotionEvent.ACTION_UP && event.getX() > menuFrame.getWidth()) {
            closeMenu(true);
        }
        return menuShowing;
    }
}
