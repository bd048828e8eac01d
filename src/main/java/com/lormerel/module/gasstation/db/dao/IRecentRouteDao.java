/*
 * Contract for recent route storage as implemented by RecentRouteDaoImpl; update's map keys are
 * recent_route column names.
 */
package com.lormerel.module.gasstation.db.dao;

import java.util.List;
import java.util.Map;

public interface IRecentRouteDao<T> {
	/** 添加数据 */
	void insert(T t);

	/** 更新 */
	void update(String id, Map<String, String> args);

	/** 根据id删除数据 */
	void delete(String id);

	/** 删除所有数据 */
	void deleteAll();
	
	/** 查询所有的数据 */
	List<T> getAll();
	
	/** 获取缓存条数*/
	int count();
}
