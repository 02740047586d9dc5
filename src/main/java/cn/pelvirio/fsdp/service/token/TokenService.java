/*
 * Manages tokens stored in tb_sys_token: issuing them with an expiry time, looking them up,
 * consuming one-time tokens, replacing a token on refresh, and deleting expired or listed ones.
 * SQL is assembled per call, with date functions chosen by the dialect flags of the
 * fsdpJdbcTemplate bean: Oracle, SQL Server, DB2, or otherwise NOW(). useToken and refreshToken
 * both start from queryToken. refreshToken deletes the old row before calling genToken, which
 * takes its value from genTokenid. delete, genToken, useToken and refreshToken throw
 * TransactionException on database errors, while the queries and the expiry sweep return a failure
 * result.
 */
package cn.pelvirio.fsdp.service.token;

import cn.pelvirio.common.convert.ConvertUtil;
import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysToken;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.common.id.IDUtil;
import cn.pelvirio.fsdp.service.common.jdbc.JdbcTemplate;
import cn.pelvirio.fsdp.service.token.domain.TokenListDomain;
import cn.pelvirio.fsdp.service.token.domain.TokenQueryDomain;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Token服务
 */
@Service
@Scope(value = "singleton")
public class TokenService {
    private final Logger  logger = LoggerFactory.getLogger(getClass());
    @Resource(name = "fsdpJdbcTemplate")
    private JdbcTemplate  jdbcTemplate;
    @Autowired
    private IDUtil        idutil;
    @Resource(name = "tokenService")
    private TokenService  tokenService;
    /**
     * 清理过期token
     * @return
     */
    public ReturnValueDomain<String> clearExpToken() {
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        StringBuilder sql = new StringBuilder(100);
        // Only time-limited '时效性' tokens are removed; that is the default type genToken assigns.
        // The comparison uses the database's own clock in each dialect's syntax.
        sql.append("DELETE FROM tb_sys_token WHERE tokentype='时效性' AND exptime<");
        if (jdbcTemplate.isOracle()) {
            sql.append("SYSDATE");
        }
        else if (jdbcTemplate.isSqlserv()) {
            sql.append("getdate()");
        }
        else if(jdbcTemplate.isDb2()){
            sql.append("CURRENT TIMESTAMP");
        }
        else {
            sql.append("NOW()");
        }
        try {
            // The deleted row count is not checked, so removing nothing still counts as success.
            // Errors are caught and returned, so no exception reaches TokenListener's loop.
            jdbcTemplate.update(sql.toString());
        }
        catch (Exception e) {
            logger.error("过期Token清理异常", e);
            return ret.setFail("过期Token清理异常");
        }
        return ret.setSuccess("过期Token清理完成");
    }

    /**
     * 查询
     * @param querydomain
     * @return
     */
    public ReturnValueDomain<PageDomain<SysToken>> query(
                                                         TokenQueryDomain querydomain) {
        ReturnValueDomain<PageDomain<SysToken>> ret = new ReturnValueDomain<PageDomain<SysToken>>();
        StringBuilder sql = new StringBuilder(200);
        // WHERE 1=1 lets each optional filter below be appended the same way, as " AND ...".
        sql.append("SELECT A.optsn, A.token, A.exptime, A.iplimit, A.userid, A.url, A.opentoken, A.tokentype, A.createtime FROM tb_sys_token A WHERE 1=1");
        PageParamDomain pageparam =  null;
        SysToken systoken = null;
        // With a null querydomain, both pageparam and systoken stay null, and the unfiltered SQL
        // is paged with those nulls.
        if(NonUtil.isNotNon(querydomain)){
            pageparam = querydomain.getPageparam();
            systoken = querydomain.getSystoken();
            // SQL Server gets default page parameters sorted by token, and these are written back
            // into querydomain.
            if(jdbcTemplate.isSqlserv()){
                pageparam = PageParamDomain.getDefault(pageparam, "token");
                querydomain.setPageparam(pageparam);
            }
            // Only non-empty fields of systoken become filters, and their placeholders are bound
            // from the same object.
            if(NonUtil.isNotNon(systoken)){
                if(NonUtil.isNotNon(systoken.getToken())){
                    sql.append(" AND A.token=:token");
                }
                if(NonUtil.isNotNon(systoken.getUserid())){
                    sql.append(" AND A.userid=:userid");
                }
                if(NonUtil.isNotNon(systoken.getTokentype())){
                    sql.append(" AND A.tokentype=:tokentype");
                }
            }
        }
        try{
            PageDomain<SysToken> page = jdbcTemplate.queryForPage(sql.toString(), systoken, SysToken.class, pageparam);
            ret.setObject(page);
        }catch(Exception e){
            logger.error("Token查询异常",e);
            return ret.setFail("Token查询异常");
        }
        return ret.setSuccess("Token查询成功");
    }

    /**
     * 删除token
     * @param listdomain
     * @return
     */
    public ReturnValueDomain<String> delete(TokenListDomain listdomain) {
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        if (NonUtil.isNon(listdomain)) {
            return ret.setFail("无可删除的数据");
        }
        List<SysToken> tokenlist = listdomain.getTokenlist();
        if (NonUtil.isNon(tokenlist)) {
            return ret.setFail("无可删除的数据");
        }
        // Each SysToken in the list becomes one execution of this statement, matched by its token
        // value alone.
        String sql = "DELETE FROM tb_sys_token WHERE token=:token";
        try {
            jdbcTemplate.batchUpdate(sql, tokenlist);
        }
        catch (Exception e) {
            logger.error("Token删除异常", e);
            throw new TransactionException(e);
        }
        return ret.setSuccess("token删除成功");
    }

    /**
     * 查询单个token对象
     * @param token
     * @return
     */
    public ReturnValueDomain<SysToken> queryToken(SysToken token) {
        ReturnValueDomain<SysToken> ret = new ReturnValueDomain<SysToken>();
        StringBuilder sql = new StringBuilder(200);
        sql.append("SELECT A.optsn, A.token, A.exptime, A.iplimit, A.userid, A.url, A.opentoken, A.tokentype, A.createtime FROM tb_sys_token A WHERE 1=1");
        // This flag records whether any criterion was added; without one, the SQL would match
        // every token.
        boolean filtered = false;
        if(NonUtil.isNotNon(token)){
            if(NonUtil.isNotNon(token.getToken())){
                sql.append(" AND A.token=:token");
                filtered = true;
            }
            if(NonUtil.isNotNon(token.getUserid())){
                sql.append(" AND A.userid=:userid");
                filtered = true;
            }
            if(NonUtil.isNotNon(token.getTokentype())){
                sql.append(" AND A.tokentype=:tokentype");
                filtered = true;
            }
        }
        if(!filtered){
            return ret.setFail("无此Token信息");
        }
        try {
            // Several rows can match, for example when filtering by userid alone. Only the first
            // row returned is kept, and the SQL has no ORDER BY. A token with no filter field is
            // rejected before querying.
            List<SysToken> list = jdbcTemplate.query(sql.toString(), token, SysToken.class);
            // An empty result becomes a failure result, which useToken and refreshToken pass on
            // with the same description.
            if(NonUtil.isNon(list)){
                return ret.setFail("无此Token信息");
            }
            ret.setObject(list.get(0));
        }
        catch (Exception e) {
            logger.error("Token查询异常", e);
            return ret.setFail("Token查询异常");
        }
        return ret.setSuccess("token查询成功");
    }

    /**
     * 生成Token
     * @param token
     * @return
     */
    @Transactional
    public ReturnValueDomain<String> genToken(SysToken token) {
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        StringBuilder sql = new StringBuilder(200);
        // The VALUES list must follow this column order. exptime passes through a
        // database-specific string-to-date conversion, and createtime is filled from the database
        // clock.
        sql.append("INSERT INTO tb_sys_token (optsn, token, exptime, iplimit, userid, url, opentoken, tokentype, createtime) VALUES ")
        .append("(:optsn, :token, ");
        // Only Oracle gets its own conversion; every other dialect uses the MySQL form.
        if(jdbcTemplate.isOracle()){
            sql.append(ConvertUtil.stringToDateByOra(":exptime"));
        }
        else{
            sql.append(ConvertUtil.stringToDateByMysql(":exptime"));
        }
        sql.append(", :iplimit, :userid, :url, :opentoken, :tokentype");
        if (jdbcTemplate.isOracle()) {
            sql.append(", SYSDATE)");
        }
        else if (jdbcTemplate.isSqlserv()) {
            sql.append(", GETDATE())");
        }
        else if(jdbcTemplate.isDb2()){
            sql.append(", CURRENT TIMESTAMP)");
        }
        else {
            sql.append(", NOW())");
        }
        // optsn is always overwritten, even when the caller set one.
        token.setOptsn(idutil.getOptsn());
        // Expiry is the current time plus the configured number of minutes. For example, "15" read
        // at 10:00:00 gives an exptime of 10:15:00. An empty or non-numeric setting makes parseInt
        // throw, which is ignored, so the default of 30 minutes applies.
        String effdays = ConfigureUtil.getParamByName("FSDP单点登录","TOKEN有效分钟");
        Calendar c = Calendar.getInstance();
        int amount = 30;
        try{
            amount = Integer.parseInt(effdays);
        }catch(Exception e){
        }
        c.add(Calendar.MINUTE, amount);
        token.setExptime(DateUtil.format(c.getTime(), "yyyy-MM-dd HH:mm:ss"));
        // A token without a type becomes time-limited, so clearExpToken removes it once exptime
        // has passed.
        if (NonUtil.isNon(token.getTokentype())) {
            token.setTokentype("时效性");
        }
        // A caller-supplied token value is kept; otherwise a random UUID string from genTokenid is
        // stored.
        if (NonUtil.isNon(token.getToken())) {
            ReturnValueDomain<String> gentokenret = genTokenid(token);
            token.setToken(gentokenret.getObject());
        }
        try {
            jdbcTemplate.update(sql.toString(), token);
        }
        catch (Exception e) {
            logger.error("Token增加异常", e);
            throw new TransactionException(e);
        }
        return ret.setSuccess("token增加成功",token.getToken());
    }

    /**
     * 生成Token
     * @param token
     * @return
     */
    public ReturnValueDomain<String> genTokenid(SysToken token) {
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        // The SysToken argument is not read. The value is a random UUID in its standard
        // 36-character text form.
        ret.setObject(UUID.randomUUID().toString());
        return ret.setSuccess("Token生成成功");
    }

    /**
     * 使用Token
     * @param token
     * @return
     */
    @Transactional
    public ReturnValueDomain<String> useToken(SysToken token) {
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        // token must carry at least one of token, userid or tokentype, or queryToken fails. When
        // several rows match, only the first returned row is used.
        ReturnValueDomain<SysToken> queryret = queryToken(token);
        if(queryret.isFail()){
            return ret.setFail(queryret.getResultdesc());
        }
        token = queryret.getObject();
        // Only '一次性' one-time tokens are consumed, by deleting their row. Every other type stays
        // in place and is still reported as used.
        if(!"一次性".equals(token.getTokentype())){
            return ret.setSuccess("Token使用完成");
        }
        String sql = "DELETE FROM tb_sys_token WHERE token=:token";
        try {
            jdbcTemplate.update(sql, token);

        }
        catch (Exception e) {
            logger.error("Token使用异常", e);
            throw new TransactionException(e);
        }
        return ret.setSuccess("Token使用完成");
    }

    /**
     * 刷新Token
     * @param token
     * @return
     */
    @Transactional
    public ReturnValueDomain<String> refreshToken(SysToken token) {
        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        ReturnValueDomain<SysToken> queryret = queryToken(token);
        if(queryret.isFail()){
            return ret.setFail(queryret.getResultdesc());
        }
        // From here on, token is the stored row. Its userid, url, iplimit, opentoken and tokentype
        // therefore carry over to the replacement token.
        token = queryret.getObject();
        String sql = "DELETE FROM tb_sys_token WHERE token=:token";
        try {
            jdbcTemplate.update(sql, token);
        }
        catch (Exception e) {
            logger.error("Token刷新异常", e);
            throw new TransactionException(e);
        }
        //删除完成后,创建新的token
        token.setToken(null);
        ReturnValueDomain<String> addret = tokenService.genToken(token);
        if(addret.isFail()){
            return ret.setFail(addret.getResultdesc());
        }
        // The caller receives the new token value; the old one no longer exists in the table.
        return ret.setSuccess("Token刷新完成",addret.getObject());
    }
    
}
