package com.belrelor.keepcar.listener;

/**
 * 传递索引类的接口
 * 
 */
public interface IndexListener {

	/**
	 * 通过传递数据参数来获取选中项在List中的位置
	 * 
	 * @param section
	 * @return
	 */
	int getStartPositionOfSection(String section);

}
