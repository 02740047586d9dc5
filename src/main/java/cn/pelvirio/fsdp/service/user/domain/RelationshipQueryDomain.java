/*
 * Bundles paging parameters with a relationship record so that a relationship query can receive
 * both as one object.
 */
package cn.pelvirio.fsdp.service.user.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.pojo.SysRelationship;

public class RelationshipQueryDomain extends BaseDomain
{
    private static final long serialVersionUID = 1L;
    
	 /**
	  * Starts as null, so callers that read it before any set must handle having no paging
	  * settings.
	  */
	 private PageParamDomain pageparam = null;
	 
	 /**
	  * Stays null until set, because no default record is created.
	  */
	 private SysRelationship relationship ;

	 
	    public PageParamDomain getPageparam()
	    {
	        return pageparam;
	    }

	    public void setPageparam(PageParamDomain pageparam)
	    {
	        this.pageparam = pageparam;
	    }

	    
	    
	    public SysRelationship getRelationship()
	    {
	        return relationship;
	    }

	    public void setRelationship(SysRelationship relationship)
	    {
	        this.relationship = relationship;
	    }
	    
	    
}
