/*
 * A one-method callback through which a side drawer reports its state as an int.
 */
package com.galrotix.callback;

/**
 * 侧滑菜单打开(1)或关闭(0)
 */
public interface IDrawerShowOrHideCallback {
    void drawerShowOrHide(int state);
}
