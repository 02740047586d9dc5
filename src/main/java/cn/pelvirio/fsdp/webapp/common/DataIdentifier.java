/*
 * Holds the shared string keys and markers used by the web layer: the cache and servlet-context
 * keys for static data, permission views, system parameters, login and user info, the service
 * success and failure codes, and the superuser login name.
 */
package cn.pelvirio.fsdp.webapp.common;

/**
 * The fields without final can be reassigned at runtime, so classes such as WebCacheUtil and
 * ConfigureParamUtil always read the current value of a key.
 */
public class DataIdentifier {

	/**
	 * 系统消息CODE
	 */
	public static final String SYSERROR = "SYSERROR";
	
	/**
	 * 服务消息KEY
	 */
	public static final String SERVICECONFIG = "SERVICECONFIG";
	
	/**
	 * 系统超级用户登录名
	 */
	public static final String SUPERUSER = "superuser";
	
	/**
	 * 调用服务类成功标志
	 */
	public static String RETCODE_SUCCESS = "SUCCESS";
	
	/**
	 * 调用服务类失败标志
	 */
	public static String RETCODE_FAIL = "";
	
	/**
	 * 系统参数提取KEY
	 */
	public static String SYSPARAM_KEY = "SYSPARAM_KEY";
	
	/**
	 * 静态数据提取KEY
	 */
	public static String STATICDATA_KEY = "STATICDATA_KEY";
	
	/**
	 * 系统资源提取KEY
	 */
	public static String RIGHTVIEW_KEY = "RIGHTVIEW_KEY";
	
	/**
	 * 登录信息提取KEY
	 */
	public static String LOGINDOMAIN_KEY = "LOGINDOMAIN_KEY";
	
	/**
	 * 用户信息缓存提取KEY
	 */
	public static String USERINFO_KEY = "USERINFO_KEY";
	
	/**
	 * 跨域安全KEY值
	 */
	public static String CROSS_KEY = "CROSS_KEY";
}
