/*
 * Opens the SQLite file for the gas-station tables, one file per stored user_id, and shares a
 * single connection among the DAOs. openDB and closeDB keep a reference count, so nested calls,
 * such as a DAO's count() inside its own insert, reuse the same handle and only the last close
 * really closes it. The public semaphore lets DAOs run their write transactions one at a time.
 */
package com.lormerel.module.gasstation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PreferenceUitl;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class GasStationSQLiteOpenHelper extends SQLiteOpenHelper {

	String TAG = getClass().getSimpleName();
	private static GasStationSQLiteOpenHelper instance;
	
	private SQLiteDatabase db;
	/**
	 * Number of openDB or openReadDB calls not yet matched by closeDB; the handle is obtained on
	 * the step from 0 to 1 and closed on the step from 1 to 0.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	/**
	 * One permit: DAOs acquire it before beginTransaction and release it after endTransaction.
	 */
	public Semaphore semaphoreTransaction = new Semaphore(1);	

	private GasStationSQLiteOpenHelper(Context context) {
		// The file name is "gasstation" followed by the stored user_id. The instance is cached and
		// is replaced by getInstance when the stored user_id changes.
		super(context, "gasstation"+PreferenceUitl.getSharedPre(context, "user_id", ""), null, GasStationField.DB_VERSION);
		CommonUtil.log(1, TAG, "db:"+"gasstation"+PreferenceUitl.getSharedPre(context, "user_id", ""));
	}
	
	public GasStationSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		this(context);
	}
	
	public static GasStationSQLiteOpenHelper getInstance(Context context) {
		String name = "gasstation"+PreferenceUitl.getSharedPre(context, "user_id", "");
		// Example: with user_id "42" stored, name is "gasstation42"; if the cached helper was
		// built for another user, a new helper for that file replaces it.
		if (instance == null || !name.equals(instance.getDatabaseName()))
			instance = new GasStationSQLiteOpenHelper(context);
		return instance;
	}

	/**
	 * Called by the framework only when the per-user file has no tables yet, creating all three
	 * tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 最近的路径
		db.beginTransaction();
		// 建表
		db.execSQL(GasStationField.SQL_RECENT_ROUTE_CREATE);
		CommonUtil.log(1, TAG, GasStationField.SQL_RECENT_ROUTE_CREATE);
		db.execSQL(GasStationField.SQL_RECENT_ROUTE_POSITION_CREATE);
		CommonUtil.log(1, TAG, GasStationField.SQL_RECENT_ROUTE_POSITION_CREATE);
		// 最近的位置
		db.execSQL(GasStationField.SQL_HISTORY_POSITION_CREATE);
		CommonUtil.log(1, TAG, GasStationField.SQL_HISTORY_POSITION_CREATE);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	
	public synchronized SQLiteDatabase openDB() {
		// Only the first open of a cycle calls getWritableDatabase; e.g. insert opens (count 1),
		// its nested count() opens (2) and closes (1), and insert's final close reaches 0 and
		// closes the handle.
		if (mOpenCounter.incrementAndGet() == 1) {
			db = this.getWritableDatabase();
		}
		return db;
	}

	public synchronized SQLiteDatabase openReadDB() {
		// Shares the counter with openDB, so a read open while a writer is counted returns the
		// existing writable handle.
		if (mOpenCounter.incrementAndGet() == 1 || db == null) {
			db = this.getReadableDatabase();
		}
		return db;
	}
	
	public synchronized void closeDB(SQLiteDatabase db) {
		// The argument, not the field, is closed, so callers pass back the handle they got from
		// openDB.
		if (mOpenCounter.decrementAndGet() == 0) {
			db.close();
		}
	}
}
