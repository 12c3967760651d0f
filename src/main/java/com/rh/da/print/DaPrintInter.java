package com.rh.da.print;

import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;

/**
 * 打印接口.
 * 
 * 
 */
public interface DaPrintInter {
    /**
     * 获取打印数据.
     * 
     * @param paramBean
     *            参数
     * @return 获取打印数据
     */
    OutBean getPrintData(ParamBean paramBean);
}
