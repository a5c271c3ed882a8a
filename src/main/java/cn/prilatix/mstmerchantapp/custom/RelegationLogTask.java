/*
 * Sends one relegation log in the background. When the server accepts it, the task stores the
 * current app versionCode under "versionCode" in the app's private preferences. A failed send or
 * an exception leaves the stored value as it was.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.content.Context;
import android.content.SharedPreferences;

import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

public class RelegationLogTask extends MyAsyncTask<Void, Void, Void> {

    private CustormException e;

    private RelegationLogBean relegationLogBean;

    public RelegationLogTask(RelegationLogBean relegationLogBean) {
        this.relegationLogBean = relegationLogBean;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            RelegationLogDao relegationLogDao = new RelegationLogDao(relegationLogBean);
            boolean result = relegationLogDao.send();
            if (result) {
                // The version comes from the application's package info, not from the bean, so it
                // is the code of the running build.
                int curVersion = AppConstants.getPackInfo(MyApplication.getInstance()).versionCode;
                SharedPreferences sp = MyApplication.getInstance()
                        .getSharedPreferences(
                                AppConstants.APP_INFO,
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("versionCode", curVersion);
                // commit writes synchronously, which suits this background thread; apply would
                // return before the write finished.
                editor.commit();
            }
        } catch (CustormException e) {
            this.e = e;
            e.printStackTrace();
        }
        return null;
    }
}
