/*
 * Holds one app upgrade record as five strings with plain getters and setters on top of
 * BaseDomain; no field is validated.
 */
package cn.pelvirio.fsdp.service.upgrade.domain;

import cn.pelvirio.common.domain.BaseDomain;

public class AppUpgraderec extends BaseDomain {

    private static final long serialVersionUID = 1L;
    /**
     * uprecid, objid and appid are independent strings; the class enforces no link between them.
     */
    private String uprecid; // 升级记录ID
    private String objid; // 升级对象ID
    private String state; // 升级状态
    /**
     * Stored as text, so its format is set by whoever fills it, not by this class.
     */
    private String upgradetime; // 升级时间
    /**
     * Each field is null until its setter runs.
     */
    private String appid; // 应用ID

    public String getUprecid() {
        return uprecid;
    }

    public void setUprecid(String uprecid) {
        this.uprecid = uprecid;
    }

    public String getObjid() {
        return objid;
    }

    public void setObjid(String objid) {
        this.objid = objid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUpgradetime() {
        return upgradetime;
    }

    public void setUpgradetime(String upgradetime) {
        this.upgradetime = upgradetime;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

}
