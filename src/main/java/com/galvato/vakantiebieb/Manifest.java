/*
 * Holds this application's C2D_MESSAGE permission name as a constant string.
 */
package com.galvato.vakantiebieb;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.galvato.vakantiebieb.permission.C2D_MESSAGE";
    }
}
