package cn.prilatix.mstmerchantapp.custom;

import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

public class OAuthTask extends MyAsyncTask<Void, Void, String[]> {

    private CustormException e;

    public OAuthTask() {
    }

    @Override
    protected String[] doInBackground(Void... params) {
        // The user that getOAuthUserInfo returns is written to both the user prefs and the account
        // record; when it throws, both stay as they are.
        AccountBean accountBean = AccountDBTask.getAccountBean();
        try {
            OAuthDao oAuthDao = new OAuthDao(accountBean.getAccessToken());
            UserBean userBean = oAuthDao.getOAuthUserInfo();
            UserSPTask.addOrUpdateUser(userBean);
            accountBean.setUser(userBean);
            AccountDBTask.addOrUpdateAccount(accountBean);
        } catch (CustormException e) {
            this.e = e;
            e.printStackTrace();
        }
        return null;
    }
}
