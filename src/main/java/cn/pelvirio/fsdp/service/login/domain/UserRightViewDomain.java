/*
 * Hand-written bean holding one rightid string with a plain getter and setter and nothing else.
 */
package cn.pelvirio.fsdp.service.login.domain;

import cn.pelvirio.common.domain.BaseDomain;

/**
 * 用户权限视图
 */
public class UserRightViewDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;

	private String rightid;//权限ID

	public String getRightid() {
		return rightid;
	}
	public void setRightid(String rightid) {
		this.rightid = rightid;
	}
}
