package com.lorriza.apph;

/**
 * Custom permission names, each prefixed with the package name.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.lorriza.apph.permission.MAPS_RECEIVE";
        /**
         * Allows an application to register for C2D messages
         */
        public static final String C2D_MESSAGE="com.lorriza.apph.permission.C2D_MESSAGE";
    }
}
