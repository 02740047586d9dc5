/*
 * Exposes the static data dictionary over HTTP. Each endpoint parses the request JSON into a
 * domain object with JsonUtil.request2Domain and runs field checks with ValidateUtil. It then
 * hands the work to StaticsService, and a parse failure comes back as a failure result rather than
 * an exception. Excel import and export share one column layout from headerlist(), and rows are
 * filled from types by typerow(). Import checks every row before writing anything, then groups
 * rows by type name and adds or updates one dictionary type per name. Export flattens each
 * keyvalue type into one row per attribute.
 */
package cn.pelvirio.fsdp.service.statics;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.NetStreamDomain;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ResultDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.fsdp.service.common.excel.ExcelUtil;
import cn.pelvirio.common.excel.HeaderDomain;
import cn.pelvirio.common.file.FileUploadUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.common.pojo.SysStaticsql;
import cn.pelvirio.common.pojo.SysStatictype;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.server.framework.ServerFeature;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataImportExportDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataQueryDomain;
import cn.pelvirio.fsdp.service.statics.domain.SysStaticdataListDomain;
import cn.pelvirio.fsdp.service.statics.domain.SysStatictypeListDomain;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
	
	/**
	 * Used only to log exceptions before they are turned into failure results.
	 */
	private final Logger logger = LoggerFactory.getLogger(getClass()); 
	
	/**
	 * Every endpoint except queryByType reads and writes dictionary data through this service.
	 */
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
		// This object is only returned on a parse failure; on success it is replaced by the
		// service's own result.
		ReturnValueDomain<PageDomain<StaticdataDomain>> ret = new ReturnValueDomain<PageDomain<StaticdataDomain>>();
		StaticdataQueryDomain querydomain =null;
		try {
			querydomain = JsonUtil.request2Domain(request, StaticdataQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// There are no field checks here, so the parsed query goes to the service as is.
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
		// The request carries a type plus either an attribute list or a SQL record, and which of
		// the two is checked depends on the type's configtype.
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
		// A failed check returns the validator's own result, so the caller sees its message and
		// not a generic one.
		validret = ValidateUtil.check(statictype, items);
		if(validret.isFail()) return validret;
		//2.根据类型，校验静态数据
		//2.1 key/value数据
		if(statictype.getConfigtype().equals("keyvalue")) {
			items = new ArrayList<ValidateItem>();
			items.add(new ValidateItem("attrname", "属性名称", false, DataType.STRING));
			items.add(new ValidateItem("attrvalue", "属性值", false, DataType.STRING));
			items.add(new ValidateItem("orderseq", "排序", false, DataType.INTEGER));
			// checkForList applies the same three item rules to each element of the attribute
			// list.
			validret = ValidateUtil.checkForList(staticdatalist, items);
			if(validret.isFail()) return validret;
		}
		//2.2 SQL数据
		if(statictype.getConfigtype().equals("sql")) {
			items = new ArrayList<ValidateItem>();
			items.add(new ValidateItem("sqlscript", "SQL语句", false, DataType.STRING));
			// For a SQL type, only the script text is required, and it sits on the separate
			// staticsql object, not on the type.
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
		// Checks are the same as in add, except that typeid is also required so the service knows
		// which stored type to change.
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

		// The service gets the whole domain, so attributes or SQL are replaced along with the type
		// fields.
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
		// Each entry only needs typeid, and the whole list is checked before anything is deleted.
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
		// Both typeid and attrname are required on every entry, because a single attribute is
		// identified by its type plus its name.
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
			// The request maps directly onto a SysStaticsql, which carries typeid and sqlscript as
			// in the interface example.
			querydomain = JsonUtil.request2Domain(request, SysStaticsql.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// There are no field checks, and the service result is returned unchanged.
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
		// The data is read through ConfigureUtil by type name rather than from StaticsService, so
		// only typename from the request matters.
		List<SysStaticdata> list = ConfigureUtil.getStaticdatalist(statictype.getTypename());
		// This reports success whatever the list's size once parsing has succeeded.
		return ret.setSuccess("根据静态数据类型获取静态数据成功",list);
		
	}

	/**
	 * 数据字典Excel导入（multipart文件，格式同导出）：逐行校验，全部合法时按类型名称新增或更新
	 * @param request 上传的Excel文件
	 * @return 导入结果
	 */
	@Permission(permission="FSDP_STATICDATA_03")
	@ResponseBody
	@RequestMapping("/import")
	public ReturnValueDomain<FileImportResultDomain> importexcel(HttpServletRequest request) {
		ReturnValueDomain<FileImportResultDomain> ret = new ReturnValueDomain<FileImportResultDomain>();
		List<NetStreamDomain> streamlist = null;
		try {
			// The upload is read as multipart streams, and a failure to read them is reported like
			// a JSON parse failure.
			streamlist = FileUploadUtil.getNetStream(request);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// Only the first stream is used below, so an empty upload must be rejected here.
		if(NonUtil.isNon(streamlist)) return ret.setFail("未上传导入文件");
		
		List<StaticdataImportExportDomain> datalist = null;
		File file = null;
		try {
			// ExcelUtil reads from a path, so the uploaded bytes are first written to a temporary
			// .xlsx file.
			file = File.createTempFile("staticdata", ".xlsx");
			Files.write(file.toPath(), streamlist.get(0).getData());
			datalist = ExcelUtil.readExcel(file.getPath(), headerlist(), StaticdataImportExportDomain.class);
		} catch (Exception e) {
			logger.error("数据字典导入异常", e);
			return ret.setFail("数据字典导入异常");
		} finally {
			// The temporary file is deleted in every case, whether or not the read succeeded.
			if(file != null) file.delete();
		}
		// A null result from readExcel is treated as a file that is not a readable workbook.
		if(datalist == null) return ret.setFail("导入文件不是有效的Excel文件");
		
		int rowcount = datalist.size();
		int successcount = 0;
		List<ResultDomain> faillist = new ArrayList<ResultDomain>();
		Map<String, StaticdataDomain> typemap = new LinkedHashMap<String, StaticdataDomain>();
		// rownum is incremented before each row, so the first data row is reported as row 2 and
		// the third as row 4.
		int rownum = 1;
		
		for(StaticdataImportExportDomain row : datalist){
			rownum = rownum + 1;
			// Any configtype other than keyvalue counts as non-keyvalue here; values that are
			// neither keyvalue nor sql are rejected later.
			boolean keyvalue = "keyvalue".equals(row.getConfigtype());
			//keyvalue类型无属性的行只带类型
			boolean typeonly = keyvalue && NonUtil.isNon(row.getAttrname()) && NonUtil.isNon(row.getAttrvalue());
			
			// The rule list is rebuilt for each row because the required fields depend on that
			// row's configtype and typeonly flag.
			List<ValidateItem> items = new ArrayList<ValidateItem>();
			items.add(new ValidateItem("typename", "类型名称", false, DataType.STRING));
			items.add(new ValidateItem("configtype", "配置类型", false, DataType.STRING));
			items.add(new ValidateItem("lvl", "级别", false, DataType.STRING));
			items.add(new ValidateItem("moduleid", "功能模块ID", false, DataType.STRING));
			items.add(new ValidateItem("datatype", "数据类型", false, DataType.STRING));
			items.add(new ValidateItem("minlength", "最小长度", true, DataType.INTEGER));
			items.add(new ValidateItem("maxlength", "最大长度", true, DataType.INTEGER));
			if(keyvalue && !typeonly) {
				items.add(new ValidateItem("attrname", "属性名称", false, DataType.STRING));
				items.add(new ValidateItem("attrvalue", "属性值", false, DataType.STRING));
				items.add(new ValidateItem("orderseq", "排序", false, DataType.INTEGER));
			}
			if("sql".equals(row.getConfigtype())) {
				items.add(new ValidateItem("sqlscript", "SQL语句", false, DataType.STRING));
			}
			// The whole row is checked at once, and the first problem becomes one fail entry
			// tagged with its row number.
			ReturnValueDomain<String> validret = ValidateUtil.check(row, items);
			if(validret.isFail()){
				faillist.add(new ResultDomain().setFail("[行号:" + rownum + "]" + validret.getResultdesc()));
				continue;
			}
			// This catches configtypes that passed the field checks but are neither keyvalue nor
			// sql.
			if(!keyvalue && !"sql".equals(row.getConfigtype())){
				faillist.add(new ResultDomain().setFail("[行号:" + rownum + "]配置类型错误(keyvalue/sql)"));
				continue;
			}
			
			// The LinkedHashMap keyed by type name merges rows in first-seen order. For example,
			// rows (A, keyvalue, x), (A, keyvalue, y) and (B, sql) give two domains: A with two
			// attributes, then B.
			StaticdataDomain domain = typemap.get(row.getTypename());
			if(domain == null){
				// Type fields come only from the first row of each name, and later rows of the
				// same name add attributes or SQL without changing these fields.
				SysStatictype statictype = new SysStatictype();
				statictype.setTypename(row.getTypename());
				statictype.setTypedesc(row.getTypedesc());
				statictype.setConfigtype(row.getConfigtype());
				statictype.setLvl(row.getLvl());
				statictype.setModuleid(row.getModuleid());
				statictype.setDatatype(row.getDatatype());
				// Blank length cells become null instead of being stored as empty values.
				statictype.setMinlength(NonUtil.isNon(row.getMinlength()) ? null : row.getMinlength());
				statictype.setMaxlength(NonUtil.isNon(row.getMaxlength()) ? null : row.getMaxlength());
				domain = new StaticdataDomain();
				domain.setTypename(row.getTypename());
				domain.setStatictype(statictype);
				domain.setStaticdatalist(new ArrayList<SysStaticdata>());
				typemap.put(row.getTypename(), domain);
			}
			if(keyvalue && !typeonly){
				SysStaticdata data = new SysStaticdata();
				data.setAttrname(row.getAttrname());
				data.setAttrvalue(row.getAttrvalue());
				// The row holds orderseq as text, and it is trimmed before parsing, relying on the
				// INTEGER check above.
				data.setOrderseq(Integer.parseInt(row.getOrderseq().trim()));
				data.setRemark(row.getRemark());
				domain.getStaticdatalist().add(data);
			}
			// For a sql type, each later row of the same name replaces the SQL record, so the last
			// row wins.
			if(!keyvalue){
				SysStaticsql staticsql = new SysStaticsql();
				staticsql.setSqlscript(row.getSqlscript());
				domain.setStaticsql(staticsql);
			}
			// A row counts as a success only if it reaches this point, so rowcount minus
			// successcount equals the entries in faillist.
			successcount = successcount + 1;
		}
		
		FileImportResultDomain importresult = new FileImportResultDomain();
		importresult.setRowcount(rowcount);
		importresult.setSuccesscount(successcount);
		importresult.setFailcount(rowcount - successcount);
		importresult.setFaillist(faillist);
		// Any invalid row aborts the import before any type is written, and the failure still
		// carries the per-row details.
		if(successcount != rowcount){
			return ret.setFail("导入数据合法性校验不通过", importresult);
		}
		
		//已有的类型（名称相同）更新，其余新增
		for(StaticdataDomain domain : typemap.values()){
			SysStatictype query = new SysStatictype();
			query.setTypename(domain.getTypename());
			StaticdataQueryDomain querydomain = new StaticdataQueryDomain();
			querydomain.setType(query);
			ReturnValueDomain<PageDomain<StaticdataDomain>> queryret = staticsService.query(querydomain);
			if(queryret.isFail()) return ret.setFail("导入失败:" + queryret.getResultdesc());
			String typeid = null;
			// The result is filtered by exact name equality. If no entry matches, typeid stays
			// null and the type is added as new.
			for(StaticdataDomain old : queryret.getObject().getDatalist()){
				if(domain.getTypename().equals(old.getTypename())) typeid = old.getStatictype().getTypeid();
			}
			ReturnValueDomain<String> oneret = null;
			try {
				if(typeid == null) {
					oneret = staticsService.add(domain);
				} else {
					// Setting the stored typeid turns this domain into an update of the existing
					// type, the same key the update endpoint requires.
					domain.getStatictype().setTypeid(typeid);
					oneret = staticsService.update(domain);
				}
			} catch (Exception e) {
				logger.error("数据字典导入失败", e);
				return ret.setFail("导入失败:" + domain.getTypename());
			}
			// Processing stops at the first type whose write fails, and later types are not
			// attempted.
			if(oneret.isFail()) return ret.setFail("导入失败:" + oneret.getResultdesc());
		}
		return ret.setSuccess("导入成功", importresult);
	}
	
	/**
	 * 数据字典导出为Excel
	 * @param request 查询条件SysStatictype
	 * @return 生成的文件（filepath目录下的filename）
	 */
	@ResponseBody
	@RequestMapping("/export")
	public ReturnValueDomain<SysEntityfile> exportexcel(HttpServletRequest request) {
		ReturnValueDomain<SysEntityfile> ret = new ReturnValueDomain<SysEntityfile>();
		SysStatictype statictype = null;
		try {
			statictype = JsonUtil.request2Domain(request, SysStatictype.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		
		// One page of EXPORT_MAXSIZE rows at index 0 is requested, so types beyond that count are
		// not exported.
		PageParamDomain pageparam = new PageParamDomain();
		pageparam.setRownumperpage(ServerFeature.EXPORT_MAXSIZE);
		pageparam.setPageindex(0);
		StaticdataQueryDomain querydomain = new StaticdataQueryDomain();
		// Fields set in the request act as the query's type filter.
		querydomain.setType(statictype);
		querydomain.setPageparam(pageparam);
		
		//查询待导出数据
		ReturnValueDomain<PageDomain<StaticdataDomain>> queryret = staticsService.query(querydomain);
		if(queryret.isFail()) return ret.setFail(queryret.getResultdesc());
		
		List<StaticdataImportExportDomain> rowlist = new ArrayList<StaticdataImportExportDomain>();
		for(StaticdataDomain data : queryret.getObject().getDatalist()){
			SysStatictype type = data.getStatictype();
			List<SysStaticdata> staticdatalist = data.getStaticdatalist();
			// Keyvalue types with attributes produce one row per attribute, each repeating the
			// type columns. Every other type, including a keyvalue type with no attributes,
			// produces one row.
			if("keyvalue".equals(type.getConfigtype()) && NonUtil.isNotNon(staticdatalist)){
				for(SysStaticdata staticdata : staticdatalist){
					StaticdataImportExportDomain row = typerow(type);
					row.setAttrname(staticdata.getAttrname());
					row.setAttrvalue(staticdata.getAttrvalue());
					row.setOrderseq(String.valueOf(staticdata.getOrderseq()));
					row.setRemark(staticdata.getRemark());
					rowlist.add(row);
				}
			} else {
				StaticdataImportExportDomain row = typerow(type);
				// The SQL column is filled only when the type has a SQL record.
				if(NonUtil.isNotNon(data.getStaticsql())) row.setSqlscript(data.getStaticsql().getSqlscript());
				rowlist.add(row);
			}
		}
		
		// Files are grouped under download/ in a folder per day, named yyyyMMdd.
		String filepath = ServerFeature.WEBAPP_HOME + File.separator 
				+ "download" + File.separator + DateUtil.getNowTime("yyyyMMdd");
		// A random UUID name keeps exports from overwriting each other in the same day's folder.
		String filename = UUID.randomUUID().toString() + ".xlsx";
		try {
			// The rows go through the same header list that import reads with, so an exported file
			// can be imported back.
			ExcelUtil.writeExcel(filepath + File.separator + filename, headerlist(), rowlist);
		} catch (Exception e) {
			logger.error("生成excel文件失败", e);
			return ret.setFail("生成excel文件失败:" + e.getMessage());
		}
		SysEntityfile entityfile = new SysEntityfile();
		entityfile.setFilename(filename);
		entityfile.setFilepath(filepath);
		// Only the file's name and folder are returned; the content stays on disk.
		return ret.setSuccess("生成excel文件成功", entityfile);
	}
	
	/** 导入导出共用的列 */
	private List<HeaderDomain> headerlist() {
		// Each header pairs a column index with the domain field it maps to and its displayed
		// title, in column order.
		List<HeaderDomain> headerlist = new ArrayList<HeaderDomain>();
		headerlist.add(new HeaderDomain("0", "typename", "类型名称"));
		headerlist.add(new HeaderDomain("1", "typedesc", "类型描述"));
		headerlist.add(new HeaderDomain("2", "configtype", "配置类型"));
		headerlist.add(new HeaderDomain("3", "lvl", "级别"));
		headerlist.add(new HeaderDomain("4", "moduleid", "功能模块ID"));
		headerlist.add(new HeaderDomain("5", "datatype", "数据类型"));
		headerlist.add(new HeaderDomain("6", "minlength", "最小长度"));
		headerlist.add(new HeaderDomain("7", "maxlength", "最大长度"));
		headerlist.add(new HeaderDomain("8", "attrname", "属性名称"));
		headerlist.add(new HeaderDomain("9", "attrvalue", "属性值"));
		headerlist.add(new HeaderDomain("10", "orderseq", "排序"));
		headerlist.add(new HeaderDomain("11", "remark", "备注"));
		headerlist.add(new HeaderDomain("12", "sqlscript", "SQL语句"));
		return headerlist;
	}
	
	/**
	 * Copies the type-level columns. The attribute, remark and SQL columns are left for the caller
	 * to fill.
	 */
	private StaticdataImportExportDomain typerow(SysStatictype type) {
		StaticdataImportExportDomain row = new StaticdataImportExportDomain();
		row.setTypename(type.getTypename());
		row.setTypedesc(type.getTypedesc());
		row.setConfigtype(type.getConfigtype());
		row.setLvl(type.getLvl());
		row.setModuleid(type.getModuleid());
		row.setDatatype(type.getDatatype());
		row.setMinlength(type.getMinlength());
		row.setMaxlength(type.getMaxlength());
		return row;
	}
}
