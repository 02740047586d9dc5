/*
 * Exposes HTTP endpoints under /service/pelvirio/configure for managing configuration types,
 * system parameters and per-user parameters, plus a log-level switch and two bulk-load calls. Most
 * handlers follow the same path: parse the request body JSON into a domain object with JsonUtil,
 * check the required fields against a list of ValidateItem rules with ValidateUtil, then pass the
 * object to the injected ConfigureService and return its ReturnValueDomain unchanged. A parse
 * exception is logged and turned into a failure before validation runs, and a failed validation
 * result is returned as-is, so the service is only reached with input that passed both steps. The
 * two load endpoints skip parsing and validation entirely. The only fields are the logger and the
 * service, so handlers share no per-request state.
 */
package cn.pelvirio.fsdp.service.configure;

import cn.pelvirio.common.annotation.Permission;
import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.logger.LoggerUtil;
import cn.pelvirio.common.pojo.SysConfigure;
import cn.pelvirio.common.pojo.SysConfigureparam;
import cn.pelvirio.common.pojo.SysConfigureuserparam;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureListDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureParamListDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureParamQueryDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureQueryDomain;
import cn.pelvirio.fsdp.service.configure.domain.SysConfigureUserParamListDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
@RequestMapping("/service/pelvirio/configure")
public class ConfigureServiceAP {

  /**
   * Logs request-parsing failures; the exception is passed along so the stack trace is kept while
   * the client only sees a short message.
   */
  private final Logger logger = LoggerFactory.getLogger(this.getClass());

  /**
   * Shared by all handlers; every business operation, including the log-level endpoint's database
   * update, goes through this service.
   */
  @Autowired
  private ConfigureService configureService;

  /**
   * 分页查询系统配置类型列表
   * 
   * @param request HTTP请求的JSON数据
   * 
   * @return HTTP输出的JSON列表
   */
  @Permission(permission = "FSDP_CONFIGURE_01")
  @Proxy(method = "queryconfigure", inarg = "SysConfigureQueryDomain", outarg = "ReturnValueDomain<PageDomain<SysConfigure>>")
  @ResponseBody
  @RequestMapping("/queryconfigure")
  public ReturnValueDomain<PageDomain<SysConfigure>> queryconfigure(
      HttpServletRequest request) {

    // This instance is returned only when parsing fails; on the normal path it is replaced by the
    // service's result.
    ReturnValueDomain<PageDomain<SysConfigure>> ret =
        new ReturnValueDomain<PageDomain<SysConfigure>>();

    // Stays null only if parsing throws, and that case returns before the variable is used.
    SysConfigureQueryDomain sysconfigurequery = null;

    // Any exception from reading or converting the body is caught here, so a malformed request
    // yields a failed ReturnValueDomain rather than an error escaping the handler.
    try {
      // 请求JSON转领域对象
      sysconfigurequery =
          (SysConfigureQueryDomain) JsonUtil.request2Domain(request, SysConfigureQueryDomain.class);
    } catch (Exception e) {
      logger.error("请求参数解析异常", e);
      // The failure carries a fixed message and no payload; the exception details stay in the log
      // only.
      return ret.setFail("请求参数解析异常");
    }

    // 调用服务处理
    ret = configureService.queryconfigure(sysconfigurequery);

    // Queries run no field validation, so paging and filter values go to the service exactly as
    // parsed.
    return ret;
  }

  /**
   * 新增系统配置类型列表
   * 
   * @param request HTTP请求的JSON数据，每项必填configtypename、configtypelvl
   * 
   * @return HTTP输出的JSON列表
   */
  @Permission(permission = "FSDP_CONFIGURE_02")
  @Proxy(method = "addconfigure", inarg = "SysConfigureListDomain", outarg = "ReturnValueDomain<SysConfigure>")
  @ResponseBody
  @RequestMapping("/addconfigure")
  public ReturnValueDomain<SysConfigure> addconfigure(HttpServletRequest request) {

    // Set to a failure only when parsing throws; otherwise replaced by the service result.
    ReturnValueDomain<SysConfigure> ret = new ReturnValueDomain<SysConfigure>();

    SysConfigureListDomain sysconfigurelist = null;

    try {
      // 请求JSON转领域对象
      sysconfigurelist =
          (SysConfigureListDomain) JsonUtil.request2Domain(request,
              SysConfigureListDomain.class);
    } catch (Exception e) {
      logger.error("请求参数解析异常", e);
      return ret.setFail("请求参数解析异常");
    }

    // 检查参数
    List<ValidateItem> items = new ArrayList<ValidateItem>();

    // Rules apply to every element of the configure list, not to the wrapper object; the third
    // argument is false for required fields like these two.
    items.add(new ValidateItem("configtypename", "配置类型名称", false, DataType.STRING));
    items.add(new ValidateItem("configtypelvl", "配置类型级别", false, DataType.STRING));

    // The validation result is typed like the handler's return value, so it can be returned
    // straight to the client without copying.
    ReturnValueDomain<SysConfigure> validret =
        ValidateUtil.checkForList(sysconfigurelist.getConfigurelist(), items);

    // Returning here means no item in the batch reaches the service when any item fails a rule.
    if (validret.isFail()) {
      return validret;
    }

    // 调用服务处理
    ret = configureService.addconfigure(sysconfigurelist);

    return ret;
  }

  /**
   * 更新系统配置类型列表
   * 
   * @param request HTTP请求的JSON数据，每项必填configtypeid、configtypename、configtypelvl
   * 
   * @return HTTP输出的JSON列表
   */
  @Permission(permission = "FSDP_CONFIGURE_03")
  @Proxy(method = "updateconfigure", inarg = "SysConfigureListDomain", outarg = "ReturnValueDomain<SysConfigure>")
  @ResponseBody
  @RequestMapping("/updateconfigure")
  public ReturnValueDomain<SysConfigure> updateconfigure(
      HttpServletRequest request) {

    ReturnValueDomain<SysConfigure> ret = new ReturnValueDomain<SysConfigure>();

    SysConfigureListDomain sysconfigurelist = null;

    try {
      // 请求JSON转领域对象
      sysconfigurelist =
          (SysConfigureListDomain) JsonUtil.request2Domain(request,
              SysConfigureListDomain.class);
    } catch (Exception e) {
      logger.error("请求参数解析异常", e);
      return ret.setFail("请求参数解析异常");
    }

    // 检查参数
    List<ValidateItem> items = new ArrayList<ValidateItem>();

    // An update needs the ID on top of the two fields an insert requires, since the ID picks the
    // record to change.
    items.add(new ValidateItem("configtypeid", "配置类型ID", false, DataType.STRING));
    items.add(new ValidateItem("configtypename", "配置类型名称", false, DataType.STRING));
    items.add(new ValidateItem("configtypelvl", "配置类型级别", false, DataType.STRING));

    ReturnValueDomain<SysConfigure> validret =
        ValidateUtil.checkForList(sysconfigurelist.getConfigurelist(), items);

    if (validret.isFail()) {
      return validret;
    }

    // 调用服务处理
    ret = configureService.updateconfigure(sysconfigurelist);

    return ret;
  }

  /**
   * 删除系统配置类型列表
   * 
   * @param request HTTP请求的JSON数据，每项必填configtypeid
   * 
   * @return HTTP输出的JSON列表
   */
  @Permission(permission = "FSDP_CONFIGURE_04")
  @Proxy(method = "deleteconfigure", inarg = "SysConfigureListDomain", outarg = "ReturnValueDomain<SysConfigure>")
  @ResponseBody
  @RequestMapping("/deleteconfigure")
  public ReturnValueDomain<SysConfigure> deleteconfigure(
      HttpServletRequest request) {

    ReturnValueDomain<SysConfigure> ret = new ReturnValueDomain<SysConfigure>();

    SysConfigureListDomain sysconfigurelist = null;

    try {
      // 请求JSON转领域对象
      sysconfigurelist =
          (SysConfigureListDomain) JsonUtil.request2Domain(request,
              SysConfigureListDomain.class);
    } catch (Exception e) {
      logger.error("请求参数解析异常", e);
      return ret.setFail("请求参数解析异常");
    }

    // 检查参数
    List<ValidateItem> items = new ArrayList<ValidateItem>();

    // Delete checks only the ID; name and level may be absent because the record is identified by
    // ID alone.
    items.add(new ValidateItem("configtypeid", "配置类型ID", false, DataType.STRING));

    ReturnValueDomain<SysConfigure> validret =
        ValidateUtil.checkForList(sysconfigurelist.getConfigurelist(), items);

    if (validret.isFail()) {
      return validret;
    }

    // 调用服务处理
    ret = configureService.deleteconfigure(sysconfigurelist);

    return ret;
  }

  /**
   * 分页查询系统参数列表
   * 
   * @param request HTTP请求的JSON数据
   * 
   * @return HTTP输出的JSON列表
   */
  @Permission(permission = "FSDP_CONFIGURE_01")
  @Proxy(method = "querysysparam", inarg = "SysConfigureParamQueryDomain", outarg = "ReturnValueDomain<PageDomain<SysConfigureparam>>")
  @ResponseBody
  @RequestMapping("/querysysparam")
  public ReturnValueDomain<PageDomain<SysConfigureparam>> querysysparam(HttpServletRequest request) {
    // Replaced by the service result unless parsing fails, mirroring the configuration-type query.
    ReturnValueDomain<PageDomain<SysConfigureparam>> ret =
        new ReturnValueDomain<PageDomain<SysConfigureparam>>();

    SysConfigureParamQueryDomain sysconfigureparamquery = null;

    try {
      // 请求JSON转领域对象
      sysconfigureparamquery =
          (SysConfigureParamQueryDomain) JsonUtil.request2Domain(request,
              SysConfigureParamQueryDomain.class);
    } catch (Exception e) {
      logger.error("请求参数解析异常", e);
      return ret.setFail("请求参数解析异常");
    }

    // 调用服务处理
    ret = configureService.querysysparam(sysconfigureparamquery);

    return ret;
  }

  /**
   * 新增系统参数列表
   * 
   * @param request HTTP请求的JSON数据，每项必填paramname、paramvalue、configtypeid、datatype，
   *        可选maxlength、minlength（整数）
   * 
   * @return HTTP输出的JSON列表
   */
  @Permission(permission = "FSDP_CONFIGURE_02")
  @Proxy(method = "insertsysparam", inarg = "SysConfigureParamListDomain", outarg = "ReturnValueDomain<SysConfigureparam>")
  @ResponseBody
  @RequestMapping("/insertsysparam")
  public ReturnValueDomain<SysConfigureparam> insertsysparam(HttpServletRequest request) {
    // Returned with a failure only when the body cannot be parsed into a parameter list.
    ReturnValueDomain<SysConfigureparam> ret =
        new ReturnValueDomain<SysConfigureparam>();

    SysConfigureParamListDomain sysconfigureparamlist = null;

    try {
      // 请求JSON转领域对象
      sysconfigureparamlist =
          (SysConfigureParamListDomain) JsonUtil.request2Domain(request,
              SysConfigureParamListDomain.class);
    } catch (Exception e) {
      logger.error("请求参数解析异常", e);
      return ret.setFail("请求参数解析异常");
    }

    // 检查参数
    List<ValidateItem> items = new ArrayList<ValidateItem>();

    // The first four rules have false as the third argument and are the fields the doc comment
    // marks as required.
    items.add(new ValidateItem("paramname", "参数名称", false, DataType.STRING));
    items.add(new ValidateItem("paramvalue", "参数值", false, DataType.STRING));
    items.add(new ValidateItem("configtypeid", "参数类型ID", false, DataType.STRING));
    items.add(new ValidateItem("datatype", "数据类型", false, DataType.STRING));
    // The third argument is true only for maxlength and minlength, the two fields the doc comment
    // calls optional, and their type is INTEGER rather than STRING.
    items.add(new ValidateItem("maxlength", "最大长度", true, DataType.INTEGER));
    items.add(new ValidateItem("minlength", "最小长度", true, DataType.INTEGER));
    // Each rule is checked against every element of the parameter list; one bad element fails the
    // whole batch before insertsysparam runs.
    ReturnValueDomain<SysConfigureparam> validret =
        ValidateUtil.checkForList(sysconfigureparamlist.getConfigureparamlist(), items);

    if (validret.isFail()) {
      return validret;
    }

    // 调用服务处理
    ret = configureService.insertsysparam(sysconfigureparamlist);

    return ret;
  }

  /**
   * 更新系统参数列表
   * 
   * @param request HTTP请求的JSON数据，每项必填paramid
   * 
   * @return HTTP输出的JSON列表
   */
  @Permission(permission = "FSDP_CONFIGURE_03")
  @Proxy(method = "updatesysparam", inarg = "SysConfigureParamListDomain", outarg = "ReturnValueDomain<SysConfigureparam>")
  @ResponseBody
  @RequestMapping("/updatesysparam")
  public ReturnValueDomain<SysConfigureparam> updatesysparam(HttpServletRequest request) {
    // Replaced by the service result unless parsing fails.
    ReturnValueDomain<SysConfigureparam> ret = new ReturnValueDomain<SysConfigureparam>();

    SysConfigureParamListDomain sysconfigureparamlist = null;

    try {
      // 请求JSON转领域对象
      sysconfigureparamlist =
          (SysConfigureParamListDomain) JsonUtil.request2Domain(request,
              SysConfigureParamListDomain.class);
    } catch (Exception e) {
      logger.error("请求参数解析异常", e);
      return ret.setFail("请求参数解析异常");
    }

    // 检查参数
    List<ValidateItem> items = new ArrayList<ValidateItem>();

    // Only the ID is enforced, so an update request may omit value, type or length fields; how
    // absent fields are treated is up to the service.
    items.add(new ValidateItem("paramid", "参数ID", false, DataType.STRING));
    ReturnValueDomain<SysConfigureparam> validret =
        ValidateUtil.checkForList(sysconfigureparamlist.getConfigureparamlist(), items);

    if (validret.isFail()) {
      return validret;
    }

    // 调用服务处理
    ret = configureService.updatesysparam(sysconfigureparamlist);

    return ret;
  }

  /**
   * 删除系统参数列表
   * 
   * @param request HTTP请求的JSON数据，每项必填paramid
   * 
   * @return HTTP输出的JSON列表
   */
  @Permission(permission = "FSDP_CONFIGURE_04")
  @Proxy(method = "deletesysparam", inarg = "SysConfigureParamListDomain", outarg = "ReturnValueDomain<SysConfigureparam>")
  @ResponseBody
  @RequestMapping("/deletesysparam")
  public ReturnValueDomain<SysConfigureparam> deletesysparam(HttpServletRequest request) {
    // Replaced by the service result unless parsing fails.
    ReturnValueDomain<SysConfigureparam> ret = new ReturnValueDomain<SysConfigureparam>();

    SysConfigureParamListDomain sysconfigureparamlist = null;

    try {
      // 请求JSON转领域对象
      sysconfigureparamlist =
          (SysConfigureParamListDomain) JsonUtil.request2Domain(request,
              SysConfigureParamListDomain.class);
    } catch (Exception e) {
      logger.error("请求参数解析异常", e);
      return ret.setFail("请求参数解析异常");
    }

    // 检查参数
    List<ValidateItem> items = new ArrayList<ValidateItem>();

    // Same single-rule check as the update handler; delete needs nothing but the parameter ID.
    items.add(new ValidateItem("paramid", "参数ID", false, DataType.STRING));

    ReturnValueDomain<SysConfigureparam> validret =
        ValidateUtil.checkForList(sysconfigureparamlist.getConfigureparamlist(), items);

    if (validret.isFail()) {
      return validret;
    }

    // 调用服务处理
    ret = configureService.deletesysparam(sysconfigureparamlist);

    return ret;
  }

  /**
   * 查询用户参数
   * 
   * @param request HTTP请求的JSON数据，必填userid
   * 
   * @return HTTP输出的JSON列表
   */
  @Proxy(method = "queryuserparam", inarg = "SysConfigureuserparam", outarg = "ReturnValueDomain<List<SysConfigureuserparam>>")
  @ResponseBody
  @RequestMapping("/queryuserparam")
  public ReturnValueDomain<List<SysConfigureuserparam>> queryuserparam(HttpServletRequest request) {
    // Unlike the list handlers, this one parses the body into a single user-parameter record
    // rather than a list wrapper.
    ReturnValueDomain<List<SysConfigureuserparam>> ret = new ReturnValueDomain<List<SysConfigureuserparam>>();
    SysConfigureuserparam userparam = null;
    try {
      userparam =
          (SysConfigureuserparam) JsonUtil.request2Domain(request, SysConfigureuserparam.class);
    } catch (Exception e) {
      logger.error("请求参数解析异常", e);
      return ret.setFail("请求参数解析异常");
    }
    // 检查参数
    List<ValidateItem> items = new ArrayList<ValidateItem>();

    // The user ID is the only required field; it selects whose parameters the service returns.
    items.add(new ValidateItem("userid", "用户ID", false, DataType.STRING));
    // check is used instead of checkForList because the rules apply to one object, not to each
    // element of a list.
    ReturnValueDomain<List<SysConfigureuserparam>> validret = ValidateUtil.check(userparam, items);
    if (validret.isFail()) {
      return validret;
    }

    // No comment-marked service step here; the parsed record goes to the service as-is once the
    // user ID passes.
    ret = configureService.queryuserparam(userparam);
    return ret;
  }

  /**
   * 更新用户参数列表
   * 
   * @param request HTTP请求的JSON数据，每项必填paramid、paramvalue
   * 
   * @return HTTP输出的JSON列表
   */
  @Proxy(method = "updateuserparam", inarg = "SysConfigureUserParamListDomain", outarg = "ReturnValueDomain<SysConfigureuserparam>")
  @ResponseBody
  @RequestMapping("/updateuserparam")
  public ReturnValueDomain<SysConfigureuserparam> updateuserparam(HttpServletRequest request) {

    // Returned with a failure only when the body cannot be parsed.
    ReturnValueDomain<SysConfigureuserparam> ret =
        new ReturnValueDomain<SysConfigureuserparam>();

    SysConfigureUserParamListDomain userparamlist = null;

    try {
      // 请求JSON转领域对象
      userparamlist =
          (SysConfigureUserParamListDomain) JsonUtil.request2Domain(request,
              SysConfigureUserParamListDomain.class);
    } catch (Exception e) {
      logger.error("请求参数解析异常", e);
      return ret.setFail("请求参数解析异常");
    }

    // 检查参数
    List<ValidateItem> items = new ArrayList<ValidateItem>();

    // Each list entry must carry both the parameter ID and its new value; the doc comment names no
    // user ID as required per item.
    items.add(new ValidateItem("paramid", "参数ID", false, DataType.STRING));
    items.add(new ValidateItem("paramvalue", "参数值", false, DataType.STRING));

    // A failure on any entry stops the whole batch before updateuserparam is called.
    ReturnValueDomain<SysConfigureuserparam> validret =
        ValidateUtil.checkForList(userparamlist.getConfigureuserparamlist(), items);
    if (validret.isFail()) {
      return validret;
    }


    // 调用服务处理
    ret = configureService.updateuserparam(userparamlist);

    return ret;
  }

  /**
   * 重置用户参数列表
   * 
   * @param request HTTP请求的JSON数据，必填userid
   * 
   * @return HTTP输出的JSON列表
   */
  @Proxy(method = "resetuserparam", inarg = "SysConfigureuserparam", outarg = "ReturnValueDomain<PageDomain<SysConfigureuserparam>>")
  @ResponseBody
  @RequestMapping("/resetuserparam")
  public ReturnValueDomain<PageDomain<SysConfigureuserparam>> resetuserparam(
      HttpServletRequest request) {

    // The declared result is a paged list even though the input is a single record, matching the
    // service's resetuserparam signature.
    ReturnValueDomain<PageDomain<SysConfigureuserparam>> ret =
        new ReturnValueDomain<PageDomain<SysConfigureuserparam>>();

    SysConfigureuserparam userparam = null;

    try {
      // 请求JSON转领域对象
      userparam =
          (SysConfigureuserparam) JsonUtil.request2Domain(request, SysConfigureuserparam.class);
    } catch (Exception e) {
      logger.error("请求参数解析异常", e);
      return ret.setFail("请求参数解析异常");
    }

    // 检查参数
    List<ValidateItem> items = new ArrayList<ValidateItem>();

    // Reset is keyed only by user ID, so every parameter tied to that user is in scope for the
    // service.
    items.add(new ValidateItem("userid", "用户ID", false, DataType.STRING));
    // Single-object check, as in queryuserparam.
    ReturnValueDomain<PageDomain<SysConfigureuserparam>> validret =
        ValidateUtil.check(userparam, items);
    if (validret.isFail()) {
      return validret;
    }

    // 调用服务处理
    ret = configureService.resetuserparam(userparam);

    return ret;
  }

  /**
   * 设置日志输出级别
   */
  @Permission(permission = "FSDP_CONFIGURE_03")
  @Proxy(method = "setLogLevel", inarg = "SysConfigureParamListDomain", outarg = "ReturnValueDomain<SysConfigureparam>")
  @ResponseBody
  @RequestMapping("/setloglevel")
  public ReturnValueDomain<SysConfigureparam> setLogLevel(HttpServletRequest request) {
    // Replaced by the result of the database update unless parsing fails.
    ReturnValueDomain<SysConfigureparam> ret = new ReturnValueDomain<SysConfigureparam>();

    SysConfigureParamListDomain sysconfigureparamlist = null;

    try {
      // 请求JSON转领域对象
      sysconfigureparamlist =
          (SysConfigureParamListDomain) JsonUtil.request2Domain(request,
              SysConfigureParamListDomain.class);
    } catch (Exception e) {
      logger.error("请求参数解析异常", e);
      return ret.setFail("请求参数解析异常");
    }

    // 检查参数
    List<ValidateItem> items = new ArrayList<ValidateItem>();

    // Only the ID is enforced here, so paramvalue can reach the service unchecked.
    items.add(new ValidateItem("paramid", "参数ID", false, DataType.STRING));

    ReturnValueDomain<SysConfigureparam> validret =
        ValidateUtil.checkForList(sysconfigureparamlist.getConfigureparamlist(), items);

    if (validret.isFail()) {
      return validret;
    }

    // 调用服务处理
    ret = configureService.updatesysparam(sysconfigureparamlist);
    // The logger level changes only after the stored value is updated successfully, so a failed
    // update leaves the running level as it was.
    if (ret.isSuccess()) {
      // Only the first list entry's value is applied to the logger; any further entries are still
      // written by updatesysparam but do not affect the level. For example, a list of two entries
      // updates both rows yet applies only the first value.
      LoggerUtil.setLoggerLevel(sysconfigureparamlist.getConfigureparamlist().get(0)
          .getParamvalue());
    }
    return ret;
  }

  /**
   * 装载系统配置项
   */
  @Proxy(method = "loadconfigure",outarg = "ReturnValueDomain<HashMap<String, List<SysConfigureparam>>>")
  @ResponseBody
  @RequestMapping("/loadconfigure")
  public ReturnValueDomain<HashMap<String, List<SysConfigureparam>>> loadconfigure(HttpServletRequest request) {
    // This initial instance is overwritten on the next line, so the result is always whatever the
    // service returns.
    ReturnValueDomain<HashMap<String, List<SysConfigureparam>>> ret = new ReturnValueDomain<HashMap<String, List<SysConfigureparam>>>();
    // No request body is read; the service returns system parameters grouped in a map keyed by
    // string.
    ret = configureService.loadconfigure();
    return ret;
  }

  /**
   * 装载用户配置项
   */
  @Proxy(method = "loaduserconfigure",outarg = "ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>>")
  @ResponseBody
  @RequestMapping("/loaduserconfigure")
  public ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>> loaduserconfigure(HttpServletRequest request) {
    // This initial instance is overwritten on the next line, so the result is always whatever the
    // service returns.
    ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>> ret = new ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>>();
    // Takes no user ID from the request, so the result is not limited to the caller; the service
    // returns user parameters grouped in a map keyed by string.
    ret = configureService.loaduserconfigure();
    return ret;
  }

}
