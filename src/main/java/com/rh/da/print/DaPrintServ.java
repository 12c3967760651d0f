/*
 * Gathers the rows behind the archive print pages. Every query starts from one condition: the
 * organisation-tree filter for PID, equality tests for the fields listed in ZI_DUAN, and the
 * current user's S_ODEPT. It runs against the service named by CUR_SERV_ID. On top of that base,
 * some methods build per-box or per-volume statistics with extra aggregate queries. Others group
 * rows in memory and rank secrecy, retention and year values by their dictionary ITEM_ORDER. For
 * volume services, the service holding the files inside a volume is the CUR_SERV_ID with its first
 * ten characters removed.
 */
package com.rh.da.print;

import com.rh.core.base.Bean;
import com.rh.core.base.Context;
import com.rh.core.org.UserBean;
import com.rh.core.serv.CommonServ;
import com.rh.core.serv.ParamBean;
import com.rh.core.serv.ServDao;
import com.rh.core.serv.ServDefBean;
import com.rh.core.serv.ServUtils;
import com.rh.core.serv.bean.SqlBean;
import com.rh.core.serv.dict.DictMgr;
import com.rh.da.DaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 打印页面取数据业务类.
 *
 */
public class DaPrintServ extends CommonServ{
    /**
     * 密级.
     */
    public static final String DICT_DA_SECRET = "DA_SECRET";
    /**
     * 年度.
     */
    public static final String DICT_DA_YEAR = "DA_YEAR";
    /**
     * 保管期限.
     */
    public static final String DICT_DA_MANAGE_TIME = "DA_MANAGE_TIME";

    /**
     * 组织树和所选字段的条件，字段须在服务中定义.
     * @param paramBean 请求参数
     * @return 查询条件
     */
    private StringBuilder treeAndFieldWhere(ParamBean paramBean) {
        // The service definition serves twice: it builds the tree condition and it checks which
        // requested field names really exist.
        ServDefBean sdb = ServUtils.getServDef(paramBean.getStr("CUR_SERV_ID"));
        StringBuilder where = new StringBuilder(DaUtils.getDaTreeWhere(paramBean.getStr("PID"), sdb));
        // Each ZI_DUAN name that is an item of the service adds an equality on the request value
        // of the same name, with quotes doubled. Example: ZI_DUAN "A,B" with only A defined and A
        // = x'y appends " and A='x''y' ".
        String [] ziDuan = paramBean.getStr("ZI_DUAN").split(",");
        if (StringUtils.isNotEmpty(paramBean.getStr("ZI_DUAN"))) {
            for (int i = 0; i < ziDuan.length; i++) {
                if (sdb.getItem(ziDuan[i]) != null) {
                    where.append(" and " + ziDuan[i] + "=" + "'" + paramBean.getStr(ziDuan[i]).replace("'", "''") + "' ");
                }
            }
        }
        return where;
    }

    /**
     * 获取盒号、文件卷内数据，共有方法.
     * @param paramBean 请求参数
     * @return List<Bean>
     */
    public List<Bean> juanOrHeList(ParamBean paramBean) {
        // Rows come sorted by DA_NUM. The ORDER BY sits at the end of the _WHERE_ text, so nothing
        // may be appended after it.
        String servId = paramBean.getStr("CUR_SERV_ID");
        /*
         * 组织树的条件
         */
        StringBuilder where = treeAndFieldWhere(paramBean);

        // 只能查询同机构的案卷，所有全宗号一样，但不能查询跨机构查询
        UserBean userBean = Context.getUserBean();
        where.append(" and S_ODEPT=" + "'" + userBean.getODeptCode() + "' ");

        where.append(" order by DA_NUM asc ");

        return ServDao.finds(servId, new Bean().set("_WHERE_", where));
    }
    /**
     * 盒号列表.
     * @param paramBean 请求参数
     * @return List<Bean>
     */
    public List<Bean> heHaoList(ParamBean paramBean) {
        String servId = paramBean.getStr("CUR_SERV_ID");
        /*
         * 组织树的条件
         */
        StringBuilder where = treeAndFieldWhere(paramBean);

        // 只能查询同机构的案卷，所有全宗号一样，但不能查询跨机构查询
        UserBean userBean = Context.getUserBean();
        where.append(" and S_ODEPT=" + "'" + userBean.getODeptCode() + "' ");

        where.append(" order by BOX_NUM asc ");

        // Returns one row per distinct BOX_NUM under the same conditions, in box order, and only
        // BOX_NUM is selected.
        return ServDao.finds(servId, new Bean().set("_SELECT_",
        		"DISTINCT BOX_NUM").set("_WHERE_", where));
    }
    /**
     * 获取件号的数量.
     * 
     * @param paramBean
     *            参数
     * @return 不重复件号的数量
     */
    public int daNumList(ParamBean paramBean) {
        String servId = paramBean.getStr("CUR_SERV_ID");
        /*
         * 组织树的条件
         */
        StringBuilder where = treeAndFieldWhere(paramBean);

        // 只能查询同机构的案卷，所有全宗号一样，但不能查询跨机构查询
        UserBean userBean = Context.getUserBean();
        where.append(" and S_ODEPT=" + "'" + userBean.getODeptCode() + "' ");
        where.append(" order by DA_NUM asc ");

        // The number of distinct DA_NUM values is the size of the fetched list, so each distinct
        // value costs one returned row.
        return ServDao.finds(servId, new Bean().set("_SELECT_", "DISTINCT DA_NUM").set("_WHERE_", where)).size();

    }
    /**
     * 打印移交卷内.
     * @param paramBean 请求参数
     * @return List<Bean>
     */
    public List<Bean> selectData(ParamBean paramBean) {
        String servId = paramBean.getStr("CUR_SERV_ID");
        List<Bean> heOrJuanBeans = juanOrHeList(paramBean);
        // A service id without DA_VOLUME returns the base rows directly. Otherwise the volume ids
        // found become a V_ID IN list for the child service, sorted by BOX_NUM.
        if (servId.indexOf("DA_VOLUME") < 0) {

            return heOrJuanBeans;
        } else {
            StringBuilder pkstrs = new StringBuilder();
            for (int j = 0; j < heOrJuanBeans.size(); j++) {
                pkstrs.append(heOrJuanBeans.get(j).getId()).append(",");
            }
            if (pkstrs.length() > 0) {
                // Drops the trailing comma, so ids 1, 2, 3 give "1,2,3" before the split.
                pkstrs.setLength(pkstrs.length() - 1);
            }
            // Example: a service id DA_VOLUME_ABC gives ABC as the child service.
            String servIdSub = servId.substring(10, servId.length());
            SqlBean sql = new SqlBean();
            sql.andIn("V_ID", pkstrs.toString().split(","));
            sql.asc("BOX_NUM");

            return ServDao.finds(servIdSub, sql);
        }
    }
    /**
     * 打印案卷目录.
     * @param paramBean 请求参数
     * @return List<Bean>
     */
    public List<Bean> muluForTerm(ParamBean paramBean) {
    	return juanOrHeList(paramBean);
    }
    /**
     * 备考表-盒，统计每盒的件数和页数.
     * 
     * @param paramBean 请求参数
     * @return List<Bean>
     */
    public List<Bean> beikaobiaoToHe(ParamBean paramBean) {
    	// Builds one bean per box: the count of DA_NUM and the sum of PAGE_COUNT, under the same
    	// tree, field and organisation conditions. The result keys are BOX_MUN, COUNT_DA_NUM and
    	// COUNT_YESHU.
    	List<Bean> beanList = new ArrayList<Bean>();
        String servId = paramBean.getStr("CUR_SERV_ID");
        // 树和字段的条件，与盒号列表相同
        StringBuilder where = treeAndFieldWhere(paramBean);
        UserBean userBean = Context.getUserBean();
        List<Bean> resultBean = this.heHaoList(paramBean);

        // Each box costs two aggregate queries; this where has no ORDER BY, so appendWhere can add
        // it safely.
        for (int i = 0; i < resultBean.size(); i++) {
            int numBox = resultBean.get(i).getInt("BOX_NUM");
            SqlBean sqlDaNum = new SqlBean();
            sqlDaNum.selects("count(DA_NUM) AS DA_NUM")
                    .and("S_ODEPT", userBean.getODeptCode())
                    .and("BOX_NUM", numBox)
                    .appendWhere(where.toString());
            Bean beanBoxNum = ServDao.find(servId, sqlDaNum);

            SqlBean sqlYeNum = new SqlBean();
            sqlYeNum.selects("sum(PAGE_COUNT) AS PAGE_COUNT")
                    .and("S_ODEPT", userBean.getODeptCode())
                    .and("BOX_NUM", numBox)
                    .appendWhere(where.toString());
            Bean beanYeNum = ServDao.find(servId, sqlYeNum);

            // A box is left out when either aggregate row comes back empty.
            if (!beanBoxNum.isEmpty() && !beanYeNum.isEmpty()) {
                Bean boxBean = new Bean();
                boxBean.set("BOX_MUN", numBox)
                        .set("COUNT_DA_NUM", beanBoxNum.getInt("DA_NUM"))
                        .set("COUNT_YESHU", beanYeNum.getInt("PAGE_COUNT"));
                beanList.add(boxBean);
            }
        }

        return beanList;
    }


    /**
     * 备考表-卷，统计每卷内文件的件数和页数.
     * 
     * @param paramBean 请求参数
     * @return List<Bean>
     */
    public List<Bean> beikaobiaoTojuanFile(ParamBean paramBean) {
    	// For each volume from juanOrHeList, counts DA_NUM and sums PAGE_COUNT of its
    	// child-service rows whose V_ID is the volume id. The volume TITLE is paired with the
    	// totals.
    	List<Bean> beanList = new ArrayList<Bean>();
    	
    	String servId = paramBean.getStr("CUR_SERV_ID");

    	// 案卷列表
    	List<Bean> dataBeans = this.juanOrHeList(paramBean);

    	// 卷内文件对应的服务
    	String servIdSub = servId.substring(10, servId.length());

    	for (int k = 0; k < dataBeans.size(); k++) {

    		SqlBean sqlJian = new SqlBean();
    		sqlJian.selects("count(DA_NUM) as DA_NUM").and("V_ID",
    				dataBeans.get(k).getId());
    		Bean zongjianshu = ServDao.find(servIdSub, sqlJian);

    		SqlBean sqlYeShu = new SqlBean();
    		sqlYeShu.selects("sum(PAGE_COUNT) as PAGE_COUNT").and("V_ID",
    				dataBeans.get(k).getId());
    		Bean zongYeShu = ServDao.find(servIdSub, sqlYeShu);

    		if (!zongjianshu.isEmpty() && !zongYeShu.isEmpty()) {
    			Bean juanBean = new Bean();
    			juanBean.set("JUAN_TITLE", dataBeans.get(k).getStr("TITLE"))
                         .set("COUNT_JIAN_HAO", zongjianshu.getInt("DA_NUM"))
                         .set("COUNT_YE_SHU", zongYeShu.getInt("PAGE_COUNT"));
    			beanList.add(juanBean);
    		}
    	}

    	return beanList;
    }
	/*
	 * 返回空列表.
	 */
	public List<Bean> mapTojuan(HashMap<Integer, List<Bean>> hashMap) {
		// Ignores its argument and always returns a new empty list.
		List<Bean> beanList = new ArrayList<Bean>();

		return beanList;
	}
	
	

    /**
     * 封面-盒.
     * @param paramBean 请求参数
     * @return List<Bean>
     */

    public List<Bean> mianForHe(ParamBean paramBean) {
    	// Groups the selected rows by BOX_NUM and builds one cover bean per box. Each bean carries
    	// the row count, the page total, the highest secrecy and retention by dictionary order,
    	// and the year and fonds name of the box's first row. CAT_NAME is taken from the request.
    	List<Bean> listBean = new ArrayList<Bean>();
    	List<Bean> wenjianList = this.juanOrHeList(paramBean);
        // 建立相同盒号.
        HashMap<Integer, List<Bean>> wenjianMap = new HashMap<Integer, List<Bean>>();
        //同一盒号，封装在盒的map，hehao为key，hehao相同放在同一个List的value
        for (int i = 0; i < wenjianList.size(); i++) {
            if (wenjianMap.containsKey(wenjianList.get(i).getInt("BOX_NUM"))) {
                List<Bean> beanList = wenjianMap.get(wenjianList.get(i).getInt("BOX_NUM"));
                beanList.add(wenjianList.get(i));
                wenjianMap.put(wenjianList.get(i).getInt("BOX_NUM"), beanList);
            } else {
                List<Bean> newList = new ArrayList<Bean>();
                newList.add(wenjianList.get(i));
                wenjianMap.put(wenjianList.get(i).getInt("BOX_NUM"), newList);
            }
        }

        // HashMap keys come out in no set order, so the output list is not sorted by box number.
        Iterator<Integer> iterator = wenjianMap.keySet().iterator();
        //对于每个盒遍历
        while (iterator.hasNext()) {
        	Bean fengmianInfo = new Bean();
            // 盒号
            int hehao = iterator.next();
            // 得到当前盒里面同一hehao相同放在同一个ArrayList的对象
            List<Bean> beans = wenjianMap.get(hehao);
            // 页数
            int countPageCount = 0;
            // Example: a box with rows of 3 and 5 pages gives COUNT_PAGE 8 and COUNT_JIAN 2.
            for (int j = 0; j < beans.size(); j++) {
                countPageCount += beans.get(j).getInt("PAGE_COUNT");
            }
            // 获取同盒同密级
            List<String> daSecretList = getDistinctValue(beans, "SECRET");
            // 字典
            HashMap<String, Integer> daSecretMap = getDictMap(DICT_DA_SECRET);
            fengmianInfo.set("DA_SECRET", compareMaxValue(daSecretList, daSecretMap));
            
            
            // 获取同盒保管期限
            List<String> daTermList = getDistinctValue(beans, "DA_TERM");
            // 字典
            HashMap<String, Integer> termMap = getDictMap(DICT_DA_MANAGE_TIME);
            fengmianInfo.set("DA_TERM", compareMaxValue(daTermList, termMap));
            fengmianInfo.set("BOX_NUM", hehao)
                        .set("COUNT_JIAN", beans.size())
                        .set("COUNT_PAGE", countPageCount)
            			.set("DA_YEAR", beans.get(0).getStr("DA_YEAR"))
            			.set("FONDS_NAME", beans.get(0).getStr("FONDS_NAME"))
            			.set("CAT_NAME", paramBean.getStr("CAT_NAME"));
            listBean.add(fengmianInfo);
        }
        return listBean;
    }
    /**
	 * 封面-案卷.
     * @param paramBean 请求参数
     * @return List<Bean>
	 */
	public List<Bean> mianForJuanFile(ParamBean paramBean) {
		// Copies five fields of each volume into a new bean, in the volume order of juanOrHeList.
		List<Bean> listBean = new ArrayList<Bean>();
		//案卷列表List<Bean>
		List<Bean> juanBeans = this.juanOrHeList(paramBean);
		for (int i = 0; i < juanBeans.size(); i++) {
			Bean bean = new Bean();
			bean.set("TITLE", juanBeans.get(i).getStr("TITLE"))
                .set("SECRET", juanBeans.get(i).getStr("SECRET"))
                .set("DA_TERM", juanBeans.get(i).getStr("DA_TERM"))
                .set("FONDS_NAME", juanBeans.get(i).getStr("FONDS_NAME"))
                .set("DA_YEAR", juanBeans.get(i).getStr("DA_YEAR"));
			listBean.add(bean);
		}
		return listBean;
	}
	
	
    /**
     * 将字典的数据转换成Map集合.
     * 
     * @param dictName
     *            字典名称
     * @return HashMap<String, Integer>
     */
    public HashMap<String, Integer> getDictMap(String dictName) {
        // Maps each item name to its ITEM_ORDER; if two items share a name, the later one wins.
        HashMap<String, Integer> dictMap = new HashMap<String, Integer>();
        // 字典
        Bean dictBean = DictMgr.getDict(dictName);
        // 字典项
        List<Bean> dictList = DictMgr.getItemList(dictBean);
        for (int i = 0; i < dictList.size(); i++) {
            dictMap.put(dictList.get(i).getStr("ITEM_NAME"), dictList.get(i)
                    .getInt("ITEM_ORDER"));
        }
        return dictMap;
    }

    /**
     * 获取数据中指定字段不相同的值.
     * 
     * @param beans
     *            数据
     * @param ziduan
     *            字段名
     * @return List<String> 不重复的值
     */
    public List<String> getDistinctValue(List<Bean> beans, String ziduan) {

        List<String> valueList = new ArrayList<String>();
        // Seeds the list with the first row's value, so callers pass a non-empty list.
        valueList.add(beans.get(0).getStr(ziduan));
        for (int k = 0; k < beans.size(); k++) {
            String value = beans.get(k).getStr(ziduan);
            // A value is appended only after it has been compared with every kept value without a
            // match; first-seen order is preserved. Example: A, B, A, C gives [A, B, C].
            for (int u = 0; u < valueList.size(); u++) {
                if (value.equals(valueList.get(u))) {
                    break;
                } else {
                    if (u == valueList.size() - 1) {
                        valueList.add(value);
                        break;
                    }
                }
            }
        }
        return valueList;
    }
    
    /**
	 * 按字典排序取最大值.
	 * @param strList 集合
	 * @param dictMap 字典
	 * @return String 最大值
	 */
	public String compareMaxValue(List<String> strList,
			HashMap<String, Integer> dictMap) {
		String maxValue = "";
		int maxOrder = 0;
		for (int i = 0; i < strList.size(); i++) {
			String str = strList.get(i);
			// Null and empty values are skipped; every other value must be a key of dictMap, since
			// its order is unboxed.
			if (null == str || "".equals(str)) {
				continue;
			}
			int order = dictMap.get(strList.get(i));
			// Only an order above 0 can be picked, so if all orders are 0 or below the result is
			// "". Example: orders A=1, B=3 return B.
			if (order > maxOrder) {
				maxOrder = order;
				maxValue = strList.get(i);
			}
		}
		return maxValue;
	}
    
    /**
	 * 打印机备表-盒.
     * @param paramBean 请求参数
     * @return List<Bean>
	 */
	public List<Bean> jibeiForHe(ParamBean paramBean) {
		// Prints the same per-box data as the box cover.
		return this.mianForHe(paramBean);
	}
	/**
	 * 机备-卷.
     * @param paramBean 请求参数
     * @return List<Bean>
	 */
	public List<Bean> jibeiForJuan(ParamBean paramBean) {
		return this.mianForJuanFile(paramBean);
	}
	/**
	 * 打印机备-件.
     * @param paramBean 请求参数
     * @return List<Bean>
	 */
	public List<Bean> jibeiForJian(ParamBean paramBean) {
		// The item-level pages use the plain base rows sorted by DA_NUM.
		return this.juanOrHeList(paramBean);
	}

    /**
   	 * 封面-件.
   	 * @param paramBean 请求参数
     * @return List<Bean>
   	 */
	public List<Bean> mianForJian(ParamBean paramBean) {
		return this.juanOrHeList(paramBean);
	}
    /**
   	 * 机备-短.
   	 * @param paramBean 请求参数
     * @return List<Bean>
   	 */
	public List<Bean> jiBei(ParamBean paramBean) {
        // Builds one bean per box with its smallest and largest DA_NUM, the highest year and
        // retention by dictionary order, and the first row's fonds name. The box count and the
        // distinct item count of the whole selection are repeated in every bean.
        String servId = paramBean.getStr("CUR_SERV_ID");
        /*
         * 组织树的条件
         */
        StringBuilder where = treeAndFieldWhere(paramBean);
        List<Bean>  listBean =  new ArrayList<Bean>();
        UserBean userBean = Context.getUserBean();
	    // 盒号列表
        List<Bean> boxNumList = this.heHaoList(paramBean);
        //盒的数量
        int boxNumCount = boxNumList.size();
        //件的数量
        int daNumCount = daNumList(paramBean);
        // Each box costs one aggregate query and one row query, and each dictionary is reloaded
        // per box.
        for (int i = 0; i < boxNumList.size(); i++) {
        	Bean bean = new Bean();
            // 盒号
            int numBox = boxNumList.get(i).getInt("BOX_NUM");
            // 件号
           SqlBean sqlDaNum = new SqlBean();
           sqlDaNum.selects("MAX(DA_NUM) AS MAX_NUM,MIN(DA_NUM) AS MIN_NUM ")
                  .and("S_ODEPT", userBean.getODeptCode())
                  .and("BOX_NUM", numBox)
                  .appendWhere(where.toString());
           Bean beanDaNum = ServDao.find(servId, sqlDaNum);
            
          
            // 当前盒内的数据
            SqlBean sqlBox = new SqlBean();
            sqlBox.and("S_ODEPT", userBean.getODeptCode())
                 .and("BOX_NUM", numBox)
                 .appendWhere(where.toString());
            List<Bean> dataBeans = ServDao.finds(servId, sqlBox);
            // A box with an empty aggregate or no rows gets no bean, but COUNT_BOX still includes
            // it.
            if (!beanDaNum.isEmpty() && !dataBeans.isEmpty()) {
            	 	
                List<String> daYearList = getDistinctValue(dataBeans, "DA_YEAR");
                // 字典
                HashMap<String, Integer> daYearMap = getDictMap(DICT_DA_YEAR);
               
                // 获取同盒保管期限
                List<String>daTermList = getDistinctValue(dataBeans, "DA_TERM");
                // 字典
                HashMap<String, Integer> daTermMap = getDictMap(DICT_DA_MANAGE_TIME);
      
                
                bean.set("BOX_NUM", numBox)
                    .set("COUNT_BOX", boxNumCount)
                    .set("COUNT_DA", daNumCount)
                    .set("MAX_DA_NUM", beanDaNum.getInt("MAX_NUM"))
                    .set("MIN_DA_NUM", beanDaNum.getInt("MIN_NUM"))
                    .set("DA_YEAR", compareMaxValue(daYearList, daYearMap))
                    .set("DA_TERM", compareMaxValue(daTermList, daTermMap))
                    .set("FONDS_NAME", dataBeans.get(0).getStr("FONDS_NAME"));
                
                listBean.add(bean);
           
            } 
        }
		
		return listBean;
	}
     
}
