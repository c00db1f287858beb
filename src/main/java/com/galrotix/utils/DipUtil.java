/*
 * Converts between dp, sp and pixels using Screen's density factors, rounding by adding 0.5 before
 * truncating to int.
 */
package com.galrotix.utils;

public class DipUtil {

    /**
     * 把dip转像素
     */
    public static int dipToPixels(float dip) {
        // Example: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 pixels.
        return (int) (dip * Screen.getInstance().density + 0.5f);
    }

    /**
     * 像素转dip
     */
    public static int pixelsToDip(float pixels) {
        return (int) (pixels / Screen.getInstance().density + 0.5f);
    }

    /**
     * 把sp转像素
     */
    public static int spToPixels(float sp) {
        return (int) (sp * Screen.getInstance().scaledDensity + 0.5f);
    }

    /**
     * 像素转sp
     */
    public static int pixelsToSp(float pixels) {
        return (int) (pixels / Screen.getInstance().scaledDensity + 0.5f);
    }
}
