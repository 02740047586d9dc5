/*
 * Supplies JDBC settings at run time: whether writes to a table are backed up, whether SQL
 * monitoring is on, and the rows per page. Backup and monitoring read the server's ServiceConfig,
 * and backup falls back to a cached set of table names. The page size is read from a configuration
 * parameter.
 */
package cn.pelvirio.fsdp.service.common.jdbc;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.convert.ConvertUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.server.framework.ServerConfigUtil;
import cn.pelvirio.fsdp.server.framework.ServiceConfig;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.jdbc.config.IJdbcTemplateConfig;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 组件JdbcTemplate动态参数获取实现类
 */
@Component
public class JdbcTemplateConfig implements IJdbcTemplateConfig {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Upper-case table names, loaded from the cache on first need and kept for the bean's life;
	 * the field stays null while the cache has nothing.
	 */
	private Set<String> tableset = null;

	/**
	 * 判断是否需要进行修改垃圾数据
	 * 
	 * @param tablename
	 *            表名
	 * @return 是否需要进行修改垃圾数据
	 */
	@Override
	public boolean isBackup(String tablename) {
		ServiceConfig sc = ServerConfigUtil.getServiceConfig();
		String updatebackup = NonUtil.isNon(sc) ? null : sc.getUpdatebackup();
		// A service setting of yes or no decides for every table; any other value defers to the
		// cached list.
		if ("yes".equals(updatebackup)) {
			return true;
		}
		if ("no".equals(updatebackup)) {
			return false;
		}

		if (tableset == null) {
			tableset = (Set<String>) CacheUtil.query("UPDATEBACKUP_IDENTIFIER");
		}
		if (NonUtil.isNon(tableset)) {
			return false;
		}
		if (tableset.contains(tablename.toUpperCase()) == false) {
			return false;
		}

		return true;
	}

	/**
	 * 是否进行跟踪输出
	 * 
	 * @return 是否进行跟踪输出
	 */
	@Override
	public boolean jdbcMonitor() {
		ServiceConfig sc = ServerConfigUtil.getServiceConfig();
		if (NonUtil.isNon(sc)) {
			return true;
		}
		return "true".equals(sc.getJdbcmonitor());
	}

	/**
	 * 分页最大行数
	 * 
	 * @return 分页最大行数
	 */
	@Override
	public int getRownumperpage() {
		// The default of 20 is returned when the parameter is empty or fails to convert, e.g.
		// "abc" logs an error and yields 20.
		int rownum = 20;
		String rownumperpage = ConfigureUtil.getParamByName("分页配置", "每页行数");
		if (NonUtil.isNon(rownumperpage)) {
			return rownum;
		}
		try {
			rownum = ConvertUtil.stringToInteger(rownumperpage);
		} catch (Exception e) {
			logger.error("每页行业【{}】转为整形异常", rownumperpage, e);
		}
		return rownum;
	}
}
