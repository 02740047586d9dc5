/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.valid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;

import cn.pelvirio.common.convert.ConvertUtil;
import cn.pelvirio.common.domain.ResultDomain;
import cn.pelvirio.common.domain.ReturnValueDomain;
import cn.pelvirio.common.non.NonUtil;

/**
 * 按ValidateItem校验对象的属性。失败时resultlist中：check每个失败项一条，checkForList每个失败对象一条；
 * resultdesc为全部信息以分号连接。
 */
public class ValidateUtil {
	private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");
	private static final Pattern DECIMAL = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
	private static final Pattern IDCARD = Pattern.compile("\\d{15}|\\d{17}[\\dXx]");
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	private static final Pattern CELLPHONE = Pattern.compile("1\\d{10}");
	private static final Pattern POSTCODE = Pattern.compile("\\d{6}");

	public static <T> ReturnValueDomain<T> check(Object obj, List<ValidateItem> items) {
		ReturnValueDomain<T> ret = new ReturnValueDomain<T>();
		for (String msg : messages(obj, items)) {
			ret.getResultlist().add(new ResultDomain().setFail(msg));
		}
		return finish(ret);
	}

	/** 逐个校验列表中的对象；列表为空时校验通过 */
	public static <T> ReturnValueDomain<T> checkForList(List<?> list, List<ValidateItem> items) {
		ReturnValueDomain<T> ret = new ReturnValueDomain<T>();
		if (list != null) {
			for (Object obj : list) {
				List<String> msgs = messages(obj, items);
				if (!msgs.isEmpty()) {
					ret.getResultlist().add(new ResultDomain().setFail(join(msgs)));
				}
			}
		}
		return finish(ret);
	}

	private static <T> ReturnValueDomain<T> finish(ReturnValueDomain<T> ret) {
		if (ret.getResultlist().isEmpty()) {
			return ret.setSuccess("校验成功");
		}
		return ret.setFail(ret.getResultlistString());
	}

	private static List<String> messages(Object obj, List<ValidateItem> items) {
		List<String> msgs = new ArrayList<String>();
		if (items == null) {
			return msgs;
		}
		for (ValidateItem item : items) {
			Object value = null;
			if (obj != null) {
				try {
					value = PropertyUtils.getProperty(obj, item.getName());
				} catch (Exception e) {
					value = null;
				}
			}
			if (NonUtil.isNon(value)) {
				if (!item.isNullable()) {
					msgs.add(item.getDesc() + "不能为空");
				}
				continue;
			}
			String msg = checkType(value, item);
			if (msg != null) {
				msgs.add(msg);
			}
		}
		return msgs;
	}

	private static String checkType(Object value, ValidateItem item) {
		String s = value.toString().trim();
		String desc = item.getDesc();
		switch (item.getDatatype() == null ? DataType.STRING : item.getDatatype()) {
		case INTEGER:
			if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) return null;
			return INTEGER.matcher(s).matches() ? null : desc + "必须为整数";
		case DECIMAL:
			if (value instanceof Number) return null;
			return DECIMAL.matcher(s).matches() ? null : desc + "必须为数字";
		case DATE:
			if (value instanceof Date) return null;
			return ConvertUtil.stringToDate(s) != null ? null : desc + "日期格式错误(yyyy-MM-dd或yyyy-MM-dd HH:mm:ss)";
		case IDCARD:
			return IDCARD.matcher(s).matches() ? null : desc + "格式错误";
		case EMAIL:
			return EMAIL.matcher(s).matches() ? null : desc + "格式错误";
		case CELLPHONE:
			return CELLPHONE.matcher(s).matches() ? null : desc + "格式错误";
		case POSTCODE:
			return POSTCODE.matcher(s).matches() ? null : desc + "格式错误";
		default:
			return null;
		}
	}

	private static String join(List<String> msgs) {
		StringBuilder sb = new StringBuilder();
		for (String m : msgs) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(m);
		}
		return sb.toString();
	}
}
