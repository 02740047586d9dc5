/*
 * Lombok bean bundling page parameters, a SysMonitorsql filter and the two sort field names; it
 * carries values only and validates none of them.
 */
package cn.pelvirio.fsdp.service.log.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysMonitorsql;

import lombok.Getter;
import lombok.Setter;

/**
 * SQL监控日志查询条件；asc/desc 为排序字段名
 */
@Getter
@Setter
public class MonitorsqlDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private PageParamDomain pageparam; // 分页参数
	private SysMonitorsql sysmonitorsql; // 查询条件
	private String asc; // 升序字段
	private String desc; // 降序字段
}
