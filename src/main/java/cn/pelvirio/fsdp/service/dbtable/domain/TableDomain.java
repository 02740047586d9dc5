/*
 * Holds one table definition (name, columns, primary keys, unique and non-unique indexes, target
 * database type) and renders it as SQL text. Callers fill it through setters and the add methods,
 * then call createddl, which builds the CREATE TABLE statement into ddl and the primary key and
 * index statements into indexddl for getDdl and getIndexddl. The add methods and createddl rewrite
 * names by swapping predate for curdate, so predate and curdate should be set before indexes are
 * added or DDL is built. createddl also overwrites tablename with the rewritten name.
 */
package cn.pelvirio.fsdp.service.dbtable.domain;

import cn.pelvirio.common.domain.BaseDomain;
import cn.pelvirio.common.non.NonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 表结构信息
 *
 */
public class TableDomain extends BaseDomain {

    private static final long serialVersionUID = 1L;
    // 表名称
    private String tablename;
    // 表的定义日期，后台维护
    private String curdate;
    // 原始定义日期
    private String predate;
    // 主键列名集合
    private List<String> primarykeys = null;
    // 表里面的字段定义
    private List<ColumnDomain> columns = null;
    // 非唯一索引定义（可选），其中key=indexname_curdate
    private Map<String, List<String>> indexs = null;
    // 唯一建索引定义（可选），其中key=uindexname_curdate
    private Map<String, List<String>> uniqueindexs = null;

    // 目标数据库类型
    private String databasetype = null;
    // 生成的创建表语句
    private String ddl;
    // 生成的创建索引语句
    private List<String> indexddl;

    /**
     * 获得表名称
     *
     * @return
     */
    public String getTablename() {
        return tablename;
    }

    /**
     * 设置表名称
     *
     * @param tablename
     */
    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    /**
     * 获得当前安装日期
     *
     * @return
     */
    public String getCurdate() {
        return curdate;
    }

    /**
     * 设置当前安装日期
     *
     * @param curdate
     */
    public void setCurdate(String curdate) {
        this.curdate = curdate;
    }

    /**
     * 获得原始定义日期
     *
     * @return
     */
    public String getPredate() {
        return predate;
    }

    /**
     * 设置原始定义日期
     *
     * @param predate
     */
    public void setPredate(String predate) {
        this.predate = predate;
    }

    /**
     * 获得主键列名集合
     *
     * @return
     */
    public List<String> getPrimarykeys() {
        return primarykeys;
    }

    /**
     * 设置主键列名集合
     *
     * @param primarykeys
     */
    public void setPrimarykeys(List<String> primarykeys) {
        this.primarykeys = primarykeys;
    }

    /**
     * 获得表字段定义
     *
     * @return
     */
    public List<ColumnDomain> getColumns() {
        return columns;
    }

    /**
     * 设置表字段定义
     *
     * @param columns
     */
    public void setColumns(List<ColumnDomain> columns) {
        this.columns = columns;
    }

    /**
     * 获得非唯一索引定义
     *
     * @return
     */
    public Map<String, List<String>> getIndexs() {
        return indexs;
    }

    /**
     * 设置非唯一索引定义
     *
     * @param indexs
     */
    public void setIndexs(Map<String, List<String>> indexs) {
        this.indexs = indexs;
    }

    /**
     * 获得唯一建索引定义
     *
     * @return
     */
    public Map<String, List<String>> getUniqueindexs() {
        return uniqueindexs;
    }

    /**
     * 设置唯一建索引定义
     *
     * @param uniqueindexs
     */
    public void setUniqueindexs(Map<String, List<String>> uniqueindexs) {
        this.uniqueindexs = uniqueindexs;
    }

    /**
     * 获得目标数据库类型
     *
     * @return
     */
    public String getDatabasetype() {
        return databasetype;
    }

    /**
     * 设置目标数据库类型
     *
     * @param databasetype
     */
    public void setDatabasetype(String databasetype) {
        this.databasetype = databasetype;
    }

    /**
     * 获得生成的代码生成的创建表语句 ，如果表构建失败返回null
     *
     * @return
     */
    public String getDdl() {
        // Stays null until createddl has reached its assignment; a later call replaces the value.
        return ddl;
    }

    /**
     * 获得构建索引的语句
     *
     * @return
     */
    public List<String> getIndexddl() {
        // Null before createddl runs; each call to createddl replaces it with a new list, so
        // earlier statements are not kept.
        return indexddl;
    }

    /**
     * 添加字段定义
     *
     * @param column
     */
    public void addColumn(ColumnDomain column) {
        // The list is created on first use, so columns can be added without calling setColumns
        // first.
        if (columns == null) {
            columns = new ArrayList<ColumnDomain>();
        }
        columns.add(column);
    }

    /**
     * 添加主键
     *
     * @param primarykey
     */
    public void addPrimarykey(String primarykey) {
        if (primarykeys == null) {
            primarykeys = new ArrayList<String>();
        }
        // Names already present are ignored, compared with equals, so the check is case-sensitive
        // and one name appears only once.
        if (primarykeys.contains(primarykey)) {
            return;
        }
        primarykeys.add(primarykey);
    }

    /**
     * 添加唯一建索引定义
     *
     * @param indexname
     * @param columnname
     */
    public void addUniqueindex(String indexname, String columnname) {
        if (uniqueindexs == null) {
            uniqueindexs = new HashMap<String, List<String>>();
        }
        // A null predate throws here. replaceAll reads predate as a regular expression and curdate
        // as a replacement string. For example, with predate "v1" and curdate "v2", "uk_v1"
        // becomes "uk_v2", while "uk_a" becomes "uk_a_v2".
        if (indexname.indexOf(predate) != -1) {
            indexname = indexname.replaceAll(predate, curdate);
        } else {
            indexname = indexname + "_" + curdate;
        }
        // Repeated calls with the same rewritten name append columns in call order, building a
        // composite index. A column added twice is kept twice.
        if (uniqueindexs.containsKey(indexname)) {
            uniqueindexs.get(indexname).add(columnname);
        } else {
            List<String> collist = new ArrayList<String>();
            collist.add(columnname);
            uniqueindexs.put(indexname, collist);
        }
    }

    /**
     * 添加非唯一索引定义
     *
     * @param indexname
     * @param columnname
     */
    public void addIndex(String indexname, String columnname) {
        if (indexs == null) {
            indexs = new HashMap<String, List<String>>();
        }
        // Same name rewriting as addUniqueindex, with the same need for predate and curdate to be
        // set.
        if (indexname.indexOf(predate) != -1) {
            indexname = indexname.replaceAll(predate, curdate);
        } else {
            indexname = indexname + "_" + curdate;
        }
        // Columns for one index name accumulate in call order, as for unique indexes.
        if (indexs.containsKey(indexname)) {
            indexs.get(indexname).add(columnname);
        } else {
            List<String> collist = new ArrayList<String>();
            collist.add(columnname);
            indexs.put(indexname, collist);
        }
    }

    /**
     * 创建创建表及索引的语句
     *
     * @return 如果成功返回true
     */
    public boolean createddl() {
        try {
            // A null tablename, predate or databasetype throws here; the catch below turns that
            // into a false result.
            if (tablename.indexOf(predate) != -1) {
                tablename = tablename.replaceAll(predate, curdate);
            }
            String columnsymbol;
            // The match is case-sensitive, so only the exact upper-case values get quoting. Any
            // other value leaves column names unquoted.
            if (databasetype.equals("ORACLE")) {
                columnsymbol = "\"";
            } else if (databasetype.equals("MYSQL")) {
                columnsymbol = "`";
            } else {
                columnsymbol = "";
            }
            // This buffer is cleared and reused below for each primary key and index statement.
            StringBuffer sql = new StringBuffer("CREATE TABLE ").append(tablename).append(" (");
            boolean isfirst = true;
            boolean createprimarykey = false;
            for (ColumnDomain column : getColumns()) {
                if (isfirst) {
                    isfirst = false;
                } else {
                    sql.append(", ");
                }
                // The lower-cased copy is used only for matching; the type name is written out as
                // given.
                String columntypename = column.getTypename().toLowerCase();
                String columnname = columnsymbol + column.getColumnname() + columnsymbol;
                // Any type containing "identity" gets seed and step appended, for example "int
                // identity" becomes "int identity(1,1)".
                if (columntypename.indexOf("identity") >= 0) {
                    sql.append(columnname).append(" ").append(column.getTypename()).append("(1,1)");
                } else if (columntypename.equals("timestamp") || columntypename.equals("int")
                        || columntypename.equals("datetime") || columntypename.equals("long")
                        || columntypename.equals("date") || columntypename.endsWith("text")
                        || columntypename.equals("image") || columntypename.equals("bit")
                        || columntypename.equals("ntext") || columntypename.equals("clob")
                        || columntypename.equals("blob")) {
                    // These types are written with no size. Any type ending in "text" matches
                    // here.
                    sql.append(columnname).append(" ").append(column.getTypename());
                } else if (columntypename.equals("decimal") || columntypename.equals("number")
                        || columntypename.equals("double")) {
                    // With size 10 and 2 digits this writes "decimal (10,2)". With 0 digits it
                    // writes "decimal (10)". These two forms have a space before the parenthesis,
                    // unlike the other branches.
                    if (column.getDecimaldigits() == 0) {
                        sql.append(columnname).append(" ").append(column.getTypename()).append(" (")
                                .append(column.getColumnsize()).append(")");
                    } else {
                        sql.append(columnname).append(" ").append(column.getTypename()).append(" (")
                                .append(column.getColumnsize()).append(",").append(column.getDecimaldigits())
                                .append(")");
                    }
                } else {
                    // Every remaining type takes its size in parentheses, for example varchar with
                    // size 50 gives "varchar(50)".
                    sql.append(columnname).append(" ").append(column.getTypename()).append("(")
                            .append(column.getColumnsize()).append(")");
                }
                // The default is appended as given, so a string default must carry its own quotes.
                if (NonUtil.isNotNon(column.getDefaultvalue())) {
                    sql.append(" default ").append(column.getDefaultvalue());
                }
                if (!column.isNullable()) {
                    sql.append(" NOT NULL");
                }
                if (column.isAutoincrement()) {
                    // The primary key clause goes inline in the column list. Setting the flag
                    // suppresses the separate ALTER TABLE primary key statement below.
                    sql.append(" AUTO_INCREMENT, PRIMARY KEY (").append(columnname).append(")");
                    createprimarykey = true;
                }
            }
            sql.append(")");
            // ddl is stored before any index statement is built, so an exception after this point
            // returns false but leaves ddl filled.
            ddl = sql.toString();
            indexddl = new ArrayList<String>();
            // 添加主键
            if (!createprimarykey && NonUtil.isNotNon(primarykeys)) {
                // Runs only when no auto-increment column already declared a key. With keys [id,
                // code] on MYSQL this yields "ALTER TABLE t ADD PRIMARY KEY (`id`,`code`)".
                sql.delete(0, sql.length());
                sql.append("ALTER TABLE ").append(tablename).append(" ADD PRIMARY KEY (")
                        .append(listToString(primarykeys, columnsymbol)).append(")");
                indexddl.add(sql.toString());
            }

            // 添加唯一建索引
            if (NonUtil.isNotNon(uniqueindexs)) {
                // The map is a HashMap when created by the add methods, so the statement order
                // need not follow the order indexes were added.
                Iterator<Map.Entry<String, List<String>>> iter = uniqueindexs.entrySet().iterator();
                Map.Entry<String, List<String>> entry;
                String uindexname;
                while (iter.hasNext()) {
                    entry = iter.next();
                    uindexname = entry.getKey();
                    sql.delete(0, sql.length());
                    // Only the column names get the quote symbol; the index and table names are
                    // written bare.
                    sql.append("CREATE UNIQUE INDEX ").append(uindexname).append(" ON ").append(tablename).append("(")
                            .append(listToString(entry.getValue(), columnsymbol)).append(")");
                    indexddl.add(sql.toString());
                }
            }
            if (NonUtil.isNotNon(indexs)) {
                Iterator<Map.Entry<String, List<String>>> iter = indexs.entrySet().iterator();
                Map.Entry<String, List<String>> entry;
                String uindexname;
                while (iter.hasNext()) {
                    entry = iter.next();
                    uindexname = entry.getKey();
                    sql.delete(0, sql.length());
                    // Built like the unique index statements but without UNIQUE, and appended
                    // after them in indexddl.
                    sql.append("CREATE INDEX ").append(uindexname).append(" ON ").append(tablename).append("(")
                            .append(listToString(entry.getValue(), columnsymbol)).append(")");
                    indexddl.add(sql.toString());
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            // Any failure is printed and reported only through the false return; fields set before
            // the failure keep their new values.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Joins names with commas and wraps each in the quote symbol, so ["a","b"] with "`" gives
     * "`a`,`b`". An empty list gives an empty string.
     */
    private String listToString(List<String> list, String columnsymbol) {
        String str = "";
        for (String s : list) {
            if (!"".equals(str)) {
                str = str + ",";
            }
            str = str + columnsymbol + s + columnsymbol;
        }
        return str;
    }
}
