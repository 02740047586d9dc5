/*
 * Hand-written bean that LoginService.sysinit fills, one instance per tb_sys_viewtree row in
 * orderseq order. The query selects columns bearing the same four names as its properties. Values
 * are held as strings with no checks.
 */
package cn.pelvirio.fsdp.service.login.domain;

import cn.pelvirio.common.domain.BaseDomain;

/**
 * 用户权限视图节点
 */
public class UserPermissionViewDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;

	private String permissionid;//权限ID
	private String nodeid;//节点ID
	private String nodename;//节点名称
	private String parentnodeid;//父节点ID

	public String getPermissionid() {
		return permissionid;
	}
	public void setPermissionid(String permissionid) {
		this.permissionid = permissionid;
	}
	public String getNodeid() {
		return nodeid;
	}
	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}
	public String getNodename() {
		return nodename;
	}
	public void setNodename(String nodename) {
		this.nodename = nodename;
	}
	public String getParentnodeid() {
		return parentnodeid;
	}
	public void setParentnodeid(String parentnodeid) {
		this.parentnodeid = parentnodeid;
	}
}
