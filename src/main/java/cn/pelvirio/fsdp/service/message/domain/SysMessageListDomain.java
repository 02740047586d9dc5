/*
 * Wraps a list of SysMessageDomain entries in one domain object, so a whole batch can pass as a
 * single argument or result; the list stays null until it is set.
 */
package cn.pelvirio.fsdp.service.message.domain;

import cn.pelvirio.common.domain.BaseDomain;

import java.util.List;

public class SysMessageListDomain extends BaseDomain {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    private List<SysMessageDomain> messagelist;

    public List<SysMessageDomain> getMessagelist() {
        return messagelist;
    }

    public void setMessagelist(List<SysMessageDomain> messagelist) {
        this.messagelist = messagelist;
    }

}
