/*
 * Sends one mobile log bean in the background and keeps its local file copy in line with the
 * upload result.
 */
package cn.prilatix.mstmerchantapp.custom;

import cn.prilatix.mstmerchantapp.kit.MyAsyncTask;

public class MobileLogTask extends MyAsyncTask<Void, Void, Void> {

    private CustormException e;

    private MobileLogBean mobileLogBean;

    public MobileLogTask(MobileLogBean mobileLogBean) {
        this.mobileLogBean = mobileLogBean;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            MobileLogDao mobileLogDao = new MobileLogDao(mobileLogBean);
            boolean result = mobileLogDao.send();//上传文件
            // A failed send is written to file only once: a bean already saved is not written
            // again, and a saved bean is deleted only after a send succeeds.
            if (result == false && mobileLogBean.isSaved() == false) {//上传失败并且本地没有文件缓存
                mobileLogDao.write();//写入文件
            }
            if (result == true && mobileLogBean.isSaved() == true) {//上传成功并且本地有文件缓存
                mobileLogBean.delete();
            }
        } catch (CustormException e) {
            this.e = e;
            e.printStackTrace();
        }
        return null;
    }
}
