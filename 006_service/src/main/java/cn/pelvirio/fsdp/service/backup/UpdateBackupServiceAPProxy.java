/*
 * Forwards a paged query for update-backup records to the remote path
 * service/pelvirio/backup/query and attaches the caller's login token. query takes the servlet
 * request bound to the current thread from Spring's RequestContextHolder. getToken reads the
 * LoginDomain that SessionUtil holds for that request. ServiceCaller.call then posts the argument
 * and decodes the reply into a typed ReturnValueDomain.
 */
package cn.pelvirio.fsdp.service.backup;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysUpdatebackup;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.backup.doman.UpdateBakcupQueryDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

import com.alibaba.fastjson.TypeReference;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class UpdateBackupServiceAPProxy {

    /**
     * Private so the class is used only through its static methods.
     */
    private UpdateBackupServiceAPProxy() {
    }

    @SuppressWarnings("unused")
	public static ReturnValueDomain<PageDomain<SysUpdatebackup>> query(UpdateBakcupQueryDomain arg) {
    	String apuri = "service/pelvirio/backup/query";
        // Works only on a thread bound to a servlet request; elsewhere getRequestAttributes
        // returns null and getRequest on the next line throws NullPointerException.
        final RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        final HttpServletRequest request = ((ServletRequestAttributes)requestAttributes).getRequest();
        String token = getToken(request);
        ReturnValueDomain<PageDomain<SysUpdatebackup>> ret = ServiceCaller.call(apuri+"?token="+token, arg,
				new TypeReference<ReturnValueDomain<PageDomain<SysUpdatebackup>>>() {
				});
    	return ret;
    }
    
    private static String getToken(final HttpServletRequest request){
        String token;
        final LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        if(NonUtil.isNotNon(logindomain)) {
            token = logindomain.getToken();
        }else{
            token = "";
        }
        return token;
    }
}
