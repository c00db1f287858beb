/*
 * Sets a view's width and height, creating layout params when the view has none yet, then
 * reapplies them so the new size takes effect.
 */
package com.galrotix.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * 控件尺寸
 */
public class Frame {

    public static void measureViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
