/*
 * Lets a Data struct be built from a content Uri without reading it up front. write() loads the
 * bytes the first time serialization needs them, filling in the body, size and hash just before
 * the struct goes out. Later writes reuse those loaded values.
 */
package com.evernote.android.edam;

import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.Data;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * {@link Data} whose body is the content behind a {@link Uri}. The content is read when the struct is
 * first written, which also sets the size and, when none was given, the MD5 body hash. The account is
 * the one the content belongs to; the content resolver of the application reads it.
 */
public class UriData extends Data {

    private final Uri mUri;

    public UriData(AppAccount account, byte[] bodyHash, Uri uri) {
        mUri = uri;
        // A caller's hash is kept, and load() then leaves it as it is instead of computing one.
        if (bodyHash != null) {
            setBodyHash(bodyHash);
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Loading happens once; after load() sets the body, further writes serialize the cached
        // bytes.
        if (!isSetBody()) {
            try {
                load();
            } catch (IOException | NoSuchAlgorithmException e) {
                // Wrapped in TException so that a read failure surfaces through the Thrift write
                // path.
                throw new TException("could not read " + mUri, e);
            }
        }
        super.write(oprot);
    }

    private void load() throws IOException, NoSuchAlgorithmException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = Evernote.getEvernoteApplicationContext().getContentResolver().openInputStream(mUri)) {
            // openInputStream can return null; this check turns that into a clear IOException
            // naming the Uri.
            if (in == null) {
                throw new IOException("no stream for " + mUri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        byte[] body = out.toByteArray();
        setBody(body);
        setSize(body.length);
        if (!isSetBodyHash()) {
            setBodyHash(MessageDigest.getInstance("MD5").digest(body));
        }
    }
}
