/*
 * Carries a list of SysQuestion objects inside a BaseDomain subtype; the list starts empty, so the
 * getter returns null only after a caller passes null to the setter.
 */
package cn.pelvirio.fsdp.service.question.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用：问卷集合领域对象<br>
 */
public class QuestionListDomain  extends BaseDomain{

    
    private static final long serialVersionUID = 1L;


    private List<SysQuestion> sysquestionlist = new ArrayList<SysQuestion>();


    public List<SysQuestion> getSysquestionlist() {
        return sysquestionlist;
    }


    public void setSysquestionlist(List<SysQuestion> sysquestionlist) {
        // Keeps the caller's list reference instead of a copy, so later changes made through
        // either reference show up in both.
        this.sysquestionlist = sysquestionlist;
    }
    
    
}
