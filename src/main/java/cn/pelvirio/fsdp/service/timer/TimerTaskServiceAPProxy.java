/*
 * Routes timer-task operations (paged task query, add, update, delete and paged run-record query)
 * to the local TimerTaskServiceAP bean when ContextUtil.isLocalUri accepts the request and URI,
 * and otherwise to a remote call through ServiceCaller. Each method reads the thread-bound
 * request, gets the session login token through getToken, and uses one URI both for the local
 * check and as the remote path. Locally, the request, token and argument are wrapped in an
 * HttpServletRequestWrapper and passed to the bean method of the same name. Remotely, the token is
 * appended as a query parameter and the reply is decoded with a TypeReference.
 */
package cn.pelvirio.fsdp.service.timer;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.timer.domain.SysTimertask;
import cn.pelvirio.fsdp.service.timer.domain.SysTimertaskrec;
import cn.pelvirio.fsdp.service.timer.domain.TimerTaskListDomain;
import cn.pelvirio.fsdp.service.timer.domain.TimertaskQueryDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 定时任务服务代理：本地时直接调用 TimerTaskServiceAP，否则经 ServiceCaller 远程调用。
 */
public class TimerTaskServiceAPProxy {

	/**
	 * No instances; the class only offers static entry points.
	 */
	private TimerTaskServiceAPProxy() {
	}

	/**
	 * 分页查询定时任务
	 */
	public static ReturnValueDomain<PageDomain<SysTimertask>> query(TimertaskQueryDomain arg) {
		// Changing this string moves both the local-route decision and the remote target, since
		// both read it.
		String apuri = "service/pelvirio/timer/query";
		// Fails with NullPointerException on a thread with no bound request, because
		// getRequestAttributes then returns null.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			// The bean named timerTaskServiceAP is fetched anew on each call; nothing is cached in
			// the class.
			TimerTaskServiceAP serviceap = BeanUtil.getBean("timerTaskServiceAP", TimerTaskServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.query(requestwrapper);
		} else {
			// TypeReference is subclassed anonymously so fastjson sees PageDomain<SysTimertask> at
			// runtime and builds typed tasks in the page.
			ReturnValueDomain<PageDomain<SysTimertask>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<PageDomain<SysTimertask>>>() {});
			return ret;
		}
	}

	/**
	 * 新增定时任务
	 */
	public static ReturnValueDomain<String> add(TimerTaskListDomain arg) {
		// add, update and delete all take TimerTaskListDomain, so one call can carry a list of
		// tasks.
		String apuri = "service/pelvirio/timer/add";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			TimerTaskServiceAP serviceap = BeanUtil.getBean("timerTaskServiceAP", TimerTaskServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.add(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 修改定时任务
	 */
	public static ReturnValueDomain<String> update(TimerTaskListDomain arg) {
		String apuri = "service/pelvirio/timer/update";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			TimerTaskServiceAP serviceap = BeanUtil.getBean("timerTaskServiceAP", TimerTaskServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.update(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 删除定时任务
	 */
	public static ReturnValueDomain<String> delete(TimerTaskListDomain arg) {
		String apuri = "service/pelvirio/timer/delete";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			TimerTaskServiceAP serviceap = BeanUtil.getBean("timerTaskServiceAP", TimerTaskServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.delete(requestwrapper);
		} else {
			ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<String>>() {});
			return ret;
		}
	}

	/**
	 * 分页查询定时任务执行记录
	 */
	public static ReturnValueDomain<PageDomain<SysTimertaskrec>> querylog(TimertaskQueryDomain arg) {
		// Shares TimertaskQueryDomain with query but returns pages of SysTimertaskrec run records
		// rather than tasks.
		String apuri = "service/pelvirio/timer/querylog";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			TimerTaskServiceAP serviceap = BeanUtil.getBean("timerTaskServiceAP", TimerTaskServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.querylog(requestwrapper);
		} else {
			ReturnValueDomain<PageDomain<SysTimertaskrec>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<PageDomain<SysTimertaskrec>>>() {});
			return ret;
		}
	}

	/**
	 * With no LoginDomain in the session the token is an empty string, so the remote URI ends in
	 * "?token=" with no value rather than the text "null".
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		// 未登录时返回空串
		return NonUtil.isNotNon(logindomain) ? logindomain.getToken() : "";
	}
}
