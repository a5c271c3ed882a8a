/*
 * Logs out as a MyAsyncTask. doInBackground reads the stored AccountBean, calls SignOutDao.signOut
 * with its token and user name, and on code "1" submits a JPush PushTask and deletes the account
 * from AccountDBTask and the user from UserSPTask. The DAO array is returned as the task result.
 * The nested ProgressFragment shows a sign-out dialog and can cancel a linked SignInTask;
 * SignOutTask's own code does not create it.
 */
package cn.prilatix.mstmerchantapp.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.prilatix.mstmerchantapp.R;
import cn.prilatix.mstmerchantapp.kit.AppConstants;
import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

import java.lang.ref.WeakReference;
import java.util.Set;

public class SignOutTask extends MyAsyncTask<Void, Void, String[]> {
    private CustormException e;
    private WeakReference<Activity> mActivityWeakReference;
    private String token;
    private String ttoken;
    private Activity m_activity;

    /**
     * 功能：SignOutTask构造函数
     *
     * @param context
     */
    public SignOutTask(Activity context) {
    	m_activity = context;
        mActivityWeakReference = new WeakReference<Activity>(context);
    }

    @Override
    protected String[] doInBackground(Void... params) {
    	// The default is a one-slot array holding null. It is returned unchanged when no account
    	// is stored.
    	String [] result = new String[1];
        try {
            // 从SQLite获取账号对象
            AccountBean accountBean = AccountDBTask.getAccountBean();
            if (accountBean != null) {
                // 访问令牌
                String token = accountBean.getAccessToken();
                // 获取用户名
                String username = accountBean.getUser().getUserName();
                // The DAO may return null, which replaces the default array.
                result = new SignOutDao(token, username).signOut();

                // Local records are removed only when the server returns code "1". Any other code
                // leaves the account and user stored.
                if (result != null && result[0].equals("1")) {
                    /***************** 向极光推送服务提交配置信息 *****************/
                    final String mregId = JPushInterface.getRegistrationID(m_activity);
                    // A non-empty registration id sends push configuration. An empty one is only
                    // logged, and the deletes below still run.
                    if (!mregId.equals("") && mregId != null) {
                        UserBean userBean = UserSPTask.getUserBean();
                        PushTask regIdPushTask;
                        // Both branches send flag "0" and false. With a user id, the alias
                        // "m_android_" plus the name is set again and the identity fields are
                        // filled.
                        if (!userBean.getUserId().equals("") && userBean.getUserId().length() > 0) {
                            // 极光推送设置别名
                            JPushInterface.setAlias(m_activity, "m_android_" + userBean.getUserName(), new TagAliasCallback() {
                                @Override
                                public void gotResult(int code, String alias, Set<String> tags) {
                                }
                            });
                            regIdPushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity), "m_android_" + userBean.getUserName(), userBean.getUserId(), userBean.getUserName(), "0", "1", false, "2", AppConstants.MAC);
                        } else {
                            // 解绑
                            regIdPushTask = new PushTask(m_activity, JPushInterface.getRegistrationID(m_activity), "", "", "", "0", "1", false, "2", AppConstants.MAC);
                        }
                        // The PushTask runs on THREAD_POOL_EXECUTOR, and the deletes below do not
                        // wait for it.
                        regIdPushTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Log.e("极光推送", "极光推送redId为空");
                    }
                    /***************** 向极光推送服务提交配置信息 *****************/

                    // 从SQLite删除账号
                    AccountDBTask.deleteAccount(accountBean);
                    // 删除保存在SharedPreferences的账号密码自动登录信息
                    UserSPTask.deleteUser();
                }
            }
        } catch (CustormException e) {
            // If signOut throws, result keeps its earlier value, the one-slot array holding null.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 功能：显示加载进度对话框
     */
    public static class ProgressFragment extends DialogFragment {
        /**
         * The field is typed to SignInTask, so setAsyncTask accepts only a SignInTask.
         */
        private SignInTask asyncTask = null;


        public static ProgressFragment newInstance() {
            ProgressFragment frag = new ProgressFragment();
            frag.setRetainInstance(true);
            Bundle args = new Bundle();
            frag.setArguments(args);

            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(false);
            dialog.setMessage(getString(R.string.signOut));
            dialog.setCancelable(true);

            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (this.asyncTask != null) {
                // cancel(true) is called on the linked SignInTask, if one was set.
                this.asyncTask.cancel(true);
            }

            super.onCancel(dialog);
        }

        void setAsyncTask(SignInTask asyncTask) {
            this.asyncTask = asyncTask;
        }
    }
}
