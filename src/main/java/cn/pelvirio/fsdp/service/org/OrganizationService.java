/*
 * Keeps organization records in tb_sys_organization and a derived tree table,
 * tb_sys_organizationtree, holding one row for each pair of a node and one of its ancestors, with
 * uplevel counting steps upward (1 = direct parent). The two query methods build SQL with named
 * parameters filled from a SysOrganization's fields, one paged and one plain. add and update write
 * records, then rebuild the ancestor rows of each touched node through refreshOrgTree. update also
 * rebuilds every node listed below the changed one, and delete removes tree rows whose node is
 * gone. refreshtree rebuilds the whole tree table in memory. The write methods are @Transactional
 * and rethrow database failures as TransactionException.
 */
package cn.pelvirio.fsdp.service.org;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysOrganization;
import cn.pelvirio.common.pojo.SysOrganizationtree;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.org.domain.OrganizationListDomain;
import cn.pelvirio.fsdp.service.org.domain.OrganizationQueryDomain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 组织结构信息维护<br>
 */
@Service
@Scope("singleton")
public class OrganizationService {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	@Resource(name="fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;
	
	@Autowired
	private IDUtil idutil;
	
	/**
	 * 组织结构查询
	 * @param orgquerydomain
	 * @return
	 */
	public ReturnValueDomain<PageDomain<SysOrganization>> query(OrganizationQueryDomain orgquerydomain) {
		ReturnValueDomain<PageDomain<SysOrganization>> ret = new ReturnValueDomain<PageDomain<SysOrganization>>();
		
		// The self join on parentorgid fills parentorgname; the LEFT JOIN keeps nodes that have no
		// parent.
		StringBuffer sql = new StringBuffer("SELECT a.optsn, a.orgid, a.orgname, a.orgtype, a.orgdesc, a.parentorgid, a.linkman, a.phoneno, a.address, a.remark, b.orgname AS parentorgname FROM tb_sys_organization a ");
		sql.append("LEFT JOIN tb_sys_organization b ON a.parentorgid=b.orgid ");
		StringBuffer wheresql = new StringBuffer();
		SysOrganization sysorg = null;

		PageParamDomain pageparam = null;
		if (NonUtil.isNotNon(orgquerydomain)) {
			sysorg = orgquerydomain.getSysorg();
			pageparam = orgquerydomain.getPageparam();

			// For SQL Server the page settings go through PageParamDomain.getDefault with
			// "a.orgid" and are stored back into the query domain.
			if (jdbcTemplate.isSqlserv()) {
				pageparam = PageParamDomain.getDefault(pageparam, "a.orgid");
				orgquerydomain.setPageparam(pageparam);
			}

			if (NonUtil.isNotNon(sysorg)) {
				if (NonUtil.isNotNon(sysorg.getOrgid())) {
					// Each filled field adds one "AND ..." clause whose named parameter is bound
					// by name from sysorg.
					wheresql.append("AND a.orgid=:orgid ");
				}  
				if (NonUtil.isNotNon(sysorg.getOrgname())) {
					// The caller's object is changed in place for a substring match, for example
					// "Sales" becomes "%Sales%".
					sysorg.setOrgname("%" + sysorg.getOrgname() + "%");
					wheresql.append("AND a.orgname LIKE :orgname ");
				} 
				if (NonUtil.isNotNon(sysorg.getParentorgid())) {
					wheresql.append("AND a.parentorgid=:parentorgid ");
				}
				if (NonUtil.isNotNon(sysorg.getOrgtype())) {
					wheresql.append("AND a.orgtype=:orgtype ");
				}
				if (NonUtil.isNotNon(sysorg.getLinkman())) {
					sysorg.setLinkman("%" + sysorg.getLinkman() + "%");
					wheresql.append("AND a.linkman LIKE :linkman ");
				}   
				if (NonUtil.isNotNon(sysorg.getPhoneno())) {
					wheresql.append("AND a.phoneno=:phoneno ");
				}   
			}
		}

		// Every clause begins with "AND ", so substring(4) drops the first four characters: "AND
		// a.orgid=:orgid AND a.orgtype=:orgtype " becomes "a.orgid=:orgid AND a.orgtype=:orgtype
		// ". With no filters no WHERE is added.
		if (wheresql.toString().startsWith("AND")) {
			sql.append(" WHERE ").append(wheresql.substring(4));
		}
		sql.append(" ORDER BY a.orgid ");
		logger.debug(sql.toString());

		PageDomain<SysOrganization> pagelist = null;
		try {
			// sysorg and pageparam stay null when the query domain is empty.
			pagelist = jdbcTemplate.queryForPage(sql.toString(), sysorg, SysOrganization.class, pageparam);
		}catch(Exception e) {
			logger.error("查询组织结构信息失败", e);
			return ret.setFail("查询组织结构信息失败");  
		}
		return ret.setSuccess("查询组织结构信息成功", pagelist);
	}

	/**
	 * 树查询
	 * @param sysorg
	 * @return
	 */
	public ReturnValueDomain<List<SysOrganization>> query(SysOrganization sysorg) {
		ReturnValueDomain<List<SysOrganization>> ret = new ReturnValueDomain<List<SysOrganization>>();

		StringBuilder sql = new StringBuilder(300);
		// "WHERE 1=1" lets every filter be appended as "AND ..." with no trimming; unlike the
		// paged query, this one has no paging and no linkman or phone filters.
		sql.append("SELECT a.optsn, a.orgid, a.orgname, a.orgtype, a.orgdesc, a.parentorgid, a.linkman, a.phoneno, a.address, a.remark, b.orgname AS parentorgname FROM tb_sys_organization a ")
		.append("LEFT JOIN tb_sys_organization b ON a.parentorgid=b.orgid WHERE 1=1 ");

		if (NonUtil.isNotNon(sysorg)) {
			if (NonUtil.isNotNon(sysorg.getOrgid())) {
				sql.append("AND a.orgid=:orgid ");
			}
			if (NonUtil.isNotNon(sysorg.getOrgname())) {
				// As in the paged query, the caller's orgname is wrapped in % in place.
				sysorg.setOrgname("%" + sysorg.getOrgname() + "%");
				sql.append("AND a.orgname LIKE :orgname ");
			} 
			if (NonUtil.isNotNon(sysorg.getParentorgid())) {
				sql.append("AND a.parentorgid=:parentorgid ");
			} 
			if (NonUtil.isNotNon(sysorg.getOrgtype())) {
				sql.append("AND a.orgtype=:orgtype ");
			} 
		}

		try {
			// The list is set on ret before the success message, so a failed query returns no
			// list.
			List<SysOrganization> list = jdbcTemplate.query(sql.toString(), sysorg, SysOrganization.class);
			ret.setObject(list);
		}catch(Exception e) {
			logger.error("组织机构查询异常", e);
			return ret.setFail("组织机构查询异常");
		}

		return ret.setSuccess("组织机构查询成功");
	}
	
	/**
	 * 新建组织结构信息
	 * @param orglistdomain
	 * @return
	 */
	@Transactional
	public ReturnValueDomain<String> add(OrganizationListDomain orglistdomain) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		StringBuffer sql = new StringBuffer("INSERT INTO tb_sys_organization(optsn, orgid, orgname, orgtype, orgdesc, parentorgid, linkman, phoneno, address, remark) ");
		sql.append("VALUES (:optsn, :orgid, :orgname, :orgtype, :orgdesc, :parentorgid, :linkman, :phoneno, :address, :remark)");
		
		// One optsn is shared by the whole batch, while each record gets its own orgid from IDUtil
		// under "sysorganization", and any orgid already on the input is overwritten.
		String optsn = idutil.getOptsn();
		List<SysOrganization> orglist = orglistdomain.getOrglist();
		for (SysOrganization sysorg : orglist) {//设置主键
			sysorg.setOptsn(optsn);
			sysorg.setOrgid(idutil.getID("sysorganization"));
		}

		logger.info("OrganizationService.add:{}", orglistdomain);
		
		try {
			// Records are inserted before the tree is refreshed, because refreshOrgTree reads each
			// node back by orgid and does nothing if the row is absent.
			jdbcTemplate.batchUpdate(sql.toString(), orglist);//新建组织机构记录
			
			for (SysOrganization sysorg : orglist) {
				refreshOrgTree(sysorg.getOrgid());
			}
		}catch(Exception e) {
			logger.error("组织机构增加失败", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("组织机构增加成功!");
	}

	/**
	 * 修改组织信息<br>
	 * @param orglistdomain
	 * @return
	 */
	@Transactional
	public ReturnValueDomain<String> update(OrganizationListDomain orglistdomain) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		String sql = "UPDATE tb_sys_organization SET optsn=:optsn, orgname=:orgname, orgtype=:orgtype, orgdesc=:orgdesc, parentorgid=:parentorgid, linkman=:linkman, phoneno=:phoneno, address=:address, remark=:remark WHERE orgid=:orgid";
		
		String optsn = idutil.getOptsn();
		List<SysOrganization> orglist = orglistdomain.getOrglist();
		for (SysOrganization sysorg : orglist) {
			// A node naming itself as parent is rejected before anything is written; optsn may
			// already be set on earlier list items, but nothing has been saved yet. orgid must not
			// be null here.
			if (sysorg.getOrgid().equals(sysorg.getParentorgid()))  return ret.setFail("父级组织节点与组织节点不能相同");
			sysorg.setOptsn(optsn);
		}

		logger.info("OrganizationService.update:{}", orglistdomain);
		try {
			jdbcTemplate.batchUpdate(sql.toString(), orglist);
			for (SysOrganization sysorg : orglist) {
				refreshOrgTree(sysorg.getOrgid());
				// Once the node's own ancestor rows are rebuilt, every node whose tree rows list
				// it as an ancestor is rebuilt too, so their chains follow the new parent.
				List<SysOrganizationtree> subtreelist = jdbcTemplate.query("SELECT orgid FROM tb_sys_organizationtree WHERE uporgid=:orgid", sysorg, SysOrganizationtree.class);
				for (SysOrganizationtree subtree : subtreelist) refreshOrgTree(subtree.getOrgid());
			}
		}catch(Exception e) {
			logger.error("组织机构修改失败", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("组织机构修改成功!");
	}

	/**
	 * 按主键删除组织结构信息<br>
	 * @param orglistdomain
	 * @return
	 */
	@Transactional
	public ReturnValueDomain<String> delete(OrganizationListDomain orglistdomain) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		// This removes the listed node and all of its descendants. Tree rows are then removed for
		// every orgid that no longer exists.
		String orgsql = "DELETE FROM tb_sys_organization WHERE orgid=:orgid OR orgid IN (SELECT orgid FROM tb_sys_organizationtree WHERE uporgid=:orgid)";
		String treesql = "DELETE FROM tb_sys_organizationtree WHERE orgid NOT IN (SELECT orgid FROM tb_sys_organization)";
		
		List<SysOrganization> orglist = orglistdomain.getOrglist();
		logger.info("OrganizationService.delete:{}", orglistdomain);
		try {
			// The delete runs once per listed record, and the single cleanup after it runs once
			// for the whole batch.
			jdbcTemplate.batchUpdate(orgsql, orglist);
			jdbcTemplate.update(treesql);
		}catch(Exception e) {
			logger.error("组织机构删除失败", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("组织机构删除成功!");
	}
	
	/**
	 * 刷新节点树<br>
	 * 对每个节点逐级向上跟踪父节点，直到父节点不存在
	 * @return
	 */
	@Transactional
	public ReturnValueDomain<String> refreshtree() {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		String sql = "SELECT a.orgid, a.orgname, a.orgtype, a.parentorgid,b.orgname as parentorgname FROM tb_sys_organization a left join tb_sys_organization b on a.parentorgid = b.orgid";
		// TRUNCATE by default; on DB2, as reported by isDb2, a plain DELETE is used instead.
		String treesql = "TRUNCATE TABLE tb_sys_organizationtree";
		if (jdbcTemplate.isDb2())  treesql = "DELETE FROM tb_sys_organizationtree";
		
		List<SysOrganization> orglist = null;
		try {
			jdbcTemplate.update(treesql);
			// All records are loaded at once with their parent names, and the tree is built in
			// memory.
			orglist = jdbcTemplate.query(sql, SysOrganization.class);
			List<SysOrganizationtree> orgtreelist = new ArrayList<SysOrganizationtree>();
			ConcurrentHashMap<String, SysOrganization> orgmap = new ConcurrentHashMap<String, SysOrganization>();
			// Keyed by orgid so each parent is found with one lookup; if an orgid repeats, the
			// later record wins.
			for (SysOrganization sysorg : orglist) orgmap.put(sysorg.getOrgid(), sysorg);
			
			SysOrganization org = null;
			Map.Entry<String, SysOrganization> entry = null;
			Iterator<Map.Entry<String, SysOrganization>> it = orgmap.entrySet().iterator();
			while (it.hasNext()) {
				entry = it.next();
				org = entry.getValue();
				
				String parentorgid = org.getParentorgid();
				// Root nodes, those with no parent, produce no tree rows.
				if (NonUtil.isNon(parentorgid)) continue;
				if (org.getOrgid().equals(parentorgid)) continue;//自循环节点直接跳过
				
				SysOrganization parentorg = orgmap.get(parentorgid);
				int uplevel = 1;//层次由1开始
				Set<String> visited = new HashSet<String>();
				visited.add(org.getOrgid());
				// The visited set ends cycles. For A→B→A: visited starts as {A}, B is added and
				// row (A, B, 1) is written, then adding A fails and the walk stops.
				while (parentorg != null && visited.add(parentorg.getOrgid())) {
					SysOrganizationtree orgtree = new SysOrganizationtree();
					orgtree.setOrgid(org.getOrgid());
					orgtree.setOrgname(org.getOrgname());
					orgtree.setUplevel(uplevel);
					orgtree.setOrgtype(org.getOrgtype());
					orgtree.setUporgid(parentorg.getOrgid());
					orgtree.setUporgname(parentorg.getOrgname());
					orgtreelist.add(orgtree);
					
					parentorgid = parentorg.getParentorgid();
					// The walk also stops here when the current parent has no parentorgid of its
					// own.
					if (NonUtil.isNon(parentorgid)) break;//父节点不存在
					// The walk stops when parentorgid is empty, does not match any loaded node, or repeats.
					parentorg = orgmap.get(parentorgid);
					// One level further up: the grandparent gets uplevel 2, and so on.
					uplevel++;
				}
			}

			String orgtreeinsertsql = "INSERT INTO tb_sys_organizationtree (orgid, uporgid, uplevel, orgname, uporgname, orgtype) VALUES (:orgid, :uporgid, :uplevel, :orgname, :uporgname, :orgtype)";
			List<SysOrganizationtree> templist = new ArrayList<SysOrganizationtree>();
			// Rows are sent in batches of 100. For 250 rows, batches go out at counters 100 and
			// 200, and the last 50 go in the remainder flush.
			int counter = 0;
			for (SysOrganizationtree orgtree : orgtreelist) {
				counter++;
				templist.add(orgtree);
				if (counter % 100 == 0) {//每100条刷新一次
					jdbcTemplate.batchUpdate(orgtreeinsertsql, templist);
					templist.clear();
					logger.debug(new StringBuilder("组织机构树已刷新:").append(counter).append("条").toString());
				}
			}
			//余量再刷新一次
			if (templist.size() > 0) jdbcTemplate.batchUpdate(orgtreeinsertsql, templist);
			// counter equals the total number of tree rows built.
			logger.debug(new StringBuilder("组织机构树共刷新:").append(counter).append("条").toString());
			
			orgmap.clear();
			orgmap = null;
			orgtreelist.clear();
			orgtreelist = null;
			templist.clear();
			templist = null;
		}catch(Exception e) {
			logger.error("刷新组织节点树失败", e);
			throw new TransactionException(e);
		}
		return ret.setSuccess("刷新组织节点树成功");
	}

	/**
	 * 部门树刷新<br>
	 * 逐级向上跟踪父节点，直到最大层级
	 * @param orgid 变更的组织机构编号
	 * @throws TransactionException
	 */
	private void refreshOrgTree(String orgid) throws TransactionException {
		// Rebuilds the tree rows of one node by walking up one parent per database query, so it
		// depends on the records already being saved.
		String orgsql = "SELECT orgid, orgname, orgtype, parentorgid FROM tb_sys_organization WHERE orgid=:orgid";
		String orgtreedelsql = "DELETE FROM tb_sys_organizationtree WHERE orgid=:orgid";
		String orgtreeinsertsql = "INSERT INTO tb_sys_organizationtree (orgid, uporgid, uplevel, orgname, uporgname, orgtype) VALUES (:orgid, :uporgid, :uplevel, :orgname, :uporgname, :orgtype)";

		SysOrganization sysorg = new SysOrganization();
		sysorg.setOrgid(orgid);
		List<SysOrganization> orglist = null;

		try {
			orglist = jdbcTemplate.query(orgsql, sysorg, SysOrganization.class);
		}catch(Exception e) {
			logger.error(new StringBuilder("组织机构树更新失败：").append(e.getMessage()).toString());
			throw new TransactionException(e);
		}
		
		// An orgid with no record returns at once and leaves its old tree rows in place.
		if (NonUtil.isNon(orglist)) {
			return;
		}

		SysOrganization bottomorg = orglist.get(0);
		int loopcount = 100;//最大层级默认配置100
		// The level limit comes from group "组织节点层级配置", key "最大层级", with a default of 100. A value
		// that is not a number throws NumberFormatException here, outside the try blocks.
		String str = ConfigureUtil.getParamByName("组织节点层级配置", "最大层级");
		if (NonUtil.isNotNon(str)) loopcount = Integer.parseInt(str);
		SysOrganization curorg = bottomorg;
		
		try {
			// The node's old ancestor rows are cleared before new ones are inserted, so running
			// this again does not duplicate them.
			jdbcTemplate.updateNohis(orgtreedelsql, sysorg);
		
			// i runs from 1 to loopcount-1, so at most loopcount-1 ancestor rows are written, 99
			// by default. There is no visited check, so only this limit stops the walk.
			for (int i=1; i<loopcount; i++) {
				SysOrganization parentorgquery = new SysOrganization();
				parentorgquery.setOrgid(curorg.getParentorgid());
				List<SysOrganization> parentorglist = jdbcTemplate.query(orgsql, parentorgquery, SysOrganization.class);
				// The walk ends when the current node's parentorgid matches no record.
				if (NonUtil.isNon(parentorglist)) {
					return;
				}

				SysOrganization parentorg = parentorglist.get(0);

				SysOrganizationtree orgtree = new SysOrganizationtree();
				orgtree.setOrgid(bottomorg.getOrgid());
				orgtree.setUporgid(parentorg.getOrgid());
				orgtree.setUplevel(i);
				orgtree.setOrgname(bottomorg.getOrgname());
				orgtree.setUporgname(parentorg.getOrgname());
				orgtree.setOrgtype(bottomorg.getOrgtype());
				jdbcTemplate.update(orgtreeinsertsql, orgtree);
				
				// The next pass looks up this parent's own parent at level i+1.
				curorg = parentorg;
			}
		}catch(Exception e) {
			logger.error("组织机构树更新失败", e);
			throw new TransactionException(e);
		}
	}
}
