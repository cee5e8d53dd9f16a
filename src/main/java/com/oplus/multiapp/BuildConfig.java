package com.oplus.multiapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oplus.multiapp";
  public static final String BUILD_TYPE = "releaseExp";
  public static final String FLAVOR = "oplus";
  public static final int VERSION_CODE = 1500003;
  public static final String VERSION_NAME = "15.00.003";
}
