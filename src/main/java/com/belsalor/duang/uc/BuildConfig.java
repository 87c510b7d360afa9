package com.belsalor.duang.uc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
