/*
 * Deletes the disk copies of uploaded files that FileService reports as older than keepDays. Each
 * call looks up the "fileService" bean, then builds every reported file's path from the configured
 * upload root, its stored filepath, and its fileid plus filetype. Any exception is logged and ends
 * that pass.
 */
package cn.pelvirio.fsdp.service.file.cleaner;

import cn.pelvirio.common.bean.BeanUtil;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.pojo.SysEntityfile;
import cn.pelvirio.fsdp.service.common.configure.ConfigureUtil;
import cn.pelvirio.fsdp.service.file.FileService;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 按数据库记录清理过期的上传文件
 */

public class DatabaseFileCleaner implements IFileCleaner{
    private static Logger logger = LogManager.getLogger();
    /**
     * Retention in days, 30 unless set; it is passed to the query as a negative offset.
     */
    private int keepDays = 30;

    public int getKeepDays() {
        return keepDays;
    }

    public void setKeepDays(int keepDays) {
        this.keepDays = keepDays;
    }

    public void clear(){

        try {
            logger.debug("清理数据库上传下载过期文件");
            FileService fileService = (FileService) BeanUtil.getBean("fileService", FileService.class);
            // The offset is negated and passed as text, e.g. keepDays 30 gives "-30".
            ReturnValueDomain<List<SysEntityfile>> ret = fileService.queryExpiredFile(keepDays*-1 +"");

            // Any result code other than "SUCCESS" skips deletion for this pass.
            if(ret.getResultcode().equals("SUCCESS")) {
                for (SysEntityfile file : ret.getObject()){
                    logger.debug("过期文件:"+file.getFilepath()+",创建时间:"+ file.getCreatetime()+",创建人:"+file.getCreator());
                    // The path is upload root/filepath/fileid+filetype, e.g. fileid "a1" with
                    // filetype ".pdf" gives ".../a1.pdf"; only the disk file is removed here, not
                    // the record.
                    File diskfile = new File(ConfigureUtil.getParamByName("系统基本参数", "上传路径")+File.separator+file.getFilepath(), file.getFileid()+file.getFiletype());
                    if(diskfile.exists()){
                        diskfile.delete();
                    }
                }
            }

        }catch (Exception e){
            logger.error(e);
        }
    }
}
