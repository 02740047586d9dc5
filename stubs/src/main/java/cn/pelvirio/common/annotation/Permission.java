/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 服务接口所需的权限代码，由PermissionAspect在运行时读取 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {
	String permission();
}
