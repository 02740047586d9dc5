/*
 * Lombok bean bundling page parameters, a MonitorserviceDomain filter and two sort field names; it
 * only carries values, and all fields start null.
 */
package cn.pelvirio.fsdp.service.log.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 服务监控日志查询条件；asc/desc 为排序字段名
 */
@Getter
@Setter
public class MonitorserviceQueryDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private PageParamDomain pageparam; // 分页参数
	private MonitorserviceDomain monitorservice; // 查询条件
	private String asc; // 升序字段
	private String desc; // 降序字段
}
