package cn.prilatix.mstmerchantapp.custom;

import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

/**
 * 异常日志任务
 */
public class CrashLogTask extends MyAsyncTask<Void, Void, Void> {
	private CrashLogBean crashLogBean;
	private CustormException e;

	public CrashLogTask(CrashLogBean crashLogBean) {
		this.crashLogBean = crashLogBean;
	}

	/**
	 * A log that was sent is removed; one that was not stays for the next start. A CustormException
	 * is only kept in e.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			CrashLogDao crashLogDao = new CrashLogDao(crashLogBean);
			if (crashLogDao.send()) {
				crashLogBean.delete();
			}
		} catch (CustormException e) {
			this.e = e;
			e.printStackTrace();
		}

		return null;
	}

}
