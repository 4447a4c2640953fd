/*
 * Writes tabular data into an Apache POI xlsx workbook and publishes the file through the
 * temporary file cache. exportExcel adds a sheet, writes a styled header row of column aliases at
 * row 0, then writes one row per data map from row 1. Finally it widens each column. The head list
 * sets the column count and order for the header, the body and the width pass alike. writeFile
 * serializes the finished workbook in memory and returns the URL from the cache.
 */
package kd.tdc.tlmg.formplugin.web.roster.impt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HREntityHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExportDataHelper {

    private static final Log LOGGER = LogFactory.getLog(HREntityHelper.class);

    /** excel 后缀**/
    private static final String EXCEL_SUFFIX = ".xls";

    private boolean isCustomColumn =  false;

    public boolean isCustomColumn(){
        return this.isCustomColumn;
    }

    /**
     * 导出Excel
     * @param wb
     * @param fileName
     * @param sheetIndex
     * @param exportDataList
     * @param headDataList
     * @throws IOException
     */
    public static void exportExcel(XSSFWorkbook wb, String fileName, int sheetIndex,
                                   List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList)
            throws IOException {
        // 创建Excel的sheet的一页
        XSSFSheet sheet = wb.createSheet();
        // sheetIndex must point at the sheet just created, e.g. 0 on a new
        // workbook. fileName becomes the sheet's visible name.
        wb.setSheetName(sheetIndex, fileName);
        // 最大列宽
        int maxWidth = 255 * 256;
        // 创建表格列头
        createHeadColumn(wb, sheet, headDataList, 0);
        // 创建内容
        createContentColumn(wb, sheet, exportDataList, headDataList);
        // 设置头列
        setHeaderColumn(headDataList, sheet, maxWidth);
    }

    /**
     * 设置列头宽度
     *
     * @param headDataList
     * @param sheet
     * @param maxWidth
     */
    private static void setHeaderColumn(List<HRExportHeadObject> headDataList, XSSFSheet sheet, int maxWidth) {
        // Each column is auto-sized, then doubled and capped at 255*256 = 65280 units (POI counts
        // 1/256 of a character). For example, 3000 becomes 6000, while 40000 becomes 65280 rather
        // than 80000. exportExcel calls this last so auto-sizing measures the written data.
        for (int columnIndex = 0; columnIndex < headDataList.size(); columnIndex++) {
            sheet.autoSizeColumn((short) columnIndex);
            // 文本列的宽度
            int columnWidth = sheet.getColumnWidth(columnIndex);
            // 默认文本宽度设置一般大于字段长度的2倍
            sheet.setColumnWidth(columnIndex, columnWidth * 2 > maxWidth ? maxWidth : columnWidth * 2);
        }
    }

    /**
     * 创建内容行
     *
     * @param wb
     * @param sheet
     * @param exportDataList
     * @param headData
     */
    private static void createContentColumn(XSSFWorkbook wb, XSSFSheet sheet, List<Map<String, Object>> exportDataList,
                                            List<HRExportHeadObject> headData) {
        // Data row i goes to sheet row i+1 because row 0 holds the header; the first map lands on
        // row 1.
        for (int rowIndex = 0; rowIndex < exportDataList.size(); rowIndex++) { // 控制行数据
            XSSFRow contentRow = sheet.createRow(rowIndex + 1);// 第一行创建标题，我们从第二行开始
            for (int columnIndex = 0; columnIndex < headData.size(); columnIndex++) {// 控制列

                XSSFCell columnCell = contentRow.createCell(columnIndex);// 创建列
                // A value is looked up by the head's column id. A null value, or a map without
                // that key, becomes ""; any other value goes through String.valueOf, so Long 5
                // becomes the text "5" and every body cell is text.
                columnCell.setCellValue(String.valueOf(exportDataList.get(rowIndex).get(headData.get(columnIndex).getColumnId()) == null ? ""
                        : exportDataList.get(rowIndex).get(headData.get(columnIndex).getColumnId())));
            }
        }
    }

    /**
     * 创建头数据行
     *
     * @param wb
     * @param sheet
     * @param headData
     * @param rowIndex
     */
    private static void createHeadColumn(XSSFWorkbook wb, XSSFSheet sheet, List<HRExportHeadObject> headData,
                                         int rowIndex) {
        // exportExcel passes 0 here, which is why content rows start at 1.
        XSSFRow headRow = sheet.createRow(rowIndex);
        // One style object is created per call and shared by every header cell.
        XSSFCellStyle style = getHeadColumnStyle(wb);
        for (int columnIndex = 0; columnIndex < headData.size(); columnIndex++) {
            // A null head entry gets no cell, but its column index is still used, so the columns
            // after it keep their positions.
            if (null != headData.get(columnIndex)) {
                XSSFCell cell = headRow.createCell(columnIndex);
                cell.setCellValue(headData.get(columnIndex).getColumnAlias());
                cell.setCellType(CellType.STRING);
                cell.setCellStyle(style);
            }
        }
    }

    /**
     * 获取头列样式
     *
     * @param wb
     * @return
     */
    private static XSSFCellStyle getHeadColumnStyle(XSSFWorkbook wb) {
        // Header style: thin borders on all sides, a solid 40% grey fill, and text centered both
        // ways.
        XSSFCellStyle headColumnStyle = wb.createCellStyle();
        headColumnStyle.setBorderBottom(BorderStyle.THIN); // 下边框
        headColumnStyle.setBorderBottom(BorderStyle.THIN);// 底
        headColumnStyle.setBorderTop(BorderStyle.THIN);// 顶
        headColumnStyle.setBorderLeft(BorderStyle.THIN);// 左边框
        headColumnStyle.setBorderRight(BorderStyle.THIN);// 右边框
        headColumnStyle.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_40_PERCENT.getIndex());// 背景色
        // SOLID_FOREGROUND is what makes the foreground colour set above show as the cell fill.
        headColumnStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);// 背景色
        headColumnStyle.setAlignment(HorizontalAlignment.CENTER);// 文字居中
        headColumnStyle.setVerticalAlignment(VerticalAlignment.CENTER);// 上下居中
        headColumnStyle.setHidden(false);// 不隐藏
        return headColumnStyle;
    }

    /**
     * 写入文件
     * @param wb
     * @param fileName
     * @return
     * @throws IOException
     */
    public static String writeFile(XSSFWorkbook wb,String fileName) throws IOException {
        // The whole workbook is buffered in memory, then copied into an input stream for the cache
        // upload.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            wb.write(outStream);
            outStream.flush();
            try (ByteArrayInputStream inStream = new ByteArrayInputStream(outStream.toByteArray())) {
                // ".xlsx" is appended here, so callers pass the name without an extension.
                fileName = fileName + ".xlsx";
                LOGGER.info("HRExportDataHelper file name:{}",fileName);
                // The URL returned by the temp file cache is what the caller receives.
                String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, inStream,
                        10000);
                LOGGER.info("HRExportDataHelper download url:{}",url);
                return url;
            }
        } finally {
            if(outStream!=null){
                outStream.close();
            }
        }
    }

}
