/*
 * Holds the string names of the app's custom download-manager permissions as constants, so code
 * can refer to them without repeating the literals.
 */
package com.example.doying;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER="com.example.doying.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.example.doying.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.example.doying.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
