/*
 * Plain holder for the logged-in user and the shop attached to it: names, ids, mobile, shop name
 * and url, flags and the saved account list. The existing comment says Gson maps it by field name,
 * so renaming a field changes the JSON key it uses.
 */
package cn.prilatix.mstmerchantapp.custom;

/**
 * 用户对象，Gson按字段名序列化
 */
public class UserBean {
	private String userName;
	private String userId;
	/**
	 * Kept as a string, not a number or date; callers parse it themselves.
	 */
	private String dialogShowTime;
	private String domain;
	/**
	 * These two flags are strings rather than booleans, so callers compare text, and a value
	 * absent from the JSON stays null.
	 */
	private String isOpenEntityShop;
	private String isOpenWpMall;
	private String mobile;
	private String shopname;
	private String shopurl;
	// 保存过的账号，逗号分隔
	private String userSave;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDialogShowTime() {
		return dialogShowTime;
	}

	public void setDialogShowTime(String dialogShowTime) {
		this.dialogShowTime = dialogShowTime;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getIsOpenEntityShop() {
		return isOpenEntityShop;
	}

	public void setIsOpenEntityShop(String isOpenEntityShop) {
		this.isOpenEntityShop = isOpenEntityShop;
	}

	public String getIsOpenWpMall() {
		return isOpenWpMall;
	}

	public void setIsOpenWpMall(String isOpenWpMall) {
		this.isOpenWpMall = isOpenWpMall;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShopurl() {
		return shopurl;
	}

	public void setShopurl(String shopurl) {
		this.shopurl = shopurl;
	}

	public String getUserSave() {
		return userSave;
	}

	public void setUserSave(String userSave) {
		this.userSave = userSave;
	}
}
