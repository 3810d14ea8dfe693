package com.tormetor.mywordlist.free;

// Automatically generated file. DO NOT MODIFY
        public final class BuildConfig {
public static final boolean DEBUG = Boolean.parseBoolean("false");
public static final String APPLICATION_ID = "com.tormetor.mywordlist.free";
public static final String BUILD_TYPE = "release";
public static final String VERSION_NAME = "1.9.2";
public static final int VERSION_CODE = 86;
}
