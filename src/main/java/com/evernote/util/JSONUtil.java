package com.evernote.util;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.http.RequestBuilderHelper;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.http.EvernoteOkHttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods related to JSON and HTTP requests that return JSON
 */
public class JSONUtil {
  public static final Logger LOGGER = Logger.getLogger(JSONUtil.class);
  /**
   * True only for internal builds that are not public builds. It gates logging of raw response
   * bodies in requestForJSON.
   */
  public static final boolean DEBUG = Global.features().isUserInternalBuild() && !Evernote.isPublicBuild();

  /**
   * Sends the request on Global.httpClient() when fav is true, else on
   * EvernoteOkHttpClient.getHttpClient(false, false). On success the open body is returned and the
   * caller must close it. Any failure, including the TTransportExceptions thrown below, is logged
   * and rethrown wrapped in a new TTransportException.
   */
  public static ResponseBody executeRequest(Request request, boolean fav) throws TTransportException {
    ResponseBody responseBody = null;
    try {
      Response response;
      if(fav) {
        response = Global.httpClient().newCall(request).execute();
      } else {
        response = EvernoteOkHttpClient.getHttpClient(false, false).newCall(request).execute();
      }
      responseBody = response.body();
      if (!response.isSuccessful()) {
        throw new TTransportException("HTTP Response code: " + response.code());
      }

      if (responseBody == null) {
        throw new TTransportException("Response body was null");
      }

      return responseBody;

    } catch (Exception e) {
      // The body is closed here because a failed call never hands it to a caller who could close
      // it.
      Util.closeQuietly(responseBody);
      LOGGER.info("Failure trying to request url: " + request.url() + " : " + e.getMessage(), e);
      throw new TTransportException(e);
    }
  }

  public static Request.Builder initRequest(final String url) {
    final Request.Builder builder = RequestBuilderHelper.createRequestBuilder(url);
    Locale locale = Locale.getDefault();
    if (locale == null) {
      // If there is no default locale, the header falls back to "zh-CN".
      locale = Locale.CHINA;
    }
    LOGGER.debug("locale=" + locale.toString());
    String acceptLanguage = locale.toString();
    // we need to change locale from format: "en_US" to "en-US" which is used in Accept-Language header
    acceptLanguage = acceptLanguage.replace("_", "-");

    LOGGER.debug("locale after modification=" + acceptLanguage);

    try {
      // The value is URL-encoded, so a tag like "en-US" passes through unchanged. If encoding
      // fails, the failure is only logged and the request goes out without the header.
      builder.addHeader("Accept-Language", URLEncoder.encode(acceptLanguage, "UTF-8"));
    } catch (final Exception e) {
      LOGGER.error("couldn't set Accept-Language header", e);
    }
    return builder;
  }

  /**
   * Post the given request for a plain text body.
   *
   * @param request The built request.
   * @return The string contents of the response body.
   * @throws TTransportException
   * @throws JSONException
   */
  public static String postForPlainText(final Request request) throws TTransportException, IOException, JSONException {
    return JSONUtil.postForPlainText(request, true);
  }
  /**
   * Post the given address for JSON.
   *
   * @param request The built request.
   * @return The response, parsed as a JSON object.
   * @throws TTransportException
   * @throws JSONException
   */
  public static JSONObject requestForJSON(final Request request) throws TTransportException, IOException, JSONException {
    return requestForJSON(request, true);
  }

  /**
   * Post the given address for plain text (not JSON).
   *
   * @param request The built request.
   * @return The response as plain text.
   * @throws TTransportException
   * @throws JSONException
   */
  public static String postForPlainText(final Request request, boolean fav) throws TTransportException, IOException, JSONException {
    ResponseBody body = null;
    try {
      body = JSONUtil.executeRequest(request, fav);
      // The finally block closes the body even if reading it throws.
      return body.string();
    } finally {
      Util.closeQuietly(body);
    }
  }
  /**
   * Post the given address for JSON.
   *
   * @param request The built request.
   * @return The response, parsed as a JSON object.
   * @throws TTransportException
   * @throws JSONException
   */
  public static JSONObject requestForJSON(final Request request, boolean fav) throws TTransportException, IOException, JSONException {
    ResponseBody body = null;
    try {
      body = JSONUtil.executeRequest(request, fav);
      return new JSONObject(body.string());
    } catch (Exception exception) {
      // Only internal non-public builds log the body. The original exception is rethrown as is,
      // and the body is still closed in finally.
      if (DEBUG) {
        LOGGER.warn("requestForJSON - exception thrown: ", exception);
        LOGGER.warn("requestForJSON - exception with responseBody = " + (body == null ? "null" : body.string()));
      }
      throw exception;
    } finally {
      Util.closeQuietly(body);
    }
  }
}
