/*
 * Sends a paged SysCrossaction query to a remote service path through ServiceCaller. It adds the
 * session token of the current servlet request as a query parameter and parses the reply into a
 * ReturnValueDomain holding a PageDomain.
 */
package cn.pelvirio.fsdp.service.cross;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysCrossaction;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.cross.domain.SysCrossactionQueryDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * SysCrossaction 服务对外接口
 * 
 */
public class CrossServiceAPProxy {

	private CrossServiceAPProxy() {
	}

	/**
	 * 分页查询 SysCrossaction
	 * 
	 * @param arg
	 * @return
	 */
	public static ReturnValueDomain<PageDomain<SysCrossaction>> querycross(SysCrossactionQueryDomain arg) {
		String apuri = "service/pelvirio/cross/querycross";
		// This needs a web request bound to the current thread, because getRequestAttributes
		// returns null when none is bound.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
				.getRequest();
		String token = getToken(request);
		// The anonymous TypeReference subclass keeps the full generic type, so the reply is parsed
		// into PageDomain<SysCrossaction> objects rather than generic maps.
		ReturnValueDomain<PageDomain<SysCrossaction>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
				new TypeReference<ReturnValueDomain<PageDomain<SysCrossaction>>>() {
				});
		return ret;
	}

	/**
	 * Returns the token of the session's login domain, or an empty string when NonUtil.isNotNon
	 * rejects that domain, in which case the URL ends in "token=".
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		String token = "";
		if (NonUtil.isNotNon(logindomain)) {
			token = logindomain.getToken();
		}
		return token;
	}
}
