/*
 * Stores and applies password rules kept in tb_sys_securityconf. It lists rules page by page,
 * replaces the rule set for a password type, checks a candidate password against every rule row of
 * its type, and checks whether a user's login or transaction password has outlived the allowed
 * days. Every method builds named-parameter SQL and runs it through the injected JdbcTemplate,
 * with the passed object supplying the parameters such as :passwdtype and :userid. Outcomes come
 * back as ReturnValueDomain results; only the insert path throws, using the unchecked
 * TransactionException so that @Transactional rolls back.
 */
package cn.pelvirio.fsdp.service.securityconf;

import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysSecurityconf;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.securityconf.domain.SecurityconfDomain;

import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Scope("singleton")
public class SecurityconfService {
	
	private final Logger logger = LoggerFactory.getLogger(getClass());
	//数据库操作接口
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;
	@Autowired
	private IDUtil idutil;
	
	/**
	 * Builds a SELECT over all rule columns and adds a passwdtype filter only when one is given.
	 * The same domain object then supplies both the bound :passwdtype and the paging settings to
	 * queryForPage.
	 */
	public ReturnValueDomain<PageDomain<SysSecurityconf>> querySecurityconf(SecurityconfDomain securityconfvector){
		ReturnValueDomain<PageDomain<SysSecurityconf>> ret = new ReturnValueDomain<PageDomain<SysSecurityconf>>();
		
		StringBuffer strpersql = new StringBuffer();
		//SELECT语句
		strpersql.append("SELECT optsn,passwdtype,validday,minlength,maxlength,specialnum,capitalnum,lowercasenum,digitalnum,remark ");
		//FROM
		strpersql.append(" FROM tb_sys_securityconf ");
		//WHERE条件
		StringBuffer strperweherSql = new StringBuffer();
		// Each condition is appended with a leading " AND ", and flag records whether any was
		// added, so the first one can be turned into WHERE; for example " AND
		// passwdtype=:passwdtype " becomes " WHERE passwdtype=:passwdtype ".
		boolean flag = false;
		if(NonUtil.isNotNon(securityconfvector)){
			//查询条件(分页)
			if(jdbcTemplate.isSqlserv()){
				// When the template reports SQL Server, the caller's page parameter is replaced by
				// the one PageParamDomain.getDefault builds from it, with optsn as its column
				// argument.
				PageParamDomain ppd = PageParamDomain.getDefault(securityconfvector.getPageparam(),"optsn");
				securityconfvector.setPageparam(ppd);
			}
			if(NonUtil.isNotNon(securityconfvector.getPasswdtype())) {
				flag = true;
				strperweherSql.append(" AND passwdtype=:passwdtype ");
			}
			if(flag){
				strpersql.append(strperweherSql.toString().replaceFirst("AND","WHERE"));
			}
		}
		PageDomain<SysSecurityconf> pd = null;
		try{
			pd = jdbcTemplate.queryForPage(strpersql.toString(),securityconfvector,  SysSecurityconf.class,securityconfvector.getPageparam());
		}catch(Exception e){
			logger.error("查询密码规则配置信息失败",e);
			return ret.setFail("查询密码规则配置信息失败");
		}
		
		return ret.setSuccess("查询密码规则配置信息成功!",pd);
	}
	/**
	 * Replaces the rules of one password type: every existing row with the same passwdtype is
	 * deleted, then the given row is inserted. Both statements share one transaction, so a thrown
	 * TransactionException also undoes the delete.
	 */
	@Transactional
	public ReturnValueDomain<SysSecurityconf> insertSecurityconf(SysSecurityconf securityconfvector){
		String delconfsql = "DELETE FROM tb_sys_securityconf WHERE passwdtype=:passwdtype";
		try{
			//删除密码规则信息
			jdbcTemplate.update(delconfsql,securityconfvector);
		}catch(DataAccessException e){
			logger.error("删除密码规则配置信息失败：",e);
			throw new TransactionException(e);
		}
		
		ReturnValueDomain<SysSecurityconf> ret = new ReturnValueDomain<SysSecurityconf>();
		StringBuffer straddSql = new StringBuffer("INSERT INTO tb_sys_securityconf(optsn,passwdtype,validday,minlength,maxlength,specialnum,capitalnum,lowercasenum,digitalnum,remark) ");
		//VALUES
		straddSql.append(" VALUES(:optsn,:passwdtype,:validday,:minlength,:maxlength,:specialnum,:capitalnum,:lowercasenum,:digitalnum,:remark) ");
		// The generated key is written onto the caller's object, so that object carries the new
		// optsn after the call.
		securityconfvector.setOptsn(idutil.getOptsn());
		int result = 0;
		try{
			result = jdbcTemplate.update(straddSql.toString(),securityconfvector);
			// A zero row count yields a fail result through a normal return, not an exception.
			if(result == 0){
				return ret.setFail("新增密码规则配置信息失败!");
			}
		}catch(Exception e){
			logger.error("新增密码规则配置信息失败",e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("新增密码规则配置信息成功!");
	}
	/**
	 * 验证密码符合条件
	 * @param securityconfvector
	 * @return
	 */
	public ReturnValueDomain<SecurityconfDomain> verifyPasswordconf(SecurityconfDomain securityconfvector){
		// Checks the password in passwd against every stored rule row whose passwdtype matches. If
		// no rows match, every check is skipped and the password passes.
		ReturnValueDomain<SecurityconfDomain> ret = new ReturnValueDomain<SecurityconfDomain>();
		if(NonUtil.isNon(securityconfvector)){
			return ret.setFail("密码配置对象不能为空");
		}
		StringBuffer strpersql = new StringBuffer();
		//SELECT语句
		strpersql.append("SELECT optsn,passwdtype,validday,minlength,maxlength,specialnum,capitalnum,lowercasenum,digitalnum,remark ");
		//FROM
		strpersql.append(" FROM tb_sys_securityconf WHERE passwdtype=:passwdtype ");
		List<SysSecurityconf> syssecurityconflist= null;
		try {
			syssecurityconflist = jdbcTemplate.query(strpersql.toString(), securityconfvector, SysSecurityconf.class);
		}catch(Exception e) {
			logger.error("查询密码规则配置信息失败："+e.getMessage());
			return ret.setFail("查询密码规则配置信息失败");
		}
		String password = securityconfvector.getPasswd();
		int specialnum = 0;
		int capitalnum = 0;
		int lowercasenum = 0;
		int digitalnum = 0;
		Pattern p1 = null;
		Pattern p2 = null;
		Pattern p3 = null;
		Pattern p4 = null;
		// 大写字母
		String regex = "[A-Z]+";
		p1= Pattern.compile(regex);
		// 小写字母
		regex = "[a-z]+";
		p2= Pattern.compile(regex);
		// 数字
		regex = "[0-9]+";
		p3= Pattern.compile(regex);
		// 标点符号（特殊字符）
		regex = "\\p{Punct}+";
		p4= Pattern.compile(regex);
		
		// 逐个字符统计各类字符数量
		for(int i=0; i<password.length(); i++) {
			// Each character is counted in at most one class, tested in the order upper, lower,
			// digit, punctuation. \p{Punct} matches ASCII punctuation only, so a space or a
			// non-ASCII letter counts in none. For example, "Ab1!x" gives capital 1, lower 2,
			// digit 1 and special 1.
			char ch=password.charAt(i);
			Matcher m1 = p1.matcher(ch+"");
			Matcher m2 = p2.matcher(ch+"");
			Matcher m3 = p3.matcher(ch+"");
			Matcher m4 = p4.matcher(ch+"");
			if (m1.find(0)) {
				capitalnum++;
			}else if(m2.find(0)) {
				lowercasenum++;
			}else if(m3.find(0)) {
				digitalnum++;
			}else if(m4.find(0)) {
				specialnum++;
			}
		}
		
		// The first failed check returns its message, in the order minimum length, maximum length,
		// special, capital, lowercase, digit. For example, with minlength 8, "Ab1!x" (length 5)
		// fails on minimum length before any class count is looked at.
		for(SysSecurityconf ssconf : syssecurityconflist) {
			if(ssconf.getMinlength()>password.length()) {
				return ret.setFail("密码最小长度不能小于"+ssconf.getMinlength());
			}if(ssconf.getMaxlength()<password.length()) {
				return ret.setFail("密码最大长度不能大于"+ssconf.getMaxlength());
			}if(ssconf.getSpecialnum()>specialnum) {
				return ret.setFail("至少需要包含"+ssconf.getSpecialnum()+"个特殊字符");
			}if(ssconf.getCapitalnum()>capitalnum) {
				return ret.setFail("至少需要包含"+ssconf.getCapitalnum()+"个大写字母");
			}if(ssconf.getLowercasenum()>lowercasenum) {
				return ret.setFail("至少需要包含"+ssconf.getLowercasenum()+"个小写字母");
			}if(ssconf.getDigitalnum()>digitalnum) {
				return ret.setFail("至少需要包含"+ssconf.getDigitalnum()+"个数字");
			}
		}
		return ret.setSuccess("密码验证成功!");
	}
	
	/**
	 * 验证密码过期
	 * @param securityconfvector
	 * @return
	 */
	public ReturnValueDomain<SecurityconfDomain> verifyPasswordtime(SecurityconfDomain securityconfvector){
		// When the domain object is null, no query runs and the result is success "未过期".
		ReturnValueDomain<SecurityconfDomain> ret = new ReturnValueDomain<SecurityconfDomain>();
		if(NonUtil.isNotNon(securityconfvector)){
			StringBuffer strpersql = new StringBuffer();
			//SELECT语句
			strpersql.append("SELECT optsn,passwdtype,validday,minlength,maxlength,specialnum,capitalnum,lowercasenum,digitalnum,remark ");
			//FROM
			strpersql.append(" FROM tb_sys_securityconf WHERE passwdtype=:passwdtype ");
			
			List<SysSecurityconf> syssecurityconflist = null;
			try {
				syssecurityconflist = jdbcTemplate.query(strpersql.toString(), securityconfvector, SysSecurityconf.class);
			}catch(Exception e) {
				logger.error("查询密码规则配置信息失败",e);
				return ret.setFail("查询密码规则配置信息失败");
			}
			
			// Loads lastbptime and lastlptime for the user whose userid is bound from the same
			// domain object; zero rows ends the call with "用户不存在".
			String strusersql = "SELECT userid,lastbptime,lastlptime FROM tb_sys_user WHERE userid=:userid ";
			List<SysUser> userlist = null;
			try {
				userlist = jdbcTemplate.query(strusersql, securityconfvector, SysUser.class);
			}catch(Exception e) {
				logger.error("查询用户密码修改信息失败", e);
				return ret.setFail("查询用户密码修改信息失败");
			}
			// Both values stay 0 if parsing throws ParseException, which is only printed, so the
			// age checks below then pass.
			int lastbptime=0, lastlptime=0;
			SysUser sysuservector = new SysUser();
			if(userlist.size()>0) {
				sysuservector = userlist.get(0);
			}else {
				return ret.setFail("用户不存在");
			}
			try {
				// Each value is DateUtil.getCompareDate between today, formatted yyyy-MM-dd, and
				// the stored date's toString; this number is compared with validday below.
				lastbptime = DateUtil.getCompareDate(DateUtil.getNowTime("yyyy-MM-dd"), sysuservector.getLastbptime().toString());
				lastlptime = DateUtil.getCompareDate(DateUtil.getNowTime("yyyy-MM-dd"), sysuservector.getLastlptime().toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			for(SysSecurityconf ssconf : syssecurityconflist) {
				// The passwdtype literal picks the age: 登录密码 uses lastlptime, 交易密码 uses
				// lastbptime, and any other type never fails. Only an age strictly greater than
				// validday fails, so with validday 90, an age of 90 passes and 91 returns "已过期".
				if("登录密码".equals(securityconfvector.getPasswdtype())) {
					if(lastlptime>ssconf.getValidday()) {
						return ret.setFail("已过期");
					}
				}else if("交易密码".equals(securityconfvector.getPasswdtype())) {
					if(lastbptime>ssconf.getValidday()) {
						return ret.setFail("已过期");
					}
				}
			}
		}
		return ret.setSuccess("未过期");
	}
}
