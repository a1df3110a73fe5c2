package sk.torsara.webstart;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
