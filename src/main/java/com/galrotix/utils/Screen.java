/*
 * Holds display size and density values in one eagerly created instance; they stay zero until
 * initialize copies them from the context's display metrics, and every later call overwrites them.
 */
package com.galrotix.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸，应用启动时初始化
 */
public class Screen {

    private static final Screen instance = new Screen();

    public int widthPixels;
    public int heightPixels;
    public float density;
    public float scaledDensity;

    public static Screen getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
    }
}
