/*
 * Deletes files whose last-modified time is older than keepDays from each configured path. A
 * directory path is scanned one level deep, over its direct entries only; a file path is checked
 * by itself. Paths that are neither are skipped. filepaths must be set before clear runs, and any
 * exception is logged and ends that pass.
 */
package cn.pelvirio.fsdp.service.file.cleaner;

import cn.pelvirio.common.date.DateUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 按最后修改时间清理目录中的过期文件
 */

public class FileCleaner implements IFileCleaner{
    private static Logger logger = LogManager.getLogger();
    private int keepDays = 30;
    private List<String> filepaths = null;
    public int getKeepDays() {
        return keepDays;
    }

    public void setKeepDays(int keepDays) {
        this.keepDays = keepDays;
    }

    public List<String> getFilepaths() {
        return filepaths;
    }

    public void setFilepaths(List<String> filepaths) {
        this.filepaths = filepaths;
    }

    public void clear(){

        try {
            for(String filepath:filepaths){
                logger.debug("扫描文件目录:"+filepath);
                File[] files = null;
                File dir = new File(filepath);
                if(dir.isDirectory()){
                    files = dir.listFiles();
                }else if(dir.isFile()){
                    files = new File[]{dir};
                }

                // Null when the path does not exist, or when listFiles reports an I/O error.
                if(files == null)continue;
                // Subdirectory entries are compared too, but File.delete removes a directory only
                // when it is empty.
                for(File file : files){
                    long lastModifyTimes = file.lastModified();
                    long curtimes =  Calendar.getInstance().getTimeInMillis();
                    // The 24L forces long arithmetic; for 30 days the limit is 2,592,000,000 ms,
                    // which would overflow int.
                    if(curtimes-lastModifyTimes > keepDays*24L*60*60*1000){
                        logger.debug("过期文件:"+file.getAbsolutePath()+",最后一次修改时间:"+DateUtil.format(new Date(file.lastModified()),"yyyy-MM-dd HH:mm:ss"));
                        file.delete();
                    }
                }
            }
        }catch (Exception e){
            logger.error(e);
        }
    }
}
