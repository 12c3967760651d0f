/*
 * Pulls contract rows from the DA_CONTRACT service, on that service's own data source, into
 * original-file records, and later archives such records. fetchData builds a WHERE clause from the
 * request and the user's role and fetches one batch. For each row it creates a DA_ORIGINAL_FILE_CT
 * record, copies files, runs handleMind, and then flags the contract as extracted. gdOneFile, the
 * overridden archiving hook, turns one original record into a formal archive row with a new number
 * and code.
 */
package com.rh.da.sync;

import com.rh.core.base.Bean;
import com.rh.core.base.Context;
import com.rh.core.base.db.Transaction;
import com.rh.core.org.UserBean;
import com.rh.core.org.mgr.UserMgr;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;
import com.rh.core.serv.ServDao;
import com.rh.core.serv.ServDefBean;
import com.rh.core.serv.ServUtils;
import com.rh.core.util.Lang;
import com.rh.da.DaUtils;
import com.rh.da.da.DaServ;

import java.util.List;

/**
 * OKD接入合同档案
 */
public class FetchCTData extends SyncBusinessData {

    /**
     * 合同保密等级
     */
    private static final int CT_SECRET_GENERAL = 1;//普通
    /**
     * These are the source secret levels found in CT_SECRET. transOneCt maps 0 or 1 to
     * DA_SECRET_GENERAL and 2 to DA_SECRET_MIMI.
     */
    private static final int CT_SECRET_MIMI = 2;//秘密

    @Override
    protected void gdOneFile(Bean originalBean, Bean fondBean, String dirId, String servId, String volumeId,
                             String volumeNum, String daTerm) {
        // Values are copied by the target service's table items, so fields outside the target
        // table are not carried over. DATA_ID then comes from O_DATA_ID, and the later set calls
        // override any copied value with the same code.
        ServDefBean servDef = ServUtils.getServDef(servId);//了解业务数据的结构
        List<Bean> tableItems = servDef.getTableItems();
        String danganId = Lang.getUUID();
        Bean daBean = new Bean();
        for (Bean item : tableItems) {
            String fieldName = item.getStr("ITEM_CODE");
            daBean.set(fieldName, originalBean.getStr(fieldName));
        }
        daBean.set("DATA_ID", originalBean.getStr("O_DATA_ID"));
        setGdInfo(fondBean, dirId, volumeId, volumeNum, daBean);// 归档相关信息
        daBean.set("GD_DEPT_NAME", originalBean.getStr("S_TNAME"));
        daBean.set("DA_YEAR", originalBean.getStr("DA_YEAR"));
        daBean.set("DA_TERM",daTerm);
        daBean.set("DA_OPEN_LEVEL", 2);// 开放级别为机构内开放
        daBean.set("DUTY", originalBean.getStr("O_S_ONAME") + originalBean.getStr("O_S_TNAME"));

        // 归档时重新生成DA_NUM 等号 、DA_CODE
        int daNum = 0;
        // When numbering is on, the number is one past the current maximum for the record's
        // S_ODEPT, DA_YEAR, term and service; for example, a maximum of 7 gives 8. Otherwise
        // DA_NUM stays 0.
        if (gdSetDaNum()) {
            daNum = getMaxNum(originalBean.getStr("S_ODEPT"), originalBean.getInt("DA_YEAR"),daTerm, servId);
            daNum++;
        }
        daBean.set("DA_NUM", daNum);
        // With a volume, the code is the volume's DA_CODE, a dash and the number's code. Without
        // one, it is the value DaServ.selectDicVal returns for a copy of daBean plus serv, joined
        // with no separator.
        if (null != volumeId && volumeId.length() > 0) {
            Bean volum = ServDao.find("DA_VOLUME", volumeId);
            daBean.set("DA_CODE", volum.getStr("DA_CODE") + "-" + DaUtils.getDaCodeByNum(daBean.getInt("DA_NUM")));
        } else {// 直接将档案放在年度下，没有放在分类下
            Bean param = new Bean(daBean);
            param.set("serv",servId);
            String daCode = new DaServ().selectDicVal(param);
            daBean.set("DA_CODE", daCode + DaUtils.getDaCodeByNum(daBean.getInt("DA_NUM")));
        }

        daBean.setId(danganId);
        daBean.set(servDef.getPKey(), danganId);
        ServDao.create(servId, daBean);

        //将配置的于该小服务关联的附件字段复制到正式档案表
        convertFileToDangan("DA_HETONG_BASE",danganId, originalBean.getId());
        copyMind(originalBean.getId(), danganId);

    }

    public OutBean fetchData(ParamBean paramBean) {
        OutBean out = new OutBean();
        Bean sql =  fetchQuerySql(paramBean,true);//拼接查询的条件
        List<Bean> ctList = getCtList(sql);//获得根据条件查询后的合同记录

        for(Bean ctBean : ctList){
            transOneCt(ctBean);
        }

        // The count runs after every fetched row was flagged ARCV_TYPE 1, so the same filter now
        // excludes them. MOREOVER_COUNT is therefore the number of contracts still waiting.
        int count = getBiCount(sql);
        out.set("MOREOVER_COUNT", count);
        out.set("FETCH_COUNT", ctList.size());
        out.setOk();// 返回成功状态码

        return out;
    }

    /**
     * 合同SQL查询
     *
     * @param paramBean bean 前台查询条件
     * @param where boolean 未使用
     * @return 包含_WHERE_条件的查询Bean
     */
    private Bean fetchQuerySql(ParamBean paramBean, boolean where) {
        Bean sql = new Bean();
        StringBuilder sqlStr = new StringBuilder();
        if (paramBean.isNotEmpty("CT_YEAR")) {
            sqlStr.append(" and CT_YEAR = '" + escapeSql(paramBean.getStr("CT_YEAR")) + "'");
        }

        if (paramBean.isNotEmpty("CT_CODE")) {
            sqlStr.append(" and CT_CODE like '%" + escapeSql(paramBean.getStr("CT_CODE")) + "%'");
        }

        if (paramBean.isNotEmpty("begintime")) {
            sqlStr.append(" and S_ATIME >= '").append(escapeSql(paramBean.getStr("begintime"))).append("'");
        }
        if (paramBean.isNotEmpty("endtime")) {
            // A date-only end bound gets " 24:00:00" appended, so string timestamps from later on
            // that day still compare at or below it.
            sqlStr.append(" and S_ATIME <= '").append(escapeSql(paramBean.getStr("endtime").trim())).append(" 24:00:00'");
        }
        // 查询计划上已经归档的重合同
        sqlStr.append(" and (S_WF_STATE = ").append(2);
        sqlStr.append(" or S_WF_INST is null)");

        // 查询出没有提取的记录
        sqlStr.append(" and (ARCV_TYPE = ").append(0);
        sqlStr.append(" or ARCV_TYPE is null)");

        // 取出登录人具备的角色，只允许管理员选择部门
        UserBean userBean = Context.getUserBean();
        String oDaManager = Context.getSyConf("DA_MANAGER_ODEPT", "");
        String tDaManager = Context.getSyConf("DA_MANAGER_TDEPT", "");
        // Order matters: a user holding both configured roles is filtered by S_ODEPT. A user
        // holding neither role sees only rows with their own S_USER.
        if (UserMgr.existInRoles(userBean.getCode(), oDaManager)) {
            // 上级部门管理员
            sqlStr.append(" and S_ODEPT = '").append(userBean.getODeptCode()).append("'");
        } else if (UserMgr.existInRoles(userBean.getCode(), tDaManager)) {
            // 本部门管理员
            sqlStr.append(" and S_TDEPT = '").append(userBean.getTDeptCode()).append("'");
        } else {
            sqlStr.append(" and S_USER = '").append(userBean.getCode()).append("'");
        }


        sql.set("_WHERE_", sqlStr);
        return sql;
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 查询合同表中的数据
     *
     * @param sql 查询条件
     * @return 合同记录列表
     */
    private List<Bean> getCtList(Bean sql) {
        // A null dsName makes getDataList use DA_CONTRACT's own data source. The batch size falls
        // back to DA_FETCH_DATA_COUNT, which defaults to 50.
        return DifDsFindData.getDataList(sql,"DA_CONTRACT", null);
    }

    /**
     * 单个合同记录的处理
     *
     * @param ctBean 查询出来的合同Bean
     */
    private void transOneCt(Bean ctBean) {
        String oldServ = "DA_CONTRACT";//写死的原始表来源
        String weiId = Lang.getUUID();
        Bean weiBean = copyBiDataToWei(oldServ,ctBean);
        weiBean.set("O_FLAG",1); //让原始件默认已关联
        weiBean.set("O_FROM", "OA系统");
        weiBean.set("O_SERV_NAME", "合同");
        weiBean.set("O_ID", weiId);
        weiBean.setId(weiId);
        // Any other CT_SECRET value leaves SECRET unset on the new record.
        if (ctBean.getInt("CT_SECRET") == 0 || ctBean.getInt("CT_SECRET") == CT_SECRET_GENERAL) {
            weiBean.set("SECRET", DA_SECRET_GENERAL);
        }else if(ctBean.getInt("CT_SECRET") == CT_SECRET_MIMI){
            weiBean.set("SECRET", DA_SECRET_MIMI);
        }

        // The original record is written before files are copied to it and before the contract is
        // flagged. A failure in between therefore leaves the contract unflagged and still matching
        // the fetch filter.
        ServDao.create("DA_ORIGINAL_FILE_CT", weiBean);// 新增原始件
        transFilesToWei(oldServ,weiId,ctBean.getId());
        handleMind(oldServ, weiId, ctBean.getId());
        setFetchFlag(ctBean);
    }


    /**
     * 设置重合同提取标识
     * @param ctBean    合同bean
     */
    private void setFetchFlag(Bean ctBean) {
        // The flag update runs in its own transaction on the contract data source and is committed
        // before that transaction ends, separate from the create above.
        Transaction.begin(DifDsFindData.getDsName("DA_CONTRACT"));
        try {
            Bean update = new Bean(ctBean.getId());
            update.set("ARCV_TYPE", 1);// 改为已提取
            ServDao.update("DA_CONTRACT", update);

            Transaction.commit();
        } finally {
            Transaction.end();
        }
    }



    public int getBiCount(Bean sql) {
        return DifDsFindData.getCount(sql, "DA_CONTRACT");
    }
}
