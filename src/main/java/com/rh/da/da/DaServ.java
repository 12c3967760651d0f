/*
 * Builds a record's code prefix from its directory's CODE_RULE_VAL, taking each listed field from
 * the record and swapping dictionary names for their codes.
 */
package com.rh.da.da;

import com.rh.core.base.Bean;
import com.rh.core.serv.CommonServ;
import com.rh.core.serv.ServDao;
import com.rh.core.serv.ServDefBean;
import com.rh.core.serv.ServUtils;
import com.rh.core.serv.dict.DictMgr;
import com.rh.da.DaUtils;

/**
 * 档案服务
 */
public class DaServ extends CommonServ {

	/**
	 * 按目录的档号规则取档号前缀：CODE_RULE_VAL 为逗号分隔的字段编码，每段取档案的字段值，
	 * 字段有字典且字典中有该名称的项时取其编码，各段以“-”相接并以“-”结尾，如 J001-2017-Y-
	 * @param bean 档案数据，P_ID 为目录，serv 为档案的服务ID
	 * @return 档号前缀，目录没有规则时为空串
	 */
	public String selectDicVal(Bean bean) {
		// The rule comes from the directory named by P_ID, not from the record itself.
		Bean dirBean = ServDao.find("DA_DIR", bean.getStr("P_ID"));
		if (dirBean.isEmpty("CODE_RULE_VAL")) {
			return "";
		}
		ServDefBean servDef = ServUtils.getServDef(bean.getStr("serv"));
		StringBuilder code = new StringBuilder();
		for (String field : DaUtils.getFieldArray(dirBean.getStr("CODE_RULE_VAL"))) {
			String value = bean.getStr(field);
			Bean item = servDef.getItem(field);
			// A field the service does not define, or one without a dictionary, keeps its raw
			// value.
			Bean dict = item == null ? null : DictMgr.getDict(item.getStr("DICT_ID"));
			if (dict != null) {
				for (Bean dictItem : DictMgr.getItemList(dict)) {
					// The first item whose name equals the value wins; with no match the value is
					// kept as is.
					if (dictItem.getStr("ITEM_NAME").equals(value)) {
						value = dictItem.getStr("ITEM_CODE");
						break;
					}
				}
			}
			// A dash follows every segment, so a number appended to the result comes after a dash.
			code.append(value).append("-");
		}
		return code.toString();
	}
}
