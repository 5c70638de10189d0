package com.evernote.android.pagecam;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evernote.android.pagecam";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "5.9.10-SNAPSHOT";
  public final static String PAGE_CAM_VERSION = "v.5.9.05";
  public final static String GIT_REVISION = "501202e2";
}
