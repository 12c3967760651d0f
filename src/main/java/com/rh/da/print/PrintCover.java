/*
 * Builds the list of covers (面卷皮) to print so they can be printed in one batch. getPrintData
 * stores the result of printData under DATALIST, and printData chooses between two DaPrintServ
 * builders by CUR_SERV_ID.
 */
package com.rh.da.print;

import com.rh.core.base.Bean;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;

import java.util.List;

/**
 * 合同面卷皮
 */
public class PrintCover implements DaPrintInter {
    @Override
    public OutBean getPrintData(ParamBean paramBean) {
        OutBean out = new OutBean();
        out.set("DATALIST", printData(paramBean));
        return out;
    }

    /**
     *
     * @param paramBean  SERV_ID，CUR_SERV_ID，FLAG，PRINT，PRINT_CAT，PRINT_NAME，PRINT_TYPE（T_VIEW），PKEY_VALUE（档案Id）
     * @return 待打印的面盘信息列表，便于批量打印
     */
    public List<Bean> printData(ParamBean paramBean){
        List<Bean> listBean;
        DaPrintServ dps = new DaPrintServ();
        String servId = paramBean.getStr("CUR_SERV_ID");
        // Any CUR_SERV_ID without the substring DA_VOLUME, including an empty one, uses mianForHe.
        // An id containing it, for example DA_VOLUME_A, uses mianForJuanFile.
        if (servId.indexOf("DA_VOLUME")<0) {
            listBean = dps.mianForHe(paramBean);
        } else {
            listBean = dps.mianForJuanFile(paramBean);
        }
        return listBean;
    }
}
