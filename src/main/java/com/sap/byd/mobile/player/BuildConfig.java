package com.sap.byd.mobile.player;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sap.byd.mobile.player";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 230302;
  public static final String VERSION_NAME = "23.3.2";
}
