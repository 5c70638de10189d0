/*
 * Sends tracking events through the remote camera app service when one is available. When the
 * service is null or the remote call fails, the event is queued in memory and the whole queue is
 * written to MagicPref as comma-separated strings. The shared instance loads and clears that
 * stored queue when it is created, and consumeEvents replays it against a given service. The Event
 * and UpSellEvent enums bundle fixed category, action and label values, and the permission
 * listener turns permission results into data warehouse events. All sending and queueing runs
 * under the class lock.
 */
package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.IMagicCameraAppService;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.edam.type.ServiceLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This is a helper class for tracking events to GA via the magic camera service.
 * Exposes a {@link PermissionManager.StateListener} to track permissions to GA.
 */

public final class TrackingHelper {

    /**
     * Selects which service call track makes; the constant name is also the first field of the
     * stored string form and is read back with valueOf.
     */
    public enum EventType {
        EVENT, DATA_WAREHOUSE, PAGE_VIEW
    }

    public static class Category {

        public static final String MAGIC_MODE = "magic_mode";

        @Deprecated
        public static final String CAMERA = "camera";

        /**
         * Category used for every permission event the listener emits.
         */
        public static final String INTERNAL_ANDROID_PERMISSIONS = "internal_android_permissions";

        /**
         * Upgrade categories are chosen by getUpsellTrackerCategory from the account service
         * level.
         */
        public static final String UPGRADE_BASIC = "upgrade_basic";
        public static final String UPGRADE_PLUS = "upgrade_plus";
    }
    public static class Action {
        public static final String BLACK_IMAGE_ISSUE = "black_image_issue_2";
        public static final String CAMERA_ACTIONS = "camera_actions";
        public static final String PICTURE_TAKEN = "picture_taken";
        public static final String PICTURE_PROCESSED = "picture_processed";
        public static final String PICTURE_FORMAT = "picture_format";
        public static final String PREVIEW_FORMAT = "preview_format";
        public static final String PICTURE_MODE_CHANGED = "picture_mode_changed";
        public static final String AUTO_CAPTURE = "auto_capture";
        public static final String PHOTOS_PER_MINUTE = "photos_per_minute";
        public static final String DOCUMENTS_PER_MINUTE = "documents_per_minute";
        public static final String PHOTO_PROCESSING_TIME_MS = "photo_processing_time_ms";
        public static final String DOCUMENT_PROCESSING_TIME_MS = "document_processing_time_ms";
        public static final String GRANTED_PERMISSIONS = "permission_granted";
        public static final String DENIED_PERMISSIONS = "permission_denied";
    }

    public static class Label {
        public static final String PERMISSIONS_VOICE = "permissions_voice";
        public static final String PERMISSIONS_STORAGE = "permissions_storage";
        public static final String PERMISSIONS_LOCATION = "permissions_location";
        public static final String PERMISSIONS_CAMERA = "permissions_camera";
        public static final String PERMISSIONS_READ_CALENDAR = "permissions_calendar";
        public static final String PERMISSIONS_READ_CONTACTS = "permissions_contacts";
        public static final String PERMISSIONS_PHONE_STATE = "permissions_phone_state";
        public static final String PERMISSIONS_SENSORS = "permissions_sensors";
        public static final String PERMISSIONS_SMS = "permissions_sms";
        
        @Deprecated
        public static final String PHOTO = "photo";

        @Deprecated
        public static final String DOCUMENT = "document";

        @Deprecated
        public static final String BUSINESS_CARD = "business_card";
    }

    /**
     * Predefined events, each sent through trackEvent as the EVENT type with a fixed category,
     * action, label and value.
     */
    public enum Event {
        SWITCH_TO_FRONT_CAM(Category.MAGIC_MODE, Action.CAMERA_ACTIONS),
        SWITCH_TO_BACK_CAM(Category.MAGIC_MODE, Action.CAMERA_ACTIONS),
        SWITCH_TO_MAGIC_MODE(Category.MAGIC_MODE, Action.CAMERA_ACTIONS),
        SWITCH_TO_MANUAL_MODE(Category.MAGIC_MODE, Action.CAMERA_ACTIONS),

        PICTURE_TAKEN_MANUAL_MODE(Category.MAGIC_MODE, Action.PICTURE_TAKEN, "manual_mode", 0),
        PICTURE_TAKEN_AUTO_CAPTURE(Category.MAGIC_MODE, Action.PICTURE_TAKEN, Action.AUTO_CAPTURE, 0),
        PICTURE_TAKEN_MAGIC_MODE_MANUAL(Category.MAGIC_MODE, Action.PICTURE_TAKEN, "magic_mode_manual", 0),
        PICTURE_TAKEN_FRONT_CAMERA(Category.MAGIC_MODE, Action.PICTURE_TAKEN, "front_camera", 0),

        AUTO_CAPTURE_CAPABLE(Category.MAGIC_MODE, Action.AUTO_CAPTURE, "capable", 0),
        AUTO_CAPTURE_NOT_CAPABLE_SDK_VERSION(Category.MAGIC_MODE, Action.AUTO_CAPTURE, "not_capable_sdk_version", 0),
        AUTO_CAPTURE_NOT_CAPABLE_HEAP(Category.MAGIC_MODE, Action.AUTO_CAPTURE, "not_capable_heap", 0),
        AUTO_CAPTURE_NOT_CAPABLE_CPU_FREQUENCY(Category.MAGIC_MODE, Action.AUTO_CAPTURE, "not_capable_cpu_frequency", 0),


        /**
         * The label is built from the device manufacturer and model once, when the enum is
         * initialized, so each device reports under its own label.
         */
        BLACK_IMAGE_ISSUE(Category.MAGIC_MODE, Action.BLACK_IMAGE_ISSUE, Build.MANUFACTURER + "_" + Build.MODEL, 0),
        BLACK_IMAGE_ISSUE_WORKING(Category.MAGIC_MODE, Action.BLACK_IMAGE_ISSUE, "working", 0);


        private final String mCategory;

        private final String mAction;

        private final String mLabel;

        private final long mValue;

        // the label is derived from the constant name
        Event(String category, String action) {
            mCategory = category;
            mAction = action;
            // Locale.US keeps the lowercasing independent of the device locale, e.g.
            // SWITCH_TO_FRONT_CAM becomes "switch_to_front_cam"; the value is 0 for these
            // constants.
            mLabel = name().toLowerCase(Locale.US);
            mValue = 0;
        }

        Event(String category, String action, String label, long value) {
            mCategory = category;
            mAction = action;
            mLabel = label;
            mValue = value;
        }

        /**
         * Does nothing when no helper is given, so callers can pass an instance that may not exist
         * yet.
         */
        public void track(@Nullable TrackingHelper trackingHelper) {
            if (trackingHelper != null) {
                trackingHelper.trackEvent(mCategory, mAction, mLabel, mValue);
            }
        }
    }

    /**
     * All up-sell steps share one label; the flag decides in trackUpSell whether the step goes out
     * as a data warehouse event or a regular event.
     */
    public enum UpSellEvent {

        SAW_UPSELL("saw_upsell", true),
        ACCEPTED_UPSELL("accepted_upsell", true),
        UNLOCKED_FEATURE("unlocked_feature", true),
        CLICKED_LINKEDIN("clicked_linkedin", false),
        ;

        private static final String POST_LABEL = "ctxt_businesscard_overlay_unlock";

        private final String mAction;
        private final String mLabel;
        private final boolean mDataWarehouseEvent;

        UpSellEvent(String action, boolean dataWarehouseEvent) {
            mAction = action;
            mLabel = POST_LABEL;
            mDataWarehouseEvent = dataWarehouseEvent;
        }

        public String getAction() {
            return mAction;
        }

        public String getLabel() {
            return mLabel;
        }

        public boolean isDataWarehouseEvent() {
            return mDataWarehouseEvent;
        }
    }

    /**
     * Snapshot of one undelivered call, kept so it can be stored in preferences and later replayed
     * by consumeEvents.
     */
    public static final class TrackingEvent {

        private final EventType mEventType;

        private final String mCategory;

        private final String mAction;

        private final String mLabel;

        private final String mScreenName;

        private final long mValue;

        /**
         * Parses the form written by toSimpleString: empty fields become null and an empty value
         * becomes 0. Returns null when the string is empty or does not split into exactly six
         * fields, e.g. when a stored field itself contained a comma.
         */
        @Nullable
        public static TrackingEvent fromSimpleString(@Nullable String simpleString) {
            if (TextUtils.isEmpty(simpleString)) {
                return null;
            }

            String[] separated = simpleString.split(",");
            if (separated.length != 6) {
                return null;
            }

            return new TrackingEvent(TextUtils.isEmpty(separated[0]) ? null : EventType.valueOf(separated[0]),
                                     TextUtils.isEmpty(separated[1]) ? null : separated[1],
                                     TextUtils.isEmpty(separated[2]) ? null : separated[2],
                                     TextUtils.isEmpty(separated[3]) ? null : separated[3],
                                     TextUtils.isEmpty(separated[4]) ? null : separated[4],
                                     TextUtils.isEmpty(separated[5]) ? 0 : Long.parseLong(separated[5]));
        }

        /**
         * Reads the stored set, drops entries that do not parse, then removes the key so the same
         * entries are not loaded twice. The list follows set iteration order, not the order the
         * events were queued.
         */
        @NonNull
        public static List<TrackingEvent> load(@NonNull Context context) {
            Set<String> set = MagicPref.get(context).getStringSet("TRACKING_EVENTS", null);
            if (set == null || set.isEmpty()) {
                return Collections.emptyList();
            } else {
                List<TrackingEvent> trackingEvents = new ArrayList<>();
                for (String simpleString : set) {
                    TrackingEvent trackingEvent = fromSimpleString(simpleString);
                    if (trackingEvent != null) {
                        trackingEvents.add(trackingEvent);
                    }
                }

                // loaded all, clear
                MagicPref.get(context).edit().remove("TRACKING_EVENTS").apply();
                return trackingEvents;
            }
        }

        /**
         * Overwrites the stored set with the whole list; a null or empty list leaves storage as it
         * is. Since a HashSet is used, events with identical string forms are stored only once.
         */
        public static void persist(@NonNull Context context, @Nullable List<TrackingEvent> list) {
            if (list == null || list.isEmpty()) {
                return;
            }

            Set<String> set = new HashSet<>();
            for (TrackingEvent trackingEvent : list) {
                set.add(trackingEvent.toSimpleString());
            }

            MagicPref.get(context).edit().putStringSet("TRACKING_EVENTS", set).apply();
        }

        /**
         * Null or empty strings become empty fields; e.g. a page view of "camera" with value -1
         * gives "PAGE_VIEW,,,,camera,-1", which splits back into six fields, and the empty ones
         * parse back to null.
         */
        @NonNull
        public String toSimpleString() {
            return (mEventType == null ? "" : mEventType.toString()) + ',' +
                    (TextUtils.isEmpty(mCategory) ? "" : mCategory) + ',' +
                    (TextUtils.isEmpty(mAction) ? "" : mAction) + ',' +
                    (TextUtils.isEmpty(mLabel) ? "" : mLabel) + ',' +
                    (TextUtils.isEmpty(mScreenName) ? "" : mScreenName) + ',' +
                    mValue;
        }

        private TrackingEvent(EventType eventType, String category, String action, String label, String screenName, long value) {
            mEventType = eventType;
            mCategory = category;
            mAction = action;
            mLabel = label;
            mScreenName = screenName;
            mValue = value;
        }
    }

    /**
     * Shared by all callers and created once, using the activity of the first helper passed in.
     */
    private static TrackingHelper instance;

    /**
     * Events not yet delivered; read and changed only under the class lock held by track and
     * consumeEvents.
     */
    private final List<TrackingEvent> mPendingEvents;

    @Nullable
    private EvernoteAppHelper mAppHelper;

    @Nullable
    private IMagicCameraAppService mAppService;

    /**
     * Starts with whatever an earlier instance stored; load also removes that data from
     * preferences.
     */
    private TrackingHelper(Context context) {
        mPendingEvents = new ArrayList<>(TrackingEvent.load(context));
    }

    /**
     * Every call replaces the helper and service, so trackEvent, trackPageView and
     * trackDataWarehouseEvent always use the most recent caller's service.
     */
    public synchronized static TrackingHelper instance(@NonNull EvernoteAppHelper appHelper,
                                                       @Nullable IMagicCameraAppService appService) {
        if (instance == null) {
            instance = new TrackingHelper(appHelper.mActivity);
        }
        instance.mAppHelper = appHelper;
        instance.mAppService = appService;
        return instance;
    }

    /**
     * Copies and clears the queue before replaying, because track appends each event that fails
     * again to mPendingEvents; iterating the copy keeps those re-added entries out of the loop.
     * The class lock is re-entrant, so the nested track calls do not block.
     */
    public void consumeEvents(IMagicCameraAppService service) {
        synchronized (TrackingHelper.class) {
            if (!mPendingEvents.isEmpty()) {
                ArrayList<TrackingEvent> pendingEvents = new ArrayList<>(mPendingEvents);
                mPendingEvents.clear();
                for (TrackingEvent pendingEvent : pendingEvents) {
                    track(pendingEvent.mEventType,
                            pendingEvent.mCategory,
                            pendingEvent.mAction, pendingEvent.mLabel,
                            pendingEvent.mScreenName,
                            pendingEvent.mValue, service);
                }
                // The stored key is removed only when every replay succeeded; otherwise track has
                // already rewritten storage with the events still pending.
                if (mPendingEvents.isEmpty() && mAppHelper != null) {
                    MagicPref.get(mAppHelper.mActivity).edit().remove("TRACKING_EVENTS").apply();
                }
            }
        }
    }

    /**
     * Log an event to GA.
     *
     * @param eventType  the type of the event to log
     * @param category  The event category.
     * @param action    The event action.
     * @param label     the event label
     * @param screenName the event screenName
     * @param value     the event value
     * @param appService the IMagicCameraAppService
     * @return Returns True if the event is sent.
     */
    public boolean track(EventType eventType, String category, String action, String label, String screenName, long value, @Nullable IMagicCameraAppService appService) {

        // Each event type maps to one service method and returns true right after the call. A
        // RemoteException is logged and the event falls through to be queued, the same as with no
        // service. The default branch throws IllegalStateException, which this catch does not
        // handle.
        synchronized (TrackingHelper.class) {
            if (appService != null) {
                try {
                    switch (eventType) {
                        case PAGE_VIEW:
                            // Page views send only the screen name; category, action, label and
                            // value are not used.
                            appService.trackPageView(screenName);
                            return true;
                        case EVENT:
                            appService.trackEvent(category, action, label, value);
                           return true;
                        case DATA_WAREHOUSE:
                            // The data warehouse call takes no value, so the value matters only if
                            // the event is queued.
                            appService.trackDataWarehouseEvent(category, action, label);
                            return true;
                        default:
                            throw new IllegalStateException("not implemented");
                    }

                } catch (RemoteException e) {

                    Logger.e(e);
                }
            }

            // persist events
            mPendingEvents.add(new TrackingEvent(eventType, category, action, label, screenName, value));
            // Without an app helper there is no context to store with, so the event stays in
            // memory only and is lost with the process.
            if (mAppHelper != null) {
                TrackingEvent.persist(mAppHelper.mActivity, mPendingEvents);
            }

            // False means the event was queued rather than delivered.
            return false;
        }
    }

    /**
     * The value -1 is kept only in a queued copy, since the data warehouse call ignores it.
     */
    public void trackDataWarehouseEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
        track(EventType.DATA_WAREHOUSE, category, action, label, null, -1, mAppService);
    }

    /**
     * Log an event to GA.
     *
     * @param category  The event category. Must not be empty.
     * @param action    The event action. Must not be empty.
     * @param label     the event label
     * @param value     the event value
     */
    public void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label, long value) {
        track(EventType.EVENT, category, action, label, null, value, mAppService);
    }

    /**
     * logs a PageView to GA.
     *
     * @param screenName  The screen to log.
     */
    public void trackPageView(@NonNull String screenName) {
        // Category, action and label are null here and become empty fields if the event is stored.
        track(EventType.PAGE_VIEW, null, null, null, screenName, -1, mAppService);
    }

    /**
     * Routes through the listener, so a granted permission produces the same data warehouse event
     * as one reported by the permission manager.
     */
    public void trackPermissionGranted(Permission p) {
        mPermissionTracker.onPermissionStateChange(p, PermissionManager.GrantResult.GRANTED);
    }

    /**
     * Nothing is tracked for premium accounts or for service levels without an upgrade category.
     * Otherwise the event's flag picks the data warehouse path or a regular event with value 0.
     */
    public void trackUpSell(@NonNull UpSellEvent upSellEvent) {
        if (!canTrackUpsell()) {
            return;
        }

        String category = getUpsellTrackerCategory();
        if (category == null) {
            return;
        }

        if (upSellEvent.isDataWarehouseEvent()) {
            trackDataWarehouseEvent(category, upSellEvent.getAction(), upSellEvent.getLabel());
        } else {
            trackEvent(category, upSellEvent.getAction(), upSellEvent.getLabel(), 0);
        }
    }

    private boolean canTrackUpsell() {
        return !mAppHelper.isPremium();
    }

    @Nullable
    private String getUpsellTrackerCategory() {
        // Only BASIC and PLUS map to a category; any other level, or a null level, returns null.
        ServiceLevel serviceLevel = mAppHelper.getServiceLevel();
        if (serviceLevel != null) {
            switch (serviceLevel) {
                case BASIC:
                    return Category.UPGRADE_BASIC;
                case PLUS:
                    return Category.UPGRADE_PLUS;
            }
        }

        return null;
    }

    /**
     * Public listener to register with the permission manager. Permissions without a label and
     * results other than GRANTED or DENIED produce no event.
     */
    public final PermissionManager.StateListener mPermissionTracker = new PermissionManager.StateListener() {
        private String gaTrackerValue(Permission p) {
            switch (p) {
                case CAMERA:
                    return Label.PERMISSIONS_CAMERA;
                case STORAGE:
                    return Label.PERMISSIONS_STORAGE;
                case PHONE:
                    return Label.PERMISSIONS_PHONE_STATE;
                case CALENDAR:
                    return Label.PERMISSIONS_READ_CALENDAR;
                case LOCATION:
                    return Label.PERMISSIONS_LOCATION;
                case CONTACTS:
                    return Label.PERMISSIONS_READ_CONTACTS;
                case MICROPHONE:
                    return Label.PERMISSIONS_VOICE;
                case SMS:
                    return Label.PERMISSIONS_SMS;
                case SENSORS:
                    return Label.PERMISSIONS_SENSORS;
                default:
                    return null;
            }
        }

        @Override
        public void onPermissionStateChange(Permission permission, PermissionManager.GrantResult grantResult) {
            String category = Category.INTERNAL_ANDROID_PERMISSIONS;
            String tracked = gaTrackerValue(permission);
            if (!TextUtils.isEmpty(tracked)) {
                switch (grantResult) {
                    case GRANTED:
                        trackDataWarehouseEvent(category, Action.GRANTED_PERMISSIONS, tracked);
                        break;
                    case DENIED:
                        trackDataWarehouseEvent(category, Action.DENIED_PERMISSIONS, tracked);
                        break;
                }
            }
        }

        // Permission requests themselves are not tracked.
        @Override
        public void onAskForPermission(Permission permission) {

        }
    };
}
