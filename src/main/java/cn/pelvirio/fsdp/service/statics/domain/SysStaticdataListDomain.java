/*
 * Wraps a list of SysStaticdata rows in one BaseDomain object, so a whole list travels as a single
 * argument.
 */
package cn.pelvirio.fsdp.service.statics.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysStaticdata;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据字典 keyvalue 列表
 */
@Getter
@Setter
public class SysStaticdataListDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private List<SysStaticdata> datalist;
}
