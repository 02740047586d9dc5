/*
 * Bundles the criteria for a user query: a SysUser whose fields describe the filter, plus optional
 * paging parameters.
 */
package cn.pelvirio.fsdp.service.user.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysUser;

/**
 * user query domain
 *
 */
public class UserQueryDomain extends BaseDomain {


	private static final long serialVersionUID = 1L;

	/**
	 * pageparam = null
	 */
	private PageParamDomain pageparam = null;

	/**
	 * user info in condition to query
	 */
	private SysUser sysuser;

	/**
	 * Returns null when no paging parameters were set.
	 */
	public PageParamDomain getPageparam() {
		return pageparam;
	}

	public void setPageparam(PageParamDomain pageparam) {
		this.pageparam = pageparam;
	}

	/**
	 * Null until setSysuser is called.
	 */
	public SysUser getSysuser() {
		return sysuser;
	}

	public void setSysuser(SysUser sysuser) {
		this.sysuser = sysuser;
	}

}
