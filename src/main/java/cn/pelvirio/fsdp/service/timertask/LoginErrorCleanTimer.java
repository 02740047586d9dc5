/*
 * Delegates to SsoLoginService to clear recorded login-error counts and returns that service's
 * result unchanged.
 */
package cn.pelvirio.fsdp.service.timertask;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.fsdp.service.sso.SsoLoginService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LoginErrorCleanTimer {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private SsoLoginService ssoLoginService;
	
	public ReturnValueDomain<String> cleanLoginError(){
		// The message is logged before the call, so it appears even if clearing fails.
		logger.debug("完成清理登录错误信息");
		return ssoLoginService.clearLoginerrornum();
	}
}
