/*
 * Bundles everything the sysinit call returns into one object: the static data lists, the
 * configuration parameter groups and the user's rights view list.
 */
package cn.pelvirio.fsdp.service.login.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataDomain;

import java.util.List;

/**
 * 系统初始化数据域对象
 *
 */
public class SysInitDataDomain extends BaseDomain {
    /** 序列化id */
    private static final long serialVersionUID = 1L;

    /**
     * None of these lists is pre-created, unlike ConfigureparamDomain.paramlist, so an unset field
     * reads as null.
     */
    private List<StaticdataDomain> staticdata;

    /**
     * Each element is one ConfigureparamDomain, which holds all parameters of a single
     * configuretype.
     */
    private List<ConfigureparamDomain> sysparam;

    /**
     * Has the same element type as LoginDomain's userrightlist, so a rights list can be moved
     * between the two objects unchanged.
     */
    private List<UserRightViewDomain> userrightlist = null;

    public List<UserRightViewDomain> getUserrightlist() {
        return userrightlist;
    }

    public void setUserrightlist(List<UserRightViewDomain> userrightlist) {
        this.userrightlist = userrightlist;
    }

    public List<StaticdataDomain> getStaticdata() {
        return staticdata;
    }

    public void setStaticdata(List<StaticdataDomain> staticdata) {
        this.staticdata = staticdata;
    }

    public List<ConfigureparamDomain> getSysparam() {
        return sysparam;
    }

    public void setSysparam(List<ConfigureparamDomain> sysparam) {
        this.sysparam = sysparam;
    }
}
