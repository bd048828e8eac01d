/*
 * Holds one process-wide writable SQLite database and the UserDataDao built on it. init opens the
 * database through a lazily created helper, and it must succeed before getBannerDao returns
 * anything but null. destory ends any open transaction, closes the database and clears the flag so
 * a later init opens it again.
 */
package com.lormerel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Dao {
	

	public static final String ID = "_id";
	public static final String DB_NMAE = "lormerel.db";
	

	private static final int DB_VERSION = 1;

	private static boolean initated = false;

	private static SQLiteDatabase db = null;
	private static UserDataDao mMsglistDao;

	public static void init(Context context) {
		try {
			// A failed open leaves initated false, so the next init call tries again.
			if (!initated) {
				db = DatabaseHelper.getHelper(context).getWritableDatabase();
				mMsglistDao = new UserDataDaoImpl(db);
				initated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void destory() {
		if (db != null && db.isOpen()) {
			if (db.inTransaction()) {
				db.endTransaction();
			}
			db.close();
		}
		initated = false;
		
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {


		Context context;
		private static DatabaseHelper instance;

		 /**
		  * Creation is double-checked under a class lock, and the first helper, with the context
		  * passed in then, is kept for the rest of the process.
		  */
		 public static DatabaseHelper getHelper(Context context) {
	        if (instance == null) {
	            synchronized (DatabaseHelper.class) {
	                if (instance == null) {
	                	DatabaseHelper temp = new DatabaseHelper(context);
	                    instance = temp;
	                }
	            }
	        }

	        return instance;
	    }
 
		public DatabaseHelper(Context context) {
			super(context, DB_NMAE, null, DB_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created, and makes the token table.
			db.execSQL(UserDataDaoImpl.CREATETABLESQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		

		private void upgrade(SQLiteDatabase db) {
		}
		

	}
	
	public static UserDataDao getBannerDao(){
		return mMsglistDao;
	}

}
