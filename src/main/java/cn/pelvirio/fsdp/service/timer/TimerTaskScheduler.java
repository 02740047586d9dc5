/*
 * Keeps the Quartz schedule in step with the timer task rows. start must run first: it stores the
 * scheduler from SchedulerFactoryBean in the field that every other method uses, wipes the
 * schedule, and then schedules each row from TimerTaskService.loadtimertask. Each task maps to one
 * TimerTaskJob detail and one cron trigger, both keyed with the task id as name and group, and the
 * task object travels in the job data under "timer". Every method logs scheduler failures and
 * swallows them, so callers get no error signal.
 */
package cn.pelvirio.fsdp.service.timer;

import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.service.timer.domain.SysTimertask;

import java.util.HashSet;
import java.util.List;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.stereotype.Component;

/**
 * 定时器任务统一管理调度
 * */
@Component
public class TimerTaskScheduler {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	TimerTaskService timerTaskService;

	@Autowired
	SchedulerFactoryBean schedulerFactoryBean;
	
	/**
	 * This stays null until start runs; the job methods called before that hit a
	 * NullPointerException that their catch blocks only log.
	 */
	private Scheduler scheduler=null;
	
	// 任务服务初始化
	public void start() {
		scheduler = schedulerFactoryBean.getScheduler();
		
		// 清除全部定时器信息
		try {
			// clear removes every job, trigger and calendar in this scheduler, so tasks added at
			// runtime return only if their rows still exist.
			scheduler.clear();
		} catch (SchedulerException e) {
			logger.error("定时任务清除异常",e);
		}

		// 获取数据库中定时器计划
		ReturnValueDomain<List<SysTimertask>> ret = timerTaskService.loadtimertask();
		// When loading reports FAIL, start stops here and the schedule stays empty after the clear
		// above.
		if(ret.getResultcode().equals("FAIL")) {
			logger.error(ret.getResultdesc());
			return;
		}
		List<SysTimertask> list = ret.getObject();
		for(SysTimertask timer : list) {
			// No arguments are passed at startup, so methods that take one parameter receive null.
			addJob(timer, null);
		}
	}
	
	/**
	 * 增加一个任务
	 * @param timertask
	 * @param args
	 */
	public void addJob(SysTimertask timertask, Object args) {

		// Using the id for both name and group keeps keys unique as long as ids are unique.
		String jobName = timertask.getId();      // 任务名称
		String jobGroup = timertask.getId();     // 任务组名
		String cronExpression = timertask.getCron(); // cron表达式
		String jobDescription = timertask.getName(); // 任务描述
		// The trigger description records when this trigger was built.
		String createTime = DateUtil.getNowTime(); // 触发器描述信息
		
        try {
        	// 任务名称和组构成任务key
        	if(checkExists(jobName, jobGroup)) {
        		// Existence is judged by the trigger key; a duplicate add is only logged.
        		logger.error("任务已经存在:{}",timertask);
        		return;
        	}
            // 定义Trigger
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);

            // 定义JobKey
            JobKey jobKey = JobKey.jobKey(jobName, jobGroup);

            // 定义CronSchedule
            CronScheduleBuilder schedBuilder = CronScheduleBuilder.cronSchedule(cronExpression)
                    .withMisfireHandlingInstructionDoNothing();

            // 按新的cronExpression表达式构建一个新的trigger
            CronTrigger trigger = (CronTrigger) TriggerBuilder.newTrigger().withIdentity(triggerKey).withDescription(createTime).withSchedule(schedBuilder).build();
            // The trigger skips missed firings and waits for the next cron time. An invalid cron
            // expression makes cronSchedule throw into the catch below, which leaves the task
            // unscheduled with only a log entry.
            JobDetail jobDetail = JobBuilder.newJob(TimerTaskJob.class).withIdentity(jobKey).withDescription(jobDescription).build();

            // 任务作业信息，使用这个可以通过context获取触发器携带的参数信息
            jobDetail.getJobDataMap().put("timer", timertask);
            // args is stored only when NonUtil.isNotNon accepts it; otherwise TimerTaskJob reads
            // null for "data".
            if(NonUtil.isNotNon(args)) {
            	jobDetail.getJobDataMap().put("data", args);
            }
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (Exception e) {
            logger.error("定时任务增加异常", e);
        }
    }

    /**
     * 修改一个任务的触发时间
     * @param timertask
     * @param args
     */
    public void modifyJob ( SysTimertask timertask, Object args) {
    	String jobName = timertask.getId();      // 任务名称
		String jobGroup = timertask.getId();     // 任务组名
		String cronExpression = timertask.getCron(); // cron表达式
		String jobDescription = timertask.getName(); // 任务描述
		String createTime = DateUtil.getNowTime(); // 触发器描述信息
		
        try {
        	// Unlike addJob, this refuses a task that is not yet scheduled and does not add it.
        	if(!checkExists(jobName, jobGroup)) {
        		logger.error("任务不存在:{}",timertask);
        		return;
        		
        	}
            // 定义Trigger
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);

            // 定义JobKey
            JobKey jobKey = new JobKey(jobName, jobGroup);

            // 定义CronSchedule
            CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder.cronSchedule(cronExpression)
                    .withMisfireHandlingInstructionDoNothing();

            // 按新的cronExpression表达式重新构建trigger
            CronTrigger cronTrigger = (CronTrigger) TriggerBuilder.newTrigger().withIdentity(triggerKey).withDescription(createTime).withSchedule(cronScheduleBuilder).build();

            // 修改一个任务的触发时间
            // jobName任务名称，jobGroup任务组名，是固定值或者唯一值
            // cron表达式，定时任务触发时间
            JobDetail jobDetail = scheduler.getJobDetail(jobKey);
            // getJobBuilder starts from the stored detail and keeps its class, key and data map,
            // so an earlier "data" entry survives when args is empty. Only the description
            // changes.
            jobDetail = jobDetail.getJobBuilder().withDescription(jobDescription).build();
            // 任务作业信息，使用这个可以通过context获取触发器携带的参数信息
            jobDetail.getJobDataMap().put("timer", timertask);
            if(NonUtil.isNotNon(args)) {
            	jobDetail.getJobDataMap().put("data", args);
            }
            HashSet<Trigger> triggerSet = new HashSet<>();
            triggerSet.add(cronTrigger);
            // With replace set to true, the stored job and the trigger with the same key are
            // overwritten in one call, so the new cron and the new "timer" object take effect
            // together.
            scheduler.scheduleJob(jobDetail, triggerSet, true);
        } catch (Exception e) {
            logger.error("定时任务更新异常", e);
        }
    }

    /**
     * 移除一个任务
     * @param timertask
     */
    public void deleteJob( SysTimertask timertask) {
    	String jobName = timertask.getId();      // 任务名称
		String jobGroup = timertask.getId();     // 任务组名
		
        try {
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);

            // 任务不存在直接返回
            if(!checkExists(jobName, jobGroup)) {
            	return;
            }
            scheduler.pauseTrigger(triggerKey);
            // Unscheduling the only trigger also deletes the job detail, because addJob never
            // makes it durable. checkExists then returns false, and addJob can recreate the task.
            scheduler.unscheduleJob(triggerKey);
        } catch (Exception e) {
            logger.error("定时任务删除异常", e);
        }
    }

    /**
     * 暂停一个job
     * @param timertask
     */
    public void pauseJob( SysTimertask timertask) {
    	String jobName = timertask.getId();      // 任务名称
		String jobGroup = timertask.getId();     // 任务组名
        try {
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);

            // 任务不存在直接返回
            if(!checkExists(jobName, jobGroup)) {
            	return;
            }
            // Pausing affects only the trigger; the job detail and its data stay stored.
            scheduler.pauseTrigger(triggerKey);
        } catch (Exception e) {
            logger.error("定时任务暂时异常", e);
        }
    }

    /**
     * 恢复一个job
     * @param timertask
     */
    public void resumeJob( SysTimertask timertask) {
    	String jobName = timertask.getId();      // 任务名称
		String jobGroup = timertask.getId();     // 任务组名

        try {
            TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);

            // 任务不存在直接返回
            if(!checkExists(jobName, jobGroup)) {
            	return;
            }
            // Resuming applies the trigger's do-nothing misfire rule, so any firings missed while
            // paused are skipped.
            scheduler.resumeTrigger(triggerKey);
        } catch (Exception e) {
            logger.error("定时任务重新开始异常", e);
        }
    }

     // 判断定时器job 是否存在
    public boolean checkExists(String jobName, String jobGroup) throws SchedulerException {
        TriggerKey triggerKey = TriggerKey.triggerKey(jobName, jobGroup);
        // This checks the trigger key, not the job key, so a job detail without its trigger counts
        // as absent.
        return scheduler.checkExists(triggerKey);
    }

    /**
     * 立刻执行一个任务
     * @param timertask
     * @param args
     */
    public void triggerJob( SysTimertask timertask, Object args) {
    	String jobName = timertask.getId();      // 任务名称
		String jobGroup = timertask.getId();     // 任务组名
		String jobDescription = timertask.getName(); // 任务描述

        try {
            JobKey jobKey = new JobKey(jobName, jobGroup);

            // There is no existence check: for an unknown id getJobDetail returns null, and the
            // resulting NullPointerException is only logged.
            JobDetail jobDetail = scheduler.getJobDetail(jobKey);
            jobDetail.getJobBuilder().withDescription(jobDescription);
            // 任务作业信息，使用这个可以通过context获取触发器携带的参数信息
            jobDetail.getJobDataMap().put("timer", timertask);
            if(NonUtil.isNotNon(args)) {
            	jobDetail.getJobDataMap().put("data", args);
            }
            // This fires once at once, outside the cron schedule. The map's entries reach
            // TimerTaskJob through the merged job data.
            scheduler.triggerJob(jobKey, jobDetail.getJobDataMap());
        } catch (Exception e) {
            logger.error("任务调度执行异常", e);
        }
    }
}
