/*
 * Polls the database for due SMS records on a background thread and sends each one through an
 * injected ISmsAdapter. initialize raises the running flag and starts the thread, and destory
 * lowers it, so the loop ends after its current sleep and pass. Each pass may first re-initialise
 * the adapter. It then fetches pending rows from the smsService bean, sends them one by one, and
 * hands the whole batch to sendSms to be moved into history.
 */
package cn.pelvirio.fsdp.service.sms;

import cn.pelvirio.common.bean.BeanUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSms;
import cn.pelvirio.fsdp.service.sms.adapter.ISmsAdapter;
import cn.pelvirio.fsdp.service.sms.domain.SmsListDomain;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 短信监听器
public class SmsListener
{
	private final Logger logger = LoggerFactory.getLogger(getClass());

	// 是否运行
	private volatile boolean isRunning = false;
	// 短信监听时间间隔，秒（轮询待发送短信的时间间隔）
	private int listenerTimes = 1;
	// 短信适配器重新初始化时间间隔，分钟
	private int reinitTimes = 30;
	// 短信管理适配器
	private ISmsAdapter smsAdapter;

	public int getListenerTimes()
	{
		return listenerTimes;
	}
	public void setListenerTimes(int listenerTimes)
	{
		this.listenerTimes = listenerTimes;
	}
	public int getReinitTimes()
	{
		return reinitTimes;
	}
	public void setReinitTimes(int reinitTimes)
	{
		this.reinitTimes = reinitTimes;
	}
	public ISmsAdapter getSmsAdapter()
	{
		return smsAdapter;
	}
	public void setSmsAdapter(ISmsAdapter smsAdapter)
	{
		this.smsAdapter = smsAdapter;
	}
	
	/**
	 * 初始化
	 */
	public void initialize()
	{
		// The flag must be set before start, or the new thread could read false and exit at once.
		isRunning = true;
		start();
	}
	
	/**
	 * 销毁
	 */
	public void destory()
	{
		isRunning = false;
	}
	
	// 监听线程
	private void start()
	{
		Thread thread = new Thread() {
			@Override
			public void run()
			{
				// Checked inside the thread, so a missing adapter only logs an error and ends the
				// thread, while initialize still returns normally.
				if (NonUtil.isNon(smsAdapter))
				{
					logger.error("短信监听器未配置短信管理适配器!");
					return;
				}
				
				int runTimes = 0;
				SmsListDomain smsListDomain = new SmsListDomain();
				while(isRunning)
				{
					// The thread sleeps before each pass, so the first poll happens listenerTimes
					// seconds after start; an interrupt is ignored.
					try { Thread.sleep(listenerTimes * 1000); } catch (InterruptedException e) {}
					
					try
					{
						if (reinitTimes > 0)
						{
							// 判断适配器重新初始化的时间
							runTimes += listenerTimes;
							// runTimes counts elapsed seconds. With listenerTimes 1 and
							// reinitTimes 30, the adapter's init runs on every 1800th pass. A
							// reinitTimes of zero or less skips this block entirely.
							if (runTimes < (reinitTimes * 60))
							{
								// 运行时间小于适配器重新初始化的时间
							}
							else
							{
								runTimes = 0;
								// 运行时间超过适配器重新初始化的时间
								smsAdapter.init();
							}
						}
						
						SmsService smsService = BeanUtil.getBean("smsService", SmsService.class);
						ReturnValueDomain<List<SysSms>> ret = smsService.querySendSms();
						if (ret.getResultcode().equals("SUCCESS"))
						{
							List<SysSms> smslist = ret.getObject();
							// A send that throws is marked failed with the exception message and
							// stays in the list, so it is still written to history with the rest.
							for (SysSms sms : smslist)
							{
								ReturnValueDomain<String> sendret;
								try
								{
									sendret = smsAdapter.send(null, sms);
								}
								catch (Exception ex)
								{
									logger.error("发送异常", ex);
									sms.setState("发送失败");
									sms.setRemark(ex.getMessage());
									continue;
								}
								if (sendret.getResultcode().equals("SUCCESS"))
								{
									sms.setState("发送成功");
								}
								else
								{
									sms.setState("发送失败");
									sms.setRemark(sendret.getResultdesc());
								}
							}
							
							smsListDomain.setSmslist(smslist);
							smsService.sendSms(smsListDomain);
						}
						else
						{
							continue;
						}
					}
					catch(Exception e)
					{
						logger.error("发送异常", e);
					}
				}
			}
		};
		thread.start();
	}
}
