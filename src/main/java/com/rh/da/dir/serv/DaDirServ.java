/*
 * Service for archive directory records in DA_DIR, each scoped to an organization by S_ODEPT.
 * Queries default to the current user's organization. getDirCateServ and getCodePath map between a
 * directory, its category in DA_CATEGORY and the category's service. getServItem lists a service's
 * fields with ITEM_HIDDEN 2, and findServDir returns directory IDs bound to a volume service.
 * copyParDir clones the parent organization's directories into the user's organization with new
 * IDs, using an old-to-new ID map to rewrite P_ID and CODE_PATH.
 */
package com.rh.da.dir.serv;

import com.rh.core.base.Bean;
import com.rh.core.base.Context;
import com.rh.core.org.DeptBean;
import com.rh.core.org.UserBean;
import com.rh.core.serv.CommonServ;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;
import com.rh.core.serv.ServDao;
import com.rh.core.serv.ServDefBean;
import com.rh.core.serv.ServUtils;
import com.rh.core.serv.bean.SqlBean;
import com.rh.core.util.Lang;
import com.rh.da.dir.DaCategory;
import com.rh.da.dir.ExtSubDirDict;
import com.rh.da.fonds.serv.DaFondsServ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 档案目录服务
 */
public class DaDirServ extends CommonServ {

	/**
	 * 增加查询条件：机构编码
	 * 
	 * @param paramBean
	 *            参数
	 */
	@Override
	public void beforeQuery(ParamBean paramBean) {
		// 多机构，增加机构编码作为查询条件
		String extWhere = paramBean.getStr("_extWhere");
		// The org filter is added only when _extWhere lacks the exact text "S_ODEPT=", and the
		// caller's conditions are kept after it.
		if (extWhere.indexOf("S_ODEPT=") < 0) {
			String whereStr = " and S_ODEPT='"
					+ paramBean.getDoUserBean().getODeptCode() + "' "
					+ extWhere;
			paramBean.set("_extWhere", whereStr);
		}
	}
	
	/**
	 * 根据服务id取目录路径名称
	 * 
	 * @param paramBean 参数
	 * @return 查询结果
	 */
	public OutBean getCodePath(ParamBean paramBean){
		OutBean outBean = new OutBean();
		String servId = paramBean.getStr("SERV_ID");
		
		// When no category matches the service, the output carries no CODE_PATH or ID.
		String catId = DaCategory.getCatId(servId);
		if(catId!=null){
			String odeptCode = paramBean.getStr("S_ODEPT");
			if(paramBean.isEmpty("S_ODEPT")){
				odeptCode = Context.getUserBean().getODeptCode();
			}
			//根据类别ID和机构编码读取目录信息
			Bean dirBean = DaDirServ.getDirBean(catId, odeptCode);
			// An empty bean stands in when no directory exists, so the two fields below are read
			// from it rather than from null.
			if(null == dirBean){
				dirBean = new Bean();
			}
			outBean.set("CODE_PATH",dirBean.getStr("CODE_PATH"));
			outBean.set("ID",dirBean.getId());
		}
		
		
		return outBean;
	}
	/**
	 * 根据档案类别ID和机构编码，查询目录信息
	 * @param catId 档案类别ID
	 * @param odept 机构编码
	 * @return 目录信息
	 */
	public static Bean getDirBean(String catId,String odept){
		Bean queryBean = new Bean().set("CAT_ID", catId).set("S_ODEPT", odept);
		// Ordering by DIR_LEVEL puts the top-most matching directory first.
		queryBean.set("_ORDER_", "DIR_LEVEL");
		return ServDao.find("DA_DIR", queryBean);
	}
	
	/**
	 * 根据目录信息获取目录对应服务ID
	 * 
	 * @param paramBean 参数
	 * @return 档案类别的服务ID、名称和ID
	 */
	public OutBean getDirCateServ(ParamBean paramBean) {
		String dirId=paramBean.getStr("DIR_ID");
		// Generated tree node IDs end in "____"; the directory ID is the text before the first
		// "___", as D1 in D1___YEAR___enc____.
		if(dirId.endsWith(ExtSubDirDict.SEPERATE_TREE_NODE_BWTWEEN)) {
			dirId = dirId.substring(0,dirId.indexOf(ExtSubDirDict.SEPERATE_TREE_NODE));
		}
		Bean dirBean = ServDao.find("DA_DIR", dirId);
		String catId = dirBean.getStr("CAT_ID");
		Bean daCat = ServDao.find("DA_CATEGORY", catId);
		OutBean outBean = new OutBean();
		outBean.set("SERV_ID", daCat.getStr("SERV_ID"));
		outBean.set("CAT_NAME", daCat.getStr("CAT_NAME"));
		outBean.set("CAT_ID", daCat.getStr("CAT_ID"));
		return outBean;
	}
	
	/**
	 * Takes a plain directory ID with no tree-ID trimming and returns only the category's SERV_ID.
	 */
	public static String getDirCateServ(String dirId) {
		Bean dirBean = ServDao.find("DA_DIR", dirId);
		String catId = dirBean.getStr("CAT_ID");
		Bean daCat = ServDao.find("DA_CATEGORY", catId);
		return daCat.getStr("SERV_ID");
	}
	
	/**
	 * 根据传入的服务ID，获取该服务对应的字段名称
	 * 并筛选出具有索引的字段
	 * @param paramBean 
	 * @return
	 */
	public OutBean getServItem(ParamBean paramBean) {
		
		OutBean outBean = new OutBean();
		/**
		 * 根据传入的服务ID，获取服务配置
		 */
		ServDefBean servDef = ServUtils.getServDef(paramBean.getStr("SERV_NAME"));
		/**
		 * 获取所有字段配置
		 */
		LinkedHashMap<String, Bean> itemAll = servDef.getAllItems();
		List<Bean> resultBean = new ArrayList<Bean>();
		Iterator<String> iterator = itemAll.keySet().iterator();
		int i=0;
		while(iterator.hasNext()){
			String key = iterator.next();
			Bean itemBean = itemAll.get(key);
			//筛选具有索引的字段（建立索引的字段，item_hidden为2）
			if(itemBean.getInt("ITEM_HIDDEN") == 2){
				Bean nameCodeBean = new Bean();
				nameCodeBean.set("ITEM_CODE", key);
				nameCodeBean.set("ITEM_NAME", itemBean.getStr("ITEM_NAME"));
				resultBean.add(nameCodeBean);
				i++;
			}
		}
		// The count equals the number of fields collected.
		outBean.setCount(i);
		outBean.setData(resultBean);
		
		return outBean;
	}
	
	public OutBean findServDir(ParamBean paramBean) {
		String thisServId = paramBean.getStr("THIS_SERV_ID");
		// Drops the text after the last underscore, so ABC_ARCH becomes ABC, matched against
		// SERV_ID DA_VOLUME_ABC.
		int lastMark = thisServId.lastIndexOf("_");
		thisServId = thisServId.substring(0, lastMark);
		
		//列表查询
		List<Bean> listBean = ServDao.finds(paramBean.getServId(), new Bean().set("_WHERE_", 
				" AND S_ODEPT='" + paramBean.getStr("USER_ODEPT").replace("'", "''")
				+ "' AND SERV_ID='DA_VOLUME_" + thisServId.replace("'", "''") + "'"));
		
		// For IDs a and b the loop gives 'a','b',' and removing the last two characters leaves
		// 'a','b'. With no rows the single quote is cut to an empty string.
		String whereStr = "'";
		for (int i = 0; i < listBean.size(); i++) {
			whereStr = whereStr + listBean.get(i).getStr("DIR_ID") + "','"; 
		}
		whereStr = whereStr.substring(0, Math.max(whereStr.length()-2, 0));
		return new OutBean().set("WHERE_STR", whereStr);
	}
	
	/**
	 * 复制上级单位的档案目录
	 * @param paramBean 
	 * @return
	 */
	public OutBean copyParDir(ParamBean paramBean){
		UserBean userBean = Context.getUserBean();
		DeptBean deptBean = userBean.getODeptBean();
		String odept = deptBean.getODeptCode();
		
		//判断本机构是否存在目录
		List<Bean> dirBean = ServDao.finds(paramBean.getServId(), new SqlBean().and("S_ODEPT", odept));
		
		// Copying runs only into an organization with no directories at all.
		if(dirBean.size() > 0){
			return new OutBean().setError("本机构已经存在目录，不能复制上级公司目录");
		}
		
		String pCode = deptBean.getPcode();
		List<Bean> listBean = ServDao.finds(paramBean.getServId(), new Bean().set("_WHERE_",
				" and S_ODEPT='" + pCode + "' order by DIR_LEVEL,DIR_SORT desc "));
		
		HashMap<String, String> hashMap = new HashMap<>();
		
		if(listBean.size() == 0){
			return new OutBean().setError("上级公司没有目录");
		}
		
		// All new IDs are assigned before any record is written, so P_ID and CODE_PATH references
		// to any copied directory can be translated whatever its position in the list.
		for(int i=0; i < listBean.size(); i++){
			hashMap.put(listBean.get(i).getStr("DIR_ID"), Lang.getUUID());
		}

		for(int j=0; j < listBean.size(); j++){
			Bean bean = new Bean();
			String uID = listBean.get(j).getStr("DIR_ID");

			//创建档案目录
			bean.set("DIR_ID", hashMap.get(uID)).set("DIR_NAME", listBean.get(j).getStr("DIR_NAME"))
					.set("CAT_ID", listBean.get(j).getStr("CAT_ID"))
					.set("DIR_LEVEL", listBean.get(j).getStr("DIR_LEVEL"))
					.set("DIR_SORT", listBean.get(j).getStr("DIR_SORT"))
					.set("CODE_RULE_VAL", listBean.get(j).getStr("CODE_RULE_VAL"))
					.set("CODE_RULE_NAME", listBean.get(j).getStr("CODE_RULE_NAME"))
					.set("S_ODEPT", Context.getUserBean().getODeptCode())
					.set("CODE_PATH", codePath(hashMap, listBean.get(j).getStr("CODE_PATH")));
			
			// The user organization's fonds ID is stored on every copy, and any exception from the
			// lookup ends the copy with this message.
			try {
				String fondsinfo = DaFondsServ.getFonds(Context.getUserBean().getODeptCode()).getStr("FONDS_ID");
				bean.set("FONDS_ID", fondsinfo);
			}catch (Exception e){
				return new OutBean().setError("请设置本单位全宗信息！");
			}
			
			// Null or empty P_ID keeps the copy a root; otherwise the parent's new ID replaces the
			// old one.
			if(null==listBean.get(j).getStr("P_ID") || "".equals(listBean.get(j).getStr("P_ID"))){
				bean.set("P_ID", "");
			}else{
				bean.set("P_ID", hashMap.get(listBean.get(j).getStr("P_ID")));
			}

			ServDao.create(paramBean.getServId(), bean);
		}

		return new OutBean().setOk();
	}

	/**
	 * Drops the last character, the trailing "^", splits on "^", swaps each old ID for its new one
	 * and rejoins with a trailing "^". A^B^ becomes newA^newB^. A null or empty path gives an
	 * empty string.
	 */
	public String codePath(HashMap<String,String> map, String oldPath){
		String str = null;
		String selfCodePath = "";

		if(null==oldPath || "".equals(oldPath) ){
			return "";
		}else{
			str = oldPath.substring(0, oldPath.length()-1);

			String[] dirIDArr = str.split("\\^");

			for(int i = 0; i < dirIDArr.length; i++){
				selfCodePath = selfCodePath + map.get(dirIDArr[i]) + "^";
			}

			return selfCodePath;
		}

	}

}
