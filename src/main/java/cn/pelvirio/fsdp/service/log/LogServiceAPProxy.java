/*
 * Sends log and monitoring work either to the in-process LogServiceAP bean or to a remote service
 * endpoint. It covers queries on login, business and system logs, on service and SQL monitoring
 * and on online users, plus recording a business log entry. Every public method runs the same
 * steps: read the current servlet request from Spring's RequestContextHolder, derive the session
 * token with getToken, and ask ContextUtil.isLocalUri whether its URI is handled in this process.
 * It then either wraps request, token and argument for a direct bean call, or passes the argument
 * to ServiceCaller with the token in the query string. The query methods return a PageDomain page
 * inside ReturnValueDomain, while addBusilog returns a String result; the class holds no state.
 */
package cn.pelvirio.fsdp.service.log;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysBusilog;
import cn.pelvirio.common.pojo.SysLoginlog;
import cn.pelvirio.common.pojo.SysMonitorservice;
import cn.pelvirio.common.pojo.SysMonitorsql;
import cn.pelvirio.common.pojo.SysSyslog;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.log.domain.BusilogDomain;
import cn.pelvirio.fsdp.service.log.domain.LoginlogDomain;
import cn.pelvirio.fsdp.service.log.domain.MonitorserviceQueryDomain;
import cn.pelvirio.fsdp.service.log.domain.MonitorsqlDomain;
import cn.pelvirio.fsdp.service.log.domain.OnlineUserDomain;
import cn.pelvirio.fsdp.service.log.domain.OnlineUserQueryDomain;
import cn.pelvirio.fsdp.service.log.domain.SyslogDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class LogServiceAPProxy {

	/**
	 * Private constructor; the class offers only static entry points.
	 */
	private LogServiceAPProxy() {
	}

	/**
	 * 根据条件查询登录日志-分页
	 */
	public static ReturnValueDomain<PageDomain<SysLoginlog>> queryloginlog(LoginlogDomain arg) {
		String apuri = "service/pelvirio/log/queryloginlog";
		// Needs a request bound to the current thread, as during servlet handling; otherwise
		// getRequestAttributes returns null and this cast-then-getRequest chain throws.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();

		//尝试获取token
		String token = getToken(request);

		// The routing check and the remote URL share this apuri, so changing the path changes both
		// the local/remote decision and the remote target.
		if(ContextUtil.isLocalUri(request, apuri)) {//本地接口
			// The bean is looked up by name and type on every call, since this class has no
			// instance fields to hold it.
			LogServiceAP serviceap = (LogServiceAP) BeanUtil.getBean("logServiceAP", LogServiceAP.class);
			// LogServiceAP methods take the wrapped request, which is how the token and the
			// LoginlogDomain argument reach them.
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			ReturnValueDomain<PageDomain<SysLoginlog>> ret = serviceap.queryloginlog(requestwrapper);
			return ret;
		}else {//远程接口
			// For a session with token t1 the target is
			// service/pelvirio/log/queryloginlog?token=t1; the TypeReference lets fastjson rebuild
			// the nested PageDomain of SysLoginlog instead of plain JSON maps.
			ReturnValueDomain<PageDomain<SysLoginlog>> ret = ServiceCaller.call(apuri+"?token="+token,arg,new TypeReference<ReturnValueDomain<PageDomain<SysLoginlog>>>() {});
			return ret;
		}
	}

	/**
	 * 根据条件查询服务监控
	 */
	public static ReturnValueDomain<PageDomain<SysMonitorservice>> querymonitorservice(MonitorserviceQueryDomain arg) {
		// Uses MonitorserviceQueryDomain as both filter and page request; the routing matches
		// queryloginlog.
		String apuri = "service/pelvirio/log/querymonitorservice";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();

		//尝试获取token
		String token = getToken(request);

		if(ContextUtil.isLocalUri(request, apuri)) {//本地接口
			LogServiceAP serviceap = (LogServiceAP) BeanUtil.getBean("logServiceAP", LogServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			ReturnValueDomain<PageDomain<SysMonitorservice>> ret = serviceap.querymonitorservice(requestwrapper);
			return ret;
		}else {//远程接口
			ReturnValueDomain<PageDomain<SysMonitorservice>> ret = ServiceCaller.call(apuri+"?token="+token,arg,new TypeReference<ReturnValueDomain<PageDomain<SysMonitorservice>>>() {});
			return ret;
		}

	}

	/**
	 * 根据条件查询sql监控-分页
	 */
	public static ReturnValueDomain<PageDomain<SysMonitorsql>> querymonitorsql(MonitorsqlDomain arg) {
		// The argument is sent unchanged on either route; only the transport differs.
		String apuri = "service/pelvirio/log/querymonitorsql";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();

		//尝试获取token
		String token = getToken(request);

		if(ContextUtil.isLocalUri(request, apuri)) {//本地接口
			LogServiceAP serviceap = (LogServiceAP) BeanUtil.getBean("logServiceAP", LogServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			ReturnValueDomain<PageDomain<SysMonitorsql>> ret = serviceap.querymonitorsql(requestwrapper);
			return ret;
		}else {//远程接口
			ReturnValueDomain<PageDomain<SysMonitorsql>> ret = ServiceCaller.call(apuri+"?token="+token,arg,new TypeReference<ReturnValueDomain<PageDomain<SysMonitorsql>>>() {});
			return ret;
		}
	}

	/**
	 * 根据条件查询业务日志-分页
	 */
	public static ReturnValueDomain<PageDomain<SysBusilog>> querybusilog(BusilogDomain arg) {
		// Same pattern with BusilogDomain, whose pageparam and sysbusilog together describe the
		// requested page and its conditions.
		String apuri = "service/pelvirio/log/querybusilog";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();

		//尝试获取token
		String token = getToken(request);

		if(ContextUtil.isLocalUri(request, apuri)) {//本地接口
			LogServiceAP serviceap = (LogServiceAP) BeanUtil.getBean("logServiceAP", LogServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			ReturnValueDomain<PageDomain<SysBusilog>> ret = serviceap.querybusilog(requestwrapper);
			return ret;
		}else {//远程接口
			ReturnValueDomain<PageDomain<SysBusilog>> ret = ServiceCaller.call(apuri+"?token="+token,arg,new TypeReference<ReturnValueDomain<PageDomain<SysBusilog>>>() {});
			return ret;
		}
	}

	/**
	 * 根据条件查询系统日志-分页
	 */
	public static ReturnValueDomain<PageDomain<SysSyslog>> querysyslog(SyslogDomain arg) {
		// The SyslogDomain argument pairs paging with a SysSyslog, which supplies the query
		// conditions.
		String apuri = "service/pelvirio/log/querysyslog";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();

		//尝试获取token
		String token = getToken(request);

		if(ContextUtil.isLocalUri(request, apuri)) {//本地接口
			LogServiceAP serviceap = (LogServiceAP) BeanUtil.getBean("logServiceAP", LogServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			ReturnValueDomain<PageDomain<SysSyslog>> ret = serviceap.querysyslog(requestwrapper);
			return ret;
		}else {//远程接口
			ReturnValueDomain<PageDomain<SysSyslog>> ret = ServiceCaller.call(apuri+"?token="+token,arg,new TypeReference<ReturnValueDomain<PageDomain<SysSyslog>>>() {});
			return ret;
		}
	}

	/**
	 * 查询在线用户-分页
	 */
	public static ReturnValueDomain<PageDomain<OnlineUserDomain>> queryonline(OnlineUserQueryDomain arg) {
		String apuri = "service/pelvirio/log/queryonline";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();

		//尝试获取token
		String token = getToken(request);

		if(ContextUtil.isLocalUri(request, apuri)) {//本地接口
			LogServiceAP serviceap = (LogServiceAP) BeanUtil.getBean("logServiceAP", LogServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			ReturnValueDomain<PageDomain<OnlineUserDomain>> ret = serviceap.queryonline(requestwrapper);
			return ret;
		}else {//远程接口
			// The reply holds OnlineUserDomain entries rather than a log pojo, so the
			// TypeReference must name that type for the remote result to deserialize correctly.
			ReturnValueDomain<PageDomain<OnlineUserDomain>> ret = ServiceCaller.call(apuri+"?token="+token,arg,new TypeReference<ReturnValueDomain<PageDomain<OnlineUserDomain>>>() {});
			return ret;
		}
	}

	/**
	 * 记录业务日志
	 */
	public static ReturnValueDomain<String> addBusilog(SysBusilog arg) {
		// The only write operation here: the SysBusilog itself is the payload, and the reply is a
		// String result rather than a page.
		String apuri = "service/pelvirio/log/addbusilog";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();

		//尝试获取token
		String token = getToken(request);

		if(ContextUtil.isLocalUri(request, apuri)) {//本地接口
			LogServiceAP serviceap = (LogServiceAP) BeanUtil.getBean("logServiceAP", LogServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			ReturnValueDomain<String> ret = serviceap.addBusilog(requestwrapper);
			return ret;
		}else {//远程接口
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token,arg,new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 从会话的登录信息中取token，未登录时返回空串
	 */
	private static String getToken(HttpServletRequest request) {
		// With no login the token stays empty, so local calls get an empty token in the wrapper
		// and remote calls carry an empty token parameter.
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		String token = "";
		if (NonUtil.isNotNon(logindomain)) {
			token = logindomain.getToken();
		} else {
			token = "";
		}
		return token;
	}
}
