/*
 * Pairs paging parameters with a SysSyslog holding the query conditions;
 * LogServiceAPProxy.querysyslog passes it unchanged to the local bean or the remote service.
 */
package cn.pelvirio.fsdp.service.log.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysSyslog;

/**
 * 系统日志domain
 * @ClassName SyslogDomain 
 */
public class SyslogDomain extends BaseDomain{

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
	
	private SysSyslog syssyslog;

	public SysSyslog getSyssyslog() {
		return syssyslog;
	}
	public void setSyssyslog(SysSyslog syssyslog) {
		this.syssyslog = syssyslog;
	}

}
