/*
 * Build-time constants naming the application id, build type, flavor and version of this release
 * build.
 */
package com.zennovia.client;

public final class AppConfig {
  public static final String APPLICATION_ID = "com.zennovia.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "market_360";
  public static final int VERSION_CODE = 68;
  public static final String VERSION_NAME = "5.2.3";
  public static final boolean DEBUG = false;
}
