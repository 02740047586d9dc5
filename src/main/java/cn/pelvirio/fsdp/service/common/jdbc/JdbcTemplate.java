/*
 * Extends Spring's NamedParameterJdbcTemplate with a wrapper around update, batch, query and
 * paging calls, and reads the database product from connection metadata in the constructor. Before
 * an UPDATE or DELETE it may copy the matching rows into a "_his" table. When monitoring is on,
 * each call is timed through a thread-local start time, and a row is written to a monthly monitor
 * table through the "fsdpJdbcTemplate" bean. For SQL Server, queries are rewritten to put "top 100
 * percent" after each SELECT. Paging runs a count query and then a page query built for the
 * detected database. A call to begin must come before end on the same thread.
 */
package cn.pelvirio.fsdp.service.common.jdbc;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.convert.ConvertUtil;
import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysMonitorsql;
import cn.pelvirio.fsdp.server.framework.ServerConfigUtil;
import cn.pelvirio.fsdp.server.framework.ServiceConfig;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcTemplate extends NamedParameterJdbcTemplate{
	private Date beginDate;
	private Date endDate;
	/**
	 * Starts true. The constructor sets it from the service config when that config exists, and
	 * any value other than "true" turns it off.
	 */
	private boolean monitorflag = true;
	/**
	 * The constructor sets at most one of these five flags from the product name. If reading the
	 * metadata fails, all five stay false.
	 */
	private boolean isoracle = false;  //是orale数据库
	private boolean ismysql = false;   //是mysql数据库
	private boolean ismssql = false;   //是mssql数据库
	private boolean issqlserv = false; //是sqlserver数据库
	private boolean isdb2 = false;     //是db2数据库
	
	private static Logger logger = LogManager.getLogger();
	/**
	 * Holds the default page size as text. The constructor falls back to "20" when the configured
	 * value is empty.
	 */
	private String rownumperpage = ConfigureUtil.getParamByName("分页配置", "每页行数");
	/**
	 * Loaded from the cache on the first getHisSql call that reaches this point, then reused for
	 * the life of the template.
	 */
	private Set<String> tableset = null;
	/**
	 * The start time is kept per thread, so concurrent calls on a shared template do not overwrite
	 * each other's start time.
	 */
	private final ThreadLocal<Date> beginHolder = new ThreadLocal<Date>();
	/**
	 * Accepts only letters, digits, underscore, dot, comma, whitespace and square brackets. For
	 * example "id, [name]" passes, but "id; x" fails on the semicolon.
	 */
	private static final Pattern ORDERBY_PATTERN = Pattern.compile("^[\\p{L}\\p{N}_.,\\s\\[\\]]+$");
	
	private void begin(){
		beginHolder.set(new Date());
	}
	
	/**
	 * If the wrapped call throws, end is skipped and no monitor row is written for that call.
	 */
	private void end(String sql){
		Date beginDate = beginHolder.get();
		// Clears the thread-local so the value does not stay on a pooled thread.
		beginHolder.remove();
		Date endDate = new Date();
		// The cost is in milliseconds.
		int cost = (int) (endDate.getTime() - beginDate.getTime());
		// The table name ends with the two-digit year and month of the current time, so rows are
		// split into one table per month.
		String monitorsql ="insert into tb_sys_monitorsql_" + getMonth() + " (monitorid, begintime, endtime, cost, sqlscript) VALUES (:monitorid, :begintime, :endtime, :cost, :sqlscript)";
		SysMonitorsql sysmonitorsql = new SysMonitorsql();
		sysmonitorsql.setMonitorid(UUID.randomUUID().toString());
		sysmonitorsql.setBegintime(DateUtil.format(beginDate, "yyyy-MM-dd HH:mm:ss.SSS"));
		sysmonitorsql.setEndtime(DateUtil.format(endDate, "yyyy-MM-dd HH:mm:ss.SSS"));
		sysmonitorsql.setCost(cost);
		sysmonitorsql.setSqlscript(sql);	
		JdbcTemplate jdbctemplate = BeanUtil.getBean("fsdpJdbcTemplate", JdbcTemplate.class);
		jdbctemplate.update(monitorsql, new BeanPropertySqlParameterSource(sysmonitorsql) );
	}
	
	private String getMonth(){
		SimpleDateFormat dateformat = new SimpleDateFormat("yyMM");
		return dateformat.format(new Date());
	}

	
	public boolean isOracle() {
		return isoracle;
	}
	public boolean isMysql() {
		return ismysql;
	}
	public boolean isMssql() {
		return ismssql;
	}
	public boolean isDb2() {
		return isdb2;
	}
	public boolean isSqlserv() {
		return issqlserv;
	}
	/**
	 * Returns null when no history copy applies. For "UPDATE t_user SET a=1 WHERE id=:id" on MySQL
	 * it returns "insert into t_user_his select *,  uuid(), now() from t_user WHERE id=:id". The
	 * WHERE clause and its named parameters are kept as they are.
	 */
	public String getHisSql(String sql){
		if (sql == null) return null;
		// Strings shorter than 10 characters are skipped before the split, so arr[1] and arr[2]
		// are only read on longer input.
		if (sql.length() < 10) return null;
		sql = sql.trim();
		String[] arr = sql.split("\\s+");
		String sqltype = arr[0].toUpperCase();
		if (!sqltype.equals("UPDATE") && !sqltype.equals("DELETE")) return null;
		String tablename = "";	
		if (sqltype.equals("UPDATE")){
			tablename = arr[1];
		}else if (sqltype.equals("DELETE")){
			// In "DELETE FROM t" the table name is the third token.
			tablename = arr[2];
		}
		if (!ServerConfigUtil.getServiceConfig().isUpdatebackup()) return null;
		if (tableset == null){
			tableset = (Set<String>) CacheUtil.query("UPDATEBACKUP_IDENTIFIER");
		}
		// In "config" mode only tables listed in the cached set get a copy. The table name is
		// compared in upper case.
		if (ServerConfigUtil.getServiceConfig().getUpdatebackup().equals("config")
				&& !tableset.contains(tablename.toUpperCase())) return null;
		// Names with four or more underscore-separated parts are skipped; for example "a_b_c_d"
		// splits into 4 parts.
		if (tablename.split("_").length >= 4) return null;
		// Finds the first "WHERE" anywhere in the upper-cased text. A statement without one, which
		// would touch the whole table, is never copied.
		int index = sql.toUpperCase().indexOf("WHERE");
		if (index <= 0) return null;
		String wheresql = sql.substring(index);
		String histablename = tablename + "_his";
		String hissql = null;
		// Each history table must have the source table's columns followed by an id column and a
		// time column, which are filled here.
		if (isMysql()){
			hissql = "insert into " + histablename + " select *,  uuid(), now() from " + tablename + " " + wheresql;
		}else if(isOracle()){
			hissql = "insert into " + histablename + " select x.*,  sys_guid() as hisid, sysdate as histime from " + tablename + " x " + wheresql;
		}else{
			// Every product that is neither MySQL nor Oracle, DB2 included, gets the
			// newid()/getdate() form.
			hissql = "insert into " + histablename + " select *,  convert(varchar(38), newid()), getdate() from " + tablename + " " + wheresql;
		}
		logger.debug(hissql);
		return hissql;
	}
	
	/**
	 * Calls super.update directly, so the history insert is not monitored and does not trigger
	 * another history copy.
	 */
	public void insertHis(String sql){
		String hissql = getHisSql(sql);
		if (hissql == null) return;
		super.update(hissql, (SqlParameterSource)null);
	}
	public void insertHis(String sql, SqlParameterSource parameterSource){
		String hissql = getHisSql(sql);
		if (hissql == null) return;
		super.update(hissql, parameterSource);
	}
	/**
	 * With a parameter array, the history insert runs once for each parameter set, so each row
	 * about to change is copied.
	 */
	public void insertHis(String sql, SqlParameterSource[] parameterSource){
		String hissql = getHisSql(sql);
		if (hissql == null) return;
		super.batchUpdate(hissql, parameterSource);
	}
	/**
	 * The rownumperpage field initialiser has already run when this body starts, so the empty
	 * check sees the configured value.
	 */
	public JdbcTemplate(DataSource dataSource) {
		super(dataSource);
		if (NonUtil.isNon(rownumperpage)) rownumperpage = "20";
		ServiceConfig sc = ServerConfigUtil.getServiceConfig();
		if (sc != null) monitorflag = sc.getJdbcmonitor().equals("true") ? true:false;
		// Try-with-resources returns the connection once the product name has been read.
		try (Connection conn = dataSource.getConnection()){
			DatabaseMetaData md = conn.getMetaData(); 
			String productname = md.getDatabaseProductName().toUpperCase();
			// MySQL, Oracle and SQL Server are matched by exact name and DB2 by prefix. Any other
			// product sets ismssql.
			if (productname.equals("MYSQL")) ismysql = true;
			else if (productname.equals("ORACLE")) isoracle = true;
			else if (productname.equals("MICROSOFT SQL SERVER")) issqlserv = true;
			else if (productname.startsWith("DB2")) isdb2 = true;
			else ismssql = true;
		}catch(Exception ex){
			// The failure is only logged. With every flag false, paging returns the SQL unpaged
			// and history copies use the newid() form.
			logger.error(ex.getMessage());
		}
	}
	
	/**
	 * The history copy runs before the update so it saves the old values, which would be changed
	 * or deleted afterwards. Its time is not counted in the monitored cost.
	 */
	public int update(String sql) throws DataAccessException{
		int ret = 0;
		insertHis(sql);
		if (monitorflag) begin();
		ret = super.update(sql, (SqlParameterSource)null);
		if (monitorflag) end(sql);
		return ret;
	}
	
	public int updateNohis(String sql) throws DataAccessException{
		int ret = 0;
		if (monitorflag) begin();
		ret = super.update(sql, (SqlParameterSource)null);
		if (monitorflag) end(sql);
		return ret;
	}
	
	/**
	 * The bean's properties supply the named parameters for both the history copy and the update.
	 */
	public int update(String sql, Object object) throws DataAccessException {
		int ret = 0;
		SqlParameterSource  parameterSource = new BeanPropertySqlParameterSource(object);
		this.insertHis(sql, parameterSource);
		if (monitorflag) begin();
		ret = super.update(sql, parameterSource);
		if (monitorflag) end(sql);
		return ret;
	}
	public int updateNohis(String sql, Object object) throws DataAccessException {
		int ret = 0;
		SqlParameterSource  parameterSource = new BeanPropertySqlParameterSource(object);
		if (monitorflag) begin();
		ret = super.update(sql, parameterSource);
		if (monitorflag) end(sql);
		return ret;
	}
	
	/**
	 * The history copy runs only for batches of fewer than 50 items: 49 are copied, 50 are not. An
	 * empty list gives empty parameter arrays.
	 */
	public <T> int[] batchUpdate(String sql, List<T> list)throws DataAccessException {
		int size = list.size();
		SqlParameterSource[] parameterSource = new SqlParameterSource[size];
		for(int i = 0; i < size; i++){
			parameterSource[i] = new BeanPropertySqlParameterSource(list.get(i));
		}
		if (list.size() < 50) this.insertHis(sql, parameterSource);
		if (monitorflag) begin();
		int[] ret = super.batchUpdate(sql, parameterSource);
		if (monitorflag) end(sql);
		return ret;
	}
	
	public <T> int[] batchUpdateNohis(String sql, List<T> list)throws DataAccessException {
		int size = list.size();
		SqlParameterSource[] parameterSource = new SqlParameterSource[size];
		for(int i = 0; i < size; i++){
			parameterSource[i] = new BeanPropertySqlParameterSource(list.get(i));
		}
		if (monitorflag) begin();
		int[] ret = super.batchUpdate(sql, parameterSource);
		if (monitorflag) end(sql);
		return ret;
	}

	/**
	 * Because the SQL Server rewrite happens before end, the monitor records the rewritten text.
	 */
	public <T> T queryForObject(String sql, Class<?> cls) throws DataAccessException {
		T ret = null;
		if (monitorflag) begin();
		if (isSqlserv()) sql = getSqlBySqlserv(sql);
		ret = (T) super.queryForObject(sql, (SqlParameterSource)null, new JdbcRowMapper(cls));
		if (monitorflag) end(sql);
		return ret;
	}
	
	public <T> T queryForObject(String sql, Object object, Class<?> cls) throws DataAccessException {
		T ret = null;
		if (monitorflag) begin();
		if (isSqlserv()) sql = getSqlBySqlserv(sql);
		SqlParameterSource parameterSource = new BeanPropertySqlParameterSource(object);
		ret = (T)super.queryForObject(sql, parameterSource, new JdbcRowMapper(cls));
		if (monitorflag) end(sql);
		return ret;
	}

	public <T> List<T> query(String sql, Class<?> cls) throws DataAccessException {
		List<T> ret = null;
		if (monitorflag) begin();
		if (isSqlserv()) sql = getSqlBySqlserv(sql);
		ret = (List) super.query(sql, new JdbcRowMapper(cls));
		if (monitorflag) end(sql);
		return ret;
	}
	
	public <T> List<T> query(String sql, Object object, Class<?> cls) throws DataAccessException {
		List<T> ret = null;
		if (monitorflag) begin();
		if (isSqlserv()) sql = getSqlBySqlserv(sql);
		SqlParameterSource  parameterSource = new BeanPropertySqlParameterSource(object);
		ret =  (List) super.query(sql, parameterSource, new JdbcRowMapper(cls));
		if (monitorflag) end(sql);
		return ret;
	}

	/**
	 * Passing a null bean makes the map the only source of parameter values.
	 */
	public <T> List<T> query(String sql, Map<String, ?> argsmap, Class<?> cls) throws DataAccessException {
		return query(sql, null, argsmap, cls);
	}

	// Named parameters are looked up in the map first, then in the bean.
	public <T> List<T> query(String sql, Object object, Map<String, ?> argsmap, Class<?> cls) throws DataAccessException {
		List<T> ret = null;
		if (monitorflag) begin();
		if (isSqlserv()) sql = getSqlBySqlserv(sql);
		// A null object leaves the bean source null. hasValue then checks only the map, so
		// getValue falls back to the bean only when the bean exists.
		final SqlParameterSource beansource = object == null ? null : new BeanPropertySqlParameterSource(object);
		SqlParameterSource parameterSource = new MapSqlParameterSource(argsmap) {
			@Override
			public boolean hasValue(String name) {
				return super.hasValue(name) || (beansource != null && beansource.hasValue(name));
			}
			@Override
			public Object getValue(String name) {
				// The map wins on a clash: with map {id: 5} and a bean whose id is 7, :id binds 5.
				return super.hasValue(name) ? super.getValue(name) : beansource.getValue(name);
			}
		};
		ret = (List) super.query(sql, parameterSource, new JdbcRowMapper(cls));
		if (monitorflag) end(sql);
		return ret;
	}

	/**
	 * Monitors the count and page queries as one call but records the original SQL. A null bean
	 * means no named parameters are bound.
	 */
	public <T> PageDomain<T> queryForPage(String sql, Object object, Class<?> cls, PageParamDomain ppd) throws DataAccessException{
		PageDomain<T> pd = new PageDomain<T>();
		if (monitorflag) begin();
		SqlParameterSource  parameterSource = null;
		if (object != null) parameterSource = new BeanPropertySqlParameterSource(object);
		// A missing ppd becomes page 1 with the default page size.
		if (ppd == null){
			ppd = new PageParamDomain();
			ppd.setPageindex(1);
			ppd.setRownumperpage(ConvertUtil.stringToInteger(rownumperpage));
		}
		if (NonUtil.isNon(ppd.getRownumperpage())) ppd.setRownumperpage(ConvertUtil.stringToInteger(rownumperpage));
		if (ppd.getPageindex() <= 0) ppd.setPageindex(1);
		if (ppd.getRownumperpage() == 0) ppd.setRownumperpage(ConvertUtil.stringToInteger(rownumperpage));
		// A negative page size becomes 100000000, which in practice returns everything on one
		// page.
		if (ppd.getRownumperpage() < 0) ppd.setRownumperpage(100000000);
		//获得总行数
		String sqlforcount = getSqlByCount(sql);
		// The whole query is wrapped as a subquery, so the count matches the rows the query would
		// return without paging.
		long rowcount = super.queryForLong(sqlforcount, parameterSource);
		//获得数据
		String sqlforpage = getSqlByPage(sql, ppd);
		logger.debug(sqlforpage);
		List<T> datalist = (List) super.query(sqlforpage, parameterSource, new JdbcRowMapper(cls));
		pd.setPageParam(ppd);
		pd.setRowcount(rowcount);
		// This is ceiling division: 45 rows at 20 per page gives 45 % 20 = 5 > 0, so 2 + 1 = 3
		// pages. With 0 rows there are 0 pages.
		int pagecount = (int) (rowcount % ppd.getRownumperpage() > 0 ? rowcount / ppd.getRownumperpage() + 1 : rowcount / ppd.getRownumperpage());
		pd.setPagecount(pagecount);
		pd.setDatalist(datalist);
		if (monitorflag) end(sql);
		return pd;
	}
	public <T> PageDomain<T> queryForPage(String sql, Class<?> cls, PageParamDomain ppd) throws DataAccessException{
		return this.queryForPage(sql, null, cls, ppd);
	}
	
	/*------------------------------------------------已过期的方法----------------------------------------------*/
	@Deprecated
	public <T> T queryForObject(String sql, RowMapper<T> rowMapper) throws DataAccessException {
		T ret = null;
		if (monitorflag) begin();
		if (isSqlserv()) sql = getSqlBySqlserv(sql);
		ret = (T) super.queryForObject(sql, (SqlParameterSource)null, rowMapper);
		if (monitorflag) end(sql);
		return ret;
	}

	/**
	 * Works like the class-based variant, but the caller supplies the RowMapper in place of
	 * JdbcRowMapper.
	 */
	@Deprecated
	public <T> T queryForObject(String sql, Object object, RowMapper<T> rowMapper) throws DataAccessException {
		T ret = null;
		if (monitorflag) begin();
		if (isSqlserv()) sql = getSqlBySqlserv(sql);
		SqlParameterSource parameterSource = new BeanPropertySqlParameterSource(object);
		ret = (T)super.queryForObject(sql, parameterSource, rowMapper);
		if (monitorflag) end(sql);
		return ret;
	}

	/**
	 * Overrides the parent's query(String, RowMapper) to add monitoring and the SQL Server
	 * rewrite.
	 */
	@Override
	@Deprecated
	public <T> List<T> query(String sql, RowMapper<T> rowMapper) throws DataAccessException {
		List<T> ret = null;
		if (monitorflag) begin();
		if (isSqlserv()) sql = getSqlBySqlserv(sql);
		ret = super.query(sql, (SqlParameterSource)null, rowMapper);
		if (monitorflag) end(sql);
		return ret;
	}
	
	@Deprecated
	public <T> List<T> query(String sql, Object object, RowMapper<T> rowMapper) throws DataAccessException {
		List<T> ret = null;
		if (monitorflag) begin();
		if (isSqlserv()) sql = getSqlBySqlserv(sql);
		SqlParameterSource  parameterSource = new BeanPropertySqlParameterSource(object);
		ret =  super.query(sql, parameterSource, rowMapper);
		if (monitorflag) end(sql);
		return ret;
	}

	/**
	 * Follows the same paging steps as the class-based queryForPage, but it has no empty check on
	 * the page size.
	 */
	@Deprecated
	public <T> PageDomain<T> queryForPage(String sql, Object object, RowMapper<T> rowMapper, PageParamDomain ppd) throws DataAccessException{
		PageDomain<T> pd = new PageDomain<T>();
		if (monitorflag) begin();
		SqlParameterSource  parameterSource = null;
		if (object != null) parameterSource = new BeanPropertySqlParameterSource(object);
		if (ppd == null){
			ppd = new PageParamDomain();
			ppd.setPageindex(1);
			ppd.setRownumperpage(ConvertUtil.stringToInteger(rownumperpage));
		}
		if (ppd.getPageindex() <= 0) ppd.setPageindex(1);
		if (ppd.getRownumperpage() == 0) ppd.setRownumperpage(ConvertUtil.stringToInteger(rownumperpage));
		if (ppd.getRownumperpage() < 0) ppd.setRownumperpage(100000000);
		//获得总行数
		String sqlforcount = getSqlByCount(sql);
		long rowcount = super.queryForLong(sqlforcount, parameterSource);
		//获得数据
		String sqlforpage = getSqlByPage(sql, ppd);
		logger.debug(sqlforpage);
		List<T> datalist = super.query(sqlforpage, parameterSource, rowMapper);
		pd.setPageParam(ppd);
		pd.setRowcount(rowcount);
		int pagecount = (int) (rowcount % ppd.getRownumperpage() > 0 ? rowcount / ppd.getRownumperpage() + 1 : rowcount / ppd.getRownumperpage());
		pd.setPagecount(pagecount);
		pd.setDatalist(datalist);
		if (monitorflag) end(sql);
		return pd;
	}
	
	@Deprecated
	public <T> PageDomain<T> queryForPage(String sql, RowMapper<T> rowMapper, PageParamDomain ppd) throws DataAccessException{
		return this.queryForPage(sql, null, rowMapper, ppd);
	}

	/**
	 * The derived table gets the alias XTABLE because MySQL and SQL Server both require an alias
	 * on a subquery in FROM.
	 */
	private String getSqlByCount(String sql){
		if (isSqlserv())  return getSqlBySqlserv("SELECT count(1) FROM (" + sql + ") XTABLE ");
		return "SELECT count(1) FROM (" + sql + ") XTABLE ";
	}
	// inserts "top 100 percent" after every SELECT so that nested ORDER BY clauses are accepted
	private String getSqlBySqlserv(String sql){
		// "select a from (select b from t)" becomes "select  top 100 percent a from (select  top
		// 100 percent b from t)". A SELECT followed by a newline or tab is not found, because the
		// search needs a trailing space.
		StringBuffer sqlbuf = new StringBuffer(sql);
		int selectlength = "SELECT ".length();
		int selectindex = sqlbuf.toString().toUpperCase().indexOf("SELECT ");
		while (selectindex != -1){
			sqlbuf.insert(selectindex + selectlength, " top 100 percent ");
			// The search resumes right after "SELECT ", inside the inserted text, which contains
			// no SELECT, so no match is found twice.
			selectindex = sqlbuf.toString().toUpperCase().indexOf("SELECT ", selectindex + selectlength);
		}
		return sqlbuf.toString();
	}
	private String getSqlByPage(String sql, PageParamDomain pp){
		// MySQL uses LIMIT offset, count: page 3 at 20 per page gives "LIMIT 40, 20".
		if (isMysql())  return sql + " LIMIT " + ((pp.getPageindex() - 1) * pp.getRownumperpage()) + ", " + pp.getRownumperpage();
		else if (isOracle()) return "SELECT * FROM (SELECT RET.*, ROWNUM AS FSDPRN FROM (" + sql + ") RET) "
				+ "WHERE FSDPRN BETWEEN " + ((pp.getPageindex() - 1) * pp.getRownumperpage() + 1) + " AND " + pp.getPageindex() * pp.getRownumperpage();
		else if (isSqlserv()) return getSqlBySqlserv("SELECT * FROM (SELECT RET.*, ROW_NUMBER() OVER (ORDER BY " + checkOrderBy(pp.getPrimarykey()) + ") AS FSDPRN FROM (" + sql + ") RET) "
				+ "RETTMP WHERE FSDPRN BETWEEN " + ((pp.getPageindex() - 1) * pp.getRownumperpage() + 1) + " AND " + pp.getPageindex() * pp.getRownumperpage());
		// Each remaining product falls through to here, and for DB2 and others the full result is
		// returned while the row count and page count are still computed.
		return sql;
	}
	private String checkOrderBy(String orderby){
		// Any value with a character outside ORDERBY_PATTERN is rejected before it is put into the
		// ORDER BY of the ROW_NUMBER window.
		if (orderby != null && !ORDERBY_PATTERN.matcher(orderby).matches()) {
			throw new InvalidDataAccessApiUsageException("invalid primary key column: " + orderby);
		}
		return orderby;
	}
}
