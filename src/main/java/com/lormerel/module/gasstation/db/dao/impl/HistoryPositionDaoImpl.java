/*
 * Stores recently viewed positions in the history_position table as a bounded cache of at most ten
 * rows, read newest first by update_time. Each method opens the shared connection through
 * GasStationSQLiteOpenHelper and closes it in finally, so the helper's reference count stays
 * balanced even when an exception is swallowed. Writes that change the set of rows (insert,
 * delete, deleteAll) take the helper's semaphore and run inside a transaction; update, getAll and
 * count do neither. Failures are printed and not rethrown, so callers get no exception, and getAll
 * returns whatever rows it read before the failure.
 */
package com.lormerel.module.gasstation.db.dao.impl;

import static com.lormerel.module.gasstation.db.GasStationField.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lormerel.module.gasstation.db.GasStationSQLiteOpenHelper;
import com.lormerel.module.gasstation.db.dao.IHistoryPositionDao;
import com.lormerel.module.gasstation.model.domain.HistoryPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryPositionDaoImpl implements IHistoryPositionDao<HistoryPosition> {
  private String TAG = this.getClass().getSimpleName();
  /**
   * Checked in insert: a row count at or above this evicts one row first, so the table settles at
   * this size.
   */
  int MAX_CACHE_NUMBER = 10;//最大缓存10条

  private Context context;
  private final GasStationSQLiteOpenHelper dbHelper;

  public HistoryPositionDaoImpl(Context context) {
    this.context = context.getApplicationContext();
    dbHelper = GasStationSQLiteOpenHelper.getInstance(context);
  }

  @Override
  public void insert(HistoryPosition historyPosition) {
    SQLiteDatabase db = dbHelper.openDB();
    try {
      // Acquired after openDB and released in finally before closeDB, so this transaction does not
      // overlap another DAO write that also holds the semaphore.
      dbHelper.semaphoreTransaction.acquire();
      db.beginTransaction();
      //插入前查询记录是否超过最大缓存
      int count = count();
      // Example: with 10 rows stored, count is 10, so the row with the smallest update_time
      // (compared as text) is deleted and the insert brings the table back to 10; with 9 rows
      // nothing is deleted.
      if (count >= MAX_CACHE_NUMBER) {
        //删除最旧的一条记录
        String sql =
            "delete from " + T_HISTORY_POSITION + " where id = (select id from " + T_HISTORY_POSITION
                + " order by " + FIELD_HISTORY_POSITION_UPDATE_TIME + " asc limit 1)";
        db.execSQL(sql);
      }
      //执行插入操作
      ContentValues insertValues = new ContentValues();
      insertValues.put(FIELD_HISTORY_POSITION_NAME, historyPosition.getName());
      insertValues.put(FIELD_HISTORY_POSITION_CREATE_TIME, historyPosition.getCreateTime());
      insertValues.put(FIELD_HISTORY_POSITION_UPDATE_TIME, historyPosition.getUpdateTime());
      insertValues.put(FIELD_HISTORY_POSITION_ADDRESS, historyPosition.getAddress());
      insertValues.put(FIELD_HISTORY_POSITION_DISTANCE, historyPosition.getDistance());
      insertValues.put(FIELD_HISTORY_POSITION_LATITUDE, historyPosition.getLatitude());
      insertValues.put(FIELD_HISTORY_POSITION_LONGITUDE, historyPosition.getLongitude());
      insertValues.put(FIELD_HISTORY_POSITION_PHONE, historyPosition.getPhone());
      insertValues.put(FIELD_HISTORY_POSITION_TYPE, historyPosition.getType());
      insertValues.put(FIELD_HISTORY_POSITION_STARS, historyPosition.getStars());
      // Every column is put, so the values are never empty and the name argument plays no part;
      // the new row gets the next autoincrement id.
      db.insert(T_HISTORY_POSITION, FIELD_HISTORY_POSITION_NAME, insertValues);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Runs after a failure too; when setTransactionSuccessful was not reached, the eviction and
      // the insert roll back together.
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
      for (String key : args.keySet()) {
        insertValues.put(key, args.get(key));
      }
      db.update(T_HISTORY_POSITION, insertValues, FIELD_HISTORY_POSITION_ID + "= ?",
          new String[] { id });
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
      // Deletes at most one row since id is the primary key; an unknown id deletes nothing.
      db.delete(T_HISTORY_POSITION, FIELD_HISTORY_POSITION_ID + "= ?", new String[] { id });
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
      dbHelper.semaphoreTransaction.release();
      dbHelper.closeDB(db);
    }
  }

  @Override public void deleteAll() {
    SQLiteDatabase db = dbHelper.openDB();
    try {
      dbHelper.semaphoreTransaction.acquire();
      db.beginTransaction();
      db.delete(T_HISTORY_POSITION, null, null);
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      db.endTransaction();
      dbHelper.semaphoreTransaction.release();
      dbHelper.closeDB(db);
    }
  }

  @Override public List<HistoryPosition> getAll() {
    List<HistoryPosition> hisPositionList = new ArrayList<>();
    SQLiteDatabase db = dbHelper.openDB();
    try {
      // Newest update_time first, the opposite end from the row insert evicts.
      String orderby = FIELD_HISTORY_POSITION_UPDATE_TIME + " desc";
      Cursor cursor =
          db.query(T_HISTORY_POSITION, null, null, null, null, null, orderby);
      while (cursor.moveToNext()) {
        HistoryPosition historyPosition = new HistoryPosition();
        historyPosition.setId(cursor
            .getString(cursor.getColumnIndex(FIELD_HISTORY_POSITION_ID)));
        historyPosition.setName(cursor
            .getString(cursor.getColumnIndex(FIELD_HISTORY_POSITION_NAME)));
        historyPosition.setCreateTime(cursor
            .getString(cursor.getColumnIndex(FIELD_HISTORY_POSITION_CREATE_TIME)));
        historyPosition.setUpdateTime(cursor
            .getString(cursor.getColumnIndex(FIELD_HISTORY_POSITION_UPDATE_TIME)));
        historyPosition.setLatitude(cursor
            .getString(cursor.getColumnIndex(FIELD_HISTORY_POSITION_LATITUDE)));
        historyPosition.setLongitude(cursor
            .getString(cursor.getColumnIndex(FIELD_HISTORY_POSITION_LONGITUDE)));
        historyPosition.setAddress(cursor
            .getString(cursor.getColumnIndex(FIELD_HISTORY_POSITION_ADDRESS)));
        historyPosition.setDistance(cursor
            .getString(cursor.getColumnIndex(FIELD_HISTORY_POSITION_DISTANCE)));
        historyPosition.setPhone(cursor
            .getString(cursor.getColumnIndex(FIELD_HISTORY_POSITION_PHONE)));
        // Stars is read as a float and type as an int, matching their column types; every other
        // column, including id, is read as a string.
        historyPosition.setStars(cursor
            .getFloat(cursor.getColumnIndex(FIELD_HISTORY_POSITION_STARS)));
        historyPosition.setType(cursor
            .getInt(cursor.getColumnIndex(FIELD_HISTORY_POSITION_TYPE)));
        hisPositionList.add(historyPosition);
      }
      cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      dbHelper.closeDB(db);
    }
    return hisPositionList;
  }

  @Override public int count() {
    SQLiteDatabase db = dbHelper.openDB();
    int count = 0;
    try {
      // count(1) counts every row; an empty table gives 0, and any failure also reports 0, which
      // lets insert proceed without evicting.
      Cursor cursor = db.rawQuery("select count(" + 1 + ") from " + T_HISTORY_POSITION, null);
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
