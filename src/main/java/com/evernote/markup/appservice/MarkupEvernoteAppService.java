/*
 * Exposes five markup callbacks through one IMarkupEvernoteAppService stub and leaves their
 * behaviour to a concrete subclass. Every bound client, in this process or another, receives the
 * same stub instance, so the subclass methods are the single place where pin lock and tracking
 * requests land.
 */
package com.evernote.markup.appservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that the markup screens bind to for pin lock and tracking. Each call of the
 * {@link IMarkupEvernoteAppService} binder is handed to the matching method of the subclass.
 */
public abstract class MarkupEvernoteAppService extends Service {

    /**
     * Created once per service instance. Calls from another process arrive on binder threads, not
     * the main thread, so subclass methods cannot assume the main thread.
     */
    private final IMarkupEvernoteAppService.Stub mBinder = new IMarkupEvernoteAppService.Stub() {
        @Override
        public void pinLockOnStart(String sourceForAnalytics) {
            MarkupEvernoteAppService.this.pinLockOnStart(sourceForAnalytics);
        }

        @Override
        public void pinLockOnStop(String sourceForAnalytics) {
            MarkupEvernoteAppService.this.pinLockOnStop(sourceForAnalytics);
        }

        @Override
        public void trackEvent(String eventCategory, String eventAction, String appName, long value) {
            MarkupEvernoteAppService.this.trackEvent(eventCategory, eventAction, appName, value);
        }

        @Override
        public void trackDataWarehouseEvent(String eventName, String val1, String val2) {
            MarkupEvernoteAppService.this.trackDataWarehouseEvent(eventName, val1, val2);
        }

        @Override
        public void trackPageView(String pageName) {
            MarkupEvernoteAppService.this.trackPageView(pageName);
        }
    };

    /**
     * The intent is not inspected: every binding gets this stub.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public abstract void pinLockOnStart(String sourceForAnalytics);

    public abstract void pinLockOnStop(String sourceForAnalytics);

    /**
     * MarkupTrackerHelper passes the event label in the parameter named appName.
     */
    public abstract void trackEvent(String eventCategory, String eventAction, String appName, long value);

    public abstract void trackDataWarehouseEvent(String eventName, String val1, String val2);

    public abstract void trackPageView(String pageName);
}
