/*
 * Request body for the proxy's query call: paging parameters plus an app record used as the query
 * condition.
 */
package cn.pelvirio.fsdp.service.appmanage.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * APP查询条件
 */
@Getter
@Setter
public class AppinfoQueryDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private PageParamDomain pageparam; // 分页参数
	private AppinfoDomain appinfo; // 查询条件
}
