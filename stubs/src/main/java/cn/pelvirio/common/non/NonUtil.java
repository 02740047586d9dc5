/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.non;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/** 空值判断：null、空白字符串、空集合/Map、空数组为空 */
public class NonUtil {

	public static boolean isNon(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return obj.toString().trim().length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		return false;
	}

	public static boolean isNotNon(Object obj) {
		return !isNon(obj);
	}

	/** 任一参数为空即为true */
	public static boolean isOrNon(Object... objs) {
		if (objs == null) {
			return true;
		}
		for (Object obj : objs) {
			if (isNon(obj)) {
				return true;
			}
		}
		return false;
	}
}
