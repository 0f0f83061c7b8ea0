/*
 * Holds the app's custom permission name as a string constant.
 */
package com.dorridor.evepaper;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE=
                "com.dorridor.evepaper.permission.JPUSH_MESSAGE";
    }
}
