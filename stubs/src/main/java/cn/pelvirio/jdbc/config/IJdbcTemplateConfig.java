/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.jdbc.config;

public interface IJdbcTemplateConfig {
	boolean isBackup(String tablename);

	boolean jdbcMonitor();

	int getRownumperpage();
}
