/*
 * Declares two string constants naming app-specific permissions, grouped under a nested permission
 * class.
 */
package com.obnotro.tortosa;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obnotro.tortosa.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.obnotro.tortosa.permission.MAPS_RECEIVE";
    }
}
