package com.cynovex.coloredflakeslivewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
