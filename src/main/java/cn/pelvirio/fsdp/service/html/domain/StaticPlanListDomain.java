/*
 * Carries a batch of StaticPlanDomain records as one BaseDomain; the list is kept by reference and
 * is null until setList is called.
 */
package cn.pelvirio.fsdp.service.html.domain;

import cn.pelvirio.common.domain.BaseDomain;

import java.util.List;

/**
 * 功能:静态执行方案列表
 */

public class StaticPlanListDomain  extends BaseDomain {
	private static final long serialVersionUID = 1L;
	private List<StaticPlanDomain> list;
	
	public List<StaticPlanDomain> getList() {
		return list;
	}
	public void setList(List<StaticPlanDomain> list) {
		this.list = list;
	}
	
}
