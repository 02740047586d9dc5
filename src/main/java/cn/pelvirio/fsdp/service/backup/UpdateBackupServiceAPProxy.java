/*
 * Routes the update-backup page query either to the in-process UpdateBackupServiceAP bean or to a
 * remote service through ServiceCaller, depending on ContextUtil.isLocalUri. The request comes
 * from Spring's RequestContextHolder and the token from the session login, so it must run on a
 * thread with a bound request.
 */
package cn.pelvirio.fsdp.service.backup;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysUpdatebackup;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.backup.doman.UpdateBakcupQueryDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 升级备份服务代理：本地时直接调用 UpdateBackupServiceAP，否则经 ServiceCaller 远程调用。
 */
public class UpdateBackupServiceAPProxy {

	private UpdateBackupServiceAPProxy() {
	}

	/**
	 * 分页查询升级备份
	 */
	public static ReturnValueDomain<PageDomain<SysUpdatebackup>> query(UpdateBakcupQueryDomain arg) {
		// Locally the token and query ride in an HttpServletRequestWrapper; remotely the token is
		// appended to the path and the reply is parsed into a page of SysUpdatebackup rows.
		String apuri = "service/pelvirio/backup/query";
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String token = getToken(request);
		if (ContextUtil.isLocalUri(request, apuri)) {
			UpdateBackupServiceAP serviceap = BeanUtil.getBean("updateBackupServiceAP", UpdateBackupServiceAP.class);
			HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
			return serviceap.query(requestwrapper);
		} else {
			ReturnValueDomain<PageDomain<SysUpdatebackup>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
					new TypeReference<ReturnValueDomain<PageDomain<SysUpdatebackup>>>() {});
			return ret;
		}
	}

	/**
	 * Returns an empty string without a login, so the call still proceeds with an empty token.
	 */
	private static String getToken(HttpServletRequest request) {
		LoginDomain logindomain = SessionUtil.getLoginDomain(request);
		// 未登录时返回空串
		return NonUtil.isNotNon(logindomain) ? logindomain.getToken() : "";
	}
}
