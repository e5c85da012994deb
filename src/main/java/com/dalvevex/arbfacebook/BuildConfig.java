package com.dalvevex.arbfacebook;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.dalvevex.arbfacebook";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "debug";
}
