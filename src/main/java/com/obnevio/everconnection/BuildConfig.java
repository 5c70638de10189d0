package com.obnevio.everconnection;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obnevio.everconnection";
  public static final String BUILD_TYPE = "releaseUnsigned";
  public static final String FLAVOR = "allArchEvernote";
  public static final int VERSION_CODE = 808;
  public static final String VERSION_NAME = "1.0.4";
  public static final String FLAVOR_abi = "allArch";
  public static final String FLAVOR_version = "evernote";
  public static final String RELEASE_TYPE = "public";
  public static final boolean SIMULATE_CHINA_DEVICE = false;
  public static final boolean SIMULATE_PRELOADED = false;
}
