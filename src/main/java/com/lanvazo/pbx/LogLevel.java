package com.lanvazo.pbx;

/**
 * The LogLevel that should be considered when building the application
 */
public class LogLevel {
    /** To compile market logs */
    public static final boolean MARKET = true;
    /**
     * Numeric levels 0 and 1. The boolean flags above gate the logging calls.
     */
    public static final int LEVEL_MARKET = 0;
    /** To compile dev logs */
    public static final boolean DEV = true;
    public static final int LEVEL_DEV = 1;
}
