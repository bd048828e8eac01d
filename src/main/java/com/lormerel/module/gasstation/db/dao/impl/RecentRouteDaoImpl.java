/*
 * Stores recent navigation routes as a parent row in recent_route plus child rows in
 * recent_route_position that point back through route_id. insert writes the route, takes its new
 * row id and writes each position with it; getAll reads routes newest first and runs a second
 * query per route to rebuild its position list. insert, delete and deleteAll change parent and
 * child rows in one transaction under the helper's semaphore, so a route is stored or removed
 * together with its positions. Routes are capped at ten by evicting the oldest on insert, and
 * every method balances openDB with closeDB in finally.
 */
package com.lormerel.module.gasstation.db.dao.impl;

import static com.lormerel.module.gasstation.db.GasStationField.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormerel.module.gasstation.db.GasStationManager;
import com.lormerel.module.gasstation.db.GasStationSQLiteOpenHelper;
import com.lormerel.module.gasstation.db.dao.IRecentRouteDao;
import com.lormerel.module.gasstation.model.domain.RecentNavigateRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentRouteDaoImpl implements IRecentRouteDao<RecentNavigateRoute>{
	private String TAG = GasStationManager.class.getSimpleName();
	/**
	 * Route limit; once this many routes exist, insert evicts the route with the smallest
	 * update_time before adding the new one.
	 */
	int MAX_CACHE_NUMBER = 10;
	
	private Context context;
	private final GasStationSQLiteOpenHelper dbHelper;

	public RecentRouteDaoImpl(Context context) {
		this.context = context.getApplicationContext();
		this.dbHelper = GasStationSQLiteOpenHelper.getInstance(context);
	}
	
	@Override
	public void insert(RecentNavigateRoute recentNavigateRoute) {
		SQLiteDatabase db = dbHelper.openDB();
		try {
			dbHelper.semaphoreTransaction.acquire();
			db.beginTransaction();
			//插入前查询数据是否过大
			int count = count();
			if(count >= MAX_CACHE_NUMBER){
				//删除最旧的一条记录
				db.execSQL("delete from " + T_RECENT_ROUTE_POSITION + " where " + FIELD_RECENT_ROUTE_POSITION_ROUTE_ID +
						" = (select id from "+T_RECENT_ROUTE+" order by "+FIELD_RECENT_ROUTE_UPDATE_TIME+" asc limit 1)");
				String sql = "delete from " + T_RECENT_ROUTE+
						" where id = (select id from "+T_RECENT_ROUTE+" order by "+FIELD_RECENT_ROUTE_UPDATE_TIME+" asc limit 1)";
				db.execSQL(sql);
			}
			//执行插入操作
			ContentValues insertValues = new ContentValues();
			insertValues.put(FIELD_RECENT_ROUTE_NAME, recentNavigateRoute.getName());
			insertValues.put(FIELD_RECENT_ROUTE_CREATE_TIME, recentNavigateRoute.getCreateTime());
			insertValues.put(FIELD_RECENT_ROUTE_UPDATE_TIME, recentNavigateRoute.getUpdateTime());
			insertValues.put(FIELD_RECENT_ROUTE_COUNT, recentNavigateRoute.getCount());
			
			// insert returns the new row id, or -1 on failure; that id becomes the route_id of
			// every position written below.
			long insertCount = db.insert(T_RECENT_ROUTE, FIELD_RECENT_ROUTE_NAME, insertValues);
			if (insertCount == -1) {
				// Returning skips setTransactionSuccessful, so finally still ends the transaction
				// and it rolls back, including any eviction above.
				return;
			}
			//insert positions
			List<RecentNavigateRoute.PositionsBean> positions = recentNavigateRoute.getPositions();
			for (int i = 0; i < positions.size(); i++) {
				ContentValues cvPosition = new ContentValues();
				cvPosition.put(FIELD_RECENT_ROUTE_POSITION_ROUTE_ID, insertCount);
				cvPosition.put(FIELD_RECENT_ROUTE_POSITION_NAME, positions.get(i).getName());
				cvPosition.put(FIELD_RECENT_ROUTE_POSITION_LATITUDE, positions.get(i).getLatitude());
				cvPosition.put(FIELD_RECENT_ROUTE_POSITION_LONGITUDE, positions.get(i).getLongitude());
				cvPosition.put(FIELD_RECENT_ROUTE_POSITION_POSITION, positions.get(i).getPosition());

				long insertPosition = db.insert(T_RECENT_ROUTE_POSITION, FIELD_RECENT_ROUTE_POSITION_NAME, cvPosition);

				// Any failed position insert returns early, which rolls back the route and every
				// position written before it.
				if (insertPosition == -1) {
					return;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			dbHelper.semaphoreTransaction.release();
			dbHelper.closeDB(db);
		}
	}

	@Override
	public void update(String id, Map<String, String> args) {
		SQLiteDatabase db = dbHelper.openDB();
		try {
            ContentValues insertValues = new ContentValues();
            for(String key : args.keySet()){
            	insertValues.put(key, args.get(key));
            }
            // Only recent_route changes; keys must be its column names, and the statement runs
            // outside a transaction and without the semaphore.
            db.update(T_RECENT_ROUTE, insertValues, FIELD_RECENT_ROUTE_ID+ "= ?", new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.closeDB(db);
		}
	}

	@Override
	public void delete(String id) {
		SQLiteDatabase db = dbHelper.openDB();
		try {
            dbHelper.semaphoreTransaction.acquire();
            db.beginTransaction();
            // Removes the route and its positions in one transaction, so neither survives without
            // the other; an unknown id deletes nothing.
            db.delete(T_RECENT_ROUTE, FIELD_RECENT_ROUTE_ID+ "= ?", new String[] { id });
            db.delete(T_RECENT_ROUTE_POSITION, FIELD_RECENT_ROUTE_POSITION_ROUTE_ID + "= ?", new String[] { id });
            db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			dbHelper.semaphoreTransaction.release();
			dbHelper.closeDB(db);
		}
	}

	@Override
	public void deleteAll() {
		SQLiteDatabase db = dbHelper.openDB();
		try {
            dbHelper.semaphoreTransaction.acquire();
            db.beginTransaction();
            // Clears both tables together; if either delete throws, neither is committed.
            db.delete(T_RECENT_ROUTE, null, null);
            db.delete(T_RECENT_ROUTE_POSITION, null, null);
            db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			dbHelper.semaphoreTransaction.release();
			dbHelper.closeDB(db);
		}
	}

	@Override
	public List<RecentNavigateRoute> getAll() {
		List<RecentNavigateRoute> recentNavigateRouteList = new ArrayList<>();
		SQLiteDatabase db = dbHelper.openDB();
		try {
			// Newest update_time first, the opposite end from the route insert evicts.
			String orderby = FIELD_RECENT_ROUTE_UPDATE_TIME + " desc";
			Cursor cursor = db.query(T_RECENT_ROUTE, null, null, null, null, null, orderby);
			while (cursor.moveToNext()) {
                RecentNavigateRoute recentNavigateRoute = new RecentNavigateRoute();
                recentNavigateRoute.setId(cursor.getString(cursor.getColumnIndex(FIELD_RECENT_ROUTE_ID)));
                recentNavigateRoute.setName(cursor.getString(cursor.getColumnIndex(FIELD_RECENT_ROUTE_NAME)));
                recentNavigateRoute.setCreateTime(cursor.getString(cursor.getColumnIndex(FIELD_RECENT_ROUTE_CREATE_TIME)));
                recentNavigateRoute.setUpdateTime(cursor.getString(cursor.getColumnIndex(FIELD_RECENT_ROUTE_UPDATE_TIME)));
                recentNavigateRoute.setCount(cursor.getInt(cursor.getColumnIndex(FIELD_RECENT_ROUTE_COUNT)));

                //positions
                String where = FIELD_RECENT_ROUTE_POSITION_ROUTE_ID+" = ?";
                // One query per route; positions come back ordered by their own autoincrement id,
                // that is in insertion order, not by the position column.
                Cursor cursorPosition = db.query(T_RECENT_ROUTE_POSITION, null, where, new String[]{recentNavigateRoute.getId()}, null, null, FIELD_RECENT_ROUTE_POSITION_ID);
                List<RecentNavigateRoute.PositionsBean> positions = new ArrayList<>();
                while(cursorPosition.moveToNext()){
                	RecentNavigateRoute.PositionsBean positionsBean = new RecentNavigateRoute.PositionsBean();
                	positionsBean.setId(cursorPosition.getString(cursorPosition.getColumnIndex(FIELD_RECENT_ROUTE_POSITION_ID)));
                	positionsBean.setName(cursorPosition.getString(cursorPosition.getColumnIndex(FIELD_RECENT_ROUTE_POSITION_NAME)));
                	positionsBean.setLongitude(cursorPosition.getString(cursorPosition.getColumnIndex(FIELD_RECENT_ROUTE_POSITION_LONGITUDE)));
                	positionsBean.setLatitude(cursorPosition.getString(cursorPosition.getColumnIndex(FIELD_RECENT_ROUTE_POSITION_LATITUDE)));
                	positionsBean.setPosition(cursorPosition.getInt(cursorPosition.getColumnIndex(FIELD_RECENT_ROUTE_POSITION_POSITION)));
                	// route_id is read back as a string equal to the parent's id.
                	positionsBean.setRouteId(cursorPosition.getString(cursorPosition.getColumnIndex(FIELD_RECENT_ROUTE_POSITION_ROUTE_ID)));
                	positions.add(positionsBean);
                }
                cursorPosition.close();
                recentNavigateRoute.setPositions(positions);
                recentNavigateRouteList.add(recentNavigateRoute);
            }
            cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.closeDB(db);
		}
		return recentNavigateRouteList;
	}

	@Override
	public int count() {
		SQLiteDatabase db = dbHelper.openDB();
		int count = 0;
		try {
			// Counts routes only, not positions; an empty table or any error gives 0.
			Cursor cursor = db.rawQuery("select count("+1+") from "+T_RECENT_ROUTE, null);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		} finally {
			dbHelper.closeDB(db);
		}
		return count;
	}
}
