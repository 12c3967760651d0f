/*
 * Stand-in for the platform (com.rh.core), not the real one: only what the archive module calls.
 */
package com.rh.core.serv.dict;

import com.rh.core.base.Bean;
import com.rh.core.serv.ParamBean;

/**
 * 自定义字典：由类给出字典项。
 */
public interface DictItems {
	Bean getItems(ParamBean paramBean);

	String getDictId(ParamBean paramBean);
}
