package com.obdano.aurigadoc.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A very simple logger which outputs log messages to stdout.
 *
 */
public class DefaultLogger implements Logger {

    public void info(String msg) {
        System.out.println("[" + getDate() + "] INFO: " + msg);
    }

    public void error(String msg, Exception e) {
        System.out.println("[" + getDate() + "] ERROR: " + msg);
        // The message goes to stdout but the stack trace goes to stderr, so the two can appear
        // apart. e must not be null.
        e.printStackTrace();
    }

    public void debug(String msg) {
        System.out.println("[" + getDate() + "] DEBUG: " + msg);
    }

    public void warn(String msg) {
        System.out.println("[" + getDate() + "] WARN: " + msg);
    }

    /**
     * Format the current date according to a pattern and return
     * the formatted date.
     */
    private String getDate() {

        // SimpleDateFormat is not thread safe, so a fresh one per call keeps concurrent log calls
        // from sharing it. "S" prints milliseconds without zero padding.
        String format = "dd MMM yy HH:mm:ss,S";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

}
