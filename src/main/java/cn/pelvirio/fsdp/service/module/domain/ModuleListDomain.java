/*
 * Lombok wrapper that lets a SysModule list travel as one domain object; the list is null until
 * set.
 */
package cn.pelvirio.fsdp.service.module.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysModule;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 模块列表
 */
@Getter
@Setter
public class ModuleListDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private List<SysModule> modulelist;
}
