/*
 * Process-wide static settings shared by the framework classes. getServerType uses the classpath
 * to decide whether the service side, the web side or both are initialized.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.non.NonUtil;

import java.io.InputStream;

/**
 * 基本变量
 * 
 */
public class ServerFeature {
	public static String SERVICEXML = "service.xml";
	
	public static String WEBAPPXML = "webapp.xml";
	
	public static String SERVICENAME = "SERFVICE";
	
	public static String WEBAPPNAME = "WEBAPP";
	
	public static String SERVICE_STARTUP = "cn.pelvirio.fsdp.service.common.server.ServiceServerStartup";
	
	public static String WEBAPP_STARTUP = "cn.pelvirio.fsdp.webapp.common.server.WebappServerStartup";
	
	public static final String CHARACTER_ENCODING = "UTF-8";
	
	public static String LOGINDOMAIN_KEY = "LOGINDOMAIN_KEY";
	
	//项目的上下文路径
	public static String CONTEXT_PATH;
	//项目的路径
	public static String WEBAPP_HOME;
	//导出文件最大数
	public static int EXPORT_MAXSIZE = 1000000;
	
	public static String CROSS_KEY = "CROSS_KEY";

	public static boolean SERVERINITFLAG         = false;
	public static String  LOGINURI               = null;
	public static String  INDEXURI               = null;

	/**
	 * 功能描述 服务标识符
	 */
	public static String SERVER_UNIONCODE;

	/**
	 * 提取类型
	 */
	public static String getServerType(){
		// Only tests whether each file exists, then closes the streams. Both present gives
		// SERVICENAME and WEBAPPNAME joined by &, which callers match with indexOf. Only
		// service.xml gives SERVICENAME; otherwise the result is WEBAPPNAME, even when neither
		// file exists.
		String servertype = null;
		//类路径中 是否存在 service.xml
		InputStream serviceis = ServerFeature.class.getClassLoader().getResourceAsStream(SERVICEXML);
		//类路径中 是否存在 webapp.xml
		InputStream webis = ServerFeature.class.getClassLoader().getResourceAsStream(WEBAPPXML);
		//两个文件都存在====》两者都需要初始化
		if(NonUtil.isNotNon(serviceis)
			&&NonUtil.isNotNon(webis)){
			servertype = SERVICENAME+"&"+WEBAPPNAME;
		}else {
			//service 不为空====》只有服务信息====》只初始化Service信息
			if(NonUtil.isNotNon(serviceis)){
				servertype = SERVICENAME;
			}else {
				//否则只初始化webapp信息
				servertype = WEBAPPNAME;
			}
		}
		try{			
			if(NonUtil.isNotNon(serviceis)){
				serviceis.close();
			}
			if(NonUtil.isNotNon(webis)){
				webis.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return servertype;
	}
}
