package com.evernote.pdf.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.evernote.pdf.webserver.PDFWebServer;

/**
 * Started, not bound, service that hosts a PDFWebServer; onBind returns null.
 */
public class PDFProducingService extends Service {

    public PDFWebServer mWebServer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebServer.stopRunning();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //build a web server
        if (mWebServer == null) {
            mWebServer = new PDFWebServer(this);
            mWebServer.setPort(8080);
        }

        //get the file uri; a sticky restart delivers a null intent
        final Uri data = intent != null ? intent.getData() : null;
        if (data != null) {
            mWebServer.setUri(data);
        }

        //if the web server isn't alive, start it
        if (!mWebServer.isAlive()) {
            mWebServer.start();
        }
        // The system restarts the service after it is killed and passes a null intent, which is
        // handled above.
        return START_STICKY;
    }
}
