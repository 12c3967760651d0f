/*
 * After a relation record is first created, seeds one DA_ORIGINAL_RELATION_ITEM row for each field
 * of the service named in its FILE_SERV value. Each row copies SYS_ID, TABLE_NAME and SERV_ID from
 * the saved record. System, virtual and O_S_ fields are marked as unrelated.
 */
package com.rh.da.rel;

import com.rh.core.base.Bean;
import com.rh.core.serv.CommonServ;
import com.rh.core.serv.OutBean;
import com.rh.core.serv.ParamBean;
import com.rh.core.serv.ServDao;
import com.rh.core.serv.ServDefBean;
import com.rh.core.serv.ServUtils;

import java.util.Map;

public class DaRelationServ extends CommonServ {
	public void afterSave(ParamBean paramBean, OutBean outBean) {
		// Runs only on insert, because initItemRel creates rows without checking for existing
		// ones.
		if( paramBean.getAddFlag() ) {
			initItemRel(outBean);
		}
	}

	/**
	 * 初始化所有字段关系数据
	 */
	private void initItemRel(OutBean outBean) {
		ServDefBean servDef =ServUtils.getServDef(outBean.getStr("FILE_SERV"));
		Map<String, Bean> items = servDef.getAllItems();
		for( String key : items.keySet() ) {
			Bean item = items.get( key );
			Bean addBean = new Bean();
			addBean.set( "R_ID", outBean.getId() );
			addBean.set( "SYS_ID", outBean.getStr( "SYS_ID" ) );
			addBean.set( "TABLE_NAME", outBean.getStr( "TABLE_NAME" ) );
			addBean.set( "SERV_ID", outBean.getStr( "SERV_ID" ) );
			addBean.set( "O_ITEM_CODE", key );
			addBean.set( "O_ITEM_NAME", item.getStr( "ITEM_NAME" ) );
			addBean.set( "S_FLAG", 1 ); //已关联
			setDefaultField( addBean, item, key );
			ServDao.create( "DA_ORIGINAL_RELATION_ITEM", addBean );
		}
	}

	private void setDefaultField( Bean addBean, Bean item, String itemCode ) {
		//系统前缀字段的，都作为未关联处理
		if( itemCode.startsWith( "S_" ) || itemCode.equals( "O_FLAG" ) ) {
			addBean.set( "S_FLAG", 2 );
		}
		if( item.getInt( "ITEM_TYPE" ) == 3 ) { //虚拟字段不处理
			addBean.set( "S_FLAG", 2 );
		}
		//O_S_开头的自定义字段，默认关联到去掉O_前缀的字段
		if( itemCode.startsWith( "O_S_" ) ) {
			addBean.set( "S_FLAG", 2 );
			addBean.set( "WEIZL_ITEM_CODE", itemCode.replaceFirst( "O_", "" ) );
			addBean.set( "WEIZL_ITEM_NAME", item.getStr( "ITEM_NAME" ).replaceFirst( "O_", "" ) );
		}

	}
}
