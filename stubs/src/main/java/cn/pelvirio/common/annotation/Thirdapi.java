/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 第三方接口调用监控：接口名称与地址 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Thirdapi {
	String name();

	String uri();
}
