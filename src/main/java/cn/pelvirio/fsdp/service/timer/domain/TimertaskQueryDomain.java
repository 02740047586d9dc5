/*
 * Pairs paging parameters with a SysTimertask used as the filter, so one object carries a paged
 * task query.
 */
package cn.pelvirio.fsdp.service.timer.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;

public class TimertaskQueryDomain extends BaseDomain {

    private static final long serialVersionUID = 1L;
    /**
     * Both fields stay null until set, so readers must allow for a query with no paging or no
     * filter.
     */
    private PageParamDomain pageparam;
    private SysTimertask timertask;

    public PageParamDomain getPageparam() {
        return pageparam;
    }

    public void setPageparam(PageParamDomain pageparam) {
        this.pageparam = pageparam;
    }

    public SysTimertask getTimertask() {
        return timertask;
    }

    public void setTimertask(SysTimertask timertask) {
        this.timertask = timertask;
    }

}
