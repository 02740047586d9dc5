/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.valid;

/** 校验的数据类型 */
public enum DataType {
	STRING, INTEGER, DECIMAL, DATE, PASSWD, IDCARD, EMAIL, CELLPHONE, POSTCODE
}
