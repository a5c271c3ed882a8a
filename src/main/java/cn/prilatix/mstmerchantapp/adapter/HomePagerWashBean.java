/*
 * Declares an empty public class with no fields or methods.
 */
package cn.prilatix.mstmerchantapp.adapter;

public class HomePagerWashBean {
}
