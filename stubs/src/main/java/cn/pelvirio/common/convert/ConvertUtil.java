/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.convert;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 类型转换；stringToDateByXxx返回把命名参数转为日期的SQL片段 */
public class ConvertUtil {
	private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/** null或空串为0，非数字抛NumberFormatException */
	public static int stringToInteger(String str) {
		if (str == null || str.trim().length() == 0) {
			return 0;
		}
		return Integer.parseInt(str.trim());
	}

	/** yyyy-MM-dd HH:mm:ss；null返回null（Timestamp同样适用） */
	public static String dateToString(Date date) {
		return date == null ? null : new SimpleDateFormat(DATETIME).format(date);
	}

	/** 解析 yyyy-MM-dd[ HH:mm[:ss[.SSS]]]，无法解析返回null */
	public static Date stringToDate(String str) {
		if (str == null || str.trim().length() == 0) {
			return null;
		}
		String s = str.trim();
		for (String pattern : PATTERNS) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = sdf.parse(s, pos);
			if (date != null && pos.getIndex() == s.length()) {
				return date;
			}
		}
		return null;
	}

	public static String stringToDateByMysql(String param) {
		return "CAST(" + param + " AS DATETIME)";
	}

	public static String stringToDateByOra(String param) {
		return "TO_DATE(" + param + ", 'YYYY-MM-DD HH24:MI:SS')";
	}

	public static String stringToDateBySqlserv(String param) {
		return "CONVERT(DATETIME, " + param + ", 120)";
	}

	public static String stringToDateByDB2(String param) {
		return stringToDateByDB2(param, "YYYY-MM-DD HH24:MI:SS");
	}

	public static String stringToDateByDB2(String param, String format) {
		return "TIMESTAMP_FORMAT(" + param + ", '" + format + "')";
	}
}
