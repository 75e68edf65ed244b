/*
 * Exposes a permission name string as a constant inside a nested class, with no behavior.
 */
package com.Company.ProductName;

public final class Manifest
{

    public Manifest()
    {
    }

    public static final class permission
    {

        public static final java.lang.String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";

        public permission()
        {
        }
    }
}
