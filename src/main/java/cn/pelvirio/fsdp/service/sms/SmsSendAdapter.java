/*
 * Adapts the ISmsAdapter contract used by the polling listener onto SmsService.ytxsmssend: send
 * does the work, while init and recv return null.
 */
package cn.pelvirio.fsdp.service.sms;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysSms;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.fsdp.service.sms.adapter.ISmsAdapter;
import cn.pelvirio.fsdp.service.sms.domain.SmsDomain;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 短信发送适配器
 */
@Service
@Transactional
@Scope("singleton")
public class SmsSendAdapter implements ISmsAdapter
{
	@Autowired
	private SmsService smsService;
	
	/**
	 * 初始化
	 */
	@Override
	public ReturnValueDomain<String> init()
	{
		return null;
	}

	/**
	 * 发送消息
	 */
	@Override
	public ReturnValueDomain<String> send(SysUser user, SysSms sms)
	{
		// Each SysSms becomes a one-argument template message. The stored text is the only
		// template parameter and the template id is fixed at "7". The user argument is never read.
		SmsDomain smsse = new SmsDomain();
		smsse.setPhoneno(sms.getPhoneno());
		smsse.setTemplateid("7");
		smsse.setContent(new String[]{sms.getSmscontent()});
		return smsService.ytxsmssend(smsse);
	}

	/**
	 * 接收消息
	 */
	@Override
	public ReturnValueDomain<List<SysSms>> recv()
	{
		return null;
	}
}
