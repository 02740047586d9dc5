/*
 * Relays page-staticization settings, plans and jobs between the web layer and remote
 * "service/pelvirio/html/..." endpoints for the user of the current HTTP request. The four query
 * methods take no input and send an empty string as the request argument. The add, delete and
 * update methods forward a ReturnValueDomain that wraps a job or plan list and receive only a
 * String back. Each call resolves the thread-bound request, reads the session token through
 * getToken and appends it as "?token=", so all of them need an active request.
 */
package cn.pelvirio.fsdp.service.html;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureParamListDomain;
import cn.pelvirio.fsdp.service.html.domain.StaticJobListDomain;
import cn.pelvirio.fsdp.service.html.domain.StaticPlanListDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class HtmlStaticServiceAPProxy {
	
	private HtmlStaticServiceAPProxy(){}

	/** 静态化参数查询服务 */
	public static ReturnValueDomain<SysConfigureParamListDomain> queryStaticConfig(){
		String apuri="service/pelvirio/html/queryStaticConfig";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		// These endpoints take no query input, so the empty string is passed as the argument; the
		// other three query methods do the same.
		ReturnValueDomain<SysConfigureParamListDomain> ret = ServiceCaller.call(apuri+"?token="+token, "", new TypeReference<ReturnValueDomain<SysConfigureParamListDomain>>() {});
		return ret;
	}
	
	/** 静态化idsource参数查询服务 */
	public static ReturnValueDomain<List<String>> queryIdsource(){
		String apuri="service/pelvirio/html/queryIdsource";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		// The reply is a plain list of idsource strings, parsed through the nested generic type
		// captured by the TypeReference.
		ReturnValueDomain<List<String>> ret = ServiceCaller.call(apuri+"?token="+token,"" ,new TypeReference<ReturnValueDomain<List<String>>>() {});
		return ret;
	}
	
	/** 静态化计划参数查询服务 */
	public static ReturnValueDomain<StaticPlanListDomain> queryStaticPlan(){
		String apuri="service/pelvirio/html/queryStaticPlan";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// 获取令牌
		String token = getToken(request);
		ReturnValueDomain<StaticPlanListDomain> ret = ServiceCaller.call(apuri+"?token="+token, "",new TypeReference<ReturnValueDomain<StaticPlanListDomain>>() {});
		return ret;
	}
	
	/** 静态化作业参数查询服务 */
	public static ReturnValueDomain<StaticJobListDomain> queryStaticJob(){
		String apuri="service/pelvirio/html/queryStaticJob";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		//获取令牌
		String token = getToken(request);
		ReturnValueDomain<StaticJobListDomain> ret = ServiceCaller.call(apuri+"?token="+token, "", new TypeReference<ReturnValueDomain<StaticJobListDomain>>() {});
		return ret;
	}
	
	/** 动态添加静态化作业 */
	public static ReturnValueDomain<String> addStaticJob(ReturnValueDomain<StaticJobListDomain> arg){
		String apuri="service/pelvirio/html/addStaticJob";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		//获取令牌
		String token = getToken(request);
		// The argument is a whole ReturnValueDomain rather than just the job list, so its wrapper
		// fields are passed along with the StaticJobListDomain.
		ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<String>>() {});
		return ret;
	}
	
	/** 动态删除静态化作业 */
	public static ReturnValueDomain<String> deleteStaticJob(ReturnValueDomain<StaticJobListDomain> arg){
		String apuri="service/pelvirio/html/deleteStaticJob";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		//获取令牌
		String token = getToken(request);
		// deleteStaticJob takes the same wrapped job list as addStaticJob but targets a different
		// endpoint, and it returns the String reply without inspection.
		ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<String>>() {});
		return ret;
	}
	
	/** 动态更新静态化计划 */
	public static ReturnValueDomain<String> updateStaticPlan(ReturnValueDomain<StaticPlanListDomain> arg){
		String apuri="service/pelvirio/html/updateStaticPlan";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		//获取令牌
		String token = getToken(request);
		// Plans are only updated in this class, never added or deleted, and the wrapped
		// StaticPlanListDomain is forwarded as received.
		ReturnValueDomain<String> ret = ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<String>>() {});
		return ret;
	}
		
	/** 获取令牌  */
	private static String getToken(HttpServletRequest request){
		// The token is empty when the session holds no login domain, and the call then goes out
		// as, for example, "service/pelvirio/html/queryIdsource?token=".
		String token = "";
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		if(NonUtil.isNotNon(logindomain)){
			token = logindomain.getToken();
		}
		return token;
	}
	
}
