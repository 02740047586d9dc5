/*
 * Wraps a list of SysTimertask objects so a batch of tasks travels as one BaseDomain argument.
 */
package cn.pelvirio.fsdp.service.timer.domain;

import cn.pelvirio.common.domain.BaseDomain;

import java.util.ArrayList;
import java.util.List;

public class TimerTaskListDomain extends BaseDomain {

    private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty ArrayList, so the getter returns null only after the setter is given
     * null.
     */
    private List<SysTimertask> timertasklist = new ArrayList<SysTimertask>();

    public List<SysTimertask> getTimertasklist() {
        return timertasklist;
    }

    public void setTimertasklist(List<SysTimertask> timertasklist) {
        this.timertasklist = timertasklist;
    }

}
