package com.sysavel.take5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sysavel.take5";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.120.7";
  public static final int VERSION_CODE = 287;
}
