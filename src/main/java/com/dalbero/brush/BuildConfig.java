package com.dalbero.brush;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dalbero.brush.cn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cnProd";
  public static final int VERSION_CODE = 188;
  public static final String VERSION_NAME = "1.2.78";
  public static final String PUSH_CHANNEL_ID = "aiyajingling";
  public static final String PUSH_CHANNEL_NAME = "爱牙精灵";
  public static final String XIAOMI_APPID = "YOUR_XIAOMI_APP_ID";
  public static final String XIAOMI_APPKEY = "YOUR_XIAOMI_APP_KEY";
  public static final String MEIZU_APPID = "YOUR_MEIZU_APP_ID";
  public static final String MEIZU_APPKEY = "YOUR_MEIZU_APP_KEY";
  public static final String OPPO_APPID = "YOUR_OPPO_APP_ID";
  public static final String OPPO_APPKEY = "YOUR_OPPO_APP_KEY";
  public static final String OPPO_APPSECRET = "YOUR_OPPO_APP_SECRET";
}
