/*
 * Contract for a cleanup task that removes expired files on clear.
 */
package cn.pelvirio.fsdp.service.file.cleaner;

/**
 * 文件清理接口
 */

public interface IFileCleaner {
    void clear();
}
