/*
 * Moves records synchronized from a business system into archive records, and tracks their state
 * in the O_FLAG column: 1 is pending, archiving sets 2, and excluding sets 4 until a restore sets
 * it back to 1. gdAll and gdSelect each build a WHERE fragment. gdData then loads the matching
 * rows, works out the target service from the chosen directory and passes each row to gdOneFile,
 * which subclasses override, before marking the rows archived. The protected helpers copy fields
 * through a configured mapping, copy attachments and opinions between services and compute
 * numbering, so gdOneFile implementations can use them. impExcel likewise hands off to an
 * overridable impData.
 */
package com.rh.da.sync;

import com.rh.core.base.Bean;
import com.rh.core.base.Context;
import com.rh.core.comm.FileMgr;
import com.rh.core.org.DeptBean;
import com.rh.core.org.UserBean;
import com.rh.core.org.mgr.OrgMgr;
import com.rh.core.org.mgr.UserMgr;
import com.rh.core.serv.CommonServ;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;
import com.rh.core.serv.ServDao;
import com.rh.core.serv.ServDefBean;
import com.rh.core.serv.ServUtils;
import com.rh.core.serv.bean.SqlBean;
import com.rh.core.util.DateUtils;
import com.rh.core.util.Lang;
import com.rh.da.DaUtils;
import com.rh.da.dir.serv.DaDirServ;
import com.rh.da.fonds.serv.DaFondsServ;

import java.util.HashMap;
import java.util.List;

/**
 * 同步文件
 */
public class SyncBusinessData extends CommonServ {

    /**
     * 普通
     */
    public static final String DA_SECRET_GENERAL = "普通";

    /**
     * 秘密
     */
    public static final String DA_SECRET_MIMI = "秘密";

    /**
     * Read once per instance from the system setting DA_COPY_BI_FILE, default false.
     * transFilesToWei uses it to choose between FileMgr.copyFile and inserting a new SY_COMM_FILE
     * row that copies the source row's fields.
     */
    private boolean isCopyFile = Context.getSyConf(
            "DA_COPY_BI_FILE", false);

    @Override
    public void beforeQuery(ParamBean paramBean) {
        // Removes any ALLNUM entry from the paging bean sent with the request before the list
        // query runs.
        Bean page = paramBean.getQueryPage();
        if (page.contains("ALLNUM")) {
            page.remove("ALLNUM");
        }
    }

    /**
     * 归档同步过来的全部文件
     * @param paramBean paramBean
     * @return outBean
     */
     public OutBean gdAll(ParamBean paramBean) {
        String weiServId = paramBean.getServId();
        ServDefBean servDef = ServUtils.getServDef(weiServId);
        String servWhere = servDef.getServDefWhere();
        String expreWhere = servDef.getServExpressionWhere();
        // Restricts to pending rows (O_FLAG 1) plus the service definition's own where and
        // expression-where clauses. The pieces are joined as given, so each must be empty or begin
        // with " and".
        String where = " and O_FLAG = 1 " + servWhere + " "
                + expreWhere;
        // An optional user search condition goes through DaUtils.checkPageWhere before it is
        // appended.
        if (paramBean.isNotEmpty("SEARCH_WHERE")) {
            where = where + " " + DaUtils.checkPageWhere(paramBean.getStr("SEARCH_WHERE"));
        }
        // If the request carries no O_IDS, setGdFlag later marks rows using this same where
        // fragment rather than an id list.
        gdData(paramBean, where);
        return new OutBean().setOk();
    }

    /**
     * 归档同步过来的选择文件
     * @param paramBean paramBean
     * @return outBean
     */
    public OutBean gdSelect(ParamBean paramBean) {
        String oIds = paramBean.getStr("O_IDS");
        // 单引号转义，防止拼接SQL被注入
        String where = " and O_ID in ('"
                + oIds.replace("'", "''").replaceAll(",", "','")
                + "') and O_FLAG = " + 1;
        // For O_IDS "a,b" the fragment is " and O_ID in ('a','b') and O_FLAG = 1", and setGdFlag
        // then marks those same ids.
        gdData(paramBean, where);
        return new OutBean().setOk();
    }

    //归档具体逻辑
    private void gdData(ParamBean paramBean, String where) {
        // 1. 根据部门获取全宗信息
        Bean fondBean = DaFondsServ.getFonds(Context.getUserBean()
                .getODeptCode());
        // O_IDS decides how setGdFlag marks rows afterwards: by id list when it is non-empty,
        // otherwise by the where fragment.
        String oIds = paramBean.getStr("O_IDS");
        // 2. 获取选择的全部数据
        String dirId = paramBean.getStr("P_ID");
        String daTerm = paramBean.getStr("DA_TERM");
        String weiServId = paramBean.getServId();
        // All matching rows are read into memory in one query before any of them is archived.
        List<Bean> orginalFiles = getOriginalFiles(weiServId, where);
        // 3. 逐个前向同步数据
        String servId = DaDirServ.getDirCateServ(dirId);
        String volumeId = "";
        String volumeNum = "";
        // A DA_VOLUME_ prefix on the directory's category service means files go into a volume.
        // The prefix is stripped to get the file service, and the volume id and number come from
        // the request. For example, DA_VOLUME_X becomes X with V_ID and V_NUM set; otherwise both
        // volume values stay empty strings.
        if (servId.startsWith("DA_VOLUME_")) {
            servId = servId.replaceFirst(
                    "DA_VOLUME_", "");
            volumeId = paramBean.getStr("V_ID");
            volumeNum = paramBean.getStr("V_NUM");
        }
        // gdOneFile is empty in this class, so without a subclass override the loop does nothing,
        // yet the rows are still flagged 2 afterwards.
        for (Bean originalBean : orginalFiles) {
            gdOneFile(originalBean, fondBean, dirId, servId, volumeId,
                    volumeNum, daTerm);
        }

        // 设置已归档标志
        setGdFlag(weiServId, oIds, where);
    }

    /**
     * 单个文件归档，由子类实现
     */
    protected void gdOneFile(Bean originalBean, Bean fondBean,
            String dirId, String servId, String volumeId, String volumeNum,
            String daTerm) {

    }

    //设置归档标志
    private void setGdFlag(String servId, String oIds, String where) {
        // An empty O_IDS, as from gdAll, falls back to the raw where fragment. A non-empty list
        // updates only those ids still at flag 1.
        if (oIds.length() > 0) {
            SqlBean sql = new SqlBean();
            sql.andIn("O_ID", oIds.split(","));
            sql.and("O_FLAG", 1);
            Bean setBean = new Bean();
            setBean.set("O_FLAG", 2);
            ServDao.updates(servId, setBean, sql);
        } else {
            Bean whereBean = new Bean();
            whereBean.set("_WHERE_", where);
            Bean setBean = new Bean();
            setBean.set("O_FLAG", 2);
            ServDao.updates(servId, setBean, whereBean);
        }
    }
    
    /**
     * 选择文件设置为不归档
     * @param paramBean paramBean
     * @return outBean
     */
    public OutBean gdSelectNot(ParamBean paramBean) {
        // Moves the selected pending rows to flag 4. Ids already archived or excluded are left as
        // they are because of the O_FLAG = 1 condition.
        String oIds = paramBean.getStr("O_IDS");
        SqlBean sql = new SqlBean();
        sql.andIn("O_ID", oIds.split(","));
        sql.and("O_FLAG", 1);
        Bean setBean = new Bean().set("O_FLAG",
                4);
        ServDao.updates(paramBean.getServId(), setBean, sql);
        return new OutBean().setOk();
    }

    /**
     * 恢复不归档的文件
     * @param paramBean paramBean
     * @return outBean
     */
    public OutBean restoreDel(ParamBean paramBean) {
        // Ids come from the request's primary-key value, not O_IDS, and may be comma separated.
        // Only rows at flag 4 return to pending.
        String oIds = paramBean.getId();
        SqlBean sql = new SqlBean();
        sql.andIn("O_ID", oIds.split(","));
        sql.and("O_FLAG", 4);
        Bean setBean = new Bean().set("O_FLAG",
                1);
        ServDao.updates(paramBean.getServId(), setBean, sql);
        return new OutBean().setOk();
    }

    /**
     * 当前用户的全部文件设置为不归档
     * @param paramBean paramBean
     * @return outBean
     */
    public OutBean gdAllNot(ParamBean paramBean) {
        // Excludes every pending row whose S_USER is the current user's code, regardless of any
        // selection.
        UserBean userBean = Context.getUserBean();
        SqlBean sql = new SqlBean();
        sql.and("O_FLAG", 1);
        sql.and("S_USER", userBean.getCode());
        Bean setBean = new Bean().set("O_FLAG",
                4);
        ServDao.updates(paramBean.getServId(), setBean, sql);
        return new OutBean().setOk();
    }

    /**
     * 数据复制
     * @param servId servId
     * @param dataBean dataBean
     * @return Bean
     */
    protected Bean copyBiDataToWei(String servId, Bean dataBean) {
        // Keys of fieldMap are target O_ column names and values are source column names. Each
        // target column gets the source's string value, and source columns with no mapping are not
        // carried over.
        Bean weiBean = new Bean();
        HashMap<String, String> fieldMap = getFieldMap(servId);
        for (String key : fieldMap.keySet()) {
            weiBean.set(key, dataBean.getStr(fieldMap.get(key)));
        }
        // Both the record id and O_DATA_ID reuse the source bean's id, so the new record keeps the
        // business data's key and points back to it.
        weiBean.set("O_ID", dataBean.getId());
        weiBean.set("O_DATA_ID", dataBean.getId());

        // 保存拟稿信息
        if (weiBean.isEmpty("O_S_ONAME")
                && weiBean.isNotEmpty("O_S_ODEPT")) {
            // Names are looked up only when the mapping left the name empty but supplied the code,
            // so names that were mapped are kept as they are.
            DeptBean odept = OrgMgr.getDept(weiBean
                    .getStr("O_S_ODEPT"));
            weiBean.set("O_S_ONAME", odept.getName());
        }

        // 保存拟稿信息
        if (weiBean.isEmpty("O_S_TNAME")
                && weiBean.isNotEmpty("O_S_TDEPT")) {
            DeptBean tdept = OrgMgr.getDept(weiBean
                    .getStr("O_S_TDEPT"));
            weiBean.set("O_S_TNAME", tdept.getName());
        }

        // 保存拟稿信息
        if (weiBean.isEmpty("O_S_UNAME")
                && weiBean.isNotEmpty("O_S_USER")) {
            UserBean user = UserMgr.getUser(weiBean
                    .getStr("O_S_USER"));
            weiBean.set("O_S_UNAME", user.getName());
        }
        return weiBean;
    }

    /**
     * 获取字段匹配
     * @param servId servId
     * @return field
     */
    public HashMap<String, String> getFieldMap(String servId) {
        // Reads the DA_ORIGINAL_RELATION_ITEM rows for the service and skips those with an empty
        // WEIZL_ITEM_CODE. If two rows share an O_ITEM_CODE, the one read later replaces the
        // earlier.
        HashMap<String, String> fieldMap = new HashMap<String, String>();
        SqlBean sqlBean = new SqlBean();
        sqlBean.and("SERV_ID", servId);
        sqlBean.selects(
                "O_ITEM_CODE, WEIZL_ITEM_CODE");
        List<Bean> items = ServDao.finds(
                "DA_ORIGINAL_RELATION_ITEM",
                sqlBean);
        for (Bean item : items) {
            if (item.isNotEmpty("WEIZL_ITEM_CODE")) {
                fieldMap.put(item.getStr("O_ITEM_CODE"),
                        item.getStr("WEIZL_ITEM_CODE"));
            }
        }
        return fieldMap;
    }

    /**
     * 获取原始文档数据
     * @param oFileServ oFileServ
     * @param where  where
     * @return list
     */
    public List<Bean> getOriginalFiles(String oFileServ, String where) {
        // The where fragment is passed as _WHERE_, and all matching rows come back in one list.
        Bean queryBean = new Bean();
        queryBean.set("_WHERE_",where);
        return ServDao.finds(oFileServ, queryBean);
    }

    /**
     * 根据归档年度和原始字段获取归档的部门名称
     * @param gdYear gdYear
     * @param draftTname draftTname
     * @return gdDeptName
     */
    protected String getGDDeptName(int gdYear, String draftTname) {
        Bean queryBean = new Bean();
        queryBean.set("YD_YEAR", gdYear);
        queryBean.set("DEPT_NAME", draftTname);
        // Looks for a year-department row that matches both the year and the given name. On a hit
        // the returned name equals the one passed in, so the lookup acts as a check; on a miss the
        // current user's organisation department name is used instead.
        Bean dept = ServDao.find("DA_YEAR_DEPT", queryBean);
        if (null == dept) {
            return Context.getUserBean().getODeptName();
        }
        return dept.getStr("DEPT_NAME");
    }

    /**
     * 设置归档信息
     * @param fondBean fondBean
     * @param dirId dirId
     * @param volumeId volumeId
     * @param volumeNum volumeNum
     * @param daBean daBean
     */
    protected void setGdInfo(Bean fondBean, String dirId,
            String volumeId, String volumeNum, Bean daBean) {
        // Fills the placement fields on daBean in place: directory, file type 1, fonds number and
        // name from fondBean, today's date, and the volume fields, which are empty strings when
        // the directory is not a volume.
        daBean.set("P_ID", dirId);
        daBean.set("DA_FILE_TYPE",
                1);
        daBean.set("FONDS_ID",
                fondBean.getStr("FONDS_NUMBER"));
        daBean.set("FONDS_NAME",
                fondBean.getStr("FONDS_NAME"));
        daBean.set("GD_DATE", DateUtils.getDate());
        daBean.set("V_ID", volumeId);
        daBean.set("V_NUM", volumeNum);
    }

    /**
     * 拷贝文件
     * @param oldServ oldServ
     * @param weiId weiId
     * @param dataId dataId
     */
    protected void transFilesToWei(String oldServ, String weiId,
            String dataId) {
        // Attachments are read from SY_COMM_FILE through DifDsFindData using the DA_OA_DS_NAME
        // data source, then attached to weiId under service DA_ORIGINAL_FILE.
        SqlBean sql = new SqlBean();
        sql.set("DATA_ID", dataId);
        List<Bean> files = DifDsFindData.getDataList(sql,
                "SY_COMM_FILE", DifDsFindData.DA_OA_DS_NAME);

        for (Bean file : files) {
            if (isCopyFile) {
                FileMgr.copyFile(file, new Bean()
                        .set("SERV_ID",
                                "DA_ORIGINAL_FILE")
                        .set("DATA_ID", weiId));
            } else {
                // Without physical copying, a fresh UUID becomes both FILE_ID and the bean id so
                // the insert makes a new row. All other copied fields carry over unchanged.
                Bean newFile = new Bean();
                newFile.copyFrom(file);
                String newId = Lang.getUUID();
                newFile.set("FILE_ID", newId);
                newFile.setId(newId);
                newFile.set("DATA_ID", weiId);
                newFile.set("SERV_ID",
                        "DA_ORIGINAL_FILE");
                ServDao.create("SY_COMM_FILE", newFile);
            }
        }
    }

    /**
     * 档案文件
     * @param newServ newServ
     * @param danganId danganId
     * @param weiId weiId
     */
    protected void convertFileToDangan(String newServ, String danganId,
            String weiId) {
        // Duplicates the files attached to the intermediate record under DA_ORIGINAL_FILE as new
        // SY_COMM_FILE rows that point at the archive record in newServ. The rows attached to
        // weiId stay in place.
        SqlBean whereBean = new SqlBean();
        whereBean.set("SERV_ID", "DA_ORIGINAL_FILE");
        whereBean.set("DATA_ID", weiId);
        List<Bean> files = ServDao.finds("SY_COMM_FILE",
                whereBean);
        for (Bean file : files) {
            Bean newFile = file.copyOf();
            String pk = Lang.getUUID();
            newFile.set("FILE_ID", pk);
            newFile.setId(pk);
            newFile.set("SERV_ID", newServ);
            newFile.set("DATA_ID", danganId);
            ServDao.create("SY_COMM_FILE", newFile);
        }
    }

    /**
     * 按配置的规则获取归档最大编号
     * @param odeptCode odeptCode
     * @param year year
     * @param daTerm  daTerm
     * @param servId  servId
     * @return int
     */
    public int getMaxNum(String odeptCode, int year,
            String daTerm, String servId) {
        // The setting lists which columns scope the maximum, and names it does not recognise add
        // nothing. With the default and odeptCode "D1", daTerm "T", the filter is " and S_ODEPT =
        // 'D1' and DA_YEAR = <year> and DA_TERM = 'T'". A rule of only DA_YEAR takes the maximum
        // across all departments and terms.
        String maxValueRule = Context.getSyConf(
                "DA_NUM_MAX_RULE", "S_ODEPT,DA_YEAR,DA_TERM");
        String[] rules = maxValueRule.split(",");
        Bean queryBean = new Bean();
        StringBuilder where = new StringBuilder();
        for (String rule : rules) {
            if (rule.equals("S_ODEPT")) {
                where.append(" and S_ODEPT = '").append(odeptCode).append("'");
            }
            if (rule.equals("DA_YEAR")) {
                where.append(" and DA_YEAR = ").append(year);
            }
            if (rule.equals("DA_TERM")) {
                where.append(" and DA_TERM = '").append(daTerm).append("'");
            }
        }
        queryBean.set("_WHERE_", where.toString());
        queryBean.set("_SELECT_", "MAX(DA_NUM)");
        Bean result =  ServDao.find(servId, queryBean);
        // The maximum is read back under the literal column label MAX(DA_NUM).
        return result.getInt("MAX(DA_NUM)");
    }

    /**
     * 公文时间处理："2017-01-22 11:08:08"
     * 处理为20170122
     * @param gwDate gwDate
     * @return str
     */
    public String gwDateChuLi(String gwDate) {
        String resultStr = gwDate;
        // Strings shorter than 10 characters are returned unchanged. Longer ones keep only the
        // first 10 characters, with every hyphen removed.
        if (gwDate.length() >= 10) {
            String gwDateSub = gwDate.substring(0, 10);
            resultStr = gwDateSub.replace("-", "");
        }
        return resultStr;
    }

    /**
     * 处理意见
     * @param oldServId oldServId
     * @param weiId WEI ID
     * @param dataId 业务数据ID
     */
    public void handleMind(String oldServId, String weiId, String dataId) {
        Bean sql = new Bean();
        sql.set("DATA_ID", dataId);
        List<Bean> mindList = DifDsFindData.getDataList(sql,
                "SY_COMM_MIND", null, 1000);
        // Each opinion read for the business id is re-pointed at weiId and inserted into
        // DA_ORIGINAL_MIND with its other fields as read.
        for (Bean mind : mindList) {
            mind.set("DATA_ID", weiId);
            ServDao.create("DA_ORIGINAL_MIND", mind);
        }
    }

    // 拷贝意见
    public void copyMind(String weiId, String danganId) {
        Bean sql = new Bean();
        sql.set("DATA_ID", weiId);
        List<Bean> mindList = ServDao.finds("DA_ORIGINAL_MIND", sql);
        // Opinions stored against the intermediate record are copied into DA_MIND under the
        // archive id, and the DA_ORIGINAL_MIND rows are left in place.
        for (Bean mind : mindList) {
            mind.set("DATA_ID", danganId);
            ServDao.create("DA_MIND", mind);
        }
    }

    /**
     * 获取是否设置归档编号
     * @return boolean
     */
    protected boolean gdSetDaNum() {
        // Reads DA_GD_SET_DEFAULT_NUM on every call, default false.
        return Context.getSyConf(
                "DA_GD_SET_DEFAULT_NUM", false);
    }

    /**
     * 档案导入excel
     * @param paramBean paramBean
     * @return outBean
     */
    public OutBean impExcel(ParamBean paramBean){
        String fileId  =  paramBean.getStr("FILE_ID");
        Bean fileBean  =  FileMgr.getFile(fileId);
        // impData does nothing in this class, so without an override the call returns OK and
        // imports nothing.
        impData(paramBean, fileBean);
        return new OutBean().setOk();
    }

    /**
     * 导入上传文件中的数据，由子类实现
     * @param paramBean 参数
     * @param fileBean 上传文件
     */
    protected void impData(ParamBean paramBean, Bean fileBean) {
    }
}
