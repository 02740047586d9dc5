/*
 * Wraps a list of SysStatictype entries in one object; the statics proxy's delete takes it as its
 * argument.
 */
package cn.pelvirio.fsdp.service.statics.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysStatictype;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据字典类型列表
 */
@Getter
@Setter
public class SysStatictypeListDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private List<SysStatictype> datalist;
}
