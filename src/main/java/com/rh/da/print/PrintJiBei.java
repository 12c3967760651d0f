/*
 * Returns JiBei print data. getPrintData stores printData's list under DATALIST, and printData
 * calls jiBei or jibeiForJuan on a new DaPrintServ depending on CUR_SERV_ID.
 */
package com.rh.da.print;

import com.rh.core.base.Bean;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;

import java.util.List;

public class PrintJiBei implements DaPrintInter {


    @Override
    public OutBean getPrintData(ParamBean paramBean) {

        OutBean out = new OutBean();
        out.set("DATALIST",printData(paramBean));

        return out;
    }
    /**
     * 获取打印数据
     * @param paramBean SERV_ID，CUR_SERV_ID，FLAG，PRINT，PRINT_CAT，PRINT_NAME，PRINT_TYPE（T_VIEW），PKEY_VALUE（档案Id）
     * @return 打印数据集合
     */
    public List<Bean> printData(ParamBean paramBean){
        List<Bean> beanList;
        DaPrintServ printServ = new DaPrintServ();
        // DA_VOLUME anywhere in the id selects the volume variant jibeiForJuan. Every other id,
        // including an empty one, falls to jiBei.
        if(paramBean.getStr("CUR_SERV_ID").indexOf("DA_VOLUME")<0){//区分卷内件和案卷
            beanList =  printServ.jiBei(paramBean);
        }else{
            beanList =  printServ.jibeiForJuan(paramBean);
        }
        return beanList;
    }

}
