/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 标记在启动完成后调用其public post()方法的bean */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PostProcessor {
}
