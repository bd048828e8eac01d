/*
 * Declares operations on stored user token records, keyed by their uid; UserDataDaoImpl implements
 * them over SQLite.
 */
package com.lormerel.db;

import java.util.ArrayList;

public interface UserDataDao {


	public ArrayList<UserDataInfo> getAll();
	public UserDataInfo getById(String id);
	public void deleteById(String id);
	public void insert(UserDataInfo msgInfo);
	public void insertAll(ArrayList<UserDataInfo> msgInfos);
	public void deleteTableByType(int type);
	public void deleteTable();

	public void insertOrUpdate(UserDataInfo msgInfo);
}
