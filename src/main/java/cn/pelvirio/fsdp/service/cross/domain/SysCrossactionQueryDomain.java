package cn.pelvirio.fsdp.service.cross.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysCrossaction;

/**
 * Query request for SysCrossaction. Paging starts non-null, but the crossaction condition stays
 * null until it is set.
 */
public class SysCrossactionQueryDomain extends BaseDomain {

	private static final long serialVersionUID = 1L;
	
	/** 分页参数 */
	private PageParamDomain pageparam = new PageParamDomain();
	
	/** 查询定义 */
	private	SysCrossaction	crossaction;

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
	 * @return the crossaction
	 */
	public SysCrossaction getCrossaction() {
		return crossaction;
	}

	/**
	 * @param crossaction the crossaction to set
	 */
	public void setCrossaction(SysCrossaction crossaction) {
		this.crossaction = crossaction;
	}

}
