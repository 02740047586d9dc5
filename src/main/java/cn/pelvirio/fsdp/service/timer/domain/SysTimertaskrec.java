/*
 * Carries one record of a timer task run as five plain strings with getters and setters on top of
 * BaseDomain. Nothing is parsed or checked, so exectime and state hold whatever text the caller
 * sets.
 */
package cn.pelvirio.fsdp.service.timer.domain;

import cn.pelvirio.common.domain.BaseDomain;

public class SysTimertaskrec extends BaseDomain {

    private static final long serialVersionUID = 1L;
    private String execid; // 执行记录ID
    private String exectime; // 执行时间
    private String state; // 状态
    private String retmsg; // 执行结果
    /**
     * Kept apart from execid; this class links the two in no way, and every field starts as null.
     */
    private String id;

    public String getExecid() {
        return execid;
    }

    public void setExecid(String execid) {
        this.execid = execid;
    }

    public String getExectime() {
        return exectime;
    }

    public void setExectime(String exectime) {
        this.exectime = exectime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(String retmsg) {
        this.retmsg = retmsg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
