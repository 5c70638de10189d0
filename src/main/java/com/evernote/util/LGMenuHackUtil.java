/*
 * needIntercept returns false for every key code; LG_BRAND holds one brand string.
 */
package com.evernote.util;

public class LGMenuHackUtil {

  public static boolean needIntercept(int keyCode) {
    return false;
  }

  public static final String LG_BRAND="LGE";
}
