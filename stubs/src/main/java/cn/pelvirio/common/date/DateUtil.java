/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getNowTime() {
		return getNowTime("yyyy-MM-dd HH:mm:ss");
	}

	public static String getNowTime(String pattern) {
		return format(new Date(), pattern);
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 两个日期(yyyy-MM-dd开头)相差的天数：date1 - date2 */
	public static int getCompareDate(String date1, String date2) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long d1 = sdf.parse(date1).getTime();
		long d2 = sdf.parse(date2).getTime();
		return (int) Math.round((d1 - d2) / 86400000.0);
	}
}
