/*
 * Wraps a list of UserInfoDomain entries, each a user with its roles, as one result object.
 */
package cn.pelvirio.fsdp.service.user.domain;

import cn.pelvirio.common.domain.BaseDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * userlist包含roleid
 *
 */
public class UserInfoListDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;

	/**
	 * userlist info
	 */
	private List<UserInfoDomain> userlist = new ArrayList<UserInfoDomain>();

	/**
	 * Starts empty, so it is never null unless setUserlist passes null.
	 */
	public List<UserInfoDomain> getUserlist() {
		return userlist;
	}

	public void setUserlist(List<UserInfoDomain> userlist) {
		this.userlist = userlist;
	}

}
