/*
 * Runs one scheduled task each time Quartz fires it, using the SysTimertask stored under "timer"
 * and an optional argument under "data". It resolves a bean from the task's class name and calls
 * the configured public method on it by reflection. Every outcome becomes one execution record
 * sent to TimerTaskService.addexecrec; an exception inside the try yields a FAIL record and an
 * error log rather than reaching Quartz.
 */
package cn.pelvirio.fsdp.service.timer;

import cn.pelvirio.common.bean.BeanUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.fsdp.service.timer.domain.SysTimertask;
import cn.pelvirio.fsdp.service.timer.domain.SysTimertaskrec;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class TimerTaskJob implements Job {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	TimerTaskService timerTaskService;

	/** 
	 * 定时任务执行方法
	 * 执行对应的配置方法
	 * 将执行情况记录至数据库
	 *
	 * @param context
	 * @throws JobExecutionException 
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)  
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		// 获取任务配置信息
		JobDataMap jobDataMap = context.getMergedJobDataMap();
		// The merged map lets trigger data override job data, so a map passed to
		// Scheduler.triggerJob replaces what addJob stored.
		SysTimertask timer = (SysTimertask)jobDataMap.get("timer");

		// 获取可能的参数信息
		Object args = jobDataMap.get("data");

		try {
			//------------------------------------------------------------------------------------------------------------------
			// 任务逻辑 begin
			//------------------------------------------------------------------------------------------------------------------

			// 利用反射调用 bean 的公共方法
			String beanname = timer.getBeanname();
			// 处理 a.b.c.ClassName
			beanname = beanname.lastIndexOf(".") == -1 ? beanname : beanname.substring(beanname.lastIndexOf(".") + 1);
			// 处理首字母小写
			beanname= beanname.substring(0, 1).toLowerCase() + beanname.substring(1);
			// Example: "a.b.c.TimerDemo" loses its package to become "TimerDemo", then "timerDemo"
			// after lowercasing the first letter. An empty beanname makes substring(0, 1) throw,
			// which ends in a FAIL record.
			Object object = BeanUtil.getBean(beanname, null);
			// A public method (declared or inherited) with no parameters is preferred; otherwise one
			// with a single parameter of the same name is used.
			Method method = findMethod(object.getClass(), timer.getMethod());
			// 执行任务定时任务
			Object ret = null;
			if(method.getParameterTypes().length == 0) {
				ret = method.invoke(object);
			}else {
				// args goes in as is, so it is null when no "data" entry was stored.
				ret = method.invoke(object, args);
			}

			//------------------------------------------------------------------------------------------------------------------
			// 任务逻辑 end
			//------------------------------------------------------------------------------------------------------------------

			// 记录任务执行日志
			SysTimertaskrec rec = new SysTimertaskrec();
			rec.setId(timer.getId());
			if(ret instanceof ReturnValueDomain) {
				rec.setState(((ReturnValueDomain<?>)ret).getResultcode());
				rec.setRetmsg(((ReturnValueDomain<?>)ret).getResultdesc());
			}else {
				// Any other return, including null from a void method, counts as success.
				rec.setState("执行成功");
				rec.setRetmsg("执行成功");
			}
			addRecord (rec);
		}catch(Exception e) {
			// 记录任务执行异常日志
			SysTimertaskrec rec = new SysTimertaskrec();
			rec.setId(timer.getId());
			rec.setState("FAIL");
			rec.setRetmsg(e.getMessage());
			addRecord (rec);
			logger.error("定时器任务执行异常：" + timer.toString(), e);
		}
	}

	/**
	 * getMethods returns methods in no particular order, so with several one-parameter overloads
	 * the one chosen is not fixed. When nothing matches, the first lookup's NoSuchMethodException
	 * is rethrown.
	 */
	private Method findMethod(Class<?> clazz, String name) throws NoSuchMethodException {
		try {
			return clazz.getMethod(name);
		} catch (NoSuchMethodException e) {
			for (Method m : clazz.getMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == 1) {
					return m;
				}
			}
			throw e;
		}
	}

	/**
	 * 记录定时器任务执行信息
	 * */
	public void addRecord(SysTimertaskrec rec) {
		// The record is wrapped in a list because addexecrec takes a batch; that call stamps the
		// execid and exectime.
		List<SysTimertaskrec> list = new ArrayList<SysTimertaskrec>();
		list.add(rec);
		timerTaskService.addexecrec(list);
	}
}
