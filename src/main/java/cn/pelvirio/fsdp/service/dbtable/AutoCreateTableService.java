/*
 * Creates today's copies of date-stamped tables. It lists the base tables of the connected
 * database, keeps names that carry yesterday's day, year or yyMM, reads each one's columns, keys
 * and indexes through JDBC metadata, and runs the DDL that TableDomain builds from them. The names
 * of all date-related tables go into tableset, so a name already present is skipped at creation. A
 * failure on one table is logged and skipped.
 */
package cn.pelvirio.fsdp.service.dbtable;

import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.dbtable.domain.ColumnDomain;
import cn.pelvirio.fsdp.service.dbtable.domain.TableDomain;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/*
 * 自动创建表
 * 如果创出来的表字段有调整，请先手动添加/修改，本程序不会自动调整已存在表结构
 */
@Service
@Scope(value="singleton")
public class AutoCreateTableService {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Resource(name="fsdpJdbcTemplate")
	private JdbcTemplate jdbctemplate;
	
	public ReturnValueDomain<String> create() {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		
		Connection conn = null;
		try {
			// The connection is taken straight from the DataSource of the underlying Spring
			// JdbcTemplate so that DatabaseMetaData can be read; it is closed in the finally
			// block.
			org.springframework.jdbc.core.JdbcTemplate springjdbctemplate = (org.springframework.jdbc.core.JdbcTemplate) jdbctemplate.getJdbcOperations();
			conn = springjdbctemplate.getDataSource().getConnection();
			List<TableDomain> tablelist = new ArrayList<TableDomain>(); 			//当前库下时间相关表名列表
			List<TableDomain> datetablelist = new ArrayList<TableDomain>();		//当前库下时间相关表名并存在昨天日期表结构的列表
			
			//先获取当前库下的所有表名
			DatabaseMetaData dbmd = conn.getMetaData();
			// Null arguments return tables of every catalog, schema and type; non-TABLE types such
			// as views are dropped below.
			ResultSet rstable = dbmd.getTables(null,null,null,null);  
			while (rstable.next()) { 
				String tablename = rstable.getString("TABLE_NAME");
				String tabletype = rstable.getString("TABLE_TYPE").toUpperCase();
				if( !tabletype.equals("TABLE") ) continue;
				
				TableDomain table = isDateTable(tablename);
				if( table != null ) tablelist.add(table);
			} 
			rstable.close();
			
			//获取建表所需的表结构
			Set<String> tableset = new HashSet<String>();
			for (TableDomain table : tablelist) {
				if( jdbctemplate.isMysql() ) table.setDatabasetype("MYSQL");
				else
				if( jdbctemplate.isOracle() ) table.setDatabasetype("ORACLE");
				else
				if( jdbctemplate.isSqlserv() ) table.setDatabasetype("SQLSERV");
				else table.setDatabasetype("MSSQL");
				
				// A null result means the metadata read failed and was already logged, so the
				// table is neither recorded nor copied.
				table = this.getTableStruct(dbmd, table);
				if( table == null ) continue;
				
				tableset.add(table.getTablename());
				// Tables that isDateTable returned without dates, such as those already carrying
				// today's date, stop here, and their names only go into tableset.
				if( NonUtil.isNon(table.getCurdate()) ) continue;
				
				datetablelist.add(table);
			}
			
			//根据表结构建表
			for (TableDomain table : datetablelist) {
				// createddl runs before the tableset check, so the name tested is the one the
				// table holds after building its DDL.
				table.createddl();
				if( tableset.contains(table.getTablename()) ) continue;
				
				logger.debug("待创建表结构:"+table.toString());
				// Failures are caught per table, so one bad statement does not stop the other
				// tables, and create still reports success.
				try {
					jdbctemplate.update(table.getDdl());
					
					for (String sql : table.getIndexddl()) {
						if( NonUtil.isNon(sql) ) continue;
						
						jdbctemplate.update(sql);
					}
				}
				catch (Exception e) {
					logger.error("执行建表【"+table.getTablename()+"】异常", e);
				}
			}
		}
		catch (Exception e) {
			logger.error("自动建表异常", e);
			return ret.setFail("自动建表异常");
		}
		finally {
			try {
				if( conn != null ) conn.close();
			}
			catch (Exception e) {}
		}
		
		return ret.setSuccess("自动建表成功");
	}
	
	/*
	 * 判断表名是否包含当前或昨天的年月日/年/年月，满足则返回表信息，否则返回null
	 */
	private TableDomain isDateTable(String tablename) {
		Calendar c = Calendar.getInstance();
		String curyyyyMM = DateUtil.format(c.getTime(), "yyyyMMdd");
		String curyyyy = DateUtil.format(c.getTime(), "yyyy");
		String curyyMM = DateUtil.format(c.getTime(), "yyMM");
		// p is a clone, so c is not moved here; c itself is moved back a day later, inside the
		// branch.
		Calendar p = (Calendar) c.clone();
		p.add(Calendar.DATE, -1);
		String preday = DateUtil.format(p.getTime(), "yyyyMMdd");
		
		// A name holding today's day, or today's year or yyMM without yesterday's day, is returned
		// without dates. Otherwise yesterday's
		// day, year and yyMM are tried in that order, and the first match sets predate and curdate
		// in the same format.
		if( tablename.indexOf(curyyyyMM) == -1 &&
			(tablename.indexOf(preday) != -1 ||
			(tablename.indexOf(curyyyy) == -1 &&
			tablename.indexOf(curyyMM) == -1)) ) {
			//不是当前日期的表名，判断是否是昨天的表名
			c.add(Calendar.DATE, -1);
			String preyyyyMM = DateUtil.format(c.getTime(), "yyyyMMdd");
			String preyyyy = DateUtil.format(c.getTime(), "yyyy");
			String preyyMM = DateUtil.format(c.getTime(), "yyMM");
			
			// preyyyyMM has the same value as preday, so a name that entered the branch through
			// its preday clause always matches here first.
			if( tablename.indexOf(preyyyyMM) != -1 ) {
				TableDomain table = new TableDomain();
				table.setTablename(tablename);
				table.setPredate(preyyyyMM);
				table.setCurdate(curyyyyMM);
				
				return table;
			}
			else
			if( tablename.indexOf(preyyyy) != -1 ) {
				TableDomain table = new TableDomain();
				table.setTablename(tablename);
				table.setPredate(preyyyy);
				table.setCurdate(curyyyy);
				
				return table;
			}
			else
			if( tablename.indexOf(preyyMM) != -1 ) {
				TableDomain table = new TableDomain();
				table.setTablename(tablename);
				table.setPredate(preyyMM);
				table.setCurdate(curyyMM);
				
				return table;
			}
			
			return null;
		}
		
		// Reached for names holding today's full day, or holding today's year or yyMM but not
		// yesterday's day; curdate stays unset, which makes create skip the copy.
		TableDomain table = new TableDomain();
		table.setTablename(tablename);
		return table;
	}
	
	private TableDomain getTableStruct(DatabaseMetaData dbmd, TableDomain table) throws Exception {
		ResultSet rscols = null;
		ResultSet rspk = null;
		ResultSet rsindex = null;
		
		try {
			rscols = dbmd.getColumns(null, null, table.getTablename(), null);
			while( rscols.next() ) {
				String columnname = rscols.getString("COLUMN_NAME");
				String columntypename = rscols.getString("TYPE_NAME");
				int columnsize = rscols.getInt("COLUMN_SIZE");
				int decimaldigits = rscols.getInt("DECIMAL_DIGITS");
				String defaultvalue = rscols.getString("COLUMN_DEF");
				boolean nullable = "YES".equalsIgnoreCase(rscols.getString("IS_NULLABLE"));
				boolean autoincrement = "YES".equalsIgnoreCase(rscols.getString("IS_AUTOINCREMENT"));
				
				ColumnDomain column = new ColumnDomain();
				column.setColumnname(columnname);
				column.setTypename(columntypename);
				column.setColumnsize(columnsize);
				column.setDecimaldigits(decimaldigits);
				column.setDefaultvalue(defaultvalue);
				column.setNullable(nullable);
				column.setAutoincrement(autoincrement);
				
				table.addColumn(column);
			}
			rscols.close();
			rscols = null;
			
			rspk = dbmd.getPrimaryKeys(null, null, table.getTablename());
			Set<String> pkset = new HashSet<String>();
			while( rspk.next() ) {
				table.addPrimarykey(rspk.getString("COLUMN_NAME"));
				
				// Primary key constraint names are kept so that the index backing the key can be
				// recognised and left out below.
				pkset.add(rspk.getString("PK_NAME"));
			}
			rspk.close();
			rspk = null;
			
			rsindex = dbmd.getIndexInfo(null, null, table.getTablename(), false, true);
			while( rsindex.next() ) {
				boolean nonunique = rsindex.getBoolean("NON_UNIQUE");
				String indexname = rsindex.getString("INDEX_NAME");
				String columnname = rsindex.getString("COLUMN_NAME");
				
				// Rows without an index name, such as table statistics rows, describe no index and
				// are skipped.
				if( NonUtil.isNon(indexname) ) continue;
				if( pkset.contains(indexname) ) continue;
				
				// A NON_UNIQUE value of false marks a unique index; a multi-column index yields
				// one row per column, each added under the same name.
				if( !nonunique ) table.addUniqueindex(indexname, columnname);
				else table.addIndex(indexname, columnname);
			}
			rsindex.close();
			rsindex = null;
			
			return table;
		}
		catch (Exception e) {
			logger.error("获取表【"+table.getTablename()+"】结构异常", e);
			return null;
		}
		finally {
			// Each result set is set to null after its normal close, so the finally block only
			// closes the ones still open after an error.
			if( rscols != null ) rscols.close();
			rscols = null;
			if( rspk != null ) rspk.close();
			rspk = null;
			if( rsindex != null ) rsindex.close();
			rsindex = null;
		}
	}
}
