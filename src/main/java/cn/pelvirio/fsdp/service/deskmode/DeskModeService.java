/*
 * Reads and stores each user's desktop layout. A layout is a string of column/module pairs kept in
 * tb_sys_deskusermode, and its module ids refer to rows of tb_sys_deskmode. setlayout checks a
 * layout string against the known module ids and replaces the user's stored row. query parses that
 * row back into module records with their column filled in, and falls back to every module in
 * sortnum order when the user has none stored; questsysmode returns the full module list. All
 * database access goes through the named JdbcTemplate bean, which is given an object whose
 * properties fill the :name placeholders.
 */
package cn.pelvirio.fsdp.service.deskmode;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysDeskmode;
import cn.pelvirio.common.pojo.SysDeskusermode;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@Scope("singleton")
public class DeskModeService {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Its isMysql, isSqlserv and isDb2 checks decide which current-time SQL function setlayout
	 * writes into the insert.
	 */
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbctemplate;
	/**
	 * Supplies the optsn key for each layout row that setlayout inserts.
	 */
	@Autowired
	private IDUtil idutil;
	public ReturnValueDomain<List<SysDeskmode>> query(LoginDomain login){
		ReturnValueDomain<List<SysDeskmode>> ret = new ReturnValueDomain<List<SysDeskmode>>();
		String getusermode = "SELECT usermode FROM tb_sys_deskusermode WHERE userid = :userid";
		// :userid comes from the logged-in user object; setlayout deletes the user's rows before
		// inserting one, so the first row here is the layout it last wrote.
		List<SysDeskusermode> usermodelist = jdbctemplate.query(getusermode, login.getSysuser(), SysDeskusermode.class);
		List<SysDeskmode> list = new ArrayList<SysDeskmode>();
		if(usermodelist.size() != 0){
			String getmodesql = "";
			// Entries are separated by ';' and each reads 'd<column>,<modeid>': "d1,m01;d2,m02;"
			// splits into two entries (String.split drops the trailing empty one), giving column
			// "1" for m01 and "2" for m02.
			String[] args = usermodelist.get(0).getUsermode().split(";");
			for(int i=0;i<args.length;i++){
				String[] mode = args[i].split(",");
				String coulumn = mode[0].replaceAll("d", "").trim();
				SysDeskmode sd = new SysDeskmode();
				// This object exists only to supply :modeid to the lookup below.
				sd.setModeid(mode[1].trim());
				getmodesql = "SELECT modeid,modename,modeurl FROM  tb_sys_deskmode WHERE modeid = :modeid";
				List<SysDeskmode> templist = jdbctemplate.query(getmodesql, sd, SysDeskmode.class);
				// A stored id with no matching module is dropped silently, so the result can be
				// shorter than the layout.
				if(templist.size() != 0){
					// The column comes from the saved layout rather than the module table, which
					// is why modecolumn is absent from this SELECT.
					templist.get(0).setModecolumn(coulumn);
					list.add(templist.get(0));
				}
			}
		}else{
			// With no saved layout, each module keeps its own modecolumn and the list follows
			// sortnum.
			String getmodesql = "SELECT modeid,modename,modecolumn,modeurl FROM  tb_sys_deskmode order by sortnum";
			list = jdbctemplate.query(getmodesql, SysDeskmode.class);
		}
		return ret.setSuccess("模块查询成功", list);
	}
	
	/**
	 * Runs in one transaction so the delete and insert below commit or roll back together.
	 */
	@Transactional
	public ReturnValueDomain<String> setlayout(SysDeskusermode sdum){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		String str = sdum.getUsermode();
		String getmodesql = "SELECT modeid,modename,modeurl FROM  tb_sys_deskmode";
		List<SysDeskmode> templist = jdbctemplate.query(getmodesql, SysDeskmode.class);
		if(NonUtil.isNon(templist)) {
			logger.debug("数据库中无模块配置展示信息");
			return ret.setFail("数据库中无模块配置展示信息");
		}
		// Strips each known 'modeid;' (replaceAll reads the id as a regular expression), leaving
		// only column prefixes: with modes m01 and m02, "d1,m01;d2,m02;" becomes "d1,d2,".
		for(int i=0;i<templist.size();i++){
			str = str.trim().replaceAll(templist.get(i).getModeid().trim()+";", "");
		}
		// Removing every 'd' and each single-digit 'N,' empties a valid layout: "d1,d2," → "1,2,"
		// → "". An unknown id, an entry without its ';', or a two-digit column such as d10 (which
		// leaves "1") leaves text behind and is rejected.
		str = str.replaceAll("d", "").replaceAll("0,","").replaceAll("1,","").replaceAll("2,","")
				.replaceAll("3,","").replaceAll("4,","").replaceAll("5,","")
				.replaceAll("6,","").replaceAll("7,","").replaceAll("8,","").replaceAll("9,","");
		if(NonUtil.isNotNon(str)){
			logger.debug("布局文件有非法字符串！");
			return ret.setFail("布局文件有非法字符串！");
		}
		// Delete then insert, so the new layout replaces the user's saved one; both run as
		// one-element batches bound from sdum, which must carry userid and usermode.
		String deleteusermode = "DELETE FROM tb_sys_deskusermode WHERE userid = :userid";
		String insertusermode = "";
		// Only the current-time function differs; any database not recognised as MySQL, SQL Server
		// or DB2 gets SYSDATE.
		if(jdbctemplate.isMysql()){
			insertusermode = "INSERT INTO tb_sys_deskusermode (optsn,userid,usermode,opttime) VALUES (:optsn,:userid,:usermode,NOW())";
		}else if(jdbctemplate.isSqlserv()){
			insertusermode = "INSERT INTO tb_sys_deskusermode (optsn,userid,usermode,opttime) VALUES (:optsn,:userid,:usermode,GETDATE())";
		}else if(jdbctemplate.isDb2()){
			insertusermode = "INSERT INTO tb_sys_deskusermode (optsn,userid,usermode,opttime) VALUES (:optsn,:userid,:usermode,CURRENT TIMESTAMP)"; 
		}else{
			insertusermode = "INSERT INTO tb_sys_deskusermode (optsn,userid,usermode,opttime) VALUES (:optsn,:userid,:usermode,SYSDATE)";
		}
		List<SysDeskusermode> list = new ArrayList<SysDeskusermode>();
		// Set before binding so the insert receives a fresh :optsn.
		sdum.setOptsn(idutil.getOptsn());
		list.add(sdum);
		try{
			jdbctemplate.batchUpdate(deleteusermode, list);
			jdbctemplate.batchUpdate(insertusermode, list);
		}catch(Exception e){
			logger.debug("桌面布局设置异常",e);
			// The exception is caught here, so the transaction is marked rollback-only explicitly
			// to undo a delete that may already have run.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return ret.setFail("桌面布局设置异常");
		}
		// On success the result goes back without setSuccess being called on it.
		return ret;
	}
	
	/**
	 * Returns every module row in sortnum order; unlike query, a database error is caught and
	 * returned as a failure result.
	 */
	public ReturnValueDomain<List<SysDeskmode>> questsysmode(LoginDomain login){
		ReturnValueDomain<List<SysDeskmode>> ret = new ReturnValueDomain<List<SysDeskmode>>();
		List<SysDeskmode> list = new ArrayList<SysDeskmode>();
		String getmodesql = "SELECT modeid,modename,modecolumn,modeurl FROM  tb_sys_deskmode order by sortnum";
		try {
			list = jdbctemplate.query(getmodesql, SysDeskmode.class);
		}catch(Exception ex) {
			logger.debug("模块查询失败",ex);
			return ret.setFail("模块查询失败！");
		}
		return ret.setSuccess("模块查询成功", list);
	}
}
