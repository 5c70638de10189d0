/*
 * Helpers for a WebView that answers some requests from local files instead of the network. A
 * request URL is cut down to its last path segment and looked up in a cart folder under the app's
 * files directory. The file's extension maps to a MIME type, and the static factories wrap a file,
 * asset or stream in a 200 OK WebResourceResponse that any origin may read. getInstance creates
 * the shared instance on its first call.
 */
package com.evernote.clipper;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.evernote.Evernote;
import com.evernote.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebviewResourceMappingHelper {

    /**
     * Extensions eligible for local replacement. getOverridableExtensions returns this same
     * mutable list, so a caller's edits change the shared instance.
     */
    public List<String> overridableExtensions = new ArrayList<>(Arrays.asList("js", "css", "png", "jpg", "woff", "ttf", "eot", "ico"));

    public static WebviewResourceMappingHelper instance;

    public static WebviewResourceMappingHelper getInstance() {
        if (instance == null) {
            instance = new WebviewResourceMappingHelper();
        }
        return instance;
    }

    public String getLocalFilePath(String requestUrl) {
        String fileName = getLocalFileNameForUrl(requestUrl);
        // Returns "" when the URL gives no file name or no such file exists; ".../app.js" gives a
        // full path only if cart/app.js is present.
        if (!TextUtil.isEmpty(fileName) && this.fileExists(fileName)) {
            return getFileFullPath(fileName);
        } else {
            return "";
        }
    }

    public final String getFileFullPath(String fileName) {
        return Evernote.getEvernoteApplicationContext().getFilesDir() + "/cart/" + fileName;
    }

    public String getFileExt(String fileName) {
        // Takes the text after the last dot. With no dot, lastIndexOf is -1 and the whole name is
        // returned, so "a.min.js" gives "js" and "README" gives "README".
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    }

    public final boolean fileExists(String fileName) {
        return new File(getFileFullPath(fileName)).exists();
    }

    public String getLocalFileNameForUrl(String requestUrl) {
        String[] params = requestUrl.split("/");
        String fileName = "";
        if (params.length > 0) {
            fileName = params[params.length - 1];
        }
        return fileName;
    }

    public String getMimeType(String key) {
        String value = "";
        // Unknown extensions give an empty string; the three font extensions share one type.
        switch (key) {
            case "html":
                value = "text/html";
                break;
            case "css":
                value = "text/css";
                break;
            case "js":
                value = "text/javascript";
                break;
            case "woff":
            case "ttf":
            case "eot":
                value = "application/x-font-opentype";
                break;
            case "png":
                value = "image/png";
                break;
            case "jpg":
                value = "image/jpeg";
                break;
            case "ico":
                value = "image/x-icon";
                break;
            default:
        }
        return value;
    }

    public List<String> getOverridableExtensions() {
        return this.overridableExtensions;
    }

    public String getEncoding(String requestEncoding) {
        // An empty encoding falls back to "gzip".
        if (TextUtil.isEmpty(requestEncoding)) requestEncoding = "gzip";
        return requestEncoding;
    }

    public String getMimeTypeByContentType(String mime) {
        String value = mime;
        // Keeps only the part before the first semicolon, so "text/html; charset=utf-8" gives
        // "text/html".
        if (mime.contains(";")) {
            String[] mimeParams = mime.split(";");
            value = mimeParams[0];
        }
        return value;
    }

    public boolean shouldIntercept(String link) {
        // A plain substring match on either of two fixed domain strings anywhere in the link, not
        // a comparison of hosts.
        return link.contains("zhihu.com") || link.contains("zhimg.com");
    }

    /**
     * @param fileName the inside assets fileName(use a relative path)
     * @param mimeType the file's ext type: css:text/css, js:text/javascript, jpg:image/jpeg
     * @param encoding utf-8
     * @return @WebResourceResponse the loaded file in form of Response
     * @throws IOException in case file is not found
     */
    public static WebResourceResponse getWebResourceResponseFromAsset(
            final String fileName,
            final String mimeType,
            final String encoding
    )
            throws IOException {
        Context context = Evernote.getEvernoteApplicationContext();
        // Throws IOException if the asset is absent; the opened stream goes into the response
        // unread.
        InputStream stream = context.getAssets().open(fileName);
        Map<String, String> responseHeader = new HashMap<String, String>(1);
        // This single header lets pages from any origin read the served content.
        responseHeader.put("Access-Control-Allow-Origin", "*");
        return new WebResourceResponse(
                mimeType,
                encoding,
                200,
                "OK",
                responseHeader,
                stream
        );
    }

    /**
     * @param fileName the full path fileName in the device
     * @param mimeType the file's ext type: css:text/css, js:text/javascript, jpg:image/jpeg
     * @param encoding utf-8
     * @return @WebResourceResponse the loaded file in form of Response
     * @throws FileNotFoundException in case file is not found
     */
    public static WebResourceResponse getWebResourceResponseFromFile(
            final String fileName,
            final String mimeType,
            final String encoding
    )
            throws FileNotFoundException {
        File file = new File(fileName);
        // Throws FileNotFoundException before any response is built if the path cannot be opened.
        InputStream stream = new FileInputStream(file);
        Map<String, String> responseHeader = new HashMap<String, String>(1);
        responseHeader.put("Access-Control-Allow-Origin", "*");
        return new WebResourceResponse(
                mimeType,
                encoding,
                200,
                "OK",
                responseHeader,
                stream
        );
    }

    /**
     * @param stream   InputStream
     * @param mimeType the file's ext type: css:text/css, js:text/javascript, jpg:image/jpeg
     * @param encoding utf-8
     * @return @WebResourceResponse the loaded file in form of Response
     * @throws FileNotFoundException declared for symmetry with the file variant
     */
    public static WebResourceResponse getWebResourceResponseFromStream(
            final InputStream stream,
            final String mimeType,
            final String encoding
    )
            throws FileNotFoundException {
        // The given stream is wrapped as is, with the same fixed status and header as the asset
        // and file variants.
        Map<String, String> responseHeader = new HashMap<String, String>(1);
        responseHeader.put("Access-Control-Allow-Origin", "*");
        return new WebResourceResponse(
                mimeType,
                encoding,
                200,
                "OK",
                responseHeader,
                stream
        );
    }
}
