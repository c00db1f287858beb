/*
 * Callbacks fired when a zoom layout scrolls to its top or bottom.
 */
package com.galrotix.views.zoomlayout;

public interface ZoomCallback {
    void zoomTop(); // 滑动到顶部时调用

    void zoomBottom(); // 滑动到底部时调用
}
