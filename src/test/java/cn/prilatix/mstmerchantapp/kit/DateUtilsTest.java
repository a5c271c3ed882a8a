/*
 * Pins DateUtils.translateDate. It takes a message time and the current time, both in seconds, and
 * words the gap between them as just now, minutes, hours, yesterday with a time, or a full date.
 */
package cn.prilatix.mstmerchantapp.kit;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
	/**
	 * In seconds, to match the second-based times that at() returns.
	 */
	private static final long MIN = 60, HOUR = 3600;

	@Test
	public void tellsTheTimeOfAMessageRelativeToNow() {
		long now = at(2024, Calendar.MARCH, 15, 23, 0);
		assertEquals("刚刚", DateUtils.translateDate(now - 59, now));
		assertEquals("刚刚", DateUtils.translateDate(now + 30, now)); // server clock slightly ahead
		assertEquals("1分钟前", DateUtils.translateDate(now - MIN, now));
		assertEquals("59分钟前", DateUtils.translateDate(now - HOUR + 1, now));
		assertEquals("1小时前", DateUtils.translateDate(now - HOUR, now));
		assertEquals("23小时前", DateUtils.translateDate(now - 24 * HOUR + 1, now));
		// 25 hours before 23:00 is 22:00 on the previous day, so it reads as yesterday.
		assertEquals("昨天 22:00", DateUtils.translateDate(now - 25 * HOUR, now));
		assertEquals("昨天 00:00", DateUtils.translateDate(now - 47 * HOUR, now));
		// One minute earlier than midnight of the previous day falls two days back, so the full
		// date is shown.
		assertEquals("2024-03-13 23:59", DateUtils.translateDate(now - 47 * HOUR - MIN, now));
		// A time two hours ahead crosses midnight into the next day. It is not treated as just now
		// and gets the full date.
		assertEquals("2024-03-16 01:00", DateUtils.translateDate(now + 2 * HOUR, now));

		long newYear = at(2024, Calendar.JANUARY, 1, 10, 0);
		// 26 hours before 10:00 is 08:00 on the previous day, across a year boundary, and must
		// still read as yesterday.
		assertEquals("昨天 08:00", DateUtils.translateDate(newYear - 26 * HOUR, newYear));
	}

	private static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, so each time is an exact minute.
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis() / 1000;
	}
}
