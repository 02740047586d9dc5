package cn.pelvirio.fsdp.server.util;

import org.springframework.context.ApplicationContext;

/**
 * bean管理类
 */
public class BeanUtil {

	/** 当前容器上下文 */
	private static ApplicationContext context = null;

	/**
	 * 设置容器上下文
	 * @param context 上下文
	 */
	public static void setContext(ApplicationContext context) {
		// Must be called before any other method, or those calls throw NullPointerException.
		BeanUtil.context = context;
	}

	/**
	 * 按名称获取bean
	 * @param beanname bean的名称
	 * @param objcls   类型
	 * @return 对象
	 */
	public static <T> T getBean(String beanname, Class<T> objcls) {
		// Looks up by name only. The cast is unchecked, so a type mismatch shows up as
		// ClassCastException where the result is used.
		T t = (T) context.getBean(beanname);
		return t;
	}

	/**
	 * 通过类型判断是否存在bean的对象
	 * @param objcls 类型
	 * @return true表示存在，false不存在
	 */
	public static <T> boolean hasBeanByType(Class<T> objcls) {
		String[] names = context.getBeanNamesForType(objcls);
		// Both null and empty name arrays count as no bean.
		if (names == null) {
			return false;
		}
		else if (names.length == 0) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * 获取当前应用的上下文
	 * @return 上下文
	 */
	public static ApplicationContext getContext() {
		return context;
	}

}
