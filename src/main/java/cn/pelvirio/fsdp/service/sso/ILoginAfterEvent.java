package cn.pelvirio.fsdp.service.sso;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.fsdp.service.login.domain.AccountDomain;

/***
 * 登录后事件
 */
public interface ILoginAfterEvent {
	
	/**
	 * 登录错误事件
	 * @param accountdomain
	 * @return
	 */
	public ReturnValueDomain<String> loginErrorEvent(AccountDomain accountdomain);
	
}
