/*
 * Stores one-time SMS verification codes and produces the random strings used as those codes.
 * createRandom builds a string from either a digit table or a digit-plus-lowercase table.
 * insertSmsidentity writes one row for a code the caller has already placed on the entity,
 * stamping a fresh operation serial and id first. The row becomes effective at the database's
 * current time, expires ten minutes later, and starts with state '0'.
 */
package cn.pelvirio.fsdp.service.smsidentity;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysSmsidentity;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.smsidentity.domain.SmsidentityDomain;

import java.security.SecureRandom;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统短信验证 服务组件
 */
@Service
@Scope("singleton")
public class SmsidentityService {

	/*** 日志 **/
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/*** 验证码随机数生成器 ***/
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/*** jdbc操作对象 ***/
    @Resource(name = "fsdpJdbcTemplate")
    private JdbcTemplate jdbcTemplate;

    /*** 序号生成器 ***/
	@Autowired
	private IDUtil idutil;
    
	/***
	 * 新增
	 * 
	 * @param syssmsidentity
	 * @return
	 */
	@Transactional
	public ReturnValueDomain<SmsidentityDomain> insertSmsidentity(SysSmsidentity syssmsidentity){
		ReturnValueDomain<SmsidentityDomain> ret = new ReturnValueDomain();

		StringBuffer straddSql = new StringBuffer();
		straddSql.append(" INSERT INTO tb_sys_smsidentity (optsn,smsid,userid,identitycontent,efftime,exptime,state,createtime,remark) ");
		// The validity window is computed in SQL, so both timestamps come from the database clock:
		// a row created at 12:00 expires at 12:10.
		straddSql.append("  VALUES (:optsn,:smsid,:userid,:identitycontent,NOW(),DATE_ADD(NOW(),INTERVAL '10' MINUTE),'0',NOW(),'') ");
		
		// The serial and id are assigned here and overwrite any the caller set, so the :optsn and
		// :smsid placeholders always get newly generated values.
		syssmsidentity.setOptsn(idutil.getOptsn());
		syssmsidentity.setSmsid(idutil.getID("syssmsidentity"));
		
        int result = 0;
        try{
        	result = jdbcTemplate.update(straddSql.toString(), syssmsidentity);
			// A zero row count is reported as a plain failure result, not as an exception.
			if( result == 0 ) 
				return ret.setFail("生成短息验证码失败");
        } catch (Exception e) {
			logger.error("生成短息验证码失败", e);
			// Any database error is logged and rethrown wrapped, so it leaves this transactional
			// method as an exception instead of a failure result.
			throw new TransactionException(e);
        }
        // On success only a message is set; no SmsidentityDomain is attached to the result.
        return ret.setSuccess("生成短息验证码成功!");
	}
	
	/***
	 * 生成随机序列
	 * 
	 * @param numberFlag 是否产生纯数字序列
	 * @param length 序列长度
	 * @return
	 */
	public String createRandom(boolean numberFlag, int length){
		String retStr = "";
		// The alphanumeric table leaves out 'l' and 'o', giving 34 characters against 10 for the
		// numeric one.
		String strTable = numberFlag ? "1234567890" : "1234567890abcdefghijkmnpqrstuvwxyz";
		int len = strTable.length();
		// bDone is the keep-looping flag: it is cleared only once a pass yields two or more
		// digits, otherwise the whole string is redrawn. With the numeric table every character is
		// a digit, so for length 6 the first pass always ends the loop.
		boolean bDone = true;
		do {
			retStr = "";
			int count = 0;
			for (int i = 0; i < length; i++) {
				// nextDouble lies in [0,1), so floor(r*len) is an index from 0 to len-1; with len
				// 34, r=0.5 gives index 17, which is 'h'.
				double dblR = RANDOM.nextDouble() * len;
				int intR = (int) Math.floor(dblR);
				char c = strTable.charAt(intR);
				if (('0' <= c) && (c <= '9')) {
					count++;
				}
				retStr += strTable.charAt(intR);
			}
			// 至少包含两位数字才结束
			if (count >= 2) {
				bDone = false;
			}
		} while (bDone);
		return retStr;
	}
}
