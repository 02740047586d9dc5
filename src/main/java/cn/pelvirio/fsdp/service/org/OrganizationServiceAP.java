/*
 * Spring MVC controller that serves organization operations under /service/pelvirio/org, with
 * every handler returning a ReturnValueDomain serialized as the response body. Each handler except
 * refreshtree first turns the request JSON into a domain object through JsonUtil.request2Domain; a
 * parse failure is logged and answered with a fail result before OrganizationService is called.
 * The add, update and delete handlers then check each organization entry with
 * ValidateUtil.checkForList and only call the service once that check passes. queryOrgtree uses
 * the caller's login token to choose which organizations to load and converts them into tree
 * nodes. The add, update and delete handlers carry @Permission codes, while query, refreshtree and
 * queryOrgtree carry none.
 */
package cn.pelvirio.fsdp.service.org;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.domain.TreeNodeDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysOrganization;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.org.domain.OrganizationListDomain;
import cn.pelvirio.fsdp.service.org.domain.OrganizationQueryDomain;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 组织机构服务接入点
 * @ClassName: OrganizationServiceAP
 *
 */
@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/org")
public class OrganizationServiceAP {

	/**
	 * Built from getClass(), so log entries carry the runtime class name; the singleton scope
	 * means one logger and one controller instance serve all requests.
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Every handler delegates to this service; query is called with two argument types here, a
	 * paged OrganizationQueryDomain search in query and a plain SysOrganization filter in
	 * queryOrgtree.
	 */
	@Autowired
	OrganizationService orgService;

	/**
	 * 组织机构查询    
	 * @param request HTTP请求
	 * @return 请求处理结果
	 */
	@Proxy(method="query",inarg="OrganizationQueryDomain",outarg="ReturnValueDomain<PageDomain<SysOrganization>>")
	@ResponseBody
	@RequestMapping(value = "/query")
    public  ReturnValueDomain<PageDomain<SysOrganization>> query(HttpServletRequest request) {   
		ReturnValueDomain<PageDomain<SysOrganization>> ret = new ReturnValueDomain<PageDomain<SysOrganization>>();     
        // Starts as null and is replaced by the parsed object; if parsing throws, the method
        // returns before the null could reach the service.
        OrganizationQueryDomain orgquerydomain = null;
        //解析请求json内容为域对象OrganizationQueryDomain
      	try {
      		orgquerydomain = (OrganizationQueryDomain)JsonUtil.request2Domain(request, OrganizationQueryDomain.class);
		} catch (Exception e) { 
			logger.error("请求参数解析异常",e);
			// setFail returns the domain itself, so the fail description travels back in the same
			// generic result type the method declares.
			return ret.setFail("请求参数解析异常");
		}  
		//调用服务
        return orgService.query(orgquerydomain);        
    }
  
	/**
	 * 组织机构新增    
	 * @param request HTTP请求
	 * @return 请求处理结果
	 */
	@Permission(permission="FSDP_ORG_02")
	@Proxy(method="add",inarg="OrganizationListDomain",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/add")
    public  ReturnValueDomain<String> add(HttpServletRequest request) {   
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();   
		//解析请求json内容为域对象OrganizationListDomain 
		OrganizationListDomain orglist;  
		try {
			// The cast is needed because request2Domain is used with a Class argument and its
			// result is cast here; any parse exception aborts the call.
			orglist = (OrganizationListDomain)JsonUtil.request2Domain(request, OrganizationListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常",e);			
			return ret.setFail("请求参数解析异常");		
		}	
		//入参校验
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// orgname and parentorgid are declared with false in the third argument and phoneno with
		// true, so the contact phone is held to a different rule than the two naming fields.
		items.add(new ValidateItem("orgname","组织节点名称",false, DataType.STRING));
		items.add(new ValidateItem("parentorgid","父级组织节点ID",false, DataType.STRING));
		items.add(new ValidateItem("phoneno","联系人电话",true, DataType.STRING));
		// The rules in items are checked against the entries of orglist; a failing result is
		// returned as it is, so no entry reaches orgService.add.
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(orglist.getOrglist(), items);		
		if(validret.isFail()) {
			return validret;
		}	 
		//以上入参校验通过,调用服务新增
	    ret = orgService.add(orglist);
        return  ret;
    }
	
	/**
	 * 组织机构修改    
	 * @param request HTTP请求
	 * @return 请求处理结果
	 */
	@Permission(permission="FSDP_ORG_03")
	@Proxy(method="update",inarg="OrganizationListDomain",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/update")
    public  ReturnValueDomain<String> update(HttpServletRequest request) {   
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();   
		//解析请求json内容为域对象OrganizationListDomain  
		OrganizationListDomain orglist;  
		try {
			orglist = (OrganizationListDomain)JsonUtil.request2Domain(request, OrganizationListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常",e);			
			return ret.setFail("请求参数解析异常");		
		}	
        //入参校验
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// Update adds orgid to the add rules, because the existing node to change must be
		// identified.
		items.add(new ValidateItem("orgid","组织节点ID",false, DataType.STRING));
		items.add(new ValidateItem("orgname","组织节点名称",false, DataType.STRING));
		items.add(new ValidateItem("parentorgid","父级组织节点ID",false, DataType.STRING));
		items.add(new ValidateItem("phoneno","联系人电话",true, DataType.STRING));
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(orglist.getOrglist(), items);		
		if(validret.isFail()) {
			return validret;
		}
		//以上入参校验通过,调用服务修改
	    ret = orgService.update(orglist);
        return  ret;
    }
	
	/**
	 * 组织机构删除    
	 * @param request HTTP请求
	 * @return 请求处理结果
	 */
	@Permission(permission="FSDP_ORG_04")
	@Proxy(method="delete",inarg="OrganizationListDomain",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/delete")
    public  ReturnValueDomain<String> delete(HttpServletRequest request) {   
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();  
		//解析请求json内容为域对象OrganizationListDomain   
		OrganizationListDomain orglist;  
		try {
			orglist = (OrganizationListDomain)JsonUtil.request2Domain(request, OrganizationListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常",e);			
			return ret.setFail("请求参数解析异常");		
		}		
        //入参校验
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// Delete checks only orgid; name, parent and phone are not checked here.
		items.add(new ValidateItem("orgid","组织节点ID",false, DataType.STRING)); 
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(orglist.getOrglist(), items);		
		if(validret.isFail()) {
			return validret;
		}
		//以上入参校验通过,调用服务删除  
        return orgService.delete(orglist);        
    }
	
 
	/**
	 * 刷新组织机构树
	 * @param request HTTP请求
	 * @return 请求处理结果
	 */
	@Proxy(method="refreshtree",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/refreshtree")
    public  ReturnValueDomain<String> refreshtree(HttpServletRequest request) {   
		//刷新组织机构树
		return orgService.refreshtree();		
	}
	
	/**
	 * 查询组织机构树形数据    
	 * @param request HTTP请求
	 * @return 请求处理结果 成功返回组织机构树形数据列表
	 */
	@Proxy(method="queryOrgtree",inarg="TreeNodeDomain",outarg="ReturnValueDomain<List<TreeNodeDomain>>")
	@RequestMapping(value="/queryorgtree")
    @ResponseBody
    public ReturnValueDomain<List<TreeNodeDomain>> queryOrgtree(HttpServletRequest request) throws Exception {  
		// Used only to carry the parse failure and the final converted tree list.
		ReturnValueDomain<List<TreeNodeDomain>> ret = new ReturnValueDomain<List<TreeNodeDomain>>();     
		TreeNodeDomain treenode = null;
		//请求信息转换成java对象
		try {
			treenode = (TreeNodeDomain) JsonUtil.request2Domain(request, TreeNodeDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常",e);			
			return ret.setFail("请求参数解析异常");		
		}		
       //获取当前登录用户信息
        LoginDomain login = TokenUtil.get(request);
  
        //查询条件
        SysOrganization sysorg = new SysOrganization();
        // Example: with an empty id the filter holds the login user's orgid, giving that one node
        // as the root; with id "A" it holds parentorgid "A", giving A's direct children.
        if(NonUtil.isNon(treenode.getId())) {//若节点ID为空时,查询当前登录用户所在的组织节点
        	sysorg.setOrgid(login.getSysorg().getOrgid());
        }else { //以传入的节点ID查子节点
        	sysorg.setParentorgid(treenode.getId());
        }          
         
        //查询组织机构列表
        ReturnValueDomain<List<SysOrganization>> orgret = orgService.query(sysorg);
        // The service's failure description is copied into this method's result type, because the
        // list type differs from the tree-node list returned here.
        if(orgret.isFail()) {
        	return ret.setFail(orgret.getResultdesc());
        }
        List<SysOrganization> list = orgret.getObject();
        
        //将组织机构转换成树节点对象
        List<TreeNodeDomain> treelist = new ArrayList<TreeNodeDomain>();
        
        // Only id, parent id and name are copied into each node, and nodes keep the order in which
        // the service returned them.
        for(SysOrganization org : list) {
        	TreeNodeDomain treen = new TreeNodeDomain();
        	treen.setId(org.getOrgid());        
        	treen.setPid(org.getParentorgid()); 
        	treen.setName(org.getOrgname());
        	treelist.add(treen);
        }
		// An empty organization list still gives a success result with an empty tree list.
		return ret.setSuccess("组织机构树查询成功",treelist);	
	} 
}
