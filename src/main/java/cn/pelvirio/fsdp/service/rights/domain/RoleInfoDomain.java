/*
 * Carries one SysRole, a list of SysRolerel records and a separate string, with only getters and
 * setters and no logic tying them together.
 */
package cn.pelvirio.fsdp.service.rights.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.pojo.SysRolerel;

import java.util.ArrayList;
import java.util.List;

/***
 * 角色信息domain
 * 包含sysrole,rolerellist与rolerelstring
 * 
 */
public class RoleInfoDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;
	
	/***
	 * 角色
	 */
	private SysRole sysrole;
	
	/***
	 * 功能权限
	 */
	private List<SysRolerel> rolerellist=new ArrayList<>();
	/**
	 * Set on its own, apart from rolerellist; nothing here keeps the two in step, and it stays
	 * null until setRolerelstring is called.
	 */
	private String rolerelstring;

	public SysRole getSysrole() {
		return sysrole;
	}

	public void setSysrole(SysRole sysrole) {
		this.sysrole = sysrole;
	}

	public List<SysRolerel> getRolerellist() {
		return rolerellist;
	}

	/**
	 * Replaces the list, which starts as an empty ArrayList; passing null here makes
	 * getRolerellist return null.
	 */
	public void setRolerellist(List<SysRolerel> rolerellist) {
		this.rolerellist = rolerellist;
	}

	public String getRolerelstring() {
		return rolerelstring;
	}

	public void setRolerelstring(String rolerelstring) {
		this.rolerelstring = rolerelstring;
	}

	
	
}
