package com.dalbero.brush.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.dalbero.brush.base";
  public static final String BUILD_TYPE = "release";
  // Field from the product flavor: cnProd
  public static final String FLAVOR = "cnProd";
  public static final String BASE_API_URL = "https://prod.api.service.example";
  public static final String BASE_WEB_URL = "https://beta.web.example";
}
