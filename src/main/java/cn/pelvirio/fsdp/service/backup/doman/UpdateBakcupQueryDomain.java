/*
 * Holds the input for an update-backup query: paging parameters and an optional SysUpdatebackup
 * whose backupid and tablename act as filters.
 */
package cn.pelvirio.fsdp.service.backup.doman;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysUpdatebackup;

public class UpdateBakcupQueryDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as a fresh PageParamDomain, so it is non-null unless a setter clears it.
	 */
	private PageParamDomain pageparam=new PageParamDomain();
	private SysUpdatebackup backup;
	public PageParamDomain getPageparam() {
		return pageparam;
	}
	public void setPageparam(PageParamDomain pageparam) {
		this.pageparam = pageparam;
	}
	public SysUpdatebackup getBackup() {
		return backup;
	}
	public void setBackup(SysUpdatebackup backup) {
		this.backup = backup;
	}
	

}
