package cn.prilatix.mstmerchantapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
