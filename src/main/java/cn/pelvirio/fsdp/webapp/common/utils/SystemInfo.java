/*
 * Captures the host and port as the current request saw them, plus the JVM's java.version
 * property; getInstance is the only way to fill the fields, which have getters but no setters.
 */
package cn.pelvirio.fsdp.webapp.common.utils;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;

/**
 * 服务器信息：服务名、端口（取自请求），java版本（取自运行环境）
 */
@Getter
public class SystemInfo {

	private String server_name;
	private int server_port;
	private String java_version;

	public static SystemInfo getInstance(HttpServletRequest request) {
		SystemInfo systeminfo = new SystemInfo();
		systeminfo.server_name = request.getServerName();
		systeminfo.server_port = request.getServerPort();
		systeminfo.java_version = System.getProperty("java.version");
		return systeminfo;
	}
}
