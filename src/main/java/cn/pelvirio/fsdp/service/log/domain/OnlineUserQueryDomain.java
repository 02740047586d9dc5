/*
 * Lombok bean with page parameters and two sort strings for listing online users; it has no filter
 * fields beyond these.
 */
package cn.pelvirio.fsdp.service.log.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 在线用户查询条件；asc 非空时升序
 */
@Getter
@Setter
public class OnlineUserQueryDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private PageParamDomain pageparam; // 分页参数
	private String asc; // 升序
	private String desc; // 降序
}
