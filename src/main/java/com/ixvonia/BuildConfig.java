package com.ixvonia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
