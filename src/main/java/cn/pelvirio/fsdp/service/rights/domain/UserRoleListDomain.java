/*
 * Wraps one list of SysUserrole records; the list has no initial value, so getUserrolelist returns
 * null until setUserrolelist is called.
 */
package cn.pelvirio.fsdp.service.rights.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysUserrole;

import java.util.List;

/***
 * 用户对应角色列表
 *
 */
public class UserRoleListDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;

	/***
	 * 角色列表
	 */
	private List<SysUserrole> userrolelist;

	public List<SysUserrole> getUserrolelist() {
		return userrolelist;
	}

	public void setUserrolelist(List<SysUserrole> userrolelist) {
		this.userrolelist = userrolelist;
	}

	
	
}
