/*
 * String constants that name the form fields sent in requests and the keys read from JSON replies,
 * together with default values for some of those fields. Some request and response constants share
 * the same text: REQUEST_SIGN and RESPONSE_SIGN are both "sign", and REQUEST_ROUTE_LIST and
 * RESPONSE_ROUTE_LIST are both "route_list".
 */
package com.lormerel.net;

/**
 * Every value is a String, including the numeric-looking defaults, so each one can go straight
 * into the Map<String, String> params taken by the request classes.
 */
public class NetworkParam {

    public static final String REQUEST_STATION_ID = "station_id";

    public static final String REQUEST_STATION_LATITUDE = "station_latitude";

    public static final String REQUEST_STATION_LONGITUDE = "station_longitude";

    public static final String REQUEST_USER_ID = "user_id";

    public static final String REQUEST_DEVICE_ID = "device_id";

    public static final String REQUEST_USER_LATITUDE = "user_latitude";

    public static final String REQUEST_USER_LONGITUDE = "user_longitude";

    public static final String REQUEST_CONTENT = "content";

    public static final String REQUEST_MAIN = "main";

    public static final String REQUEST_VERSION = "version";

    public static final String REQUEST_TERMINAL = "terminal";

    public static final String REQUEST_SIGN = "sign";

    public static final String REQUEST_RANGE = "range";

    public static final String REQUEST_ACCESS_TOKEN = "access_token";

    public static final String REQUEST_OPERATION_TYPE = "operation_type";
    /**
     * REQUEST_OPERATION_TYPE and REQUEST_PARAMS are two separate field names with no shared value.
     */
    public static final String REQUEST_PARAMS = "params";

    /**
     * Three separate field names; none is a value of another constant.
     */
    public static final String REQUEST_LOG_LEVEL_1 = "log_level_1";

    public static final String REQUEST_LOG_LEVEL_2 = "log_level_2";

    public static final String REQUEST_LOG_LEVEL_3 = "log_level_3";

    public static final String REQUEST_EXTEND = "extend";

    /***********RESPONSE_PARAM***********/

    public static final String RESPONSE_SUCCESS = "200";

    /**
     * The key of the status field in a reply body, as opposed to RESPONSE_SUCCESS, which is a
     * value held in the file.
     */
    public static final String RESPONSE_STATUS = "status";

    public static final String RESPONSE_TOKEN = "token";

    public static final String RESPONSE_SIGN = "sign";

    public static final String RESPONSE_DATA = "data";

    public static final String RESPONSE_MESSAGE = "msg";
    /***********RESPONSE_PARAM***********/


    /***********DEFAULT***********/
    public static final String VERSION_DEFAULT = "1.0.1";

    /**
     * Kept as a string for use as a form value, not as an int.
     */
    public static final String TERMINAL_DEFAULT = "2";

    public static final String RANGE_DEFAULT = "100";
    /***********DEFAULT***********/

    public static final String REQUEST_PAGE_SIZE = "page_size";

    /**
     * The default value meant for the REQUEST_PAGE_SIZE field.
     */
    public static final String PAGE_SIZE_DEFAULT = "20";

    /**
     * The constant's name differs from its wire text: it sends "page_count".
     */
    public static final String REQUEST_PAGE="page_count";

    /**
     * The start and end latitude and longitude constants are four separate field names, one per
     * coordinate.
     */
    public static final String REQUEST_START_LATITUDE="start_latitude";

    public static final String REQUEST_START_LONGITUDE="start_longitude";

    public static final String REQUEST_END_LATITUDE="end_latitude";

    public static final String REQUEST_END_LONGITUDE="end_longitude";

    public static final String REQUEST_DISTRICT="district";

    public static final String REQUEST_ROUTE_LIST="route_list";

    public static final String REQUEST_ROUTE_NAME="route_name";

    /**
     * Same text as REQUEST_ROUTE_LIST, so the reply key matches the request field name.
     */
    public static final String RESPONSE_ROUTE_LIST="route_list";

    /**
     * Same text as REQUEST_ROUTE_NAME.
     */
    public static final String RESPONSE_ROUTE_NAME="route_name";

    public static final String RESPONSE_STATIONS="stations";

    public static final String REQUEST_SEARCH_KEYWORD="search_keyword";

    public static final String REQUEST_ORDER_TYPE="order_type";

    public static final String REQUEST_ROUTE_LENGTH="route_length";

    public static final String REQUEST_POINT_LIST="point_list";
}
