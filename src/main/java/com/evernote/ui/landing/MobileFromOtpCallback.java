/*
 * Declares a single callback that receives a mobile number string.
 */
package com.evernote.ui.landing;

public interface MobileFromOtpCallback {
  public void hiddenMobileReturn(String mobile);
}
