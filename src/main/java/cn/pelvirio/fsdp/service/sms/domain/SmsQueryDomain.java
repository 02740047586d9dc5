/*
 * Bundles paging parameters with a SysSms that holds the ordinary query criteria, so one
 * short-message query travels as a single object.
 */
package cn.pelvirio.fsdp.service.sms.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysSms;

/**
 * AP接口使用的短信查询对象，继承BaseDomain.<br>
 */
public class SmsQueryDomain extends BaseDomain{

	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	//分页参数
	private PageParamDomain pageparam = null;

	//一般的查询参数
	private SysSms syssms;

	/**
	 * Returns null until setPageparam is called, because the field starts out null.
	 */
	public PageParamDomain getPageparam() {
		return pageparam;
	}

	public void setPageparam(PageParamDomain pageparam) {
		this.pageparam = pageparam;
	}

	public SysSms getSyssms() {
		return syssms;
	}

	public void setSyssms(SysSms syssms) {
		this.syssms = syssms;
	}
	
	
	
}
