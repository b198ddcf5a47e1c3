package tv.dorvonor.core;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "tv.dorvonor.core";
    public static final boolean DEBUG = false;
    public static final String BASE_URL = "https://app.streaming.example";
    public static final String BUILD_TYPE = "release";
}
