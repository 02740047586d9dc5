/*
 * Records business logs: addBusilog fills in the operator from the login bound to the current
 * request's token, then passes the log to LogServiceAPProxy.
 */
package cn.pelvirio.fsdp.service.common.log;

import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysBusilog;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.log.LogServiceAPProxy;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Component
public class LogUtil {

    /**
     * 添加生效业务日志
     * 
     * @param busilog
     *            业务日志
     */
    public void addBusilog(SysBusilog busilog) {
        // 操作人取自请求token的登录用户（业务日志查询按optrid关联用户）
        LoginDomain logindomain = TokenUtil.get(((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest());
        // Operator id and token are set only when a login exists and the log has no operator yet,
        // so a caller-set optrid and its token are kept.
        if (NonUtil.isNotNon(logindomain) && NonUtil.isNon(busilog.getOptrid())) {
            busilog.setOptrid(logindomain.getSysuser().getUserid());
            busilog.setToken(logindomain.getToken());
        }
        LogServiceAPProxy.addBusilog(busilog);
    }
}
