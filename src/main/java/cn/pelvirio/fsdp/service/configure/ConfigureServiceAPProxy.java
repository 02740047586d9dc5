/*
 * Sends configuration operations on configure entries, system parameters and per-user parameters,
 * plus a log-level call and two bulk loads, either to the local configureServiceAP bean or to a
 * remote service path. Every public method follows the same order: get the request bound to the
 * current thread, read the session token through getToken, then let ContextUtil.isLocalUri pick
 * the branch for that method's path. The local branch passes an HttpServletRequestWrapper built
 * from request, token and argument to the bean method of the same name. The remote branch passes
 * the argument to ServiceCaller and reads the reply through a fastjson TypeReference that matches
 * the declared return type. The class keeps no state, and each call looks up the request, token
 * and bean again.
 */
package cn.pelvirio.fsdp.service.configure;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysConfigure;
import cn.pelvirio.common.pojo.SysConfigureparam;
import cn.pelvirio.common.pojo.SysConfigureuserparam;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureListDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureParamListDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureParamQueryDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureQueryDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureUserParamListDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 功能配置服务代理
 */
public class ConfigureServiceAPProxy {
	/**
	 * With a private constructor the class can't be instantiated; all access goes through the
	 * static methods.
	 */
	private ConfigureServiceAPProxy(){
		//构造函数
	}
	
	/**
	 * 查询配置
	 * @param 查询领域模型
	 * @return 配置表
	 */
	public static ReturnValueDomain<PageDomain<SysConfigure>> queryconfigure(SysConfigureQueryDomain arg){
		// This literal is both the key for the isLocalUri decision and the base of the remote URL,
		// so a change to it moves both branches together.
		String apuri = "/service/pelvirio/configure/queryconfigure";
		// This throws when no request is bound to the calling thread, because getRequestAttributes
		// then returns null; the attributes must also be servlet-based for the cast to work.
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		// The token is read before the branch so that both paths carry the same session value.
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			// The bean is fetched by name on each call, so it must exist under
			// "configureServiceAP" with type ConfigureServiceAP.
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.queryconfigure(requestwrapper);
		}
		else{
			// The anonymous TypeReference subclass keeps the nested type
			// ReturnValueDomain<PageDomain<SysConfigure>>, so the paged rows come back as
			// SysConfigure objects.
			ReturnValueDomain<PageDomain<SysConfigure>> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<PageDomain<SysConfigure>>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 增加配置
	 * @param 配置表列表领域模型
	 * @return 插入结果
	 */
	public static ReturnValueDomain<SysConfigure> addconfigure(SysConfigureListDomain arg){
		// addconfigure, updateconfigure and deleteconfigure share the argument type
		// SysConfigureListDomain and the return type; only the path and the bean method differ.
		String apuri = "/service/pelvirio/configure/addconfigure";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.addconfigure(requestwrapper);
		}
		else{
			// With token "t1" the target is "/service/pelvirio/configure/addconfigure?token=t1";
			// without a login session it is "...addconfigure?token=".
			ReturnValueDomain<SysConfigure> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<SysConfigure>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 更新配置
	 * @param 配置表列表领域模型
	 * @return 修改结果
	 */
	public static ReturnValueDomain<SysConfigure> updateconfigure(SysConfigureListDomain arg){
		// Has the same shape as addconfigure; only the path and the called bean method are
		// changed.
		String apuri = "/service/pelvirio/configure/updateconfigure";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.updateconfigure(requestwrapper);
		}
		else{
			ReturnValueDomain<SysConfigure> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<SysConfigure>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 删除配置
	 * @param 配置表列表领域模型
	 * @return 删除结果
	 */
	public static ReturnValueDomain<SysConfigure> deleteconfigure(SysConfigureListDomain arg){
		// Has the same shape as addconfigure, with the delete path and bean method.
		String apuri = "/service/pelvirio/configure/deleteconfigure";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.deleteconfigure(requestwrapper);
		}
		else{
			ReturnValueDomain<SysConfigure> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<SysConfigure>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 得到系统参数列表
	 * @param 查询领域模型
	 * @return 系统参数列表
	 */
	public static ReturnValueDomain<PageDomain<SysConfigureparam>> querysysparam(SysConfigureParamQueryDomain arg){
		// The system-parameter query takes its own query domain and returns a page of
		// SysConfigureparam.
		String apuri = "/service/pelvirio/configure/querysysparam";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.querysysparam(requestwrapper);
		}
		else{
			// The TypeReference type here must match the declared return type, or the reply's rows
			// would not be read as SysConfigureparam.
			ReturnValueDomain<PageDomain<SysConfigureparam>> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<PageDomain<SysConfigureparam>>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 新增系统参数
	 * @param 参数列表
	 * @return 操作结果
	 */
	public static ReturnValueDomain<SysConfigureparam> insertsysparam(SysConfigureParamListDomain arg){
		// insertsysparam, updatesysparam and deletesysparam all take SysConfigureParamListDomain
		// and return a single SysConfigureparam result.
		String apuri = "/service/pelvirio/configure/insertsysparam";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.insertsysparam(requestwrapper);
		}
		else{
			// The remote call sends the list domain as the body and keeps the token in the query
			// string.
			ReturnValueDomain<SysConfigureparam> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<SysConfigureparam>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 修改系统参数
	 * @param 参数列表
	 * @return 操作结果
	 */
	public static ReturnValueDomain<SysConfigureparam> updatesysparam(SysConfigureParamListDomain arg){
		// Only the path and the bean method differ from insertsysparam.
		String apuri = "/service/pelvirio/configure/updatesysparam";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.updatesysparam(requestwrapper);
		}
		else{
			ReturnValueDomain<SysConfigureparam> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<SysConfigureparam>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 删除系统参数
	 * @param 参数列表
	 * @return 操作结果
	 */
	public static ReturnValueDomain<SysConfigureparam> deletesysparam(SysConfigureParamListDomain arg){
		// Only the path and the bean method differ from insertsysparam.
		String apuri = "/service/pelvirio/configure/deletesysparam";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.deletesysparam(requestwrapper);
		}
		else{
			ReturnValueDomain<SysConfigureparam> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<SysConfigureparam>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 查询用户可以配置的参数
	 * @param 用户
	 * @return 用户参数列表
	 */
	public static ReturnValueDomain<List<SysConfigureuserparam>> queryuserparam(SysConfigureuserparam arg){
		// Takes a single SysConfigureuserparam rather than a list domain, and the result is a
		// plain List, not a page.
		String apuri = "/service/pelvirio/configure/queryuserparam";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.queryuserparam(requestwrapper);
		}
		else{
			// Because the TypeReference is nested, each list entry is read as a
			// SysConfigureuserparam and not as a generic JSON object.
			ReturnValueDomain<List<SysConfigureuserparam>> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<List<SysConfigureuserparam>>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 更新用户参数
	 * @param 用户参数列表
	 * @return 用户参数
	 */
	public static ReturnValueDomain<SysConfigureuserparam> updateuserparam(SysConfigureUserParamListDomain arg){
		// Takes the user-parameter list domain and returns one SysConfigureuserparam.
		String apuri = "/service/pelvirio/configure/updateuserparam";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.updateuserparam(requestwrapper);
		}
		else{
			ReturnValueDomain<SysConfigureuserparam> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<SysConfigureuserparam>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 重置用户参数
	 * @param 参数用户
	 * @return 用户参数配置表
	 */
	public static ReturnValueDomain<PageDomain<SysConfigureuserparam>> resetuserparam(SysConfigureuserparam arg){
		// Takes a single SysConfigureuserparam but returns a page of them.
		String apuri = "/service/pelvirio/configure/resetuserparam";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			return serviceap.resetuserparam(requestwrapper);
		}
		else{
			// The TypeReference holds the paged user-parameter type that the declared return type
			// needs.
			ReturnValueDomain<PageDomain<SysConfigureuserparam>> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<PageDomain<SysConfigureuserparam>>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 设置日志级别
	 */
	public static ReturnValueDomain<SysConfigureparam> setLogLevel(SysConfigureParamListDomain arg){
		// Takes the same SysConfigureParamListDomain as the system-parameter methods and returns
		// one SysConfigureparam.
		String apuri = "service/pelvirio/configure/setloglevel";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			
			// The local branch calls the bean's setLogLevel, which has the same mixed-case name as
			// this proxy method.
			return serviceap.setLogLevel(requestwrapper);
		}
		else{
			ReturnValueDomain<SysConfigureparam> ret = ServiceCaller.call(apuri+"?token="+token, arg, new TypeReference<ReturnValueDomain<SysConfigureparam>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 配置表加载
	 */
	public static ReturnValueDomain<HashMap<String, List<SysConfigureparam>>> loadconfigure(){
		// The caller passes no argument; both branches send an empty string in its place.
		String apuri = "service/pelvirio/configure/loadconfigure";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			// The wrapper gets "" as its argument, so the bean method receives no caller data
			// beyond the request and token.
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
			
			return serviceap.loadconfigure(requestwrapper);
		}
		else{
			// The reply is a HashMap from String keys to lists of SysConfigureparam, and the
			// TypeReference carries that nesting for deserialization.
			ReturnValueDomain<HashMap<String, List<SysConfigureparam>>> ret = ServiceCaller.call(apuri+"?token="+token, "", new TypeReference<ReturnValueDomain<HashMap<String, List<SysConfigureparam>>>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 用户配置表加载
	 */
	public static ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>> loaduserconfigure(){
		// Follows the same no-argument pattern as loadconfigure, but for per-user parameters.
		String apuri = "service/pelvirio/configure/loaduserconfigure";
		HttpServletRequest request = ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		
		if(ContextUtil.isLocalUri(request, apuri)){
			ConfigureServiceAP serviceap = BeanUtil.getBean("configureServiceAP", ConfigureServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, "");
			
			return serviceap.loaduserconfigure(requestwrapper);
		}
		else{
			// The body is "" here as well, and the map values are read as lists of
			// SysConfigureuserparam.
			ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>> ret = ServiceCaller.call(apuri+"?token="+token, "", new TypeReference<ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>>>() { });
			
			return ret;
		}
	}
	
	/**
	 * 得到令牌
	 * @param 请求
	 * @return 令牌
	 */
	private static String getToken(HttpServletRequest request){
		// The token comes only from the login domain stored in the session for this request.
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		String token = "";
		
		// When NonUtil.isNotNon rejects the login domain, "" is returned, and every remote URL
		// built from it ends in "?token=".
		if(NonUtil.isNotNon(logindomain)){
			token = logindomain.getToken();
		}
		
		return token;
	}
}
