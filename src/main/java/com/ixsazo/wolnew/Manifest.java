/*
 * Holds the package's C2D_MESSAGE permission name as a constant string.
 */
package com.ixsazo.wolnew;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.ixsazo.wolnew.permission.C2D_MESSAGE";
    }
}
