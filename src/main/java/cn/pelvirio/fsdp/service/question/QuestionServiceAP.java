/*
 * Handles HTTP requests under service/pelvirio/question for listing, adding, editing, recording
 * the handling of, deleting, importing and exporting SysQuestion records. Each handler turns the
 * request into a domain object with JsonUtil.request2Domain, answers with a failure result if that
 * throws, and checks the fields of every submitted record against a list of ValidateItem rules
 * built for that operation. Records that pass are handed to the injected QuestionService. Import
 * finds an uploaded spreadsheet through FileServiceAPProxy and the configured upload path, checks
 * every row, and saves only when all rows pass; export writes the query result to a new .xlsx file
 * under the web application's download folder.
 */
package cn.pelvirio.fsdp.service.question;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.date.DateUtil;
import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ResultDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.fsdp.service.common.excel.ExcelUtil;
import cn.pelvirio.common.excel.HeaderDomain;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.pojo.SysQuestion;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.server.framework.ServerFeature;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.file.FileServiceAPProxy;
import cn.pelvirio.fsdp.service.question.domain.QuestionListDomain;
import cn.pelvirio.fsdp.service.question.domain.QuestionQueryDomain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
 * Singleton scope means one instance serves every request concurrently, so the class keeps only
 * the logger and the injected service as fields and builds all per-request data in locals.
 */
@Controller
@Scope(value="singleton")
@RequestMapping(value="service/pelvirio/question")
public class QuestionServiceAP {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Every handler except the import file lookup ends in a call on this service, which does the
	 * actual reading and writing of questions.
	 */
	@Autowired
	private QuestionService questionservice;
	
	/**
	 * Shares permission FSDP_QUESTION_01 with exportexcel; no field rules are applied here, so the
	 * parsed query domain reaches the service as given.
	 */
	@Permission(permission="FSDP_QUESTION_01")
	@Proxy(method="query",inarg="QuestionQueryDomain",outarg="ReturnValueDomain<PageDomain<SysQuestion>>")
	@ResponseBody
	@RequestMapping(value="/query")
	public ReturnValueDomain<PageDomain<SysQuestion>> query(HttpServletRequest request){
		ReturnValueDomain<PageDomain<SysQuestion>> ret=new ReturnValueDomain<PageDomain<SysQuestion>>();
		QuestionQueryDomain questionquerydomain=null;
		try {
			// Any exception while reading or mapping the request body is caught and turned into a
			// failure result, so malformed input never reaches the service.
			questionquerydomain=(QuestionQueryDomain) JsonUtil.request2Domain(request, QuestionQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		return questionservice.query(questionquerydomain);
	}
	
	/**
	 * Guarded by FSDP_QUESTION_02, the same permission importexcel uses, since both end in
	 * QuestionService.add.
	 */
	@Permission(permission="FSDP_QUESTION_02")
	@Proxy(method="add",inarg="QuestionListDomain",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value="/add")
	public ReturnValueDomain<String> add(HttpServletRequest request){
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		QuestionListDomain questionlistdomain=null;
		try {
			questionlistdomain=(QuestionListDomain) JsonUtil.request2Domain(request, QuestionListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		List<SysQuestion> sysquestionlist=questionlistdomain.getSysquestionlist();
		// The third ValidateItem argument is false for title, questiondesc, happentime, initiator
		// and opuserid and true for the handling fields, attachment and remark; the last argument
		// sets the type each value is checked as.
		List<ValidateItem> items=new ArrayList<ValidateItem>();
		items.add(new ValidateItem("title","标题",false,DataType.STRING));
		items.add(new ValidateItem("questiondesc","问题描述",false,DataType.STRING));
		items.add(new ValidateItem("happentime","问题发生时间",false,DataType.DATE));
		items.add(new ValidateItem("initiator","问题发起人",false,DataType.STRING));
		items.add(new ValidateItem("dealman","问题处理人",true,DataType.STRING));
		items.add(new ValidateItem("dealtime","问题处理时间",true,DataType.DATE));
		items.add(new ValidateItem("dealdesc","问题处理描述",true,DataType.STRING));
		items.add(new ValidateItem("attachment","附件",true,DataType.STRING));
		items.add(new ValidateItem("opuserid","操作员工号",false,DataType.STRING));
		items.add(new ValidateItem("remark","备注",true,DataType.STRING));
		// checkForList applies the same rules to every record in the list; a failing result is
		// returned as is, which works because its type already matches this method's return type.
		ReturnValueDomain<String> validret=ValidateUtil.checkForList(sysquestionlist, items);
		if(validret.isFail()){
			return validret;
		}
		return questionservice.add(questionlistdomain);
	}
	
	/**
	 * Same rules as add plus questionid, which identifies the record to change.
	 */
	@Permission(permission="FSDP_QUESTION_03")
	@Proxy(method="update",inarg="QuestionListDomain",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value="/update")
	public ReturnValueDomain<String> update(HttpServletRequest request){
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		QuestionListDomain questionlistdomain=null;
		try {
			questionlistdomain=(QuestionListDomain) JsonUtil.request2Domain(request, QuestionListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		List<SysQuestion> sysquestionlist=questionlistdomain.getSysquestionlist();
		List<ValidateItem> items=new ArrayList<ValidateItem>();
		items.add(new ValidateItem("questionid","问题标识",false,DataType.STRING));
		items.add(new ValidateItem("title","标题",false,DataType.STRING));
		items.add(new ValidateItem("questiondesc","问题描述",false,DataType.STRING));
		items.add(new ValidateItem("happentime","问题发生时间",false,DataType.DATE));
		items.add(new ValidateItem("initiator","问题发起人",false,DataType.STRING));
		items.add(new ValidateItem("dealman","问题处理人",true,DataType.STRING));
		items.add(new ValidateItem("dealtime","问题处理时间",true,DataType.DATE));
		items.add(new ValidateItem("dealdesc","问题处理描述",true,DataType.STRING));
		items.add(new ValidateItem("attachment","附件",true,DataType.STRING));
		items.add(new ValidateItem("opuserid","操作员工号",false,DataType.STRING));
		items.add(new ValidateItem("remark","备注",true,DataType.STRING));
		ReturnValueDomain<String> validret=ValidateUtil.checkForList(sysquestionlist, items);
		if(validret.isFail()){
			return validret;
		}
		return questionservice.update(questionlistdomain);
	}
	
	/**
	 * Reuses FSDP_QUESTION_03 from update, so any caller allowed to edit may also record handling;
	 * only the identifier and the three handling fields are checked, and other fields sent along
	 * are not validated here.
	 */
	@Permission(permission="FSDP_QUESTION_03")
	@Proxy(method="deal",inarg="QuestionListDomain",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value="/deal")
	public ReturnValueDomain<String> deal(HttpServletRequest request){
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		QuestionListDomain questionlistdomain=null;
		try {
			questionlistdomain=(QuestionListDomain) JsonUtil.request2Domain(request, QuestionListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		List<SysQuestion> sysquestionlist=questionlistdomain.getSysquestionlist();
		List<ValidateItem> items=new ArrayList<ValidateItem>();
		items.add(new ValidateItem("questionid","问题标识",false,DataType.STRING));
		items.add(new ValidateItem("dealman","问题处理人",true,DataType.STRING));
		items.add(new ValidateItem("dealtime","问题处理时间",true,DataType.DATE));
		items.add(new ValidateItem("dealdesc","问题处理描述",true,DataType.STRING));
		ReturnValueDomain<String> validret=ValidateUtil.checkForList(sysquestionlist, items);
		if(validret.isFail()){
			return validret;
		}
		return questionservice.deal(questionlistdomain);
	}
	
	/**
	 * Only questionid is checked, since the identifier is all a delete needs.
	 */
	@Permission(permission="FSDP_QUESTION_04")
	@Proxy(method="delete",inarg="QuestionListDomain",outarg="ReturnValueDomain<String>")
	@ResponseBody
	@RequestMapping(value="/delete")
	public ReturnValueDomain<String> delete(HttpServletRequest request){
		ReturnValueDomain<String> ret=new ReturnValueDomain<String>();
		QuestionListDomain questionlistdomain=null;
		try {
			questionlistdomain=(QuestionListDomain) JsonUtil.request2Domain(request, QuestionListDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		List<SysQuestion> sysquestionlist=questionlistdomain.getSysquestionlist();
		List<ValidateItem> items=new ArrayList<ValidateItem>();
		items.add(new ValidateItem("questionid","问题标识",false,DataType.STRING));
		ReturnValueDomain<String> validret=ValidateUtil.checkForList(sysquestionlist, items);
		if(validret.isFail()){
			return validret;
		}
		return questionservice.delete(questionlistdomain);
	}

	@Proxy(method="importexcel",inarg="SysEntityfile",outarg="ReturnValueDomain<FileImportResultDomain>")
	@Permission(permission="FSDP_QUESTION_02")
	@ResponseBody
	@RequestMapping(value="/importexcel")
	public ReturnValueDomain<FileImportResultDomain> importexcel(HttpServletRequest request){
		ReturnValueDomain<FileImportResultDomain> ret=new ReturnValueDomain<FileImportResultDomain>();
		SysEntityfile entityfile=null;
		try {
			// The request carries only enough of the file record to look it up; the stored record
			// is fetched next to learn where the file lives.
			entityfile=(SysEntityfile) JsonUtil.request2Domain(request, SysEntityfile.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		ReturnValueDomain<SysEntityfile> queryfileret=FileServiceAPProxy.queryById(entityfile);
		entityfile=queryfileret.getObject();
		// A null stored record means the referenced upload cannot be found, and the import stops
		// before any file access.
		if(entityfile==null){
			return ret.setFail("导入文件不存在");
		}
		// The path is upload root, stored sub-path and file id joined by the platform separator,
		// with the file type appended directly; for root u, sub-path q, id abc and type .xlsx it
		// becomes u/q/abc.xlsx on a slash-separated system, so the stored type must carry its
		// leading dot.
		String uploadpath=ConfigureUtil.getParamByName("系统基本参数","上传路径");
		String filename=uploadpath+File.separator
					+entityfile.getFilepath()+File.separator
					+entityfile.getFileid()+entityfile.getFiletype();
		int rowcount=0;
		int successcount=0;
		List<ResultDomain> faillist=new ArrayList<ResultDomain>();
		List<SysQuestion> datalist=null;
		try {
			// The first argument is the column position and the second the SysQuestion property
			// filled from it; these thirteen columns match the export headers below, so an
			// exported file has the layout this import reads.
			List<HeaderDomain> headerlist=new ArrayList<HeaderDomain>();
			headerlist.add(new HeaderDomain("0","title","标题"));
			headerlist.add(new HeaderDomain("1","questiondesc","问题描述"));
			headerlist.add(new HeaderDomain("2","happentime","问题发生时间"));
			headerlist.add(new HeaderDomain("3","initiator","问题发起人"));
			headerlist.add(new HeaderDomain("4","createtime","创建时间"));
			headerlist.add(new HeaderDomain("5","status","状态（待处理、已处理）"));
			headerlist.add(new HeaderDomain("6","dealman","问题处理人"));
			headerlist.add(new HeaderDomain("7","dealtime","问题处理时间"));
			headerlist.add(new HeaderDomain("8","dealdesc","问题处理描述"));
			headerlist.add(new HeaderDomain("9","attachment","附件"));
			headerlist.add(new HeaderDomain("10","opuserid","操作员工号"));
			headerlist.add(new HeaderDomain("11","optime","操作时间"));
			headerlist.add(new HeaderDomain("12","remark","备注"));
			datalist=(List<SysQuestion>) ExcelUtil.readExcel(filename, headerlist, SysQuestion.class);
			rowcount=datalist.size();
			// Import rules also list createtime, status and optime with flag false, which the add
			// rules do not mention, because a spreadsheet row supplies those fields itself.
			List<ValidateItem> items=new ArrayList<ValidateItem>();
			items.add(new ValidateItem("title","标题",false,DataType.STRING));
			items.add(new ValidateItem("questiondesc","问题描述",false,DataType.STRING));
			items.add(new ValidateItem("happentime","问题发生时间",false,DataType.DATE));
			items.add(new ValidateItem("initiator","问题发起人",false,DataType.STRING));
			items.add(new ValidateItem("createtime","创建时间",false,DataType.DATE));
			items.add(new ValidateItem("status","状态（待处理、已处理）",false,DataType.STRING));
			items.add(new ValidateItem("dealman","问题处理人",true,DataType.STRING));
			items.add(new ValidateItem("dealtime","问题处理时间",true,DataType.DATE));
			items.add(new ValidateItem("dealdesc","问题处理描述",true,DataType.STRING));
			items.add(new ValidateItem("attachment","附件",true,DataType.STRING));
			items.add(new ValidateItem("opuserid","操作员工号",false,DataType.STRING));
			items.add(new ValidateItem("optime","操作时间",false,DataType.DATE));
			items.add(new ValidateItem("remark","备注",true,DataType.STRING));
			// Counts failing rows; the loop checks every row instead of stopping at the first, so
			// the caller gets all row errors at once.
			int failindex=0;
			for (int i=0;i<datalist.size();i++) {
				ReturnValueDomain<String> validret=ValidateUtil.check(datalist.get(i), items);
				if(validret.isFail()){
					// The reported row is i+2 because list index 0 sits on spreadsheet row 2,
					// below the header row; the third data record, i=2, is reported as [行号:4].
					faillist.add(new ResultDomain().setFail("[行号:"+(i+2)+"]"+validret.getResultdesc()));
					failindex++;
				}
			}
			// For 10 rows with 3 failures this gives 7.
			successcount=rowcount-failindex;
		} catch (Exception e) {
			logger.error("问题批量导入异常", e);
			return ret.setFail("问题批量导入异常");
		}
		// Import is all or nothing: one failing row means no row is saved, and the result carries
		// the counts and per-row messages; 10 rows with 7 passing report failcount 3.
		if(successcount!=rowcount){
			FileImportResultDomain importresult=new FileImportResultDomain();
			importresult.setRowcount(rowcount);
			importresult.setSuccesscount(successcount);
			importresult.setFailcount(rowcount-successcount);
			importresult.setFaillist(faillist);
			return ret.setFail("导入数据合法性校验不通过", importresult);
		}
		// All parsed rows go to the service in a single add call; if that call fails, only its
		// message is returned and no per-row counts are included.
		QuestionListDomain questionlistdomain=new QuestionListDomain();
		questionlistdomain.setSysquestionlist(datalist);
		ReturnValueDomain<String> oneret=questionservice.add(questionlistdomain);
		if(oneret.isFail()){
			return ret.setFail("导入失败:"+oneret.getResultdesc());
		}
		// On this path every row passed, so failcount is 0 and faillist is empty; an empty sheet
		// gives rowcount 0, equals successcount, and still reaches add with an empty list.
		FileImportResultDomain importresult=new FileImportResultDomain();
		importresult.setRowcount(rowcount);
		importresult.setSuccesscount(successcount);
		importresult.setFailcount(rowcount-successcount);
		importresult.setFaillist(faillist);
		return ret.setSuccess("导入成功", importresult);
	}
	
	@Permission(permission="FSDP_QUESTION_01")
	@Proxy(method="exportexcel",inarg="QuestionQueryDomain",outarg="ReturnValueDomain<SysEntityfile>")
	@ResponseBody
	@RequestMapping(value="/exportexcel")
	public ReturnValueDomain<SysEntityfile> exportexcel(HttpServletRequest request){
		ReturnValueDomain<SysEntityfile> ret=new ReturnValueDomain<SysEntityfile>();
		QuestionQueryDomain  questionquerydomain=null;
		try {
			questionquerydomain=(QuestionQueryDomain) JsonUtil.request2Domain(request, QuestionQueryDomain.class);
		} catch (Exception e) {
			logger.error("请求参数解析异常", e);
			return ret.setFail("请求参数解析异常");
		}
		// The request's own paging is replaced by page 0 with EXPORT_MAXSIZE rows, so at most that
		// many matching questions are exported.
		PageParamDomain pageparam=new PageParamDomain();
		pageparam.setRownumperpage(ServerFeature.EXPORT_MAXSIZE);
		pageparam.setPageindex(0);
		questionquerydomain.setPageparam(pageparam);
		ReturnValueDomain<PageDomain<SysQuestion>> queryret=questionservice.query(questionquerydomain);
		// Checking for a null object as well as failure keeps getDatalist from being called on
		// nothing.
		if(queryret.isFail()||queryret.getObject()==null){
			return ret.setFail("查询导出数据失败:"+queryret.getResultdesc());
		}
		List<SysQuestion> sysquestionlist=queryret.getObject().getDatalist();
		List<HeaderDomain> headerlist=new ArrayList<HeaderDomain>();
		headerlist.add(new HeaderDomain("0","title","标题"));
		headerlist.add(new HeaderDomain("1","questiondesc","问题描述"));
		headerlist.add(new HeaderDomain("2","happentime","问题发生时间"));
		headerlist.add(new HeaderDomain("3","initiator","问题发起人"));
		headerlist.add(new HeaderDomain("4","createtime","创建时间"));
		headerlist.add(new HeaderDomain("5","status","状态（待处理、已处理）"));
		headerlist.add(new HeaderDomain("6","dealman","问题处理人"));
		headerlist.add(new HeaderDomain("7","dealtime","问题处理时间"));
		headerlist.add(new HeaderDomain("8","dealdesc","问题处理描述"));
		headerlist.add(new HeaderDomain("9","attachment","附件"));
		headerlist.add(new HeaderDomain("10","opuserid","操作员工号"));
		headerlist.add(new HeaderDomain("11","optime","操作时间"));
		headerlist.add(new HeaderDomain("12","remark","备注"));
		// Files go into one folder per day, named by the current date in yyyyMMdd form, under
		// WEBAPP_HOME/download; the random UUID name keeps concurrent exports from overwriting
		// each other.
		String filepath=ServerFeature.WEBAPP_HOME+File.separator+"download"+File.separator+DateUtil.getNowTime("yyyyMMdd");
		String filename=UUID.randomUUID().toString()+".xlsx";
		try {
			ExcelUtil.writeExcel(filepath+File.separator+filename, headerlist, sysquestionlist);
		} catch (Exception e) {
			logger.error("生成excel文件失败", e);
			return ret.setFail("生成excel文件失败:"+e.getMessage());
		}
		// The returned file record is built only in memory with name and folder, and no file id is
		// assigned here; the caller uses these two values to reach the generated file.
		SysEntityfile entityfile=new SysEntityfile();
		entityfile.setFilename(filename);
		entityfile.setFilepath(filepath);
		return ret.setSuccess("生成excel文件成功", entityfile);
	}
}
