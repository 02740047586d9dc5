/*
 * Pairs a PageParamDomain with a SysEmail in one serializable BaseDomain, each reached through
 * Lombok-generated getters and setters.
 */
package cn.pelvirio.fsdp.service.email.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysEmail;

import lombok.Getter;
import lombok.Setter;

public class EmailQueryDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	@Getter
	@Setter
	private PageParamDomain pageparam=null;

	@Getter
	@Setter
	private SysEmail sysemail;
}
