/*
 * Rebuilds web-side caches from backend service calls. refreshStaticData queries static data with
 * fixed paging, groups the entries by type name and publishes the same map to CacheUtil and to the
 * servlet context under STATICDATA_KEY. refreshRight loads the permission view list from the login
 * service's sysinit call and publishes it the same two ways under RIGHTVIEW_KEY. Both methods are
 * static synchronized, so the two refreshes never run at the same time. When a service call
 * returns null or fails, the values already cached stay in place.
 */
package cn.pelvirio.fsdp.webapp.common;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.service.login.LoginServiceAPProxy;
import cn.pelvirio.fsdp.service.login.domain.SysInitDataDomain;
import cn.pelvirio.fsdp.service.login.domain.UserPermissionViewDomain;
import cn.pelvirio.fsdp.service.statics.StaticsServiceAPProxy;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataQueryDomain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.WebApplicationContext;

/**
 * <p>系统信息缓存更新
 */
public class WebCacheUtil {

	/**
	 * The body is empty, so calling this leaves the SYSPARAM_KEY cache unchanged.
	 */
	public static void refreshSysParam(){
	}

	/**
	 * 更新静态数据
	 *
	 *@param request
	 */
	public static synchronized void refreshStaticData(HttpServletRequest request){
		ReturnValueDomain<PageDomain<StaticdataDomain>> queryret;

		// The page parameters are fixed at (0, -1) rather than read from the request, so the
		// refresh does not depend on client paging.
		PageParamDomain pageparam = new PageParamDomain(0, -1);
		StaticdataQueryDomain querydomain = new StaticdataQueryDomain();
		querydomain.setPageparam(pageparam);
		queryret = StaticsServiceAPProxy.query(querydomain);
		// Returning early keeps the previous map in both caches.
		if(queryret == null || queryret.isFail() || queryret.getObject() == null){
			return;
		}
		List<StaticdataDomain> dataList = queryret.getObject().getDatalist();

		Map<String, List<SysStaticdata>> dataMap = new HashMap<String, List<SysStaticdata>>();
		for(StaticdataDomain data : dataList){
			// If a type name repeats, the later entry overwrites the earlier one.
			dataMap.put(data.getTypename(), data.getStaticdatalist());
		}
		// The same map instance is stored here and in the servlet context, so both places see one
		// object.
		CacheUtil.add(DataIdentifier.STATICDATA_KEY, dataMap);

		//刷新静态数据字典缓存
		request.getServletContext().setAttribute(DataIdentifier.STATICDATA_KEY, dataMap);
	}

	/**
	 * 重新加载WEB启动时缓存的权限视图（RIGHTVIEW_KEY）
	 */
	public static synchronized void refreshRight(){
		ReturnValueDomain<SysInitDataDomain> ret = LoginServiceAPProxy.sysinit();
		// On failure the previously cached permission list is kept.
		if(ret == null || ret.isFail()){
			return;
		}
		List<UserPermissionViewDomain> rightList = ret.getObject().getUserpermissionlist();
		// No request is available here, so the servlet context is reached by casting the context
		// from BeanUtil to WebApplicationContext.
		CacheUtil.add(DataIdentifier.RIGHTVIEW_KEY, rightList);
		((WebApplicationContext) BeanUtil.getContext()).getServletContext().setAttribute(DataIdentifier.RIGHTVIEW_KEY, rightList);
	}
}
