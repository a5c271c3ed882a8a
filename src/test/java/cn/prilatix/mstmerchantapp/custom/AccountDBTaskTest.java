/*
 * Stores an account with its user through AccountDBTask and UserSPTask, then reads it back and
 * deletes it. The first write returns add_successfuly, and a second write of the same account
 * returns update_successfully. The read returns the later token with the user fields kept, and
 * Tool.isLogin follows whether an account is stored.
 */
package cn.prilatix.mstmerchantapp.custom;

import static org.junit.Assert.*;

import cn.prilatix.mstmerchantapp.host.ServerRule;
import cn.prilatix.mstmerchantapp.kit.Tool;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountDBTaskTest {
	@Rule
	public final ServerRule server = new ServerRule(false);

	@Test
	public void keepsTheAccountAndReadsItBackWithTheUserJson() {
		UserBean user = new UserBean();
		user.setUserName("merchant01");
		user.setUserId("1001");
		user.setDialogShowTime("3");
		UserSPTask.addOrUpdateUser(user);
		AccountBean account = new AccountBean();
		account.setAccessToken("tok-1");
		account.setExpiryDate("1700000000");
		account.setUser(user);
		assertEquals(CustormWebView.DBResult.add_successfuly, AccountDBTask.addOrUpdateAccount(account));
		account.setAccessToken("tok-2");
		assertEquals(CustormWebView.DBResult.update_successfully, AccountDBTask.addOrUpdateAccount(account));

		AccountBean read = AccountDBTask.getAccountBean();
		assertEquals("tok-2", read.getAccessToken());
		assertEquals("1001", read.getUser().getUserId());
		assertEquals("3", read.getUser().getDialogShowTime());
		assertEquals("1001", UserSPTask.getUserBean().getUserId());
		assertTrue(Tool.isLogin());

		AccountDBTask.deleteAccount(read);
		UserSPTask.deleteUser();
		assertNull(AccountDBTask.getAccountBean());
		assertFalse(Tool.isLogin());
	}
}
