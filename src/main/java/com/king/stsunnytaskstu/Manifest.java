/*
 * Declares the app's custom permission name as a string constant that other code can refer to.
 */
package com.king.stsunnytaskstu;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.king.stsunnytaskstu.permission.JPUSH_MESSAGE";
    }
}
