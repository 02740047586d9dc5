/*
 * Holds one configuration type together with its list of SysConfigureparam entries. The list
 * starts empty rather than null, so a fresh instance can be iterated at once.
 */
package cn.pelvirio.fsdp.service.login.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysConfigureparam;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统项域对象，存放同系统项类型的信息
 *
 */
public class ConfigureparamDomain extends BaseDomain {
    /** 序列化id */
    private static final long serialVersionUID = 1L;

    /** 系统项类型 */
    private String configuretype;

    /** 系统项list */
    private List<SysConfigureparam> paramlist = new ArrayList<>();

    public String getConfiguretype() {
        return configuretype;
    }

    public void setConfiguretype(String configuretype) {
        this.configuretype = configuretype;
    }

    /**
     * Returns the live list, so adding to it changes this object's contents.
     */
    public List<SysConfigureparam> getParamlist() {
        return paramlist;
    }

    /**
     * Replaces the list reference; passing null makes the getter return null.
     */
    public void setParamlist(List<SysConfigureparam> paramlist) {
        this.paramlist = paramlist;
    }
}
