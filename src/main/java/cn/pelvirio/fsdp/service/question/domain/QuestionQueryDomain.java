/*
 * Pairs a PageParamDomain with a SysQuestion in one BaseDomain subtype, each read and replaced
 * through its own getter and setter.
 */
package cn.pelvirio.fsdp.service.question.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysQuestion;

/**
 * 作用：问卷查询领域对象<br>
 */
public class QuestionQueryDomain extends BaseDomain{

    private static final long serialVersionUID = 1L;
    
    /**
     * Starts null, and nothing here supplies a default, so anything reading the paging parameters
     * must handle null.
     */
    private PageParamDomain pageparam = null;
    
    /**
     * Also starts null until set.
     */
    private SysQuestion sysquestion = null;

    public PageParamDomain getPageparam() {
        return pageparam;
    }

    public void setPageparam(PageParamDomain pageparam) {
        this.pageparam = pageparam;
    }

    public SysQuestion getSysquestion() {
        return sysquestion;
    }

    public void setSysquestion(SysQuestion sysquestion) {
        this.sysquestion = sysquestion;
    }


}
