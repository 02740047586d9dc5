/*
 * Forwards id requests by URI through ServiceCaller: a string key, an operation serial number, an
 * integer key per table, and a bulk load of SysId entries into a string-keyed map. Each method
 * reads the login token from the current servlet request when one is bound, appends it as the
 * token query parameter, and lets fastjson rebuild the generic ReturnValueDomain from a
 * TypeReference. With no request bound the call still goes out, with an empty token.
 */
package cn.pelvirio.fsdp.service.id;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysId;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class IdServiceAPProxy {
	
	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private IdServiceAPProxy()
	{
		
	}
	
	/**
	 * 功能说明：一个系统一个主键产生类
	 * 传入参数:SysId
	 */ 
	public static ReturnValueDomain<String> queryID(SysId arg){
		String apuri = "service/pelvirio/id/queryid";//AP服务的URI;
		
		//获得session对象
		String token = "";
		// Returns null when no request is bound to the thread, such as in a background task; the
		// check below then leaves token as the empty string.
		RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		if(NonUtil.isNotNon(requestAttributes)){
			HttpServletRequest request = ((ServletRequestAttributes) requestAttributes).getRequest();
			token = getToken(request);
		}
		
		// The anonymous TypeReference subclass keeps the full generic type for deserialization,
		// and the unchecked cast must name that same type. With no login the URI ends in
		// "queryid?token=".
		ReturnValueDomain<String> ret = (ReturnValueDomain<String>) ServiceCaller.call((apuri+"?token="+token),arg,
				new TypeReference<ReturnValueDomain<String>>() {});  //调用AP服务
		return ret;
	}
	
	/**
	 * 功能说明：查询操作序号
	 * 
	 * @return Result:  String
	 */
	public static ReturnValueDomain<String> queryOptsn(){
		String apuri = "service/pelvirio/id/queryoptsn";//AP服务的URI;
		
		//获得session对象
		String token = "";
		RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		if(NonUtil.isNotNon(requestAttributes)){
			HttpServletRequest request = ((ServletRequestAttributes) requestAttributes).getRequest();
			token = getToken(request);
		}
		
		// No SysId is needed here, so an empty string is passed as the argument.
		ReturnValueDomain<String> ret = (ReturnValueDomain<String>) ServiceCaller.call((apuri+"?token="+token),"",
				new TypeReference<ReturnValueDomain<String>>() {});  //调用AP服务
		return ret;
	}
	
	/**
	 * 功能说明：一个系统一表一个主键产生类
	 * 传入参数:SysId
	 */ 
	public static ReturnValueDomain<Integer> queryIntid(SysId arg){
		String apuri = "service/pelvirio/id/queryintid";//AP服务的URI;
		
		//获得session对象
		String token = "";
		RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		if(NonUtil.isNotNon(requestAttributes)){
			HttpServletRequest request = ((ServletRequestAttributes) requestAttributes).getRequest();
			token = getToken(request);
		}
		
		ReturnValueDomain<Integer> ret = (ReturnValueDomain<Integer>) ServiceCaller.call((apuri+"?token="+token),arg,
				new TypeReference<ReturnValueDomain<Integer>>() {});  //调用AP服务
		return ret;
	}
	
	/**
	 * 功能说明：调用AP层加载SysId到内存
	 * 传入参数:SysId
	 */  
	public static ReturnValueDomain<ConcurrentHashMap<String,SysId>> loadSysid(SysId arg){
		String apuri = "service/pelvirio/id/loadsysid";//AP服务的URI;
		
		//获得session对象
		String token = "";
		RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
		if(NonUtil.isNotNon(requestAttributes)){
			HttpServletRequest request = ((ServletRequestAttributes) requestAttributes).getRequest();
			token = getToken(request);
		}
		
		// The TypeReference names ConcurrentHashMap, so the map comes back as that type rather
		// than a plain map.
		ReturnValueDomain<ConcurrentHashMap<String,SysId>> ret = (ReturnValueDomain<ConcurrentHashMap<String,SysId>>) ServiceCaller.call((apuri+"?token="+token),arg,
				new TypeReference<ReturnValueDomain<ConcurrentHashMap<String,SysId>>>() {});  //调用AP服务
		return ret;
	}
	
	/**
	 * Falls back to an empty token when the session has no LoginDomain, so the URI is still built
	 * and ends in "token=".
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
