package cn.pelvirio.fsdp.service.statics.domain;

import cn.pelvirio.common.domain.BaseDomain;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据字典导入导出（Excel 行）：类型列每行重复，keyvalue 类型每个属性一行，sql 类型一行
 */
@Getter
@Setter
public class StaticdataImportExportDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private String typename; // 类型名称
	private String typedesc; // 类型描述
	private String configtype; // 配置类型（keyvalue/sql）
	private String lvl; // 级别
	private String moduleid; // 功能模块ID
	private String datatype; // 数据类型
	private String minlength; // 最小长度
	private String maxlength; // 最大长度
	private String attrname; // 属性名称
	private String attrvalue; // 属性值
	private String orderseq; // 排序
	private String remark; // 属性备注
	private String sqlscript; // SQL语句
}
