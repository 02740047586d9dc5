/*
 * Exposes the static-generation service over HTTP under service/pelvirio/html, with one endpoint
 * per HtmlStaticService method. Endpoints that take input parse the request body with
 * JsonUtil.request2Domain and turn a parse failure into a fail result without calling the service.
 * The other endpoints ignore the request and delegate directly. Each result is written as the
 * response body through @ResponseBody, and the @Proxy annotations name each method with its in and
 * out types.
 */
package cn.pelvirio.fsdp.service.html;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureParamListDomain;
import cn.pelvirio.fsdp.service.html.domain.StaticJobListDomain;
import cn.pelvirio.fsdp.service.html.domain.StaticPlanListDomain;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 静态化服务入口类
 */
@Controller
@Scope("singleton")
@RequestMapping("service/pelvirio/html")
public class HtmlStaticServiceAP {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired
	private HtmlStaticService staticService;
	
	/**
	 * 查询静态化配置参数
	 * @return 静态化配置参数信息
	 */
	@Proxy(method="queryStaticConfig", outarg="ReturnValueDomain<SysConfigureParamListDomain>")
	@ResponseBody
	@RequestMapping(value = "/queryStaticConfig")
	public ReturnValueDomain<SysConfigureParamListDomain> queryStaticConfig(HttpServletRequest request){
		// The request is not read; the cached configuration group is returned as the service
		// builds it.
		return staticService.queryStaticConfig();
	}
	
	/**
	 * 查询业务ID源数据
	 * @param request  请求，内容为查询业务ID源数据的业务表的查询语句
	 * @return  业务ID源数据
	 */
	@Proxy(method="queryIdsource", outarg="ReturnValueDomain<List<String>>")
	@ResponseBody
	@RequestMapping(value = "/queryIdsource")
	public ReturnValueDomain<List<String>> queryIdsource(HttpServletRequest request){
		ReturnValueDomain<List<String>> ret = new ReturnValueDomain<List<String>>();
		// Initialized so it is definitely assigned after the try; a parse failure returns before
		// this value is used.
		String sql = "";
		try {
			// The whole body is read as one String, which the service checks against stored plan
			// idsource values before running it.
			sql = JsonUtil.request2Domain(request, String.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// Exceptions from the service are not caught here, so a TransactionException propagates
		// out of the handler instead of becoming a fail result.
		return staticService.queryIdsource(sql);
	}
	
	/**
	 * 查询静态化计划信息
	 * @return  静态化计划信息
	 */
	@Proxy(method="queryStaticPlan", outarg="ReturnValueDomain<StaticPlanListDomain>")
	@ResponseBody
	@RequestMapping(value = "/queryStaticPlan")
	public ReturnValueDomain<StaticPlanListDomain> queryStaticPlan(HttpServletRequest request){
		// Only plans whose staticrate interval has elapsed since lasttime are returned.
		return staticService.queryStaticPlan();
	}
	
	/**
	 * 查询静态化工单信息
	 * @return  静态化工单信息
	 */
	@Proxy(method="queryStaticJob", outarg="ReturnValueDomain<StaticJobListDomain>")
	@ResponseBody
	@RequestMapping(value = "/queryStaticJob")
	public ReturnValueDomain<StaticJobListDomain> queryStaticJob(HttpServletRequest request){
		return staticService.queryStaticJob();
	}
	
	/**
	 * 增加静态化工单
	 * @param request 请求，内容为待增加的静态化工单列表
	 * @return   增加成功与否
	 */
	@Proxy(method="addStaticJob", inarg="ReturnValueDomain<StaticJobListDomain>", outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/addStaticJob")
	public ReturnValueDomain<String> addStaticJob(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		StaticJobListDomain domain = null;
		try {
			// The service replaces any jobid in the body, so clients only need url, filterurl,
			// planid and htmlfile on each job.
			domain = JsonUtil.request2Domain(request, StaticJobListDomain.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// An empty or missing job list is answered by the service with a fail result, not an
		// error.
		return staticService.addStaticJob(domain);
	}
	
	/**
	 * 删除静态化工单
	 * @param request 请求，内容为待删除的静态化工单列表
	 * @return   删除成功与否
	 */
	@Proxy(method="deleteStaticJob", inarg="ReturnValueDomain<StaticJobListDomain>", outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/deleteStaticJob")
	public ReturnValueDomain<String> deleteStaticJob(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		StaticJobListDomain domain = null;
		try {
			// For deletion only each job's jobid matters.
			domain = JsonUtil.request2Domain(request, StaticJobListDomain.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		return staticService.deleteStaticJob(domain);
	}
	
	/**
	 * 更新静态化计划的最后一次静态化时间。
	 * @param request  请求，内容为静态化计划列表
	 * @return  更新成功与否
	 */
	@Proxy(method="updateStaticPlan", inarg="ReturnValueDomain<StaticPlanListDomain>", outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value = "/updateStaticPlan")
	public ReturnValueDomain<String> updateStaticPlan(HttpServletRequest request){
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		StaticPlanListDomain domain = null;
		try {
			// Only planid is read from each plan, and the service sets lasttime to the database's
			// current time for each one.
			domain = JsonUtil.request2Domain(request, StaticPlanListDomain.class);
		}catch(Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// Unlike add and delete, the service does not check for a null domain or an empty list
		// before running the batch.
		return staticService.updateStaticPlan(domain);
	}
}
