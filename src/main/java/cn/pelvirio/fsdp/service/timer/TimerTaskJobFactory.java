/*
 * Gives Quartz-built job instances Spring injection: Spring supplies the application context, and
 * each job SpringBeanJobFactory creates is autowired from it.
 */
package cn.pelvirio.fsdp.service.timer;

import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scheduling.quartz.SpringBeanJobFactory;

/**
 * schedulerFactoryBean 的任务工厂：为 Quartz 新建的任务实例（TimerTaskJob）注入 @Autowired 字段
 */
public class TimerTaskJobFactory extends SpringBeanJobFactory implements ApplicationContextAware {
	private ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		this.context = context;
	}

	@Override
	protected Object createJobInstance(TriggerFiredBundle bundle) throws Exception {
		Object job = super.createJobInstance(bundle);
		// Quartz, not Spring, creates the job, so injection happens here; context stays null until
		// setApplicationContext runs, so this factory must be a Spring-managed bean.
		context.getAutowireCapableBeanFactory().autowireBean(job);
		return job;
	}
}
