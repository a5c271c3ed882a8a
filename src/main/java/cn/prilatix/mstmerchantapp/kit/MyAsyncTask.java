package cn.prilatix.mstmerchantapp.kit;

import android.os.AsyncTask;

/**
 * 应用内后台任务的基类（SERIAL_EXECUTOR、THREAD_POOL_EXECUTOR 继承自AsyncTask）
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
