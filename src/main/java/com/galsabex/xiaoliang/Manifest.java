/*
 * Holds permission names as string constants, reached as Manifest.permission members.
 */
package com.galsabex.xiaoliang;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String GetuiService="getui.permission.GetuiService";
        public static final java.lang.String ORDER_BROADCAST="com.galsabex.xiaoliang.permission.ORDER_BROADCAST";
    }
}
