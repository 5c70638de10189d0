/*
 * Uploads a business card photo to a card-scanning server and parses its reply. processCardImage
 * streams the image file as the raw body of a request that carries the auth token and the device
 * language. On HTTP 200 it reads the full response as text and hands it to CardscanResult.init;
 * any other status yields null. Exceptions are logged and rethrown, and the streams opened along
 * the way are closed in the finally block.
 */
package com.evernote.cardscan;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import net.vrallev.android.cat.Cat;

public class Cardscan {

    public String mAuthToken;
    public String mServerUrl;

    /**
     * In milliseconds, used for both the connect and the read timeout, so each waits up to 15
     * seconds.
     */
    public static final int NETWORK_TIMEOUT = 15000;

    public Cardscan(String mServerUrl, String mAuthToken) {
        this.mServerUrl = mServerUrl;
        this.mAuthToken = mAuthToken;
    }

    /**
     *
     * @param cardimage   Contains the local path of the image file containing the image of
     *                 a business card that was taken with the camera.
     * @return {@link CardscanResult}, or null if the server did not answer with HTTP 200
     */
    public CardscanResult processCardImage(Uri cardimage) throws Exception {
        String path = cardimage.getPath();

        HttpURLConnection urlConnection = null;
        OutputStream out = null;
        StringReader xmlResponse = null;
        InputStream todalete = null;

        try {
            // Only the language part of the default locale, such as en, is sent, URL-encoded as
            // UTF-8.
            String language = Locale.getDefault().getLanguage();
            Cat.d("content-language: " + language);
            URL url = new URL(mServerUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(NETWORK_TIMEOUT);
            urlConnection.setConnectTimeout(NETWORK_TIMEOUT);
            urlConnection.setRequestProperty("content-language", URLEncoder.encode(language, "UTF-8"));
            urlConnection.addRequestProperty("Content-Type", "image/jpeg");
            urlConnection.setRequestProperty("auth", mAuthToken);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // Input and output must be enabled before connect. The body is written after
            // connecting, and getResponseCode below is called only once the whole file has been
            // copied.
            urlConnection.connect();
            todalete = new FileInputStream(path);
            out = urlConnection.getOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Copies the file in 4096-byte chunks until read returns -1 at end of file.
            while ((len = todalete.read(buf)) > -1) {
                out.write(buf, 0 , len);
            }

            int httpResponse = urlConnection.getResponseCode();

            if (httpResponse == HttpURLConnection.HTTP_OK) {
                InputStream in = urlConnection.getInputStream();
                BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder total = new StringBuilder();
                String line;
                // readLine strips line terminators, so the lines are joined with no separator
                // before parsing.
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }

                String response = total.toString();
                Cat.i("response: " + response);
                xmlResponse = new StringReader(response);
                CardscanResult cardscanResult = new CardscanResult();
                cardscanResult.init(xmlResponse);
                Cat.i("--- CardscanResult ---\n" + cardscanResult.toString());

                return cardscanResult;
            } else {
                Cat.w("httpResponse status: " + httpResponse);
                return null;
            }

        } catch (Exception ex) {

            ex.printStackTrace();
            Cat.e(ex, "error getting business card data");

            // Rethrowing keeps failures apart from the null returned for a non-200 status.
            throw ex;

        } finally {
            // Each close is guarded on its own, so a failure closing one stream does not skip the
            // others; StringReader.close throws no checked exception.
            if (out != null)
                try {
                    out.close();
                } catch (IOException ignored) {
                }

            if (todalete != null) {
                try {
                    todalete.close();
                } catch (IOException ignored) {
                }
            }

            if (xmlResponse != null)
                xmlResponse.close();
        }

    }

}
