/*
 * Issues one-time codes and checks them, keyed by session id. graphicscode and smscode each create
 * a code and pass it to saveCode, which sweeps expired entries from the map and then stores the
 * new one. validation looks the code up by the same key and rejects it when it is missing,
 * expired, tied to another business code or different ignoring case. On success it removes the
 * code. The map is kept in CacheUtil under the OPERCODE key and is created once, under a class
 * lock, by getCodemap.
 */
package cn.pelvirio.fsdp.service.oper;

import cn.pelvirio.common.bean.BeanUtil;
import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSms;
import cn.pelvirio.common.pojo.SysSmsidentity;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.oper.domain.OperCodeDomain;
import cn.pelvirio.fsdp.service.sms.adapter.ISmsAdapter;
import cn.pelvirio.fsdp.service.smsidentity.SmsidentityService;
import cn.pelvirio.fsdp.service.smsidentity.domain.SmsidentityDomain;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.captcha.Captcha;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 验证码服务：图片验证码、短信验证码，按SESSIONID保存在缓存中，校验通过一次即失效
 */
@Service
@Scope("singleton")
public class OperService {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/** 验证码缓存：SESSIONID -> 验证码 */
	private final static String OPERCODE_IDENTIFIER = "OPERCODE";
	/** 验证码有效分钟数 */
	private final static int CODE_LIMIT_MINUTES = 10;

	@Autowired
	private SmsidentityService smsidentityService;

	/**
	 * 生成图片验证码，并保存其文本
	 */
	public Captcha graphicscode(OperCodeDomain opercodedomain) {
		// Builder(150, 50) sets the image width and height in pixels; the answer text is what
		// validation later compares.
		Captcha captcha = new Captcha.Builder(150, 50).addText().addBackground().addNoise().build();
		// No session id check here: without one, the code is saved under the empty key that all
		// such requests share.
		saveCode(opercodedomain, captcha.getAnswer(), new Date());
		return captcha;
	}

	/**
	 * 向当前登录用户的手机发送短信验证码，并保存验证码
	 */
	public ReturnValueDomain<String> smscode(OperCodeDomain opercodedomain) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// Unlike graphicscode, a missing session id is refused before any SMS work starts.
		if (NonUtil.isNon(opercodedomain.getSessionid())) {
			return ret.setFail("SESSIONID不能为空");
		}
		LoginDomain logindomain = null;
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		if (NonUtil.isNotNon(attributes)) {
			logindomain = SessionUtil.getLoginDomain(attributes.getRequest());
		}
		if (NonUtil.isNon(logindomain)) {
			return ret.setFail("用户未登录");
		}
		SysUser sysuser = logindomain.getSysuser();
		if (NonUtil.isNon(sysuser.getPhoneno())) {
			return ret.setFail("用户未登记手机号码");
		}
		String smssendbeanname = ConfigureUtil.getParamByName("短信发送配置", "短信发送接口");
		ISmsAdapter adapter = (ISmsAdapter) BeanUtil.getBean(smssendbeanname, null);
		if (NonUtil.isNon(adapter)) {
			return ret.setFail("未配置短信发送接口");
		}
		// 生成并登记短信验证码
		String code = smsidentityService.createRandom(true, 6);
		SysSmsidentity smsidentity = new SysSmsidentity();
		smsidentity.setUserid(sysuser.getUserid());
		smsidentity.setIdentitycontent(code);
		try {
			// The code is registered before sending, so a later send failure still leaves this
			// record behind.
			ReturnValueDomain<SmsidentityDomain> identityret = smsidentityService.insertSmsidentity(smsidentity);
			if (identityret.isFail()) {
				return ret.setFail(identityret.getResultdesc());
			}
		} catch (Exception e) {
			logger.error("生成短信验证码异常", e);
			return ret.setFail("生成短信验证码异常");
		}
		// 发送短信
		SysSms sms = new SysSms();
		sms.setPhoneno(sysuser.getPhoneno());
		// The text quotes CODE_LIMIT_MINUTES, the same constant isExpired uses, so the stated and
		// real lifetimes move together.
		sms.setSmscontent(new StringBuilder("您的验证码为：").append(code).append("，").append(CODE_LIMIT_MINUTES).append("分钟内有效").toString());
		sms.setOrgnode(sysuser.getUserid());
		ReturnValueDomain<String> sendret = adapter.send(sysuser, sms);
		// A null reply counts as failure. On any failure nothing is saved, so an earlier code for
		// this session remains usable until it expires.
		if (NonUtil.isNon(sendret) || sendret.isFail()) {
			return ret.setFail(NonUtil.isNon(sendret) ? "短信发送失败" : sendret.getResultdesc());
		}
		// A caller-supplied createtime starts the ten-minute window; one set nine minutes ago
		// leaves about one minute.
		saveCode(opercodedomain, code, NonUtil.isNon(opercodedomain.getCreatetime()) ? new Date() : opercodedomain.getCreatetime());
		return ret.setSuccess("短信验证码已发送");
	}

	/**
	 * 验证码比对：与SESSIONID保存的验证码一致（给出业务代码时业务代码也须一致）且未过期则通过，通过后失效
	 */
	public ReturnValueDomain<Object> validation(OperCodeDomain opercodedomain) {
		ReturnValueDomain<Object> ret = new ReturnValueDomain<Object>();
		Map<String, OperCodeDomain> codemap = getCodemap();
		String key = key(opercodedomain);
		OperCodeDomain savedcode = codemap.get(key);
		// Missing and expired codes get the same message; an expired entry is also removed.
		if (NonUtil.isNon(savedcode) || isExpired(savedcode, System.currentTimeMillis())) {
			if (NonUtil.isNotNon(savedcode)) codemap.remove(key, savedcode);
			return ret.setFail("验证码已失效，请重新获取");
		}
		// The business code is compared only when the request supplies one. A mismatch here or
		// below leaves the saved entry in place, so a retry can still succeed before expiry.
		if (NonUtil.isNotNon(opercodedomain.getOpcode()) && !opercodedomain.getOpcode().equals(savedcode.getOpcode())) {
			return ret.setFail("验证码错误");
		}
		// Case is ignored, so "aB3" matches "AB3"; a null submitted code never matches.
		if (!savedcode.getVerifycode().equalsIgnoreCase(opercodedomain.getVerifycode())) {
			return ret.setFail("验证码错误");
		}
		// 只能使用一次
		if (!codemap.remove(key, savedcode)) {
			// Reached when the conditional remove finds the key no longer maps to the entry read
			// above, as after a concurrent validation consumed it, so a code passes at most once.
			return ret.setFail("验证码已失效，请重新获取");
		}
		return ret.setSuccess("验证码校验成功");
	}

	/**
	 * 保存验证码（同一SESSIONID只保留最新的一个），并清理过期的验证码
	 */
	private void saveCode(OperCodeDomain opercodedomain, String code, Date createtime) {
		Map<String, OperCodeDomain> codemap = getCodemap();
		long ctime = System.currentTimeMillis();
		Iterator<Map.Entry<String, OperCodeDomain>> entries = codemap.entrySet().iterator();
		while (entries.hasNext()) {
			if (isExpired(entries.next().getValue(), ctime)) entries.remove();
		}
		OperCodeDomain savedcode = new OperCodeDomain();
		savedcode.setOpcode(opercodedomain.getOpcode());
		savedcode.setSessionid(opercodedomain.getSessionid());
		savedcode.setOptsn(opercodedomain.getOptsn());
		savedcode.setVerifycode(code);
		savedcode.setCreatetime(createtime);
		codemap.put(key(opercodedomain), savedcode);
	}

	private String key(OperCodeDomain opercodedomain) {
		return NonUtil.isNon(opercodedomain.getSessionid()) ? "" : opercodedomain.getSessionid();
	}

	private boolean isExpired(OperCodeDomain savedcode, long ctime) {
		// The limit is 10 * 60 * 1000 = 600000 ms with a strict comparison: checked 600000 ms
		// after creation a code is still valid, at 600001 ms it is expired.
		return ctime - savedcode.getCreatetime().getTime() > CODE_LIMIT_MINUTES * 60 * 1000L;
	}

	@SuppressWarnings("unchecked")
	private static synchronized Map<String, OperCodeDomain> getCodemap() {
		Map<String, OperCodeDomain> codemap = (Map<String, OperCodeDomain>) CacheUtil.query(OPERCODE_IDENTIFIER);
		if (codemap == null) {
			codemap = new ConcurrentHashMap<String, OperCodeDomain>();
			CacheUtil.add(OPERCODE_IDENTIFIER, codemap);
		}
		return codemap;
	}
}
