/*
 * Carries person data for the person service calls: a SysPerson list, paging parameters and a
 * single SysPerson, all null until set. It is the argument type that PersonServiceAPProxy passes
 * to each person operation, local or remote, and each setter stores the reference as given.
 */
package cn.pelvirio.fsdp.service.person.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysPerson;

import java.util.List;

public class PersonListDomain extends BaseDomain{
	private static final long serialVersionUID = 1L;
	private List<SysPerson> personlist = null;
	private PageParamDomain pageparam = null;
	private SysPerson person = null;

	public PageParamDomain getPageparam() {
		return pageparam;
	}

	public void setPageparam(PageParamDomain pageparam) {
		this.pageparam = pageparam;
	}

	public SysPerson getPerson() {
		return person;
	}

	public void setPerson(SysPerson person) {
		this.person = person;	
	}

	public List<SysPerson> getPersonlist() {
		return personlist;
	}

	public void setPersonlist(List<SysPerson> personlist) {
		this.personlist = personlist;
	}
}
