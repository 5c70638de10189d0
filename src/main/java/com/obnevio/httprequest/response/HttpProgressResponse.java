/*
 * Streams a successful response body to the file at outputFilePath on OkHttp's background thread,
 * posting onStart, onProgress for each chunk read, and onFinish to the main thread in that order.
 * The string-based onSuccess is left empty because the body is consumed here instead of being read
 * as a string. A read or write error is reported through onFailure with the response status code.
 */
package com.obnevio.httprequest.response;

import com.obnevio.httprequest.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.Response;

public abstract class HttpProgressResponse extends HttpRequestResponse {
    public long downloadLength;
    /**
     * These are fields updated as the body is copied. downloadLength accumulates across
     * calls on the same instance.
     */
    public int len;
    public String outputFilePath;
    @Override
    public void onSuccess(int code, String responseBody) {

    }

    public HttpProgressResponse(String outputFilePath) {
        super();
        this.outputFilePath = outputFilePath;
    }

    public abstract void onProgress(long downloadLength, long contentLength, byte[] buf, int len);

    public abstract void onStart();

    public abstract void onFinish(File outputFile);

    @Override
    public void onSuccess(Response response) {
        try (InputStream is = response.body().byteStream();){
            HttpRequest.MAIN_HANDLER.post(() -> {
                onStart();
            });
            byte[] buf = new byte[2048];
            final File outputFile = new File(outputFilePath);
            FileOutputStream fos = new FileOutputStream(outputFile);
            // Is -1 when the length is unknown, and is passed on unchanged to onProgress.
            long contentLength = response.body().contentLength();

            while ((len = is.read(buf)) != -1) {
                downloadLength += len;
                fos.write(buf, 0, len);
                final long progressLength = downloadLength;
                final int progressLen = len;
                // Copied because buf is reused by the next read before the posted Runnable runs.
                // With a 5000-byte body and full reads, the calls get 2048, 4096, then 5000 as
                // downloadLength, the last with a 904-byte copy.
                final byte[] progressBuf = Arrays.copyOf(buf, len);
                HttpRequest.MAIN_HANDLER.post(() -> {
                    onProgress(progressLength, contentLength, progressBuf, progressLen);
                });
            }
            fos.flush();
            fos.close();
            HttpRequest.MAIN_HANDLER.post(() -> {
                onFinish(outputFile);
            });
        } catch (IOException e) {
            HttpRequest.MAIN_HANDLER.post(() -> {
                try {
                    onFailure(response.code(), HttpRequest.TAG + "：读取response的body失败");
                } catch (Exception ex) {
                    HttpRequest.LOGGER.error(ex);
                }
            });
        }
    }
}
