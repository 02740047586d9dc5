/*
 * Exposes the SMS service over HTTP under /service/pelvirio/sms. Each handler turns the request
 * into a domain object via JsonUtil, returns a fail result if that parsing throws, and otherwise
 * delegates to SmsService. add also splits and validates the list before queueing it, so
 * SmsService.add receives one phone number per record.
 */
package cn.pelvirio.fsdp.service.sms;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSms;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.service.sms.domain.SmsDomain;
import cn.pelvirio.fsdp.service.sms.domain.SmsListDomain;
import cn.pelvirio.fsdp.service.sms.domain.SmsQueryDomain;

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

@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/sms")
public class SmsServiceAP
{
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private SmsService smsService;
	
	@Permission(permission = "FSDP_SMS_02")
	@Proxy(method = "query", inarg = "SmsQueryDomain", outarg = "ReturnValueDomain<PageDomain<SysSms>>")
	@ResponseBody
	@RequestMapping(value = "/query")
	public ReturnValueDomain<PageDomain<SysSms>> query(HttpServletRequest request)
	{
		ReturnValueDomain<PageDomain<SysSms>> ret = new ReturnValueDomain<PageDomain<SysSms>>();
		
		// 请求参数解析
		SmsQueryDomain smsquerydomain = null;
		try
		{
			smsquerydomain = (SmsQueryDomain)JsonUtil.request2Domain(request, SmsQueryDomain.class);
		}
		catch(Exception e)
		{
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// 业务调用
		ret = smsService.query(smsquerydomain);
		
		return ret;
	}
	
	@Permission(permission = "FSDP_SMS_01")
	@Proxy(method = "add", inarg = "SmsListDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/add")
	public ReturnValueDomain<String> add(HttpServletRequest request)
	{
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		
		// 请求参数解析
		SmsListDomain smslistdomain = null;
		try
		{
			smslistdomain = (SmsListDomain)JsonUtil.request2Domain(request, SmsListDomain.class);
		}
		catch(Exception e)
		{
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// 按号码拆分短信
		List<SysSms> smslist = new ArrayList<SysSms>();
		List<SysSms> _smslist = smslistdomain.getSmslist();
		// A missing list fails here, while an empty one passes on to validation.
		if (_smslist == null) return ret.setFail("短信列表不能为空");
		for (SysSms syssms : _smslist)
		{
			// Records without a phone number are dropped rather than rejected.
			if (NonUtil.isNon(syssms.getPhoneno())) continue;
			
			// Full-width commas are normalised first, so "a，b,c" splits into three numbers. Each
			// number becomes a new record that is trimmed and shares the original content and
			// effdate; blank pieces are skipped.
			String phonenos = syssms.getPhoneno().replaceAll("，", ",");
			String[] phoneAry = phonenos.split(",");
			for (String phoneno : phoneAry)
			{
				if (NonUtil.isNon(phoneno)) continue;

				SysSms sms = new SysSms();
				sms.setPhoneno(phoneno.trim());
				sms.setSmscontent(syssms.getSmscontent());
				sms.setEffdate(syssms.getEffdate());
				smslist.add(sms);		
			}
		}
		
		// 参数校验
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// Validation runs on the split list, so each number is checked on its own as a cell phone.
		// Any failure ends the request before anything is stored.
		items.add(new ValidateItem("phoneno", "接收号码", false, DataType.CELLPHONE));
		items.add(new ValidateItem("smscontent", "短信内容", false, DataType.STRING));
		items.add(new ValidateItem("effdate", "定时发送时间", true, DataType.DATE));
		ret = ValidateUtil.checkForList(smslist, items);
		if (ret.isFail()) return ret;
		
		// The split list replaces the request's original list before the domain is handed to add.
		smslistdomain.setSmslist(smslist);
		
		// 短信发送
		ret = smsService.add(smslistdomain);
		
		return ret;
	}
	
	@Proxy(method = "ytxsmssend", inarg = "SmsDomain", outarg = "ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/ytxsmssend")
	public ReturnValueDomain<String> ytxsmssend(HttpServletRequest request)
	{
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		
		// 请求参数解析
		SmsDomain smsdomain = null;
		try
		{
			smsdomain = (SmsDomain)JsonUtil.request2Domain(request, SmsDomain.class);
		}
		catch(Exception e)
		{
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// 短信发送
		ret = smsService.ytxsmssend(smsdomain);
		
		return ret;
	}
}
