/*
 * A Robolectric shadow that answers every intent as not being an SDK sandbox activity intent, so
 * starting an activity never needs the system context, which the sandbox does not have.
 */
package cn.prilatix.mstmerchantapp.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host set-up: the sandbox has no system context to ask, and no intent here is an SDK sandbox one. */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
