/*
 * Holds the custom permission name for cloud-to-device messages.
 */
package com.ericsson;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ericsson.permission.C2D_MESSAGE";
    }
}
