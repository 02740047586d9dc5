/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.convert;

import java.util.Date;

import org.apache.commons.beanutils.Converter;

/** commons-beanutils转换器：转为String或String[]；日期按yyyy-MM-dd HH:mm:ss，数组转String时以逗号连接 */
public class StringConverter implements Converter {

	@SuppressWarnings("unchecked")
	@Override
	public <T> T convert(Class<T> type, Object value) {
		if (value == null) {
			return null;
		}
		if (type == String[].class) {
			if (value instanceof String[]) {
				return (T) value;
			}
			return (T) new String[] { toStr(value) };
		}
		if (value instanceof String[]) {
			StringBuilder sb = new StringBuilder();
			for (String s : (String[]) value) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(s);
			}
			return (T) sb.toString();
		}
		return (T) toStr(value);
	}

	private static String toStr(Object value) {
		if (value instanceof Date) {
			return ConvertUtil.dateToString((Date) value);
		}
		return value.toString();
	}
}
