package com.drabeza.android.concursos;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
