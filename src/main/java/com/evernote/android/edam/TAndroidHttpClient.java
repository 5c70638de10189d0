/*
 * Implements a Thrift transport over HTTP: writes pile up in a disk-backed buffer, and flush posts
 * that buffer as one request through the shared OkHttp client, then exposes the response stream to
 * read. Callers must write, then flush, then read. Each flush closes the previous response and
 * resets the request buffer in its finally block, so each request carries only bytes written since
 * the last flush. Headers in mHeaders persist across flushes and are added to every POST after the
 * fixed cache, accept and encoding headers.
 */
package com.evernote.android.edam;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.Global;
import com.evernote.util.http.EvernoteOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSink;

public class TAndroidHttpClient extends TTransport
{
    public static final String ACCEPT = "Accept";
    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String CACHE_CONTROL = "Cache-Control";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String IDENTITY = "identity";
    public static final Logger LOGGER = Logger.getLogger("TAndroidHttpClient");
    public static final MediaType MEDIA_TYPE_THRIFT = MediaType.parse("application/x-thrift");
    public static final String NO_TRANSFORM = "no-transform";
    public static final String THRIFT_CONTENT_TYPE = "application/x-thrift";
    public static final String X_FEATURE_VERSION = "2";
    public static final String X_FEATURE_VERSION_KEY = "X-Feature-Version";
    /**
     * Created lazily by setCustomHeader, so null means no custom headers; a later value replaces
     * an earlier one with the same name.
     */
    public Map<String, String> mHeaders;
    /**
     * Set only after a successful flush and cleared at the start of the next one, so read fails
     * outside that window.
     */
    public InputStream mInputStream;
    /**
     * Kept so the next flush or reset can close the previous response.
     */
    public ResponseBody mLastResponseBody = null;
    public Request mLastRequest = null;
    public final DiskBackedByteStore mRequestBuffer;
    public URL mUrl;

    public TAndroidHttpClient(String url, File bufferFile)
            throws TTransportException
    {
        try
        {
            this.mUrl = new URL(url);
            // keep up to 1/64 of the heap in memory before spilling to disk
            int memoryLimit = (int) (Runtime.getRuntime().maxMemory() / 64L);
            // With a 512 MiB max heap the in-memory limit is 8 MiB.
            this.mRequestBuffer = new DiskBackedByteStore(bufferFile, memoryLimit);
            // The feature header is set at construction, so every request carries it; any failure
            // above, such as a malformed URL, is rethrown as TTransportException.
            setCustomHeader("X-Feature-Version", getXFeatureVersion());
            return;
        } catch (Throwable throwable)
        {
            throw new TTransportException(throwable);
        }
    }

    @NonNull
    public static String getXFeatureVersion()
    {
        // The test preference replaces the normal "2" with "3".
        if (Pref.Test.FORCE_REPORT_SPACY_CLIENT.getValue()) {
            return "3";
        }
        return "2";
    }

    public void addCustomHeaders(Map<String, String> headers)
    {
        // A null token adds no Cookie header.
        addCustomHeaders(headers, null);
    }

    public void close()
    {
        // Closing only delegates to reset, which also closes the request buffer.
        reset();
    }

    public void flush()
            throws TTransportException
    {
        Util.closeQuietly(this.mLastResponseBody);
        this.mLastResponseBody = null;
        this.mLastRequest = null;
        this.mInputStream = null;
        // Taken once, so logged times include every retry.
        long startTime = System.currentTimeMillis();
        int retryCount = 0;
        try
        {
            Exception failure;
            for (; ; )
            {
                ResponseBody responseBody = null;
                try
                {
                    // The request is rebuilt on each attempt, and custom headers come after the
                    // three fixed ones.
                    Request.Builder builder = new Request.Builder().url(this.mUrl.toExternalForm()).addHeader("Cache-Control", "no-transform").addHeader("Accept", "application/x-thrift").addHeader("Accept-Encoding", "identity");
                    if (this.mHeaders != null)
                    {
                        for (Map.Entry<String, String> entry : this.mHeaders.entrySet())
                        {
                            builder.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    builder.post(new RequestBody()
                    {
                        @Override
                        public MediaType contentType()
                        {
                            // A custom Content-Type header overrides the Thrift media type of the
                            // body.
                            Map<String, String> headers = TAndroidHttpClient.this.mHeaders;
                            if (headers != null && headers.containsKey("Content-Type")) {
                                return MediaType.parse(TAndroidHttpClient.this.mHeaders.get("Content-Type"));
                            }
                            return MEDIA_TYPE_THRIFT;
                        }

                        @Override
                        public void writeTo(BufferedSink sink)
                                throws IOException
                        {
                            // Body bytes are pulled from the request buffer when OkHttp writes the
                            // request, not when the body is built.
                            TAndroidHttpClient.this.mRequestBuffer.transfer(sink);
                        }
                    });
                    Request request = builder.build();
                    LOGGER.info("Requesting: " + this.mUrl + " - " + this + " +++++++++++++++");
                    Response response = Global.httpClient().newCall(request).execute();
                    responseBody = response.body();
                    // A non-2xx status throws inside the try, so the catch below judges it for
                    // retry like any other failure.
                    if (!response.isSuccessful())
                    {
                        Util.closeQuietly(responseBody);
                        throw new TTransportException("Unexpected HTTP response code: " + response.code());
                    }
                    if (responseBody == null)
                    {
                        throw new TTransportException("Empty response body, response code: " + response.code());
                    }
                    // Only a body typed as application/x-thrift is accepted; a missing content
                    // type also fails here.
                    if (!MEDIA_TYPE_THRIFT.equals(responseBody.contentType()))
                    {
                        Util.closeQuietly(responseBody);
                        throw new TTransportException("Unexpected response content type: " + responseBody.contentType() + ", response code: " + response.code());
                    }
                    // The body stays open so read can stream from it, and is remembered so a later
                    // flush or reset can close it.
                    this.mInputStream = responseBody.byteStream();
                    this.mLastResponseBody = responseBody;
                    this.mLastRequest = request;
                    LOGGER.info("Response received in: " + (System.currentTimeMillis() - startTime) + "ms of " + responseBody.contentLength() + " bytes " + this + " +++++++++++++++");
                    return;
                } catch (Exception exception)
                {
                    failure = exception;
                }
                LOGGER.warn("Failed in: " + (System.currentTimeMillis() - startTime) + "ms " + this + " ---------------", failure);
                Util.closeQuietly(responseBody);
                this.mLastRequest = null;
                this.mLastResponseBody = null;
                // A failure that would not benefit from a retry leaves the loop and is rethrown
                // below.
                if (!EvernoteOkHttpClient.couldBenefitFromRetry(failure)) {
                    break;
                }
                // Example: if MAX_RETRY were 2, the first attempt and two retries run, and a third
                // retryable failure makes retryCount 3 and throws.
                retryCount++;
                if (retryCount > EvernoteOkHttpClient.MAX_RETRY)
                {
                    LOGGER.warn("Connection ended abruptly but have hit max retries", failure);
                    throw new TTransportException(failure);
                }
                LOGGER.warn("Connection ended abruptly, so retry " + this + " ---------------", failure);
            }
            // An existing TTransportException is rethrown as is, so its message is not wrapped
            // again.
            if (failure instanceof TTransportException)
            {
                throw (TTransportException) failure;
            }
            throw new TTransportException(failure);
        } finally
        {
            try
            {
                // Runs on success and failure alike, so the next flush starts empty; an
                // IOException here is dropped so it cannot hide the real outcome.
                this.mRequestBuffer.reset();
            } catch (IOException ignored) {}
        }
    }

    public boolean isOpen()
    {
        // Always open and open does nothing, since each flush makes its own HTTP call.
        return true;
    }

    public void open() {}

    public int read(byte[] buffer, int offset, int length)
            throws TTransportException
    {
        InputStream inputStream = this.mInputStream;
        // Reading before a successful flush fails here.
        if (inputStream == null) {
            throw new TTransportException("Response buffer is empty, no request.");
        }
        try
        {
            int read = inputStream.read(buffer, offset, length);
            // End of stream is thrown as an error rather than returned as -1.
            if (read != -1) {
                return read;
            }
            throw new TTransportException("No more data available.");
        } catch (IOException ioException)
        {
            StringBuilder message = new StringBuilder().append("read buf=").append(buffer.length).append(" off=").append(offset).append(" len=");
            LOGGER.error(message.append(length).append(this).toString(), ioException);
            // An I/O failure resets the whole transport, dropping pending request bytes as well as
            // the response.
            reset();
            throw new TTransportException(ioException);
        }
    }

    public void reset()
    {
        Util.closeQuietly(this.mRequestBuffer);
        Util.closeQuietly(this.mLastResponseBody);
        this.mLastResponseBody = null;
        this.mLastRequest = null;
        this.mInputStream = null;
    }

    public void setCustomHeader(String name, String value)
    {
        if (this.mHeaders == null) {
            this.mHeaders = new HashMap<>();
        }
        this.mHeaders.put(name, value);
    }

    public void write(byte[] buffer, int offset, int length)
            throws TTransportException
    {
        try
        {
            // Bytes are only buffered here; nothing is sent until flush.
            this.mRequestBuffer.write(buffer, offset, length);
            return;
        } catch (IOException ioException)
        {
            throw new TTransportException(ioException);
        }
    }

    public void addCustomHeaders(Map<String, String> headers, String authToken)
    {
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                setCustomHeader(entry.getKey(), entry.getValue());
            }
        }
        // TextUtils.isEmpty treats null and "" alike, so only a non-empty token is sent, as the
        // Cookie value auth=<token>, replacing any earlier Cookie header in the map.
        if (!TextUtils.isEmpty(authToken)) {
            setCustomHeader("Cookie", "auth=" + authToken);
        }
    }
}
