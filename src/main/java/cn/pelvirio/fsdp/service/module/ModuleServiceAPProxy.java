/*
 * Sends each module, right, permission, view-tree, package and view operation either to the
 * in-process ModuleServiceAP bean or to a remote service through ServiceCaller, and returns the
 * same ReturnValueDomain type on both routes. Every public method follows one pattern: fix the
 * service path, take the current HttpServletRequest from Spring's thread-bound
 * RequestContextHolder, read the login token through getToken, then let ContextUtil.isLocalUri
 * choose the route. The local route wraps request, token and argument in an
 * HttpServletRequestWrapper and calls the bean method. The remote route appends the token as a
 * query parameter and types the reply through a TypeReference. The class keeps no state of its
 * own, so every call must run on a thread where Spring has bound the current request.
 */
package cn.pelvirio.fsdp.service.module;

import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysModule;
import cn.pelvirio.common.pojo.SysModulepermission;
import cn.pelvirio.common.pojo.SysModuleright;
import cn.pelvirio.common.pojo.SysPackage;
import cn.pelvirio.common.pojo.SysView;
import cn.pelvirio.common.pojo.SysViewtree;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.module.domain.ModuleListDomain;
import cn.pelvirio.fsdp.service.module.domain.ModuleQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulepermissionListDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulepermissionQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulerightListDomain;
import cn.pelvirio.fsdp.service.module.domain.ModulerightQueryDomain;
import cn.pelvirio.fsdp.service.module.domain.ViewTreeListDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * ModuleServiceAP 代理类.
 */
public class ModuleServiceAPProxy {
    // 私有构造方法.
    private ModuleServiceAPProxy() {
    }

    /**
     * [业务描述]：模块查询.
     * 
     * @param arg
     *            参数.
     * @return 返回值.
     */
    public static ReturnValueDomain<PageDomain<SysModule>> modulequery(ModuleQueryDomain arg) {
        // AP的URL地址：
        String apuri = "service/pelvirio/module/modulequery";

        // 获取当前HttpServletRequest对象：
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // 获取 Token。可能是空 null.
        String token = getToken(request);

        // 判断是否是本地调用：
        if (ContextUtil.isLocalUri(request, apuri)) {
            // 获取本地服务句柄：
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);

            // 构建HttpServletRequestWrapper对象：
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);

            // 调用方法：
            return serviceap.modulequery(requestwrapper);
        } else {
            // 远程调用：
            ReturnValueDomain<PageDomain<SysModule>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<PageDomain<SysModule>>>() {
                    });

            // The anonymous TypeReference subclass keeps the full generic type
            // ReturnValueDomain<PageDomain<SysModule>> at runtime, which a plain class literal
            // would erase; that is what lets ServiceCaller see the nested page and item types of
            // the reply.
            return ret;
        }
    }

    /**
     * [业务描述]：添加模块.
     * 
     * @param arg
     *            参数.
     * @return 返回值.
     */
    public static ReturnValueDomain<SysModule> moduleadd(ModuleListDomain arg) {
        // AP的URL地址：
        String apuri = "service/pelvirio/module/moduleadd";

        // 获取当前HttpServletRequest对象：
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // 获取 Token。可能是空 null.
        String token = getToken(request);

        // 判断是否是本地调用：
        if (ContextUtil.isLocalUri(request, apuri)) {
            // 获取本地服务句柄：
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);

            // 构建HttpServletRequestWrapper对象：
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);

            // 调用方法：
            return serviceap.moduleadd(requestwrapper);
        } else {
            // 远程调用：
            ReturnValueDomain<SysModule> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysModule>>() {
                    });

            // Module add, update and delete share the ModuleListDomain argument and the
            // single-SysModule result type and differ only in path and bean method, so any change
            // to one route should be mirrored in the other.
            return ret;
        }
    }

    /**
     * [业务描述]：修改模块.
     * 
     * @param arg
     *            参数.
     * @return 返回值.
     */
    public static ReturnValueDomain<SysModule> moduleupdate(ModuleListDomain arg) {
        // AP的URL地址：
        String apuri = "service/pelvirio/module/moduleupdate";

        // 获取当前HttpServletRequest对象：
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // 获取 Token。可能是空 null.
        String token = getToken(request);

        // 判断是否是本地调用：
        if (ContextUtil.isLocalUri(request, apuri)) {
            // 获取本地服务句柄：
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);

            // 构建HttpServletRequestWrapper对象：
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);

            // 调用方法：
            return serviceap.moduleupdate(requestwrapper);
        } else {
            // 远程调用：
            ReturnValueDomain<SysModule> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysModule>>() {
                    });

            // The remote result is returned exactly as ServiceCaller produced it; nothing here
            // checks its status or tests it for null before handing it back.
            return ret;
        }
    }

    /**
     * [业务描述]：删除模块.
     * 
     * @param arg
     *            参数.
     * @return 返回值.
     */
    public static ReturnValueDomain<SysModule> moduledelete(ModuleListDomain arg) {
        // AP的URL地址：
        String apuri = "service/pelvirio/module/moduledelete";

        // 获取当前HttpServletRequest对象：
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // 获取 Token。可能是空 null.
        String token = getToken(request);

        // 判断是否是本地调用：
        if (ContextUtil.isLocalUri(request, apuri)) {
            // 获取本地服务句柄：
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);

            // 构建HttpServletRequestWrapper对象：
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);

            // 调用方法：
            return serviceap.moduledelete(requestwrapper);
        } else {
            // 远程调用：
            ReturnValueDomain<SysModule> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysModule>>() {
                    });

            // With no login in the session the token is an empty string, so the remote path
            // becomes service/pelvirio/module/moduledelete?token= and the call still goes out;
            // nothing here rejects it.
            return ret;
        }
    }

    /**
     * [业务描述]：查询权限.
     * 
     * @param arg
     *            参数.
     * @return 返回值.
     */
    public static ReturnValueDomain<PageDomain<SysModuleright>> modulerightquery(ModulerightQueryDomain arg) {
        // AP的URL地址：
        String apuri = "service/pelvirio/module/modulerightquery";

        // 获取当前HttpServletRequest对象：
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // 获取 Token。可能是空 null.
        String token = getToken(request);

        // 判断是否是本地调用：
        if (ContextUtil.isLocalUri(request, apuri)) {
            // 获取本地服务句柄：
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);

            // 构建HttpServletRequestWrapper对象：
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);

            // 调用方法：
            return serviceap.modulerightquery(requestwrapper);
        } else {
            // 远程调用：
            ReturnValueDomain<PageDomain<SysModuleright>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<PageDomain<SysModuleright>>>() {
                    });

            // Worked path: with a session token abc the remote branch calls
            // service/pelvirio/module/modulerightquery?token=abc, and the reply is read as a page
            // of SysModuleright rows.
            return ret;
        }
    }

    /**
     * [业务描述]：添加权限.
     * 
     * @param arg
     *            参数.
     * @return 返回值.
     */
    public static ReturnValueDomain<SysModuleright> rightsadd(ModulerightListDomain arg) {
        // AP的URL地址：
        String apuri = "service/pelvirio/module/rightsadd";

        // 获取当前HttpServletRequest对象：
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // 获取 Token。可能是空 null.
        String token = getToken(request);

        // 判断是否是本地调用：
        if (ContextUtil.isLocalUri(request, apuri)) {
            // 获取本地服务句柄：
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);

            // 构建HttpServletRequestWrapper对象：
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);

            // 调用方法：
            return serviceap.rightsadd(requestwrapper);
        } else {
            // 远程调用：
            ReturnValueDomain<SysModuleright> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysModuleright>>() {
                    });

            // If a login domain exists but holds a null token, string concatenation turns the
            // remote path into service/pelvirio/module/rightsadd?token=null, while the local
            // branch passes that null into the wrapper unchanged.
            return ret;
        }
    }

    /**
     * [业务描述]：添加权限树.
     * 
     * @param arg
     *            参数.
     * @return 返回值.
     */
    public static ReturnValueDomain<SysViewtree> rightsviewadd(ViewTreeListDomain arg) {
        // AP的URL地址：
        String apuri = "service/pelvirio/module/rightsviewadd";

        // 获取当前HttpServletRequest对象：
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // 获取 Token。可能是空 null.
        String token = getToken(request);

        // 判断是否是本地调用：
        if (ContextUtil.isLocalUri(request, apuri)) {
            // 获取本地服务句柄：
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);

            // 构建HttpServletRequestWrapper对象：
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);

            // 调用方法：
            return serviceap.rightsviewadd(requestwrapper);
        } else {
            // 远程调用：
            ReturnValueDomain<SysViewtree> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysViewtree>>() {
                    });

            // Right view-tree add, update and delete all take a ViewTreeListDomain and return
            // ReturnValueDomain<SysViewtree>, while the matching query in rightsviewquery takes a
            // bare SysViewtree and returns a list.
            return ret;
        }
    }

    /**
     * [业务描述]：修改权限树.
     * 
     * @param arg
     *            参数.
     * @return 返回值.
     */
    public static ReturnValueDomain<SysViewtree> rightsviewupdate(ViewTreeListDomain arg) {
        // AP的URL地址：
        String apuri = "service/pelvirio/module/rightsviewupdate";

        // 获取当前HttpServletRequest对象：
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // 获取 Token。可能是空 null.
        String token = getToken(request);

        // 判断是否是本地调用：
        if (ContextUtil.isLocalUri(request, apuri)) {
            // 获取本地服务句柄：
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);

            // 构建HttpServletRequestWrapper对象：
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);

            // 调用方法：
            return serviceap.rightsviewupdate(requestwrapper);
        } else {
            // 远程调用：
            ReturnValueDomain<SysViewtree> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysViewtree>>() {
                    });

            // The local-or-remote choice is made afresh on each call from the current request and
            // this path; nothing in this class remembers which route a previous call took.
            return ret;
        }
    }

    /**
     * [业务描述]：删除权限树.
     * 
     * @param arg
     *            参数.
     * @return 返回值.
     */
    public static ReturnValueDomain<SysViewtree> rightsviewdelete(ViewTreeListDomain arg) {
        // AP的URL地址：
        String apuri = "service/pelvirio/module/rightsviewdelete";

        // 获取当前HttpServletRequest对象：
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // 获取 Token。可能是空 null.
        String token = getToken(request);

        // 判断是否是本地调用：
        if (ContextUtil.isLocalUri(request, apuri)) {
            // 获取本地服务句柄：
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);

            // 构建HttpServletRequestWrapper对象：
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);

            // 调用方法：
            return serviceap.rightsviewdelete(requestwrapper);
        } else {
            // 远程调用：
            ReturnValueDomain<SysViewtree> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysViewtree>>() {
                    });

            // The local branch needs a ModuleServiceAP bean registered under the name
            // moduleServiceAP; it is looked up through BeanUtil on every local call rather than
            // held in a field.
            return ret;
        }
    }

    /**
     * [业务描述]：修改权限.
     * 
     * @param arg
     *            参数.
     * @return 返回值.
     */
    public static ReturnValueDomain<SysModuleright> rightsupdate(ModulerightListDomain arg) {
        // AP的URL地址：
        String apuri = "service/pelvirio/module/rightsupdate";

        // 获取当前HttpServletRequest对象：
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // 获取 Token。可能是空 null.
        String token = getToken(request);

        // 判断是否是本地调用：
        if (ContextUtil.isLocalUri(request, apuri)) {
            // 获取本地服务句柄：
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);

            // 构建HttpServletRequestWrapper对象：
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);

            // 调用方法：
            return serviceap.rightsupdate(requestwrapper);
        } else {
            // 远程调用：
            ReturnValueDomain<SysModuleright> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysModuleright>>() {
                    });

            // The same argument object goes down both routes: in process it travels inside the
            // wrapper, remotely it is handed to ServiceCaller together with the path.
            return ret;
        }
    }

    /**
     * [业务描述]：删除权限.
     * 
     * @param arg
     *            参数.
     * @return 返回值.
     */
    public static ReturnValueDomain<SysModuleright> rightsdelete(ModulerightListDomain arg) {
        // AP的URL地址：
        String apuri = "service/pelvirio/module/rightsdelete";

        // 获取当前HttpServletRequest对象：
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // 获取 Token。可能是空 null.
        String token = getToken(request);

        // 判断是否是本地调用：
        if (ContextUtil.isLocalUri(request, apuri)) {
            // 获取本地服务句柄：
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);

            // 构建HttpServletRequestWrapper对象：
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);

            // 调用方法：
            return serviceap.rightsdelete(requestwrapper);
        } else {
            // 远程调用：
            ReturnValueDomain<SysModuleright> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysModuleright>>() {
                    });

            // The wrapper is built only on the local route; the remote route uses the request only
            // for the session token and the isLocalUri check.
            return ret;
        }
    }

    /**
     * [业务描述]：查询权限树.
     * 
     * @param arg
     *            参数.
     * @return 返回值.
     */
    public static ReturnValueDomain<List<SysViewtree>> rightsviewquery(SysViewtree arg) {
        // AP的URL地址：
        String apuri = "service/pelvirio/module/rightsviewquery";

        // 获取当前HttpServletRequest对象：
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // 获取 Token。可能是空 null.
        String token = getToken(request);

        // 判断是否是本地调用：
        if (ContextUtil.isLocalUri(request, apuri)) {
            // 获取本地服务句柄：
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);

            // 构建HttpServletRequestWrapper对象：
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);

            // 调用方法：
            return serviceap.rightsviewquery(requestwrapper);
        } else {
            // 远程调用：
            ReturnValueDomain<List<SysViewtree>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<List<SysViewtree>>>() {
                    });

            // The argument here is a single SysViewtree rather than a list domain, and the result
            // is a List<SysViewtree>, which is why the TypeReference spells out the List type
            // argument.
            return ret;
        }
    }

    /**
     * [业务描述]：查询包.
     */
    public static ReturnValueDomain<List<SysPackage>> queryPackage(SysPackage arg) {
        // The path segment is querypackage in lower case while the bean method is queryPackage, so
        // the two names are kept apart and both must change if the operation is renamed.
        String apuri = "service/pelvirio/module/querypackage";
        // Spring's RequestContextHolder.getRequestAttributes() returns null on a thread with no
        // bound request, so this chain throws a NullPointerException when called from a background
        // thread or outside a web request.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        // Read before the branch because both routes need it: the local one hands it to the
        // wrapper, the remote one appends it to the query string.
        String token = getToken(request);
        // Only what ContextUtil.isLocalUri returns decides the route; there is no try/catch, so an
        // exception from the local call propagates and is never retried remotely.
        if (ContextUtil.isLocalUri(request, apuri)) {
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);
            // The wrapper bundles the original request with the token and the argument, so the
            // bean method receives all three as one request object.
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.queryPackage(requestwrapper);
        } else {
            // Remotely this resolves to service/pelvirio/module/querypackage?token= followed by
            // the token, and the reply is typed as a list of SysPackage.
            ReturnValueDomain<List<SysPackage>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<List<SysPackage>>>() {
                    });
            return ret;
        }
    }

    /**
     * [业务描述]：模块权限查询.
     */
    public static ReturnValueDomain<PageDomain<SysModulepermission>> modulepermissionquery(ModulepermissionQueryDomain arg) {
        // Permission query is a paged query like modulequery and modulerightquery; its reply is
        // typed as a PageDomain of SysModulepermission.
        String apuri = "service/pelvirio/module/modulepermissionquery";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.modulepermissionquery(requestwrapper);
        } else {
            ReturnValueDomain<PageDomain<SysModulepermission>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<PageDomain<SysModulepermission>>>() {
                    });
            return ret;
        }
    }

    /**
     * [业务描述]：添加权限.
     */
    public static ReturnValueDomain<SysModulepermission> permissionadd(ModulepermissionListDomain arg) {
        // Permission add, update and delete share ModulepermissionListDomain and a single
        // SysModulepermission result; for add, the path segment and the bean method carry the same
        // name, permissionadd.
        String apuri = "service/pelvirio/module/permissionadd";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.permissionadd(requestwrapper);
        } else {
            ReturnValueDomain<SysModulepermission> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysModulepermission>>() {
                    });
            return ret;
        }
    }

    /**
     * [业务描述]：修改权限.
     */
    public static ReturnValueDomain<SysModulepermission> permissionupdate(ModulepermissionListDomain arg) {
        String apuri = "service/pelvirio/module/permissionupdate";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            // The bean method called here is permissionsupdate, with an s, while the remote path
            // ends in permissionupdate; both must stay pointed at the same operation when either
            // is renamed.
            return serviceap.permissionsupdate(requestwrapper);
        } else {
            ReturnValueDomain<SysModulepermission> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysModulepermission>>() {
                    });
            return ret;
        }
    }

    /**
     * [业务描述]：删除权限.
     */
    public static ReturnValueDomain<SysModulepermission> permissiondelete(ModulepermissionListDomain arg) {
        String apuri = "service/pelvirio/module/permissiondelete";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            // The local call goes to permissionsdelete while the remote path ends in
            // permissiondelete, the same naming split as in the update method above.
            return serviceap.permissionsdelete(requestwrapper);
        } else {
            ReturnValueDomain<SysModulepermission> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysModulepermission>>() {
                    });
            // As in every method here, the remote reply is returned without inspection; success or
            // failure is carried inside the ReturnValueDomain itself.
            return ret;
        }
    }

    /**
     * [业务描述]：权限视图查询.
     */
    public static ReturnValueDomain<List<SysViewtree>> permissionviewquery(SysViewtree arg) {
        // Mirrors rightsviewquery in shape, a bare SysViewtree in and a List<SysViewtree> out, but
        // it uses its own path, and the local bean method is permissionsviewquery.
        String apuri = "service/pelvirio/module/permissionviewquery";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.permissionsviewquery(requestwrapper);
        } else {
            ReturnValueDomain<List<SysViewtree>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<List<SysViewtree>>>() {
                    });
            return ret;
        }
    }

    /**
     * [业务描述]：修改权限视图.
     */
    public static ReturnValueDomain<SysViewtree> permissionviewupdate(ViewTreeListDomain arg) {
        // The path ends in permissionviewupdate while the local bean method is
        // permissionsviewupdate.
        String apuri = "service/pelvirio/module/permissionviewupdate";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.permissionsviewupdate(requestwrapper);
        } else {
            ReturnValueDomain<SysViewtree> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysViewtree>>() {
                    });
            return ret;
        }
    }

    /**
     * [业务描述]：添加权限视图.
     */
    public static ReturnValueDomain<SysViewtree> permissionviewadd(ViewTreeListDomain arg) {
        String apuri = "service/pelvirio/module/permissionviewadd";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            // Among the four permission-view operations, add is the only one whose bean method,
            // permissionviewadd, matches its path segment exactly; query, update and delete call
            // methods spelled permissionsview....
            return serviceap.permissionviewadd(requestwrapper);
        } else {
            ReturnValueDomain<SysViewtree> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysViewtree>>() {
                    });
            return ret;
        }
    }

    /**
     * [业务描述]：删除权限视图.
     */
    public static ReturnValueDomain<SysViewtree> permissionviewdelete(ViewTreeListDomain arg) {
        String apuri = "service/pelvirio/module/permissionviewdelete";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            // The local call goes to permissionsviewdelete, while the remote path ends in
            // permissionviewdelete.
            return serviceap.permissionsviewdelete(requestwrapper);
        } else {
            ReturnValueDomain<SysViewtree> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<SysViewtree>>() {
                    });
            return ret;
        }
    }

    /**
     * [业务描述]：查询视图.
     */
    public static ReturnValueDomain<List<SysView>> queryView(SysView arg) {
        // The path segment is queryview and the bean method is queryView; a SysView goes in and a
        // List<SysView> comes back on both routes.
        String apuri = "service/pelvirio/module/queryview";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            ModuleServiceAP serviceap = (ModuleServiceAP) BeanUtil.getBean("moduleServiceAP", ModuleServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.queryView(requestwrapper);
        } else {
            ReturnValueDomain<List<SysView>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                    new TypeReference<ReturnValueDomain<List<SysView>>>() {
                    });
            // The token used here comes from getToken below, so it is empty when no login is
            // stored in the session.
            return ret;
        }
    }

    /**
     * 获取 Token.
     * 
     * @param request
     *            HttpServletRequest对象.
     * @return Token 可能是空 null.
     */
    private static String getToken(HttpServletRequest request) {
        // 从 Session 中获取登录信息：
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);

        // Assigned exactly once on each branch below, so it is definitely assigned by the return.
        String token;
        // 空判断：
        if (NonUtil.isNotNon(logindomain)) {
            // A logged-in session yields whatever token the LoginDomain holds, and it is returned
            // unchecked, so a null or empty token passes straight through to both call routes.
            token = logindomain.getToken();
        } else {
            // A missing login gives the empty string, not null; null can reach callers only when a
            // stored login domain itself holds a null token.
            token = "";
        }

        return token;
    }

}
