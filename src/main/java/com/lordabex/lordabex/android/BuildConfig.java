package com.lordabex.lordabex.android;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.lordabex.lordabex.thermalkit2";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "thermalKitOfficial";
    public static final String FLAVOR_mode = "thermalKit";
    public static final String FLAVOR_store = "official";
    public static final Boolean IS_GOOGLE_PLAY = false;
    public static final boolean HAS_CONTACTS = false;
    public static final String PRODUCT = "THERMAL_KIT";
    public static final int VERSION_CODE = 57;
    public static final String VERSION_NAME = "0.95.9";
}
