/*
 * Picks a JPEG or PNG container reader for the data URI held in a resource record, and passes the
 * archive calls through to it. The constructor checks its two arguments and builds a format
 * determiner. It then calls constructContainerReader right away, so the wrapped reader and the URI
 * are both set before isArchive, unpackArchive or getUri can run. Any format other than JPEG or
 * PNG makes construction fail.
 */
package com.evernote.markup.container;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.markup.resources.EvernoteResourceInformation;
import com.evernote.skitchkit.container.CompressionFileType;
import com.evernote.skitchkit.container.CompressionFileTypeDeterminer;
import com.evernote.skitchkit.container.ContainerInformation;
import com.evernote.skitchkit.container.ContainerReader;
import com.evernote.skitchkit.container.ContainerReaderJpeg;
import com.evernote.skitchkit.container.ContainerReaderPng;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A container reader which automatically determines the compression format
 */
public class MultiFormatContainerReader implements ContainerReader {
    public final EvernoteResourceInformation mEvernoteInfo;
    public CompressionFileTypeDeterminer mFileDeterminer;

    public ContainerReader mWrappedReader;
    public Uri mUri;
    public final Context mContext;

    public MultiFormatContainerReader(final Context context, final EvernoteResourceInformation evernoteInfo) throws IOException {
        if (context != null && evernoteInfo != null) {
            mContext = context;
            mEvernoteInfo = evernoteInfo;
            mFileDeterminer = new CompressionFileTypeDeterminer(context);
            // Must run after mContext and mFileDeterminer are assigned, because
            // constructContainerReader reads both of them.
            constructContainerReader();
        } else throw new NullPointerException("Context and uri must not be null");
    }

    public final void constructContainerReader() throws IOException {
        // The detected compress format alone decides which concrete reader wraps the same URI.
        CompressionFileType type = mFileDeterminer.getCompressFormat(mEvernoteInfo.getDataUri());
        mUri = mEvernoteInfo.getDataUri();
        if (type.getCompressFormat() == Bitmap.CompressFormat.JPEG) {
            mWrappedReader = new ContainerReaderJpeg(mContext, mUri);
        } else if (type.getCompressFormat() == Bitmap.CompressFormat.PNG) {
            mWrappedReader = new ContainerReaderPng(mContext, mUri);
        } else {
            // UnsupportedEncodingException is a subclass of IOException, so it leaves the
            // constructor through its declared throws clause.
            throw new UnsupportedEncodingException("Not jpeg or png, don't know how to read this");
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public boolean isArchive() throws IOException {
        return mWrappedReader.isArchive();
    }

    @Override
    public void unpackArchive(ContainerInformation info) throws IOException {
        mWrappedReader.unpackArchive(info);
    }

    @Override
    public Uri getUri() {
        return mUri;
    }
}
