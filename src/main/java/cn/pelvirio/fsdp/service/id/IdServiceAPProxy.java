/*
 * Sends requests for custom IDs, transaction serial numbers, per-table integer keys and the bulk
 * SysId load either to the in-process IdServiceAP bean or to a remote endpoint. Each public static
 * method reads the current servlet request from Spring's thread-bound RequestContextHolder and
 * takes the session token through getToken. It then asks ContextUtil.isLocalUri whether its URI is
 * served in this process. If so, it wraps request, token and argument and calls the bean directly;
 * otherwise ServiceCaller sends the argument with the token in the query string. The class keeps
 * no state between calls, so call order does not matter.
 */
package cn.pelvirio.fsdp.service.id;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysId;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class IdServiceAPProxy {

	/**
	 * Private constructor; callers use the static methods only.
	 */
	private IdServiceAPProxy() {
	}

	/**
	 * 查询自定义id
	 */
	public static ReturnValueDomain<String> queryID(SysId arg) {
		String apuri = "/service/pelvirio/id/queryid";
		// Works only on a thread with a bound request: outside request handling
		// getRequestAttributes returns null and this chain throws.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();

		// 尝试获取token
		String token = getToken(request);

		// The same apuri drives both the routing check and the remote URL, so editing it moves the
		// local/remote decision and the remote target together.
		if (ContextUtil.isLocalUri(request, apuri)) {// 本地接口
			IdServiceAP serviceap = (IdServiceAP) BeanUtil.getBean("idServiceAP", IdServiceAP.class);
			// IdServiceAP methods take a request, not a SysId, so the wrapper is how the token and
			// the argument reach the bean.
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			ReturnValueDomain<String> ret = serviceap.queryID(requestwrapper);
			return ret;
		} else {// 远程接口
			// The anonymous TypeReference keeps the generic reply type at runtime so fastjson
			// rebuilds a ReturnValueDomain of String. With token t1 the call goes to
			// /service/pelvirio/id/queryid?token=t1.
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {
					});
			return ret;
		}
	}

	/**
	 * 查询事务sn
	 */
	public static ReturnValueDomain<String> queryOptsn(SysId arg) {
		String apuri = "/service/pelvirio/id/queryoptsn";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();

		// 尝试获取token
		String token = getToken(request);

		if (ContextUtil.isLocalUri(request, apuri)) {// 本地接口
			IdServiceAP serviceap = (IdServiceAP) BeanUtil.getBean("idServiceAP", IdServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			ReturnValueDomain<String> ret = serviceap.queryOptsn(requestwrapper);
			return ret;
		} else {// 远程接口
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {
					});
			return ret;
		}
	}

	/**
	 * 一个系统一表一个主键产生类
	 */
	public static ReturnValueDomain<Integer> queryIntid(SysId arg) {
		String apuri = "service/pelvirio/id/queryintid";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();

		// 尝试获取token
		String token = getToken(request);

		if (ContextUtil.isLocalUri(request, apuri)) {// 本地接口
			IdServiceAP serviceap = (IdServiceAP) BeanUtil.getBean("idServiceAP", IdServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			ReturnValueDomain<Integer> ret = serviceap.queryIntid(requestwrapper);
			return ret;
		} else {// 远程接口
			ReturnValueDomain<Integer> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<Integer>>() {
					});
			return ret;
		}
	}

	/**
	 * 调用AP层加载SysId到内存
	 */
	public static ReturnValueDomain<ConcurrentHashMap<String, SysId>> loadSysid(SysId arg) {
		String apuri = "service/pelvirio/id/loadsysid";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();

		// 尝试获取token
		String token = getToken(request);

		if (ContextUtil.isLocalUri(request, apuri)) {// 本地接口
			IdServiceAP serviceap = (IdServiceAP) BeanUtil.getBean("idServiceAP", IdServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			ReturnValueDomain<ConcurrentHashMap<String, SysId>> ret = serviceap.loadSysid(requestwrapper);
			return ret;
		} else {// 远程接口
			// Here the TypeReference also fixes the map's value type, so each entry comes back as
			// a SysId rather than a generic JSON object.
			ReturnValueDomain<ConcurrentHashMap<String, SysId>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<ConcurrentHashMap<String, SysId>>>() {
					});
			return ret;
		}
	}

	/**
	 * 从会话的登录信息中取token，未登录时返回空串
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		String token = "";
		// NonUtil.isNotNon guards the getToken call, so a session without login information never
		// reaches logindomain.getToken().
		if (NonUtil.isNotNon(logindomain)) {
			token = logindomain.getToken();
		} else {
			token = "";
		}
		return token;
	}
}
