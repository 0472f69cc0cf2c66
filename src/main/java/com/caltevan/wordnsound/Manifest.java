/*
 * Groups one permission name constant under the app's own package namespace.
 */
package com.caltevan.wordnsound;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.caltevan.wordnsound.permission.C2D_MESSAGE";
    }
}
