/*
 * Forwards email queries and send requests from the web layer to remote service endpoints on
 * behalf of the logged-in user. Each public method takes the HTTP request bound to the current
 * thread and gets the session token through getToken. It then calls ServiceCaller.call with the
 * endpoint path plus "?token=<token>" and its argument, and returns the typed result as received.
 */
package cn.pelvirio.fsdp.service.email;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEmail;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.email.domain.EmailListDomain;
import cn.pelvirio.fsdp.service.email.domain.EmailQueryDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class EmailServiceAPProxy {
	
	private EmailServiceAPProxy(){}

	/**
	 * 邮件查询服务
	 * @param arg   查询参数
	 * @return
	 */
	public static ReturnValueDomain<PageDomain<SysEmail>> query(EmailQueryDomain arg){
		String apuri="service/pelvirio/email/query";
		// This needs an active request on this thread, because getRequestAttributes returns null
		// otherwise and this line throws.
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		ReturnValueDomain<PageDomain<SysEmail>> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<PageDomain<SysEmail>>>() {});
		return ret;
	}
	
	/**
	 * 邮件发送服务
	 * @param arg  需要发送邮件的列表
	 * @return
	 */
	public static ReturnValueDomain<String> send(EmailListDomain arg){
		String apuri="service/pelvirio/email/send";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		// send gets only a String payload back, while query gets a page of SysEmail records.
		ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<String>>() {});
		return ret;
	}
	
	/**
	 * 获取令牌
	 * @param request  HttpServletRequest
	 * @return
	 */
	private static String getToken(HttpServletRequest request){
		// The token defaults to empty, so a session without a login domain yields
		// "service/pelvirio/email/query?token=" and the call is still made.
		String token = "";
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		if(NonUtil.isNotNon(logindomain)){
			token = logindomain.getToken();
		}
		return token;
	}
	
}
