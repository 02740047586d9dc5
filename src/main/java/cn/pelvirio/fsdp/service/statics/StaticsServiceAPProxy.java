/*
 * Routes five data-dictionary operations (paged query, add, update, type delete and SQL-based
 * query) either to the in-process StaticsServiceAP bean or to a remote endpoint through
 * ServiceCaller. Every method takes the request bound to the current thread, reads the login token
 * from its session, and asks ContextUtil.isLocalUri whether its service URI is served here. The
 * local branch passes the request, token and argument to the bean inside an
 * HttpServletRequestWrapper. The remote branch sends the argument to the same URI, with the token
 * as a query parameter, and decodes the typed reply. The class keeps no state between calls.
 */
package cn.pelvirio.fsdp.service.statics;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.common.pojo.SysStaticsql;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataQueryDomain;
import cn.pelvirio.fsdp.service.statics.domain.SysStatictypeListDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 静态数据服务代理：本地时直接调用 StaticsServiceAP，否则经 ServiceCaller 远程调用。
 */
public class StaticsServiceAPProxy {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private StaticsServiceAPProxy() {
	}

	/**
	 * 分页查询静态数据
	 */
	public static ReturnValueDomain<PageDomain<StaticdataDomain>> query(StaticdataQueryDomain arg) {
		// One relative URI is both the key for the local check and the remote path, so renaming it
		// changes both routes at once.
		String apuri = "service/pelvirio/statics/query";
		// Needs a request bound to the calling thread; where none is bound, getRequestAttributes
		// returns null and this cast chain throws NullPointerException.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			// The bean is looked up by name and type on every call rather than held in a field.
			StaticsServiceAP serviceap = BeanUtil.getBean("staticsServiceAP", StaticsServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.query(requestwrapper);
		} else {
			// The anonymous TypeReference subclass keeps the full generic type, so fastjson can
			// rebuild PageDomain<StaticdataDomain> inside the result instead of generic JSON
			// objects.
			ReturnValueDomain<PageDomain<StaticdataDomain>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<PageDomain<StaticdataDomain>>>() {});
			return ret;
		}
	}

	/**
	 * 新增静态数据
	 */
	public static ReturnValueDomain<String> add(StaticdataDomain arg) {
		String apuri = "service/pelvirio/statics/add";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			StaticsServiceAP serviceap = BeanUtil.getBean("staticsServiceAP", StaticsServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.add(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 修改静态数据
	 */
	public static ReturnValueDomain<String> update(StaticdataDomain arg) {
		String apuri = "service/pelvirio/statics/update";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			StaticsServiceAP serviceap = BeanUtil.getBean("staticsServiceAP", StaticsServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.update(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 删除静态数据类型
	 */
	public static ReturnValueDomain<String> delete(SysStatictypeListDomain arg) {
		// Unlike add and update, which take one StaticdataDomain, this takes a wrapper holding a
		// list of SysStatictype entries.
		String apuri = "service/pelvirio/statics/delete";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			StaticsServiceAP serviceap = BeanUtil.getBean("staticsServiceAP", StaticsServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.delete(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 按SQL查询静态数据
	 */
	public static ReturnValueDomain<List<SysStaticdata>> queryBySql(SysStaticsql arg) {
		// Sends a SysStaticsql and expects a plain list of SysStaticdata rows back, with no paging
		// wrapper.
		String apuri = "service/pelvirio/statics/querybysql";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			StaticsServiceAP serviceap = BeanUtil.getBean("staticsServiceAP", StaticsServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.queryBySql(requestwrapper);
		} else {
			ReturnValueDomain<List<SysStaticdata>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<List<SysStaticdata>>>() {});
			return ret;
		}
	}

	/**
	 * Shared by all five methods: with no LoginDomain in the session it returns an empty string,
	 * not null, so string concatenation never puts the text "null" into the remote URI.
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		// 未登录时返回空串
		return NonUtil.isNotNon(logindomain) ? logindomain.getToken() : "";
	}
}
