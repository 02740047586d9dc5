package cn.pelvirio.fsdp.service.statics;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.common.pojo.SysStaticsql;
import cn.pelvirio.common.pojo.SysStatictype;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataQueryDomain;
import cn.pelvirio.fsdp.service.statics.domain.SysStaticdataListDomain;
import cn.pelvirio.fsdp.service.statics.domain.SysStatictypeListDomain;

import java.util.ArrayList;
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
 * 静态数据字典管理服务接入点
 *  <pre>
 *  功能描述: 
 *   	静态数据字典管理服务接入点
 *  接口描述:  
 *    1)查询静态数据
 * 	  {
 * 		"method":"query",
 *		"params": {
 *		"typename": "TG_SERVICE_STATE",
 *		"orderseq": 0,
 *		"pageno":1,
 *		"pagesize":5
 * 		}
 * 	  }
 *
 * 		typename:
 * 		##						{TG_SERVICE_STATE:服务状态}
 * 		##						{TG_GAME_STATE:游戏状态}
 * 		##						{TG_GAME_LEVEL:游戏级别}
 * 		##						{TG_GAME_ACCESSTYPE:游戏接入方式}
 * 		##						{TG_JACKPOT_POOL:彩池类型}
 * 		##						{TG_REGIST_CHANNEL:注册渠道}
 * 		##						{TG_USER_VIDEOAUTH:实名认证标记}
 *
 * 	  2)添加静态数据
 * 	  {
 *		"method":"add",
 *		"params": {
 *			"statictype": {
 *			"configtype": "keyvalue",
 *			"datatype": "numeric",
 *			"description": "这是测试的描述信息",
 *			"lvl": "system",
 *			"moduleid": "DEMO",
 *  		"typename": "TEST_STATIC",
 *  		"typevalue": null,
 *  		"minlength": 2, 
 * 			"maxlength": 5
 * 	    },
 * 		"staticdatalist":[
 *			{"attrname":"1111","attrvalue":"2222","orderseq":2},
 *			{"attrname":"2222","attrvalue":"3333","orderseq":2}
 *         ]
 * 	   }
 *	3)修改静态数据
 *	  {
 *		"method":"update",
 *		"params": {
 *			"statictype": {
 *			"configtype": "keyvalue",
 *			"datatype": "numeric",
 *			"description": "这是测试的描述信息",
 *			"lvl": "system",
 *			"moduleid": "DEMO",
 *			"typeid":"068e7be93b7661e108508328480f8006",
 *  		"typename": "TEST_STATIC",
 *  		"typevalue": null,
 *  		"minlength": 2, 
 * 			"maxlength": 5
 * 		},
 * 		"staticdatalist":[
 *			{"attrname":"111","attrvalue":"22","orderseq":2},
 *			{"attrname":"22","attrvalue":"33","orderseq":2}
 *         ]
 * 	   }
 *	4)删除静态数据
 * 	  {
 * 		"method":"delete",
 *		"params": {
 *		   "datalist": [
 *			{
 *			"typeid": "068e7be93b7661e108508328480f8006"
 *			}]
 *	    }
 *	   }
 * 	5)删除静态数据属性
 * 	  {
 * 		"method":"keyvaluedelete",
 *		"params": {
 *		   "datalist": [
 *			{
 *			"typeid": "068e7be93b7661e108508328480f8006",
 *			"attrname":"zhangsan"
 *			}]
 *	    }
 *	   }
 *  6)根据SQL获取静态数据
 * 	  {
 * 		"method":"querybysql",
 *		"params": {
 * 			"typeid": "970fb66f7a3d5819995711ff5702d53b",
 * 	  		"sqlscript": "select  bizid as attrname,projectname as attrvalue,1  as orderseq  from rc_bizinfo	"
 *	    }
 *	   }
 *  7)根据静态数据类型获取静态数据信息
 * 	  {
 * 		"method":"querybytype",
 *		"params": {
 * 	  		"typename":"TEST_STATIC"
 *	    }
 *	   }
 *  </pre>
 */
@Controller
@Scope("singleton")
@RequestMapping("/service/pelvirio/statics")
public class StaticsServiceAP {
	
	private final Logger logger = LoggerFactory.getLogger(getClass()); 
	
	@Autowired
	StaticsService staticsService;
	
	/**
	 * 分页查询静态数据
	 * @param request 请求对象
	 * @return 请求的返回值
	 */
	@Proxy(method="query",
		   inarg="StaticdataQueryDomain",
		   outarg="ReturnValueDomain<PageDomain<StaticdataDomain>>")
	@ResponseBody
	@RequestMapping("/query")
	public ReturnValueDomain<PageDomain<StaticdataDomain>> query(HttpServletRequest request) {
		ReturnValueDomain<PageDomain<StaticdataDomain>> ret = new ReturnValueDomain<PageDomain<StaticdataDomain>>();
		StaticdataQueryDomain querydomain =null;
		try {
			querydomain = JsonUtil.request2Domain(request, StaticdataQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		ret = staticsService.query(querydomain);
		
		return ret;
	}
	
	/**
	 * 静态数据添加接口
	 * @param request 静态数据
	 * @return 插入保存的结果
	 */
	@Permission(permission="FSDP_STATICDATA_02")
	@Proxy(method="add",
		   inarg="StaticdataDomain",
		   outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/add")
	public ReturnValueDomain<String> add(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		StaticdataDomain domain = null;
		List<ValidateItem> items = null;
		ReturnValueDomain<String> validret = null;
		try {
			domain = JsonUtil.request2Domain(request, StaticdataDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		SysStatictype statictype = domain.getStatictype();
		List<SysStaticdata> staticdatalist = domain.getStaticdatalist();
		SysStaticsql staticsql = domain.getStaticsql();
		
		//1.校验静态数据类型合法性
		items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("typename", "类型名称", false, DataType.STRING));
		items.add(new ValidateItem("configtype", "配置类型", false, DataType.STRING));
		items.add(new ValidateItem("lvl", "级别", false, DataType.STRING));
		items.add(new ValidateItem("moduleid", "功能模块ID", false, DataType.STRING));
		items.add(new ValidateItem("datatype", "数据类型", false, DataType.STRING));
		items.add(new ValidateItem("minlength", "最小长度", true, DataType.INTEGER));
		items.add(new ValidateItem("maxlength", "最大长度", true, DataType.INTEGER));
		validret = ValidateUtil.check(statictype, items);
		if(validret.isFail()) return validret;
		//2.根据类型，校验静态数据
		//2.1 key/value数据
		if(statictype.getConfigtype().equals("keyvalue")) {
			items = new ArrayList<ValidateItem>();
			items.add(new ValidateItem("attrname", "属性名称", false, DataType.STRING));
			items.add(new ValidateItem("attrvalue", "属性值", false, DataType.STRING));
			items.add(new ValidateItem("orderseq", "排序", false, DataType.INTEGER));
			validret = ValidateUtil.checkForList(staticdatalist, items);
			if(validret.isFail()) return validret;
		}
		//2.2 SQL数据
		if(statictype.getConfigtype().equals("sql")) {
			items = new ArrayList<ValidateItem>();
			items.add(new ValidateItem("sqlscript", "SQL语句", false, DataType.STRING));
			validret = ValidateUtil.check(staticsql, items);
			if(validret.isFail()) return validret;
		}
		return staticsService.add(domain);
	}
	
	/**
	 * 静态数据修改接口
	 * @param request 静态数据
	 * @return 修改的结果
	 */
	@Permission(permission="FSDP_STATICDATA_03")
	@Proxy(method="update",
		   inarg="StaticdataDomain",
		   outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/update")
	public ReturnValueDomain<String> update(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		StaticdataDomain domain = null;
		List<ValidateItem> items = null;
		ReturnValueDomain<String> validret = null;
		try {
			domain = JsonUtil.request2Domain(request, StaticdataDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		SysStatictype statictype = domain.getStatictype();
		List<SysStaticdata> staticdatalist = domain.getStaticdatalist();
		SysStaticsql staticsql = domain.getStaticsql();
		
		//1.校验静态数据类型合法性
		items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("typeid", "类型ID", false, DataType.STRING));
		items.add(new ValidateItem("typename", "类型名称", false, DataType.STRING));
		items.add(new ValidateItem("configtype", "配置类型", false, DataType.STRING));
		items.add(new ValidateItem("lvl", "级别", false, DataType.STRING));
		items.add(new ValidateItem("moduleid", "功能模块ID", false, DataType.STRING));
		items.add(new ValidateItem("datatype", "数据类型", false, DataType.STRING));
		items.add(new ValidateItem("minlength", "最小长度", true, DataType.INTEGER));
		items.add(new ValidateItem("maxlength", "最大长度", true, DataType.INTEGER));
		validret = ValidateUtil.check(statictype, items);
		if(validret.isFail()) return validret;
		//2.根据类型，校验静态数据
		//2.1 key/value数据
		if(statictype.getConfigtype().equals("keyvalue")) {
			items = new ArrayList<ValidateItem>();
			items.add(new ValidateItem("attrname", "属性名称", false, DataType.STRING));
			items.add(new ValidateItem("attrvalue", "属性值", false, DataType.STRING));
			items.add(new ValidateItem("orderseq", "排序", false, DataType.INTEGER));
			validret = ValidateUtil.checkForList(staticdatalist, items);
			if(validret.isFail()) return validret;
		}
		//2.2 SQL数据
		if(statictype.getConfigtype().equals("sql")) {
			items = new ArrayList<ValidateItem>();
			items.add(new ValidateItem("sqlscript", "SQL语句", false, DataType.STRING));
			validret = ValidateUtil.check(staticsql, items);
			if(validret.isFail()) return validret;
		}

		return staticsService.update(domain);
	}
	
	/**
	 * 静态数据删除接口(SQL配置类型/key-Value配置类型)，带类型ID
	 * @param request 静态数据类型列表
	 * @return 删除的结果
	 */
	@Permission(permission="FSDP_STATICDATA_04")
	@Proxy(method="delete",
		   inarg="SysStatictypeListDomain",
		   outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/delete")
	public ReturnValueDomain<String> delete(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		SysStatictypeListDomain typelist = null;
		List<ValidateItem> items = null;
		ReturnValueDomain<String> validret = null;
		try {
			typelist = JsonUtil.request2Domain(request, SysStatictypeListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		//1.校验静态数据类型合法性
		items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("typeid", "类型ID", false, DataType.STRING));
		validret = ValidateUtil.checkForList(typelist.getDatalist(), items);
		if(validret.isFail()) return validret;
		return staticsService.delete(typelist);
	}
	
	/**
	 * 静态数据属性删除接口(KeyValue配置类型),带类型ID和属性名称
	 * @param request 静态数据属性列表
	 * @return 删除的结果
	 */
	@Permission(permission="FSDP_STATICDATA_04")
	@Proxy(method="keyvaluedelete",
		   inarg="SysStaticdataListDomain",
		   outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping("/keyvaluedelete")
	public ReturnValueDomain<String> keyvaluedelete(HttpServletRequest request) {
		ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
		SysStaticdataListDomain datalistdomain = null;
		List<ValidateItem> items = null;
		ReturnValueDomain<String> validret = null;
		try {
			datalistdomain = JsonUtil.request2Domain(request, SysStaticdataListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		//1.校验静态数据属性合法性
		items = new ArrayList<ValidateItem>();
		items.add(new ValidateItem("typeid", "类型ID", false, DataType.STRING));
		items.add(new ValidateItem("attrname", "属性名称", false, DataType.STRING));
		validret = ValidateUtil.checkForList(datalistdomain.getDatalist(), items);
		if(validret.isFail()) return validret;
		return staticsService.keyvaluedelete(datalistdomain);
	}
	/**
	 * 根据SQL语句查询静态数据(SQL配置类型)
	 * @param request SysStaticsql
	 * @return 请求的返回值
	 */
	@Proxy(method="queryBySql",
		   inarg="SysStaticsql",
		   outarg="ReturnValueDomain<List<SysStaticdata>>")
	@ResponseBody
	@RequestMapping("/querybysql")
	public ReturnValueDomain<List<SysStaticdata>> queryBySql(HttpServletRequest request) {
		ReturnValueDomain<List<SysStaticdata>> ret = new ReturnValueDomain<List<SysStaticdata>>();
		SysStaticsql querydomain =null;
		try {
			querydomain = JsonUtil.request2Domain(request, SysStaticsql.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		ret = staticsService.queryBySql(querydomain);
		
		return ret;
	}
	
	/**
	 * 服务获取静态数据
	 * @param request 静态数据类型SysStatictype
	 * @return List<SysStaticdata> 静态数据
	 */
	@ResponseBody
	@RequestMapping("/querybytype")
	public ReturnValueDomain<List<SysStaticdata>> queryByType(HttpServletRequest request) {
		ReturnValueDomain<List<SysStaticdata>> ret = new ReturnValueDomain<List<SysStaticdata>>();
		
		SysStatictype statictype = null;
		try {
			statictype = JsonUtil.request2Domain(request, SysStatictype.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		List<SysStaticdata> list = ConfigureUtil.getStaticdatalist(statictype.getTypename());
		return ret.setSuccess("根据静态数据类型获取静态数据成功",list);
		
	}
}
