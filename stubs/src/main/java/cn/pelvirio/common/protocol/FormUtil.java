/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.protocol;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

/** 表单参数转对象（commons-beanutils转换），无对应可写属性的参数忽略 */
public class FormUtil {

	public static <T> T request2Domain(HttpServletRequest request, Class<T> cls) throws Exception {
		T bean = cls.newInstance();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (writeable(bean, name)) {
				BeanUtils.setProperty(bean, name, request.getParameterValues(name));
			}
		}
		return bean;
	}

	/**
	 * 多行表单：第i行(startIndex <= i < startIndex+counter)的参数名为 属性名+seperator+i（如 objid_0）；
	 * 没有任何参数的行不生成对象。
	 */
	public static <T> List<T> request2Domain(HttpServletRequest request, Class<T> cls, int startIndex, int counter, String seperator) throws Exception {
		List<T> list = new ArrayList<T>();
		String sep = seperator == null ? "" : seperator;
		for (int i = startIndex; i < startIndex + counter; i++) {
			String suffix = sep + i;
			T bean = cls.newInstance();
			boolean found = false;
			Enumeration<String> names = request.getParameterNames();
			while (names.hasMoreElements()) {
				String name = names.nextElement();
				if (name.length() > suffix.length() && name.endsWith(suffix)) {
					String property = name.substring(0, name.length() - suffix.length());
					if (writeable(bean, property)) {
						BeanUtils.setProperty(bean, property, request.getParameterValues(name));
						found = true;
					}
				}
			}
			if (found) {
				list.add(bean);
			}
		}
		return list;
	}

	private static boolean writeable(Object bean, String name) {
		try {
			return PropertyUtils.isWriteable(bean, name);
		} catch (RuntimeException e) {
			return false;
		}
	}
}
