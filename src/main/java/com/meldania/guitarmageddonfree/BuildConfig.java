package com.meldania.guitarmageddonfree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
