/*
 * Carries one dictionary type together with its key-value rows and its SQL; the statics proxy's
 * add and update take it, and its paged query returns pages of it.
 */
package cn.pelvirio.fsdp.service.statics.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.common.pojo.SysStaticsql;
import cn.pelvirio.common.pojo.SysStatictype;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据字典：类型及其 keyvalue 数据或 SQL
 */
@Getter
@Setter
public class StaticdataDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String typename; // 类型名称
	private SysStatictype statictype; // 类型
	private List<SysStaticdata> staticdatalist; // keyvalue 数据
	private SysStaticsql staticsql; // SQL
}
