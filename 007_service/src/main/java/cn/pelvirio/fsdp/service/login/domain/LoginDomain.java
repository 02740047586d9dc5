/*
 * Holds the state of an authenticated user: the access token and session id, the SysUser record,
 * the standard and other roles, the rights view list, the organization, and the login source, page
 * and time. LoginServiceAPProxy reads the token from the LoginDomain that SessionUtil keeps for
 * the request and sends it with every login-module call. The authentication methods and queryauth
 * return one of these.
 */
package cn.pelvirio.fsdp.service.login.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.pojo.SysOrganization;
import cn.pelvirio.common.pojo.SysRole;
import cn.pelvirio.common.pojo.SysUser;

import java.util.Date;
import java.util.List;

/**
 * 登录认证域对象
 *
 */
public class LoginDomain extends BaseDomain {
    /** 序列化id */
    private static final long serialVersionUID = 1L;

    /** 用户访问接口的令牌 */
    private String token;

    /** session编号 */
    private String sessionid;

    /** 操作用户pojo类 */
    private SysUser sysuser;

    /** 用户的标准角色 */
    private SysRole stdrole = null;

    /** 用户其他角色list */
    private List<SysRole> otherrolelist = null;

    /** 用户权限list视图 */
    private List<UserRightViewDomain> userrightlist = null;

    /** 用户所属机构pojo对象 */
    private SysOrganization sysorg = null;

    /** 登录来源 */
    private String loginsource = null;

    /** 登录页面 */
    private String loginpage = null;

    /** 登录系统的时间 */
    private Date logintime = null;

    /**
     * This token is the value the proxy appends as the token query parameter; a null token would
     * be appended as the text null.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * sysuser has no initializer, so like every other field here it is null until a setter assigns
     * it.
     */
    public SysUser getSysuser() {
        return sysuser;
    }

    public void setSysuser(SysUser sysuser) {
        this.sysuser = sysuser;
    }

    /**
     * There is no default list: this is null until set, so callers must handle null as well as an
     * empty list.
     */
    public List<UserRightViewDomain> getUserrightlist() {
        return userrightlist;
    }

    public void setUserrightlist(List<UserRightViewDomain> userrightlist) {
        this.userrightlist = userrightlist;
    }

    public SysOrganization getSysorg() {
        return sysorg;
    }

    public void setSysorg(SysOrganization sysorg) {
        this.sysorg = sysorg;
    }

    public SysRole getStdrole() {
        return stdrole;
    }

    public void setStdrole(SysRole stdrole) {
        this.stdrole = stdrole;
    }

    /**
     * The other roles are kept separate from stdrole, and this list is null until set, not empty.
     */
    public List<SysRole> getOtherrolelist() {
        return otherrolelist;
    }

    public void setOtherrolelist(List<SysRole> otherrolelist) {
        this.otherrolelist = otherrolelist;
    }

    public String getLoginsource() {
        return loginsource;
    }

    public void setLoginsource(String loginsource) {
        this.loginsource = loginsource;
    }

    public String getLoginpage() {
        return loginpage;
    }

    public void setLoginpage(String loginpage) {
        this.loginpage = loginpage;
    }

    /**
     * logintime is null until set, so any code that computes session age from it needs a null
     * check.
     */
    public Date getLogintime() {
        return logintime;
    }

    public void setLogintime(Date logintime) {
        this.logintime = logintime;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }
}
