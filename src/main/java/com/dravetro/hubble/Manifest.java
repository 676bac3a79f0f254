/*
 * Holds the app's custom messaging permission name as a constant, for code that must refer to it.
 */
package com.dravetro.hubble;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dravetro.hubble.permission.C2D_MESSAGE";
    }
}
