package cn.prilatix.mstmerchantapp.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host set-up: the real TabHost.TabSpec, paired with ShadowRealTabHost. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
