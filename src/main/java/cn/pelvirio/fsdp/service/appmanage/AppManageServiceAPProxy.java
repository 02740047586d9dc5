/*
 * Routes each app-management call either to the in-process AppManageServiceAP bean or to a remote
 * service through ServiceCaller. Every method fixes a service path, takes the current request from
 * Spring's RequestContextHolder, reads the login token through getToken, and then asks
 * ContextUtil.isLocalUri whether that path is served here. On the local route the argument and
 * token travel in an HttpServletRequestWrapper; on the remote route the token is appended as a
 * query parameter and the JSON reply is read into the declared return type. Each method therefore
 * needs a request bound to the calling thread.
 */
package cn.pelvirio.fsdp.service.appmanage;

import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.appmanage.domain.AppGraypublishDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppGraypublishListDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppGraypublishQueryDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppinfoDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppinfoQueryDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppversionDomain;
import cn.pelvirio.fsdp.service.appmanage.domain.AppversionQueryDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * APP管理服务代理：本地时直接调用 AppManageServiceAP，否则经 ServiceCaller 远程调用。
 */
public class AppManageServiceAPProxy {

	/**
	 * The private constructor leaves only the static methods for use.
	 */
	private AppManageServiceAPProxy() {
	}

	/**
	 * 分页查询APP
	 */
	public static ReturnValueDomain<PageDomain<AppinfoDomain>> query(AppinfoQueryDomain arg) {
		// The same path string serves both as the key for the local check and as the remote
		// address.
		String apuri = "service/pelvirio/app/query";
		// getRequestAttributes is cast and dereferenced directly, so a call from a thread without
		// a bound request fails before any routing.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			// The bean is looked up by name on each call, and the wrapper carries the token and
			// the query so the service method reads them as if they came in with a request.
			AppManageServiceAP serviceap = BeanUtil.getBean("appManageServiceAP", AppManageServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.query(requestwrapper);
		} else {
			// The anonymous TypeReference subclass keeps the full generic type, so fastjson can
			// build PageDomain<AppinfoDomain> rather than plain maps. An empty token from getToken
			// gives a URL ending in '?token='.
			ReturnValueDomain<PageDomain<AppinfoDomain>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<PageDomain<AppinfoDomain>>>() {});
			return ret;
		}
	}

	/**
	 * 按id查询APP
	 */
	public static ReturnValueDomain<AppinfoDomain> queryById(AppinfoDomain arg) {
		// Takes a whole AppinfoDomain; the service method decides which of its fields pick the
		// app.
		String apuri = "service/pelvirio/app/querybyid";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			AppManageServiceAP serviceap = BeanUtil.getBean("appManageServiceAP", AppManageServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.queryById(requestwrapper);
		} else {
			ReturnValueDomain<AppinfoDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<AppinfoDomain>>() {});
			return ret;
		}
	}

	/**
	 * 新增APP
	 */
	public static ReturnValueDomain<String> add(AppinfoDomain arg) {
		// Both routes return a ReturnValueDomain<String>; the remote reply is parsed into that
		// type.
		String apuri = "service/pelvirio/app/add";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			AppManageServiceAP serviceap = BeanUtil.getBean("appManageServiceAP", AppManageServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.add(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 修改APP
	 */
	public static ReturnValueDomain<String> update(AppinfoDomain arg) {
		// Follows the same local or remote route as add, sending the full AppinfoDomain.
		String apuri = "service/pelvirio/app/update";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			AppManageServiceAP serviceap = BeanUtil.getBean("appManageServiceAP", AppManageServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.update(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 删除APP
	 */
	public static ReturnValueDomain<String> delete(AppinfoDomain arg) {
		// Follows the same local or remote route as add, sending the full AppinfoDomain.
		String apuri = "service/pelvirio/app/delete";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			AppManageServiceAP serviceap = BeanUtil.getBean("appManageServiceAP", AppManageServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.delete(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 分页查询APP版本
	 */
	public static ReturnValueDomain<PageDomain<AppversionDomain>> queryAppVersion(AppversionQueryDomain arg) {
		// The remote path is queryappversion while the local call goes to queryAppUpgrade, so
		// renaming either side means keeping the pair in step.
		String apuri = "service/pelvirio/app/queryappversion";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			AppManageServiceAP serviceap = BeanUtil.getBean("appManageServiceAP", AppManageServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.queryAppUpgrade(requestwrapper);
		} else {
			ReturnValueDomain<PageDomain<AppversionDomain>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<PageDomain<AppversionDomain>>>() {});
			return ret;
		}
	}

	/**
	 * 发布APP版本
	 */
	public static ReturnValueDomain<String> addAppVersion(AppversionDomain arg) {
		// Sends the whole AppversionDomain, either wrapped locally or posted remotely.
		String apuri = "service/pelvirio/app/addappversion";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			AppManageServiceAP serviceap = BeanUtil.getBean("appManageServiceAP", AppManageServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.addAppVersion(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 添加灰度发布对象
	 */
	public static ReturnValueDomain<String> addGrayObject(AppGraypublishListDomain arg) {
		// Sends the whole graylist in one call on either route.
		String apuri = "service/pelvirio/app/addgrayobject";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			AppManageServiceAP serviceap = BeanUtil.getBean("appManageServiceAP", AppManageServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.addGrayObject(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 删除灰度发布对象
	 */
	public static ReturnValueDomain<String> deletGray(AppGraypublishListDomain arg) {
		// The path 'deletgray' and the method deletGray must keep matching spellings on both
		// sides.
		String apuri = "service/pelvirio/app/deletgray";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			AppManageServiceAP serviceap = BeanUtil.getBean("appManageServiceAP", AppManageServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.deletGray(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 分页查询灰度发布对象
	 */
	public static ReturnValueDomain<PageDomain<AppGraypublishDomain>> queryGray(AppGraypublishQueryDomain arg) {
		// Returns a page of AppGraypublishDomain rows built from the paging and condition fields
		// of arg.
		String apuri = "service/pelvirio/app/querygray";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			AppManageServiceAP serviceap = BeanUtil.getBean("appManageServiceAP", AppManageServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.queryGray(requestwrapper);
		} else {
			ReturnValueDomain<PageDomain<AppGraypublishDomain>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<PageDomain<AppGraypublishDomain>>>() {});
			return ret;
		}
	}

	/**
	 * 导入APP
	 */
	public static ReturnValueDomain<FileImportResultDomain> importexcel(AppinfoDomain arg) {
		// Sends only the AppinfoDomain, with no file content; the reply type is
		// FileImportResultDomain.
		String apuri = "service/pelvirio/app/importexcel";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			AppManageServiceAP serviceap = BeanUtil.getBean("appManageServiceAP", AppManageServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.importexcel(requestwrapper);
		} else {
			ReturnValueDomain<FileImportResultDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<FileImportResultDomain>>() {});
			return ret;
		}
	}

	/**
	 * Returns an empty string when no login is in the session, so both routes still run and carry
	 * an empty token.
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		// 未登录时返回空串
		return NonUtil.isNotNon(logindomain) ? logindomain.getToken() : "";
	}
}
