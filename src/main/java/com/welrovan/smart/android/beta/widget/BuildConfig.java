package com.welrovan.smart.android.beta.widget;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.welrovan.smart.android.beta.widget";
  public static final Long PLACEMENT_ID = 1634157768996L;
  public static final Long PLACEMENT_ID_BANNER = 1634579126027L + 001;
  public static final Long PLACEMENT_ID_NATIVE = 1634617530530L + 001;
  public static final String APPNEXT_BANNER_THEME = "APPNEXT_PLACEMENT_ID_1";
  public static final String APPNEXT_BANNER_THEME_DETAILS = "APPNEXT_PLACEMENT_ID_1";
  public static final String APPNEXT_INTERTITIAL_SETTINGS = "APPNEXT_PLACEMENT_ID_2";
  public static final String APPNEXT_INTERTITIAL_THEME = "APPNEXT_PLACEMENT_ID_3";
  public static final String APPNEXT_NATIVE_1 = "APPNEXT_PLACEMENT_ID_4";
  public static final String APPNEXT_NATIVE_2 = "APPNEXT_PLACEMENT_ID_5";
  public static final String INMOBI_APP_ID = "APPNEXT_PLACEMENT_ID_5";
  public static final String publisher_id = "";
  public static final String setting_adaptive_banner = "";
  public static final String setting_details_intrestial = "";
  public static final String setting_home_banner = "";
  public static final String theme_adaptive_banner = "";
  public static final String theme_home_banner = "";
  public static final String theme_home_intrestial = "";
  public static final String themes_open_ads = "";
}
