/*
 * Wraps a list of SysRole so that several roles travel as one argument, as in
 * PermissionServiceAPProxy.roledelete.
 */
package cn.pelvirio.fsdp.service.permission.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysRole;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 角色列表
 */
@Getter
@Setter
public class SysRoleListDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private List<SysRole> rolelist;
}
