package com.rh.da.sync;

import com.rh.core.base.Bean;
import com.rh.core.base.Context;
import com.rh.core.base.db.Transaction;
import com.rh.core.serv.ServDao;
import com.rh.core.serv.ServDefBean;
import com.rh.core.serv.ServUtils;

import java.util.List;

/**
 * OA接入公共方法
 * 使用说明：根据业务已满足的sql，补充上servId即可获取在该数据源下的数据
 */
public class DifDsFindData {
    /**
     * OA系统数据源名称
     */
    public static final String DA_OA_DS_NAME = "jdbc/oa";

    /**
     * 获取服务对应的数据源名称，数据源不存在时返回默认数据源
     * @param servId 服务编码
     * @return String
     */
    public static String getDsName(String servId){
        ServDefBean servDef = ServUtils.getServDef(servId);
        String dsName= servDef.getDataSource();
        // An unknown data source name becomes the empty name, so the query still runs on the
        // default source.
        if(null == Context.getDSBean(dsName)){
            dsName = "";//默认数据源
        }
        return dsName;
    }

    /**
     * 获取总条数
     * @param sql bean：查询条件
     * @param servId String 服务编码
     * @return int
     */
    public static int getCount(Bean sql,String servId){
        //为了获取适当的数据源信息
        Transaction.begin(getDsName(servId));
        int count = 0;
        // end() sits in finally so the data source begun above is released even when the count
        // throws.
        try {
            count = ServDao.count(servId,sql);
        } finally {
            Transaction.end();
        }
        return count;
    }

    /**
     * 根据查询信息获取相应数据集合，拉取条数取系统配置
     * @param sql Bean 查询条件
     * @param servId String 服务编码
     * @param dsName String 数据源
     * @return List<Bean>
     */
    public static List<Bean> getDataList(Bean sql, String servId,String dsName){
        return getDataList(sql,servId,dsName,0);
    }

    /**
     * 根据查询信息获取相应数据集合
     * @param sql Bean 查询条件
     * @param servId String 服务编码
     * @param dsName String 数据源
     * @param count int 拉取条数，为0时取系统配置
     * @return List<Bean>
     */
    public static List<Bean> getDataList(Bean sql, String servId,String dsName,int count) {
        // A null or empty dsName is taken from the service definition, then falls back to the
        // default exactly as getDsName does.
        if (null == dsName || dsName.length() == 0) {
            ServDefBean servDef = ServUtils.getServDef(servId);
            dsName= servDef.getDataSource();
        }
        if(null == Context.getDSBean(dsName)){
            dsName = "";//默认数据源
        }
        Transaction.begin(dsName);
        // Only 0 triggers the DA_FETCH_DATA_COUNT setting (50 when unset); any other value passes
        // through as given.
        if(count == 0){
            count = Context.getSyConf("DA_FETCH_DATA_COUNT",50);
        }
        // This writes into the caller's Bean, so _ROWNUM_ stays set on it after return.
        sql.set("_ROWNUM_", count);
        List<Bean> dataList;
        try {
            dataList = ServDao.finds(servId, sql);
        } finally {
            Transaction.end();
        }
        return dataList;
    }

}
