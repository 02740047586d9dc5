/*
 * Carries a list of SysSms records as one transfer object built on BaseDomain; the setter stores
 * the given list by reference and the getter returns that same list, with no copy or null check.
 */
package cn.pelvirio.fsdp.service.sms.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysSms;

import java.util.List;

/**
 * 包裹短信实体列表的传输对象<BR>
 */
public class SmsListDomain extends BaseDomain{
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	//短信列表
	private List<SysSms> smslist;

	public List<SysSms> getSmslist() {
		return smslist;
	}

	public void setSmslist(List<SysSms> smslist) {
		this.smslist = smslist;
	}
	
	
	
}
