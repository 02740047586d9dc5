/*
 * Pairs paging parameters with a SysToken holding the query conditions, as one serializable
 * BaseDomain request object with Lombok accessors.
 */
package cn.pelvirio.fsdp.service.token.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysToken;

import lombok.Getter;
import lombok.Setter;

/**
 * 令牌查询条件
 */
@Getter
@Setter
public class TokenQueryDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private PageParamDomain pageparam; // 分页参数
	private SysToken systoken; // 查询条件
}
