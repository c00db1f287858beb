package com.galrotix.views.image;

/**
 * 加载网络图片回调函数
 *
 */
public interface IHttpImageCallbak {

	/**
	 * 图片加载状态改变
	 */
	public void httpImageStatedChange(int type);
}
