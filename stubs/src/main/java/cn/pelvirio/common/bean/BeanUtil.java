/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.bean;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/** Spring上下文持有者 */
public class BeanUtil {
	private static ApplicationContext context;

	public static void setContext(ApplicationContext appcontext) {
		context = appcontext;
	}

	/** 按名称取bean；cls为null时不校验类型；上下文未设置或无此bean时返回null */
	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name, Class<T> cls) {
		if (context == null || name == null) {
			return null;
		}
		try {
			return cls == null ? (T) context.getBean(name) : context.getBean(name, cls);
		} catch (BeansException e) {
			return null;
		}
	}
}
