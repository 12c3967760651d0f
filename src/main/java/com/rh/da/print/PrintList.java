/*
 * Supplies list print data. getPrintData stores the list from DaPrintServ.muluForTerm under
 * DATALIST and does not look at CUR_SERV_ID.
 */
package com.rh.da.print;

import com.rh.core.base.Bean;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;

import java.util.List;

public class PrintList implements DaPrintInter{
    @Override
    public OutBean getPrintData(ParamBean paramBean) {
        OutBean out = new OutBean();
        out.set("DATALIST",printData(paramBean));

        return out;
    }

    public  List<Bean> printData(ParamBean paramBean){
        return new DaPrintServ().muluForTerm(paramBean);
    }
}
