/*
 * Supplies print data for the construction-unit cover. getPrintData puts the list from
 * DaPrintServ.mianForJian under DATALIST and does not branch on the requested service.
 */
package com.rh.da.print;

import com.rh.core.base.Bean;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;

import java.util.List;

/**
 * 建设单位面卷皮和合同面卷皮打印是一样的
 */
public class PrintCoverJian implements DaPrintInter {

    @Override
    public OutBean getPrintData(ParamBean paramBean) {

        OutBean out = new OutBean();
        out.set("DATALIST",printData(paramBean));
        return out;
    }
    public List<Bean> printData(ParamBean paramBean){

        return new DaPrintServ().mianForJian(paramBean);
    }
}
