/*
 * HTTP endpoints under service/pelvirio/timer for managing scheduled tasks and reading their run
 * records. Each handler follows the same path: it parses the request into a domain object with
 * JsonUtil, checks the required fields, and hands persistence to TimerTaskService. After a write
 * succeeds, add, update and delete also bring the live TimerTaskScheduler into line with the
 * change. If parsing fails, the error is logged and returned as a failed ReturnValueDomain instead
 * of being thrown.
 */
package cn.pelvirio.fsdp.service.timer;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.service.timer.domain.SysTimertask;
import cn.pelvirio.fsdp.service.timer.domain.SysTimertaskrec;
import cn.pelvirio.fsdp.service.timer.domain.TimerTaskListDomain;
import cn.pelvirio.fsdp.service.timer.domain.TimertaskQueryDomain;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("service/pelvirio/timer")
public class TimerTaskServiceAP {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	private TimerTaskService timertaskService;
	
	@Autowired
	private TimerTaskScheduler timerTaskScheduler;
	
	/**
	 * Reads a TimertaskQueryDomain from the request and passes it straight to the service. The
	 * service builds the paged result, so this method does no validation of its own.
	 */
	@Proxy(method="query",inarg="TimertaskQueryDomain",outarg="ReturnValueDomain<PageDomain<SysTimertask>>")
	@ResponseBody
	@RequestMapping("/query")
	public ReturnValueDomain<PageDomain<SysTimertask>> query(HttpServletRequest request){
		ReturnValueDomain<PageDomain<SysTimertask>> ret = new ReturnValueDomain<>();
		TimertaskQueryDomain querydomain = null;
		try
		{
			querydomain = JsonUtil.request2Domain(request, TimertaskQueryDomain.class);
		}
		catch(Exception e)
		{
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		return timertaskService.query(querydomain);
	}
	
	/**
	 * Saves a batch of new tasks and then schedules them. Field checks and cron syntax checks both
	 * finish before anything is saved, so a bad entry rejects the whole batch and nothing is
	 * stored.
	 */
	@Proxy(method="add",inarg="TimerTaskListDomain",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/add")
	public ReturnValueDomain<String> add(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<>();
		TimerTaskListDomain timertasklistdomain = null;
		try
		{
			timertasklistdomain = JsonUtil.request2Domain(request, TimerTaskListDomain.class);
		}
		catch(Exception e)
		{
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		// The same list is used for validation, the cron check and, after the save, for
		// registering the jobs.
		List<SysTimertask> timertasklist = timertasklistdomain.getTimertasklist();
		
		List<ValidateItem> items = new ArrayList<>();
		items.add(new ValidateItem("name","定时任务名称",false,DataType.STRING));
		items.add(new ValidateItem("beanname","bean类名",false,DataType.STRING));
		items.add(new ValidateItem("method","bean类方法名",false,DataType.STRING));
		items.add(new ValidateItem("cron","CRON定时配置",false,DataType.STRING));
		
		// Each task must supply name, beanname, method and cron as strings. A failing result is
		// returned unchanged to the caller.
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(timertasklist, items);
		if(validret.isFail()) return validret;
		
		//验证CRON表达式合法性
		try
		{
			for(SysTimertask timertask : timertasklist)
			{
				String cron = timertask.getCron();
				CronTrigger trigger = new CronTrigger(cron);
				logger.debug(trigger.getExpression());
			}
		}
		catch(Exception ex)
		{
			// The parser's exception message is added to the failure text, so the caller can see
			// which part of the expression was wrong.
			return ret.setFail(new StringBuilder("CRON表达式错误：").append(ex.getMessage()).toString());
		}
		
		// Jobs are added only if the service reports success, so a failed insert leaves the
		// running schedule unchanged.
		ReturnValueDomain<String> addret = timertaskService.add(timertasklistdomain);
		// 新增的任务即时加入运行中的调度
		if(addret.isSuccess()) for(SysTimertask timertask : timertasklist) timerTaskScheduler.addJob(timertask, null);
		return addret;
	}
	
	/**
	 * Same required fields as add, plus id. The scheduler is updated only after the service
	 * reports success.
	 */
	@Proxy(method="update",inarg="TimerTaskListDomain",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/update")
	public ReturnValueDomain<String> update(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<>();
		TimerTaskListDomain timertasklistdomain = null;
		try
		{
			timertasklistdomain = JsonUtil.request2Domain(request, TimerTaskListDomain.class);
		}
		catch(Exception e)
		{
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		List<SysTimertask> timertasklist = timertasklistdomain.getTimertasklist();
		
		List<ValidateItem> items = new ArrayList<>();
		items.add(new ValidateItem("id","定时任务ID",false,DataType.STRING));
		items.add(new ValidateItem("name","定时任务名称",false,DataType.STRING));
		items.add(new ValidateItem("beanname","bean类名",false,DataType.STRING));
		items.add(new ValidateItem("method","bean类方法名",false,DataType.STRING));
		items.add(new ValidateItem("cron","CRON定时配置",false,DataType.STRING));
		
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(timertasklist, items);
		if(validret.isFail()) return validret;
		
		ReturnValueDomain<String> updateret = timertaskService.update(timertasklistdomain);
		// the row keeps its beanname, so the job is rescheduled with the task as the row now holds it
		if(updateret.isSuccess()) for(SysTimertask timertask : timertasklist) {
			// Each submitted task is used as a query filter. Every stored row it matches is passed
			// to modifyJob, so the rescheduled job uses the persisted values, not the request
			// object.
			TimertaskQueryDomain querydomain = new TimertaskQueryDomain();
			querydomain.setTimertask(timertask);
			for(SysTimertask row : timertaskService.query(querydomain).getObject().getDatalist()) timerTaskScheduler.modifyJob(row, null);
		}
		return updateret;
	}
	
	/**
	 * Only id is required. Once the service confirms the delete, each listed task's job is removed
	 * from the scheduler.
	 */
	@Proxy(method="delete",inarg="TimerTaskListDomain",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/delete")
	public ReturnValueDomain<String> delete(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<>();
		
		TimerTaskListDomain timertasklistdomain = null;
		try
		{
			timertasklistdomain = JsonUtil.request2Domain(request, TimerTaskListDomain.class);
		}
		catch(Exception e)
		{
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		List<ValidateItem> items = new ArrayList<>();
		items.add(new ValidateItem("id","定时任务ID",false,DataType.STRING));
		
		ReturnValueDomain<String> validret = ValidateUtil.checkForList(timertasklistdomain.getTimertasklist(), items);
		if(validret.isFail()) return validret;
		
		ReturnValueDomain<String> deleteret = timertaskService.delete(timertasklistdomain);
		if(deleteret.isSuccess()) for(SysTimertask timertask : timertasklistdomain.getTimertasklist()) timerTaskScheduler.deleteJob(timertask);
		return deleteret;
	}
	
	/**
	 * Parses a TimertaskQueryDomain and returns the service's paged SysTimertaskrec list, handling
	 * parse failures the same way as query.
	 */
	@Proxy(method="querylog",inarg="TimertaskQueryDomain",outarg="ReturnValueDomain<PageDomain<SysTimertaskrec>>")
	@ResponseBody
	@RequestMapping("/querylog")
	public ReturnValueDomain<PageDomain<SysTimertaskrec>> querylog(HttpServletRequest request){
		ReturnValueDomain<PageDomain<SysTimertaskrec>> ret = new ReturnValueDomain<>();
		TimertaskQueryDomain querydomain = null;
		try
		{
			querydomain = JsonUtil.request2Domain(request, TimertaskQueryDomain.class);
		}
		catch(Exception e)
		{
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		return timertaskService.querylog(querydomain);
	}
	
}
