package com.peltatra.pro;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.peltatra.pro";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "1.2.3";
    // Fields from build type: release
    public static final String base_server_url = "http://api.vendor.example";
    public static final Integer sleep_threshold = 120;
    public static final boolean LOGIN_PREFILLED = Boolean.parseBoolean("false");
}
