/*
 * Carries a plain list of SysUser records without role data, unlike UserInfoListDomain.
 */
package cn.pelvirio.fsdp.service.user.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysUser;

import java.util.ArrayList;
import java.util.List;

/**
 * userlist to client 不包含roleid
 *
 */
public class UserListDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;

	/**
	 * userlist
	 */
	private List<SysUser> userlist = new ArrayList<SysUser>();

	/**
	 * Starts empty, so it is never null unless setUserlist passes null.
	 */
	public List<SysUser> getUserlist() {
		return userlist;
	}

	public void setUserlist(List<SysUser> userlist) {
		this.userlist = userlist;
	}

}
