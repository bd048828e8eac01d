/*
 * Generic insert, update and delete contract keyed by a string id, with update columns given as a
 * map.
 */
package com.lormerel.module.gasstation.db.base;

import java.util.Map;

public interface IGasStationDao<T> {
	/** 添加数据 */
	void insert(T t);

	/** 更新 */
	void update(String id, Map<String, Object> args);

	/** 根据id删除数据 */
	void delete(String id);

	/** 删除所有数据 */
	void deleteAll();
}
