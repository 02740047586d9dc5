/*
 * Argument of the statics paged query: paging settings in pageparam plus a SysStatictype holding
 * the query conditions.
 */
package cn.pelvirio.fsdp.service.statics.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysStatictype;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据字典查询条件
 */
@Getter
@Setter
public class StaticdataQueryDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private PageParamDomain pageparam; // 分页参数
	private SysStatictype type; // 查询条件
}
