/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.logger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

public class LoggerUtil {
	/** 设置log4j2根日志级别（TRACE/DEBUG/INFO/WARN/ERROR/...）；无法识别的级别忽略 */
	public static void setLoggerLevel(String levelName) {
		Level level = levelName == null ? null : Level.toLevel(levelName.trim(), null);
		if (level != null) {
			Configurator.setRootLevel(level);
		}
	}
}
