/*
 * Checks that YXEntryActivity finishes itself during its own start-up when it is started with no
 * intent extras.
 */
package cn.prilatix.mstmerchantapp.yxapi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YXEntryActivityTest {
	@Test
	public void opensAndCloses() {
		assertTrue(Robolectric.buildActivity(YXEntryActivity.class).setup().get().isFinishing());
	}
}
