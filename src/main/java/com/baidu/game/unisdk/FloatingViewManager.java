/*
 * Places one caller-supplied view in its own window over the app through WindowManager, and later
 * removes it. showView stores the view and its layout, and hideView removes the stored one. A
 * second showView before hideView replaces the stored view, so only the newer one can then be
 * removed.
 */
package com.baidu.game.unisdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatingViewManager {
    private WindowManager windowManager;
    private View view;
    private LayoutParams layoutParams;

    public void showView(Context context, View view, int x, int y, int width, int height) {
        this.view = view;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams(x, y, width, height);
        windowManager.addView(view, layoutParams);
    }

    private LayoutParams createLayoutParams(int x, int y, int width, int height) {
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.type = LayoutParams.TYPE_APPLICATION;
        // Not focusable, so key input stays with the window below; NOT_TOUCH_MODAL lets touches
        // outside the view reach windows behind it.
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = width;
        layoutParams.height = height;
        // x and y are offsets from this gravity: x=20, y=-100 puts the view 20 px in from the
        // start edge and 100 px above the vertical center.
        layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        layoutParams.x = x;
        layoutParams.y = y;
        return layoutParams;
    }

    /**
     * Does nothing until showView has run, and again once the view is removed.
     */
    public void hideView() {
        if(windowManager != null && view != null) {
            windowManager.removeView(view);
            view = null;
        }
    }
}
