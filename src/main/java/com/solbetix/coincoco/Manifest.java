/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.solbetix.coincoco;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.solbetix.coincoco.permission.C2D_MESSAGE";
    }
}
