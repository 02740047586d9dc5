/*
 * Static holder for a Spring ApplicationContext, so code outside Spring can look up beans.
 * setContext must run before the other methods, because they call the stored context directly.
 */
package cn.pelvirio.fsdp.server.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class BeanUtil {

    private static final Logger logger = LoggerFactory.getLogger(BeanUtil.class);

    private static ApplicationContext context = null;

    public static void setContext(ApplicationContext context) {
	BeanUtil.context = context;
    }

    public static <T> T getBean(String beanname, Class<T> objcls) {
	T t = null;
	try {
	    t = context.getBean(beanname, objcls);
	} catch (Exception e) {
	    // A lookup failure is logged and turns into a null result instead of an exception.
	    logger.error("根据{}获取bean异常", beanname, e);
	}
	return t;
    }

    public static <T> boolean hasBeanByType(Class<T> objcls) {
	String[] names = context.getBeanNamesForType(objcls);
	// A null array and an empty array both mean no bean of that type.
	if (names == null) {
	    return false;
	}
	if (names.length == 0) {
	    return false;
	}
	return true;
    }

    public static ApplicationContext getContext() {
	return context;
    }

}
