/*
 * Pairs a PageParamDomain with a SysRole for a role query; both stay null until set, so readers
 * must allow for either being missing.
 */
package cn.pelvirio.fsdp.service.rights.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysRole;

/***
 * 角色查询domain
 *
 */
public class RoleQueryDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;

	/***
	 * 分页参数
	 */
	private PageParamDomain pageparam=null;
	
	/***
	 * 角色domain
	 */
	private SysRole sysrole;

	/**
	 * Returns null unless setPageparam was called, since the field is explicitly initialised to
	 * null.
	 */
	public PageParamDomain getPageparam() {
		return pageparam;
	}

	public void setPageparam(PageParamDomain pageparam) {
		this.pageparam = pageparam;
	}

	public SysRole getSysrole() {
		return sysrole;
	}

	public void setSysrole(SysRole sysrole) {
		this.sysrole = sysrole;
	}
	
	
}
