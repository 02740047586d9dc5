/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 服务接口代理描述：代理方法名、入参类型、出参类型 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Proxy {
	String method();

	String inarg() default "";

	String outarg();
}
