/*
 * Builds the DA_DIR_MANAGE archive directory tree for a tree control, one level per request.
 * getItems first sets a thread-scoped S_ODEPT condition and reads the service suffix from the
 * Referer header. A LEVEL of 0 builds the root tree; deeper levels return dictionary children or,
 * for directories with a SUB_DIR_STRUC rule, nodes made from the distinct values of one field in
 * the category's service. Each such node's ID encodes its path as parent ID, "___", field, "___",
 * encoded value, "____", which later requests parse to find the directory and the next field.
 * servSuffix is instance state that setServSuffix fills before distinctFieldValue reads it.
 */
package com.rh.da.dir;

import com.rh.core.base.Bean;
import com.rh.core.base.Context;
import com.rh.core.serv.ParamBean;
import com.rh.core.serv.ServDao;
import com.rh.core.serv.ServDefBean;
import com.rh.core.serv.ServUtils;
import com.rh.core.serv.dict.DictItems;
import com.rh.core.serv.dict.DictMgr;
import com.rh.core.util.RequestUtils;
import com.rh.core.util.lang.Assert;
import com.rh.da.DaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 获取列表清单二级的枚举字段，根据某一个枚举字段的值作为一个枚举对照项
 * <p>
 */
public class ExtSubDirDict implements DictItems {
	public static final String DA_DIR_TREE_DICT = "DA_DIR_MANAGE";
	public static final String CHILD_STR = "CHILD";
	// 分隔符
	public static final String SEPERATE_TREE_NODE = "___";
	/**
	 * Four underscores close every generated node ID. Because this contains the three-underscore
	 * separator, an indexOf check for "___" also matches generated nodes.
	 */
	public static final String SEPERATE_TREE_NODE_BWTWEEN = "____";
	// 用来区分是平台与已归档的档案目录
	private String servSuffix = ""; 
	/**
	 * PID:父ID，LEVEL:根节点加载层级，DICT_ID:树形控件必须节点ID这边找不到，
	 * @param paramBean 
	 */	
	@Override
	public Bean getItems(ParamBean paramBean) {
		// 取服务后缀
		setServSuffix(paramBean);

		// PID为空表示加载根节点，否则加载其子节点
		String pid = paramBean.getStr("PID");
		//单位ID条件
		Assert.notNull(Context.getThreadStr("THREAD_DICT_EXT_WHERE"));
		//默认为当前用户所在机构下的档案库目录结构
		if(Context.isEmpytyThread("THREAD_DICT_EXT_WHERE")) {			
			// Each later step may overwrite this condition, so the last one that applies wins:
			// user org, then ODEPT_CODE, then the clicked directory's org, then _extWhere.
			String extWhere = " AND S_ODEPT = '"+Context.getUserBean().getODeptCode()+"'";
			Context.setThread("THREAD_DICT_EXT_WHERE", extWhere);
		}
		if(paramBean.isNotEmpty("ODEPT_CODE")){
			String extWhere = " AND S_ODEPT = '"+paramBean.getStr("ODEPT_CODE").replace("'", "''")+"'";
			Context.setThread("THREAD_DICT_EXT_WHERE", extWhere);
		}
		//如果有值，表示已经被点击过
		if(pid.length()>0) {
			String dirId=pid;
			// For a generated node such as D1___YEAR___enc____, the directory ID is the text
			// before the first separator, D1.
			if(pid.indexOf(SEPERATE_TREE_NODE)>0) {
				dirId = pid.substring(0,pid.indexOf(SEPERATE_TREE_NODE));
			}
			Bean dirBean = ServDao.find("DA_DIR",dirId);
			String extWhere = " AND S_ODEPT = '"+dirBean.getStr("S_ODEPT")+"'";
			Context.setThread("THREAD_DICT_EXT_WHERE", extWhere);
		}
		
		// Levels handed to child nodes are one deeper than the requesting node.
		int layer = paramBean.getInt("LEVEL") + 1;
		//传入了过滤条件时以传入的条件为准
		if (!paramBean.isEmpty("_extWhere")) {
			String where = DaUtils.checkPageWhere(RequestUtils.decodeStr(paramBean.getStr("_extWhere")));
			Context.setThread("THREAD_DICT_EXT_WHERE", where);
		}
		Bean rootBean = new Bean();
		List<Bean> dictTrees = null;
		// LEVEL above 0 means a node is being expanded. Plain dictionary children are used unless
		// there are none or pid is a generated node; then the SUB_DIR_STRUC rule supplies them.
		if (paramBean.getInt("LEVEL") > 0) {
			dictTrees = DictMgr.getTreeList(DA_DIR_TREE_DICT, pid, 1);
			if (dictTrees.size() > 0 && pid.indexOf(SEPERATE_TREE_NODE_BWTWEEN) == -1) {
				for (Bean item : dictTrees) {
					item.set("LEVEL", paramBean.getInt("LEVEL") + 1);
					if (item.isNotEmpty("SUB_DIR_STRUC")) {
						// An empty CHILD list marks the node as expandable so the control requests
						// its children later.
						item.set(CHILD_STR, new ArrayList<Bean>());
					}
				}
			} else {
				dictTrees = handleRuleTree(layer, pid,dictTrees);
			}
			rootBean.set(CHILD_STR, dictTrees);
		} else {
			initMultiTree(layer, pid, rootBean);
		}
		return rootBean;
		
	}

	/**
	 * 根据子目录结构规则来加载子节点
	 * @param layer
	 * @param pid
	 * @param dictTrees
	 * @return
	 */
	private List<Bean> handleRuleTree(int layer, String pid, List<Bean> dictTrees) {
		//pid的父ID
		String dirPid = pid;
		//如果当前pid已经展开了，则取得父节点
		if (pid.indexOf(SEPERATE_TREE_NODE_BWTWEEN) > 0) {
			// Reduces a generated pid to its owning directory ID, the part before the first "___".
			dirPid = pid.substring(0, pid.indexOf(SEPERATE_TREE_NODE));
		}
		//档案目录结构的设置
		Bean item = DictMgr.getItem(DA_DIR_TREE_DICT,dirPid);
		//档案目录
		if(item.isNotEmpty("SUB_DIR_STRUC")) {
			String ruleStr = item.getStr("SUB_DIR_STRUC");
			String fields[] = DaUtils.getFieldArray(ruleStr);
			//取pid的父字段,
			String pField = getPfieldByTreeId(pid);
			boolean existSubDir = true;
			//默认取第一个字段
			String queryField = fields[0];
			//查询字段中字段
			if(pid.indexOf(SEPERATE_TREE_NODE)>0) {
				//找到父字段，取其紧接其后的字段
				for(int i=0;i<fields.length;i++) {
					String field = fields[i];
					if(field.equals(pField)) {
						// The field after the parent's field is queried. With fields [YEAR, MONTH,
						// TYPE] and pField YEAR, queryField becomes MONTH.
						queryField=fields[i+1];
					}
				}
				//如果下一个是当前目录结构最末字段则认为子节点就是文件了
				if(queryField.equals(fields[fields.length-1])) {
					// When the queried field is the last in the rule, the new nodes get no CHILD
					// list and are leaves.
					existSubDir=false;
				}
			} else {
				//如果已经到了根目录结构，就是一个字段就是文件
				if(fields.length==1) {
					// A rule with a single field yields leaf nodes directly under the directory.
					existSubDir =false ;
				}
			}
			//目录对应的服务ID
			Bean catBean = ServDao.find("DA_CATEGORY", item.getStr("CAT_ID"));
			String dirCatServ = catBean.getStr("SERV_ID");
			// The category's SERV_ID is the base service; distinctFieldValue appends the suffix to
			// it.
			dictTrees = addSubNodes(queryField,dirCatServ,layer,pid,existSubDir);
		}
		return dictTrees;
	}

	/**
	 * 初始化树形结构，添加字段到树
	 * @param layer
	 * @param pid
	 * @param rootBean 
	 */
	private void initMultiTree(int layer, String pid, Bean rootBean) {
		//档案目录结构字典信息
		List<Bean> dictTrees = DictMgr.getTreeList(DA_DIR_TREE_DICT, 1);
		// Root nodes start at LEVEL 1, and recuTreeNode numbers their descendants from there.
		for (Bean dirTree : dictTrees) {
			dirTree.set("LEVEL", 1);
			//递归设置子节点层级
			recuTreeNode(dirTree, layer, pid);
		}
		//树形控件用到的参数
		rootBean.set(CHILD_STR, dictTrees);
		// These keys describe the dictionary itself to the tree control, with children under
		// CHILD.
		rootBean.set("DICT_ID", "@com.rh.da.dir.ExtSubDirDict");
		rootBean.set("DICT_DIS_LAYER", "1");
		rootBean.set("ID", "danganTree");
		rootBean.set("DICT_DIS_ID", "danganTree");
		rootBean.set("DICT_NAME", "档案目录结构");
		rootBean.set("DICT_TYPE", "2");
	}

	/**
	 * 根据树的ID找到它的父字段
	 * @param pTreeId
	 * @return
	 */
	private String getPfieldByTreeId(String pTreeId) {
		// Seven underscores ("____" followed by "___") appear only when a generated ID has another
		// generated segment after it. For D1___YEAR___enc_______MONTH___enc2____ the last segment
		// is MONTH___enc2____ and the text before its first "___" is MONTH.
		if(pTreeId.indexOf(SEPERATE_TREE_NODE_BWTWEEN+SEPERATE_TREE_NODE)>0) {
			String fields[] = pTreeId.split(SEPERATE_TREE_NODE_BWTWEEN+SEPERATE_TREE_NODE);
			String theLast = fields[fields.length-1];
			
			return theLast.substring(0,theLast.indexOf(SEPERATE_TREE_NODE));
		} 
		// With one generated segment, D1___YEAR___enc____ splits on "____" to D1___YEAR___enc, and
		// its second "___" part is YEAR.
		String fields[] = pTreeId.split(SEPERATE_TREE_NODE_BWTWEEN);
		String field= fields[fields.length-1];
		if(field.indexOf(SEPERATE_TREE_NODE)>0) {
			return field.split(SEPERATE_TREE_NODE)[1];
		}
		return field;
	}

	/**
	 * Marks rule directories as expandable. Under the requested node, or under every node when pid
	 * is empty, it numbers children as parent LEVEL plus one and descends into expandable children
	 * deeper than layer. With a non-empty pid only the matching node's direct children are
	 * numbered, since their IDs differ from pid.
	 */
	private void recuTreeNode(Bean treeNode, int layer, String pid) {
		if (treeNode.isNotEmpty("SUB_DIR_STRUC")) {
			treeNode.set(CHILD_STR, new ArrayList<Bean>());
		}
		//找到了被点击的根节点（档案库）
		if (treeNode.getStr("ID").equals(pid) || StringUtils.isEmpty(pid)) {
			List<Bean> treeNodes = treeNode.getList(CHILD_STR);
			for (Bean node : treeNodes) {
				node.set("LEVEL", treeNode.getInt("LEVEL") + 1);
				//根据层数来递归
				if (node.containsKey(CHILD_STR) && node.getInt("LEVEL") > layer ) {
					recuTreeNode(node, layer, pid);
				}
			}
			return;
		}
	}
	
	/**
	 * 按字段的不重复值给档案库添加树节点
	 *  
	 * @param curField,当前层字段
	 * @param dirCatServ，父节点档案库服务
	 * @param layer,要展开的层数
	 * @param existSubRule
	 * 
	 * 
	 * @return
	 */
	private List<Bean> addSubNodes(String curField,String dirCatServ,int layer,String pTreeId,boolean existSubRule) {
		List<Bean> child = new ArrayList<Bean>();
		List<Bean> fieldValues = distinctFieldValue(dirCatServ,curField,pTreeId);
		for(Bean fieldValue:fieldValues) {
			String value = fieldValue.getStr(curField);
			// Records with an empty value for the field produce no node.
			if(StringUtils.isEmpty(value)) {
				continue;
			}
			Bean newNode = new Bean();
			newNode.set("LEVEL", layer+1);
			newNode.set("NAME", value);
			newNode.set("PID", pTreeId);
			String encryStr = DaUtils.encryTreeNodeStr(value);
			// Appending to pTreeId keeps the whole path in the ID, so getPfieldByTreeId and
			// DaUtils.getDaTreeWhere can recover each chosen field and value.
			String id=pTreeId+SEPERATE_TREE_NODE+curField+SEPERATE_TREE_NODE+encryStr+SEPERATE_TREE_NODE_BWTWEEN;
			newNode.set("ID", id);
			if(existSubRule) {
				newNode.set(CHILD_STR, new ArrayList<Bean>());
			}
			child.add(newNode);
		}
		return child;
	}

	private List<Bean> distinctFieldValue(String catServ,String field,String treeId) {
		// With base service ABC and suffix _ARCH, the query runs on ABC_ARCH.
		String dirCatServ=catServ+getServSuffix();
		Bean sqlBean = new Bean();
		//查询字段的不重复值
		sqlBean.set("_SELECT_", "DISTINCT "+field);
		ServDefBean serv = ServUtils.getServDef(dirCatServ);
		// DaUtils.getDaTreeWhere builds the condition from the tree ID, so only records under the
		// clicked path contribute distinct values.
		String where = DaUtils.getDaTreeWhere(treeId,serv);
		sqlBean.set("_WHERE_", where);
		List<Bean> distinctFields = ServDao.finds(dirCatServ, sqlBean);
		return sortDistinctItems(field, serv, distinctFields);
	}
	/**
	 * 排序DISTINCT后的字段，按枚举ID的定义
	 * @param field
	 * @param serv
	 * @param distinctFields
	 * @return
	 */
	private List<Bean> sortDistinctItems(String field, ServDefBean serv,List<Bean> distinctFields) {
		Bean item = serv.getItem(field);
		String dictCode = item.getStr("DICT_ID");
		Bean dictObj = DictMgr.getDict(dictCode);
		if(null == dictObj) {
			return distinctFields;
		}
		List<Bean> rtnList = new ArrayList<Bean>();
		HashMap<String,Bean> distinctMap = new HashMap<String,Bean>();
		for(Bean distinctItem:distinctFields) {
			// The first record seen for each value is kept, keyed by the value.
			if(!distinctMap.containsKey(distinctItem.getStr(field))) {
				distinctMap.put(distinctItem.getStr(field), distinctItem);
			}
		}
		//列表型枚举
		if(dictObj.getInt("DICT_TYPE")==1) {
			// Clears the thread condition set in getItems before the dictionary's item list is
			// read.
			Context.setThread("THREAD_DICT_EXT_WHERE", "");
			//本枚举字段按枚举的定义进行排序
			List<Bean> allItems = DictMgr.getItemList(dictObj);
			// The result follows the dictionary's item order, and values that are not item codes
			// are dropped. With items 01, 02, 03 and distinct values 03, 01, 99, the result is 01,
			// 03.
			for(Bean itemInAll:allItems) {
				if(distinctMap.containsKey(itemInAll.getStr("ITEM_CODE"))) {
					rtnList.add(distinctMap.get(itemInAll.getStr("ITEM_CODE")));
				}
			}
		} else {
			//其他枚举（如树形）不排序
			return distinctFields;
		}
		return rtnList;
	}

	//枚举ID
	@Override
	public String getDictId(ParamBean paramBean) {
		return DA_DIR_TREE_DICT;
	}
	
	public String getServSuffix() {
		return servSuffix;
	}

	/**
	 * 根据请求来源取服务后缀
	 * @param paramBean
	 */
	private void setServSuffix(ParamBean paramBean) {
		String referer = StringUtils.defaultString(Context.getRequest().getHeader("Referer"));
		
		// If the Referer contains neither marker, servSuffix keeps its previous value, which is
		// empty on a new instance.
		if(referer.indexOf("_PLAT")>0) {
			servSuffix = "_PLAT";
		} else if(referer.indexOf("_ARCH")>0) {
			servSuffix = "_ARCH";
		}
	}
	
}
