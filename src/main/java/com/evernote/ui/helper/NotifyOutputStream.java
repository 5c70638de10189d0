/*
 * A file output stream that counts the bytes passed to write(byte[], int, int) and reports
 * progress with a broadcast. It sends a broadcast only when more than mNotifyInterval milliseconds
 * have passed since the previous one; the broadcast carries the action code, the resource URI and
 * the running byte total. Each constructor opens the target through FileOutputStream, then calls
 * init to store the URI, action code and context used by every broadcast.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;

import ext.android.content.ContextKt;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An output stream that sends a broadcast on write(), at most once per notify interval,
 * to report download/copy progress.
 * The broadcast has:<br/>
 * action = ACTION_NOTIFY_PROGRESS<br/>
 * extras =
 *      "act" : one of ACT_xxx. intent.getIntExtra("act",0)<br/>
 *      "resource_uri" : uri that identifies this resource<br/>
 *      "progress" : int bytes transferred. intent.getIntExtra("progress",0)<br/>
 */
public class NotifyOutputStream extends FileOutputStream {
    
    /**
     * Running total of the count arguments, sent as the progress extra.
     */
    public int                  mTotalLen = 0;
    public Context              mContext;
    /**
     * One intent is reused, and its extras are overwritten on each broadcast.
     */
    public Intent               mIntent = new Intent();
    /**
     * Starts at zero, so the first write almost always broadcasts.
     */
    public long                 mLastNotifyTime;
    public int                  mNotifyInterval = 600;  //in millisec. Don't update it too freq
    public String               mresUri;
    /**
     * Replaced by init in every constructor.
     */
    public int                  mAct = 2;
    
    public static final int     ACT_DOWNLOAD = 1;
    public static final int     ACT_COPY = 2;
    // intent action
    public static final String ACTION_NOTIFY_PROGRESS = "com.obnevio.everconnection.action.NOTIFY_PROGRESS";
    // intent extras
    public static final String EXTRA_ACT = "act";
    public static final String EXTRA_RESOURCE_URI = "resource_uri";
    public static final String EXTRA_PROGRESS = "progress";
    public NotifyOutputStream(File file, String resUri, int act, Context context) throws FileNotFoundException {
        super(file);
        init(resUri, act, context);
    }
    public NotifyOutputStream(File file, boolean append, String resUri, int act, Context context) throws FileNotFoundException {
        super(file,append);
        init(resUri, act, context);
    }
    public NotifyOutputStream(String path, String resUri, int act, Context context) throws FileNotFoundException {
        super(path);
        init(resUri, act, context);
        
    }
    public NotifyOutputStream(FileDescriptor descriptor, String resUri, int act, Context context) {
        super(descriptor);
        init(resUri, act, context);
    }
    
    
    public final void init(String uri, int act, Context ctx) {
        mresUri = uri;
        mAct = act;
        mContext = ctx;
    }
    
    public void setNotifyInterval(int milliSec) {
        mNotifyInterval = milliSec;
    }
    
    public int getNotifyInterval(int milliSec) {
        return mNotifyInterval;
    }
    
    @Override
    public void write(byte[] buffer, int offset, int count)
            throws IOException {
        // The parent write runs first, so a write that throws is neither counted nor reported.
        super.write(buffer, offset, count);
        mTotalLen += count;
        long curTime = System.currentTimeMillis();
        // Example with the default 600 ms interval: writes at 0, 300 and 700 ms after a broadcast
        // lead to a second broadcast only at 700 ms. That broadcast reports the bytes from all
        // three writes.
        if (curTime - mLastNotifyTime > mNotifyInterval) {
            mIntent.setAction(ACTION_NOTIFY_PROGRESS);
            mIntent.putExtra(EXTRA_ACT, mAct);
            mIntent.putExtra(EXTRA_RESOURCE_URI, mresUri);
            mIntent.putExtra(EXTRA_PROGRESS, mTotalLen);
            ContextKt.sendEvernoteBroadcast(mContext, mIntent);
            mLastNotifyTime = curTime;
        }
    }
}
