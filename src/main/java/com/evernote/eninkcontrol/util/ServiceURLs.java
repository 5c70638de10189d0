package com.evernote.eninkcontrol.util;

/**
 * A mapping between service web pages and their corresponding URLs (paths)
 * 
 *
 */
public class ServiceURLs {

  public static final String REGISTRATION_ACTION = "Registration.action";
  public static final String FORGOT_PASSWORD_ACTION = "ForgotPassword.action";

  /**
   * These paths end with a slash, so the URLs built from them do too.
   */
  public static final String TOS_PATH = "about/tos/";
  public static final String PRIVACY_POLICY_PATH = "privacy/";

  /*****
  * Provides a check to know if we're showing the signup URL or not
  */

  public static boolean isSignupUrl(String url) {
    // Substring match, so the action name anywhere in the URL, including the query, counts.
    return (url != null && url.contains(REGISTRATION_ACTION));
  }

  /*****
  * Forgot password url
  */
  public static String getForgotPasswordUrl(String baseUrl) {
    // baseUrl should have no trailing slash, or the result contains "//".
    return baseUrl + "/" + FORGOT_PASSWORD_ACTION;
  }

  /*****
  * TOS Page checks and URL
  */
  public static boolean isTermsOfServiceUrl(String url) {
    return (url != null && url.contains(TOS_PATH));
  }
  public static String getTermsOfServiceUrl(String baseUrl) {
    return baseUrl + "/" + TOS_PATH;
  }

  /*****
  * Privacy Page Checks
  */

  public static boolean isPrivacyPolicyUrl(String url) {
    return (url != null && url.contains(PRIVACY_POLICY_PATH));
  }
  public static String getPrivacyPolicyUrl(String baseUrl) {
    return baseUrl + "/" + PRIVACY_POLICY_PATH;
  }
}
