package com.evernote.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for parsing URLs, reading and editing their query strings, and picking an image
 * MIME type.
 */
public class URLUtil {

    public static final Logger LOGGER = Logger.getLogger(URLUtil.class);
    public static final String JPEG_MIME_TYPE = "image/jpeg";
    public static final String PNG_MIME_TYPE = "image/png";
    public static final String GIF_MIME_TYPE = "image/gif";
    public static final String PJPEG_MIME_TYPE = "image/pjpeg";
    public static final String PJPEG_EXTENSION = "pjpeg";
    public static final String GIF_EXTENSION = "gif";
    public static final String PNG_EXTENSION = "png";

    public static String getDeepLinkUrl(String url, String scheme) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains(scheme)) {
                int indexOfScheme = url.indexOf(scheme);
                if (indexOfScheme > 0 && indexOfScheme + scheme.length() <= url.length()) {
                    // sub string to remove portion of url that came before scheme value
                    return url.substring(indexOfScheme + scheme.length());
                }
            }
        }

        return "";
    }

    /**
     * Matches on the raw string end with no dot and case-sensitively, so "file.PNG" or any unknown
     * ending falls through to JPEG.
     */
    public static String getMimeTypeOfImageUrl(String url) {
        if (url.endsWith(PNG_EXTENSION)) {
            return PNG_MIME_TYPE;
        } else if (url.endsWith(GIF_EXTENSION)) {
            return GIF_MIME_TYPE;
        } else if (url.endsWith(PJPEG_EXTENSION)) {
            return PJPEG_MIME_TYPE;
        } else {
            return JPEG_MIME_TYPE;
        }
    }

    /**
     * Helper method to grab query parameters from a uri.
     */
    public static Map<String, String> getQueryParams(String uriString) throws Exception {
        // Passes queryOnly = true, so a '?' that sits only after '#' is not read.
        return getQueryParamsForURI(Uri.parse(uriString));
    }

    /**
     * Helper method to grab query parameters from a uri and not throw exceptions. If any errors
     * occur just return an empty hash map.
     */
    public static Map<String, String> getQueryParamsExceptionless(String uriString) {
        try {
            return URLUtil.getQueryParams(uriString);
        } catch (Exception e) {
            // Any parse or decode failure, such as a bad percent escape, yields a new empty
            // mutable map rather than null.
            return new HashMap<>();
        }
    }

    /**
     * Helper method that returns all query parameters from a {@link Uri}.
     *
     * @param uri The URI we are targeting.
     * @return A map of query parameters and their associated key-value pairs or empty if
     * there are no query parameters.
     */
    public static Map<String, String> getQueryParamsForURI(Uri uri) throws Exception {
        return getQueryParamsForURI(uri, true);
    }

    public static boolean isUrl(@Nullable String url) {
        if (url == null || url.length() == 0) {
            return false;
        }

        // matches() needs the whole string to be a web URL; a URL embedded in other text gives
        // false.
        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(url);
        return m.matches();
    }

    /**
     * Return a boolean indicating whether the map passed contains a valid URL at the key passed.
     *
     * @param queryParamMap An instance of {@link Map}, possibly containing a URL at queryParamKey.
     * @param queryParamKey A {@link String} key that presumably links to a URL String that will
     *                      be parsed to see if it should be filtered or not.
     * @return A boolean value, signifying whether the URL was valid or not.
     */
    public static boolean queryParamsMapContainsValidUrl(@Nullable Map<String, String> queryParamMap,
                                                         @Nullable String queryParamKey) {
        boolean validUrl = false;
        if (queryParamMap == null || queryParamMap.isEmpty()) {
            LOGGER.warn("queryParamsMapContainsValidUrl - queryParamMap is null or empty; returning false");
        } else if (TextUtils.isEmpty(queryParamKey)) {
            LOGGER.warn("queryParamsMapContainsValidUrl - queryParamKey empty; returning false");
        } else {
            try {
                // We don't care what the URI is for, we just need to make sure it can be parsed
                // without crashing
                String queryParamStr = queryParamMap.get(queryParamKey);
                Uri.parse(queryParamStr);
                // Only a parse that does not throw is checked here; the parsed result is not
                // inspected.
                validUrl = true;
            } catch (Exception e) {
                LOGGER.error("queryParamsMapContainsValidUrl - exception thrown: ", e);
            }
        }

        return validUrl;
    }

    public static Uri removePathSegments(Uri src, int startIndex) {
        Uri uriBuilder = Uri.parse(src.getScheme() + "://" + src.getAuthority());
        List<String> pathSegments = src.getPathSegments();
        for (int i = startIndex; i < pathSegments.size(); i++) {
            uriBuilder = Uri.withAppendedPath(uriBuilder, pathSegments.get(i));
        }

        return uriBuilder;
    }

    /**
     * Removes the query params represented by the queryParamKeys from the url passed. If the url does not contain any
     * query parameters or the parsing fails for some reason then the original url will be returned.
     *
     * @param url            A {@link String} representing the url that we want to remove query params from.
     * @param queryParamKeys A vararg of {@link String String}s representing the query params to remove.
     * @return A {@link String} representing the original url passed sans the query parameters specified.
     */
    @Nullable
    public static String removeQueryParamsFromUrl(@Nullable String url, @Nullable String... queryParamKeys) {

        if (TextUtils.isEmpty(url)) {
            LOGGER.warn("removeQueryParamsFromUrl - url empty; returning null");
            return null;
        }

        if (queryParamKeys == null || queryParamKeys.length == 0) {
            LOGGER.warn("removeQueryParamsFromUrl - no query params passed to be removed; returning original url");
            return url;
        }

        // Keys in this map are decoded, so the names to remove must be given decoded too. A
        // repeated key keeps only its last value, so duplicates collapse to one entry.
        Map<String, String> queryParamMap = getQueryParamsExceptionless(url);
        if (queryParamMap == null || queryParamMap.size() == 0) {
            LOGGER.debug("removeQueryParamsFromUrl - url contains no query params; returning original url");
            return url;
        }

        HashSet<String> queryParamKeysSet = new HashSet<>(Arrays.asList(queryParamKeys));

        // Build the filtered url from its parts
        Uri uri = Uri.parse(url);
        // The fragment is not copied, so it is absent from the result.
        Uri.Builder builder = new Uri.Builder();
        builder.authority(uri.getAuthority());
        builder.scheme(uri.getScheme());
        builder.path(uri.getPath());

        // Add all query parameters except the ones we want to remove
        for (Map.Entry<String, String> entry : queryParamMap.entrySet()) {
            if (!queryParamKeysSet.contains(entry.getKey())) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.toString();
    }

    /**
     * Finds every query parameter of a url containing query parameters and replaces its value in the url
     * with the one from a given map of parameter - values to replace
     *
     * @param uriString       A string representing the url we want to filter
     * @param paramValuesMaps map containing parameter names as the key and parameter values to set as the value.
     *                        It's important to use the precise parameter name.
     * @return String containing the filtered url. If we could not parse query parameters for the URL passed in then the
     * original url will be returned.
     */
    public static String replaceUriParamValues(String uriString, Map<String, String> paramValuesMaps) {
        if (!TextUtil.isEmpty(uriString) && paramValuesMaps != null && paramValuesMaps.size() > 0) {
            int paramsIndex = uriString.indexOf("?");
            if (paramsIndex >= 0) {
                // Parsing only "?..." makes Uri.parse treat the rest as its query.
                String paramsSubstring = uriString.substring(paramsIndex);
                try {
                    Map<String, String> queryParams = getQueryParams(paramsSubstring);
                    if (queryParams.size() > 0) {
                        for (String replacement : paramValuesMaps.keySet()) {
                            if (queryParams.containsKey(replacement)) {
                                String replacementValue = paramValuesMaps.get(replacement);
                                uriString = replaceQueryParamValue(uriString, paramsIndex, replacement, replacementValue);
                            }
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("replaceUriParamValues - exception thrown:  ", e);
                }
            }
        }

        return uriString;
    }

    private static String replaceQueryParamValue(String uriString, int paramsIndex, String key, String value)
            throws Exception {
        int fragmentIndex = uriString.indexOf('#', paramsIndex);
        int queryEnd = fragmentIndex < 0 ? uriString.length() : fragmentIndex;
        String[] pairs = uriString.substring(paramsIndex + 1, queryEnd).split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            int index = pairs[i].indexOf("=");
            if (index != -1 && URLDecoder.decode(pairs[i].substring(0, index), "UTF-8").equals(key)) {
                pairs[i] = pairs[i].substring(0, index + 1) + value;
            }
        }
        return uriString.substring(0, paramsIndex + 1) + TextUtils.join("&", pairs) + uriString.substring(queryEnd);
    }

    /**
     * Returns a boolean indicating whether the uri passed can be parsed and contains a query param at the
     * queryParamKey. If any of these conditions aren't met then the method returns false.
     *
     * @param uriString     A {@link String} representing the url to be processed.
     * @param queryParamKey A {@link String} representing the query param we are looking for.
     */
    public static boolean urlContainsQueryParam(@Nullable String uriString, @Nullable String queryParamKey) {
        boolean containsParam = false;
        if (TextUtils.isEmpty(uriString)) {
            LOGGER.warn("urlContainsQueryParam - url empty; returning false");
        } else if (TextUtils.isEmpty(queryParamKey)) {
            LOGGER.warn("urlContainsQueryParam - queryParamKey empty; returning false");
        } else {
            try {
                Map<String, String> queryParams = getQueryParams(uriString);
                containsParam = queryParams.containsKey(queryParamKey);
            } catch (Exception e) {
                LOGGER.error("urlContainsQueryParam - exception thrown: ", e);
            }
        }

        return containsParam;
    }

    /**
     * Helper method that returns all query parameters from a {@link Uri}.
     * <p/>
     *
     * @param uri        The URI we are targeting.
     * @param queryOnly  If false and no URI query portion present, parses the part of the whole URI
     *                   string after the first '?' instead.
     * @return A map of query parameters and their associated key-value pairs or empty if
     * there are no query parameters.
     */
    public static Map<String, String> getQueryParamsForURI(Uri uri, boolean queryOnly) throws Exception {
        // Linked map keeps parameters in the order they appear; a later duplicate key overwrites
        // an earlier value.
        Map<String, String> parsedQueryParams = new LinkedHashMap<>();
        String queryParamsString = uri.getQuery();
        if (TextUtils.isEmpty(queryParamsString)) {
            if (queryOnly) {
                //No query present
                return parsedQueryParams;
            }

            //Query references into the URI fragment
            String uriStr = uri.toString();
            queryParamsString = uriStr.substring(uriStr.indexOf("?") + 1);

            if (TextUtils.isEmpty(queryParamsString)) {
                //No query present in the fragment either, it's a URL without any parameters
                return parsedQueryParams;
            }
        }

        String[] queryParams = queryParamsString.split("&");
        for (String queryParam : queryParams) {
            // Pieces with no '=', including empty ones from "&&" or a trailing '&', are logged and
            // skipped. Only the first '=' splits, so "a=b=c" gives key "a", value "b=c"; "a="
            // gives an empty value.
            int index = queryParam.indexOf("=");
            if (index == -1) {
                LOGGER.error("getQueryParams - indexOf returned -1; skipping parsing pair = " + queryParam);
                continue;
            }
            String keyPiece = queryParam.substring(0, index);
            String valuePiece = queryParam.substring(index + 1);
            // URLDecoder turns '+' into a space and throws on a malformed escape, which propagates
            // to the caller.
            parsedQueryParams.put(URLDecoder.decode(keyPiece, "UTF-8"),
                    URLDecoder.decode(valuePiece, "UTF-8"));
        }

        return parsedQueryParams;
    }
}
