/*
 * Writes a header array and a row-major string grid into a new sheet of an .xls workbook, either
 * one passed in or a fresh one.
 */
package io.v.nutz.base.utils;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelUtil {

    /**
     * 标题行加内容行生成工作簿，wb 为 null 时新建
     */
    public static HSSFWorkbook getHSSFWorkbook(String sheetName, String[] title, String[][] values, HSSFWorkbook wb) {
        if (wb == null)
            wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet(sheetName);
        HSSFRow row = sheet.createRow(0);
        for (int i = 0; i < title.length; i++)
            row.createCell(i).setCellValue(title[i]);
        for (int i = 0; i < values.length; i++) {
            // Data rows start below the header. With 2 titles and 3 value rows, the sheet has rows
            // 0 to 3, and rows may differ in length.
            row = sheet.createRow(i + 1);
            for (int j = 0; j < values[i].length; j++)
                row.createCell(j).setCellValue(values[i][j]);
        }
        return wb;
    }
}
