/*
 * Declares a single permission-name string constant as a static field of a nested permission
 * class.
 */
package com.google.firebase.firebase.dynamic.links.license;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.game.permission.C2D_MESSAGE";
    }
}
