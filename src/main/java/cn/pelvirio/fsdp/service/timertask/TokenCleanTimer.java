/*
 * Deletes login tokens older than the configured limit. The limit comes from the login
 * configuration, with a default of 24 hours. The method lists all tokens through TokenUtil,
 * deletes each expired one, and returns a success message with the current time and the number
 * deleted.
 */
package cn.pelvirio.fsdp.service.timertask;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TokenCleanTimer {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	public ReturnValueDomain<String> cleanToken(){
		ReturnValueDomain<String> ret = new ReturnValueDomain<>();
		
		//获取用户的TOKEN最长活动间隔
		String str = ConfigureUtil.getParamByName("登录配置", "TOKEN最长活动时间(小时)");
		// This default stays in effect when the parameter is missing or not an integer, because
		// the parse exception is swallowed.
		int tokenlimithours = 24;
		if(NonUtil.isNotNon(str)) 
		{
			try
			{
				tokenlimithours = Integer.parseInt(str);
			}
			catch(Exception e)
			{
			}
		}
		
		//TOKEN清理数量统计
		int cleancount = 0;
		
		//获取所有的TOKEN，依次判断并清理TOKEN
		PageParamDomain ppd = new PageParamDomain();
		ppd.setPageindex(0);
		ppd.setRownumperpage(-1);
		//注意排序顺序
		PageDomain<LoginDomain> page = TokenUtil.list(ppd,"desc");
		List<LoginDomain> tokenlist = page.getDatalist();
		for(LoginDomain logindomain : tokenlist)
		{
			String token = logindomain.getToken();
			Date logintime = logindomain.getLogintime();
			
			Calendar calendar = Calendar.getInstance();
			// Expiry is measured from the login time: with a 24-hour limit, a token created at
			// 10:00 is deleted on any run after 10:00 the next day.
			calendar.setTime(logintime);
			calendar.add(Calendar.HOUR_OF_DAY, tokenlimithours);
			Date limitlogintime = calendar.getTime();
			
			// The current time is taken again for each token, so a long run compares each token
			// against the moment it is checked.
			Date currentdate = new Date();
			if(limitlogintime.getTime()-currentdate.getTime()<0)
			{
				TokenUtil.delete(token);
				++cleancount;
			}
		}
		logger.debug(new StringBuilder().append("清理TOKEN ").append(cleancount).append(" 个").toString());
		return ret.setSuccess(new StringBuilder().append(new Date()).append(" 共清理TOKEN ").append(cleancount).append(" 个").toString());
	}
}
