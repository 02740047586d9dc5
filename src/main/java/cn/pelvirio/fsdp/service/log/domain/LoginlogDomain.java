/*
 * Pairs paging parameters with a SysLoginlog holding the query conditions;
 * LogServiceAPProxy.queryloginlog passes the object unchanged to the local bean or the remote
 * service.
 */
package cn.pelvirio.fsdp.service.log.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysLoginlog;

/**
 * 登录日志domain对象
 * @ClassName LoginlogDomain 
 */
public class LoginlogDomain extends BaseDomain{

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Null until setPageparam is called, so no page request exists by default.
	 */
	private PageParamDomain pageparam = null;
	
	
	public PageParamDomain getPageparam() {
		return pageparam;
	}
	public void setPageparam(PageParamDomain pageparam) {
		this.pageparam = pageparam;
	}
	
	
	private SysLoginlog sysloginlog;

	public SysLoginlog getSysloginlog() {
		return sysloginlog;
	}
	public void setSysloginlog(SysLoginlog sysloginlog) {
		this.sysloginlog = sysloginlog;
	}

}
