/*
 * Callback contract through which code receives an integer test result.
 */
package cn.prilatix.mstmerchantapp.interfaces;

public interface OnTestListening {
	/**
	 * 测试方法接口
	 */
	public void TestListening(int result);

}
