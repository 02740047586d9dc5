package cn.pelvirio.fsdp.service.configure.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysConfigureparam;

/**
 * Query request for SysConfigureparam: paging settings plus a condition object, both created up
 * front so callers can fill them without null checks.
 */
public class SysConfigureParamQueryDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;
	
	/** 分页参数值 */
	private PageParamDomain pageparam = new PageParamDomain();
	
	/** 查询条件值 */
	private SysConfigureparam	sysconfigureparam = new SysConfigureparam(); 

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
	 * @return the sysconfigureparam
	 */
	public SysConfigureparam getSysconfigureparam() {
		return sysconfigureparam;
	}

	/**
	 * @param sysconfigureparam the sysconfigureparam to set
	 */
	public void setSysconfigureparam(SysConfigureparam sysconfigureparam) {
		// A null here replaces the default condition object, and readers then get null back.
		this.sysconfigureparam = sysconfigureparam;
	}

}
