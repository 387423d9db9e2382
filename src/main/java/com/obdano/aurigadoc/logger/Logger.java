package com.obdano.aurigadoc.logger;

/**
 * A very simple Logger interface for logging messages in this application.
 */
public interface Logger {

    public void info(String msg);
    /**
     * The exception is reported along with msg; DefaultLogger dereferences it, so callers pass a
     * non-null value.
     */
    public void error(String msg, Exception ex);
    public void debug(String msg);
    public void warn(String msg);
}
