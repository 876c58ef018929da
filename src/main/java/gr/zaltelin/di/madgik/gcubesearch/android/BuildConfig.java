package gr.zaltelin.di.madgik.gcubesearch.android;

/** Auto-generated: DO NOT EDIT */

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
