/*
 * Records where this server runs and decides whether a service address is served by it.
 * initContext, called with a live request, gathers this host's names and interface addresses into
 * a comma list together with the port and context path. isLocalUri compares these against the
 * server info ServiceCaller returns for an address. Before initContext has run, these fields are
 * unset.
 */
package cn.pelvirio.fsdp.server.util;

import cn.pelvirio.common.domain.ServiceServerDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.framework.ServerConfigUtil;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上下文对象
 */
public class ContextUtil {

	private static String SSOAPURI = "service/pelvirio/sso/auth";//单点登陆认证uri

	private static Logger logger = LoggerFactory.getLogger(ContextUtil.class);

	/** 当前服务IP1,IP2*/
	private static String serverip;
	/** 当前服务端口 */
	private static int serverport;
	/** 当前服务的上下文路径 */
	private static String servercontextpath;

	/**
	 * 判断是否是当前服务的地址
	 * @param request 请求	
	 * @param apuri   地址
	 * @return true表示是，false不是
	 */
	public static boolean isLocalUri(HttpServletRequest request, String apuri) {
		return isLocalUri(apuri);
	}

	/**
	 * 判断是否是当前服务的地址
	 * @param apuri 地址
	 * @return true表示是，false表示非
	 */
	public static boolean isLocalUri(String apuri) {
		// No server info for the address is taken as local.
		ServiceServerDomain ssd = ServiceCaller.getServerInfo(apuri);
		if (NonUtil.isNon(ssd)) {
			return true;
		}
		String apserverip = ssd.getServerip();
		int apserverport = ssd.getServerport();
		String apservercontextpath = ssd.getServercontextpath();
		if (("," + serverip + ",").indexOf("," + apserverip + ",") >= 0 && serverport == apserverport
				&& servercontextpath.equals(apservercontextpath)) {
			return true;
		}
		return false;
	}

	/**
	 * 当服务启动时，从request对象中初始化服务的坐标信息
	 * @param request 请求
	 */
	public static void initContext(HttpServletRequest request) {
		StringBuffer serveripsb = new StringBuffer();
		serveripsb.append("localhost,127.0.0.1");
		serveripsb.append("," + request.getServerName());
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				List<InterfaceAddress> ialist = ni.getInterfaceAddresses();
				for (InterfaceAddress interfaceAddress : ialist) {
					String localip = interfaceAddress.getAddress().toString();
					// An address without a host name prints as /ip; one with a name stays host/ip.
					if (localip.startsWith("/")) {
						localip = localip.substring(1);
					}
					serveripsb.append("," + localip);
				}
			}
		}
		catch (Exception ex) {
			// A failure is only printed, and the addresses gathered so far are still stored.
			ex.printStackTrace();
		}
		serverip = serveripsb.toString();
		serverport = request.getServerPort();
		servercontextpath = request.getContextPath();
		logger.info("Server信息");
		logger.info("server ip=" + serverip);
		logger.info("server port=" + serverport);
		logger.info("server contextpath=" + servercontextpath);

		// When the single sign-on auth service resolves to this server, SSO database sharding is
		// turned off.
		if (isLocalUri(SSOAPURI)) { //单点登陆在本服务时，不进行分表
			ServerConfigUtil.getServiceConfig().setSsodbsharding(false);
		}
	}

}
