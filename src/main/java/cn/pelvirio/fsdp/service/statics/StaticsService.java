/*
 * Maintains a data dictionary in which each type row in tb_sys_statictype is either keyvalue, with
 * its entries in tb_sys_staticdata, or sql, with one script in tb_sys_staticsql whose first two
 * result columns supply the entries. query builds a filtered, paged list of types and then loads
 * each type's entries by the matching route. add, update and delete write the type and its entry
 * or script rows inside one transaction. On any SQL failure they throw TransactionException, and
 * after the writes they call ConfigureUtil.refreshStaticData. keyvaluedelete removes single
 * entries, and queryBySql runs a caller-supplied script through the same two-column mapping.
 */
package cn.pelvirio.fsdp.service.statics;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.common.pojo.SysStaticsql;
import cn.pelvirio.common.pojo.SysStatictype;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataQueryDomain;
import cn.pelvirio.fsdp.service.statics.domain.SysStaticdataListDomain;
import cn.pelvirio.fsdp.service.statics.domain.SysStatictypeListDomain;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Scope("singleton")
public class StaticsService {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Bound by name to the fsdpJdbcTemplate bean; the calls here pass SQL with :name placeholders
	 * together with an object that supplies their values.
	 */
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;	
	/**
	 * Supplies the optsn stamped on inserted and updated rows and, in add, the new typeid.
	 */
	@Autowired
	private IDUtil idutil;
	
	// maps the first two columns of a dictionary SQL script to attrname / attrvalue
	private RowMapper<SysStaticdata> staticsqldatamapper = new RowMapper<SysStaticdata>() {
		@Override
		public SysStaticdata mapRow(ResultSet rs, int rowNum) throws SQLException {
			SysStaticdata data = new SysStaticdata();

			// Columns are read by position, so a dictionary script may name its columns freely but
			// must return the name first and the value second; typeid, orderseq and remark stay
			// unset.
			data.setAttrname(rs.getString(1));
			data.setAttrvalue(rs.getString(2));

			return data;
		}
	};

	/**
	 * Appends one AND clause for each non-empty filter field, pages the type query, then loads
	 * each type's entries. With a null querydomain no filter is added and both type and pageparam
	 * are passed on as null.
	 */
	public ReturnValueDomain<PageDomain<StaticdataDomain>> query(StaticdataQueryDomain querydomain) {
		ReturnValueDomain<PageDomain<StaticdataDomain>> ret = new ReturnValueDomain<PageDomain<StaticdataDomain>>();

		StringBuffer typesql = new StringBuffer("SELECT typeid, a.typename, a.typedesc, a.configtype, a.lvl, a.datatype, a.minlength, a.maxlength, a.remark, b.moduleid, b.modulename ");
		typesql.append("FROM tb_sys_statictype a, tb_sys_module b ");
		typesql.append("WHERE a.moduleid=b.moduleid ");

		SysStatictype type = null;
		PageParamDomain pageparam = null;
		if (NonUtil.isNotNon(querydomain)) {
			pageparam = querydomain.getPageparam();
			type = querydomain.getType();

			// SQL Server paging needs a default sort column
			if (jdbcTemplate.isSqlserv()) {
				pageparam = PageParamDomain.getDefault(pageparam, "typeid");
				// Writes the defaulted paging back so the caller's querydomain carries the sort
				// column actually used.
				querydomain.setPageparam(pageparam);
			}

			if (NonUtil.isNotNon(type)) {
				if (NonUtil.isNotNon(type.getTypeid()))
					typesql.append("AND a.typeid=:typeid ");

				if (NonUtil.isNotNon(type.getTypename())) {
					// Wraps the name in % on the caller's own type object, so a filter of abc
					// becomes LIKE %abc% and the caller sees the wrapped value afterwards.
					type.setTypename(new StringBuilder("%").append(type.getTypename()).append("%").toString());
					typesql.append("AND a.typename LIKE :typename ");
				}

				if (NonUtil.isNotNon(type.getConfigtype()))
					typesql.append("AND a.configtype=:configtype ");

				if (NonUtil.isNotNon(type.getLvl()))
					typesql.append("AND a.lvl=:lvl ");

				if (NonUtil.isNotNon(type.getDatatype()))
					typesql.append("AND a.datatype=:datatype ");
				if (NonUtil.isNotNon(type.getModuleid()))
					typesql.append("AND a.moduleid=:moduleid ");
			}
		}
		typesql.append(" ORDER BY a.typeid");

		PageDomain<SysStatictype> page = null;
		try {
			// type doubles as the source of values for the :name placeholders appended above.
			page = jdbcTemplate.queryForPage(typesql.toString(), type, SysStatictype.class, pageparam);
		} catch (Exception e) {
			logger.error("查询数据字典类型异常", e);
			return ret.setFail("查询数据字典类型异常");
		}
		
		PageDomain<StaticdataDomain> retpage = new PageDomain<StaticdataDomain>();
		retpage.setPagecount(page.getPagecount());
		retpage.setPageindex(page.getPageindex());
		retpage.setRowcount(page.getRowcount());
		retpage.setRownumperpage(page.getRownumperpage());

		List<StaticdataDomain> retlist = new ArrayList<StaticdataDomain>();
		List<SysStatictype> typelist = page.getDatalist();
		// Entries are loaded per type, so a page of 10 keyvalue types runs 11 queries in all, and
		// each sql type adds two: the script lookup, then the script itself.
		for (SysStatictype onetype : typelist) {
			StaticdataDomain data = new StaticdataDomain();

			data.setTypename(onetype.getTypename());
			data.setStatictype(onetype);

			SysStaticsql staticsql = null;
			List<SysStaticdata> staticdatalist = null;
			// Any configtype other than keyvalue takes the script path, and a null configtype
			// throws NullPointerException here.
			if (onetype.getConfigtype().equals("keyvalue")) {
				staticdatalist = querystaticdata(onetype.getTypeid());
				// Only a keyvalue failure aborts the whole query; for a script type a missing or
				// failing script leaves staticdatalist null and the type is still returned.
				if (staticdatalist == null)
					return ret.setFail("查询数据字典异常");
			}
			else {
				staticsql = querystaticsql(onetype.getTypeid());
				staticdatalist = querystaticsqldata(staticsql);
			}
			data.setStaticdatalist(staticdatalist);
			data.setStaticsql(staticsql);

			retlist.add(data);
		}
		retpage.setDatalist(retlist);

		return ret.setSuccess("查询数据字典成功!", retpage);
	}

	/**
	 * Generates one typeid and one optsn that are shared by the type row and all its entry or
	 * script rows. If configtype is neither keyvalue nor sql, nothing is inserted, yet the data is
	 * still refreshed and success is returned.
	 */
	@Transactional
	public ReturnValueDomain<String> add(StaticdataDomain datadomain) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		StringBuffer typesql = new StringBuffer("INSERT INTO tb_sys_statictype(optsn, typeid, typename, typedesc, configtype, lvl, moduleid, datatype, minlength, maxlength, remark) ");
		typesql.append("VALUES(:optsn, :typeid, :typename, :typedesc, :configtype, :lvl, :moduleid, :datatype, :minlength, :maxlength, :remark)");
		StringBuffer datasql = new StringBuffer("INSERT INTO tb_sys_staticdata(optsn, typeid, attrname, attrvalue, orderseq, remark) ");
		datasql.append("VALUES (:optsn, :typeid, :attrname, :attrvalue, :orderseq, :remark)");

		String sqlsql = "INSERT INTO tb_sys_staticsql(typeid, sqlscript, optsn, remark) VALUES (:typeid, :sqlscript, :optsn, :remark)";

		SysStatictype statictype = datadomain.getStatictype();
		List<SysStaticdata> staticdatalist = datadomain.getStaticdatalist();
		SysStaticsql staticsql = datadomain.getStaticsql();

		String optsn = idutil.getOptsn();
		String typeid = idutil.getID("sysstatictype");
		statictype.setOptsn(optsn);
		statictype.setTypeid(typeid);
		logger.info("StaticsService.add:{}", datadomain);

		if (statictype.getConfigtype().equals("keyvalue")) {
			for (SysStaticdata staticdata : staticdatalist) {
				// Links each caller-supplied entry to the newly generated type so the batch insert
				// attaches them to it.
				staticdata.setTypeid(typeid);
				staticdata.setOptsn(optsn);
			}

			try {
				jdbcTemplate.update(typesql.toString(), statictype);
				jdbcTemplate.batchUpdate(datasql.toString(), staticdatalist);
			} catch (Exception e) {
				logger.error("数据字典新增异常", e);
				throw new TransactionException(e);
			}
		}

		if (statictype.getConfigtype().equals("sql")) {
			staticsql.setTypeid(typeid);
			staticsql.setOptsn(optsn);

			try {
				jdbcTemplate.update(typesql.toString(), statictype);
				jdbcTemplate.update(sqlsql, staticsql);
			} catch (Exception e) {
				logger.error("数据字典新增异常", e);
				throw new TransactionException(e);
			}
		}
		
		// Reached only after every insert succeeded, since any failure throws out of the method
		// before this point.
		ConfigureUtil.refreshStaticData();

		return ret.setSuccess("数据字典新增成功");
	}

	/**
	 * Keeps the caller's typeid and stamps a fresh optsn. A keyvalue type's entries are replaced
	 * wholesale by delete and reinsert, while a sql type's script row is updated in place, or
	 * inserted when none exists.
	 */
	@Transactional
	public ReturnValueDomain<String> update(StaticdataDomain datadomain) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		String typesql = "UPDATE tb_sys_statictype SET optsn=:optsn, typename=:typename, typedesc=:typedesc, configtype=:configtype, lvl=:lvl, moduleid=:moduleid, datatype=:datatype, minlength=:minlength, maxlength=:maxlength, remark=:remark WHERE typeid=:typeid";
		String datadelsql = "DELETE FROM tb_sys_staticdata WHERE typeid=:typeid";
		String sqldelsql = "DELETE FROM tb_sys_staticsql WHERE typeid=:typeid";

		String datainsertsql = "INSERT INTO tb_sys_staticdata(optsn, typeid, attrname, attrvalue, orderseq, remark) VALUES (:optsn, :typeid, :attrname, :attrvalue, :orderseq, :remark)";
		String sqlsql = "UPDATE tb_sys_staticsql SET sqlscript=:sqlscript, optsn=:optsn, remark=:remark WHERE typeid=:typeid";
		String sqlinsertsql = "INSERT INTO tb_sys_staticsql(typeid, sqlscript, optsn, remark) VALUES (:typeid, :sqlscript, :optsn, :remark)";

		SysStatictype statictype = datadomain.getStatictype();
		List<SysStaticdata> staticdatalist = datadomain.getStaticdatalist();
		SysStaticsql staticsql = datadomain.getStaticsql();

		String optsn = idutil.getOptsn();
		statictype.setOptsn(optsn);
		logger.info("StaticsService.update:{}", datadomain);

		// each branch first clears the data stored for the other config type
		if (statictype.getConfigtype().equals("keyvalue")) {
			for (SysStaticdata staticdata : staticdatalist) {
				staticdata.setTypeid(statictype.getTypeid());
				staticdata.setOptsn(optsn);
			}

			try {
				// Statement order is: clear the other kind's rows, update the type, delete the old
				// entries, insert the new list. Entries missing from the caller's list are
				// therefore dropped, and orderseq comes only from the new list.
				jdbcTemplate.update(sqldelsql, statictype);
				jdbcTemplate.update(typesql, statictype);
				jdbcTemplate.update(datadelsql, statictype);
				jdbcTemplate.batchUpdate(datainsertsql, staticdatalist);
			} catch (Exception e) {
				logger.error("数据字典更新异常", e);
				throw new TransactionException(e);
			}
		}

		if (statictype.getConfigtype().equals("sql")) {
			staticsql.setTypeid(statictype.getTypeid());
			staticsql.setOptsn(optsn);

			try {
				jdbcTemplate.update(datadelsql, statictype);
				jdbcTemplate.update(typesql, statictype);
				// a type that was keyvalue has no sql row yet
				if (jdbcTemplate.update(sqlsql, staticsql) == 0) {
					// A type switched from keyvalue to sql updates 0 script rows, so this insert
					// runs once; an existing sql type updates 1 row and skips it.
					jdbcTemplate.update(sqlinsertsql, staticsql);
				}
			} catch (Exception e) {
				logger.error("数据字典更新异常", e);
				throw new TransactionException(e);
			}
		}
		
		ConfigureUtil.refreshStaticData();

		return ret.setSuccess("数据字典更新成功");
	}

	/**
	 * Removes each listed type's row, entries, script and tb_sys_userstaticdata rows, one batch
	 * per table over the same list within one transaction; the statements read only typeid from
	 * each element.
	 */
	@Transactional
	public ReturnValueDomain<String> delete(SysStatictypeListDomain typelist) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		String typesql = "DELETE FROM tb_sys_statictype WHERE typeid=:typeid";
		String datasql = "DELETE FROM tb_sys_staticdata WHERE typeid=:typeid";
		String scriptsql = "DELETE FROM tb_sys_staticsql WHERE typeid=:typeid";
		String usersql = "DELETE FROM tb_sys_userstaticdata WHERE typeid=:typeid";

		List<SysStatictype> datalist = typelist.getDatalist();

		logger.info("StaticsService.delete:{}", typelist);
		try {
			jdbcTemplate.batchUpdate(typesql, datalist);
			jdbcTemplate.batchUpdate(datasql, datalist);
			jdbcTemplate.batchUpdate(scriptsql, datalist);
			jdbcTemplate.batchUpdate(usersql, datalist);
		} catch (Exception e) {
			logger.error("数据字典删除异常", e);
			throw new TransactionException(e);
		}
		
		ConfigureUtil.refreshStaticData();

		return ret.setSuccess("数据字典删除成功");
	}

	/**
	 * Deletes only entries matching both typeid and attrname, so an entry of the same name under
	 * another type is untouched, and the type row itself stays.
	 */
	public ReturnValueDomain<String> keyvaluedelete(SysStaticdataListDomain datalistdomain) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();

		String sql = "DELETE FROM tb_sys_staticdata WHERE typeid=:typeid AND attrname=:attrname";

		try {
			jdbcTemplate.batchUpdate(sql, datalistdomain.getDatalist());
		} catch (Exception e) {
			logger.error("数据字典keyvalue列表删除异常", e);
			throw new TransactionException(e);
		}
		
		ConfigureUtil.refreshStaticData();

		return ret.setSuccess("数据字典keyvalue列表删除成功");
	}

	/**
	 * Returns the entries sorted by orderseq, or null after logging if the query throws; query
	 * treats that null as failure, while an empty list is a type without entries.
	 */
	private List<SysStaticdata> querystaticdata(String typeid) {
		String sql = "SELECT attrname, attrvalue, orderseq, remark FROM tb_sys_staticdata WHERE typeid=:typeid ORDER BY orderseq";

		SysStaticdata data = new SysStaticdata();
		data.setTypeid(typeid);
		
		List<SysStaticdata> list = null;
		try {
			list = jdbcTemplate.query(sql, data, SysStaticdata.class);
			
			return list;
		} catch (Exception e) {
			logger.error("查询keyvalue数据字典异常", e);
			return null;
		}
	}

	/**
	 * Returns null when the lookup throws, and querystaticsqldata then returns null for that input
	 * as well.
	 */
	private SysStaticsql querystaticsql(String typeid) {
		String sql = "SELECT sqlscript FROM tb_sys_staticsql WHERE typeid=:typeid";

		SysStaticsql staticsql = new SysStaticsql();
		staticsql.setTypeid(typeid);
		
		SysStaticsql newstaticsql = null;
		try {
			newstaticsql = jdbcTemplate.queryForObject(sql, staticsql, SysStaticsql.class);
			
			return newstaticsql;
		} catch (Exception e) {
			logger.error("查询sql数据字典异常", e);
			return null;
		}
		
	}

	/**
	 * Runs the stored script as it is, with no parameters, and maps its rows through
	 * staticsqldatamapper; returns null for a missing script or a failing query.
	 */
	private List<SysStaticdata> querystaticsqldata(SysStaticsql staticsql) {
		if (NonUtil.isNon(staticsql))
			return null;

		List<SysStaticdata> list = null;
		try{
			list = jdbcTemplate.query(staticsql.getSqlscript(), staticsqldatamapper);
			
			return list;
		} catch (Exception e) {
			logger.error("根据SQL查询静态数据异常", e);
			return null;
		}
	}

	/**
	 * A null list, whether from a missing script or a failed query, becomes a failed result, while
	 * an empty result list still counts as success.
	 */
	public ReturnValueDomain<List<SysStaticdata>> queryBySql(SysStaticsql staticsql){
		ReturnValueDomain<List<SysStaticdata>> ret = new ReturnValueDomain<List<SysStaticdata>>();

		List<SysStaticdata> list = querystaticsqldata(staticsql);
		if (list == null)
			return ret.setFail("根据SQL查询数据异常");
		
		ret.setObject(list);
		return ret.setSuccess("根据SQL查询数据成功");
	}
}
