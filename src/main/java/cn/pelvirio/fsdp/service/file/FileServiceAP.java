/*
 * Exposes file-record operations as Spring web endpoints under service/pelvirio/file, each
 * returning a ReturnValueDomain as the response body. Every handler first turns the request into a
 * SysEntityfile or EntityfileListDomain through JsonUtil.request2Domain, logging and answering a
 * fail result if that throws. Otherwise it delegates to the injected FileService. Upload stamps
 * the creator from the login token. The two download handlers write a SysFiledownlog per requested
 * file when a token resolves to a login, then query FileService so that only stored records come
 * back.
 */
package cn.pelvirio.fsdp.service.file;

import cn.pelvirio.common.annotation.Proxy;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.common.pojo.SysFiledownlog;
import cn.pelvirio.common.protocol.JsonUtil;
import cn.pelvirio.fsdp.server.util.TokenUtil;
import cn.pelvirio.fsdp.service.file.domain.EntityfileListDomain;
import cn.pelvirio.fsdp.service.login.domain.LoginDomain;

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

@Controller
@Scope("singleton")
@RequestMapping("service/pelvirio/file")
public class FileServiceAP {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Shared by every handler; the controller keeps no other per-request state, so the singleton
     * scope shares only this service and the logger.
     */
    @Autowired
    private FileService fileService;

    /**
     * 上传文件信息
     * @param request
     * @return
     */
    @Proxy(method = "upload", inarg = "SysEntityfile", outarg = "ReturnValueDomain<SysEntityfile>")
    @ResponseBody
    @RequestMapping("/upload")
    public ReturnValueDomain<SysEntityfile> upload(HttpServletRequest request){

        ReturnValueDomain<SysEntityfile> ret = new ReturnValueDomain<SysEntityfile>();
        // The login is resolved from the whole request here, whereas the download handlers look it
        // up from the "token" parameter only.
        LoginDomain logindomain = TokenUtil.get(request);
        SysEntityfile entityfile = null;
        try {
            entityfile = (SysEntityfile)JsonUtil.request2Domain(request, SysEntityfile.class);
        } catch (Exception e) {
            logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }
        // A request with no resolvable login is still accepted and recorded with creator
        // "superuser"; otherwise the logged-in user's id is stored.
        entityfile.setCreator(NonUtil.isNon(logindomain)?"superuser":logindomain.getSysuser().getUserid());
        ret = this.fileService.addentityfile(entityfile);
        return ret;
    }


    /**
     * fileid文件查询
     * @param request
     * @return
     */
    @Proxy(method = "queryById", inarg = "SysEntityfile", outarg = "ReturnValueDomain<SysEntityfile>")
    @ResponseBody
    @RequestMapping("/querybyid")
    public ReturnValueDomain<SysEntityfile> queryById(HttpServletRequest request){

        ReturnValueDomain<SysEntityfile> ret = new ReturnValueDomain<SysEntityfile>();
        SysEntityfile entityfile = null;
        try {
            entityfile = (SysEntityfile)JsonUtil.request2Domain(request, SysEntityfile.class);
        } catch (Exception e) {
            logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }
        // The parsed object acts as the lookup key; the service's result, success or fail, is
        // returned unchanged.
        ret = this.fileService.query(entityfile);
        return ret;
    }

    /**
     * fileid文件列表查询
     * @param request
     * @return
     */
    @Proxy(method = "query", inarg = "EntityfileListDomain", outarg = "ReturnValueDomain<EntityfileListDomain>")
    @ResponseBody
    @RequestMapping("/query")
    public ReturnValueDomain<EntityfileListDomain> query(HttpServletRequest request){

        ReturnValueDomain<EntityfileListDomain> ret = new ReturnValueDomain<EntityfileListDomain>();
        EntityfileListDomain entityfilelist = null;

        try {
            entityfilelist = (EntityfileListDomain)JsonUtil.request2Domain(request, EntityfileListDomain.class);
        } catch (Exception e) {
            logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }

        ret = this.fileService.query(entityfilelist);
        return ret;
    }


    /**
     * 下载文件
     * @param request
     * @return
     */
    @Proxy(method = "download", inarg = "SysEntityfile", outarg = "ReturnValueDomain<SysEntityfile>")
    @ResponseBody
    @RequestMapping("/download")
    public ReturnValueDomain<SysEntityfile> download(HttpServletRequest request){

        ReturnValueDomain<SysEntityfile> ret = new ReturnValueDomain<SysEntityfile>();
        // The token comes from the "token" request parameter; a missing or unknown token leaves
        // the login non and only skips the download log below.
        LoginDomain logindomain = TokenUtil.query(request.getParameter("token"));
        SysEntityfile entityfile = null;

        try {
            entityfile = (SysEntityfile)JsonUtil.request2Domain(request, SysEntityfile.class);
        } catch (Exception e) {
            logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }

        // The log entry is written before the existence check further down, so a request for an
        // unknown fileid by a logged-in user is still logged.
        if(NonUtil.isNotNon(logindomain)){
            SysFiledownlog downlog = new SysFiledownlog();
            String userid = logindomain.getSysuser().getUserid();
            downlog.setFileid(entityfile.getFileid());
            downlog.setOptrid(userid);
            // The address stored is the fixed string "localhost", not taken from the request.
            downlog.setIpaddr("localhost");
            this.fileService.adddownlog(downlog);
        }

        // The single file is wrapped in a one-element list so the list query of FileService can be
        // reused for the lookup.
        EntityfileListDomain entityfilelist = new EntityfileListDomain();
        List<SysEntityfile> filelist = new ArrayList<SysEntityfile>();
        filelist.add(entityfile);
        entityfilelist.setFilelist(filelist);
        ReturnValueDomain<EntityfileListDomain> fileret = this.fileService.query(entityfilelist);
        // getObject may be non when the query fails or finds nothing; the check below treats both
        // cases as "not found".
        entityfilelist = fileret.getObject();
        if(NonUtil.isNotNon(entityfilelist) && NonUtil.isNotNon(entityfilelist.getFilelist())){//获取到了文件列表
            // Only index 0 is returned, so if the query yields several records for the fileid, the
            // rest are dropped.
            return ret.setSuccess("",entityfilelist.getFilelist().get(0));
        }else{
            return ret.setFail("fileid:"+entityfile.getFileid()+" 对应的文件信息不存在");
        }
    }


    /**
     * 下载文件
     * @param request
     * @return
     */
    @Proxy(method = "downloadmulti", inarg = "EntityfileListDomain", outarg = "ReturnValueDomain<EntityfileListDomain>")
    @ResponseBody
    @RequestMapping("/downloadmulti")
    public ReturnValueDomain<EntityfileListDomain> downloadmulti(HttpServletRequest request){

        ReturnValueDomain<EntityfileListDomain> ret = new ReturnValueDomain<EntityfileListDomain>();
        LoginDomain logindomain = TokenUtil.query(request.getParameter("token"));
        EntityfileListDomain entityfilelist = null;

        try {
            entityfilelist = (EntityfileListDomain)JsonUtil.request2Domain(request, EntityfileListDomain.class);
        } catch (Exception e) {
            logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }


        // A missing or empty list is rejected with "文件为空" before any log entry is written or any
        // query runs.
        if(!NonUtil.isNon(entityfilelist) && !NonUtil.isNon(entityfilelist.getFilelist())){//获取到了文件列表
            if(NonUtil.isNotNon(logindomain)){
                // One log entry per list entry: duplicates of a fileid are logged once each, and
                // entries are logged whether or not the file exists.
                for(SysEntityfile entityfile:entityfilelist.getFilelist()){
                    SysFiledownlog downlog = new SysFiledownlog();
                    String userid = logindomain.getSysuser().getUserid();
                    downlog.setFileid(entityfile.getFileid());
                    downlog.setOptrid(userid);
                    downlog.setIpaddr("localhost");
                    this.fileService.adddownlog(downlog);
                }
            }
            // The whole list is queried at once; the returned list replaces the request's list, so
            // files the service does not find are not returned.
            ReturnValueDomain<EntityfileListDomain> fileret = this.fileService.query(entityfilelist);
            entityfilelist = fileret.getObject();

            if(NonUtil.isNotNon(entityfilelist) && NonUtil.isNotNon(entityfilelist.getFilelist())){//获取到了文件列表
                // Success needs at least one found record; e.g. a request for three fileids where
                // only one exists returns a one-element list.
                return ret.setSuccess("",entityfilelist);
            }else{
                return ret.setFail("fileid对应的文件信息不存在");
            }
        }else{
            return ret.setFail("文件为空");
        }

    }




    /**
     * 删除文件
     * @param request
     * @return
     */
    @Proxy(method = "delete", inarg = "EntityfileListDomain", outarg = "ReturnValueDomain<String>")
    @ResponseBody
    @RequestMapping("/delete")
    public ReturnValueDomain<String> delete(HttpServletRequest request) {

        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        EntityfileListDomain entityfilelist = null;
        try {
            entityfilelist = (EntityfileListDomain) JsonUtil.request2Domain(request, EntityfileListDomain.class);
        } catch (Exception e) {
            logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }

        // Unlike the download handlers, no login or emptiness check is made here; the service's
        // result is returned directly.
        return this.fileService.delete(entityfilelist);
    }

    /**
     * 关联文件和业务实体
     * @param request
     * @return
     */
    @Proxy(method = "bindEntity", inarg = "EntityfileListDomain", outarg = "ReturnValueDomain<String>")
    @ResponseBody
    @RequestMapping("/bindentity")
    public ReturnValueDomain<String> bindEntity(HttpServletRequest request) {

        ReturnValueDomain<String> ret = new ReturnValueDomain<String>();
        EntityfileListDomain entityfilelist = null;
        try {
            entityfilelist = (EntityfileListDomain) JsonUtil.request2Domain(request, EntityfileListDomain.class);
        } catch (Exception e) {
            logger.error("请求参数解析异常", e);
            return ret.setFail("请求参数解析异常");
        }

        // The parsed list carries both the files and the entity to link; the binding itself and
        // its result message come from FileService.
        return this.fileService.bindEntity(entityfilelist);
    }
}
