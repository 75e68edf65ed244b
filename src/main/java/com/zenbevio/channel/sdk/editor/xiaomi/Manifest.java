/*
 * Exposes one permission name as a compile-time string constant, nested under a permission holder
 * class.
 */
package com.zenbevio.channel.sdk.editor.xiaomi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
    }
}
