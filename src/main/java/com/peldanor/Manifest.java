/*
 * Exposes a custom permission name as a constant string for code to reference.
 */
package com.peldanor;

public final class Manifest {
        public static final class permission {
                public static final String C2D_MESSAGE = "com.peldanor.permission.C2D_MESSAGE";
        }
}
