/*
 * Flat record pairing a role with one permission and the view-tree node that shows it, ids beside
 * display names; Lombok generates the accessors for its seven string fields.
 */
package cn.pelvirio.fsdp.service.permission.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 角色权限（tb_sys_rolepermission）及其视图节点
 */
@Getter
@Setter
public class RolePermissionNodeDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn; // 操作流水
	private String roleid; // 角色标识
	private String permissionid; // 权限标识
	private String permissionname; // 权限名称
	private String nodeid; // 视图节点
	private String nodename; // 视图节点名称
	private String remark; // 备注
}
