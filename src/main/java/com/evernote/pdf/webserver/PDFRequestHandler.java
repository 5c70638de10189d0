/*
 * Answers every HTTP request with the content behind one Uri: the server's registry routes all
 * paths here, and handle opens the Uri through the Context's ContentResolver and sets the stream
 * as the response entity. setUri must run before a request arrives, otherwise handle throws
 * IOException.
 */
package com.evernote.pdf.webserver;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class PDFRequestHandler implements HttpRequestHandler {

    public final Context mContext;

    public static final String PDF_MIME_TYPE = "application/pdf";
    public Uri mUri;

    public PDFRequestHandler(Context context) {
        mContext = context;
    }


    @Override
    public void handle(HttpRequest request, HttpResponse response,
            HttpContext context) throws HttpException, IOException {

        if (mUri == null) {
            throw new IOException("could not find uri");
        }
        // A fresh stream is opened for each request, so the same Uri can be served many times; the
        // request itself, including its path, is never read.
        InputStream stream = mContext.getContentResolver().openInputStream(mUri);

        // Length is unknown for an arbitrary uri, so the entity is sent chunked
        response.setEntity(new InputStreamEntity(stream, -1));

    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

}
