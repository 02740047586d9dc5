/*
 * Pairs paging parameters with a SysBusilog that carries the query conditions;
 * LogServiceAPProxy.querybusilog passes the whole object to the local bean or the remote service.
 */
package cn.pelvirio.fsdp.service.log.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysBusilog;

/**
 * 业务日志domain对象
 * @ClassName BusilogDomain 
 */
public class BusilogDomain extends BaseDomain{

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
	private SysBusilog sysbusilog;//业务日志pojo对象

	public SysBusilog getSysbusilog() {
		return sysbusilog;
	}
	public void setSysbusilog(SysBusilog sysbusilog) {
		this.sysbusilog = sysbusilog;
	}

}
