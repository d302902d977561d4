package com.belrelor.keepcar.listener;

/**
 * 
 * 图片触摸事件接口
 * 
 */
public interface ImageTouchedListener {
	/**
	 * 图片被触摸
	 */
	void onImageTouched();
}
