/*
 * Keeps a bounded in-memory trail of timestamped event strings. Each log helper adds a fixed
 * prefix or suffix to its text and passes the result to record. record stamps the time, echoes the
 * entry to the debug log on internal builds, appends it to the shared static sBreadcrumbsList and
 * trims the list when it grows too long. breadcrumbListToString reads the trail back newest first,
 * and clearAllBreadcrumbs empties it. Those three methods are synchronized on the class, so
 * appends, trims, reads and clears never interleave.
 */
package com.evernote.log;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.ArraysUtil;
import com.evernote.util.DateFormatterUtil;
import com.evernote.util.Global;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * use these to log particularly meaningful events in the app, kept as an
 * in-memory trail of the most recent breadcrumbs
 *
 */
public class BreadcrumbLogger
{

    public static final Logger LOGGER = Logger.getLogger(BreadcrumbLogger.class);

    public static synchronized void record(@NonNull String msg)
    {

        // The timestamp is appended before logging and storing, so each kept entry carries the
        // time it was recorded, e.g. "Event - sync @ <time>".
        msg += " @ " + DateFormatterUtil.getCurrentTimeWithDayOfYearHourMinutesSecondsForUS();
        if (Global.features().isInternalBuild()) {
            LOGGER.debug(msg);
        }

        sBreadcrumbsList.add(msg);

        // Trimming waits until the list passes 220 entries (200 + 20), so stripToSize runs once
        // per batch of overflow instead of on every add. At the 221st entry the list is cut back
        // to MAX_BREADCRUMBS (200).
        if(sBreadcrumbsList.size() > MAX_BREADCRUMBS + STRIP_THRESHOLD) {
            ArraysUtil.stripToSize(sBreadcrumbsList, MAX_BREADCRUMBS);
        }


    }

    /**
     * Marks the entry with "!!! - ". CriticalBreadcrumbLogger also routes its non-sensitive crumbs
     * through here.
     */
    public static void logCriticalBreadcrumb(@NonNull String msg)
    {
        msg = "!!! - " + msg;
        record(msg);
    }

    public static void logEvent(@NonNull String event)
    {
        event = "Event - " + event;
        record(event);
    }

    public static synchronized void clearAllBreadcrumbs()
    {
        sBreadcrumbsList.clear();
    }

    public static void logOnCreate(@NonNull String message, Bundle savedInstanceState)
    {
        // Records whether the activity is being recreated from saved state, e.g. "Main - onCreate
        // - null bundle = false".
        message = message + " - onCreate - null bundle = " + (savedInstanceState == null);
        record(message);
    }

    public static void logOnStart(@NonNull String message)
    {
        message += " - onStart";
        record(message);
    }

    public static void logOnStop(@NonNull String message)
    {
        message += " - onStop";
        record(message);
    }

    public static void logOnResume(@NonNull String message)
    {
        message += " - onResume";
        record(message);
    }

    public static void logOnPause(@NonNull String message)
    {
        message += " - onPause";
        record(message);
    }

    public static void logOnDestroy(@NonNull String message)
    {
        message += " - onDestroy";
        record(message);
    }

    public static void logOnAttach(@NonNull String message)
    {
        message += " - onAttach";
        record(message);
    }

    public static void logOnDetach(@NonNull String message)
    {
        message += " - onDetach";
        record(message);
    }

    public static void logOnNewIntent(@NonNull String message)
    {
        message += " - onNewIntent";
        record(message);
    }

    public static void logOnSavedInstanceState(@NonNull String message)
    {
        message += " - onSavedInstanceState";
        record(message);
    }

    public static void logFinish(@NonNull String message)
    {
        message += " - finish";
        record(message);
    }

    public static void logOEMEngineCrumb(String msg)
    {
        msg = "OEMEngine - " + msg;
        record(msg);
    }

    /**
     * records the start of an activity, with the component, action and data of the intent
     *
     * @param msg message signifying the start of the event
     * @param intent intent that is being used to start the event
     */
    public static void logStartActivity(@NonNull String msg, @Nullable Intent intent)
    {
        msg = msg + " - startActivity";
        StringBuilder msgBuilder = new StringBuilder(msg);


        // The three checks each append either a value or an "empty" marker. For example, an intent
        // with an action but no component or data gives "msg - startActivity - empty component -
        // action = VIEW - empty data".
        if (intent != null) {

            // getComponent() is checked for null before toString() is called on it, so a null
            // component is never dereferenced.
            if (intent.getComponent() != null && !TextUtils.isEmpty(intent.getComponent().toString())) {
                msgBuilder.append(" - component = ").append(intent.getComponent());
            } else {
                msgBuilder.append(" - empty component");
            }

            if (!TextUtils.isEmpty(intent.getAction())) {
                msgBuilder.append(" - action = ").append(intent.getAction());
            } else {
                msgBuilder.append(" - empty action");
            }

            if (!TextUtils.isEmpty(intent.getDataString())) {
                msgBuilder.append(" - data = ").append(intent.getDataString());
            } else {
                msgBuilder.append(" - empty data");
            }
        }
        else {
            msgBuilder.append(" - null intent");
        }

        msg = msgBuilder.toString();

        record(msg);
    }

    public static void logCommEnginePreShow(@NonNull String tag)
    {
        String msg = "CommEngine - pre - " + tag;
        record(msg);
    }

    public static void logCommEnginePostShow(@NonNull String tag, boolean success)
    {
        // Example: a tag "upsell" that failed to show gives "CommEngine - post - upsell - shown =
        // false".
        String msg = "CommEngine - post - " + tag + " - shown = " + success;
        record(msg);
    }

    public static void logMessageManagerShowNotification(@NonNull String tag)
    {
        String msg = "MsgManager - notification show - " + tag;
        record(msg);
    }

    public static void logMessageManagerShowDialog(@NonNull String tag)
    {
        String msg = "MsgManager - dialog show - " + tag;
        record(msg);
    }

    public static void logMessageManagerCardShown(@NonNull String tag)
    {
        String msg = "MsgManager - card shown - " + tag;
        record(msg);
    }

    public static void logCameraOnBind()
    {
        record("Camera - onBind");
    }

    public static void logCameraOnUnbind()
    {
        record("Camera - onUnbind");
    }

    /**
     * contains messages for all of the breadcrumbs that have been kept, newest first
     * @return the breadcrumbs, one per line
     */
    public static synchronized String breadcrumbListToString()
    {
        StringBuilder strBuilder = new StringBuilder();

        // The iterator starts past the last element and walks backwards, so the newest entry comes
        // first. An empty list yields "".
        final ListIterator it = sBreadcrumbsList.listIterator(sBreadcrumbsList.size());
        while (it.hasPrevious()) {
            String breadcrumb = (String) it.previous();
            strBuilder.append(breadcrumb).append("\n");
        }

        return strBuilder.toString();
    }

    /**
     * Only record appends to this list, and only the synchronized methods trim, read or clear it.
     */
    public static LinkedList<String> sBreadcrumbsList = new LinkedList<String>();
    public static final int MAX_BREADCRUMBS = 200;
    /**
     * Slack allowed above MAX_BREADCRUMBS before a trim is triggered.
     */
    public static final int STRIP_THRESHOLD = 20;
}
