package com.bridanor.tabariinterpretation;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bridanor.tabariinterpretation";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 210103;
  public static final String VERSION_NAME = "21.0.1.03";
}
