package cn.pelvirio.fsdp.service.configure.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysConfigure;

/**
 * Query request for SysConfigure: paging settings plus a condition object. Both start non-null so
 * callers can set fields straight away.
 */
public class SysConfigureQueryDomain extends BaseDomain {
	
	private static final long serialVersionUID = 1L;

	/** 分页参数 */
	private PageParamDomain	pageparam = new PageParamDomain();
	
	/** 查询参数 */
	private SysConfigure	sysconfigure = new SysConfigure();

	/**
	 * @return the pageparam
	 */
	public PageParamDomain getPageparam() {
		return pageparam;
	}

	/**
	 * @param pageparam the pageparam to set
	 */
	public void setPageparam(PageParamDomain pageparam) {
		this.pageparam = pageparam;
	}

	/**
	 * @return the sysconfigure
	 */
	public SysConfigure getSysconfigure() {
		return sysconfigure;
	}

	/**
	 * @param sysconfigure the sysconfigure to set
	 */
	public void setSysconfigure(SysConfigure sysconfigure) {
		// Passing null drops the default condition object.
		this.sysconfigure = sysconfigure;
	}


}
