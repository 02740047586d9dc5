/*
 * Pairs a PageParamDomain with a SysError in one serializable BaseDomain, both exposed through
 * Lombok-generated getters and setters.
 */
package cn.pelvirio.fsdp.service.err.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysError;

import lombok.Getter;
import lombok.Setter;

public class ErrorQueryDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until set.
	 */
	@Getter
	@Setter
	private PageParamDomain pageparam=null;
	/**
	 * Both fields start null, so readers must check each.
	 */
	@Getter
	@Setter
	private SysError syserror=null;
}
