/*
 * Exposes HTTP endpoints under service/pelvirio/module for function modules, their permissions and
 * rights, view-tree nodes, and lookups of views and packages. Every endpoint runs the same
 * sequence: it parses the request into a domain object with JsonUtil.request2Domain and returns a
 * fail result if parsing throws. Write endpoints then check the entries of the domain's list
 * against a fixed set of ValidateItem rules through ValidateUtil.checkForList before handing the
 * whole domain to ModuleService. Query endpoints skip validation and return the service's result
 * as is. On write paths, service exceptions are logged and rethrown wrapped in
 * TransactionException rather than turned into a fail result; the logger and the injected service
 * are the only state, shared by all requests to this singleton controller.
 */
package cn.pelvirio.fsdp.service.module;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysModule;
import cn.pelvirio.common.pojo.SysModulepermission;
import cn.pelvirio.common.pojo.SysModuleright;
import cn.pelvirio.common.pojo.SysPackage;
import cn.pelvirio.common.pojo.SysView;
import cn.pelvirio.common.pojo.SysViewtree;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.common.valid.DataType;
import cn.pelvirio.common.valid.ValidateItem;
import cn.pelvirio.common.valid.ValidateUtil;
import cn.pelvirio.fsdp.service.common.exception.TransactionException;
import cn.pelvirio.fsdp.service.module.domain.ModuleListDomain;
import cn.pelvirio.fsdp.service.module.domain.ModuleQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulepermissionListDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulepermissionQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulerightListDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulerightQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ViewTreeListDomain;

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

/***
 * 功能模块管理模块
 */
@Controller
@Scope("singleton")
@RequestMapping("service/pelvirio/module")
public class ModuleServiceAP {
    /**
     * Keyed to the runtime class, so entries name this controller; only the parse-failure and
     * service-failure paths write to it.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The single collaborator: every endpoint ends in exactly one call to it, so changing a
     * service signature means changing the matching handler here.
     */
    @Autowired
    private ModuleService moduleService;

    /**
     * 功能模块查询功能
     * @param request
     * @return
     */
    @Proxy(method = "modulequery", inarg = "ModuleQueryDomain", outarg = "ReturnValueDomain<PageDomain<SysModule>>")
    @ResponseBody
    @RequestMapping("/modulequery")
    public ReturnValueDomain<PageDomain<SysModule>> modulequery(HttpServletRequest request) {
        // Only returned on the parse-failure path; on success the variable is overwritten by the
        // service's result.
        ReturnValueDomain<PageDomain<SysModule>> ret = new ReturnValueDomain<PageDomain<SysModule>>();
        ModuleQueryDomain modulequerydomain = null;
        try {
            // Any exception from parsing is caught and answered with a fixed message, while the
            // exception itself, stack trace included, goes only to the log.
            modulequerydomain = JsonUtil.request2Domain(request, ModuleQueryDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        // No field rules are checked for queries, so whatever criteria were parsed go straight to
        // the service, and an exception thrown there leaves this handler unwrapped because there
        // is no catch around the call.
        ret = moduleService.modulequery(modulequerydomain);

        return ret;
    }

    /**
     * 增加功能模块
     * @param request
     * @return
     */
    @Proxy(method = "moduleadd", inarg = "ModuleListDomain", outarg = "ReturnValueDomain<SysModule>")
    @ResponseBody
    @RequestMapping("/moduleadd")
    public ReturnValueDomain<SysModule> moduleadd(HttpServletRequest request) {
        // Returned as is on the parse-failure path; a validation failure returns validret instead,
        // and success returns the object the service builds.
        ReturnValueDomain<SysModule> ret = new ReturnValueDomain<SysModule>();
        ModuleListDomain module = null;
        try {
            module = JsonUtil.request2Domain(request, ModuleListDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        // Rules applied to the entries of getModulelist(): the first argument is the field name,
        // the second a readable label, and the boolean is true here only for moduledesc and
        // remark, setting them apart from the id, name, state and version fields.
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        items.add(new ValidateItem("packageid", "包ID", false, DataType.STRING));
        items.add(new ValidateItem("modulename", "功能模块名称", false, DataType.STRING));
        items.add(new ValidateItem("moduledesc", "功能模块描述", true, DataType.STRING));
        items.add(new ValidateItem("state", "状态", false, DataType.STRING));
        items.add(new ValidateItem("version", "版本号", false, DataType.STRING));
        items.add(new ValidateItem("remark", "备注", true, DataType.STRING));
        // The result is typed to SysModule so it can be returned directly from this handler; when
        // checkForList reports failure, moduleadd is not called for any entry of the list.
        ReturnValueDomain<SysModule> validret = ValidateUtil.checkForList(module.getModulelist(), items);
        if (validret.isFail()) {
            return validret;
        }
        // This tests the ret created at the start, not validret; the service runs only if that
        // object reports success.
        if (ret.isSuccess()) {
            try {
                ret = moduleService.moduleadd(module);
            } catch (Exception e) {
                // Only the message is logged, without the stack trace; rethrowing instead of
                // returning a fail result lets the error leave the handler and reach Spring's
                // exception handling.
                logger.error(e.getMessage());
                throw new TransactionException(e);
            }
        }

        return ret;
    }

    /**
     * 修改功能模块信息
     * @param request
     * @return
     */
    @Proxy(method = "moduleupdate", inarg = "ModuleListDomain", outarg = "ReturnValueDomain<SysModule>")
    @ResponseBody
    @RequestMapping("/moduleupdate")
    public ReturnValueDomain<SysModule> moduleupdate(HttpServletRequest request) {
        ReturnValueDomain<SysModule> ret = new ReturnValueDomain<SysModule>();
        ModuleListDomain module = null;
        try {
            module = JsonUtil.request2Domain(request, ModuleListDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        // Same rules as moduleadd plus moduleid, which is checked here and not on add; keep both
        // lists in step when module fields change.
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        items.add(new ValidateItem("packageid", "包ID", false, DataType.STRING));
        items.add(new ValidateItem("moduleid", "功能模块ID", false, DataType.STRING));
        items.add(new ValidateItem("modulename", "功能模块名称", false, DataType.STRING));
        items.add(new ValidateItem("moduledesc", "功能模块描述", true, DataType.STRING));
        items.add(new ValidateItem("state", "状态", false, DataType.STRING));
        items.add(new ValidateItem("version", "版本号", false, DataType.STRING));
        items.add(new ValidateItem("remark", "备注", true, DataType.STRING));
        ReturnValueDomain<SysModule> validret = ValidateUtil.checkForList(module.getModulelist(), items);
        if (validret.isFail()) {
            return validret;
        }
        if (ret.isSuccess()) {
            try {
                // Receives the whole parsed domain, not just the validated list, so any other
                // fields it carries reach the service unchecked.
                ret = moduleService.moduleupdate(module);
            } catch (Exception e) {
                logger.error(e.getMessage());
                throw new TransactionException(e);
            }
        }
        return ret;
    }

    /**
     * 删除功能模块
     * @param request
     * @return
     */
    @Proxy(method = "moduledelete", inarg = "ModuleListDomain", outarg = "ReturnValueDomain<SysModule>")
    @ResponseBody
    @RequestMapping("/moduledelete")
    public ReturnValueDomain<SysModule> moduledelete(HttpServletRequest request) {
        ReturnValueDomain<SysModule> ret = new ReturnValueDomain<SysModule>();
        ModuleListDomain module = null;
        try {
            module = JsonUtil.request2Domain(request, ModuleListDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        // Deletion checks only moduleid, so entries may leave out name, state and version without
        // failing validation.
        items.add(new ValidateItem("moduleid", "功能模块ID", false, DataType.STRING));
        ReturnValueDomain<SysModule> validret = ValidateUtil.checkForList(module.getModulelist(), items);
        if (validret.isFail()) {
            return validret;
        }
        if (ret.isSuccess()) {
            try {
                // Reached only after every rule above has passed for the list; a service failure
                // is rethrown in the same way as on add and update.
                ret = moduleService.moduledelete(module);
            } catch (Exception e) {
                logger.error(e.getMessage());
                throw new TransactionException(e);
            }
        }
        return ret;
    }

    /**
     * 权限查询
     * @param request
     * @return
     */
    @Proxy(method = "modulepermissionquery", inarg = "ModulepermissionQueryDomain", outarg = "ReturnValueDomain<PageDomain<SysModulepermission>>")
    @ResponseBody
    @RequestMapping("/modulepermissionquery")
    public ReturnValueDomain<PageDomain<SysModulepermission>> modulepermissionquery(HttpServletRequest request) {
        ReturnValueDomain<PageDomain<SysModulepermission>> ret = new ReturnValueDomain<PageDomain<SysModulepermission>>();
        ModulepermissionQueryDomain modulepermissionQueryDomain = null;
        try {
            modulepermissionQueryDomain = JsonUtil.request2Domain(request, ModulepermissionQueryDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        // The permission query goes to moduleService.moduleRightQuery; the endpoint name and the
        // service method name differ, so trace this path by the service name.
        ret = moduleService.moduleRightQuery(modulepermissionQueryDomain);
        return ret;
    }

    /**
     * 权限增加
     * @param request
     * @return
     */
    @Proxy(method = "permissionadd", inarg = "ModulepermissionListDomain", outarg = "ReturnValueDomain<SysModulepermission>")
    @ResponseBody
    @RequestMapping("/permissionadd")
    public ReturnValueDomain<SysModulepermission> permissionadd(HttpServletRequest request) {
        ReturnValueDomain<SysModulepermission> ret = new ReturnValueDomain<SysModulepermission>();
        ModulepermissionListDomain domain = null;
        try {
            domain = JsonUtil.request2Domain(request, ModulepermissionListDomain.class);
        } catch (Exception e) {
            // Unlike the other handlers, this parse failure logs only the message and sends the
            // exception's own message back to the caller instead of a fixed text.
            logger.error(e.getMessage());
            return ret.setFail(e.getMessage());
        }
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        // Rules for each entry of getModulepermission(); permissionid carries the same false flag
        // as moduleid and permissionname, so on add the caller supplies the id as on update.
        items.add(new ValidateItem("permissionid", "包ID", false, DataType.STRING));
        items.add(new ValidateItem("moduleid", "功能模块ID", false, DataType.STRING));
        items.add(new ValidateItem("permissionname", "功能模块名称", false, DataType.STRING));
        items.add(new ValidateItem("remark", "备注", true, DataType.STRING));
        // A null list or failing entry is judged inside checkForList; whatever it reports as
        // failure is returned unchanged.
        ReturnValueDomain<SysModulepermission> validret = ValidateUtil.checkForList(domain.getModulepermission(), items);
        if (validret.isFail()) {
            return validret;
        }
        if (ret.isSuccess()) {
            try {
                // Gated by the same ret.isSuccess() check as the module handlers, not by validret.
                ret = moduleService.permissionadd(domain);
            } catch (Exception e) {
                logger.error(e.getMessage());
                throw new TransactionException(e);
            }
        }

        return ret;

    }

    /**
     * 视图权限授予
     * @param request
     * @return
     */
    @Proxy(method = "permissionviewadd", inarg = "ViewTreeListDomain", outarg = "ReturnValueDomain<SysViewtree>")
    @ResponseBody
    @RequestMapping("/permissionviewadd")
    public ReturnValueDomain<SysViewtree> permissionviewadd(HttpServletRequest request) {
        ReturnValueDomain<SysViewtree> ret = new ReturnValueDomain<SysViewtree>();
        ViewTreeListDomain domain = null;
        try {
            domain = JsonUtil.request2Domain(request, ViewTreeListDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        // Each entry of getViewtree() is checked for nodeid, viewid, nodename and the flagged
        // remark; permissionsviewupdate and rightsviewsave use this same list, so a change here
        // should be mirrored there.
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        items.add(new ValidateItem("nodeid", "节点ID", false, DataType.STRING));
        items.add(new ValidateItem("viewid", "视图ID", false, DataType.STRING));
        items.add(new ValidateItem("nodename", "节点名称", false, DataType.STRING));
        items.add(new ValidateItem("remark", "备注", true, DataType.STRING));
        ReturnValueDomain<SysViewtree> validret = ValidateUtil.checkForList(domain.getViewtree(), items);
        if (validret.isFail()) {
            return validret;
        }
        if (ret.isSuccess()) {
            try {
                // Wraps any service failure in TransactionException, matching the other write
                // endpoints.
                ret = moduleService.permissionviewadd(domain);
            } catch (Exception e) {
                logger.error(e.getMessage());
                throw new TransactionException(e);
            }
        }
        return ret;
    }

    /**
     * 视图权限修改
     * @param request
     * @return
     */
    @Proxy(method = "permissionviewupdate", inarg = "ViewTreeListDomain", outarg = "ReturnValueDomain<SysViewtree>")
    @ResponseBody
    @RequestMapping("/permissionviewupdate")
    public ReturnValueDomain<SysViewtree> permissionsviewupdate(HttpServletRequest request) {
        // Served at /permissionviewupdate and registered in @Proxy as permissionviewupdate
        // although the Java method name has an extra s; permissionsviewdelete, permissionsupdate,
        // permissionsdelete and permissionsviewquery follow the same pattern.
        ReturnValueDomain<SysViewtree> ret = new ReturnValueDomain<SysViewtree>();
        ViewTreeListDomain domain = null;
        try {
            domain = JsonUtil.request2Domain(request, ViewTreeListDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        items.add(new ValidateItem("nodeid", "节点ID", false, DataType.STRING));
        items.add(new ValidateItem("viewid", "视图ID", false, DataType.STRING));
        items.add(new ValidateItem("nodename", "节点名称", false, DataType.STRING));
        items.add(new ValidateItem("remark", "备注", true, DataType.STRING));
        // Validation is identical to permissionviewadd; only the service method called afterwards
        // differs.
        ReturnValueDomain<SysViewtree> validret = ValidateUtil.checkForList(domain.getViewtree(), items);
        if (validret.isFail()) {
            return validret;
        }
        if (ret.isSuccess()) {
            try {
                ret = moduleService.permissionviewupdate(domain);
            } catch (Exception e) {
                logger.error(e.getMessage());
                throw new TransactionException(e);
            }
        }
        return ret;

    }

    /**
     * 视图权限删除
     * @param request
     * @return
     */
    @Proxy(method = "permissionviewdelete", inarg = "ViewTreeListDomain", outarg = "ReturnValueDomain<SysViewtree>")
    @ResponseBody
    @RequestMapping("/permissionviewdelete")
    public ReturnValueDomain<SysViewtree> permissionsviewdelete(HttpServletRequest request) {
        ReturnValueDomain<SysViewtree> ret = new ReturnValueDomain<SysViewtree>();
        ViewTreeListDomain module = null;
        try {
            module = JsonUtil.request2Domain(request, ViewTreeListDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        // Deletion needs only nodeid in each entry; viewid and nodename are not checked.
        items.add(new ValidateItem("nodeid", "节点ID", false, DataType.STRING));
        ReturnValueDomain<SysViewtree> validret = ValidateUtil.checkForList(module.getViewtree(), items);
        if (validret.isFail()) {
            return validret;
        }
        if (ret.isSuccess()) {
            try {
                // rightsviewdelete calls this same service method, so a change to its behaviour
                // affects both endpoints.
                ret = moduleService.permissionviewdelete(module);
            } catch (Exception e) {
                logger.error(e.getMessage());
                throw new TransactionException(e);
            }
        }

        return ret;
    }

    /**
     * 权限修改
     * @param request
     * @return
     */
    @Proxy(method = "permissionupdate", inarg = "ModulepermissionListDomain", outarg = "ReturnValueDomain<SysModulepermission>")
    @ResponseBody
    @RequestMapping("/permissionupdate")
    public ReturnValueDomain<SysModulepermission> permissionsupdate(HttpServletRequest request) {
        ReturnValueDomain<SysModulepermission> ret = new ReturnValueDomain<SysModulepermission>();
        ModulepermissionListDomain domain = null;
        try {
            domain = JsonUtil.request2Domain(request, ModulepermissionListDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        // Same rule set as permissionadd; add and update differ only in the service method that
        // follows.
        items.add(new ValidateItem("permissionid", "包ID", false, DataType.STRING));
        items.add(new ValidateItem("moduleid", "功能模块ID", false, DataType.STRING));
        items.add(new ValidateItem("permissionname", "功能模块名称", false, DataType.STRING));
        items.add(new ValidateItem("remark", "备注", true, DataType.STRING));
        ReturnValueDomain<SysModulepermission> validret = ValidateUtil.checkForList(domain.getModulepermission(), items);
        if (validret.isFail()) {
            return validret;
        }
        if (ret.isSuccess()) {
            try {
                ret = moduleService.permissionupdate(domain);
            } catch (Exception e) {
                logger.error(e.getMessage());
                throw new TransactionException(e);
            }
        }
        return ret;
    }

    /**
     * 权限删除
     * @param request
     * @return
     */
    @Proxy(method = "permissiondelete", inarg = "ModulepermissionListDomain", outarg = "ReturnValueDomain<SysModulepermission>")
    @ResponseBody
    @RequestMapping("/permissiondelete")
    public ReturnValueDomain<SysModulepermission> permissionsdelete(HttpServletRequest request) {
        ReturnValueDomain<SysModulepermission> ret = new ReturnValueDomain<SysModulepermission>();
        ModulepermissionListDomain module = null;
        try {
            module = JsonUtil.request2Domain(request, ModulepermissionListDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        // Only permissionid is checked for each entry on delete.
        items.add(new ValidateItem("permissionid", "权限ID", false, DataType.STRING));
        ReturnValueDomain<SysModulepermission> validret = ValidateUtil.checkForList(module.getModulepermission(), items);
        if (validret.isFail()) {
            return validret;
        }
        if (ret.isSuccess()) {
            try {
                // Called only once validation has passed and ret reports success.
                ret = moduleService.permissiondelete(module);
            } catch (Exception e) {
                logger.error(e.getMessage());
                throw new TransactionException(e);
            }
        }
        return ret;
    }

    /**
     * 视图权限查询
     * @param request
     * @return
     */
    @Proxy(method = "permissionviewquery", inarg = "SysViewtree", outarg = "ReturnValueDomain<List<SysViewtree>>")
    @ResponseBody
    @RequestMapping("/permissionviewquery")
    public ReturnValueDomain<List<SysViewtree>> permissionsviewquery(HttpServletRequest request) {
        // Input is a single SysViewtree used as criteria rather than a list wrapper, and the
        // result is a plain list with no paging.
        ReturnValueDomain<List<SysViewtree>> ret = new ReturnValueDomain<List<SysViewtree>>();
        SysViewtree tree = null;
        try {
            tree = JsonUtil.request2Domain(request, SysViewtree.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        // queryViewView serves this endpoint; rightsviewquery parses the same input type but calls
        // a different service method.
        ret = moduleService.queryViewView(tree);
        return ret;
    }

    /**
     * 视图列表查询
     * @param request
     * @return
     */
    @Proxy(method = "queryView", inarg = "SysView", outarg = "ReturnValueDomain<List<SysView>>")
    @ResponseBody
    @RequestMapping("/queryview")
    public ReturnValueDomain<List<SysView>> queryView(HttpServletRequest request) {
        ReturnValueDomain<List<SysView>> ret = new ReturnValueDomain<List<SysView>>();
        SysView sysview = null;
        try {
            // Parsed into the entity type itself, so the request's fields map onto SysView
            // directly with no separate query domain.
            sysview = JsonUtil.request2Domain(request, SysView.class);
        } catch (Exception e) {
            logger.error("请求参数解析异常",e);
            return ret.setFail("请求参数解析异常");
        }
        // No validation: the parsed SysView, whatever fields it holds, is the only input to the
        // lookup.
        ret = moduleService.queryView(sysview);
        return ret;
    }

    /**
     * 软件包列表查询
     * @param request
     * @return
     */
    @Proxy(method = "queryPackage", inarg = "SysPackage", outarg = "ReturnValueDomain<List<SysPackage>>")
    @ResponseBody
    @RequestMapping("/querypackage")
    public ReturnValueDomain<List<SysPackage>> queryPackage(HttpServletRequest request) {
        ReturnValueDomain<List<SysPackage>> ret = new ReturnValueDomain<List<SysPackage>>();
        SysPackage syspackage = null;
        try {
            // Same pattern as queryView, with SysPackage as both the criteria type and the element
            // type of the returned list.
            syspackage = JsonUtil.request2Domain(request, SysPackage.class);
        } catch (Exception e) {
            logger.error("请求参数解析异常",e);
            return ret.setFail("请求参数解析异常");
        }
        ret = moduleService.queryPackage(syspackage);
        return ret;
    }

    /**
     * 模块功能权限查询
     * @param request
     * @return
     */
    @Proxy(method = "modulerightquery", inarg = "ModulerightQueryDomain", outarg = "ReturnValueDomain<PageDomain<SysModuleright>>")
    @ResponseBody
    @RequestMapping("/modulerightquery")
    public ReturnValueDomain<PageDomain<SysModuleright>> modulerightquery(HttpServletRequest request) {
        // Used only on the parse-failure path; the success path returns the service's result
        // directly.
        ReturnValueDomain<PageDomain<SysModuleright>> ret = new ReturnValueDomain<PageDomain<SysModuleright>>();
        ModulerightQueryDomain domain = null;
        try {
            domain = JsonUtil.request2Domain(request, ModulerightQueryDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        // Paging comes back inside the PageDomain built by the service; this handler adds nothing
        // to it.
        return moduleService.modulerightquery(domain);
    }

    /**
     * 模块功能权限新增
     * @param request
     * @return
     */
    @Proxy(method = "rightsadd", inarg = "ModulerightListDomain", outarg = "ReturnValueDomain<SysModuleright>")
    @ResponseBody
    @RequestMapping("/rightsadd")
    public ReturnValueDomain<SysModuleright> rightsadd(HttpServletRequest request) {
        // Add and update share parsing and validation in rightssave; true selects
        // moduleService.rightsadd.
        return rightssave(request, true);
    }

    /**
     * 模块功能权限修改
     * @param request
     * @return
     */
    @Proxy(method = "rightsupdate", inarg = "ModulerightListDomain", outarg = "ReturnValueDomain<SysModuleright>")
    @ResponseBody
    @RequestMapping("/rightsupdate")
    public ReturnValueDomain<SysModuleright> rightsupdate(HttpServletRequest request) {
        // false routes the validated domain to moduleService.rightsupdate.
        return rightssave(request, false);
    }

    // 新增与修改：校验相同，只是调用的服务不同
    private ReturnValueDomain<SysModuleright> rightssave(HttpServletRequest request, boolean isadd) {
        // Needed only for the parse-failure result; later paths return validret or the service's
        // own object.
        ReturnValueDomain<SysModuleright> ret = new ReturnValueDomain<SysModuleright>();
        ModulerightListDomain domain = null;
        try {
            domain = JsonUtil.request2Domain(request, ModulerightListDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        // rightid, moduleid and rightname are checked for the entries of getModuleright() on add
        // as on update, so the caller supplies rightid even when adding.
        items.add(new ValidateItem("rightid", "权限ID", false, DataType.STRING));
        items.add(new ValidateItem("moduleid", "功能模块ID", false, DataType.STRING));
        items.add(new ValidateItem("rightname", "权限名称", false, DataType.STRING));
        ReturnValueDomain<SysModuleright> validret = ValidateUtil.checkForList(domain.getModuleright(), items);
        if (validret.isFail()) {
            return validret;
        }
        try {
            // The flag is read only here, after validation, so add and update reject bad input the
            // same way; unlike handlers such as moduleadd, no ret.isSuccess() check precedes the
            // call.
            return isadd ? moduleService.rightsadd(domain) : moduleService.rightsupdate(domain);
        } catch (Exception e) {
            logger.error(e.getMessage());
            // Propagates the wrapped exception out of the shared helper and so out of both
            // rightsadd and rightsupdate.
            throw new TransactionException(e);
        }
    }

    /**
     * 模块功能权限删除
     * @param request
     * @return
     */
    @Proxy(method = "rightsdelete", inarg = "ModulerightListDomain", outarg = "ReturnValueDomain<SysModuleright>")
    @ResponseBody
    @RequestMapping("/rightsdelete")
    public ReturnValueDomain<SysModuleright> rightsdelete(HttpServletRequest request) {
        ReturnValueDomain<SysModuleright> ret = new ReturnValueDomain<SysModuleright>();
        ModulerightListDomain domain = null;
        try {
            domain = JsonUtil.request2Domain(request, ModulerightListDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        // Deleting a right checks only rightid in each entry.
        items.add(new ValidateItem("rightid", "权限ID", false, DataType.STRING));
        ReturnValueDomain<SysModuleright> validret = ValidateUtil.checkForList(domain.getModuleright(), items);
        if (validret.isFail()) {
            return validret;
        }
        try {
            // Service failures are wrapped the same way as in rightssave.
            return moduleService.rightsdelete(domain);
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw new TransactionException(e);
        }
    }

    /**
     * 权限视图树查询（节点带所关联的模块功能权限）
     * @param request
     * @return
     */
    @Proxy(method = "rightsviewquery", inarg = "SysViewtree", outarg = "ReturnValueDomain<List<SysViewtree>>")
    @ResponseBody
    @RequestMapping("/rightsviewquery")
    public ReturnValueDomain<List<SysViewtree>> rightsviewquery(HttpServletRequest request) {
        // Only returned when parsing fails; success returns the service's list directly.
        ReturnValueDomain<List<SysViewtree>> ret = new ReturnValueDomain<List<SysViewtree>>();
        SysViewtree tree = null;
        try {
            tree = JsonUtil.request2Domain(request, SysViewtree.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        // Same input type as permissionsviewquery but a different service method and therefore
        // possibly a different result.
        return moduleService.rightsviewquery(tree);
    }

    /**
     * 权限视图树节点新增
     * @param request
     * @return
     */
    @Proxy(method = "rightsviewadd", inarg = "ViewTreeListDomain", outarg = "ReturnValueDomain<SysViewtree>")
    @ResponseBody
    @RequestMapping("/rightsviewadd")
    public ReturnValueDomain<SysViewtree> rightsviewadd(HttpServletRequest request) {
        // true selects moduleService.rightsviewadd after the shared checks in rightsviewsave.
        return rightsviewsave(request, true);
    }

    /**
     * 权限视图树节点修改
     * @param request
     * @return
     */
    @Proxy(method = "rightsviewupdate", inarg = "ViewTreeListDomain", outarg = "ReturnValueDomain<SysViewtree>")
    @ResponseBody
    @RequestMapping("/rightsviewupdate")
    public ReturnValueDomain<SysViewtree> rightsviewupdate(HttpServletRequest request) {
        // false selects moduleService.rightsviewupdate after the same checks as add.
        return rightsviewsave(request, false);
    }

    // 新增与修改：校验同 permissionviewadd
    private ReturnValueDomain<SysViewtree> rightsviewsave(HttpServletRequest request, boolean isadd) {
        ReturnValueDomain<SysViewtree> ret = new ReturnValueDomain<SysViewtree>();
        ViewTreeListDomain domain = null;
        try {
            domain = JsonUtil.request2Domain(request, ViewTreeListDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        items.add(new ValidateItem("nodeid", "节点ID", false, DataType.STRING));
        items.add(new ValidateItem("viewid", "视图ID", false, DataType.STRING));
        items.add(new ValidateItem("nodename", "节点名称", false, DataType.STRING));
        items.add(new ValidateItem("remark", "备注", true, DataType.STRING));
        // The failure result is typed to SysViewtree so it can be returned unchanged to both
        // rightsviewadd and rightsviewupdate.
        ReturnValueDomain<SysViewtree> validret = ValidateUtil.checkForList(domain.getViewtree(), items);
        if (validret.isFail()) {
            return validret;
        }
        try {
            // Chosen after validation, so the flag has no effect on which rules apply.
            return isadd ? moduleService.rightsviewadd(domain) : moduleService.rightsviewupdate(domain);
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw new TransactionException(e);
        }
    }

    /**
     * 权限视图树节点删除
     * @param request
     * @return
     */
    @Proxy(method = "rightsviewdelete", inarg = "ViewTreeListDomain", outarg = "ReturnValueDomain<SysViewtree>")
    @ResponseBody
    @RequestMapping("/rightsviewdelete")
    public ReturnValueDomain<SysViewtree> rightsviewdelete(HttpServletRequest request) {
        ReturnValueDomain<SysViewtree> ret = new ReturnValueDomain<SysViewtree>();
        ViewTreeListDomain domain = null;
        try {
            domain = JsonUtil.request2Domain(request, ViewTreeListDomain.class);
        } catch (Exception e) {
            logger.error("参数解析异常",e);
            return ret.setFail("参数解析异常");
        }
        List<ValidateItem> items = new ArrayList<ValidateItem>();
        // As with permissionsviewdelete, each entry needs only nodeid.
        items.add(new ValidateItem("nodeid", "节点ID", false, DataType.STRING));
        ReturnValueDomain<SysViewtree> validret = ValidateUtil.checkForList(domain.getViewtree(), items);
        if (validret.isFail()) {
            return validret;
        }
        try {
            // 删除与权限视图删除相同：按节点ID
            return moduleService.permissionviewdelete(domain);
        } catch (Exception e) {
            logger.error(e.getMessage());
            // Wrapping matches the other write endpoints, so callers see the same failure
            // behaviour whichever delete route they use.
            throw new TransactionException(e);
        }
    }
}
