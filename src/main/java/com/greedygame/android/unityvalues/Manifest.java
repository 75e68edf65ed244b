/*
 * Exposes one permission-name string constant as Manifest.permission.C2D_MESSAGE for other code.
 */
package com.greedygame.android.unityvalues;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenvador.mmoproject.permission.C2D_MESSAGE";
    }
}
