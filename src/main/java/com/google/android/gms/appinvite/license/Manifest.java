/*
 * Exposes one permission-name string constant through a nested static class for compile-time
 * references.
 */
package com.google.android.gms.appinvite.license;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.game.permission.C2D_MESSAGE";
    }
}
