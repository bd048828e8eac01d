package com.lormerel.module.setting.log;

/**
 * 日志层级定义
 */
public class LogLevel {

    // 加油站模块
    public static final String LEVEL_1_STATION_MODULE = "1";

    // 加油站搜索
    public static final String LEVEL_2_STATION_SEARCH = "1";

    // 搜索加油站
    public static final String LEVEL_3_SEARCH_STATION = "1";


    // 加油站导航模块
    public static final String LEVEL_2_STATION_NAVIGATION = "2";

    // 启动导航
    public static final String LEVEL_3_START_NAVIGATION = "1";

}
