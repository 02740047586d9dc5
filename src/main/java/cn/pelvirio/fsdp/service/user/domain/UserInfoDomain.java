/*
 * Holds one user together with that user's roles, split into a single standard role and a list of
 * other roles; UserInfoListDomain collects these entries.
 */
package cn.pelvirio.fsdp.service.user.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.pojo.SysUserrole;

import java.util.ArrayList;
import java.util.List;

/**
 * userlist包含roleid
 *
 */
public class UserInfoDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;

	/**
	 * user
	 */
	private SysUser user;

	/**
	 * stdrole
	 */
	private SysUserrole stdrole = null;

	/**
	 * other roles of the user
	 */
	private List<SysUserrole> otherrolelist = new ArrayList<SysUserrole>();

	public SysUser getUser() {
		return user;
	}

	public void setUser(SysUser user) {
		this.user = user;
	}

	/**
	 * Starts as an empty list, so callers can add roles without a null check; setOtherrolelist
	 * replaces the list object itself.
	 */
	public List<SysUserrole> getOtherrolelist() {
		return otherrolelist;
	}

	public void setOtherrolelist(List<SysUserrole> otherrolelist) {
		this.otherrolelist = otherrolelist;
	}

	/**
	 * Null until setStdrole is called.
	 */
	public SysUserrole getStdrole() {
		return stdrole;
	}

	public void setStdrole(SysUserrole stdrole) {
		this.stdrole = stdrole;
	}

}
