/*
 * Holds the database version and, for each of three SQLite tables, the table name, its column
 * names and the CREATE TABLE statement that GasStationSQLiteOpenHelper.onCreate runs. The DAO
 * classes and GasStationManager import these constants statically to build queries and
 * ContentValues, so a renamed column must change both in its constant and in the matching SQL
 * string. Each table uses an autoincrement integer id as its primary key.
 */
package com.lormerel.module.gasstation.db;

public class GasStationField {

	/**
	 * The open helper does not read DB_NAME; it builds the file name from the literal "gasstation"
	 * plus the stored user_id.
	 */
	public static final String DB_NAME = "gasstation";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade, whose body is
	 * empty.
	 */
	public static final int DB_VERSION = 1;

	public static final String T_RECENT_ROUTE = "recent_route";
	public static final String FIELD_RECENT_ROUTE_ID = "id";
	public static final String FIELD_RECENT_ROUTE_NAME = "name";
	public static final String FIELD_RECENT_ROUTE_CREATE_TIME = "create_time";
	public static final String FIELD_RECENT_ROUTE_UPDATE_TIME = "update_time";
	public static final String FIELD_RECENT_ROUTE_COUNT = "search_count";

	/**
	 * The time columns have text type, so ordering by update_time compares strings, and the
	 * oldest-row eviction in the DAOs relies on the stored format sorting chronologically as text.
	 */
	public static final String SQL_RECENT_ROUTE_CREATE = "create table recent_route"
			+ "(id Integer primary key AUTOINCREMENT,"
			+ "name text,"
			+ "create_time text,"
			+ "update_time text,"
			+ "search_count int)";
	
	public static final String T_RECENT_ROUTE_POSITION = "recent_route_position";
	public static final String FIELD_RECENT_ROUTE_POSITION_ID = "id";
	public static final String FIELD_RECENT_ROUTE_POSITION_NAME = "name";
	public static final String FIELD_RECENT_ROUTE_POSITION_LATITUDE = "latitude";
	public static final String FIELD_RECENT_ROUTE_POSITION_LONGITUDE = "longitude";
	/**
	 * Holds the id of the owning recent_route row; RecentRouteDaoImpl writes the route's new row
	 * id here and deletes positions by it.
	 */
	public static final String FIELD_RECENT_ROUTE_POSITION_ROUTE_ID = "route_id";
	public static final String FIELD_RECENT_ROUTE_POSITION_POSITION = "position";
	
	public static final String SQL_RECENT_ROUTE_POSITION_CREATE = "create table recent_route_position"
			+ "(id Integer primary key AUTOINCREMENT,"
			+ "name text,"
			+ "latitude text,"
			+ "longitude text,"
			+ "route_id Integer,"
			+ "position Integer)";
	
	/**
	 * The ten-row limit is applied by HistoryPositionDaoImpl.insert, not by the schema.
	 */
	public static final String T_HISTORY_POSITION = "history_position";//缓存限制10条
	public static final String FIELD_HISTORY_POSITION_ID = "id";
	public static final String FIELD_HISTORY_POSITION_NAME = "name";
	public static final String FIELD_HISTORY_POSITION_LATITUDE = "latitude";
	public static final String FIELD_HISTORY_POSITION_LONGITUDE = "longitude";
	public static final String FIELD_HISTORY_POSITION_ADDRESS = "address";
	public static final String FIELD_HISTORY_POSITION_DISTANCE = "distance";
	public static final String FIELD_HISTORY_POSITION_PHONE = "phone";
	public static final String FIELD_HISTORY_POSITION_CREATE_TIME = "create_time";
	public static final String FIELD_HISTORY_POSITION_UPDATE_TIME = "update_time";
	public static final String FIELD_HISTORY_POSITION_TYPE = "type";
	public static final String FIELD_HISTORY_POSITION_STARS = "stars";
	
	public static final String SQL_HISTORY_POSITION_CREATE = "create table history_position"
			+ "(id Integer primary key AUTOINCREMENT,"
			+ "name  text,"
			+ "latitude text,"
			+ "longitude text,"
			+ "address text,"
			+ "distance text,"
			+ "phone text,"
			+ "create_time text,"
			+ "update_time text,"
			+ "type int,"
			+ "stars float)";
}
