/*
 * Sends three operations, each bound to its own service path, either to the local configServiceAP
 * bean or to a remote service, on behalf of the servlet request on the current thread. Each public
 * method gets that request, reads the session token through getToken, and then asks
 * ContextUtil.isLocalUri whether its path is served here. A local call passes an
 * HttpServletRequestWrapper built from the request, token and argument to the bean method of the
 * same name. A remote call passes the argument to ServiceCaller, with the token in the query
 * string.
 */
package cn.pelvirio.fsdp.service.config;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysPerson;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 配置信息服务代理
 */
public class ConfigServiceAPProxy {
	/**
	 * With a private constructor the class can't be instantiated, so it is only used through its
	 * static methods.
	 */
	private ConfigServiceAPProxy(){
		//构造函数
	}
	
	/**
	 * 修改密码
	 * @param 用户信息
	 * @return 修改结果
	 */
	public static ReturnValueDomain<String> modifypassword(SysUser arg){
		String apuri = "/service/pelvirio/config/modifypassword";
		// RequestContextHolder.getRequestAttributes returns null on a thread with no bound
		// request, so this line then throws; the cast also requires servlet-based request
		// attributes.
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// The token is read once, before the branch, so the local wrapper and the remote URL carry
		// the same value.
		String token = getToken(request);
		
		// The same path string is both the key for this local-or-remote decision and the base of
		// the remote URL.
		if(ContextUtil.isLocalUri(request, apuri)){
			// The bean is looked up by name on every call, so it must be registered as
			// "configServiceAP" with type ConfigServiceAP.
			ConfigServiceAP serviceap = BeanUtil.getBean("configServiceAP", ConfigServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.modifypassword(requestwrapper);
		}
		else{
			// With token "abc" the target is "/service/pelvirio/config/modifypassword?token=abc".
			// The anonymous TypeReference subclass keeps the generic type
			// ReturnValueDomain<String> for deserializing the reply.
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<String>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 上传图像
	 * @param 用户信息
	 * @return 上传结果
	 */
	public static ReturnValueDomain<String> uploadimg(SysPerson arg){
		String apuri = "/service/pelvirio/config/uploadimg";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigServiceAP serviceap = BeanUtil.getBean("configServiceAP", ConfigServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.uploadimg(requestwrapper);
		}
		else{
			// Same remote form as modifypassword, but with this method's path and a SysPerson
			// body.
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<String>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 修改用户信息
	 * @param 用户信息
	 * @return 修改结果
	 */
	public static ReturnValueDomain<String> config(SysPerson arg){
		String apuri = "/service/pelvirio/config/config";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigServiceAP serviceap = BeanUtil.getBean("configServiceAP", ConfigServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.config(requestwrapper);
		}
		else{
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<String>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 得到令牌
	 * @param 请求
	 * @return 令牌
	 */
	private static String getToken(HttpServletRequest request){
		// The session's login domain is the only source of the token here.
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		String token = "";
		
		// Without a login domain the token stays "", so a remote URL ends in "?token=" with
		// nothing after it.
		if(NonUtil.isNotNon(logindomain)){
			token = logindomain.getToken();
		}
		
		return token;
	}
}
