/*
 * Two static POI wrappers: create hands the stream to POI's same-named factory, written fully
 * qualified to avoid the name clash, and createXSSF returns an empty in-memory workbook.
 */
package cn.pelvirio.fsdp.service.common.excel;

import java.io.InputStream;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 工作簿创建：读取时按文件内容识别xls/xlsx，写出时使用xlsx
 */
public class WorkbookFactory {

	public static Workbook create(InputStream is) throws Exception {
		return org.apache.poi.ss.usermodel.WorkbookFactory.create(is);
	}

	public static XSSFWorkbook createXSSF() {
		return new XSSFWorkbook();
	}
}
