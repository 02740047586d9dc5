/*
 * Decides whether a client, identified by appid and objid, should be offered a newer app package,
 * and records how far that client has got in tb_sys_graypublish or tb_sys_appupgraderec. A gray
 * release is checked first and is offered only to clients with a row in tb_sys_graypublish; other
 * clients fall through to the latest formal release. Records move to '版本已检查' when a version is
 * offered, and to '已升级' when the client later reports that same version. Timestamps use sysdate on
 * Oracle and NOW() otherwise.
 */
package cn.pelvirio.fsdp.service.upgrade;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.upgrade.domain.AppGraypublish;
import cn.pelvirio.fsdp.service.upgrade.domain.AppUpgrade;
import cn.pelvirio.fsdp.service.upgrade.domain.AppUpgraderec;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@Scope("singleton")
public class AppUpgradeService {

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Resource(name = "fsdpJdbcTemplate")
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private IDUtil idutil;

	/**
	 * Returns fail only when neither release type exists; otherwise it returns success, carrying
	 * the offered package when there is one.
	 */
	public ReturnValueDomain<AppUpgrade> checkUpgrade(AppUpgrade app) {
		ReturnValueDomain<AppUpgrade> ret = new ReturnValueDomain<>();
		try {
			// Selects the rows whose version equals the highest formal version for this appid, so
			// zslist holds the newest formal package or is empty.
			String sql = "SELECT *FROM tb_sys_appupgradeinspkg WHERE appid=:appid AND versiontype='正式版本' and version=(SELECT MAX(version) FROM tb_sys_appupgradeinspkg WHERE appid=:appid AND versiontype='正式版本')";
			List<AppUpgrade> zslist = this.jdbcTemplate.query(sql, app, AppUpgrade.class);
			sql = "SELECT *FROM tb_sys_appupgradeinspkg WHERE appid=:appid AND versiontype='灰度版本' and version=(SELECT MAX(version) FROM tb_sys_appupgradeinspkg WHERE appid=:appid AND versiontype='灰度版本')";
			List<AppUpgrade> hdlist = this.jdbcTemplate.query(sql, app, AppUpgrade.class);
			if (NonUtil.isNon(zslist) && NonUtil.isNon(hdlist)) {
				return ret.setFail("应用未发布更新版本!");
			}
			// Example: client at 3, newest gray 4 and newest formal 5; if the client has a
			// graypublish row it gets gray 4, and without one it falls through and gets formal 5.
			if (NonUtil.isNotNon(hdlist)) {
				AppUpgrade hdau = hdlist.get(0);
				// The package row has no objid of its own; copying the client's objid lets it bind
				// both :appid and :objid in the graypublish lookup.
				hdau.setObjid(app.getObjid());
				if (hdau.getVersion() > app.getVersion()) {
					sql = "SELECT * FROM tb_sys_graypublish WHERE appid = :appid AND objid = :objid";
					List<AppGraypublish> glist = this.jdbcTemplate.query(sql, hdau, AppGraypublish.class);
					// Without a graypublish row the gray release is skipped and the formal check
					// below decides.
					if (NonUtil.isNotNon(glist)) {
						AppGraypublish appgp = glist.get(0);
						appgp.setState("版本已检查");
						if (this.jdbcTemplate.isOracle()) {
							sql = "UPDATE tb_sys_graypublish SET state = :state, upgradetime = sysdate WHERE appid = :appid AND objid = :objid";
						} else {
							sql = "UPDATE tb_sys_graypublish SET state = :state, upgradetime = NOW() WHERE appid = :appid AND objid = :objid";
						}
						this.jdbcTemplate.updateNohis(sql, appgp);
						return ret.setSuccess("客户端有可更新的灰度版本!", hdau);
					}
				} else if (hdau.getVersion() == app.getVersion()) {
					sql = "SELECT * FROM tb_sys_graypublish WHERE appid = :appid AND objid = :objid";
					List<AppGraypublish> glist = this.jdbcTemplate.query(sql, hdau, AppGraypublish.class);
					if (NonUtil.isNotNon(glist)) {
						AppGraypublish appgp = glist.get(0);
						// Only a record already marked '版本已检查' moves to '已升级', so repeat checks at
						// the same version do not rewrite the state or time.
						if ("版本已检查".equals(appgp.getState())) {
							appgp.setState("已升级");
							if (this.jdbcTemplate.isOracle()) {
								sql = "UPDATE tb_sys_graypublish SET state = :state, upgradetime = sysdate WHERE appid = :appid AND objid = :objid";
							} else {
								sql = "UPDATE tb_sys_graypublish SET state = :state, upgradetime = NOW() WHERE appid = :appid AND objid = :objid";
							}
							this.jdbcTemplate.updateNohis(sql, appgp);
						}
						// Returns here even when the state was not changed, so a listed gray
						// client on the gray version never reaches the formal check.
						return ret.setSuccess("客户端已是最新版本！");
					}
				}
			}
			// Reached when there is no gray release, when the client is not listed for it, or when
			// the client is already newer than it.
			if (NonUtil.isNotNon(zslist)) {
				AppUpgrade zsau = zslist.get(0);
				zsau.setObjid(app.getObjid());
				if (zsau.getVersion() > app.getVersion()) {
					// Each appid and objid pair keeps one upgrade record. It is inserted on the
					// first offer, and later offers refresh upgradetime and reset state to
					// '版本已检查'.
					sql = "SELECT * FROM tb_sys_appupgraderec WHERE appid = :appid AND objid = :objid";
					List<AppUpgraderec> uplist = this.jdbcTemplate.query(sql, zsau, AppUpgraderec.class);
					if (NonUtil.isNon(uplist)) {
						AppUpgraderec aur = new AppUpgraderec();
						aur.setUprecid(this.idutil.getID("appupgraderecid"));
						aur.setObjid(app.getObjid());
						aur.setState("版本已检查");
						aur.setAppid(zsau.getAppid());
						if (this.jdbcTemplate.isOracle()) {
							sql = "INSERT INTO tb_sys_appupgraderec(uprecid, objid, state, upgradetime, appid) VALUES(:uprecid, :objid, :state, sysdate, :appid)";
						} else {
							sql = "INSERT INTO tb_sys_appupgraderec(uprecid, objid, state, upgradetime, appid) VALUES(:uprecid, :objid, :state, NOW(), :appid)";
						}
						this.jdbcTemplate.updateNohis(sql, aur);
					} else {
						AppUpgraderec aur = uplist.get(0);
						aur.setState("版本已检查");
						if (this.jdbcTemplate.isOracle()) {
							sql = "UPDATE tb_sys_appupgraderec SET upgradetime = sysdate, state = :state WHERE uprecid = :uprecid";
						} else {
							sql = "UPDATE tb_sys_appupgraderec SET upgradetime = NOW(), state = :state WHERE uprecid = :uprecid";
						}
						this.jdbcTemplate.updateNohis(sql, aur);
					}
					return ret.setSuccess("客户端有可更新的正式版本!", zsau);
				} else if (zsau.getVersion() == app.getVersion()) {
					sql = "SELECT * FROM tb_sys_appupgraderec WHERE appid = :appid AND objid = :objid";
					List<AppUpgraderec> uplist = this.jdbcTemplate.query(sql, zsau, AppUpgraderec.class);
					if (NonUtil.isNotNon(uplist)) {
						AppUpgraderec aur = uplist.get(0);
						if ("版本已检查".equals(aur.getState())) {
							aur.setState("已升级");
							if (this.jdbcTemplate.isOracle()) {
								sql = "UPDATE tb_sys_appupgraderec SET upgradetime = sysdate, state = :state WHERE uprecid = :uprecid";
							} else {
								sql = "UPDATE tb_sys_appupgraderec SET upgradetime = NOW(), state = :state WHERE uprecid = :uprecid";
							}
							this.jdbcTemplate.updateNohis(sql, aur);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("检查最新版本异常", e);
			// Any failure, including a database error, is logged and rethrown wrapped in
			// TransactionException.
			throw new TransactionException(e);
		}
		// Also the result when the formal release is not newer than the client's version.
		return ret.setSuccess("客户端已是最新版本！");
	}

}
