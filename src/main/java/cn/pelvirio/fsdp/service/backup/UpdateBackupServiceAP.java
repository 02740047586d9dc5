/*
 * Exposes UpdateBackupService.query over HTTP at /service/pelvirio/backup/query. The request is
 * turned into an UpdateBakcupQueryDomain by JsonUtil.request2Domain and handed to the service. The
 * service's ReturnValueDomain is written back as the response body. A request that cannot be
 * parsed gets a fail result and never reaches the service.
 */
package cn.pelvirio.fsdp.service.backup;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysUpdatebackup;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.fsdp.service.backup.doman.UpdateBakcupQueryDomain;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/backup")
public class UpdateBackupServiceAP {

	private final Logger logger=LoggerFactory.getLogger(getClass());
	@Autowired
	private UpdateBackupService service;
	
	/**
	 * The Proxy annotation records the method name and the input and output type names as plain
	 * strings, so they must be edited by hand if the signature changes.
	 */
	@Proxy(method="query",inarg="UpdateBakcupQueryDomain",outarg="ReturnValueDomain<PageDomain<SysUpdatebackup>>")
	@ResponseBody
	@RequestMapping("/query")
	public ReturnValueDomain<PageDomain<SysUpdatebackup>> query(HttpServletRequest request)
	{
		// This instance is only returned on a parse failure; on success it is replaced by the
		// service's result.
		ReturnValueDomain<PageDomain<SysUpdatebackup>> ret=new ReturnValueDomain<>();
		UpdateBakcupQueryDomain querydomain=null;
		try {
			querydomain=JsonUtil.request2Domain(request, UpdateBakcupQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常",e);
			return ret.setFail("请求参数解析异常");
		}
		
		ret=service.query(querydomain);
		return ret;
	}
	
	
	
	
}
