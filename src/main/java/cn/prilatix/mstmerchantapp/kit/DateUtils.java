/*
 * Turns second-based timestamps into short display text. translateDate compares a time against a
 * given now and picks relative text for recent times, "昨天" for the previous calendar day, and a
 * full date otherwise.
 */
package cn.prilatix.mstmerchantapp.kit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具，时间单位都是秒
 */
public class DateUtils {
	private static final long MINUTE = 60;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 当前时间（秒）
	 */
	public static long currentTime() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 把time（秒）相对now（秒）转成简短文字：
	 * 不到1分钟为"刚刚"，不到1小时为"N分钟前"，不到24小时为"N小时前"，
	 * 前一天为"昨天 HH:mm"，其余为"yyyy-MM-dd HH:mm"
	 */
	public static String translateDate(long time, long now) {
		// Example: now = 10000 and time = 6400 give diff = 3600, which is not under HOUR, so the
		// result is "1小时前"; diff = 3599 gives "59分钟前".
		long diff = now - time;
		if (diff >= 0) {
			if (diff < MINUTE) {
				return "刚刚";
			}
			if (diff < HOUR) {
				return (diff / MINUTE) + "分钟前";
			}
			if (diff < DAY) {
				return (diff / HOUR) + "小时前";
			}
		} else if (diff > -MINUTE) {
			// 服务器时间稍快时也算刚刚
			return "刚刚";
		}
		// Reached for differences of a day or more, and for times more than a minute in the
		// future.
		Date date = new Date(time * 1000);
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(now * 1000);
		// "Yesterday" uses the default time zone and calendar days, so 23:50 the previous evening
		// seen at 00:10 falls in the minutes branch first. Comparing the year as well keeps 31
		// December distinct across years.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		Calendar target = Calendar.getInstance();
		target.setTime(date);
		if (target.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
				&& target.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}
}
