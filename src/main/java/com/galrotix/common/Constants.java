/*
 * Gathers app-wide values: a page size, fixed paths and limits for recorded video, and four
 * mutable static flags. Payment and share flows use these flags as process-wide shared state, and
 * nothing here resets them.
 */
package com.galrotix.common;

import android.os.Environment;

/**
 * 全局常量与支付/分享状态
 */
public class Constants {

    /** 每页条数 */
    public static final int PAGE_SIZE = 10;

    /** 分享后是否打赏 */
    public static boolean WX_MONEY_SHARED = false;
    /** 分享完成后回到答谢 */
    public static boolean WX_GOTO_THANK = false;
    /** 答谢时的微信支付 */
    public static boolean WX_THANK_PAY = false;
    /** 答谢时的支付宝支付 */
    public static boolean Ali_THANK_PAY = false;

    /** 录制视频 */
    public static final String VIDEOPATH = Environment.getExternalStorageDirectory().getPath() + "/galrotix_video.mp4";
    /**
     * Built once at class load from the external storage root, like VIDEOPATH, so both files sit
     * directly in that root.
     */
    public static final String THUMBPATH = Environment.getExternalStorageDirectory().getPath() + "/galrotix_thumb.jpg";
    public static final String WATER_MARK_PATH = "assets://watermark.png";
    public static final int DEFAULT_DURATION_LIMIT = 8;
    /**
     * Works out to 800000; this class does not fix the unit.
     */
    public static final int DEFAULT_BITRATE = 800 * 1000;
}
