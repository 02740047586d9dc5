/*
 * Wraps a list of SysMessageUserDomain entries in one domain object, so a batch of message-user
 * records can travel as a single argument or result; the list is null until set.
 */
package cn.pelvirio.fsdp.service.message.domain;

import cn.pelvirio.common.domain.BaseDomain;

import java.util.List;

public class SysMessageUserListDomain extends BaseDomain {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    private List<SysMessageUserDomain> messageuserlist;

    public List<SysMessageUserDomain> getMessageuserlist() {
        return messageuserlist;
    }

    public void setMessageuserlist(List<SysMessageUserDomain> messageuserlist) {
        this.messageuserlist = messageuserlist;
    }

}
