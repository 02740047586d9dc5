/*
 * Lombok wrapper for a list of SysModulepermission rows, held in the singular-named field
 * modulepermission and null until set.
 */
package cn.pelvirio.fsdp.service.module.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysModulepermission;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 模块权限列表
 */
@Getter
@Setter
public class ModulepermissionListDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private List<SysModulepermission> modulepermission;
}
