package com.obdano.aurigadoc.core;

/**
 * A very handy class that represents a version number.
 *
 */
public class VersionInfo {

    private static String version="1.3";

    /**
     * Returns, for example, "AurigaDoc Version 1.3".
     */
    public static String getInfo() {
        return "AurigaDoc Version " + version;
    }
}
