/*
 * Runs one-time startup for the root Spring context when it is refreshed. The steps run in order:
 * the context is handed to both BeanUtil helpers, the license is checked and its lines logged, and
 * server configuration is initialised. After that, CacheUtil is filled with error codes,
 * configuration, backup table names and table ids, and the timer scheduler is started. Then the
 * configured log level is applied, numeric converters are registered, and post() is run on
 * PostProcessor beans in a background thread. The log-level lookup through ConfigureUtil comes
 * only after loadConfigure has cached the configuration and called refreshStaticData.
 */
package cn.pelvirio.fsdp.server.framework;

import cn.pelvirio.common.annotation.PostProcessor;
import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.domain.PageDomain;
import cn.pelvirio.common.domain.PageParamDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.license.LicenseUtil;
import cn.pelvirio.common.logger.LoggerUtil;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysConfigureparam;
import cn.pelvirio.common.pojo.SysConfigureuserparam;
import cn.pelvirio.common.pojo.SysError;
import cn.pelvirio.common.pojo.SysId;
import cn.pelvirio.common.pojo.SysUpdatebackup;
import cn.pelvirio.fsdp.server.util.BeanUtil;
import cn.pelvirio.fsdp.service.backup.UpdateBackupService;
import cn.pelvirio.fsdp.service.backup.doman.UpdateBakcupQueryDomain;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.configure.ConfigureService;
import cn.pelvirio.fsdp.service.err.ErrorService;
import cn.pelvirio.fsdp.service.err.domain.ErrorQueryDomain;
import cn.pelvirio.fsdp.service.id.IdService;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.beanutils.converters.FloatConverter;
import org.apache.commons.beanutils.converters.IntegerConverter;
import org.apache.commons.beanutils.converters.LongConverter;
import org.apache.commons.beanutils.converters.ShortConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Scope;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "singleton")
public class FrameworkServiceListener implements ApplicationListener<ContextRefreshedEvent> {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 功能描述 错误信息服务
     */
    @Autowired
    private ErrorService errorService;
    /**
     * 功能描述 参数配置服务
     */
    @Autowired
    private ConfigureService configureService;

    /**
     * 功能描述 信息更新前备份服务
     */
    @Autowired
    private UpdateBackupService backupService;
    /**
     * 功能描述 表ID缓存
     */
    @Autowired
    private IdService idService;

    /**
     * Only writes the banner line to the log; it is called when the license check fails.
     */
    public void endForExit(){
        logger.info("示例科技 FSDP 2.0");
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Child contexts also deliver ContextRefreshedEvent to listeners in their parent, so
        // returning for them limits initialisation to the root context.
        if (event.getApplicationContext().getParent() != null)
        {
            return;
        }

        Thread.currentThread().setName("Service Server Init");
        logger.info("示例科技 FSDP 2.0");

        // Both BeanUtil helpers receive the context here, before the post-processor thread later
        // calls BeanUtil.getContext().
        BeanUtil.setContext(event.getApplicationContext());
        cn.pelvirio.common.bean.BeanUtil.setContext(event.getApplicationContext());
        //验证license是否合法
        ReturnValueDomain<List<String>> rd =LicenseUtil.check();
        // On failure, the result description is logged as an error, followed by the banner line.
        if(rd.isFail())
        {
            logger.error(rd.getResultdesc());
            endForExit();
        }
        //读取license信息进行输出
        logger.info("验证license -- 开始");
        // Each license information line from the check result is logged with a tab indent.
        for(String licenseLine:rd.getObject())
        {
            logger.info("\t"+licenseLine);
        }
        logger.info("验证license -- 完成");


        ServerConfigUtil.initInstance();
        logger.info("初始化服务配置完成");


        //加载错误表信息
        loadError();
        logger.info("初始化错误代码完成");
        //加载配置
        loadConfigure();
        logger.info("初始化数据配置完成");
        // The scheduler is taken from the context and started only after the error and
        // configuration caches are filled.
        event.getApplicationContext().getBean(cn.pelvirio.fsdp.service.timer.TimerTaskScheduler.class).start();

        // The level is read from parameter log4j日志级别 in group 系统基本参数; an empty value leaves the
        // current level in place.
        String levelName=ConfigureUtil.getParamByName("系统基本参数","log4j日志级别");
        if(NonUtil.isNotNon(levelName))
        {
            LoggerUtil.setLoggerLevel(levelName);
        }

        //注册数值类型转换器,空值转换为null
        ConvertUtils.register(new IntegerConverter(null), Integer.class);
        // Because a default value is given, each converter returns null instead of throwing when a
        // value cannot be converted; the registration applies to later ConvertUtils conversions
        // across the application.
        ConvertUtils.register(new LongConverter(null), Long.class);
        ConvertUtils.register(new ShortConverter(null), Short.class);
        ConvertUtils.register(new DoubleConverter(null), Double.class);
        ConvertUtils.register(new FloatConverter(null), Float.class);
        ConvertUtils.register(new BigDecimalConverter(null), BigDecimal.class);

        logger.info("示例科技 FSDP 2.0");

        //处理后置处理类
        postProcessorThread();

    }

    /**
     * Caches every error row under SYSERROR in a map keyed by error code.
     */
    public void loadError(){
        ErrorQueryDomain eqd=new ErrorQueryDomain();
        PageParamDomain pageparam=new PageParamDomain(1,-1);
        eqd.setPageparam(pageparam);
        ReturnValueDomain<PageDomain<SysError>> errorRet=this.errorService.query(eqd);
        // A failed query leaves SYSERROR out of the cache.
        if(errorRet.isSuccess())
        {
            HashMap<String, SysError> hm=new HashMap<String, SysError>();
            PageDomain<SysError> page=errorRet.getObject();
            for(SysError se:page.getDatalist())
            {
                // Rows that share an error code overwrite each other, so the last one returned is
                // kept.
                hm.put(se.getErrorcode(),se);
            }
            CacheUtil.add("SYSERROR",hm);
        }
    }

    /**
     * Fills four cache entries (CONFIGUREDATA, CONFIGUREUSERDATA, UPDATEBACKUP_IDENTIFIER,
     * SYSID_IDENTIFIER) and sets the server union code. The two configuration results are cached
     * as returned by getObject.
     */
    public void loadConfigure(){
        /**
         * 功能描述 加载所有配置信息
         */
        ReturnValueDomain<HashMap<String, List<SysConfigureparam>>> configRet= configureService.loadconfigure();
        CacheUtil.add("CONFIGUREDATA",configRet.getObject());
        /**
         * 功能描述 加载所有用户配置信息
         */
        ReturnValueDomain<HashMap<String, List<SysConfigureuserparam>>> userConfigRet= configureService.loaduserconfigure();
        CacheUtil.add("CONFIGUREUSERDATA",userConfigRet.getObject());

        // Runs after both configuration maps are in the cache.
        ConfigureUtil.refreshStaticData();


        UpdateBakcupQueryDomain querydomain=new UpdateBakcupQueryDomain();
        PageParamDomain pageparam=new PageParamDomain(1,-1);
        querydomain.setPageparam(pageparam);
        ReturnValueDomain<PageDomain<SysUpdatebackup>> backupRet=backupService.query(querydomain);
        Set<String> tableset=new HashSet<String>();
        if(backupRet.isSuccess())
        {
            List<SysUpdatebackup> list=backupRet.getObject().getDatalist();
            if(NonUtil.isNotNon(list))
            {
                for(SysUpdatebackup backup:list)
                {
                    // Table names are upper-cased, for example sys_user becomes SYS_USER, so the
                    // set holds only upper-case names.
                    tableset.add(backup.getTablename().toUpperCase());
                }
            }
        }
        // The set is added even when the query fails or returns no rows, so this entry may be
        // empty.
        CacheUtil.add("UPDATEBACKUP_IDENTIFIER",tableset);


        ReturnValueDomain<ConcurrentHashMap<String,SysId>> idret=idService.loadSysid(null);
        CacheUtil.add("SYSID_IDENTIFIER",idret.getObject());

        //服务标识:当前秒数拼接随机数
        Calendar calendar= Calendar.getInstance();
        String seconds=calendar.get(Calendar.SECOND)+"";
        String num=(int)(Math.random()*100)+"";
        // The second (0-59, not padded) is followed by a random number from 0 to 99. For example,
        // second 7 with 42 gives "742". Different pairs can give the same text: second 1 with 23
        // and second 12 with 3 both give "123".
        ServerFeature.SERVER_UNIONCODE=seconds+""+num;

    }

    /**
     * Runs on a new thread so that startup returns without waiting; the public no-argument post
     * method of each PostProcessor bean is invoked by reflection.
     */
    private void postProcessorThread(){
        new Thread(){
            @Override
            public void run(){
                Map<String,Object> beanMap= BeanUtil.getContext().getBeansWithAnnotation(PostProcessor.class);


                // With no annotated beans, the thread ends at once.
                if(NonUtil.isNon(beanMap))
                {
                    return;
                }

                for(Map.Entry<String,Object> entry:beanMap.entrySet())
                {
                    Object bean=entry.getValue();

                    try{
                        // getMethod finds only public methods, inherited ones included; a bean
                        // without a public post() raises NoSuchMethodException, which is caught
                        // below.
                        Method postMethod=bean.getClass().getMethod("post");
                        postMethod.invoke(bean);
                    }catch (Exception e)
                    {
                        // A failure in one bean is logged with its class name, and the loop goes
                        // on to the next bean.
                        logger.error("{}执行post方法异常",bean.getClass().getName(),e);
                    }
                }
            }
        }.start();
    }


}
