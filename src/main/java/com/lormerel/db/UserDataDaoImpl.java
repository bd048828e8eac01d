/*
 * Stores token and uid pairs in the lormerel_token table through a database handle supplied by the
 * caller. Every method wraps its work in a transaction and ends it in finally. Reads return an
 * empty list or null when nothing matches or the query fails. Both insert paths look up the uid
 * first, then update the existing row or insert a new one.
 */
package com.lormerel.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class UserDataDaoImpl implements UserDataDao {

	/**
	 * Only _id, token and uid are written or read in this class; the filed columns are never set.
	 */
	public static final String CREATETABLESQL = "CREATE TABLE IF NOT EXISTS lormerel_token ( _id INTEGER PRIMARY KEY , token TEXT, uid TEXT, filed2 TEXT, filed3 TEXT, filed4 TEXT, filed5 TEXT, filed6 TEXT, filed7 TEXT, filed8 TEXT, filed9 TEXT, filed10 TEXT );";
	private static final String DB_TABLE = "lormerel_token";

	private static final String COLUMNS = "*";
	protected SQLiteDatabase db;

	public UserDataDaoImpl(SQLiteDatabase db) {
		this.db = db;
	}



	@Override
	public ArrayList<UserDataInfo> getAll() {
		db.beginTransaction();

		Cursor c = null;
		ArrayList<UserDataInfo> mList = new ArrayList<UserDataInfo>();
		try {
			String sql = "SELECT " + COLUMNS + " FROM " + DB_TABLE;

			c = db.rawQuery(sql, null);

			if (c != null && c.getCount() > 0) {

				mList = new ArrayList<UserDataInfo>(c.getCount());
				while (c.moveToNext()) {
					mList.add(getData(c));
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return mList;
	}

	@Override
	public UserDataInfo getById(String id) {
		db.beginTransaction();

		Cursor c = null;
		UserDataInfo mList = null;
		try {
			String sql = "SELECT " + COLUMNS + " FROM " + DB_TABLE + " WHERE uid = ?";

			c = db.rawQuery(sql, new String[]{String.valueOf(id)});

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				// Returning here skips setTransactionSuccessful, but the finally block still ends
				// the transaction and closes the cursor; only a read ran.
				return getData(c);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return mList;

	}

	/**
	 * Maps only the token and uid columns of the cursor's current row.
	 */
	private UserDataInfo getData(Cursor c) {
		UserDataInfo data = new UserDataInfo();
		data.setToken(c.getString(c.getColumnIndex("token")));
		data.setUid(c.getString(c.getColumnIndex("uid")));
		return data;
	}

	@Override
	public void deleteById(String topiccode) {
		db.beginTransaction();
		try {

			db.delete(DB_TABLE, "uid = ?", new String[]{String.valueOf(topiccode)});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public void insert(UserDataInfo data) {
		db.beginTransaction();
		try {
			ContentValues mContentValues = new ContentValues();
			// _id receives the same value as uid.
			mContentValues.put("_id", data.getUid());
			mContentValues.put("token", data.getToken());
			mContentValues.put("uid", data.getUid());
			String mQuerySql = "SELECT * FROM " + DB_TABLE + " WHERE uid = ?";
			Cursor mQueryCursor = db.rawQuery(mQuerySql, new String[]{String.valueOf(data.getUid())});
			// The cursor is closed before writing, and exists chooses between update and insert.
			boolean exists = mQueryCursor != null && mQueryCursor.getCount() > 0;
			if (mQueryCursor != null) mQueryCursor.close();
			if (exists) {
				db.update(DB_TABLE, mContentValues, "uid=?", new String[]{"" + data.getUid()});
			} else {
				db.insert(DB_TABLE, null, mContentValues);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public synchronized void insertOrUpdate(UserDataInfo data) {
		db.beginTransaction();
		try {

			ContentValues mContentValues = new ContentValues();
			mContentValues.put("_id", data.getUid());
			mContentValues.put("token", data.getToken());
			mContentValues.put("uid", data.getUid());

			// update the row if this uid is already stored, otherwise insert it
		    String mQuerySql = "SELECT * FROM " + DB_TABLE + " WHERE uid = ?";
			Cursor mQueryCursor = db.rawQuery(mQuerySql, new String[]{String.valueOf(data.getUid())});
			boolean exists = mQueryCursor != null && mQueryCursor.getCount() > 0;
			if (mQueryCursor != null) mQueryCursor.close();
			if (exists) {
				db.update(DB_TABLE, mContentValues, "uid=?", new String[]{"" + data.getUid()});
			} else {
				db.insert(DB_TABLE, null, mContentValues);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void deleteTableByType(int catetype) {
		db.beginTransaction();
		try {
			String sql = "DELETE FROM " + DB_TABLE + " WHERE uid = '" + catetype + "'";
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}
	
	@Override
	public void deleteTable() {
		db.beginTransaction();
		try {
			String sql = "DELETE FROM " + DB_TABLE ;
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	@Override
	public void insertAll(ArrayList<UserDataInfo> messageInfos) {
		for (int i = 0; i < messageInfos.size(); i++) {
			UserDataInfo messageInfo = messageInfos.get(i);

			if (messageInfo != null) {
				insert(messageInfo);
			}
		}
	}
}
