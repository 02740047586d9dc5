/*
 * Holds one result-set column's lowercased label, setter name and SQL type code.
 */
package cn.pelvirio.fsdp.service.common.jdbc;

public class JdbcColumn {
	public String colname;
	public String setmenthodname;
	public String getmethodname;
	public int coltype;
}
