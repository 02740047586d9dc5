/*
 * Carries out a user's own account changes: changing the login password, and updating personal
 * details or the photo in tb_sys_person. A password change first checks the new password's form
 * and decrypts the stored password to compare it with the old one sent. It then encrypts the new
 * one and rejects it if it appears in the history. Otherwise it updates tb_sys_user, appends a
 * history row and deletes history rows past the configured limit. Both person updates find the row
 * through tb_sys_user by usercode, which callers pass in the personid field.
 */
package cn.pelvirio.fsdp.service.config;

import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysPerson;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.pojo.SysUserpasswdup;
import cn.pelvirio.common.sec.DES;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Scope("singleton")
public class ConfigService {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Bean named fsdpJdbcTemplate; its dialect checks choose the SQL time function below.
     */
    @Resource(name = "fsdpJdbcTemplate")
    private JdbcTemplate jdbctemplate;
    @Autowired
    private IDUtil idutil;

    /**
     * 修改密码
     * 
     * @param user
     *            用户（loginpasswd为新密码，lastbptime为原密码）
     * @return 返回值域
     */
    @Transactional
    public ReturnValueDomain<String> modifypassword(SysUser user) {
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        // 校验新密码是否符合规则
        String regexp = "^^(?![a-zA-Z]+$)(?!\\d+$)(?![!@#$%^&*_-]+$)(?![a-zA-Z\\d]+$)(?![a-zA-Z!@#$%^&*_-]+$)(?![\\d!@#$%^&*_-]+$)[a-zA-Z\\d!@#$%^&*_-]+$";// 字符、数字和特殊字符
        // The lookaheads reject strings made only of letters, only of digits, only of the listed
        // symbols, or of just two of these groups, so all three must appear; e.g. abc12345 fails
        // and abc123!@ passes, and any length under 8 also fails.
        if (!Pattern.matches(regexp, user.getLoginpasswd()) || user.getLoginpasswd().length() < 8) {
            return ret.setFail("密码至少8位，且由数字、字母与特殊字符组成！");
        }

        // 查询原密码是否正确
        String getoldpwsql = "SELECT loginpasswd FROM tb_sys_user WHERE usercode = :usercode ";
        // The :usercode parameter is bound from the user argument, as are the other named
        // parameters in this method.
        SysUser oldUser = this.jdbctemplate.queryForObject(getoldpwsql, user, SysUser.class);
        String dboldpwd = null;
        try {
            // Stored passwords are DES-encrypted, so the old one is decrypted for a plaintext
            // comparison; a decryption failure ends the change with a fail result.
            dboldpwd = new String(DES.decryptString(oldUser.getLoginpasswd()));
        } catch (Exception ex) {
            this.logger.error("密码修改异常", ex);
            return ret.setFail("密码修改失败[0811280008]");
        }

        // Nothing has been written yet, so a mismatch leaves the database unchanged.
        if (!dboldpwd.equals(user.getLastbptime())) {
            return ret.setFail("原密码不正确，请重新输入！");
        }

        // 密码加密
        try {
            // Encryption comes before the history check because history rows hold encrypted
            // passwords; if it fails, the error is only logged and the steps continue with the
            // value as it was.
            user.setLoginpasswd(DES.encryptString(user.getLoginpasswd()));
        } catch (Exception e) {
            this.logger.error("密码加密异常", e);
        }
        String sql = null;
        // 查询历史密码
        // 查询最近几次密码修改内是否用过
        sql = "SELECT * FROM tb_sys_userpasswdup WHERE usercode = :usercode AND passwdtype='登录密码' ORDER BY uptime DESC";
        // Newest first, so the loop's position counts recency.
        List<SysUserpasswdup> userpasslist = this.jdbctemplate.query(sql, user, SysUserpasswdup.class);
        List<SysUserpasswdup> needdelpasslist = new ArrayList<>();
        // The default is kept when the parameter is empty or not an integer.
        int hispasswdnum = 5;// 历史密码保留数
        String hispasswdstr = ConfigureUtil.getParamByName("登录配置", "历史密码保留数");
        if (NonUtil.isNotNon(hispasswdstr)) {
            try {
                hispasswdnum = Integer.parseInt(hispasswdstr);
            } catch (Exception e) {
                // 不处理
            }
        }
        int pwdindex = 0;
        // Every fetched row is compared, so a match anywhere in the history rejects the change.
        // Rows from position hispasswdnum on are queued for deletion: with a limit of 5 and six
        // rows, none matching, the 5th and 6th are queued, leaving four old rows plus the new one.
        for (SysUserpasswdup userpasswd : userpasslist) {
            if (user.getLoginpasswd().equals(userpasswd.getPasswd())) {
                // 重复
                return ret.setFail(new StringBuilder("修改的密码在最近").append(hispasswdnum).append("次修改内已用，请重新输入新密码！").toString());
            } else {
                pwdindex++;
                if (pwdindex >= hispasswdnum) {
                    // 超过最大值后加入删除列表
                    needdelpasslist.add(userpasswd);
                }
            }
        }

        List<SysUser> list = new ArrayList<SysUser>();
        list.add(user);
        // Only the current-time function differs; a database that is not MySQL, SQL Server or DB2
        // gets sysdate.
        if (this.jdbctemplate.isMysql()) {
            sql = "UPDATE tb_sys_user SET loginpasswd=:loginpasswd,  lastlptime=now() WHERE usercode = :usercode";
        } else if (this.jdbctemplate.isSqlserv()) {
            sql = "UPDATE tb_sys_user SET loginpasswd=:loginpasswd,  lastlptime=getdate() WHERE usercode = :usercode";
        } else if (this.jdbctemplate.isDb2()) {
            sql = "UPDATE tb_sys_user SET loginpasswd=:loginpasswd,  lastlptime=CURRENT TIMESTAMP WHERE usercode = :usercode";
        } else {
            sql = "UPDATE tb_sys_user SET loginpasswd=:loginpasswd,  lastlptime=sysdate WHERE usercode = :usercode";
        }
        try {
            this.jdbctemplate.batchUpdate(sql, list);
            // 记录密码修改历史
            SysUserpasswdup sysuserpasswdup = new SysUserpasswdup();
            // The serial number keys the history row and is what later deletions match on.
            sysuserpasswdup.setOptsn(this.idutil.getOptsn());
            sysuserpasswdup.setPasswd(user.getLoginpasswd());
            sysuserpasswdup.setPasswdtype("登录密码");
            sysuserpasswdup.setReason(user.getRemark());
            sysuserpasswdup.setUsercode(user.getUsercode());
            if (this.jdbctemplate.isMysql()) {
                sql = "INSERT INTO tb_sys_userpasswdup (optsn, passwd, passwdtype, reason, uptime, usercode) VALUES (:optsn, :passwd, :passwdtype, :reason, NOW(), :usercode)";
            } else if (this.jdbctemplate.isSqlserv()) {
                sql = "INSERT INTO tb_sys_userpasswdup (optsn, passwd, passwdtype, reason, uptime, usercode) VALUES (:optsn, :passwd, :passwdtype, :reason, getdate(), :usercode)";
            } else if (this.jdbctemplate.isDb2()) {
                sql = "INSERT INTO tb_sys_userpasswdup (optsn, passwd, passwdtype, reason, uptime, usercode) VALUES (:optsn, :passwd, :passwdtype, :reason, CURRENT TIMESTAMP, :usercode)";
            } else {
                sql = "INSERT INTO tb_sys_userpasswdup (optsn, passwd, passwdtype, reason, uptime, usercode) VALUES (:optsn, :passwd, :passwdtype, :reason, sysdate, :usercode)";
            }
            this.jdbctemplate.update(sql, sysuserpasswdup);
            // 删除超过历史密码保留数的密码
            if (NonUtil.isNotNon(needdelpasslist)) {
                sql = "DELETE FROM tb_sys_userpasswdup WHERE optsn = :optsn";
                // Queued rows are deleted by their optsn after the new row is inserted.
                this.jdbctemplate.batchUpdateNohis(sql, needdelpasslist);
            }
        } catch (Exception e) {
            this.logger.error("密码修改异常", e);
            // Failures in the writes are thrown as TransactionException rather than returned as a
            // fail result, unlike the checks above.
            throw new TransactionException(e);
        }
        return ret.setSuccess("修改密码成功，请用新密码重新登录");
    }

    /**
     * 更新个人图片
     * 
     * @param sp
     *            人员信息
     * @return 返回值域
     */
    @Transactional
    public ReturnValueDomain<String> uploadimg(SysPerson sp) {
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        this.logger.info(sp.getPhotofile() + "==" + sp.getPersonid());
        // personid here holds a usercode; the subquery maps it to the person row.
        String sql = "UPDATE tb_sys_person SET photofile =:photofile WHERE personid IN (SELECT personid FROM tb_sys_user WHERE usercode =:personid)";
        List<SysPerson> list = new ArrayList<SysPerson>();
        list.add(sp);

        try {
            // A one-item batch; a failure is logged and returned as a fail result.
            this.jdbctemplate.batchUpdate(sql, list);
        } catch (Exception ex) {
            this.logger.error("个人图片修改失败", ex);
            return ret.setFail("上传失败，稍后再试！");
        }
        return ret.setSuccess("上传成功！");
    }

    /**
     * 个人信息修改
     * 
     * @param sp
     *            人员信息
     * @return 返回值域
     */
    @Transactional
    public ReturnValueDomain<String> config(SysPerson sp) {
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        String sql = "UPDATE tb_sys_person SET gender =:gender,phoneno=:phoneno,email=:email,postcode=:postcode,address=:address,remark=:remark WHERE personid IN (SELECT personid FROM tb_sys_user WHERE usercode =:personid)";
        List<SysPerson> list = new ArrayList<SysPerson>();
        list.add(sp);

        String updateimg = "UPDATE tb_sys_person SET photofile=:photofile WHERE personid IN (SELECT personid FROM tb_sys_user WHERE usercode =:personid) ";
        try {
            this.jdbctemplate.batchUpdate(sql, list);
            // The photo is written only when photofile is non-empty, so an empty value leaves the
            // stored photo unchanged.
            if (NonUtil.isNotNon(sp.getPhotofile()))
                this.jdbctemplate.batchUpdate(updateimg, list);
        } catch (Exception e) {
            this.logger.error("个人信息修改失败", e);
            return ret.setFail("修改失败，稍后再试！");
        }
        return ret.setSuccess("修改成功！重新登录生效");
    }
}
