package com.dorridor.evepaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
