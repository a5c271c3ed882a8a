package cn.prilatix.mstmerchantapp.custom;

import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

public class OAuthTask extends MyAsyncTask<Void, Void, String[]> {

    private CustormException e;

    public OAuthTask() {
    }

    @Override
    protected String[] doInBackground(Void... params) {
        // Whatever getOAuthUserInfo returns, including the empty fallback, is written to both the
        // user prefs and the account record.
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
