package com.galsabex.xiaoliang;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String GetuiService="getui.permission.GetuiService";
    }
}
