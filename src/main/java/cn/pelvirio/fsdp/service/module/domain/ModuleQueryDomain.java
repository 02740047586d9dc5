/*
 * Lombok bean pairing paging parameters with a SysModule whose fields serve as the filter; both
 * are null until the caller sets them.
 */
package cn.pelvirio.fsdp.service.module.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysModule;

import lombok.Getter;
import lombok.Setter;

/**
 * 模块查询条件
 */
@Getter
@Setter
public class ModuleQueryDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private PageParamDomain pageparam; // 分页参数
	private SysModule module; // 查询条件
}
