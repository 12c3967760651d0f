/*
 * Produces the data for printing the remarks sheet (备考表). getPrintData stores the list that
 * printData builds under DATALIST, and printData picks one of two DaPrintServ builders according
 * to CUR_SERV_ID.
 */
package com.rh.da.print;

import com.rh.core.base.Bean;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;

import java.util.List;

/**
 * 打印备考表相关
 */
public class PrintBeiKao implements DaPrintInter {
    @Override
    public OutBean getPrintData(ParamBean paramBean) {
        OutBean out = new OutBean();
        out.set("DATALIST", printData(paramBean));
        return out;
    }

    /**
     * 打印备考表
     * @param paramBean SERV_ID，CUR_SERV_ID，FLAG，PRINT，PRINT_CAT，PRINT_NAME，PRINT_TYPE（T_VIEW），PKEY_VALUE（档案Id）
     * @return 打印数据集合
     */
    public List<Bean> printData(ParamBean paramBean) {
        List<Bean> resultBean;
        DaPrintServ printServ = new DaPrintServ();
        // This is a substring test, not an equality check. An id without DA_VOLUME, including an
        // empty one, goes to beikaobiaoToHe, while an id such as DA_VOLUME_X goes to
        // beikaobiaoTojuanFile.
        if (paramBean.getStr("CUR_SERV_ID").indexOf("DA_VOLUME")<0) {
            resultBean = printServ.beikaobiaoToHe(paramBean);
        } else {
            resultBean = printServ.beikaobiaoTojuanFile(paramBean);
        }
        return resultBean;
    }
}
