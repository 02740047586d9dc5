/*
 * Maps each result-set row to a new instance of a given class by calling its setters through a
 * ReflectASM MethodAccess. The constructor fetches or builds that accessor from a class-keyed map
 * kept in CacheUtil, so all mappers for one class share one accessor. On row 0, mapRow reads the
 * column metadata once into a column list kept on the instance, and later rows reuse it. For each
 * row, the value getter is chosen from the column's SQL type or from the setter's parameter type.
 */
package cn.pelvirio.fsdp.service.common.jdbc;

import cn.pelvirio.common.cache.CacheUtil;
import cn.pelvirio.common.convert.ConvertUtil;
import cn.pelvirio.common.non.NonUtil;

import com.esotericsoftware.reflectasm.MethodAccess;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class JdbcRowMapper implements ParameterizedRowMapper<Object> {
	private static Logger logger = LogManager.getLogger();

	private Class<?> cls;
	private String JDBCROWMAPPERHASH = "JDBCROWMAPPERHASH";
	public JdbcRowMapper(Class<?> cls){
		this.cls = cls;
		// Locking on the class keeps two constructors from both creating the shared map or the
		// same accessor.
		synchronized(JdbcRowMapper.class){
		@SuppressWarnings("unchecked")
		HashMap<Class<?>,MethodAccess>hm = ((HashMap<Class<?>,MethodAccess>)CacheUtil.query(JDBCROWMAPPERHASH));		
		if(NonUtil.isNon(hm)){
			hm = new HashMap<Class<?>,MethodAccess>();
			CacheUtil.add(JDBCROWMAPPERHASH, hm);
		}
		methodaccess = hm.get(cls);
		if(!NonUtil.isNon(methodaccess)) return;
		try{
			methodaccess = MethodAccess.get(cls);
			hm.put(cls, methodaccess);
		}catch(Exception ex){
			logger.debug(ex.getMessage());
			throw new IllegalArgumentException("Cannot build accessor for " + cls.getName(), ex);
		}
		}
	}
	/**
	 * Field initializers run before the constructor body, so this null does not overwrite the
	 * accessor set there.
	 */
	private MethodAccess methodaccess = null;
	private ArrayList<JdbcColumn> columnlist = null;	
	@Override
	public Object mapRow(ResultSet rs, int row) throws SQLException {
		if(row==0){
			columnlist = new ArrayList<JdbcColumn>();
			try{
				ResultSetMetaData rsmd = rs.getMetaData();
				int colcount = rsmd.getColumnCount();
				for (int i = 1; i <= colcount; i++) {
					String colname = rsmd.getColumnLabel(i);
					if(colname.equals("FSDPRN")) continue;
					int coltype = rsmd.getColumnType(i);
					colname = colname.toLowerCase();
					// Example: label USER_NAME becomes user_name and setter setUser_name, and AGE
					// becomes setAge.
					String setmethodname = new StringBuilder("set").append(colname.replaceFirst(colname.substring(0, 1),colname.substring(0, 1).toUpperCase())).toString();
					// A column with no setter on the class, such as a joined column, is not mapped.
					if(!Arrays.asList(methodaccess.getMethodNames()).contains(setmethodname)) continue;
					JdbcColumn column = new JdbcColumn();
					column.colname = colname;
					column.setmenthodname = setmethodname;
					column.coltype = coltype;
					columnlist.add(column);
				}
			}catch (Exception ex) {
				logger.debug(ex.getMessage());
				// If reading the metadata fails, the first row maps to null.
				return null;
			}
		}
		Object obj = null;
		try{
			// The class needs an accessible no-argument constructor; otherwise the row fails with
			// SQLException.
			obj = cls.newInstance();
		}catch (Exception ex) {
			logger.debug(ex.getMessage());
			throw new SQLException("Cannot instantiate " + cls.getName(), ex);
		}
		for(JdbcColumn column:columnlist){
			String colname = column.colname;
			String setmenthodname = column.setmenthodname;
			int coltype = column.coltype;
			Class<?> classType = String.class;
			// Looks up the setter's first parameter type; String is the default when the setter
			// takes no parameter.
			Class<?>[] clslist = methodaccess.getParameterTypes()[methodaccess.getIndex(setmenthodname)];
			if(clslist!=null&&clslist.length>0){
				classType = clslist[0];
			}
			// The SQL type checks run first, so a DATE, TIMESTAMP, BOOLEAN or DECIMAL column
			// ignores the setter's parameter type; dates are passed in as strings from
			// ConvertUtil.dateToString.
			if(coltype == Types.TIMESTAMP || coltype == Types.DATE){
				methodaccess.invoke(obj, setmenthodname,ConvertUtil.dateToString(rs.getTimestamp(colname)));
			}else if(coltype==Types.BOOLEAN){			
				methodaccess.invoke(obj,setmenthodname,new Boolean(rs.getBoolean(colname)));
			}else if(coltype==Types.DECIMAL){			
				methodaccess.invoke(obj,setmenthodname,rs.getBigDecimal(colname));
			}else if (classType == Integer.class||classType == int.class){			
				// For SQL NULL, getInt yields 0; an Integer setter then receives null, while an
				// int setter receives 0.
				methodaccess.invoke(obj,setmenthodname,nullIfWrapper(rs,classType,rs.getInt(colname)));
			}else if (classType == Double.class||classType == double.class){			
				methodaccess.invoke(obj,setmenthodname,nullIfWrapper(rs,classType,rs.getDouble(colname)));
			}else if (classType == Float.class||classType == float.class){			
				methodaccess.invoke(obj,setmenthodname,nullIfWrapper(rs,classType,rs.getFloat(colname)));
			}else if (classType == Long.class||classType == long.class){			
				methodaccess.invoke(obj,setmenthodname,nullIfWrapper(rs,classType,rs.getLong(colname)));
			}else if (classType == Short.class||classType == short.class){			
				methodaccess.invoke(obj,setmenthodname,nullIfWrapper(rs,classType,rs.getShort(colname)));
			}else if (classType == Byte.class||classType == byte.class){			
				methodaccess.invoke(obj,setmenthodname,nullIfWrapper(rs,classType,rs.getByte(colname)));
			}else{
				methodaccess.invoke(obj,setmenthodname,rs.getString(colname));			
			}
		}	
		return obj;
	}

	/**
	 * wasNull reports on the last getter, which is the one evaluated as this method's argument
	 * just before the call.
	 */
	private static Object nullIfWrapper(ResultSet rs, Class<?> classType, Object value) throws SQLException {
		return (rs.wasNull() && !classType.isPrimitive()) ? null : value;
	}
}
