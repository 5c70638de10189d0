package com.evernote.android.arch.releasetype;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.evernote.android.arch.releasetype";
  public static final String BUILD_TYPE = "release";

  public static final String RELEASE_TYPE = "public";
  public static final String RELEASE_TYPE_AUTOMATION = "automation";
  public static final String RELEASE_TYPE_CI = "continuous_integration";
  public static final String RELEASE_TYPE_DEVELOPMENT = "development";
  public static final String RELEASE_TYPE_PRERELEASE = "prerelease";
  public static final String RELEASE_TYPE_PUBLIC = "public";
}
