/*
 * Bootstraps the web tier after the root Spring context refreshes. It stores that context in two
 * bean holders, then a daemon timer polls the backend init service until it is reachable and runs
 * initWebServer. initWebServer checks the license and publishes page-include HTML snippets and
 * server paths. It loads system parameters, dictionaries, permissions, users and cross-action
 * entries from remote services into CacheUtil and the ServletContext. It then sets the log level
 * and BeanUtils converters, and finally raises ServerFeature.SERVERINITFLAG, which switches on the
 * filter's security checks. Beans annotated with PostProcessor then get their post method called
 * on a separate thread.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.annotation.PostProcessor;
import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.convert.StringConverter;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.license.LicenseUtil;
import cn.pelvirio.common.logger.LoggerUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysConfigureparam;
import cn.pelvirio.common.pojo.SysCrossaction;
import cn.pelvirio.common.pojo.SysStaticdata;
import cn.pelvirio.common.pojo.SysUser;
import cn.pelvirio.common.protocol.NetworkUtil;
import cn.pelvirio.common.protocol.ServiceCaller;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.service.cross.domain.SysCrossactionQueryDomain;
import cn.pelvirio.fsdp.service.login.domain.ConfigureparamDomain;
import cn.pelvirio.fsdp.service.login.domain.SysInitDataDomain;
import cn.pelvirio.fsdp.service.login.domain.UserPermissionViewDomain;
import cn.pelvirio.fsdp.service.statics.domain.StaticdataDomain;
import cn.pelvirio.fsdp.service.user.domain.UserInfoDomain;
import cn.pelvirio.fsdp.service.user.domain.UserQueryDomain;
import cn.pelvirio.fsdp.webapp.common.DataIdentifier;
import cn.pelvirio.fsdp.webapp.common.utils.ConfigureParamUtil;

import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.FloatConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.ShortConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Scope;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;
import org.springframework.web.context.WebApplicationContext;

@Service
@Scope("singleton")
@SuppressWarnings("all")
public class FrameworkWebListener implements ApplicationListener<ContextRefreshedEvent> {

    private final  Logger logger = LoggerFactory.getLogger ( this.getClass () );
    /**
     * Set in onApplicationEvent before the timer is started, and read later by initWebServer from
     * the timer thread.
     */
    private ServletContext context;

    /**
     * A daemon timer, so a pending retry loop never keeps the JVM alive; its single thread runs
     * the init task, and cancelling it ends the retries.
     */
    private Timer timer = new Timer("Web Server Init",true);

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        /** 初始化变量 */
        ApplicationContext appcontext = event.getApplicationContext();
        // The cast runs before the parent check, so every refreshed context, child ones included,
        // must be a WebApplicationContext.
        WebApplicationContext webApplicationContext = (WebApplicationContext)appcontext;
        context = webApplicationContext.getServletContext();
        // Child contexts also publish this event; they return here, so only the parentless root
        // context schedules initialization.
        if(appcontext.getParent() != null) {
            /** 只在根容器中初始化 */
            return;
        }

        /** 初始化上下文 */
        BeanUtil.setContext(appcontext);
        // Two separate BeanUtil holders are filled with the same context; postProcessorThread
        // later reads beans through the server-side one.
        cn.pelvirio.common.bean.BeanUtil.setContext(appcontext);

        /** 启动定时器来初始化WEB容器 */
        startInitTimer();
    }

    /**
     * 启动定时器来初始化WEB容器
     */
    public void startInitTimer() {
        // First run after 5000 ms, then every 500 ms until the timer is cancelled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The same sysinit endpoint that initSysParam calls later serves as the readiness
                // probe.
                String apurl = ServiceCaller.getServiceUrl("service/pelvirio/login/sysinit");
                // Only reachability is tested here; an unreachable service just logs and waits for
                // the next 500 ms tick.
                if(NetworkUtil.isUrlConnectable(apurl)) {
                    try {
                        FrameworkWebListener.this.initWebServer();
                        // Any normal return cancels the timer, including the early return after a
                        // failed license check, in which case SERVERINITFLAG stays false and the
                        // filter keeps passing requests through.
                        timer.cancel();
                    } catch (Exception ex) {
                        // An exception leaves the timer running, so all of initWebServer,
                        // including steps that already succeeded, is repeated on the next tick.
                        logger.error("WEB容器初始化失败,稍后重试", ex);
                    }
                } else {
                    logger.info("等待service应用("+apurl+")启动!");
                }
            }
        }, 5 * 1000, 500);
    }

    /**
     * Steps run in a fixed order: license, page variables, cached data, cross actions, log level,
     * converters, and the init flag last, so the filter starts checking only after every earlier
     * step has completed without throwing.
     */
    public void initWebServer() {
        /** 首先判断license是否有效 */
        logger.info ( "非度信息 FSDP 2.0" );
        ReturnValueDomain<List<String>> rd = LicenseUtil.check();
        if(rd.isFail()) {
            logger.error(rd.getResultdesc());
            logger.info ( "验证license -- 完成" );
            return;
        }

        // On success the license lines are only logged, one per line.
        List<String> licenselist = rd.getObject();
        for(String line: licenselist) {
            logger.info("\t"+line);
        }
        logger.info ( "验证license -- 完成" );

        /** 初始化变量 */
        initVariable(context);

        logger.info ( "初始化全局变量 -- 完成" );

        /** 初始化系统参数与数据字典等基础信息到缓存中 */
        initSysParam ( context );
        logger.info ( "初始化系统参数与数据字典、权限 -- 完成" );

        /** 初始化跨域校验配置信息 */
        initCrossAction ( context );
        logger.info ( "初始化跨域校验配置信息 -- 完成" );

        /** 初始化日志级别 */
        String levelName = ConfigureParamUtil.getParam("log4j日志级别");
        // An empty parameter leaves the current log level unchanged.
        if(NonUtil.isNotNon(levelName)) {
            LoggerUtil.setLoggerLevel(levelName);
        }

        /** ---框架类型转换器 */
        ConvertUtils.register(new IntegerConverter(null), Integer.class);
        ConvertUtils.register(new LongConverter(null), Long.class);
        ConvertUtils.register(new ShortConverter(null), Short.class);
        ConvertUtils.register(new DoubleConverter(null), Double.class);
        ConvertUtils.register(new FloatConverter(null), Float.class);
        ConvertUtils.register(new BigDecimalConverter(null), BigDecimal.class);

        /** --- 特殊类型转换器 */
        ConvertUtils.register ( new StringConverter (), String.class );
        ConvertUtils.register ( new StringConverter (), String[].class );

        /** 框架初始化完成 */
        ServerFeature.SERVERINITFLAG = true;

        // By this point SERVERINITFLAG is set, so the filter is already checking requests while
        // the post processors start.
        logger.info ( "非度信息 FSDP 2.0" );

        /** 启动post方法执行 */
        postProcessorThread();
    }

    /**
     * 初始化变量
     */
    public void initVariable(ServletContext context) {
        // ctx is built into every snippet below, so all URLs are absolute from the webapp root,
        // e.g. context "/app" gives "/app/resource/themes/default/style.css?version=..." and a
        // root deployment with an empty context path gives "/resource/...".
        String ctx = context.getContextPath ();
        /** 当前发布版本,用于css与js变更缓存 */
        String version = "20150215001";
        /** 宽屏 IE兼容 */
        String x_ua_compatible = "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=8\">" +
                "<meta name=\"viewport\" content=\"user-scalable=no, width=device-width, initial-scale=1.0, maximum-scale=1.0\"/>" +
                "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\" />" +
                "<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\" />";
        /** 通用CSS版本 */
        String style_css = "<link href='"+ctx+"/resource/themes/default/style.css?version="+version+"' rel='stylesheet' type='text/css' />";
        /** jquery 通用js初始化 */
        String jquery_js = "<script type='text/javascript' src='"+ctx+"/resource/js/jquery/jquery-1.11.0.js?version="+version+"'></script>" +
                "<script src='"+ctx+"/resource/js/jquery/jquery.cookie.js?version="+version+"' type='text/javascript'></script>" +
                "<script src='"+ctx+"/resource/js/jquery/jquery.form.js?version="+version+"' type='text/javascript'></script>" +
                "<!--[if lte IE 8]><script type='text/javascript' src='"+ctx+"/resource/js/jquery/json2.js?version="+version+"'></script><![endif]-->";
        /** highcharts 图表js初始化 */
        String highcharts_js = "<script src='"+ctx+"/resource/js/highcharts/highcharts.js?version="+version+"' type='text/javascript'></script>";
        String highcharts_more_js = "<script src='"+ctx+"/resource/js/highcharts/highcharts-more.js?version="+version+"' type='text/javascript'></script>";
        String highcharts_3d_js = "<script src='"+ctx+"/resource/js/highcharts/highcharts-3d.js?version="+version+"' type='text/javascript'></script>";
        String echarts_js = "<script src='"+ctx+"/resource/js/echarts/echarts.js?version="+version+"' type='text/javascript'></script>";
        /** pelvirio-core.js */
        String pelvirio_core_js = "<script type='text/javascript'>var ctx='" + ctx + "';</script>" +
                "<script type='text/javascript' src='" + ctx + "/resource/js/finedoui/base/pelvirio.core.js?version=" + version + "'></script>";
        /** pelvirio-commonui.js */
        String pelvirio_commonui_js = "<link href='"+ctx+"/resource/js/finedoui/commonui/themes/commonui.css?version="+version+"' rel='stylesheet' type='text/css' />" +
                "<script type='text/javascript' src='"+ctx+"/resource/js/finedoui/commonui/pelvirio.commonui.js?version="+version+"'></script>";
        /** pelvirio-date.js */
        String pelvirio_date_js = "<script type='text/javascript' src='"+ctx+"/resource/js/finedoui/date/WdatePicker.js?version="+version+"'></script>";
        /** pelvirio-dialog.js */
        String pelvirio_dialog_js = "<link href='"+ctx+"/resource/js/finedoui/dialog/themes/style.css?version="+version+"' rel='stylesheet' type='text/css' />" +
                "<script type='text/javascript' src='"+ctx+"/resource/js/finedoui/dialog/pelvirio.dialog.js?version="+version+"'></script>";
        /** pelvirio-grid.js */
        String pelvirio_grid_js = "<link href='"+ctx+"/resource/js/finedoui/grid/themes/style.css?version="+version+"' rel='stylesheet' type='text/css' />" +
                "<script type='text/javascript' src='"+ctx+"/resource/js/finedoui/grid/pelvirio.grid.js?version="+version+"'></script>";
        /** pelvirio-progress.js */
        String pelvirio_progress_js = "<link href='"+ctx+"/resource/js/finedoui/progress/themes/progress.css?version="+version+"' rel='stylesheet' type='text/css' />" +
                "<script type='text/javascript' src='"+ctx+"/resource/js/finedoui/progress/pelvirio.progress.js?version="+version+"'></script>";
        /** pelvirio-upload.js */
        String pelvirio_upload_js = "<link href='"+ctx+"/resource/js/finedoui/upload/themes/style.css?version="+version+"' rel='stylesheet' type='text/css' />" +
                "<script type='text/javascript' src='"+ctx+"/resource/js/finedoui/upload/pelvirio.upload.js?version="+version+"'></script>";
        /** pelvirio-htmleditor.js */
        String pelvirio_htmleditor_js = "<script type='text/javascript' charset='utf-8' src='"+ctx+"/resource/js/ueditor/ueditor.config.js?version="+version+"'></script>" +
                "<script type='text/javascript' charset='utf-8' src='"+ctx+"/resource/js/ueditor/ueditor.all.js?version="+version+"'> </script>" +
                "<script type='text/javascript' charset='utf-8' src='"+ctx+"/resource/js/ueditor/lang/zh-cn/zh-cn.js?version="+version+"' ></script>";
        /** pelvirio-choose.js */
        String pelvirio_choose_js = "<script type='text/javascript' src='"+ctx+"/resource/js/pelvirio.choose.js?version="+version+"'></script>";
        /** pelvirio-tree.js */
        String pelvirio_tree_js = "<link href='"+ctx+"/resource/js/finedoui/tree/themes/style.css?version="+version+"' rel='stylesheet' type='text/css' />" +
                "<script type='text/javascript' src='"+ctx+"/resource/js/finedoui/tree/pelvirio.tree.js?version="+version+"'></script>";
        /** pelvirio-image.js */
        String pelvirio_image_js = "<script type='text/javascript' src='"+ctx+"/resource/js/pelvirio.image.js?version="+version+"'></script>";
        /** pelvirio-autocomplete.js */
        String pelvirio_autocomplete_js = "<link href='"+ctx+"/resource/js/finedoui/autocomplete/themes/style.css?version="+version+"' rel='stylesheet' type='text/css' />" +
                "<script type='text/javascript' src='"+ctx+"/resource/js/finedoui/autocomplete/pelvirio.autocomplete.js?version="+version+"'></script>";
        /** pelvirio-md5.js --md5浏览器前端加密 */
        String pelvirio_md5_js = "<script type='text/javascript' src='"+ctx+"/resource/js/pelvirio.md5.js?version="+version+"'></script>";
        /** pelvirio-pager.js */
        String pelvirio_pager_js = "<link href='"+ctx+"/resource/js/finedoui/pager/themes/style.css?version="+version+"' rel='stylesheet' type='text/css' />" +
                "<script type='text/javascript' src='"+ctx+"/resource/js/finedoui/pager/pelvirio.pager.js?version="+version+"'></script>";
        /** pelvirio-snapscreen.js --快照截屏 */
        String pelvirio_snapscreen_js = "<script type='text/javascript' src='"+ctx+"/resource/js/finedoui/snapscreen/pelvirio.snapscreen.js?version="+version+"'></script>";
        /** jquery-base64.js --base64编码js */
        String jquery_base64_js = "<script type='text/javascript' src='"+ctx+"/resource/js/jquery/jquery.base64.js?version="+version+"'></script>";
        /** AES.js --AES标准加密算法js */
        String crypto_aes_js = "<script type='text/javascript'>var aesvikey='AES_IV_KEY_HERE_';</script>" +
                "<script type='text/javascript' src='"+ctx+"/resource/js/crypto/aes.js?version="+version+"'></script>" +
                "<script type='text/javascript' src='"+ctx+"/resource/js/crypto/pad-zeropadding.js?version="+version+"'></script>";

        // Each snippet becomes an application-scope attribute under its variable name, so pages
        // can emit the markup by that name; a retry simply overwrites the attributes.
        context.setAttribute ( "ctx", ctx );
        context.setAttribute ( "x_ua_compatible", x_ua_compatible );
        context.setAttribute ( "style_css", style_css );
        context.setAttribute ( "jquery_js", jquery_js );
        context.setAttribute ( "highcharts_js", highcharts_js );
        context.setAttribute ( "highcharts_more_js", highcharts_more_js );
        context.setAttribute ( "highcharts_3d_js", highcharts_3d_js );
        context.setAttribute ( "echarts_js", echarts_js );
        context.setAttribute ( "pelvirio_core_js", pelvirio_core_js );
        context.setAttribute ( "pelvirio_commonui_js", pelvirio_commonui_js );
        context.setAttribute ( "pelvirio_date_js", pelvirio_date_js );
        context.setAttribute ( "pelvirio_dialog_js", pelvirio_dialog_js );
        context.setAttribute ( "pelvirio_grid_js", pelvirio_grid_js );
        context.setAttribute ( "pelvirio_progress_js", pelvirio_progress_js );
        context.setAttribute ( "pelvirio_upload_js", pelvirio_upload_js );
        context.setAttribute ( "pelvirio_htmleditor_js", pelvirio_htmleditor_js );
        context.setAttribute ( "pelvirio_choose_js", pelvirio_choose_js );
        context.setAttribute ( "pelvirio_tree_js", pelvirio_tree_js );
        context.setAttribute ( "pelvirio_image_js", pelvirio_image_js );
        context.setAttribute ( "pelvirio_autocomplete_js", pelvirio_autocomplete_js );
        context.setAttribute ( "pelvirio_md5_js", pelvirio_md5_js );
        context.setAttribute ( "pelvirio_pager_js", pelvirio_pager_js );
        context.setAttribute ( "pelvirio_snapscreen_js", pelvirio_snapscreen_js );
        context.setAttribute ( "jquery_base64_js", jquery_base64_js );
        context.setAttribute ( "crypto_aes_js", crypto_aes_js );

        /** server信息 */
        ServerFeature.CONTEXT_PATH = context.getContextPath();
        // Per the Servlet API, getRealPath returns null when the container cannot map the path to
        // the file system, e.g. when running from an unexpanded archive.
        ServerFeature.WEBAPP_HOME = context.getRealPath("");
        logger.debug(ServerFeature.CONTEXT_PATH);
        logger.debug(ServerFeature.WEBAPP_HOME);
    }

    /**
     * 初始化系统参数与数据字典、权限等到缓存中
     */
    public void initSysParam(ServletContext context) {
        /********************
         * 远程调用
         */
        ReturnValueDomain<SysInitDataDomain> ret = null;
        // Any failure of the remote call is wrapped in IllegalStateException, which the timer task
        // catches before retrying.
        try {
            String apuri = "service/pelvirio/login/sysinit";
            ret = ServiceCaller.call ( apuri,
                    new TypeReference<ReturnValueDomain<SysInitDataDomain>> () {} );
        } catch (Exception ex) {
            throw new IllegalStateException("应用初始化失败", ex);
        }
        // A fail result aborts the rest of initialization just like a transport error.
        if (ret.isFail()) {
            throw new IllegalStateException("应用初始化失败:" + ret.getResultdesc());
        }

        // ret is non-null here, since a failed call has already thrown above.
        SysInitDataDomain sys = ret.getObject();

        /** -----读取到配置参数 */
        List<ConfigureparamDomain> configList = sys.getSysparam();
        List<SysConfigureparam> paramList = new ArrayList ();
        // Parameters from all groups are flattened into one name-to-value map; a name repeated
        // across groups keeps the value seen last.
        for (ConfigureparamDomain config : configList) {
            paramList.addAll(config.getParamlist());
        }
        Map<String, String> paramMap = new HashMap ();
        for (SysConfigureparam param : paramList) {
            paramMap.put(param.getParamname(), param.getParamvalue());
        }

        // The same map instance goes into both the cache and the servlet context.
        CacheUtil.add(DataIdentifier.SYSPARAM_KEY, paramMap);
        context.setAttribute(DataIdentifier.SYSPARAM_KEY, paramMap);

        /** -----读取到数据字典 */
        List<StaticdataDomain> dataList = sys.getStaticdata();
        Map<String, List<SysStaticdata>> dataMap = new HashMap();
        // Keyed by type name; a repeated type name replaces the earlier list.
        for (StaticdataDomain data : dataList) {
            dataMap.put(data.getTypename(), data.getStaticdatalist());
        }
        CacheUtil.add(DataIdentifier.STATICDATA_KEY, dataMap);
        context.setAttribute(DataIdentifier.STATICDATA_KEY, dataMap);

        /** -----读取到权限 */
        List<UserPermissionViewDomain> rightList = sys.getUserpermissionlist();
        CacheUtil.add(DataIdentifier.RIGHTVIEW_KEY, rightList);
        context.setAttribute(DataIdentifier.RIGHTVIEW_KEY, rightList);

        /** -----读取到用户信息（用户信息标签使用） */
        UserQueryDomain userquery = new UserQueryDomain();
        userquery.setSysuser(new SysUser());
        userquery.setPageparam(new PageParamDomain(0, -1));
        // This call is not wrapped in try, so an exception it throws also reaches the timer task
        // and triggers a retry.
        ReturnValueDomain<PageDomain<UserInfoDomain>> userret = ServiceCaller.call("service/pelvirio/user/query", userquery,
                new TypeReference<ReturnValueDomain<PageDomain<UserInfoDomain>>>() {});
        Map<String, UserInfoDomain> userMap = new HashMap();
        // A fail result is tolerated: an empty user map is cached and initialization continues.
        if (userret.isSuccess()) {
            for (UserInfoDomain user : userret.getObject().getDatalist()) {
                // Keyed by user id; a repeated id keeps the last user.
                userMap.put(user.getUser().getUserid(), user);
            }
        }
        CacheUtil.add(DataIdentifier.USERINFO_KEY, userMap);
    }

    /**
     * 初始化跨域校验信息
     */
    public void initCrossAction(ServletContext context) {
        SysCrossactionQueryDomain crossquery = new SysCrossactionQueryDomain ();
        PageParamDomain pageparam1 = new PageParamDomain ();
        // A page size of 1000000 lets a single query return up to that many cross-action entries;
        // any beyond that are not loaded.
        pageparam1.setRownumperpage(1000000);
        crossquery.setPageparam(pageparam1);
        String apuri = "service/pelvirio/cross/querycross";
        ReturnValueDomain<PageDomain<SysCrossaction>> crossret = ServiceCaller.call ( apuri, crossquery,
                new TypeReference<ReturnValueDomain<PageDomain<SysCrossaction>>> () {} );
        // Unlike the user query, a fail result here aborts initialization, and the timer retries
        // it.
        if (crossret.isFail()) {
            throw new IllegalStateException("跨域校验信息初始化失败:" + crossret.getResultdesc());
        }

        Map<String,SysCrossaction> crossmap = new HashMap ();
        for (SysCrossaction cross : crossret.getObject().getDatalist()) {
            // Keyed by URI; a repeated URI keeps the last entry.
            crossmap.put(cross.getUri(), cross);
        }
        CacheUtil.add (DataIdentifier.CROSS_KEY, crossmap);
    }

    /**
     * 执行post后置处理
     */
    private void postProcessorThread() {
        // A new Thread inherits its creator's daemon status, so when started from the daemon timer
        // thread it is a daemon too; post methods run off the timer thread.
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> beanMap = BeanUtil.getContext().getBeansWithAnnotation(PostProcessor.class);
                // There is nothing to run when NonUtil.isNon reports the bean map as empty.
                if(NonUtil.isNon(beanMap)) {
                    return;
                }
                for(Map.Entry<String, Object> entry: beanMap.entrySet()) {
                    Object bean = entry.getValue();
                    try {
                        // getMethod finds only a public no-argument method named post, inherited
                        // ones included; a bean without one raises NoSuchMethodException, which is
                        // caught below.
                        Method postMethod = bean.getClass().getMethod ( "post" );
                        postMethod.invoke(bean);
                    } catch (Exception e) {
                        // Each failure is logged and the loop moves on, so one failing post method
                        // does not stop the others; beans run in the map's iteration order.
                        logger.error("{}执行post方法异常",bean.getClass().getName(),e);
                    }
                }
            }
        }.start ();
    }
}
