/*
 * Serves the monitoring pages and their JSON data for SQL monitor records, service monitor records
 * and online users, using LogServiceAPProxy. The list handlers only return JSP paths, and each
 * page loads its rows from the matching query endpoint. Each query handler copies the raw asc and
 * desc parameters and the paging settings from PageUtil onto a query domain, then calls the proxy.
 * It returns a failed result unchanged, or passes the page rows and total count through
 * PageUtil.build.
 */
package cn.pelvirio.fsdp.webapp.monitor;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysMonitorservice;
import cn.pelvirio.common.pojo.SysMonitorsql;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.log.LogServiceAPProxy;
import cn.pelvirio.fsdp.service.log.domain.MonitorserviceDomain;
import cn.pelvirio.fsdp.service.log.domain.MonitorserviceQueryDomain;
import cn.pelvirio.fsdp.service.log.domain.MonitorsqlDomain;
import cn.pelvirio.fsdp.service.log.domain.OnlineUserDomain;
import cn.pelvirio.fsdp.service.log.domain.OnlineUserQueryDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/monitor")
public class MonitorAction {
	
	
	
	/**
	 * Returns only the view; the rows come from querySql.
	 */
	@RequestMapping("/sqllist")
	public String sqllist(HttpServletRequest request) throws Exception{
		return "/fsdp/monitor/monitor-sql-list.jsp";
	}
	
	@RequestMapping("/servicelist")
	public String servicelist(HttpServletRequest request) throws Exception{
		return "/fsdp/monitor/monitor-service-list.jsp";
	}
	
	
	@RequestMapping("/onlinelist")
	public String onlinelist(HttpServletRequest request) throws Exception{
		return "/fsdp/monitor/monitor-online-list.jsp";
	}
	
	@RequestMapping("/loginerrorlist")
	public String loginerrorlist(HttpServletRequest request) throws Exception{
		return "/fsdp/monitor/monitor-loginerror-list.jsp";
	}
	
	
	@RequestMapping("/querySql")
	@ResponseBody
	public Object querySql(HttpServletRequest request) throws Exception{
		
		// The sort parameters are passed on as raw strings with no checks, and each is null when
		// the request lacks it.
		String asc=request.getParameter("asc");
		String desc=request.getParameter("desc");
		
		MonitorsqlDomain sqldomain=new MonitorsqlDomain();
		
		// The filter fields for SQL monitor records are bound from the request parameters.
		SysMonitorsql sql=(SysMonitorsql) FormUtil.request2Domain(request, SysMonitorsql.class);
		
		sqldomain.setPageparam(PageUtil.getPageParam(request));
		
		sqldomain.setSysmonitorsql(sql);
		sqldomain.setAsc(asc);
		sqldomain.setDesc(desc);
		
		ReturnValueDomain<PageDomain<SysMonitorsql>> ret=LogServiceAPProxy.querymonitorsql(sqldomain);
		
		// On failure the service result is returned directly, so no page is read.
		if(ret.isFail()){return ret;}
		
		PageDomain<SysMonitorsql> page=ret.getObject();
		
		List<SysMonitorsql> list=page.getDatalist();
		
		// The rows of the current page are combined with the total count for the grid.
		return PageUtil.build(list, page.getRowcount()); 
		
	}
	
	
	@RequestMapping("/queryService")
	@ResponseBody
	public Object queryService(HttpServletRequest request) throws Exception{
		
		String asc=request.getParameter("asc");
		String desc=request.getParameter("desc");
		
		MonitorserviceQueryDomain param=new MonitorserviceQueryDomain();
		
		// Here the filter is bound into a MonitorserviceDomain, which is then wrapped in the query
		// domain.
		MonitorserviceDomain domain=(MonitorserviceDomain) FormUtil.request2Domain(request, MonitorserviceDomain.class);
		
		param.setPageparam(PageUtil.getPageParam(request));
		
		param.setMonitorservice(domain);
		
		param.setAsc(asc);
		
		param.setDesc(desc);
		
		ReturnValueDomain<PageDomain<SysMonitorservice>> ret=LogServiceAPProxy.querymonitorservice(param);
		
		if(ret.isFail()){return ret;}
		
		PageDomain<SysMonitorservice> page=ret.getObject();
		
		List<SysMonitorservice> list=page.getDatalist();
		
		return PageUtil.build(list, page.getRowcount()); 
	}
	
	@RequestMapping("/queryOnline")
	@ResponseBody
	public Object queryOnline(HttpServletRequest request) throws Exception{
		
		 String asc=request.getParameter("asc");
		 
	     String desc=request.getParameter("desc");
	     
	     // The online-user query carries no filter record, only sort order and paging.
	     OnlineUserQueryDomain querydomain=new OnlineUserQueryDomain();
	     
	     querydomain.setAsc(asc);
	     
	     querydomain.setDesc(desc);
	     
	     querydomain.setPageparam(PageUtil.getPageParam(request));
	     
	     ReturnValueDomain<PageDomain<OnlineUserDomain>> ret=LogServiceAPProxy.queryonline(querydomain);
	     
	     if(ret.isFail()){return ret;}
	     
	     PageDomain<OnlineUserDomain> page=ret.getObject();
			
	     List<OnlineUserDomain> list=page.getDatalist();
			
	     // The result has the same grid shape as the other two queries.
	     return PageUtil.build(list, page.getRowcount()); 
	     
	     
	}
	
	
	
	
}
