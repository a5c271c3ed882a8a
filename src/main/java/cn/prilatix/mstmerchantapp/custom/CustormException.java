/*
 * Checked exception that also keeps its message in error, so callers such as GetFilmInfoTask can
 * show it in a toast.
 */
package cn.prilatix.mstmerchantapp.custom;

/**
 * 自定义异常，带错误提示文字
 */
public class CustormException extends Exception {
	private String error;

	public CustormException(String error) {
		super(error);
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
