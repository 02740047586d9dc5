/*
 * Forwards log and monitoring queries by URI through ServiceCaller: login, business and system
 * logs, service and SQL monitoring, and online users, each returned as a PageDomain inside a
 * ReturnValueDomain, plus one call that records a business log. Every method takes the current
 * servlet request from RequestContextHolder, reads the login token from the session through
 * getToken, appends it as the token query parameter, and relies on a fastjson TypeReference to
 * rebuild the generic result. Unlike IdServiceAPProxy, none of them checks for a missing request.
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
	 * Private constructor, so the class is used only through its static methods.
	 */
	private LogServiceAPProxy(){
		
	}
	
	/**
	 * 功能说明：查询登录日志
	 * 传入参数:LoginlogDomain
	 */ 
	public static ReturnValueDomain<PageDomain<SysLoginlog>> queryloginlog(LoginlogDomain arg){
		String apuri = "service/pelvirio/log/queryloginlog";//AP服务的URI;
		
		//获得session对象
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		// The TypeReference carries PageDomain<SysLoginlog> past erasure so fastjson can build the
		// page items as SysLoginlog; the unchecked cast must name the same type.
		ReturnValueDomain<PageDomain<SysLoginlog>> ret = (ReturnValueDomain<PageDomain<SysLoginlog>>) ServiceCaller.call((apuri+"?token="+token),arg,
				new TypeReference<ReturnValueDomain<PageDomain<SysLoginlog>>>() {});  //调用AP服务
		return ret;
	}
	
	/**
	 * 功能说明：查询服务监控
	 * 传入参数:MonitorserviceQueryDomain
	 */ 
	public static ReturnValueDomain<PageDomain<SysMonitorservice>> querymonitorservice(MonitorserviceQueryDomain arg){
		String apuri = "service/pelvirio/log/querymonitorservice";//AP服务的URI;
		
		//获得session对象
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		ReturnValueDomain<PageDomain<SysMonitorservice>> ret = (ReturnValueDomain<PageDomain<SysMonitorservice>>) ServiceCaller.call((apuri+"?token="+token),arg,
				new TypeReference<ReturnValueDomain<PageDomain<SysMonitorservice>>>() {});  //调用AP服务
		return ret;
	}
	
	/**
	 * 功能说明：查询SQL监控
	 * 传入参数:MonitorsqlDomain
	 */ 
	public static ReturnValueDomain<PageDomain<SysMonitorsql>> querymonitorsql(MonitorsqlDomain arg){
		String apuri = "service/pelvirio/log/querymonitorsql";//AP服务的URI;
		
		//获得session对象
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		ReturnValueDomain<PageDomain<SysMonitorsql>> ret = (ReturnValueDomain<PageDomain<SysMonitorsql>>) ServiceCaller.call((apuri+"?token="+token),arg,
				new TypeReference<ReturnValueDomain<PageDomain<SysMonitorsql>>>() {});  //调用AP服务
		return ret;
	}
	
	/**
	 * 功能说明：查询业务日志
	 * 传入参数:BusilogDomain
	 */ 
	public static ReturnValueDomain<PageDomain<SysBusilog>> querybusilog(BusilogDomain arg){
		String apuri = "service/pelvirio/log/querybusilog";//AP服务的URI;
		
		//获得session对象
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		ReturnValueDomain<PageDomain<SysBusilog>> ret = (ReturnValueDomain<PageDomain<SysBusilog>>) ServiceCaller.call((apuri+"?token="+token),arg,
				new TypeReference<ReturnValueDomain<PageDomain<SysBusilog>>>() {});  //调用AP服务
		return ret;
	}
	
	/**
	 * 功能说明：查询系统日志
	 * 传入参数:SyslogDomain
	 */ 
	public static ReturnValueDomain<PageDomain<SysSyslog>> querysyslog(SyslogDomain arg){
		String apuri = "service/pelvirio/log/querysyslog";//AP服务的URI;
		
		//获得session对象
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		// The token is read again on every call, so a login or logout between calls changes the
		// token that is sent.
		String token = getToken(request);
		
		ReturnValueDomain<PageDomain<SysSyslog>> ret = (ReturnValueDomain<PageDomain<SysSyslog>>) ServiceCaller.call((apuri+"?token="+token),arg,
				new TypeReference<ReturnValueDomain<PageDomain<SysSyslog>>>() {});  //调用AP服务
		return ret;
	}
	
	/**
	 * 功能说明：查询在线用户
	 * 传入参数:OnlineUserQueryDomain
	 */ 
	public static ReturnValueDomain<PageDomain<OnlineUserDomain>> queryonline(OnlineUserQueryDomain arg){
		String apuri = "service/pelvirio/log/queryonline";//AP服务的URI;
		
		//获得session对象
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		// The page items come back as OnlineUserDomain rather than a pojo, so the cast and the
		// TypeReference must both use that type.
		ReturnValueDomain<PageDomain<OnlineUserDomain>> ret = (ReturnValueDomain<PageDomain<OnlineUserDomain>>) ServiceCaller.call((apuri+"?token="+token),arg,
				new TypeReference<ReturnValueDomain<PageDomain<OnlineUserDomain>>>() {});  //调用AP服务
		return ret;
	}
	
	/**
	 * 功能说明：记录业务日志
	 * 
	 * 传入参数:SysBusilog
	 * 
	 * @return Result:  ReturnValueDomain<String>
	 */
	public static ReturnValueDomain<String> addBusilog(SysBusilog arg){
		// The only write in this class: it sends a SysBusilog to be recorded and gets back a
		// ReturnValueDomain<String> rather than a page.
		String apuri = "service/pelvirio/log/addbusilog";//AP服务的URI;
		
		//获得session对象
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		ReturnValueDomain<String> ret = (ReturnValueDomain<String>) ServiceCaller.call((apuri+"?token="+token),arg,
				new TypeReference<ReturnValueDomain<String>>() {});  //调用AP服务
		return ret;
	}
	
	/**
	 * Same fallback as in IdServiceAPProxy: a session with no LoginDomain gives an empty token, so
	 * the URI ends in "?token=", for example "service/pelvirio/log/addbusilog?token=". Each proxy
	 * method calls this once.
	 */
	private static String getToken(HttpServletRequest request){
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		String token;
		if(NonUtil.isNotNon(logindomain)){
			token=logindomain.getToken();
		}else{
			token="";
		}
		
		return token;
	}
	
}
