/*
 * Exposes one permission name as a compile-time constant, inlined wherever callers reference it.
 */
package com.example.buildlibs;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.mmoproject.permission.C2D_MESSAGE";
    }
}
