/*
 * Sends error-log queries to the remote "service/pelvirio/error/query" endpoint for the user of
 * the current HTTP request and returns a page of SysError records. query reads the thread-bound
 * request and gets the session token through getToken. It appends the token as a query parameter
 * and hands the argument to ServiceCaller.call.
 */
package cn.pelvirio.fsdp.service.err;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysError;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.err.domain.ErrorQueryDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ErrorServiceAPProxy {
	
	private ErrorServiceAPProxy(){}

	/**
	 * 查询服务
	 * @param arg   查询参数
	 * @return
	 */
	public static ReturnValueDomain<PageDomain<SysError>> query(ErrorQueryDomain arg){
		String apuri="service/pelvirio/error/query";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		// The anonymous TypeReference subclass carries the full generic type, PageDomain<SysError>
		// inside ReturnValueDomain, so the response can be parsed into it.
		ReturnValueDomain<PageDomain<SysError>> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<PageDomain<SysError>>>() {});
		return ret;
	}
	
	
	/**
	 * 获取令牌
	 * @param request  HttpServletRequest
	 * @return
	 */
	private static String getToken(HttpServletRequest request){
		String token = "";
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		if(NonUtil.isNotNon(logindomain)){
			token = logindomain.getToken();
		}
		return token;
	}
	
}
