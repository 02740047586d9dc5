/*
 * Exposes IdService over HTTP under /service/pelvirio/id. Each handler turns the request into a
 * SysId through JsonUtil and returns a failure result if parsing throws. It then checks the entity
 * name where one is needed and delegates to the service, passing the service's result back
 * unchanged.
 */
package cn.pelvirio.fsdp.service.id;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysId;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@Scope(value = "singleton")
@RequestMapping("/service/pelvirio/id")
public class IdServiceAP {
	/** 输出实例 */
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	private IdService idService;
	
	/**
	 * 根据实体名称生成ID
	 * @param request
	 * @return
	 */
	@Proxy(method="queryID",inarg="SysId",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/queryid")
	public ReturnValueDomain<String> queryID(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		SysId sysid = null;
		try{sysid=JsonUtil.request2Domain(request,SysId.class);}catch(Exception e){logger.error("请求参数解析异常",e);return ret.setFail("请求参数解析异常");}
		//参数合法性校验
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		// The entity name is the only field checked; a failed check's result is returned as is,
		// because its type already matches this handler's.
		items.add(new ValidateItem("entityname","实体名称",false,DataType.STRING));
		ReturnValueDomain<String> validret = ValidateUtil.check(sysid, items);
		if(validret.isFail())return validret;
		//处理业务
		ret = idService.queryid(sysid);
		return ret;
	}
	
	/**
	 * 生成optsn实体的ID
	 * @param request
	 * @return
	 */
	@Proxy(method="queryOptsn",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/queryoptsn")
	public ReturnValueDomain<String> queryOptsn(HttpServletRequest request){
		// Takes no input from the request; it always asks for the fixed "optsn" entity.
		return idService.queryoptsn();
	}
	
	/**
	 * 根据实体名称生成ID
	 * @param request
	 * @return
	 */
	@Proxy(method="queryIntid",inarg="SysId",outarg="ReturnValueDomain<Integer>")
	@ResponseBody
	@RequestMapping("/queryintid")
	public ReturnValueDomain<Integer> queryIntid(HttpServletRequest request){
		ReturnValueDomain<Integer> ret = new ReturnValueDomain<Integer>();
		SysId sysid = null;
		try{sysid=JsonUtil.request2Domain(request,SysId.class);}catch(Exception e){logger.error("请求参数解析异常",e);return ret.setFail("请求参数解析异常");}
		//参数合法性校验
		List<ValidateItem> items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("entityname","实体名称",false,DataType.STRING));
		ReturnValueDomain<String> validret = ValidateUtil.check(sysid, items);
		// The validation result is typed for String, so only its description is copied into a new
		// Integer-typed failure.
		if(validret.isFail())return ret.setFail(validret.getResultdesc());
		//处理业务
		return idService.queryintid(sysid);
	}
	
	/**
	 * 初始化ID
	 * @param request
	 * @return
	 */
	@Proxy(method="loadSysid",inarg="SysId",outarg="ReturnValueDomain<ConcurrentHashMap<String, SysId>>")
	@ResponseBody
	@RequestMapping("/loadsysid")
	public ReturnValueDomain<ConcurrentHashMap<String, SysId>> loadSysid(HttpServletRequest request) {
		// No validation here, so a request without an entity name makes loadSysid reserve a new
		// batch for every row of the table; the returned map is not put into the cache by this
		// handler.
		ReturnValueDomain<ConcurrentHashMap<String, SysId>> ret = new ReturnValueDomain<ConcurrentHashMap<String, SysId>>();
		SysId sysid = null;
		try{sysid=JsonUtil.request2Domain(request,SysId.class);}catch(Exception e){logger.error("请求参数解析异常",e);return ret.setFail("请求参数解析异常");}
		//处理业务
		return idService.loadSysid(sysid);
	}
	
}
