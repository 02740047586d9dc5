/*
 * Flat record pairing a role with one functional right and its view-tree node, ids beside display
 * names; it mirrors RolePermissionNodeDomain, with right fields instead of permission fields.
 */
package cn.pelvirio.fsdp.service.rights.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 角色功能权限（tb_sys_roleright）及其视图节点
 */
@Getter
@Setter
public class RoleRightNodeDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String optsn; // 操作流水
	private String roleid; // 角色标识
	private String rightid; // 功能权限标识
	private String rightname; // 功能权限名称
	private String nodeid; // 视图节点
	private String nodename; // 视图节点名称
	private String remark; // 备注
}
