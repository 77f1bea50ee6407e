/*
 * Holds two integer logging levels (development 1, production 0) and two boolean flags, both true.
 */
package com.beldavio.android.logs;

/**
 * 打印日志的等级
 */
public class LogLevel {


    /**
     * 开发版：debug日志
     */
    public static final int LEVEL_DEV = 1;

    /**
     * 生产版
     */
    public static final int LEVEL_MARKET = 0;



    public static final boolean DEV = true;



    public static final boolean MARKET = true;

}
