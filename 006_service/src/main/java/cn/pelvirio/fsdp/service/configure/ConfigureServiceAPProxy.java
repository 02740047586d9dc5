/*
 * Each operation on the configuration table, the system parameter table and the user parameter
 * table becomes one static call that returns the server's typed reply. Each public method follows
 * the same steps: fetch the thread-bound request, call getToken, build the path plus token query,
 * and call ServiceCaller.call with a TypeReference naming the exact reply type. The two load
 * methods take no argument and pass an empty string in the body slot. The class holds no fields,
 * so calls are independent and need no order, but each must run on a thread serving a servlet
 * request.
 */
package cn.pelvirio.fsdp.service.configure;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysConfigure;
import cn.pelvirio.common.pojo.SysConfigureparam;
import cn.pelvirio.common.pojo.SysConfigureuserparam;
import cn.pelvirio.common.protocol.ServiceCaller;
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

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Static-only proxy for the configuration, system parameter and user parameter endpoints. Every
 * method resolves the current servlet request, reads the login token from its session, and posts
 * the argument to a path under service/pelvirio/configure.
 */
public class ConfigureServiceAPProxy {

    /**
     * Private constructor blocks instantiation; callers use only the static methods.
     */
    private ConfigureServiceAPProxy() {
    }

    /**
     * 系统配置表查询
     */
    @SuppressWarnings("unused")

	public static ReturnValueDomain<PageDomain<SysConfigure>> queryconfigure(SysConfigureQueryDomain arg){
        String apuri = "service/pelvirio/configure/queryconfigure";
        // RequestContextHolder exposes the request only on the thread serving it; from another
        // thread or outside a request, requestAttributes is null and getRequest throws
        // NullPointerException, and a non-servlet RequestAttributes would fail the cast.
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        // The anonymous TypeReference subclass records the full generic type
        // ReturnValueDomain<PageDomain<SysConfigure>>, so fastjson rebuilds the page and its rows
        // as typed objects instead of plain JSON maps.
        ReturnValueDomain<PageDomain<SysConfigure>> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<PageDomain<SysConfigure>>>() {
				});
    	return ret;
    }
    
    /**
     * 系统配置表新增
     */
    @SuppressWarnings("unused")

	public static ReturnValueDomain<SysConfigure> addconfigure(SysConfigureListDomain arg){
        String apuri = "service/pelvirio/configure/addconfigure";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        // Add, update and delete all take a SysConfigureListDomain and expect one SysConfigure in
        // the reply; only the endpoint path differs between them.
        ReturnValueDomain<SysConfigure> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<SysConfigure>>() {
				});
    	return ret;
    }
    
    /**
     * 系统配置表修改
     */
    @SuppressWarnings("unused")

	public static ReturnValueDomain<SysConfigure> updateconfigure(SysConfigureListDomain arg){
        String apuri = "service/pelvirio/configure/updateconfigure";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<SysConfigure> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<SysConfigure>>() {
				});
    	return ret;
    }
    
    /**
     * 系统配置表删除
     */
    @SuppressWarnings("unused")
	public static ReturnValueDomain<SysConfigure> deleteconfigure(SysConfigureListDomain arg){
        // As with add and update, the result is returned unchecked; any failure shows up only in
        // the returned ReturnValueDomain or as an exception from ServiceCaller.call.
        String apuri = "service/pelvirio/configure/deleteconfigure";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<SysConfigure> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<SysConfigure>>() {
				});
    	return ret;
    }
    
    /**
     * 系统参数表查询
     */
    @SuppressWarnings("unused")

	public static ReturnValueDomain<PageDomain<SysConfigureparam>> querysysparam(SysConfigureParamQueryDomain arg){
        // Same shape as queryconfigure but over SysConfigureparam rows; the query domain travels
        // as the request body and the token only in the URL.
        String apuri = "service/pelvirio/configure/querysysparam";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<PageDomain<SysConfigureparam>> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<PageDomain<SysConfigureparam>>>() {
				});
    	return ret;
    }
    
    /**
     * 系统参数表新增
     */
    @SuppressWarnings("unused")

	public static ReturnValueDomain<SysConfigureparam> insertsysparam(SysConfigureParamListDomain arg){
        // The path here is insertsysparam while the configure table uses addconfigure, so anyone
        // matching paths to server handlers must use each name exactly as written.
        String apuri = "service/pelvirio/configure/insertsysparam";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<SysConfigureparam> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<SysConfigureparam>>() {
				});
    	return ret;
    }
    
    /**
     * 系统参数表修改
     */
    @SuppressWarnings("unused")

	public static ReturnValueDomain<SysConfigureparam> updatesysparam(SysConfigureParamListDomain arg){
        String apuri = "service/pelvirio/configure/updatesysparam";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<SysConfigureparam> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<SysConfigureparam>>() {
				});
    	return ret;
    }
    
    /**
     * 系统参数表删除
     */
    @SuppressWarnings("unused")

	public static ReturnValueDomain<SysConfigureparam> deletesysparam(SysConfigureParamListDomain arg){
        // Delete shares the list domain with insert and update, so the body for removing
        // parameters has the same form as the body for writing them.
        String apuri = "service/pelvirio/configure/deletesysparam";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<SysConfigureparam> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<SysConfigureparam>>() {
				});
    	return ret;
    }
    
    /**
     * 用户参数表查询
     */
    @SuppressWarnings("unused")

	public static ReturnValueDomain<List<SysConfigureuserparam>> queryuserparam(SysConfigureuserparam arg){
        // Unlike the other queries, this one sends a SysConfigureuserparam itself as the filter
        // and gets a plain List back with no paging.
        String apuri = "service/pelvirio/configure/queryuserparam";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        // The TypeReference keeps List<SysConfigureuserparam>, so each element decodes as a typed
        // object.
        ReturnValueDomain<List<SysConfigureuserparam>> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<List<SysConfigureuserparam>>>() {
				});
    	return ret;
    }
    
    /**
     * 用户参数表修改
     */
    @SuppressWarnings("unused")

	public static ReturnValueDomain<SysConfigureuserparam> updateuserparam(SysConfigureUserParamListDomain arg){
        // Takes the list domain but expects a single SysConfigureuserparam in the reply.
        String apuri = "service/pelvirio/configure/updateuserparam";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<SysConfigureuserparam> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<SysConfigureuserparam>>() {
				});
    	return ret;
    }
    
    /**
     * 用户参数表重置
     */
    @SuppressWarnings("unused")

	public static ReturnValueDomain<PageDomain<SysConfigureuserparam>> resetuserparam(SysConfigureuserparam arg){
        // Reset sends one SysConfigureuserparam, but the reply is typed as a PageDomain, so
        // callers read rows from the page rather than a single record.
        String apuri = "service/pelvirio/configure/resetuserparam";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<PageDomain<SysConfigureuserparam>> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<PageDomain<SysConfigureuserparam>>>() {
				});
    	return ret;
    }
    
    /**
     * 设置日志级别
     */
    @SuppressWarnings("unused")
    public static ReturnValueDomain<SysConfigureparam> setLogLevel(SysConfigureParamListDomain arg){
        // Reuses the system parameter list domain with the setloglevel path; the reply type
        // matches the other system parameter writes.
        String apuri = "service/pelvirio/configure/setloglevel";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<SysConfigureparam> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<SysConfigureparam>>() {
				});
    	return ret;
    }
    
    /**
     * 配置表加载
     */
    @SuppressWarnings("unused")
	public static ReturnValueDomain<HashMap<String, List<SysConfigureparam>>> loadconfigure(){
        // Takes no argument, so an empty string fills the body slot of ServiceCaller.call.
        String apuri = "service/pelvirio/configure/loadconfigure";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        // The reply is a HashMap from String keys to lists of SysConfigureparam; the nested
        // TypeReference makes each list hold typed rows rather than JSON maps.
        ReturnValueDomain<HashMap<String, List<SysConfigureparam>>> ret = ServiceCaller.call(apuri+"?token="+token, "",
				new TypeReference<ReturnValueDomain<HashMap<String, List<SysConfigureparam>>>>() {
				});
    	return ret;
    }
    
    /**
     * 用户配置表加载
     */
    @SuppressWarnings("unused")

	public static ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>> loaduserconfigure(){
        // Same steps as loadconfigure, but the map values are lists of SysConfigureuserparam.
        String apuri = "service/pelvirio/configure/loaduserconfigure";
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>> ret = ServiceCaller.call(apuri+"?token="+token, "",
				new TypeReference<ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>>>() {
				});
    	return ret;
    }
    
    /**
     * Shared by every method above: looks up the LoginDomain through SessionUtil for the given
     * request and returns its token, or an empty string when NonUtil.isNotNon rejects it, in which
     * case the URL ends in ?token= with no value.
     */
    private static String getToken(final HttpServletRequest request){
        String token;
        final LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        if(NonUtil.isNotNon(logindomain)) {
            token = logindomain.getToken();
        }else{
            token = "";
        }
        return token;
    }
}
