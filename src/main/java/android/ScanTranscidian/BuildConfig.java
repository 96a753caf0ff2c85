package android.ScanTranscidian;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
