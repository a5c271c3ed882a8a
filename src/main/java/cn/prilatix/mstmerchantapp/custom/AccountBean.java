/*
 * Holds one account with its access token, its expiry as a string of seconds and its UserBean; the
 * getters and setters do no checking.
 */
package cn.prilatix.mstmerchantapp.custom;

/**
 * 账户对象：访问令牌、有效期和用户
 */
public class AccountBean {
	/**
	 * May be null; GetFilmInfoTask sends a token only when both the bean and this value are
	 * non-null.
	 */
	private String accessToken;
	// 有效期，秒数的字符串
	private String expiryDate;
	private UserBean user;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}
}
