/*
 * Carries a list of SysEntityfile records in a BaseDomain subclass, so a set of entity files
 * travels as one object.
 */
package cn.pelvirio.fsdp.service.file.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysEntityfile;

import java.util.List;

public class EntityfileListDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;
	private List<SysEntityfile> filelist;
	public List<SysEntityfile> getFilelist() {
		return filelist;
	}
	public void setFilelist(List<SysEntityfile> filelist) {
		this.filelist = filelist;
	}

}
