/*
 * Routes a set of user management calls either straight to the userServiceAP bean in this
 * application or through ServiceCaller to a remote endpoint. Each of the twelve public methods
 * follows the same order. It takes the servlet request bound to the current thread and reads the
 * session token with getToken. ContextUtil.isLocalUri then chooses between a direct bean call with
 * a wrapped request and a remote call that carries the token in the query string. Both branches
 * return the same ReturnValueDomain type, so a caller gets the same result shape either way.
 */
package cn.pelvirio.fsdp.service.user;

import cn.pelvirio.common.domain.FileImportResultDomain;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.pojo.SysOpenuser;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.http.HttpServletRequestWrapper;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.server.util.ContextUtil;
import cn.pelvirio.fsdp.server.util.SessionUtil;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;
import cn.pelvirio.fsdp.service.user.domain.UserInfoDomain;
import cn.pelvirio.fsdp.service.user.domain.UserInfoListDomain;
import cn.pelvirio.fsdp.service.user.domain.UserListDomain;
import cn.pelvirio.fsdp.service.user.domain.UserQueryDomain;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Has only static methods and a private constructor, so it is never instantiated and keeps no
 * state between calls.
 */
public class UserServiceAPProxy {

    /**
     * 私有构造函数
     */
    private UserServiceAPProxy() {
    }

    /**
     * 查询用户
     */
    public static ReturnValueDomain<PageDomain<UserInfoDomain>> query(UserQueryDomain arg) {
        // The same string serves the local check and, with ?token= appended, the remote URL, so
        // editing it moves both.
        String apuri = "service/pelvirio/user/query";
        // Needs a servlet request bound to this thread; otherwise Spring's RequestContextHolder
        // returns null and the cast fails.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        // Empty string when the session has no login, which gives a URL ending in ?token= with no
        // value.
        String token = getToken(request);
        // ContextUtil decides whether this path counts as local; only the true branch touches the
        // bean.
        if (ContextUtil.isLocalUri(request, apuri)) {
            // The bean is fetched by the name userServiceAP on every call in this class, so
            // renaming the bean affects all of them.
            UserServiceAP serviceap = BeanUtil.getBean("userServiceAP", UserServiceAP.class);
            // Packs the request, the token and the query argument into the request form that
            // UserServiceAP methods take.
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.query(requestwrapper);
        } else {
            // For token t1 this calls service/pelvirio/user/query?token=t1. The anonymous
            // TypeReference subclass keeps the nested generic type so fastjson can rebuild
            // PageDomain<UserInfoDomain>.
            ReturnValueDomain<PageDomain<UserInfoDomain>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<PageDomain<UserInfoDomain>>>() {
                });
            return ret;
        }
    }

    /**
     * 新增用户
     */
    public static ReturnValueDomain<String> add(UserInfoListDomain arg) {
        // Takes a UserInfoListDomain, so several users can go in one call; the result is a single
        // String, not a user object.
        String apuri = "service/pelvirio/user/add";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            UserServiceAP serviceap = BeanUtil.getBean("userServiceAP", UserServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.add(requestwrapper);
        } else {
            // The TypeReference must name ReturnValueDomain<String> to match the local branch's
            // return type.
            ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<String>>() {
                });
            return ret;
        }
    }

    /**
     * 更新用户
     */
    public static ReturnValueDomain<String> update(UserInfoListDomain arg) {
        // Uses the same argument and result types as add; only the path and the service method
        // differ.
        String apuri = "service/pelvirio/user/update";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            UserServiceAP serviceap = BeanUtil.getBean("userServiceAP", UserServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.update(requestwrapper);
        } else {
            ReturnValueDomain<String> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<String>>() {
                });
            return ret;
        }
    }

    /**
     * 删除用户
     */
    public static ReturnValueDomain<SysUser> delete(UserListDomain arg) {
        // delete, password, lock and unlock all take a UserListDomain and return
        // ReturnValueDomain<SysUser>; they differ only in path and target method.
        String apuri = "service/pelvirio/user/delete";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            UserServiceAP serviceap = BeanUtil.getBean("userServiceAP", UserServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.delete(requestwrapper);
        } else {
            // The remote result is returned as it comes; any error reported inside the
            // ReturnValueDomain is not inspected here.
            ReturnValueDomain<SysUser> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<SysUser>>() {
                });
            return ret;
        }
    }

    /**
     * 重置密码
     */
    public static ReturnValueDomain<SysUser> password(UserListDomain arg) {
        String apuri = "service/pelvirio/user/password";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            UserServiceAP serviceap = BeanUtil.getBean("userServiceAP", UserServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            // Only this line and the path tie the proxy to UserServiceAP.password; nothing checks
            // that the two name the same operation.
            return serviceap.password(requestwrapper);
        } else {
            ReturnValueDomain<SysUser> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<SysUser>>() {
                });
            return ret;
        }
    }

    /**
     * 锁用户
     */
    public static ReturnValueDomain<SysUser> lock(UserListDomain arg) {
        String apuri = "service/pelvirio/user/lock";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            UserServiceAP serviceap = BeanUtil.getBean("userServiceAP", UserServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.lock(requestwrapper);
        } else {
            ReturnValueDomain<SysUser> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<SysUser>>() {
                });
            return ret;
        }
    }

    /**
     * 解锁用户
     */
    public static ReturnValueDomain<SysUser> unlock(UserListDomain arg) {
        String apuri = "service/pelvirio/user/unlock";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            UserServiceAP serviceap = BeanUtil.getBean("userServiceAP", UserServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.unlock(requestwrapper);
        } else {
            ReturnValueDomain<SysUser> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<SysUser>>() {
                });
            return ret;
        }
    }

    /**
     * 按openid查询用户
     */
    public static ReturnValueDomain<SysUser> querybyopenid(SysOpenuser arg) {
        // Takes a SysOpenuser rather than a list or query domain; the lookup itself happens in the
        // service.
        String apuri = "service/pelvirio/user/querybyopenid";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            UserServiceAP serviceap = BeanUtil.getBean("userServiceAP", UserServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.querybyopenid(requestwrapper);
        } else {
            ReturnValueDomain<SysUser> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<SysUser>>() {
                });
            return ret;
        }
    }

    /**
     * 导入用户
     */
    public static ReturnValueDomain<FileImportResultDomain> importexcel(SysEntityfile arg) {
        // The file travels as a SysEntityfile object, and the import outcome comes back as a
        // FileImportResultDomain.
        String apuri = "service/pelvirio/user/importexcel";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            UserServiceAP serviceap = BeanUtil.getBean("userServiceAP", UserServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.importexcel(requestwrapper);
        } else {
            ReturnValueDomain<FileImportResultDomain> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<FileImportResultDomain>>() {
                });
            return ret;
        }
    }

    /**
     * 导出用户
     */
    public static ReturnValueDomain<SysEntityfile> exportexcel(UserQueryDomain arg) {
        // Reuses UserQueryDomain, the argument type of query, and returns the produced file as a
        // SysEntityfile.
        String apuri = "service/pelvirio/user/exportexcel";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            UserServiceAP serviceap = BeanUtil.getBean("userServiceAP", UserServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.exportexcel(requestwrapper);
        } else {
            ReturnValueDomain<SysEntityfile> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<SysEntityfile>>() {
                });
            return ret;
        }
    }

    /**
     * 按条件查询用户（下拉选择）
     */
    public static ReturnValueDomain<List<SysUser>> queryBySelect(SysUser arg) {
        // The path segment is all lower case while the method name is camel case, so renaming the
        // Java method leaves the endpoint unchanged.
        String apuri = "service/pelvirio/user/querybyselect";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            UserServiceAP serviceap = BeanUtil.getBean("userServiceAP", UserServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.queryBySelect(requestwrapper);
        } else {
            // Returns a plain List<SysUser> with no paging, unlike query.
            ReturnValueDomain<List<SysUser>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<List<SysUser>>>() {
                });
            return ret;
        }
    }

    /**
     * 按用户编码查询用户
     */
    public static ReturnValueDomain<List<SysUser>> queryByUsercode(SysUser arg) {
        // Takes a SysUser as the condition and returns a list, so more than one match can come
        // back.
        String apuri = "service/pelvirio/user/querybyusercode";
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
            .getRequestAttributes()).getRequest();
        String token = getToken(request);
        if (ContextUtil.isLocalUri(request, apuri)) {
            UserServiceAP serviceap = BeanUtil.getBean("userServiceAP", UserServiceAP.class);
            HttpServletRequestWrapper requestwrapper = new HttpServletRequestWrapper(request, token, arg);
            return serviceap.queryByUsercode(requestwrapper);
        } else {
            ReturnValueDomain<List<SysUser>> ret = ServiceCaller.call(apuri + "?token=" + token, arg,
                new TypeReference<ReturnValueDomain<List<SysUser>>>() {
                });
            return ret;
        }
    }

    /**
     * 获取令牌
     */
    private static String getToken(HttpServletRequest request) {
        LoginDomain logindomain = SessionUtil.getLoginDomain(request);
        // Starts empty so a missing login yields an empty token instead of an exception.
        String token = "";
        if (NonUtil.isNotNon(logindomain)) {
            token = logindomain.getToken();
        }
        return token;
    }
}
