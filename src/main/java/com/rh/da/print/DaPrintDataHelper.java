/*
 * Turns a print request into HTML or a Word download. getPrintData picks a DaPrintInter
 * implementation from PRINT_TYPE and lets it build the data. It then renders a FreeMarker template
 * chosen from the print type and from whether the current service is a volume service.
 * writeWordFile wraps already rendered print content in an HTML page and streams it to the
 * response as a .doc attachment. delTemplFile removes a template file after a long wait.
 */
package com.rh.da.print;

import com.rh.core.base.Context;
import com.rh.core.base.TipException;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;
import com.rh.core.util.RequestUtils;
import com.rh.core.util.freemarker.FreeMarkerUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * 打印辅助类.
 * 
 * 
 */
public class DaPrintDataHelper {
    /**
     * 封面.
     */
    public static final String PRINT_FACADE = "frontCover";
    /**
     * 目录.
     */
    public static final String PRINT_LIST = "list";
    /**
     * 备考表.
     */
    public static final String PRINT_REMARK = "beikao";
    /**
     * 机备.
     */
    public static final String PRINT_JIBEI = "jibei";
    /**
     * 机备-短.
     */
    public static final String PRINT_JIBEI_SHORT = "jibeishort";
    /**
     * 封面-件.
     */
    public static final String PRINT_COVER = "jianCover";
  
    
    /**
     * 将卷内文件填充到模板中打印.
     * 
     * @param param
     *            请求参数
     * @return 返回替换之后的HTML
     */
    public OutBean getPrintData(ParamBean param) {
        String printType = param.getStr("PRINT_TYPE");

        DaPrintInter daPrint;
        try {
            // jibei and jibeishort both use PrintJiBei, so the two differ only in the template
            // file name. Any other value ends with a TipException.
            if (printType.equals(PRINT_FACADE)) {
                daPrint = PrintCover.class.newInstance();
            } else if (printType.equals(PRINT_LIST)) {
                daPrint = PrintList.class.newInstance();
            } else if (printType.equals(PRINT_REMARK)) {
                daPrint = PrintBeiKao.class.newInstance();
            } else if (printType.equals(PRINT_JIBEI)) {
                daPrint = PrintJiBei.class.newInstance();
            } else if (printType.equals(PRINT_JIBEI_SHORT)) {
                daPrint = PrintJiBei.class.newInstance();
            } else if (printType.equals(PRINT_COVER)) {
                daPrint = PrintCoverJian.class.newInstance();
            } else {
                throw new TipException("未能找到打印实现类");
            }

            OutBean data = daPrint.getPrintData(param);
            // 获取打印模板所在路径
            // 移交的卷内文件
            String juanTypeStr = "juan";
            // Example: PRINT_TYPE list under a service id containing DA_VOLUME renders
            // SYSPATH/da/print/list_juan_file_in.ftl; any other service id gives list_juan.ftl.
            if (param.getStr("CUR_SERV_ID").indexOf("DA_VOLUME") >= 0) {
                juanTypeStr = "juan_file_in";
            }
            String ftl = Context.appStr(Context.APP.SYSPATH) + File.separator + "da"
                    + File.separator + "print" + File.separator + printType
                    + "_" + juanTypeStr + ".ftl";
            return new OutBean().set("htmlStr", FreeMarkerUtils.parseText(ftl, data));
        } catch (TipException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


 
    /**
     * 删除打印模板.
     * @param path 模板所在路径
     */
    public void delTemplFile(String path) {
        File tmpl = new File(path);
        if (tmpl.exists()) {
            try {
                // Blocks the calling thread for 30000 × 10 = 300,000 ms (five minutes) before
                // deleting; the result of delete is not checked.
                Thread.sleep(30000 * 10);
                tmpl.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写到word文件中.
     * 
     * @param param
     *            参数
     */
    public void writeWordFile(ParamBean param) {

        ByteArrayInputStream bais = null;
        HttpServletResponse res = Context.getResponse();

        try {
            String content = "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
                    + "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>"
                    + "<title>通用打印</title></head>" + "<body><div style=\"text-align: center\">"
                    + param.getStr("printContent") + "</div>" + "</body>" + "</html>";

            // The HTML text is stored as UTF-8 bytes in a POI OLE2 container under a stream named
            // WordDocument, which the client then opens as a Word file.
            byte[] b = content.getBytes("UTF-8");
            bais = new ByteArrayInputStream(b);
            POIFSFileSystem poifs = new POIFSFileSystem();
            DirectoryEntry directory = poifs.getRoot();
            directory.createDocument("WordDocument", bais);
            HttpServletRequest req = Context.getRequest();
            // Clears any buffered output before the download headers are set, so only the file
            // reaches the client.
            res.resetBuffer();
            res.setContentType("application/msword; charset=UTF-8");
            RequestUtils.setDownFileName(req, res, "打印稿纸.doc");
            poifs.writeFilesystem(res.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs whether or not writing succeeded; flushing commits the response after the
                // file system is written.
                bais.close();
                res.flushBuffer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

   
}
