/*
 * Carries a batch of StaticJobDomain records as one BaseDomain; the list is kept by reference and
 * stays null until setList is called.
 */
package cn.pelvirio.fsdp.service.html.domain;

import cn.pelvirio.common.domain.BaseDomain;

import java.util.List;

public class StaticJobListDomain extends BaseDomain {
	private static final long serialVersionUID = 1L;
	private List<StaticJobDomain> list;
	
	public List<StaticJobDomain> getList() {
		return list;
	}
	public void setList(List<StaticJobDomain> list) {
		this.list = list;
	}
	
}
