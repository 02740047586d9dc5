/*
 * Static entry points for SMS work (a paged query, a batch add and a single send) using the same
 * local-or-remote dispatch as the security-configuration proxy. Each takes the current request,
 * reads the session token, and either runs the smsServiceAP bean with a request wrapper when
 * ContextUtil.isLocalUri accepts the URI, or posts through ServiceCaller with the token in the
 * query string.
 */
package cn.pelvirio.fsdp.service.sms;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSms;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.sms.domain.SmsDomain;
import cn.pelvirio.fsdp.service.sms.domain.SmsListDomain;
import cn.pelvirio.fsdp.service.sms.domain.SmsQueryDomain;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SmsServiceAPProxy {

	private SmsServiceAPProxy() {}

	
	/***
	 * 短信查询function
	 */
	public static ReturnValueDomain<PageDomain<SysSms>> query(SmsQueryDomain arg){
		// This string is both the key for isLocalUri and the remote path, so changing it changes
		// routing in both branches.
		String apuri="service/pelvirio/sms/query";
		
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
			SmsServiceAP serviceap=
					BeanUtil.getBean("smsServiceAP",SmsServiceAP.class);
				// The token goes into the wrapper here, while the remote branch appends it to the
				// URI instead.
				HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
			return serviceap.query(requestwrapper);
		}else {
			ReturnValueDomain<PageDomain<SysSms>> ret=
				ServiceCaller.call(apuri+"?token="+token,
							arg,
							new com.alibaba.fastjson.TypeReference<ReturnValueDomain<PageDomain<SysSms>>>(){});
	
			return ret;
		}
	}
	
	/***
	 * 新增短信列表（批量）
	 */
	public static ReturnValueDomain<String> add(SmsListDomain arg){
		// Sends a whole SmsListDomain in one call and gets back a single String result for the
		// batch.
		String apuri="service/pelvirio/sms/add";
		
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
			SmsServiceAP serviceap=
					BeanUtil.getBean("smsServiceAP",SmsServiceAP.class);
				HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
			return serviceap.add(requestwrapper);
		}else {
			ReturnValueDomain<String> ret=
				ServiceCaller.call(apuri+"?token="+token,
							arg,
							new com.alibaba.fastjson.TypeReference<ReturnValueDomain<String>>(){});
	
			return ret;
		}
	}
	
	/***
	 * 云讯信发送(单条)
	 */
	public static ReturnValueDomain<String> ytxsmssend(SmsDomain arg){
		// Sends one SmsDomain message; the reply type matches add, a ReturnValueDomain holding a
		// String.
		String apuri="service/pelvirio/sms/ytxsmssend";
		
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);

		if(ContextUtil.isLocalUri(request,apuri)) {
			SmsServiceAP serviceap=
					BeanUtil.getBean("smsServiceAP",SmsServiceAP.class);
				HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
			return serviceap.ytxsmssend(requestwrapper);
		}else {
			ReturnValueDomain<String> ret=
				ServiceCaller.call(apuri+"?token="+token,
							arg,
							new com.alibaba.fastjson.TypeReference<ReturnValueDomain<String>>(){});
	
			return ret;
		}
	}
	
	
	/**
	 * Kept separate from the security proxy's copy; returns an empty string when there is no
	 * session login, otherwise the stored token.
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain=SessionUtil.getLoginDomain(request);
		
		String token="";
		if(NonUtil.isNotNon(logindomain)){
			token=logindomain.getToken();
			
		}
		return token;
	}

}
