/*
 * Routes user-service calls from the web tier either in-process or over the service protocol.
 * Every public method follows one sequence: take the current servlet request from Spring's
 * RequestContextHolder, read the login token through getToken, then ask ContextUtil.isLocalUri
 * whether the method's path is handled here. A local path fetches the exampleServiceAP bean and
 * calls the same-named method with an HttpServletRequestWrapper holding request, token and
 * argument. A remote path hands the argument to ServiceCaller with the token in the query string.
 */
package cn.pelvirio.fsdp.service.example;

import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.example.domain.UserListDomain;
import cn.pelvirio.fsdp.service.example.domain.UserQueryDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 服务接口代理
 */
public class ExampleServiceAPProxy {
	/**
	 * Private so the class is used only through its static methods.
	 */
	private ExampleServiceAPProxy(){
	}
	/**
	 * Fetches one page of users matching the criteria in arg; both branches return the same
	 * ReturnValueDomain shape, so callers need not know which route ran.
	 */
	public static ReturnValueDomain<PageDomain<SysUser>> query(UserQueryDomain arg) {
		String apuri="service/pelvirio/example/query";
		// When no request is bound to the thread, getRequestAttributes returns null and this line
		// throws NullPointerException, so these methods cannot run from background tasks.
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);
		// The same path string picks the route here and forms the remote URL below, so editing it
		// changes both.
		boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
	    if(islocalUri){
	    	// The bean is looked up by name and type on every call rather than held in a field.
	    	ExampleServiceAP serviceap=(ExampleServiceAP)BeanUtil.getBean("exampleServiceAP",ExampleServiceAP.class);
	    	// The wrapper hands the token and argument to the service method, which takes only the
	    	// request.
	    	HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
	    	return serviceap.query(requestwrapper);
	    }else{
	    	// The anonymous TypeReference subclass keeps the full generic type, so fastjson can
	    	// rebuild PageDomain<SysUser> inside the result instead of plain maps.
	    	ReturnValueDomain<PageDomain<SysUser>> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<PageDomain<SysUser>>>(){});
			return ret;
	    }
	}
	/**
	 * Sends the users in arg.sysuserlist; routed like query, with a String payload in the result.
	 */
	public static ReturnValueDomain<String> add(UserListDomain arg) {
		String apuri="service/pelvirio/example/add";
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);
		boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
	    if(islocalUri){
	    	ExampleServiceAP serviceap=(ExampleServiceAP)BeanUtil.getBean("exampleServiceAP",ExampleServiceAP.class);
	    	HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
	    	return serviceap.add(requestwrapper);
	    }else{
	    	ReturnValueDomain<String> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<String>>(){});
			return ret;
	    }
	}
	/**
	 * Updates the users in arg; routed exactly like add.
	 */
	public static ReturnValueDomain<String> update(UserListDomain arg) {
		String apuri="service/pelvirio/example/update";
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);
		boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
	    if(islocalUri){
	    	ExampleServiceAP serviceap=(ExampleServiceAP)BeanUtil.getBean("exampleServiceAP",ExampleServiceAP.class);
	    	HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
	    	return serviceap.update(requestwrapper);
	    }else{
	    	ReturnValueDomain<String> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<String>>(){});
			return ret;
	    }
	}
	/**
	 * Deletes the users in arg; routed exactly like add.
	 */
	public static ReturnValueDomain<String> delete(UserListDomain arg) {
		String apuri="service/pelvirio/example/delete";
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);
		boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
	    if(islocalUri){
	    	ExampleServiceAP serviceap=(ExampleServiceAP)BeanUtil.getBean("exampleServiceAP",ExampleServiceAP.class);
	    	HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
	    	return serviceap.delete(requestwrapper);
	    }else{
	    	ReturnValueDomain<String> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<String>>(){});
			return ret;
	    }
	}
	/**
	 * Passes a SysEntityfile to the importexcel service and returns a FileImportResultDomain,
	 * routed like the other methods.
	 */
	public static ReturnValueDomain<FileImportResultDomain> importexcel(SysEntityfile arg) {
		String apuri="service/pelvirio/example/importexcel";
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);
		boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
	    if(islocalUri){
	    	ExampleServiceAP serviceap=(ExampleServiceAP)BeanUtil.getBean("exampleServiceAP",ExampleServiceAP.class);
	    	HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
	    	return serviceap.importexcel(requestwrapper);
	    }else{
	    	ReturnValueDomain<FileImportResultDomain> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<FileImportResultDomain>>(){});
			return ret;
	    }
	}
	/**
	 * Takes the same UserQueryDomain criteria as query but returns a SysEntityfile instead of a
	 * page.
	 */
	public static ReturnValueDomain<SysEntityfile> exportexcel(UserQueryDomain arg) {
		String apuri="service/pelvirio/example/exportexcel";
		HttpServletRequest request=((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token=getToken(request);
		boolean islocalUri=ContextUtil.isLocalUri(request, apuri);
	    if(islocalUri){
	    	ExampleServiceAP serviceap=(ExampleServiceAP)BeanUtil.getBean("exampleServiceAP",ExampleServiceAP.class);
	    	HttpServletRequestWrapper requestwrapper=new HttpServletRequestWrapper(request,token,arg);
	    	return serviceap.exportexcel(requestwrapper);
	    }else{
	    	ReturnValueDomain<SysEntityfile> ret=ServiceCaller.call(apuri+"?token="+token, arg,new TypeReference<ReturnValueDomain<SysEntityfile>>(){});
			return ret;
	    }
	}
	/**
	 * Yields the session's login token, or an empty string when SessionUtil finds no LoginDomain,
	 * so an anonymous remote call ends its URL with token= and no value.
	 */
	private static String getToken(HttpServletRequest request){
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		String token = "";
		if (NonUtil.isNotNon(logindomain)) {
			token = logindomain.getToken();
		}
		return token;
	}
}
