/*
 * Moves seal-approval forms from DA_YYSPD into the DA_ORIGINAL_FILE_YY staging service and turns
 * staged records into archive records. fetchData builds a role-scoped WHERE fragment, lists
 * matching forms, and transOneYY copies each form's data, then its files split into attachments
 * and main text, then its opinions, and finally sets ARCV_TYPE to 1. gdOneFile follows the same
 * numbering and coding steps as for official documents but takes year and code from the form's own
 * fields. The isCopyFile setting decides whether files are physically copied or re-registered as
 * new records.
 */
package com.rh.da.sync;

import com.rh.core.base.Bean;
import com.rh.core.base.Context;
import com.rh.core.base.db.Transaction;
import com.rh.core.comm.FileMgr;
import com.rh.core.org.UserBean;
import com.rh.core.org.mgr.UserMgr;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;
import com.rh.core.serv.ServDao;
import com.rh.core.serv.ServDefBean;
import com.rh.core.serv.ServUtils;
import com.rh.core.serv.bean.SqlBean;
import com.rh.core.util.Lang;
import com.rh.da.DaUtils;
import com.rh.da.da.DaServ;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class  FetchYYData extends SyncBusinessData {
	/**
	 * Read from DA_COPY_BI_FILE when the object is built, defaulting to false.
	 */
	private boolean isCopyFile = Context.getSyConf("DA_COPY_BI_FILE", false);
	@Override
	protected void gdOneFile(Bean originalBean,Bean fondBean, String dirId,
			String servId, String volumeId, String volumeNum, String daTerm) {
		ServDefBean servDef = ServUtils.getServDef(servId);
		List<Bean> tableItems = servDef.getTableItems();
		String danganId = Lang.getUUID();
		Bean daBean = new Bean();
		for (Bean item:tableItems) {
			String fieldName = item.getStr("ITEM_CODE");
			daBean.set(fieldName, originalBean.getStr(fieldName));
		}
		daBean.set("DATA_ID", originalBean.getStr("O_DATA_ID"));
		setGdInfo(fondBean, dirId, volumeId, volumeNum, daBean);
		daBean.set("GD_DEPT_NAME", originalBean.getStr("S_TNAME"));
		// The year comes from DA_YEAR and the document code from YY_CODE, and both DA_NUM scoping
		// and DA_YEAR use that year.
		daBean.set("DA_YEAR", originalBean.getStr("DA_YEAR"));
		daBean.set("DRAFT_USER", originalBean.getStr("O_S_UNAME"));
		daBean.set("DRAFT_ODEPT", originalBean.getStr("O_S_ONAME"));
		daBean.set("GW_CODE", originalBean.getStr("YY_CODE"));
		daBean.set("DA_TERM", daTerm);
		daBean.set("DA_OPEN_LEVEL", 2);
		daBean.set("DUTY", originalBean.getStr("O_S_ONAME")+originalBean.getStr("O_S_TNAME"));
		int daNum = 0;
		if (gdSetDaNum()) {
			daNum = getMaxNum(originalBean.getStr("S_ODEPT"), originalBean.getInt("DA_YEAR"),daTerm,servId);
			daNum++;
		}
		daBean.set("DA_NUM", daNum);
		// With a volume, DA_CODE is the volume's code, a dash and the formatted number; otherwise
		// the dictionary value plus the number.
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
		daBean.setId(danganId);
		daBean.set(servDef.getPKey(), danganId);
		ServDao.create(servId, daBean);
		// 转文件
		convertFileToDangan("DA_YONGYIN_BASE", danganId, originalBean.getId());
		copyMind(originalBean.getId(),danganId);
	}

	public OutBean fetchData(ParamBean params) {
		OutBean out = new OutBean();
		// 拼查询条件
		Bean sql = fetchQuerySql(params,true);
		List<Bean> yyList = getYYList(sql);
		for (Bean yy : yyList) {
			transOneYY(yy);
		}
		// Counted after the loop, so rows just flagged with ARCV_TYPE 1 drop out of
		// MOREOVER_COUNT.
		int count = getBiCount(sql);
		out.set("MOREOVER_COUNT", count);
		out.set("FETCH_COUNT",yyList.size());
		out.setOk();
		return out;
	}
	private Bean fetchQuerySql (ParamBean params,boolean where){
				Bean sql = new Bean();
				StringBuilder sqlStr = new StringBuilder();
				if (params.isNotEmpty("YY_YEAR")) {
					sqlStr.append(" and YY_YEAR = '").append(escapeSql(params.getStr("YY_YEAR"))).append("'");
				}if (params.isNotEmpty("YY_CODE")) {
					sqlStr.append(" and YY_CODE like '%").append(escapeSql(params.getStr("YY_CODE"))).append("%'");
				}if (params.isNotEmpty("begintime")){
					sqlStr.append(" and S_ATIME >= '").append(escapeSql(params.getStr("begintime"))).append("'");
				}	
				if (params.isNotEmpty("endtime")){
					// Appending " 24:00:00" keeps later times on the end day inside the range.
					sqlStr.append(" and S_ATIME <= '").append(escapeSql(params.getStr("endtime").trim())).append(" 24:00:00'");
				}
				// Forms without a workflow instance also qualify, and a null ARCV_TYPE counts as
				// not archived; the parentheses keep each or inside its own and clause.
				sqlStr.append(" and (S_WF_STATE = ").append(2);
				sqlStr.append(" or S_WF_INST is null)");
				sqlStr.append(" and (ARCV_TYPE = ").append(0);
				sqlStr.append(" or ARCV_TYPE is null)");
				UserBean userBean = Context.getUserBean();
				String oDaManager = Context.getSyConf("DA_MANAGER_ODEPT", "");
				String tDaManager = Context.getSyConf("DA_MANAGER_TDEPT", "");
				// Scoping order: org-dept manager role, then TDEPT manager role, otherwise only
				// the user's own S_USER rows.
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
		// Doubles single quotes, so it's becomes it''s in a quoted literal.
		return value.replace("'", "''");
	}

	private List<Bean> getYYList(Bean sql) {
		return DifDsFindData.getDataList(sql, "DA_YYSPD",null);
	}
	
	public int getBiCount(Bean sql) {
		return DifDsFindData.getCount(sql, "DA_YYSPD");
	}
	private void transOneYY(Bean yyBean) {
		String oldServ = "DA_YYSPD";
		String weiId = Lang.getUUID();
		Bean weiBean = copyBiDataToWei(oldServ,yyBean);
		weiBean.set("O_FLAG", 1);
		weiBean.set("O_FROM", "OA系统");
		weiBean.set("O_SERV_NAME", "用印审批单");
		weiBean.set("O_ID", weiId);
		weiBean.setId(weiId);
		// Forms carry no secret level, so every staged form is general.
		weiBean.set("SECRET", DA_SECRET_GENERAL);
		ServDao.create("DA_ORIGINAL_FILE_YY", weiBean);
		transFilesToWei(oldServ, weiId, yyBean.getId());
		handleMind(oldServ, weiId, yyBean.getId());
		setFetchFlag(yyBean);
	}
	/**
	 * 将用印数据设置已归档
	 * @param yyBean
	 */
	private void setFetchFlag(Bean yyBean) {
		// Own transaction on the DA_YYSPD datasource; commit only after a successful update, end()
		// always.
		Transaction.begin(DifDsFindData.getDsName("DA_YYSPD"));
		try {
			Bean update = new Bean(yyBean.getId());
			//ARCV_TYPE,标记是否归档
			update.set("ARCV_TYPE", 1);
			ServDao.update("DA_YYSPD", update);
			Transaction.commit();
		} finally {
			Transaction.end();
		}
	}
	/**
	 * 转文件，重写父类方法，需要分正文和附件：
	 * 附件取 SY_COMM_FILE 中 DATA_ID 为用印单ID 且 FILE_CAT 为 FUJIAN 的文件；
	 * 正文取 OA_YY_YYSPD_FILE 表里的 SEALED_FILE_ID，为空时取 YY_FILE_ID。
	 * @param oldServ
	 * @param weiId 
	 * @param yyId 
	 */

@Override
protected void transFilesToWei(String oldServ,String weiId,String yyId){
    SqlBean fujianSql = new SqlBean();
    // Attachments are SY_COMM_FILE rows in the OA datasource bound to the form with category
    // FUJIAN; they go through fileCat with flag 1.
    fujianSql.set("_WHERE_"," and  data_id='"+yyId+"' and file_cat='FUJIAN' ");
    List<Bean> fuJianFiles = DifDsFindData.getDataList(fujianSql,
            "SY_COMM_FILE", DifDsFindData.DA_OA_DS_NAME);
    if(fuJianFiles.size()>0){
        fileCat(fuJianFiles,1,weiId);
    }
    // This query runs on the context's executor, not the OA datasource used for SY_COMM_FILE.
    List<Bean> gaiZhangFiles = Context.getExecutor().query("select * from OA_YY_YYSPD_FILE where YYID='"+yyId+"'");

    if(gaiZhangFiles.size()>0){
		StringBuilder zhengWenFiles = new StringBuilder();
		//优先取盖章后的文件
		for (int i=0;i <gaiZhangFiles.size();i++){
			if (StringUtils.isNotEmpty(gaiZhangFiles.get(i).getStr("SEALED_FILE_ID"))){
				zhengWenFiles.append(gaiZhangFiles.get(i).getStr("SEALED_FILE_ID")).append(",");
			}else{
				zhengWenFiles.append(gaiZhangFiles.get(i).getStr("YY_FILE_ID")).append(",");
			}
		}
		// Trailing comma removed, then ids turned into a quoted list: A,B, becomes A,B, then
		// A','B, giving in ('A','B').
		String zhengWenStr =  zhengWenFiles.toString();
		zhengWenStr = zhengWenStr.substring(0,zhengWenStr.length()-1);
		String zhengWenID = zhengWenStr.replace(",","','");

		SqlBean weiGaiZhangSql = new SqlBean();
		weiGaiZhangSql.set("_WHERE_"," and FILE_ID in ('"+zhengWenID+"')");
		List<Bean> weiGaiZhangFiles = DifDsFindData.getDataList(weiGaiZhangSql,
				"SY_COMM_FILE", DifDsFindData.DA_OA_DS_NAME);
		if(weiGaiZhangFiles.size()>0){
			fileCat(weiGaiZhangFiles,2,weiId);
		}
    }
}
/**
 * Registers each file under DA_ORIGINAL_FILE with the staging id as DATA_ID; flag 1 marks
 * attachments and 2 main text.
 */
private void fileCat(List<Bean> files,int flag,String weiId){
	for (Bean file:files){
		// In copy mode, FileMgr.copyFile receives only the service and data id, so flag is not
		// applied and FILE_CAT is not set here.
		if (isCopyFile){
			FileMgr.copyFile(file, new Bean()
					.set("SERV_ID", "DA_ORIGINAL_FILE")
					.set("DATA_ID", weiId));
		}else{
			// Otherwise a new SY_COMM_FILE record is built from the source's fields with a fresh
			// UUID as both FILE_ID and bean id.
			Bean newFile = new Bean();
			newFile.copyFrom(file);
			String newId = Lang.getUUID();
			newFile.set("FILE_ID", newId);
			newFile.setId(newId);
			newFile.set("DATA_ID", weiId);
			newFile.set("SERV_ID", "DA_ORIGINAL_FILE");
			// Any flag other than 1 or 2 keeps the source's FILE_CAT.
			if (flag==1){
				newFile.set("FILE_CAT", "FUJIAN");
			}if (flag ==2){
		        newFile.set("FILE_CAT", "ZHENGWEN");
			}
			ServDao.create("SY_COMM_FILE", newFile);
		}
	}
}
}
