/*
 * Spring MVC controller under /pelvirio/timer that returns JSP view names for the timer task pages
 * and answers JSON requests for timer tasks and their run logs. Each JSON endpoint binds request
 * parameters into a SysTimertask, wraps it in a query or list domain, and calls a static method on
 * TimerTaskServiceAPProxy. A failed service result goes back to the client unchanged. A successful
 * paged result is reshaped by PageUtil.build from the page's data list and row count. The class
 * has no fields, so its singleton scope shares no state between requests.
 */
package cn.pelvirio.fsdp.webapp.timer;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.protocol.FormUtil;
import cn.pelvirio.fsdp.service.timer.TimerTaskServiceAPProxy;
import cn.pelvirio.fsdp.service.timer.domain.SysTimertask;
import cn.pelvirio.fsdp.service.timer.domain.SysTimertaskrec;
import cn.pelvirio.fsdp.service.timer.domain.TimerTaskListDomain;
import cn.pelvirio.fsdp.service.timer.domain.TimertaskQueryDomain;
import cn.pelvirio.fsdp.webapp.common.utils.PageUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("/pelvirio/timer")
public class TimerTaskAction{


	/**
	 * 定时任务展示页面
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/list")
	public String list(HttpServletRequest request)throws Exception{
		return "/fsdp/timer/list.jsp";
	}

	/**
	 * 定时任务查询
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/query")
	@ResponseBody
	public Object query(HttpServletRequest request)throws Exception{
		// Every bound request field becomes part of the filter. Unlike querylog, no
		// PageParamDomain is attached to the query domain here.
		SysTimertask timertask=(SysTimertask) FormUtil.request2Domain(request, SysTimertask.class);
		TimertaskQueryDomain querydomain=new TimertaskQueryDomain();
		querydomain.setTimertask(timertask);
		ReturnValueDomain<PageDomain<SysTimertask>> ret=TimerTaskServiceAPProxy.query(querydomain);
		// Returning the failed result as is passes the service's own failure message through to
		// the caller.
		if(ret.isFail())
			return ret;
		// getObject returns the payload untyped, so it must be cast back to the page type before
		// its rows and total can be read.
		PageDomain<SysTimertask> page=(PageDomain<SysTimertask>)ret.getObject();
		return PageUtil.build(page.getDatalist(), page.getRowcount());
	}


	/**
	 * 定时任务增加
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/add")
	@ResponseBody
	public Object add(HttpServletRequest request)throws Exception{
		SysTimertask timertask=(SysTimertask) FormUtil.request2Domain(request, SysTimertask.class);
		// The service works on lists, so the one task built from the form is wrapped in a
		// one-element list.
		TimerTaskListDomain listdomain=new TimerTaskListDomain();
		List<SysTimertask> timertasklist=new ArrayList<>();
		timertasklist.add(timertask);
		listdomain.setTimertasklist(timertasklist);
		ReturnValueDomain<String> ret=TimerTaskServiceAPProxy.add(listdomain);
		return ret;
	}


	/**
	 * 通过id查询
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/querybyid")
	@ResponseBody
	public Object queryById(HttpServletRequest request)throws Exception{
		// Reuses the general query with the bound fields as the filter rather than calling a
		// separate lookup, then keeps only the first row.
		SysTimertask timertask=(SysTimertask) FormUtil.request2Domain(request, SysTimertask.class);
		TimertaskQueryDomain querydomain=new TimertaskQueryDomain();
		querydomain.setTimertask(timertask);
		ReturnValueDomain<PageDomain<SysTimertask>> ret=TimerTaskServiceAPProxy.query(querydomain);
		if(ret.isFail())
			return ret;
		PageDomain<SysTimertask> page=(PageDomain<SysTimertask>)ret.getObject();
		// If the list is empty, the service's own result is switched to a failure with the message
		// "no data". Otherwise a new result carries row 0. For example, with three matching rows
		// only the first is returned.
		ReturnValueDomain<SysTimertask> tret=new ReturnValueDomain<>();
		if(NonUtil.isNon(page.getDatalist()))
			return ret.setFail("查询无数据");
		return tret.setSuccess("查询成功",page.getDatalist().get(0));
	}
	
	

	
	@RequestMapping("/modifypage")
	public Object modifypage(HttpServletRequest request)throws Exception{
		return "/fsdp/timer/modify.jsp";
	}
	

	
	/**
	 * 定时任务修改
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/modify")
	@ResponseBody
	public Object modify(HttpServletRequest request)throws Exception{
		SysTimertask timertask=(SysTimertask) FormUtil.request2Domain(request, SysTimertask.class);
		TimerTaskListDomain listdomain=new TimerTaskListDomain();
		List<SysTimertask> timertasklist=new ArrayList<>();
		timertasklist.add(timertask);
		listdomain.setTimertasklist(timertasklist);
		// Same single-element wrapping as add, sent to the update call.
		ReturnValueDomain<String> ret=TimerTaskServiceAPProxy.update(listdomain);
		return ret;
	}
	
	
	/**
	 * 定时任务删除
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/delete")
	@ResponseBody
	public Object delete(HttpServletRequest request)throws Exception{
		SysTimertask timertask=(SysTimertask) FormUtil.request2Domain(request, SysTimertask.class);
		TimerTaskListDomain listdomain=new TimerTaskListDomain();
		List<SysTimertask> timertasklist=new ArrayList<>();
		timertasklist.add(timertask);
		listdomain.setTimertasklist(timertasklist);
		// Deletes exactly the one task bound from the request, by whatever fields the form
		// supplied.
		ReturnValueDomain<String> ret=TimerTaskServiceAPProxy.delete(listdomain);
		return ret;
	}
	
	
	
	/**
	 * 转到定时任务详细信息展示页面
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/detail")
	public Object detail(HttpServletRequest request)throws Exception{
		return "/fsdp/timer/detail.jsp";
	}

	
	
	/**
	 * 查询日志信息
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/querylog")
	@ResponseBody
	public Object timerlog(HttpServletRequest request)throws Exception{
		// Only the "id" parameter is copied into the filter task. Other form fields are ignored
		// for the log lookup.
		String id=request.getParameter("id");
		SysTimertask timertask=new SysTimertask();
		timertask.setId(id);
		// Paging comes from the request through PageUtil, so the log list can be paged, whereas
		// the task query above sets no paging.
		PageParamDomain pageparam=PageUtil.getPageParam(request);
		TimertaskQueryDomain querydomain=new TimertaskQueryDomain();
		querydomain.setTimertask(timertask);
		querydomain.setPageparam(pageparam);
		// Returns a page of SysTimertaskrec rows rather than tasks, reshaped the same way as the
		// task query.
		ReturnValueDomain<PageDomain<SysTimertaskrec>> ret=TimerTaskServiceAPProxy.querylog(querydomain);
		if(ret.isFail())
			return ret;
		PageDomain<SysTimertaskrec> page=(PageDomain<SysTimertaskrec>)ret.getObject();
		return PageUtil.build(page.getDatalist(), page.getRowcount());
	}
	
	
	

	/**
	 * View-only handler, like list, detail and modifypage.
	 */
	@RequestMapping("/addpage")
	public Object addpage(HttpServletRequest request)throws Exception{
		return "/fsdp/timer/add.jsp";
	}
	
	@RequestMapping("/timelogpage")
	public Object timelogpage(HttpServletRequest request)throws Exception{
		return "/fsdp/timer/timerlog.jsp";
	}
}
