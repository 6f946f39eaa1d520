/*
 * Defines the app's custom permission name constants, each prefixed with the package name.
 */
package com.fenmedor.wallpapers.hd;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenmedor.wallpapers.hd.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.fenmedor.wallpapers.hd.permission.RECEIVE_ADM_MESSAGE";
    }
}
