/*
 * Lombok generates a getter and setter per field, so the two boolean fields get isNullable and
 * isAutoincrement getters. columnsize and decimaldigits read as zero until they are set.
 */
package cn.pelvirio.fsdp.service.dbtable.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 表字段定义（取自数据库元数据，用于按月建表）
 */
@Getter
@Setter
public class ColumnDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String columnname; // 字段名
	private String typename; // 类型名
	private int columnsize; // 长度
	private int decimaldigits; // 小数位
	private String defaultvalue; // 默认值
	private boolean nullable; // 可为空
	private boolean autoincrement; // 自增
}
