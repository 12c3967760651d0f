/*
 * Demotes an organisation's previous default fonds when another record of that organisation is
 * saved as default, and looks up fonds records by organisation code, all through the
 * DA_FONDS_NUMBER service. Organisation codes go into the WHERE text with single quotes doubled.
 */
package com.rh.da.fonds.serv;

import com.rh.core.base.Bean;
import com.rh.core.serv.CommonServ;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;
import com.rh.core.serv.ServDao;

/**
 * 全宗化服务类.
 * 
 */
public class DaFondsServ extends CommonServ {
    /**
     * 对应sid.
     */
    public static final String DA_FONDS_NUMBER = "DA_FONDS_NUMBER";

    /**
     * 在保存数据前需要处理的东西.
     * @param paramBean 请求参数
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void beforeSave(ParamBean paramBean) {
        // Only a save that marks the record as default (value 1) needs the old default demoted;
        // any other value returns at once.
        int fondsDefault = paramBean.getInt("FONDS_DEFAULT");
        if (fondsDefault != 1) {
            return;
        }
        modifyFondsDefault(paramBean);
    }
    
    /**
     * 将本机构原有的默认全宗改为非默认.
     * @param paramBean 请求参数
     */
    @SuppressWarnings("rawtypes")
    public void modifyFondsDefault(ParamBean paramBean) {
        // 获取机构编码
        String odeptCode = paramBean.getStr("ODEPT_CODE");
        // An edit that does not send ODEPT_CODE falls back to the code stored before the save, so
        // the lookup still targets the record's own organisation.
        if ("".equals(odeptCode)) {
            odeptCode = paramBean.getSaveOldData().getStr("ODEPT_CODE");
        }
        // 查询默认全宗
        Bean fondsBean = ServDao.find(DA_FONDS_NUMBER, new Bean().set(
                "_WHERE_", " and ODEPT_CODE ='" + odeptCode.replace("'", "''")
                        + "' and FONDS_DEFAULT = 1"));
        if (fondsBean == null) {
            return;
        }
        // 判断当前修改的是否是默认全宗 , 则不动
        if (paramBean.getId().equals(fondsBean.getStr("FONDS_ID"))) {
            return;
        }
        // 修改
        Bean updateBean = new Bean(fondsBean.getStr("FONDS_ID"));
        // Value 2 marks a fonds as not default.
        updateBean.set("FONDS_DEFAULT", 2);
        ServDao.update(DA_FONDS_NUMBER, updateBean);
    }
    
    /** 根据机构编码获取全宗号 .
     * @param paramBean 请求参数
     * @return 全宗bean
     */
    public OutBean getFonds(ParamBean paramBean) {
        OutBean resultBean = new OutBean();
    	Bean dataBean = ServDao.find(DA_FONDS_NUMBER, new Bean().set(
                "_WHERE_", " and ODEPT_CODE = '" + paramBean.getStr("ODEPT_CODE").replace("'", "''") + "'"));
    	if (dataBean == null) {
    		// No match is reported as a count of 0 with no fonds fields set.
    		resultBean.setCount(0);
    		return resultBean;
    	}
    	resultBean.set("FONDS_NUMBER", dataBean.getStr("FONDS_NUMBER"));
    	resultBean.set("FONDS_NAME", dataBean.getStr("FONDS_NAME"));
        return resultBean;
    }
    
    
    /** 根据机构编码获取全宗号 .
     * @param odeptCode 机构编码
     * @return 全宗bean
     */
    public static Bean getFonds(String odeptCode) {
        // Returns the raw row, or whatever ServDao.find gives when no row matches, which the
        // instance method treats as null.
        return ServDao.find(DA_FONDS_NUMBER, new Bean().set(
                "_WHERE_", " and ODEPT_CODE = '" + odeptCode.replace("'", "''") + "'"));
    }
}
