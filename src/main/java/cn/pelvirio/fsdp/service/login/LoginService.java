/*
 * Backs two calls. sysinit assembles start-up data in three steps: system parameters grouped by
 * type from ConfigureService, the whole data dictionary from StaticsService, and the view tree for
 * the caller's login source read with the fsdp JdbcTemplate. It returns a failure carrying the
 * first failing step's message. addAppLog writes an APP log as a business-log row through
 * LogService, stamped with an operation serial from IDUtil and, when its token resolves to a
 * login, that user's id. Both report through ReturnValueDomain instead of throwing.
 */
package cn.pelvirio.fsdp.service.login;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysBusilog;
import cn.pelvirio.common.pojo.SysConfigureparam;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.configure.ConfigureService;
import cn.pelvirio.fsdp.service.log.LogService;
import cn.pelvirio.fsdp.service.login.domain.AccountDomain;
import cn.pelvirio.fsdp.service.login.domain.AppLog;
import cn.pelvirio.fsdp.service.login.domain.ConfigureparamDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.login.domain.SysInitDataDomain;
import cn.pelvirio.fsdp.service.login.domain.UserPermissionViewDomain;
import cn.pelvirio.fsdp.service.statics.StaticsService;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataQueryDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 系统初始化数据与APP日志服务
 */
@Service
@Scope("singleton")
public class LoginService {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Used only by the view-tree query in sysinit.
	 */
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;
	@Autowired
	private IDUtil idutil;
	@Autowired
	private ConfigureService configureService;
	@Autowired
	private StaticsService staticsService;
	@Autowired
	private LogService logService;

	/**
	 * 系统初始化数据：按类型分组的系统参数、数据字典、登录来源的权限视图
	 */
	public ReturnValueDomain<SysInitDataDomain> sysinit(AccountDomain accountdomain) {
		ReturnValueDomain<SysInitDataDomain> ret = new ReturnValueDomain<SysInitDataDomain>();
		SysInitDataDomain initdata = new SysInitDataDomain();

		// 系统参数
		ReturnValueDomain<HashMap<String, List<SysConfigureparam>>> configret = configureService.loadconfigure();
		// A configuration failure stops initialisation at once, passing ConfigureService's message
		// through unchanged.
		if (configret.isFail()) {
			return ret.setFail(configret.getResultdesc());
		}
		List<ConfigureparamDomain> sysparam = new ArrayList<ConfigureparamDomain>();
		// Each entry becomes one ConfigureparamDomain, a type name plus its list. Entries with a
		// null or empty key are skipped. List order follows HashMap iteration and so has no
		// defined order.
		for (Map.Entry<String, List<SysConfigureparam>> entry : configret.getObject().entrySet()) {
			// 无参数时loadconfigure放入的是null键
			if (NonUtil.isNon(entry.getKey())) continue;
			ConfigureparamDomain configparam = new ConfigureparamDomain();
			configparam.setConfiguretype(entry.getKey());
			configparam.setParamlist(entry.getValue());
			sysparam.add(configparam);
		}
		initdata.setSysparam(sysparam);

		// 数据字典（全部）
		StaticdataQueryDomain querydomain = new StaticdataQueryDomain();
		querydomain.setPageparam(new PageParamDomain(0, -1));
		ReturnValueDomain<PageDomain<StaticdataDomain>> staticret = staticsService.query(querydomain);
		if (staticret.isFail()) {
			return ret.setFail(staticret.getResultdesc());
		}
		// Only the page's datalist is kept; any paging totals are dropped.
		initdata.setStaticdata(staticret.getObject().getDatalist());

		// 登录来源的权限视图
		String sql = "SELECT permissionid, nodeid, nodename, parentnodeid FROM tb_sys_viewtree WHERE viewid=:loginsource ORDER BY orderseq";
		try {
			// A query error is logged with its stack and reported only by a fixed message. The
			// partly filled initdata is discarded.
			List<UserPermissionViewDomain> viewlist = jdbcTemplate.query(sql, accountdomain, UserPermissionViewDomain.class);
			initdata.setUserpermissionlist(viewlist);
		} catch (Exception e) {
			logger.error("查询权限视图异常", e);
			return ret.setFail("查询权限视图异常");
		}
		return ret.setSuccess("获取系统初始化数据成功", initdata);
	}

	/**
	 * APP日志：记入业务日志（操作人取自日志所带token的登录用户）
	 */
	public ReturnValueDomain<String> addAppLog(AppLog applog) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// A null log is rejected before any serial is drawn or row written.
		if (NonUtil.isNon(applog)) {
			return ret.setFail("无APP日志信息");
		}
		SysBusilog busilog = new SysBusilog();
		busilog.setOptsn(idutil.getOptsn());
		busilog.setOpcode("APPLOG");
		busilog.setOpname("APP日志");
		// The object's toString text becomes the description, so whatever it prints is what the
		// business log stores.
		busilog.setOpdesc(applog.toString());
		busilog.setToken(applog.getToken());
		// optrid is set only when a token is present and TokenUtil resolves it to a login.
		// Otherwise optrid stays unset, but the row is still written.
		if (NonUtil.isNotNon(applog.getToken())) {
			LoginDomain logindomain = TokenUtil.query(applog.getToken());
			if (NonUtil.isNotNon(logindomain)) {
				busilog.setOptrid(logindomain.getSysuser().getUserid());
			}
		}
		// Insert failures are caught, logged and turned into a failed result, so the exception
		// never reaches the caller.
		try {
			logService.addbusilog(busilog);
		} catch (Exception e) {
			logger.error("新增APP日志异常", e);
			return ret.setFail("新增APP日志异常");
		}
		return ret.setSuccess("新增APP日志成功");
	}
}
