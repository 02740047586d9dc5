/*
 * Argument of OrganizationServiceAPProxy.query and its remote call: a PageParamDomain plus a
 * SysOrganization sample used as the filter, with accessors from Lombok.
 */
package cn.pelvirio.fsdp.service.org.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysOrganization;

import lombok.Getter;
import lombok.Setter;

/**
 * 组织机构查询条件
 */
@Getter
@Setter
public class OrganizationQueryDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private PageParamDomain pageparam; // 分页参数
	private SysOrganization sysorg; // 查询条件
}
