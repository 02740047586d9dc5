/*
 * Request body for queryAppVersion: paging parameters plus a version record used as the condition,
 * answered with a page of versions.
 */
package cn.pelvirio.fsdp.service.appmanage.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * APP版本查询条件
 */
@Getter
@Setter
public class AppversionQueryDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private PageParamDomain pageparam; // 分页参数
	private AppversionDomain appversion; // 查询条件
}
