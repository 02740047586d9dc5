/* Stand-in for the maker's common library (not published): written from its callers in this project. */
package cn.pelvirio.common.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import cn.pelvirio.common.convert.ConvertUtil;

/** Excel读写（xls与xlsx）：第一行为表头，数据从第二行开始 */
public class ExcelUtil {

	/** 读第一个sheet，按HeaderDomain.index取列、按code写入cls的属性；空行跳过 */
	public static <T> List<T> readExcel(String filename, List<HeaderDomain> headerlist, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		InputStream in = null;
		try {
			in = new FileInputStream(filename);
			Workbook wb = WorkbookFactory.create(in);
			Sheet sheet = wb.getSheetAt(0);
			for (int i = sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				if (row == null) {
					continue;
				}
				T obj = cls.newInstance();
				boolean empty = true;
				for (HeaderDomain hd : headerlist) {
					String value = cellValue(row.getCell(Integer.parseInt(hd.getIndex())));
					if (value == null || value.length() == 0) {
						continue;
					}
					empty = false;
					BeanUtils.setProperty(obj, hd.getCode(), value);
				}
				if (!empty) {
					list.add(obj);
				}
			}
			wb.close();
		} catch (Exception e) {
			throw new IllegalStateException("读取Excel文件失败:" + filename, e);
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
		return list;
	}

	/** 写文件：.xls为HSSF，其它为XSSF；值均写为文本 */
	public static <T> void writeExcel(String filename, List<HeaderDomain> header, List<T> list) throws Exception {
		File file = new File(filename);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Workbook wb = filename.toLowerCase().endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		OutputStream out = null;
		try {
			Sheet sheet = wb.createSheet();
			Row row = sheet.createRow(0);
			for (int i = 0; i < header.size(); i++) {
				row.createCell(i).setCellValue(header.get(i).getName());
			}
			if (list != null) {
				for (int r = 0; r < list.size(); r++) {
					row = sheet.createRow(r + 1);
					T obj = list.get(r);
					for (int i = 0; i < header.size(); i++) {
						Object value = PropertyUtils.getProperty(obj, header.get(i).getCode());
						if (value instanceof Date) {
							value = ConvertUtil.dateToString((Date) value);
						}
						row.createCell(i).setCellValue(value == null ? "" : value.toString());
					}
				}
			}
			out = new FileOutputStream(file);
			wb.write(out);
			out.flush();
		} finally {
			if (out != null) out.close();
			wb.close();
		}
	}

	private static String cellValue(Cell cell) {
		if (cell == null) {
			return null;
		}
		CellType type = cell.getCellTypeEnum();
		if (type == CellType.FORMULA) {
			type = cell.getCachedFormulaResultTypeEnum();
		}
		switch (type) {
		case STRING:
			return cell.getStringCellValue().trim();
		case NUMERIC:
			if (DateUtil.isCellDateFormatted(cell)) {
				return ConvertUtil.dateToString(cell.getDateCellValue());
			}
			double d = cell.getNumericCellValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
			return String.valueOf(d);
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		default:
			return null;
		}
	}
}
