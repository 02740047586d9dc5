package cn.pelvirio.fsdp.service.sso;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

/**
 * 单点登录扩展接口
 */
public interface IGetLoginExt {

	/**
	 * 获取单点登录扩展数据
	 * 
	 * @param logindomain
	 * @return
	 */
	public ReturnValueDomain<Object> getLoginExt(LoginDomain logindomain);
	
}
