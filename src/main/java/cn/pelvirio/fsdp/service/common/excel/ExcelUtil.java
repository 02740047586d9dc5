/*
 * Copies data between the first sheet of an Excel workbook file and lists of beans. Columns map to
 * bean properties through each HeaderDomain code, and reflectasm calls the getter or setter named
 * "get" or "set" plus that code with its first letter capitalised. writeExcel puts header names in
 * the first row and one string-valued row per item below it. readExcel skips that first row and
 * builds one bean per remaining row.
 */
package cn.pelvirio.fsdp.service.common.excel;

import cn.pelvirio.common.convert.ConvertUtil;
import cn.pelvirio.common.excel.HeaderDomain;
import cn.pelvirio.common.non.NonUtil;

import com.esotericsoftware.reflectasm.MethodAccess;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelUtil {

	public static <T> List<T> readExcel(String filename,List<HeaderDomain> headerlist,Class<T> cls)
	{
		MethodAccess methodaccess=MethodAccess.get(cls);	
		
		HashMap<String,HeaderDomain> headerhm=new HashMap<String,HeaderDomain>();
		for(HeaderDomain hd:headerlist)
		{
			headerhm.put(hd.getIndex(), hd);
		}
		
		List<T> list=new ArrayList<T>();
		BufferedInputStream bis=null;
		try {
			bis=new BufferedInputStream(new FileInputStream(filename));
			Workbook wb=WorkbookFactory.create(bis);
			Sheet sheet=wb.getSheetAt(0);
			int firstrowindex=sheet.getFirstRowNum();//获得第一行的行索引
			int rowcount=sheet.getLastRowNum();//获得最后一行的行索引
			// The first present row is treated as the header and is never turned into a bean.
			Row row=sheet.getRow(firstrowindex);
			
			//从第二行开始读取数据行
			for(int i=firstrowindex+1;i<=rowcount;i++)
			{
				row=sheet.getRow(i);//每一行数据都放在row中
				// Missing rows inside the used range are skipped, so the result can have fewer
				// beans than the sheet has row indexes.
				if(NonUtil.isNon(row))
				{
					continue;
				}
				Object obj=null;//数据实列
				try {
					// The target class needs an accessible no-argument constructor. If creation
					// fails, the beans read so far are returned.
					obj=cls.newInstance();
				} catch (Exception ex) {
					ex.printStackTrace();
					return list;
				}
				
				// Columns are matched by position: the n-th header in headerlist reads column n,
				// counting from 0.
				int cellindex=0;	
				for(HeaderDomain hd:headerlist)
				{					
					Cell cell=row.getCell(cellindex);
					if(NonUtil.isNon(cell))
					{
						// The index is still advanced for an absent cell, so the following headers
						// stay aligned with their columns.
						cellindex++;
						continue;
					}
					
					String cellcode=hd.getCode();
					// For a header code "tablename" this builds "setTablename".
					String setmethodname=new StringBuilder("set").append(cellcode.replaceFirst(cellcode.substring(0, 1), cellcode.substring(0, 1).toUpperCase())).toString();
					
					Object cellvalue=null;
					switch(cell.getCellType()) 
					{
					case Cell.CELL_TYPE_STRING: 						
						cellvalue=cell.getRichStringCellValue().toString().trim() ; 
						break;
					case Cell.CELL_TYPE_NUMERIC: 
						// Date-formatted numeric cells are turned into text with
						// ConvertUtil.dateToString.
						if (HSSFDateUtil.isCellDateFormatted( cell))
						{
							Date date=cell.getDateCellValue();
							cellvalue=ConvertUtil.dateToString(date);	                            
						}
						else if(cell.getCellStyle().getDataFormat()==58)
						{
							double d=cell.getNumericCellValue();
							Date date=DateUtil.getJavaDate(d);
							cellvalue=ConvertUtil.dateToString(date);
						}
						else
						{
							// Other numbers always carry a decimal part, e.g. 12 becomes "12.0".
							double value=cell.getNumericCellValue();
							cellvalue=String.valueOf(value);
						}
						break;
					case Cell.CELL_TYPE_BLANK: 
						cellvalue=""; 
						break;
					// Boolean, formula and error cells fall here and become empty text, so their
					// properties stay unset.
					default: 
						cellvalue=""; 
						break;
					}
					// Every setter receives a String, so target properties must accept one. Empty text (blank
					// cells, and the cells writeExcel makes of nulls) leaves the property unset.
					if(!"".equals(cellvalue))
					{
						methodaccess.invoke(obj, setmethodname, cellvalue);
					}
					cellindex++;	
				}
				list.add((T)obj);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		finally
		{
			// Close failures are ignored so they cannot replace the list being returned.
			try {
				if(bis!=null)bis.close();
			} catch (Exception ex) {
			}
		}
		
		return list;
	}
	
	
	/**
	 * 向Excel文件中添加数据
	 * @param filename 生成的文件路径及名称
	 * @param header 文件头
	 * @param list 要写入的数据
	 * @throws Exception
	 */
	public static <T> void writeExcel(String filename,List<HeaderDomain> header,List<T> list) throws Exception
	{	
		// An empty or null list writes a workbook without even a header row.
		if(NonUtil.isNon(list))
		{
			BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(filename));
			XSSFWorkbook workbook = WorkbookFactory.createXSSF();
			workbook.write(bos);
			bos.flush();
			bos.close();
			return ;
		}
		// Getters are resolved on the first item's class, so every item must expose the getters
		// named by the header codes.
		Class<?> cls=list.get(0).getClass();
		MethodAccess methodaccess=MethodAccess.get(cls);								
		File file=new File(filename);
		// Missing parent directories are created before the file is opened.
		if(!file.exists() && file.getParentFile()!=null)
		{
			file.getParentFile().mkdirs();
		}
		BufferedOutputStream bos=null;
		try {
			bos=new BufferedOutputStream(new FileOutputStream(filename));
			XSSFWorkbook workbook = WorkbookFactory.createXSSF();
			XSSFSheet sheet=workbook.createSheet();
			
			// Row 0 holds header names, which is the row readExcel skips.
			XSSFRow row=sheet.createRow(0);
			for(int headerindex=0;headerindex<header.size();headerindex++)
			{
				XSSFCell cell=row.createCell(headerindex);
				cell.setCellType(Cell.CELL_TYPE_STRING);
				cell.setCellValue(header.get(headerindex).getName());
			}
								
			int rowcount=list.size();
			for(int curdataindex=0;curdataindex<rowcount;curdataindex++)
			{
				row=sheet.createRow(curdataindex+1);//i=0时表示第二行
				T obj=list.get(curdataindex);
				int colindex=0;
				for(HeaderDomain item:header)
				{
					String code=item.getCode();
					// For a header code "backupid" this builds "getBackupid".
					String getmethodname=new StringBuilder("get").append(code.replaceFirst(code.substring(0, 1), code.substring(0, 1).toUpperCase())).toString();
					Object value=methodaccess.invoke(obj, getmethodname);
					if(NonUtil.isNon(value))
					{
						value="";
					}
					XSSFCell cell=row.createCell(colindex);
					cell.setCellType(Cell.CELL_TYPE_STRING);
					// Every value is stored as string text from toString, so a number written here
					// is text in the sheet, not a numeric cell.
					cell.setCellValue(value.toString());
					colindex++;
				}
			}
			workbook.write(bos);
			bos.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			if(bos!=null)
			{
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
