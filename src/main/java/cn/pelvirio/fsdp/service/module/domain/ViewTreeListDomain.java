/*
 * Lombok wrapper carrying a list of SysViewtree nodes as one domain object; the list starts null.
 */
package cn.pelvirio.fsdp.service.module.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysViewtree;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 视图树节点列表
 */
@Getter
@Setter
public class ViewTreeListDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;

	private List<SysViewtree> viewtree;
}
