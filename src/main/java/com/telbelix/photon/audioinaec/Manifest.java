/*
 * Declares a single permission-name constant inside a nested permission class.
 */
package com.telbelix.photon.audioinaec;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenvador.mmoproject.permission.C2D_MESSAGE";
    }
}
