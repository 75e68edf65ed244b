/*
 * Holds this app's C2D_MESSAGE permission name as a constant string.
 */
package com.fenvador.mmoproject.resources;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fenvador.mmoproject.permission.C2D_MESSAGE";
    }
}
