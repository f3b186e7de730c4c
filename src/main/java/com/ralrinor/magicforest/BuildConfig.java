package com.ralrinor.magicforest;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
