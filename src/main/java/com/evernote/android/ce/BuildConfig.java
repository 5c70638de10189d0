package com.evernote.android.ce;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.evernote.android.ce";
  public static final String BUILD_TYPE = "release";
  public static final String CE_CLASSIC_FOLDER = "ce/classic";
  public static final String CE_UNO_FOLDER = "ce/uno";
  public static final String CE_MINDMAP_FOLDER = "ce/mindmap";
  public static final String LIGHT_NOTE_FOLDER = "lightnote";
  public static final boolean CE_CLASSIC_BUNDLED = true;
}
