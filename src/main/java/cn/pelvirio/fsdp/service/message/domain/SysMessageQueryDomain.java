/*
 * Bundles paging parameters with one SysMessageDomain for a message query; paging starts as a
 * fresh PageParamDomain, while the message stays null until it is set.
 */
package cn.pelvirio.fsdp.service.message.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;

public class SysMessageQueryDomain extends BaseDomain {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 分页参数.
     */
    private PageParamDomain pageparam = new PageParamDomain();

    /**
     * 消息.
     */
    private SysMessageDomain message;

    public PageParamDomain getPageparam() {
        return pageparam;
    }

    /**
     * Passing null here drops the default PageParamDomain, so getPageparam can return null
     * afterwards.
     */
    public void setPageparam(PageParamDomain pageparam) {
        this.pageparam = pageparam;
    }

    public SysMessageDomain getMessage() {
        return message;
    }

    public void setMessage(SysMessageDomain message) {
        this.message = message;
    }
}
