/*
 * Service hooks for field-relation items. beforeSave splits a combined WEIZL_ITEM value into a
 * code and a name. getServItem lists the mappable fields of the service named by SERV_ID, sorted
 * by field code.
 */
package com.rh.da.rel;

import com.rh.core.base.Bean;
import com.rh.core.serv.CommonServ;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;
import com.rh.core.serv.ServDefBean;
import com.rh.core.serv.ServUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class DaRelationItemServ extends CommonServ{
	public void beforeSave(ParamBean paramBean){
		// indexOf > 0 requires a dash that is not the first character. split with limit -1 keeps
		// empty parts, so "A-B-C" saves code A and name B and drops C, while "A-" saves an empty
		// name.
		if( paramBean.isNotEmpty( "WEIZL_ITEM" ) && paramBean.getStr("WEIZL_ITEM").indexOf("-")>0  ){
			String orginalStr = paramBean.getStr("WEIZL_ITEM");
			String[] dataStrs = orginalStr.split("-", -1);
			paramBean.set("WEIZL_ITEM_CODE", dataStrs[0]);
			paramBean.set("WEIZL_ITEM_NAME", dataStrs[1]);
		}
	}
	//DA_ORIGINAL_FILE_HT.DA_CODE ==> DA_MOVABLE_FILE.DA_CODE
	//DA_ORIGINAL_FILE_HT.O_ITEM1 ==> DA_MOVABLE_FILE_MIAN.ITEM1
	public OutBean getServItem(ParamBean paramBean) {
		OutBean outBean = new OutBean();
		//为创建过滤出所有的来自库表的系统字段，含流程字段
		ServDefBean servDef =ServUtils.getServDef(paramBean.getStr("SERV_ID"));
		LinkedHashMap<String, Bean> itemAll = servDef.getAllItems();
		List<Bean> resultBean = new ArrayList<Bean>();
		Iterator<String> iterator = itemAll.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			Bean itemBean = itemAll.get(key);
			if(itemBean.getInt("ITEM_TYPE") == 3) { //虚拟字段不处理
	    	   continue;
			}
			// A field is kept only if ITEM_HIDDEN equals 2 or its key starts with S_WF. Virtual
			// fields (ITEM_TYPE 3) were already dropped above, including virtual S_WF fields.
			if(itemBean.getInt("ITEM_HIDDEN") != 2) {		    		  
				  if(!key.startsWith("S_WF")) {
					  continue;
				  }
		    }
			Bean nameCodeBean = new Bean();
			//还是以ITEM_CODE作为原始字段编码
			nameCodeBean.set("ITEM_CODE", key);
			nameCodeBean.set("ITEM_NAME", itemBean.getStr("ITEM_NAME"));
			resultBean.add(nameCodeBean);
		}
		// 将该列表按ITEM_CODE进行重新排序
		sort(resultBean, "ITEM_CODE");
		outBean.setData(resultBean);
		return outBean;
	}
	//根据指定的字段进行排序
	private void sort(List<Bean> list, final String sortField) {
		// Sorts ascending by the field's text using String.compareTo, which is code-point order
		// with upper case before lower. Equal values return 0, and since Collections.sort is
		// stable they keep their earlier order.
		Collections.sort(list, new Comparator<Bean>() {
		@Override
		public int compare(Bean item1, Bean item2) {
			if (item1.getStr(sortField).compareTo(item2.getStr(sortField)) > 0) {
				return 1;
				} else if (item1.getStr(sortField).compareTo(item2.getStr(sortField)) < 0) {
					return -1;
					}
				return 0;
				}
			});
	}
}
