/*
 * Holds a SysRole with three lists (SysRolerel entries, SysUserrole records and
 * RoleRightNodeDomain nodes) plus a string, all reached through plain getters and setters. The
 * three lists start as empty ArrayLists, so a fresh instance hands back empty lists rather than
 * null until a setter replaces them.
 */
package cn.pelvirio.fsdp.service.rights.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.pojo.SysRolerel;
import cn.pelvirio.common.pojo.SysUserrole;

import java.util.ArrayList;
import java.util.List;

/***
 * 角色权限
 * 包含sysrole,rolerellist与rolerelstring
 * 
 */
public class RoleRightDomain extends BaseDomain {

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
	 * Independent of rolerellist and null by default; no code here derives one from the other.
	 */
	private String rolerelstring;

	/***
	 * 用户列表
	 */
	private List<SysUserrole> userrolelist=new ArrayList<>();
	
	/***
	 * 角色操作权限
	 */
	private List<RoleRightNodeDomain> rolerightslist=new ArrayList<>();
	
	public SysRole getSysrole() {
		return sysrole;
	}

	public void setSysrole(SysRole sysrole) {
		this.sysrole = sysrole;
	}

	public List<SysRolerel> getRolerellist() {
		return rolerellist;
	}

	public void setRolerellist(List<SysRolerel> rolerellist) {
		this.rolerellist = rolerellist;
	}

	public String getRolerelstring() {
		return rolerelstring;
	}

	public void setRolerelstring(String rolerelstring) {
		this.rolerelstring = rolerelstring;
	}

	public List<SysUserrole> getUserrolelist() {
		return userrolelist;
	}

	public void setUserrolelist(List<SysUserrole> userrolelist) {
		this.userrolelist = userrolelist;
	}

	/**
	 * Returns the field itself, so a caller that adds to or clears this list changes this object's
	 * state.
	 */
	public List<RoleRightNodeDomain> getRolerightslist() {
		return rolerightslist;
	}

	/**
	 * Swaps in the given list by reference; null is accepted and then returned by
	 * getRolerightslist.
	 */
	public void setRolerightslist(List<RoleRightNodeDomain> rolerightslist) {
		this.rolerightslist = rolerightslist;
	}

	
}
