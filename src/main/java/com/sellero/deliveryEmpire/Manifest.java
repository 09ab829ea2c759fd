/*
 * Holds the C2D_MESSAGE permission name as a constant string that code can refer to.
 */
package com.sellero.deliveryEmpire;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sellero.deliveryEmpire.permission.C2D_MESSAGE";
    }
}
