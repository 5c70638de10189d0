/*
 * Static helpers for sharing notes to QZone: they keep only image attachments, hash a file and
 * build the JSON control block for a photo upload, read an HTTP response body into a string, and
 * sign a nonce request. Signing runs getSourceString, then correctUrlEncoding, then hmacSha1 keyed
 * with the app key plus "&". Except for hmacSha1, methods do not throw on failure; they print the
 * stack trace and return null or a partly built value.
 */
package com.evernote.sharing.qzone;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evernote.android.edam.EDAMUtil;
import com.evernote.note.composer.Attachment;
import com.evernote.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class QZoneUtil {
    /**
     * Accepts only MIME types that begin with "image", such as "image/png"; a null or empty type
     * is rejected.
     */
    public static boolean attachmentTypeSupported(Attachment attachment) {
        String mime = attachment.mMime;
        if (TextUtils.isEmpty(mime)) return false;
        if (mime.startsWith("image")) return true;
        else return false;
    }

    /**
     * The token object is added to the outer object before its fields are set; org.json keeps the
     * reference, so the later puts still appear in the output. The file length is read once, when
     * the method is called. If a put fails, the partly filled object is returned.
     */
    public static JSONObject getControlJson(File file, String checksum, String uin, String accessToken) {
        long fileLen = file.length();
        JSONObject contJson = new JSONObject();
        JSONObject tokenJson = new JSONObject();
        JSONObject envJson = new JSONObject();
        try {
            contJson.put("uin", uin);
            contJson.put("token", tokenJson);
            tokenJson.put("type", "8");
            tokenJson.put("data", accessToken);
            tokenJson.put("ext_key", uin);
            tokenJson.put("appid", "YOUR_QZONE_APP_ID");
            contJson.put("appid", "openid_photo");
            contJson.put("checksum", checksum);
            contJson.put("check_type", 0);
            contJson.put("file_len", fileLen);
            contJson.put("env", envJson);
            envJson.put("refer", "openapi");
            contJson.put("albumType", 22);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contJson;
    }

    /**
     * Returns the hex form of EDAMUtil.hash over the file's bytes, or null for a null file, a
     * missing file or a read error.
     */
    public static String getFileMd5(File file) {
        if (file == null) {
            return null;
        }
        String ckeckSum = null;
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            byte[] eHash = EDAMUtil.hash(fis);
            ckeckSum = EDAMUtil.bytesToHex(eHash);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ckeckSum;
    }

    public static String getResultFromConnection(HttpURLConnection httpUrlConn) {
        StringBuffer sb = new StringBuffer();
        int ch;
        try {
            InputStream inputStream = httpUrlConn.getInputStream();
            while ((ch = inputStream.read()) != -1) {
                sb.append((char) ch);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    public static String hmacSha1(String value, String key)
            throws NoSuchAlgorithmException, InvalidKeyException {

        String type = "HmacSHA1";

        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
        Mac mac = Mac.getInstance(type);
        mac.init(secret);

        byte[] bytes = mac.doFinal(value.getBytes());

        // Base64.URL_SAFE without NO_WRAP ends the output with a newline, which trim removes.
        return Base64.encodeToString(bytes, Base64.URL_SAFE).trim();
    }

    /**
     * URLEncoder turns spaces into "+" and leaves "*" as is; this rewrites both into percent form,
     * so "a b*", encoded as "a+b*", becomes "a%20b%2A". A literal plus in the input is already
     * "%2B" after URLEncoder, so it is not affected.
     */
    public static String correctUrlEncoding(String url) {
        url = url.replace("+", "%20");
        url = url.replace("*", "%2A");
        return url;
    }

    public static String getSignature(String nonce) {
        String sourceStr = getSourceString(nonce);
        sourceStr = correctUrlEncoding(sourceStr);
        Log.d("qzone", "the source string is:" + sourceStr);
        String signature = null;
        try {
            signature = hmacSha1(sourceStr, "YOUR_QZONE_APP_KEY" + "&");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return signature;
    }

    public static String getTitleString(String title) {
        return "<h1 style='text-align:center;'>" + title + "</h1>";
    }

    public static String getSourceString(String nonce) {
        String source = null;
        try {
            // For the nonce "x y" this gives "GET&%2Fv3%2Ftoken%2Fonce&x+y", which getSignature
            // then rewrites so the nonce part reads "x%20y".
            source = "GET&" + URLEncoder.encode("/v3/token/once", "UTF-8") + "&" + URLEncoder.encode(nonce, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return source;
    }

    public static String getEncodedUrl(String url) {
        String encodedUrl = null;
        if (TextUtil.isEmpty(url)) {
            return null;
        }
        try {
            encodedUrl = URLEncoder.encode(url, "UTF-8");
            encodedUrl = correctUrlEncoding(encodedUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedUrl;
    }


}
