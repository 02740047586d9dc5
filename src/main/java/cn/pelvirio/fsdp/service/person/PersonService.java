/*
 * Builds and runs SQL against tb_sys_person for paged, filtered reads and for batch inserts,
 * updates and deletes of SysPerson rows. query builds a WHERE clause from whichever fields of the
 * request's person are filled in. It binds those values by name from that same object and pages
 * the result through the shared JdbcTemplate. The three write methods each run one named-parameter
 * statement over the whole list in a single batchUpdate, inside a Spring transaction. query turns
 * database errors into a fail result, while the write methods log them and rethrow them as
 * TransactionException.
 */
package cn.pelvirio.fsdp.service.person;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysPerson;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.person.domain.PersonListDomain;

import java.util.ArrayList;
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
public class PersonService {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Named bean chosen explicitly; its isSqlserv flag also decides whether query sets default
	 * paging.
	 */
	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;

	/**
	 * Supplies both the per-batch optsn and new person IDs for insertPerson.
	 */
	@Autowired
	private IDUtil idutil;

	/**
	 * 查询人员
	 * 
	 * @param personvector
	 * @return
	 */
	public ReturnValueDomain<PageDomain<SysPerson>> query(PersonListDomain personvector) {
		ReturnValueDomain<PageDomain<SysPerson>> ret = new ReturnValueDomain<PageDomain<SysPerson>>();

		StringBuffer strpersql = new StringBuffer();
		StringBuffer strperweherSql = new StringBuffer();

		// Becomes true when any filter appends a condition; if it stays false the statement runs
		// without a WHERE clause.
		boolean flag = false;

		strpersql.append("SELECT personid,personname,gender,idnumber,phoneno,email,postcode,address,photofile,remark ");

		strpersql.append(" FROM tb_sys_person ");

		if (NonUtil.isNotNon(personvector)) {

			// SQLServer数据库必须添加默认排序
			if (jdbcTemplate.isSqlserv()) {
				// Replaces the caller's page parameters with a default built from them and the
				// personid column, stored back so queryForPage below reads it.
				PageParamDomain ppd = PageParamDomain.getDefault(personvector.getPageparam(), "personid");
				personvector.setPageparam(ppd);
			}

			// Each filter appends a fragment that starts with " AND"; the parameter names match
			// SysPerson properties, because the person object itself is passed as the bind source.
			if (NonUtil.isNotNon(personvector.getPerson().getPersonid())) {

				flag = true;
				strperweherSql.append(" AND personid=:personid ");
			}

			if (NonUtil.isNotNon(personvector.getPerson().getPersonname())) {

				flag = true;
				strperweherSql.append(" AND personname LIKE :personname ");
				// Wraps the value in % in place, changing the caller's person, so the bound
				// :personname becomes a contains match: "Li" becomes "%Li%".
				personvector.getPerson().setPersonname("%" + personvector.getPerson().getPersonname() + "%");
			}

			if (NonUtil.isNotNon(personvector.getPerson().getGender())) {

				flag = true;
				strperweherSql.append(" AND gender=:gender ");
			}

			if (NonUtil.isNotNon(personvector.getPerson().getIdnumber())) {

				flag = true;
				strperweherSql.append(" AND idnumber=:idnumber ");
			}

			if (NonUtil.isNotNon(personvector.getPerson().getEmail())) {

				flag = true;
				strperweherSql.append(" AND email=:email ");
			}

			if (NonUtil.isNotNon(personvector.getPerson().getAddress())) {

				flag = true;
				strperweherSql.append(" AND address LIKE :address ");
				// Same in-place wrapping as personname, so the address matches any substring.
				personvector.getPerson().setAddress("%" + personvector.getPerson().getAddress() + "%");
			}

			if (flag) {

				// Only the first AND is rewritten, so gender and email filters give " WHERE
				// gender=:gender  AND email=:email ".
				strpersql.append(strperweherSql.toString().replaceFirst("AND", "WHERE"));
			}
		}

		// Appended after any WHERE clause, so results are sorted by personid descending whether or
		// not filters were set.
		strpersql.append(" ORDER BY personid DESC ");

		PageDomain<SysPerson> pd = null;
		try {
			pd = jdbcTemplate.queryForPage(strpersql.toString(), personvector.getPerson(), SysPerson.class,
					personvector.getPageparam());

		} catch (Exception e) {

			logger.error("查询人员信息失败", e);

			// Database errors end here as a fail result instead of reaching the controller.
			return ret.setFail("查询人员信息失败");
		}

		return ret.setSuccess("查询人员信息成功!", pd);
	}

	/**
	 * 新增人员信息
	 * 
	 * @param personlist
	 * @return
	 */
	@Transactional
	public ReturnValueDomain<SysPerson> insertPerson(List<SysPerson> personlist) {
		ReturnValueDomain<SysPerson> ret = new ReturnValueDomain<SysPerson>();

		List<SysPerson> syspersonlist = new ArrayList<SysPerson>();

		StringBuffer straddSql = new StringBuffer(
				"INSERT INTO tb_sys_person(optsn,personid,personname,gender,idnumber,phoneno,email,postcode,address,photofile,remark)");
		straddSql.append(
				"VALUES(:optsn,:personid,:personname,:gender,:idnumber,:phoneno,:email,:postcode,:address,:photofile,:remark)");

		// One optsn is taken per call and set on every row of the batch, so all rows inserted
		// together share it.
		String optsn = idutil.getOptsn();
		for (SysPerson syspersonvector : personlist) {

			// Generates an ID only when none was supplied; supplied IDs are kept as given.
			if (NonUtil.isNon(syspersonvector.getPersonid())) {
				syspersonvector.setPersonid(idutil.getID("sysperson"));
			}

			syspersonvector.setOptsn(optsn);

			syspersonlist.add(syspersonvector);
		}

		// 打印日志信息
		logger.info("PersonService.insertPerson:{}", syspersonlist);
		int[] result = null;
		try {
			result = jdbcTemplate.batchUpdate(straddSql.toString(), syspersonlist);
			// An empty count array, such as from an empty input list, is reported as failure
			// rather than success.
			if (result.length == 0) {

				return ret.setFail("新增人员信息失败!");
			}

		} catch (Exception e) {

			logger.error("新增人员信息失败", e);

			// Rethrown rather than returned so the exception leaves the @Transactional method.
			throw new TransactionException(e);
		}

		return ret.setSuccess("新增人员信息成功!");
	}

	/**
	 * 修改人员信息
	 * 
	 * @param personlist
	 * @return
	 */
	@Transactional
	public ReturnValueDomain<SysPerson> modifyPerson(List<SysPerson> personlist) {
		ReturnValueDomain<SysPerson> ret = new ReturnValueDomain<SysPerson>();

		StringBuffer strmodifySql = new StringBuffer();
		strmodifySql.append("UPDATE tb_sys_person SET personname=:personname,gender=:gender,idnumber=:idnumber, ");
		strmodifySql.append(
				" phoneno=:phoneno,email=:email,postcode=:postcode,address=:address,photofile=:photofile,remark=:remark ");
		// Every listed column is set from the SysPerson, so fields left null in the request are
		// bound as null.
		strmodifySql.append(" WHERE personid=:personid ");

		// 打印日志信息
		logger.info("PersonService.modifyPerson:{}", personlist);
		try {
			int[] result = jdbcTemplate.batchUpdate(strmodifySql.toString(), personlist);

			if (result.length == 0) {

				return ret.setFail("修改人员信息失败!");
			}

		} catch (Exception e) {

			logger.error("修改人员信息失败", e);

			throw new TransactionException(e);
		}

		return ret.setSuccess("修改人员信息成功!");
	}

	/**
	 * 删除人员信息
	 * 
	 * @param personlist
	 * @return
	 */
	@Transactional
	public ReturnValueDomain<SysPerson> deletePerson(List<SysPerson> personlist) {
		ReturnValueDomain<SysPerson> ret = new ReturnValueDomain<SysPerson>();

		StringBuffer strmodifySql = new StringBuffer();
		// Only personid is read from each SysPerson; its other fields have no effect.
		strmodifySql.append("DELETE FROM tb_sys_person WHERE personid=:personid ");

		// 打印日志信息
		logger.info("PersonService.deletePerson:{}", personlist);
		try {
			int[] result = jdbcTemplate.batchUpdate(strmodifySql.toString(), personlist);

			if (result.length == 0) {

				return ret.setFail("删除人员信息失败!");
			}

		} catch (Exception e) {

			logger.error("删除人员信息失败", e);

			throw new TransactionException(e);
		}

		return ret.setSuccess("删除人员信息成功!");
	}

}
