/*
 * Moves finished, not-yet-archived official documents from DA_GONGWEN into the DA_ORIGINAL_FILE_GW
 * staging service, and later turns a staged record into an archive record. fetchData builds a
 * role-scoped WHERE fragment, lists matching rows through DifDsFindData, and for each row
 * transOneGw copies data, files and opinions before flagging the source as archived. gdOneFile
 * fills an archive bean from a staged record, numbers it, derives its DA_CODE, creates it, then
 * moves its files and opinions.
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
import com.rh.core.serv.bean.SqlBean;
import com.rh.core.util.DateUtils;
import com.rh.core.util.Lang;
import com.rh.da.DaUtils;
import com.rh.da.da.DaServ;

import java.util.List;

public class FetchGWData  extends SyncBusinessData {
	/**
	 * Source secret levels that transOneGw maps to archive secret levels.
	 */
	private static final int GW_SECRET_GENERAL = 1;
	private static final int GW_SECRET_MIMI = 10;
	@Override
	protected void gdOneFile(Bean originalBean,Bean fondBean, String dirId,
			String servId, String volumeId, String volumeNum, String daTerm) {
		ServDefBean servDef = ServUtils.getServDef(servId);
		List<Bean> tableItems = servDef.getTableItems();
		String danganId = Lang.getUUID();
		Bean daBean = new Bean();
		// Columns of the target service are copied by ITEM_CODE from the staged record; the fields
		// set after the loop override those copies.
		for (Bean item:tableItems) {
			String fieldName = item.getStr("ITEM_CODE");
			daBean.set(fieldName, originalBean.getStr(fieldName));
		}
		daBean.set("DATA_ID", originalBean.getStr("O_DATA_ID"));
		setGdInfo(fondBean, dirId, volumeId, volumeNum, daBean);
		daBean.set("GD_DEPT_NAME", originalBean.getStr("S_TNAME"));
		daBean.set("DA_YEAR", originalBean.getStr("GW_YEAR"));
		daBean.set("DA_TERM", daTerm);
		daBean.set("DA_OPEN_LEVEL", 2);
		daBean.set("DUTY", originalBean.getStr("O_S_ONAME")+originalBean.getStr("O_S_TNAME"));
		// DA_NUM stays 0 when gdSetDaNum() is false; otherwise it is the maximum for this odept,
		// year, term and service plus one, so a maximum of 4 gives 5.
		int daNum = 0;
		if (gdSetDaNum()) {
			daNum = getMaxNum(originalBean.getStr("S_ODEPT"), originalBean.getInt("GW_YEAR"),daTerm,servId);
			daNum++;
		}
		daBean.set("DA_NUM", daNum);
		// With a volume, the code is the volume's DA_CODE, a dash and the formatted number;
		// without one, the dictionary value is followed by the number with no dash.
		if (null != volumeId && volumeId.length() > 0) {
			Bean volum = ServDao.find("DA_VOLUME", volumeId);
			daBean.set("DA_CODE", volum.getStr("DA_CODE") + "-" + DaUtils.getDaCodeByNum(daBean.getInt("DA_NUM")));
		} else {
			// 未指定案卷时按字典生成档号
			Bean param = new Bean(daBean);
			param.set("serv", servId);
			String daCode = new DaServ().selectDicVal(param);
			daBean.set("DA_CODE", daCode + DaUtils.getDaCodeByNum(daBean.getInt("DA_NUM")));
		}
		// One UUID serves as both bean id and primary key, and the file and opinion moves below
		// are keyed by it.
		daBean.setId(danganId);
		daBean.set(servDef.getPKey(), danganId);
		ServDao.create(servId, daBean);
		// 转文件
		convertFileToDangan("DA_DANGAN_BASE", danganId, originalBean.getId());
		copyMind(originalBean.getId(),danganId);
	}

	public OutBean fetchData(ParamBean params) {
		OutBean out = new OutBean();
		// 拼查询条件
		Bean sql = fetchQuerySql(params,true);
		List<Bean> gwList = getGwList(sql);
		for (Bean gw : gwList) {
			transOneGw(gw);
		}
		// The count runs after the loop, when fetched rows already have GW_ARCV_TYPE 1, so
		// MOREOVER_COUNT covers only matching rows still unarchived.
		int count = getBiCount(sql);
		out.set("MOREOVER_COUNT", count);
		out.set("FETCH_COUNT",gwList.size());
		out.setOk();
		return out;
	}

	/**
	 * 公文归档后需重设归档标志等信息
	 * @param gwBean       公文数据
	 */
	private void setFetchFlag(Bean gwBean) {
		// The update has its own transaction on the datasource holding DA_GONGWEN; commit happens
		// only if the update succeeds, and end() always runs.
		Transaction.begin(DifDsFindData.getDsName("DA_GONGWEN"));
		try {
			Bean update = new Bean(gwBean.getId());
			//GW_ARCV_TYPE 代表是否归档
			update.set("GW_ARCV_TYPE", 1);
			update.set("GW_ARCV_TIME", DateUtils.getDatetime());
			ServDao.update("DA_GONGWEN", update);
			Transaction.commit();
		} finally {
			Transaction.end();
		}
	}
	private List<Bean> getGwList(Bean sql) {		
		return DifDsFindData.getDataList(sql, "DA_GONGWEN",null);
	}

	private int getBiCount(Bean sql) {
		return DifDsFindData.getCount(sql, "DA_GONGWEN");
	}

	/**
	 * 根据条件组装未归档公文的查询条件
	 * 
	 * @param params
	 * @return
	 */
	private SqlBean fetchQuerySql(ParamBean params) {
		SqlBean sql = new SqlBean();
		if (params.isNotEmpty("GW_YEAR")) {
			sql.and("GW_YEAR", params.getStr("GW_YEAR"));
		}
		sql.and("S_WF_STATE", 2);
		sql.and("GW_ARCV_TYPE", 0);
		sql.and("S_CMPY", Context.getCmpy());
		return sql;
	}
	private Bean fetchQuerySql (ParamBean params,boolean where){
		Bean sql = new Bean();
		StringBuilder sqlStr = new StringBuilder();
		// Each clause starts with " and " so the fragment can follow an existing condition. User
		// values go through escapeSql; GW_CODE becomes a contains match, so 12 gives like '%12%'.
		if (params.isNotEmpty("GW_YEAR")) {
			sqlStr.append(" and GW_YEAR = '").append(escapeSql(params.getStr("GW_YEAR"))).append("'");
		}if (params.isNotEmpty("TMPL_CODE")) {
			sqlStr.append(" and TMPL_CODE = '").append(escapeSql(params.getStr("TMPL_CODE"))).append("'");
		}if (params.isNotEmpty("GW_CODE")) {
			sqlStr.append(" and GW_CODE like '%").append(escapeSql(params.getStr("GW_CODE"))).append("%'");
		}
		sqlStr.append(" and S_CMPY = '").append(Context.getCmpy()).append("'");
		sqlStr.append(" and S_WF_STATE = ").append(2);
		sqlStr.append(" and GW_ARCV_TYPE = ").append(0);
		if (params.isNotEmpty("begintime")){
			sqlStr.append(" and GW_BEGIN_TIME >= '").append(escapeSql(params.getStr("begintime"))).append("'");
		}	
		if (params.isNotEmpty("endtime")){
			// Appending " 24:00:00" makes timestamps later on the end day still compare as not
			// greater, so that whole day is included.
			sqlStr.append(" and GW_BEGIN_TIME <= '").append(escapeSql(params.getStr("endtime").trim())).append(" 24:00:00'");
		}
		UserBean userBean = Context.getUserBean();
		String oDaManager = Context.getSyConf("DA_MANAGER_ODEPT", "");
		String tDaManager = Context.getSyConf("DA_MANAGER_TDEPT", "");
		// A DA_MANAGER_ODEPT role member sees its org dept, else a DA_MANAGER_TDEPT member sees
		// its TDEPT, else only rows whose S_USER is the user.
		if (UserMgr.existInRoles(userBean.getCode(), oDaManager)) {
			sqlStr.append(" and S_ODEPT = '").append(userBean.getODeptCode()).append("'");
		} else if (UserMgr.existInRoles(userBean.getCode(),
				tDaManager)) {
			sqlStr.append(" and S_TDEPT = '").append(userBean.getTDeptCode()).append("'");
		}else{
			sqlStr.append(" and S_USER = '").append(userBean.getCode()).append("'");
		}
		sql.set("_WHERE_", sqlStr);
		return sql;
	}

	// 转义单引号，防止拼接SQL时被注入
	private static String escapeSql(String value) {
		// Doubles each single quote, so it's becomes it''s inside a quoted literal.
		return value.replace("'", "''");
	}

	/**
	 * 将公文数据转入微服务
	 * @param gwBean
	 */
	private void transOneGw(Bean gwBean) {
		String oldServ = "DA_GONGWEN";
		String weiId = Lang.getUUID();
		Bean weiBean = copyBiDataToWei(oldServ,gwBean);
		// 补充来源信息
		weiBean.set("O_FLAG", 1);
		weiBean.set("O_FROM", "OA系统");
		weiBean.set("O_SERV_NAME", "公文");
		weiBean.setId(weiId);
		weiBean.set("O_ID", weiId);
		// Templates starting OA_GW_TMPL_FW date by sign time, OA_GW_TMPL_SW by begin time; any
		// other template leaves GW_DATE unset.
		if (gwBean.getStr("TMPL_CODE").startsWith("OA_GW_TMPL_FW")){
			weiBean.set("GW_DATE",gwDateChuLi(gwBean.getStr("GW_SIGN_TIME")));
		}else if (gwBean.getStr("TMPL_CODE").startsWith("OA_GW_TMPL_SW")){
			weiBean.set("GW_DATE",gwDateChuLi(gwBean.getStr("GW_BEGIN_TIME")));
		}
		// Secret 0 or 1 maps to general and 10 to DA_SECRET_MIMI; any other value leaves SECRET
		// unset.
		if (gwBean.getInt("GW_SECRET") == 0 || gwBean.getInt("GW_SECRET") == GW_SECRET_GENERAL) {
			weiBean.set("SECRET", DA_SECRET_GENERAL);
		} else if (gwBean.getInt("GW_SECRET") == GW_SECRET_MIMI) {
			weiBean.set("SECRET", DA_SECRET_MIMI);
		}
		// The flag is set last, so if an earlier step throws, the source row stays unflagged and
		// matches the next fetch.
		ServDao.create("DA_ORIGINAL_FILE_GW", weiBean);
		transFilesToWei(oldServ, weiId, gwBean.getId());
		handleMind(oldServ, weiId, gwBean.getId());
		setFetchFlag(gwBean);
	}
}
