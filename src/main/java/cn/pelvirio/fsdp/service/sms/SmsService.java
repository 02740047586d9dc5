/*
 * Stores, lists and dispatches SMS records through a named JdbcTemplate, with SQL variants per
 * database. add writes new rows into tb_sys_sms in the pending state. querySendSms reads up to 100
 * due pending rows, oldest effdate first. After the caller has sent them, sendSms copies them into
 * tb_sys_smshis and deletes the originals, so a row keeps being fetched until that hand-off
 * succeeds. query serves paged searches, and ytxsmssend makes one call to the template SMS REST
 * SDK and, on success, records the message in tb_sys_sms_his.
 */
package cn.pelvirio.fsdp.service.sms;

import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSms;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.sms.domain.SmsDomain;
import cn.pelvirio.fsdp.service.sms.domain.SmsListDomain;
import cn.pelvirio.fsdp.service.sms.domain.SmsQueryDomain;

import com.cloopen.rest.sdk.CCPRestSDK;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Scope("singleton")
public class SmsService
{
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	@Resource(name="fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;
	
	@Autowired
	private IDUtil idutil;
	
	/**
	 * smsquerydomain may be null; then no filter is added, and null parameters and null page
	 * settings go to queryForPage.
	 */
	public ReturnValueDomain<PageDomain<SysSms>> query(SmsQueryDomain smsquerydomain)
	{
		ReturnValueDomain<PageDomain<SysSms>> ret = new ReturnValueDomain<PageDomain<SysSms>>();
		
		StringBuffer sql = new StringBuffer("SELECT smsid,phoneno,effdate,smscontent,state,optsn,remark");
		sql.append(" FROM tb_sys_sms a");
		
		SysSms syssms = null;
		PageParamDomain pageparam = null;
		if (NonUtil.isNotNon(smsquerydomain))
		{
			pageparam = smsquerydomain.getPageparam();
			syssms = smsquerydomain.getSyssms();
			
			// SQL Server分页需要指定主键
			if (jdbcTemplate.isSqlserv())
			{
				pageparam.setPrimarykey("smsid");
			}
			
			StringBuffer sbSqlCon = new StringBuffer();
			if (NonUtil.isNotNon(syssms))
			{
			// 短信标识
			if (NonUtil.isNotNon(syssms.getSmsid())) sbSqlCon.append(" AND a.smsid=:smsid");
			// 手机号码
			if (NonUtil.isNotNon(syssms.getPhoneno())) sbSqlCon.append(" AND a.phoneno=:phoneno");
			// 短信内容
			if (NonUtil.isNotNon(syssms.getSmscontent()))
			{
				// Wraps the value in % on the caller's own SysSms, because that object is also the
				// named-parameter source; searching "abc" binds "%abc%".
				syssms.setSmscontent("%" + syssms.getSmscontent() + "%");
				sbSqlCon.append(" AND a.smscontent like :smscontent");
			}
			// 生效时间
			if (NonUtil.isNotNon(syssms.getEffdatebegin())) sbSqlCon.append(" AND a.effdate >= :effdatebegin");
			if (NonUtil.isNotNon(syssms.getEffdateend())) sbSqlCon.append(" AND a.effdate <= :effdateend");
			// 短信状态
			if (NonUtil.isNotNon(syssms.getState())) sbSqlCon.append(" AND a.state=:state");
			// 操作流水号
			if (NonUtil.isNotNon(syssms.getOptsn())) sbSqlCon.append(" AND a.optsn=:optsn");
			// 备注
			if (NonUtil.isNotNon(syssms.getRemark()))
			{
				syssms.setRemark("%" + syssms.getRemark() + "%");
				sbSqlCon.append(" AND a.remark like :remark");
			}
			}
			
			if (NonUtil.isNotNon(sbSqlCon.toString()) && sbSqlCon.length() > 0)
			{
				// Every condition starts with " AND", so only the first is turned into WHERE. For
				// example, setting phoneno and state gives " WHERE a.phoneno=:phoneno AND
				// a.state=:state".
				sql.append(sbSqlCon.toString().replaceFirst("AND", "WHERE"));
			}
		}

		PageDomain<SysSms> page = null;
		try
		{
			page = jdbcTemplate.queryForPage(sql.toString(), syssms, SysSms.class, pageparam);
		}
		catch (Exception e)
		{
			logger.error("查询短信信息失败", e);
			return ret.setFail("查询短信信息失败");
		}
		
		return ret.setSuccess("查询短信信息成功", page);
	}
	
	@Transactional
	public ReturnValueDomain<String> add(SmsListDomain smsListDomain)
	{
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		
		StringBuffer sbSQL = new StringBuffer();
		sbSQL.append("INSERT INTO tb_sys_sms(smsid, phoneno, effdate, smscontent, state, optsn, remark) ");
		sbSQL.append(" VALUES(:smsid, :phoneno, :effdate, :smscontent, :state, :optsn, :remark) ");

		// Every row in the batch shares one operation serial number, while each row gets its own
		// id from the "syssms" sequence. The state is forced to pending whatever the caller sent.
		String optsn = idutil.getOptsn();
		List<SysSms> list = smsListDomain.getSmslist();
		for (SysSms sms : list)
		{
			sms.setOptsn(optsn);
			sms.setSmsid(idutil.getID("syssms"));
			sms.setState("待发送");
			if (NonUtil.isNon(sms.getEffdate()))
			{
				// 如果未使用定时服务，则使用当前时间
				sms.setEffdate(DateUtil.getNowTime("yyyy-MM-dd HH:mm:ss"));
			}
		}
		
		try
		{
			// 插入待发送短信
			jdbcTemplate.batchUpdate(sbSQL.toString(), list);
		}
		catch(Exception e)
		{
			logger.error("短信发送失败", e);
			// Rethrown instead of returned as a fail result, so the failure propagates out of the
			// @Transactional method rather than reaching the success return.
			throw new TransactionException(e);
		}
		return ret.setSuccess("短信发送成功");
	}
	
	public ReturnValueDomain<List<SysSms>> querySendSms()
	{
		ReturnValueDomain<List<SysSms>> ret = new ReturnValueDomain<List<SysSms>>();
		
		// The default text uses now() and LIMIT, and the branches below swap in the date function
		// and row cap for Oracle, DB2 and SQL Server. Each variant returns at most 100 pending
		// rows whose effdate has passed, in effdate order, so scheduled messages wait until they
		// are due.
		String sql = "SELECT smsid,phoneno,effdate,smscontent,state,optsn,remark FROM tb_sys_sms a WHERE state = '待发送' and effdate <= now() order by effdate limit 100";
		if (jdbcTemplate.isOracle())
		{
			sql = "SELECT smsid,phoneno,effdate,smscontent,state,optsn,remark FROM (SELECT smsid,phoneno,effdate,smscontent,state,optsn,remark FROM tb_sys_sms a WHERE state = '待发送' and effdate <= SYSDATE order by effdate) WHERE ROWNUM <= 100";
		}
		else if (jdbcTemplate.isDb2())
		{
			sql = "SELECT smsid,phoneno,effdate,smscontent,state,optsn,remark FROM tb_sys_sms a WHERE state = '待发送' and effdate <= CURRENT TIMESTAMP order by effdate FETCH FIRST 100 ROWS ONLY";
		}
		else if (jdbcTemplate.isSqlserv())
		{
			sql = "SELECT TOP 100 smsid,phoneno,effdate,smscontent,state,optsn,remark FROM tb_sys_sms a WHERE state = '待发送' and effdate <= GETDATE() order by effdate";
		}
		try
		{
			List<SysSms> list = jdbcTemplate.query(sql, SysSms.class);
			// The list is stored before setSuccess, which is called here with only a message.
			ret.setObject(list);
		}
		catch (Exception e)
		{
			logger.error("获取待发送短信失败", e);
			return ret.setFail("获取待发送短信失败:" + e.getMessage());
		}
		
		return ret.setSuccess("获取待发送短信成功");
	}
	
	public ReturnValueDomain<String> sendSms(SmsListDomain smsListDomain)
	{
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		
		// Rows keep their smsid and gain a generated hisid and histime. The state and remark set
		// by the listener are written as they are.
		String sql = "INSERT INTO tb_sys_smshis(smsid, phoneno, effdate, smscontent, state, optsn, remark, hisid, histime) VALUES(:smsid, :phoneno, :effdate, :smscontent, :state, :optsn, :remark, uuid(), now())";
		try
		{
			// 插入已发送短信
			jdbcTemplate.batchUpdate(sql, smsListDomain.getSmslist());

			// 删除待发送短信
			sql = "DELETE FROM tb_sys_sms WHERE smsid = :smsid";
			// The delete runs only after the history insert, so a failed insert leaves the rows
			// pending and the listener fetches them again on its next pass.
			jdbcTemplate.batchUpdate(sql, smsListDomain.getSmslist());
		}
		catch (Exception e)
		{
			logger.error("短信发送失败", e);
			return ret.setFail("短信发送失败");
		}
		return ret.setSuccess("短信发送成功");
	}
	
	@Transactional
	public ReturnValueDomain<String> ytxsmssend(SmsDomain smsDomain)
	{
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        
 		// 服务器IP地址
 		String serveraddr = ConfigureUtil.getParamByName("容联云通讯短信配置", "服务器IP地址");
 		// Each required setting is checked before the SDK client is built, so a missing one
 		// returns a fail result without any network call.
 		if (NonUtil.isNon(serveraddr))
 		{
 			return ret.setFail("容联云通讯服务器IP地址未配置");
 		}
 		// 服务器端口
 		String serverport = ConfigureUtil.getParamByName("容联云通讯短信配置", "服务器端口");
 		if (NonUtil.isNon(serverport))
 		{
 			return ret.setFail("容联云通讯服务器端口未配置");
 		}
 		// 主账号ID
 		String accountid = ConfigureUtil.getParamByName("容联云通讯短信配置", "主账号ID");
 		if (NonUtil.isNon(accountid))
 		{
 			return ret.setFail("容联云通讯主账号ID未配置");
 		}
 		// 主账号TOKEN
 		String accounttoken = ConfigureUtil.getParamByName("容联云通讯短信配置", "主账号TOKEN");
 		if (NonUtil.isNon(accounttoken))
 		{
 			return ret.setFail("容联云通讯主账号TOKEN未配置");
 		}
 		// 应用ID
 		String appid = ConfigureUtil.getParamByName("容联云通讯短信配置", "应用ID_" + smsDomain.getTemplateid());
 		// An app id configured for this specific template id is tried first and the general app id
 		// is the fallback; the call fails only when both are missing.
 		if (NonUtil.isNon(appid))
 		{
 			appid = ConfigureUtil.getParamByName("容联云通讯短信配置", "应用ID");
 			if (NonUtil.isNon(appid))
 			{
 				return ret.setFail("容联云通讯应用ID未配置");
 			}
 		}
 		
 		// 初始化SDK
 		CCPRestSDK restAPI = new CCPRestSDK();
 		restAPI.init(serveraddr, serverport);
 		restAPI.setAccount(accountid, accounttoken);
 		restAPI.setAppId(appid);
 		
 		// 手机号码
 		String phoneno = smsDomain.getPhoneno();
 		// 短信内容
        String[] content = smsDomain.getContent();
        // 短信模板编号
 		String templateid = smsDomain.getTemplateid();	
 		
 		// 调用短信接口
 		HashMap<String, Object> result = restAPI.sendTemplateSMS(phoneno, templateid, content);
 		
 		String sql = "";
 		// Chooses the history insert for the current database. Each variant stamps effdate and
 		// histime from the database clock and stores a fixed success state.
 		if (jdbcTemplate.isMysql())
 		{
 			sql = "INSERT INTO tb_sys_sms_his(smsid, phoneno, effdate, smscontent, state, optsn, hisid, histime) VALUES(:smsid, :phoneno, now(), :smscontent, '成功', 'www.yuntongxun.com', uuid(), now())";
 		}
 		else if (jdbcTemplate.isOracle())
 		{
 			sql = "INSERT INTO tb_sys_sms_his(smsid, phoneno, effdate, smscontent, state, optsn, hisid, histime) VALUES(:smsid, :phoneno, SYSDATE, :smscontent, '成功', 'www.yuntongxun.com', sys_guid(), sysdate)";
 		}
 		else if (jdbcTemplate.isDb2())
 		{
 			sql = "INSERT INTO tb_sys_sms_his(smsid, phoneno, effdate, smscontent, state, optsn, hisid, histime) VALUES(:smsid, :phoneno, SYSDATE, :smscontent, '成功', 'www.yuntongxun.com', CONCAT(hex(RAND()), hex(RAND())), CURRENT TIMESTAMP)";
 		}
 		else if (jdbcTemplate.isSqlserv())
 		{
 			sql = "INSERT INTO tb_sys_sms_his(smsid, phoneno, effdate, smscontent, state, optsn, hisid, histime) VALUES(:smsid, :phoneno, GETDATE(), :smscontent, '成功', 'www.yuntongxun.com', NEWID(), GETDATE())";
 		}
 		
 		// Only a statusCode equal to the string "000000" counts as success.
 		if ("000000".equals(result.get("statusCode")))
 		{
 			//正常返回输出data包体信息（map）
 			try
 			{
 				SysSms syssms = new SysSms();
 				syssms.setPhoneno(phoneno);
 				// The history row records the template id and its arguments, not rendered text.
 				// Its smsid is the message id from the first TemplateSMS entry, and nothing is
 				// recorded when that list is empty.
 				syssms.setSmscontent("短信模板ID：" + templateid + " 短信模板参数：" + Arrays.toString(content));
 				
 				HashMap<String,Object> data = (HashMap<String, Object>) result.get("data");
 				logger.debug(data.toString());
 				List smslist = (List) data.get("TemplateSMS");
 				if (NonUtil.isNotNon(smslist))
 				{
 					String smsMessageSid = (String) ((HashMap<String, Object>) smslist.get(0)).get("smsMessageSid");
 					syssms.setSmsid(smsMessageSid);
 					jdbcTemplate.update(sql, syssms);
 				}
 			}
 			catch (Exception e)
 			{
 				// Errors while recording history are swallowed, so a message the API accepted is
 				// still reported as sent.
 				logger.error("记录短信发送成功日志", e);
 			}
 			
 			return ret.setSuccess("短信发送成功");
 		}
 		else
 		{
 			//异常返回输出错误码和错误信息
 			logger.debug("短信发送失败，错误码=" + result.get("statusCode") +" 错误信息= "+result.get("statusMsg"));
 		}
 		// Concatenating with an empty string turns a missing statusMsg into the text "null" rather
 		// than a null message.
 		return ret.setFail(result.get("statusMsg") + "");
	}
}
