/*
 * Gives the rest of the app one entry point to the gas-station tables: a lazily created singleton
 * that holds one RecentRouteDaoImpl and one HistoryPositionDaoImpl and forwards each call to them.
 * The two update methods turn a single update-time value into the column map the DAOs expect, so
 * callers never handle column names.
 */
package com.lormerel.module.gasstation.db;

import static com.lormerel.module.gasstation.db.GasStationField.*;

import android.content.Context;

import com.lormerel.module.gasstation.db.dao.impl.HistoryPositionDaoImpl;
import com.lormerel.module.gasstation.db.dao.impl.RecentRouteDaoImpl;
import com.lormerel.module.gasstation.model.domain.HistoryPosition;
import com.lormerel.module.gasstation.model.domain.RecentNavigateRoute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GasStationManager {
	private String TAG = GasStationManager.class.getSimpleName();
	private Context context;

	private static GasStationManager dbManager = null;
	private static RecentRouteDaoImpl recentRouteDao;
	private static HistoryPositionDaoImpl historyPositionDaoImpl;

	private GasStationManager(Context context) {
		this.context = context;
	}

	/**
	 * Not synchronized; the first call creates the manager and both DAOs, and later calls return
	 * the same objects whatever context they pass. Each DAO fetches its open helper at this moment
	 * and keeps it.
	 */
	public static GasStationManager getInstance(Context context) {
		if (dbManager == null) {
			dbManager = new GasStationManager(context);
			recentRouteDao = new RecentRouteDaoImpl(context);
			historyPositionDaoImpl = new HistoryPositionDaoImpl(context);
		}
		return dbManager;
	}

	public void insertRecentRoute(RecentNavigateRoute recentNavigateRoute) {
		recentRouteDao.insert(recentNavigateRoute);
	}
	
	/**
	 * Only update_time is written, on the recent_route row whose id column matches; the route's
	 * positions are not touched.
	 */
	public void updateRecentRouteUpdateTime(String id, String updateTime) {
		Map<String, String> map = new HashMap<>();
		map.put(FIELD_RECENT_ROUTE_UPDATE_TIME, updateTime);
		recentRouteDao.update(id, map);
	}

	public void deleteRecentRoute(String id) {
		recentRouteDao.delete(id);
	}

	public void deleteRecentRouteAll() {
		recentRouteDao.deleteAll();
	}

	public List<RecentNavigateRoute> getRecentRouteAll() {
		return recentRouteDao.getAll();
	}
	
	public void insertHistoryPosition(HistoryPosition historyPosition) {
		historyPositionDaoImpl.insert(historyPosition);
	}
	
	/**
	 * A newer update_time moves the row to the front of getHistoryPositionAll and away from the
	 * next eviction, which removes the smallest update_time.
	 */
	public void updateHistoryPosition(String id, String updateTime) {
		Map<String, String> map = new HashMap<>();
		map.put(FIELD_HISTORY_POSITION_UPDATE_TIME, updateTime);
		historyPositionDaoImpl.update(id, map);
	}

	public void deleteHistoryPosition(String id) {
		historyPositionDaoImpl.delete(id);
	}

	public void deleteHistoryPositionAll() {
		historyPositionDaoImpl.deleteAll();
	}

	public List<HistoryPosition> getHistoryPositionAll() {
		return historyPositionDaoImpl.getAll();
	}

}
