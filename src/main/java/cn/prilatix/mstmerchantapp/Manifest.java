package cn.prilatix.mstmerchantapp;

/**
 * Constant holders for permission names the app refers to in code.
 */
public final class Manifest {
  public static final class permission {
    /** Permission used by the JPush SDK. */
    public static final String JPUSH_MESSAGE = "cn.prilatix.mstmerchantapp.permission.JPUSH_MESSAGE";
  }
}
