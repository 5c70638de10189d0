/*
 * Catalogs the app's in-app messages (modal dialogs, system notifications and feed cards) as enums
 * that share one Message contract for preference keys, priority, delay and starting State. Each
 * constant names a producer class that is loaded by reflection and built through its public
 * no-argument constructor. Card producers are cached per class name in a static map, while dialog
 * and notification producers are built anew on every call. Key helpers join each constant's pref
 * string with a fixed suffix, and State converts to and from an int through getPrefValue and
 * getStateFromInt. Card selection filters every constant by priority, locale, an optional
 * hide-until time and a feature flag, and notifications can work out the wait until a preferred
 * time of day or weekday.
 */
package com.evernote.messages;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.AppAccount;
import com.evernote.client.gtm.tests.CollectValuePropsTest;
import com.evernote.help.EducationalCards;
import com.evernote.help.WelcomeCards;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.evernote.util.TimeUtils;
import com.obnevio.everconnection.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static constants and nested types, so nothing here carries per-instance state; every
 * message definition lives in the nested enums.
 */
public class Messages {
    /**
     * Same string as the id of Card.WELCOME_INTRO_CARD, so the two must change together or lookups
     * by this id stop matching that card.
     */
    public static final String INTRO_CARD_ID = "and_intro_stacked_00";

    /**
     * Lists 11 of the 14 Notification constants; WELCOME_CAMERA, PRO_EXPIRED and PRO_EXPIRING are
     * the ones left out.
     */
    public static final Notification[] BACKGROUND_NOTIFICATIONS = new Notification[] {Notification.SUBSCRIPTION_REMINDER, Notification.DAY_7_REENGAGEMENT,
        Notification.NEW_CHAT_MESSAGE, Notification.MESSAGE_SEND_FAIL, Notification.MESSAGE_SEND_PENDING, Notification.PLUS_EXPIRING,
        Notification.PLUS_EXPIRED, Notification.PREMIUM_EXPIRING, Notification.PREMIUM_EXPIRED, Notification.NEVER_REGISTERED, Notification.OFFLINE_NOTEBOOK_UPSELL_REMINDER};

    /**
     * Each state carries a fixed int code; BLOCKED is the only negative one, and the codes run
     * from -1 to 9 without gaps.
     */
    public static enum State
    {
        BLOCKED(-1),
        NOT_SHOWN(0),
        DELAYED(1),
        SHOWN(2),
        ACTION_TAKEN(3),
        DISMISSED(4),
        DISMISSED_FOREVER(5),
        COMPLETE(6),
        USER_DISMISSED(7),
        FORCE_SHOWN(8),
        SHOWING(9);

        private int prefValue;

        private State(int prefValue)
        {
            this.prefValue = prefValue;
        }

        /**
         * Reverses getPrefValue by an explicit switch rather than scanning values(), so a new
         * state needs a new case here as well as a constructor value. Any code outside -1..9 falls
         * to NOT_SHOWN; for example 42 gives NOT_SHOWN and 3 gives ACTION_TAKEN.
         */
        public static State getStateFromInt(int prefValue) {
            State s;

            switch (prefValue) {
                case -1:
                    s = BLOCKED;
                    break;
                case 0:
                    s = NOT_SHOWN;
                    break;
                case 1:
                    s = DELAYED;
                    break;
                case 2:
                    s = SHOWN;
                    break;
                case 3:
                    s = ACTION_TAKEN;
                    break;
                case 4:
                    s = DISMISSED;
                    break;
                case 5:
                    s = DISMISSED_FOREVER;
                    break;
                case 6:
                    s = COMPLETE;
                    break;
                case 7:
                    s = USER_DISMISSED;
                    break;
                case 8:
                    s = FORCE_SHOWN;
                    break;
                case 9:
                    s = SHOWING;
                    break;
                default:
                    // Unknown or never-written codes are read as a message that has not been shown
                    // yet instead of raising an error.
                    s = NOT_SHOWN;
            }

            return s;
        }

        /**
         * Round-trips with getStateFromInt: SHOWN.getPrefValue() is 2, and getStateFromInt(2)
         * returns SHOWN.
         */
        public int getPrefValue() {
            return prefValue;
        }


    }

    /**
     * Contract shared by Dialog, Notification and Card; each implementation keeps a pref base
     * string and builds its three keys by appending the suffixes below.
     */
    public static interface Message
    {
        //Shared Prefs suffixes
        public static final String TIME = "_ms";
        /**
         * For the pref base "SpeedBumpDialog" the three keys come out as "SpeedBumpDialog_ms",
         * "SpeedBumpDialog_st" and "SpeedBumpDialog_cnt".
         */
        public static final String STATE = "_st";
        public static final String COUNT = "_cnt";

        /**
         * Priorities rise from 0 to 5; a priority of 0 matches what obsolete cards get in
         * Card(String id), and Card.getShowableCards and Card.verify both skip any card with
         * priority 0.
         */
        public static final int PRIORITY_RETIRED = 0;
        public static final int PRIORITY_SPACE_FILL = 1; //less important than real cards
        public static final int PRIORITY_LOW = 2;
        public static final int PRIORITY_MEDIUM = 3;
        public static final int PRIORITY_IMPORTANT = 4;
        public static final int PRIORITY_ALERT = 5;

        abstract public String getId();
        abstract public String getCountPref();
        abstract public String getTimePref();
        abstract public String getStatePref();
        /**
         * Milliseconds where a constant sets it through TimeUtils; several constructors put -1
         * here when no delay is given.
         */
        abstract public long getDelay();
        abstract public int getPriority();

        /**
         * NOT_SHOWN unless a constant's constructor supplies another state such as BLOCKED or
         * SHOWN.
         */
        abstract public State getStartState();
    }

    /**
     * Each dialog ties a string id, a priority and a pref base to the class name of its
     * DialogProducer, plus either a delay and maximum count or a start state, frequency and count
     * depending on the constructor used.
     */
    public static enum Dialog implements Message {
        //Alerts
        WORK_CHAT_LOADING("work_chat_loading", PRIORITY_ALERT, "WorkChatLoadingDialog", "com.evernote.messages.WorkChatLoadingActivity$WorkChatLoadingDialogProducer", 0, 1),
        FLE_PROMOTION("fle_promotion", PRIORITY_ALERT, "FLEPromotionDialog", "com.evernote.messages.FLEPromotionDialogActivity$FLEPromotionDialogProducer", 0, 1),
        PROMO_PAGE("promo_page", PRIORITY_ALERT, "PromoPage", "com.evernote.messages.PromoCodeProducer"),
        WC_TUTORIAL_EXISTING("wc_tutorial", PRIORITY_ALERT, "WorkChatTutorial", "com.evernote.messaging.tutorial.WorkChatTutorial$WorkChatTutorialProducer"),
        /**
         * Zero delay and a maximum count of Integer.MAX_VALUE.
         */
        TIER_SELECTION_DIALOG("tier_selection_dialog", PRIORITY_ALERT,"TierSelectionDialog","com.evernote.messages.promo.TSDProducer", 0L, Integer.MAX_VALUE),
        /**
         * Passes -1 as its delay explicitly, the same value the four-argument constructor defaults
         * to, but raises the count to Integer.MAX_VALUE.
         */
        CHURN_REDUCTION("churn_reduction", PRIORITY_ALERT, "ChurnReduction", "com.evernote.messages.promo.ChurnReductionProducer", -1, Integer.MAX_VALUE),
        STORAGE_MIGRATION_DIALOG("storage_migration_dialog", PRIORITY_ALERT, "StorageMigrationDialog", "com.evernote.messages.StorageMigrationDialogActivity$StorageMigrationProducer", 0, Integer.MAX_VALUE),

        //Speedbumps
        SUBSCRIPTION_REMINDER_DIALOG("subscription_reminder_dialog", PRIORITY_ALERT, "SubscriptionReminderDialog", "com.evernote.messages.SubscriptionReminderProducer", TimeUtils.daysToMillis(5), 2),
        APP_UPDATE_DIALOG("update_app_dialog", PRIORITY_ALERT, "UpdateAppDialog", "com.evernote.messages.AppUpdateDialogProducer", TimeUtils.daysToMillis(1), Integer.MAX_VALUE),
        /**
         * Delay of one day in milliseconds and a maximum count of 1.
         */
        SPEEDBUMP_PREMIUM("speedbump_premium", PRIORITY_ALERT, "SpeedBumpDialog", "com.evernote.messages.SpeedBumpDialogActivity$SpeedBumpDialogProducer", TimeUtils.daysToMillis(1), 1),

        //Upsells
        SEARCH_UPSELL("search_upsell", PRIORITY_ALERT, "SearchUpsell", "com.evernote.messages.UpsellDialogActivity$SearchUpsellDialogProducer", State.BLOCKED,0, Integer.MAX_VALUE),
        /**
         * Uses the start-state constructor, so it begins BLOCKED with delay -1 and count 1;
         * SEARCH_UPSELL above uses the frequency form instead, which also starts BLOCKED.
         */
        QUOTA_UPSELL("quota_upsell", PRIORITY_ALERT, "QuotaUpsell", "com.evernote.messages.UpsellDialogActivity$QuotaUpsellDialogProducer", State.BLOCKED),

        EVERNOTE_EMPLOYEE("evernote_employee", PRIORITY_ALERT, "EvernoteEmployee", "com.evernote.messages.EvernoteEmployeeDialogProducer", State.BLOCKED),
        ;

        private String id;
        private String pref;
        private int priority;
        private long delay;
        private int count;
        /**
         * Stays NOT_SHOWN unless one of the state-taking constructors overwrites it.
         */
        private State startState = State.NOT_SHOWN;
        private String producerName;
        /**
         * Only the seven-argument constructor assigns this; every other dialog keeps the field
         * default of 0.
         */
        private long frequency;

        /**
         * Defaults to delay -1 and maximum count 1, and leaves startState at NOT_SHOWN.
         */
        private Dialog(String id, int priority, String pref, String producerName)
        {
            this(id, priority, pref, producerName, -1,1);
        }

        /**
         * Leaves startState at its NOT_SHOWN default and frequency at 0.
         */
        private Dialog(String id, int priority, String pref, String producerName, long delay, int count)
        {
            this.id = id;
            this.pref = pref;
            this.priority = priority;
            this.delay = delay;
            this.count = count;
            this.producerName = producerName;
        }

        /**
         * Chains to the four-argument form first, so delay is -1 and count is 1, then replaces the
         * default start state.
         */
        private Dialog(String id, int priority, String pref, String producerName, State startState)
        {
            this(id, priority, pref, producerName);
            this.startState = startState;
        }

        /**
         * Does not assign delay, so entries built here, such as SEARCH_UPSELL, report a delay of 0
         * from getDelay.
         */
        private Dialog(String id, int priority, String pref, String producerName, State startState, long frequency, int count)
        {
            this.id = id;
            this.pref = pref;
            this.priority = priority;
            this.count = count;

            this.frequency = frequency;
            this.producerName = producerName;
            this.startState = startState;
        }

        /**
         * Builds a new producer by reflection on every call; unlike Card there is no cache, so
         * callers get a separate instance each time.
         */
        public DialogProducer getDialogProducer()
        throws Exception
        {
            return createProducerInstance(producerName);
        }

        public long getFrequency() {
            return frequency;
        }

        /**
         * Instantiates every dialog's producer once and throws on the first failure: a class that
         * cannot be loaded, one without a public no-argument constructor, or one that is not a
         * DialogProducer. The created producers are discarded.
         */
        public static void verify()
            throws Exception
        {
            for (Dialog d : Dialog.values())
            {
                d.getDialogProducer();
            }
        }

        public static interface DialogStateListener
        {
            /**
             * Receives the dialog that closed and the State it ended in.
             */
            abstract void dialogDismissed(Dialog dialog, State finalState);
        }

        @Override
        public String getId()
        {
            return id;
        }

        @Override
        public String getCountPref()
        {
            // Joins the pref base and "_cnt"; getTimePref and getStatePref below follow the same
            // pattern with "_ms" and "_st".
            StringBuilder b = new StringBuilder();
            b.append(pref);
            b.append(COUNT);

            return b.toString();
        }

        @Override
        public String getTimePref()
        {
            StringBuilder b = new StringBuilder();
            b.append(pref);
            b.append(TIME);

            return b.toString();
        }

        @Override
        public String getStatePref()
        {
            StringBuilder b = new StringBuilder();
            b.append(pref);
            b.append(STATE);

            return b.toString();
        }

        @Override
        public long getDelay()
        {
            return delay;
        }

        @Override
        public int getPriority()
        {
            return priority;
        }

        @Override
        public State getStartState()
        {
            return startState;
        }

        /**
         * Names that contain '$' refer to nested classes, which must be static and expose a public
         * no-argument constructor, since getConstructor() finds only public ones. Failures surface
         * as ClassNotFoundException, NoSuchMethodException, InvocationTargetException when the
         * constructor itself throws, or ClassCastException when the class is not a DialogProducer.
         */
        public final DialogProducer createProducerInstance(String className)
        throws Exception
        {
            Class<?> c = Class.forName(className);
            Constructor<?> constructor = c.getConstructor();
            DialogProducer producer = (DialogProducer) constructor.newInstance();
            return producer;
        }

        /**
         * Upper bound on how many times the dialog may be shown; several constants use
         * Integer.MAX_VALUE and the shorter constructors use 1.
         */
        public int getMaxCount()
        {
            return count;
        }
    }

    /**
     * Each notification pairs a string id and a numeric notificationId with a priority, an
     * optional preferred time of day, a pref base and the class name of its NotificationProducer.
     */
    public static enum Notification implements Message
    {
        //Alerts
        SUBSCRIPTION_REMINDER("subscription_reminder", 37, PRIORITY_IMPORTANT, -1L, "SubscriptionReminderNotification", "com.evernote.messages.SubscriptionReminderNotificationProducer"),

        //Growth
        DAY_7_REENGAGEMENT("day_7_reengage_not", 18, PRIORITY_LOW, TimeUtils.hoursToMillis(10), "Day7ReEngage", "com.evernote.messages.ReengagementUtil"),

        //Messaging
        NEW_CHAT_MESSAGE("new_chat_message", 19, PRIORITY_IMPORTANT, -1L, "NewChatMessage", "com.evernote.messaging.MessageNotificationUtil"),
        /**
         * PRIORITY_ALERT here and on MESSAGE_SEND_FAIL puts the send-state notifications above the
         * PRIORITY_IMPORTANT chat and churn entries.
         */
        MESSAGE_SEND_PENDING("message_send_pending", 20, PRIORITY_ALERT, -1L, "MessageSendPending", "com.evernote.messaging.MessagePendingNotificationUtil"),
        MESSAGE_SEND_FAIL("message_send_fail", 21, PRIORITY_ALERT, -1L, "MessageSendFail", "com.evernote.messaging.MessageFailedNotificationUtil"),

        //Behavioral
        WELCOME_CAMERA("welcome_camera_not", 23, "WelcomeCameraNotification", "com.evernote.messages.WelcomeNotificationsUtil"),

        //Churn Reduction
        PRO_EXPIRED("pro_expired", 33, PRIORITY_IMPORTANT, -1L, "ProExpired", "com.evernote.messages.promo.ChurnReductionProducer"),
        /**
         * All six churn entries name the same producer class; because getNotificationProducer
         * builds a new instance each call, they share the class but not one object.
         */
        PRO_EXPIRING("pro_expiring", 34, PRIORITY_IMPORTANT, -1L, "ProExpiring", "com.evernote.messages.promo.ChurnReductionProducer"),
        PREMIUM_EXPIRED("premium_expired", 27, PRIORITY_IMPORTANT, -1L, "PremiumExpired", "com.evernote.messages.promo.ChurnReductionProducer"),
        PREMIUM_EXPIRING("premium_expiring", 29, PRIORITY_IMPORTANT, -1L, "PremiumExpiring", "com.evernote.messages.promo.ChurnReductionProducer"),
        PLUS_EXPIRED("plus_expired", 28, PRIORITY_IMPORTANT, -1L, "PlusExpired", "com.evernote.messages.promo.ChurnReductionProducer"),
        PLUS_EXPIRING("plus_expiring", 30, PRIORITY_IMPORTANT, -1L, "PlusExpiring", "com.evernote.messages.promo.ChurnReductionProducer"),

        //Never registered notification producer
        NEVER_REGISTERED("never_registered", 38, PRIORITY_IMPORTANT, -1L, "NeverRegistered", "com.evernote.messages.NeverRegisteredNotificationProducer"),

        /**
         * A Card constant of the same name exists; the two belong to different enums and have
         * different ids and pref bases.
         */
        OFFLINE_NOTEBOOK_UPSELL_REMINDER("offline_notebook_upsell_reminder", 39, PRIORITY_IMPORTANT, -1L, "OfflineNotebooksUpsellReminder", "com.evernote.messages.OfflineNotebooksUpsellNotificationProducer"),
        ;

        private String id;
        private String pref;
        private String producerName;
        /**
         * Matched by getNotificationById; every constant listed here has a different value.
         */
        private int notificationId;
        private long delay;
        private int priority;
        private State startState = State.NOT_SHOWN;
        private long preferredTime; //milliseconds from start of day. AKA Hour, minute, second, millisecond
        /**
         * The constructor stores -1 for any value outside Calendar.SUNDAY..Calendar.SATURDAY, so
         * only 1..7 or -1 reach this field.
         */
        private int preferredDay; //calendar.DAY_OF_WEEK, sunday = 1, saturday = 7;

        /**
         * Used by WELCOME_CAMERA: PRIORITY_LOW, no preferred time (-1) and frequency -1.
         */
        private Notification(String id, int notificationId, String pref, String producerName)
        {
            this(id, notificationId, PRIORITY_LOW, -1, pref, producerName, -1);
        }

        /**
         * Adds a priority and preferred time but still passes frequency -1.
         */
        private Notification(String id, int notificationId, int priority, long preferredTime, String pref, String producerName)
        {
            this(id, notificationId, priority, preferredTime, pref, producerName, -1);
        }

        /**
         * Fixes preferredDay at -1, so every constant listed here ends with no preferred weekday.
         */
        private Notification(String id, int notificationId, int priority, long preferredTime, String pref, String producerName, long frequency)
        {
            this(id, notificationId, priority, preferredTime, -1, pref, producerName, frequency);
        }

        /**
         * The frequency argument becomes delay; since each shorter constructor passes -1, every
         * constant listed here reports -1 from getDelay.
         */
        private Notification(String id, int notificationId, int priority, long preferredTime, int preferredDay, String pref, String producerName, long frequency)
        {
            this.id = id;
            this.notificationId = notificationId;
            this.pref = pref;
            this.producerName = producerName;
            this.delay = frequency;
            this.priority = priority;
            this.preferredTime = preferredTime;

            // For example 0 or 8 becomes -1, while Calendar.THURSDAY (5) is kept.
            this.preferredDay = (preferredDay >= Calendar.SUNDAY && preferredDay <= Calendar.SATURDAY) ? preferredDay : -1;
        }

        /**
         * Creates a new instance by reflection on every call, with no caching.
         */
        @NonNull
        public NotificationProducer getNotificationProducer()
        throws Exception
        {
            return createProducerInstance(producerName);
        }

        public int getNotificationId() {
            return notificationId;
        }

        /**
         * returns null if not found
         * @param id
         * @return
         */
        @Nullable
        public static Notification getNotificationById(int id) {
            // Scans in declaration order and returns the first match, or null when no constant has
            // this id.
            for(Notification notification : Notification.values()) {
                if(notification.getNotificationId() == id) {
                    return notification;
                }
            }

            return null;
        }

        /**
         * Gets the amount of time to wait from the current time to show this notification.
         * Returns a negative value if there is no preferred time or day.
         * @return
         */
        public long getPreferredDelayToShowFromCurrentTime() {
            // Passes false for expectLargeDelta, so a preferred moment already past today rolls
            // forward and is not returned as negative.
            return getPreferredDelayToShowFromCurrentTime(System.currentTimeMillis(), false);
        }

        /**
         * Anchors on local midnight of currentMillis, moves forward to the preferred weekday if
         * one is set, adds the preferred time of day, and returns the distance from the system
         * clock. Example with DAY_7_REENGAGEMENT (time 10 h, no day) at 14:00: midnight plus 10 h
         * is 10:00 today, which has passed, so it moves to 10:00 tomorrow and returns about 20
         * hours. When neither a time nor a day is set, the negative preferredTime comes back
         * unchanged.
         */
        public long getPreferredDelayToShowFromCurrentTime(long currentMillis, boolean expectLargeDelta) {
            if(preferredTime < 0 && preferredDay < 0) {
                return preferredTime; // If both preferredTime and preferredDay are negative, return preferredTime, which is negative, to signal that there is no preference.
            }

            // Calendar.getInstance uses the default time zone, so "start of day" is local midnight
            // and the preferred time is local wall-clock time.
            Calendar curTime = Calendar.getInstance();
            curTime.setTimeInMillis(currentMillis);

            //Reset the time to 0 milliseconds
            curTime.set(Calendar.HOUR_OF_DAY, 0);
            curTime.set(Calendar.MINUTE, 0);
            curTime.set(Calendar.SECOND, 0);
            curTime.set(Calendar.MILLISECOND, 0);

            // Skipped whenever preferredDay is -1, leaving the anchor on the current date.
            if(preferredDay > 0) {
                int curDay = curTime.get(Calendar.DAY_OF_WEEK);

                if (preferredDay != curDay) {
                    // Adding 7 to a negative difference always yields 1..6 days forward, so the
                    // result is never a day earlier in the week.
                    int daysTillDay = preferredDay - curDay; //either positive difference like curDay = Tuesday, preferredDay Thursday, so difference is 2 days
                    //or it's wrapping around the end of the week, like curDay = Saturday(7), preferred Day = Thursday(5), difference = -2 days
                    if (daysTillDay < 0) {
                        //moving around the week:
                        daysTillDay += 7;
                    }
                    curTime.add(Calendar.DAY_OF_YEAR, daysTillDay); //set preferred day to the day in the current week that is preferred
                }
            }

            // A preferredTime of 0 or less leaves the anchor at midnight; the int cast holds up to
            // Integer.MAX_VALUE milliseconds, about 24.8 days, well above any time of day.
            if(preferredTime > 0) {
                curTime.add(Calendar.MILLISECOND, (int)(preferredTime)); //set the time in this day
            }

            long preferredTimeMillis = curTime.getTime().getTime();
            long currentTimeMillis = System.currentTimeMillis();

            // With expectLargeDelta true no roll-forward happens and a past moment gives a
            // negative result. Otherwise it moves 7 days when a weekday is set and 1 day when not,
            // keeping the same day of week or time of day.
            if(!expectLargeDelta && preferredTimeMillis < currentTimeMillis) {
                //already passed: move to the same day next week, or to the next day if no preferred day is set
                curTime.add(Calendar.DAY_OF_YEAR, preferredDay > 0 ? 7 : 1);
                preferredTimeMillis = curTime.getTime().getTime();
            }

            return preferredTimeMillis - currentTimeMillis;
        }

        /**
         * Instantiates every notification producer once and throws on the first failure, in the
         * same way as Dialog.verify.
         */
        public static void verify()
            throws Exception
        {
            for (Notification n : Notification.values())
            {
                n.getNotificationProducer();
            }
        }

        @Override
        public String getId()
        {
            return id;
        }

        @Override
        public String getCountPref()
        {
            StringBuilder b = new StringBuilder();
            b.append(pref);
            b.append(COUNT);

            return b.toString();
        }

        @Override
        public String getTimePref()
        {
            StringBuilder b = new StringBuilder();
            b.append(pref);
            b.append(TIME);

            return b.toString();
        }

        @Override
        public String getStatePref()
        {
            StringBuilder b = new StringBuilder();
            b.append(pref);
            b.append(STATE);

            return b.toString();
        }

        @Override
        public long getDelay()
        {
            return delay;
        }

        @Override
        public int getPriority()
        {
            return priority;
        }

        @Override
        public State getStartState()
        {
            return startState;
        }

        /**
         * Same reflective loading as Dialog.createProducerInstance; the cast throws
         * ClassCastException if the class is not a NotificationProducer.
         */
        @NonNull
        public final NotificationProducer createProducerInstance(String className)
        throws Exception
        {
            Class<?> c = Class.forName(className);
            Constructor<?> constructor = c.getConstructor();
            return (NotificationProducer) constructor.newInstance();
        }
    }

    /**
     * Layout style each card declares; the WELCOME_* copies default to LARGE_CENTERED unless a
     * style is passed.
     */
    public static enum CardType
    {
        SMALL,
        LARGE_CENTERED,
        LARGE_BOTTOM_ALIGNED,
        STACK,
        CUSTOM
    }

    /**
     * canShowCard compares card ids against these two so that only one context card is eligible
     * for a given locale.
     */
    public static final String CONTEXT_CARD_ID = "and_context_intro_01";
    public static final String CONTEXT_CARD_ID_JP = "and_context_nikkei_01";

    /**
     * Each card combines a string id, priority, pref base, timing (delay, delay from account
     * creation, maximum count, optional hide-until time), layout, resource ids and the class name
     * of its CardProducer. The many constructors differ only in which of these take defaults, and
     * they all end in the full seventeen-argument form or the nine-argument base.
     */
    public static enum Card implements Message
    {

        /**
         * The carousel cards use the constructor taking an analytics tag and an action text id, so
         * they start BLOCKED with background 0, zero delays and a maximum count of 0.
         */
        HVA_CAROUSEL_CAMERA_CARD("HVA_CAROUSEL_CAMERA_CARD", PRIORITY_LOW, "HvaCarouselCameraCard", 0, 0, 0, CardType.CUSTOM, false, R.drawable.vd_hva_camera, R.string.hva_carousel_camera_card_title,
            R.string.hva_carousel_camera_card_body, HvaCards.class.getName(), "CameraCard", R.string.hva_carousel_camera_card_action),
        HVA_CAROUSEL_DESKTOP_CARD("HVA_CAROUSEL_DESKTOP_CARD", PRIORITY_LOW, "HvaCarouselDesktopCard", 0, 0, 0, CardType.CUSTOM, false, R.drawable.vd_hva_desktop, R.string.hva_carousel_desktop_card_title,
            R.string.hva_carousel_desktop_card_body, HvaCards.class.getName(), "DesktopCard", R.string.hva_carousel_desktop_card_action),
        HVA_CAROUSEL_CLIP_CARD("HVA_CAROUSEL_CLIP_CARD", PRIORITY_LOW, "HvaCarouselClipCard", 0, 0, 0, CardType.CUSTOM, false, R.drawable.vd_hva_clip, R.string.hva_carousel_clip_card_title,
            R.string.hva_carousel_clip_card_body, HvaCards.class.getName(), "ClipCard", R.string.hva_carousel_clip_card_action),
        HVA_CAROUSEL_PHOTOS_LIBRARY_CARD("HVA_CAROUSEL_PHOTOS_LIBRARY_CARD", PRIORITY_LOW, "HvaCarouselPhotosLibraryCard", 0, 0, 0, CardType.CUSTOM, false, R.drawable.vd_hva_library, R.string.hva_carousel_library_card_title,
            R.string.hva_carousel_library_card_body, HvaCards.class.getName(), "LibraryCard", R.string.hva_carousel_library_card_action),

        /**
         * The tag-only constructor starts these NOT_SHOWN; iconId -1 marks them as having no icon
         * resource.
         */
        HVA_CAMERA_CARD_EXISTING("HVA_CAMERA_CARD_EXISTING", PRIORITY_LOW, "HvaCameraCardExisting", 0, 0, 0, CardType.CUSTOM, false, -1, R.string.hva_camera_card_title,
            R.string.hva_camera_card_body, HvaCards.class.getName(), "camera"),
        HVA_DESKTOP_CARD_EXISTING("HVA_DESKTOP_CARD_EXISTING", PRIORITY_LOW, "HvaDesktopCardExisting", 0, 0, 0, CardType.CUSTOM, false, -1, R.string.hva_desktop_card_title,
            R.string.hva_desktop_card_body, HvaCards.class.getName(), "desktop"),
        HVA_CLIP_CARD_EXISTING("HVA_CLIP_CARD_EXISTING", PRIORITY_LOW, "HvaClipCardExisting", 0, 0, 0, CardType.CUSTOM, false, -1, R.string.hva_clip_card_title,
            R.string.hva_clip_card_body, HvaCards.class.getName(), "clip"),
        HVA_PHOTOS_LIBRARY_CARD_EXISTING("HVA_PHOTOS_LIBRARY_CARD_EXISTING", PRIORITY_LOW, "HvaPhotosLibraryCardExisting", 0, 0, 0, CardType.CUSTOM, false, -1, R.string.hva_library_card_title,
            R.string.hva_library_card_body, HvaCards.class.getName(), "library"),

        /**
         * No delay, shown from three days after account creation, at most 3 times, and marked
         * educational.
         */
        PIN_LOCK_FINGERPRINT("PIN_LOCK_FINGERPRINT", PRIORITY_MEDIUM, "PinLockFingerprint", TimeUtils.daysToMillis(0), TimeUtils.daysToMillis(3), 3, CardType.SMALL, true, R.raw.fingerprint_with_background, R.string.fingerprint_card_title, R.string.fingerprint_card_text, EducationalCards.class.getName(), 0, State.NOT_SHOWN, false, -1L, true),
        QUICK_NOTE_NOTIFICATION_CARD("QUICK_NOTE_NOTIFICATION_CARD", PRIORITY_MEDIUM, "QuickNoteInfoCard", TimeUtils.daysToMillis(0), TimeUtils.daysToMillis(3), 1, CardType.LARGE_CENTERED, true, R.raw.notification_widget_fle, R.string.notifications_widget_card_title, R.string.notifications_widget_card_text, AccountMessages.class.getName(), R.color.v6_green, State.NOT_SHOWN, false, -1L, true),
        /**
         * Title and body ids of -1 mean no text resources are attached; it starts BLOCKED.
         */
        ACTIVATE_BUNDLE_DEAL("and_offerPremium_activate_01", PRIORITY_IMPORTANT, "BundleDeal", 0, 0, 3, CardType.SMALL, false,R.raw.ic_premium,-1,-1,AccountMessages.class.getName(),-1, State.BLOCKED, false, -1L, false),
        /**
         * getShowableCards drops this card when the RICH_LINKS feature is unavailable for the
         * account; its background color comes from a different R class than the other cards.
         */
        DRIVE_RICH_LINKS("and_google_drive_edu", PRIORITY_MEDIUM, "DriveRichLinks", TimeUtils.daysToMillis(4), TimeUtils.daysToMillis(4), 1, CardType.LARGE_CENTERED, true, R.raw.drive_rich_links, R.string.drive_rich_link_title, R.string.drive_rich_link_body, "com.evernote.messages.RichLinkMessages", com.obnevio.album.R.color.white, State.BLOCKED, false, -1L, true),
        DESKTOP_EDUCATION_STACKED_1("and_desktopPromo_stacked_01", PRIORITY_MEDIUM, "DesktopEducationStacked1", TimeUtils.daysToMillis(60), TimeUtils.daysToMillis(10), 3, CardType.STACK, false, R.raw.evernote_on_desktop, R.string.desktop_education_stacked_1_title, R.string.desktop_education_stacked_1_body, "com.evernote.messages.DesktopEducationStackedCard", R.drawable.desktop_education_card_bg, State.BLOCKED, false, -1L, true),
        /**
         * The id-only constructor leaves priority 0 and pref and producer null, so this card and
         * the next are filtered out of getShowableCards and skipped by verify.
         */
        DESKTOP_EDUCATION_DOWNLOAD_LINK("and_desktopPromo_link_01"),
        DESKTOP_EDUCATION_SEND_EMAIL("and_desktopPromo_email_01"),

        // Tutorials
        TUTORIAL_SNAPSHOT("and_camera_fle_01", PRIORITY_IMPORTANT, "TutorialSnapshot", TimeUtils.daysToMillis(3), 0, 2, CardType.LARGE_CENTERED, true, R.raw.il_camera, R.string.card_tutorial_snapshot_title, R.string.card_tutorial_snapshot_body, "com.evernote.help.TutorialCards", R.drawable.card_yellow_bg, State.BLOCKED, false, -1L, true),
        TUTORIAL_WEB_CLIPPER("and_clipper_intro_01", PRIORITY_IMPORTANT, "WebClipper", TimeUtils.daysToMillis(7), TimeUtils.daysToMillis(1), 3, CardType.LARGE_BOTTOM_ALIGNED, true, R.raw.il_clipper, R.string.card_web_clipper_title, R.string.card_web_clipper_body, "com.evernote.help.TutorialCards", R.drawable.card_yellow_bg, State.BLOCKED, false, -1L, true),
        /**
         * Shares both id and pref base with the tablet variant below, so they read and write the
         * same keys; getCardById returns this phone variant because it comes first.
         */
        TUTORIAL_USE_NOTEBOOKS("and_notebooks_intro_01", PRIORITY_IMPORTANT, "UseNotebooks", TimeUtils.daysToMillis(7), 0, 2, CardType.LARGE_BOTTOM_ALIGNED,false, R.raw.drawer_organize_notes_phone, R.string.card_drawer_title, R.string.card_drawer_body, "com.evernote.help.TutorialCards", R.drawable.card_pink_bg, State.BLOCKED, false, -1L, true),
        TUTORIAL_USE_NOTEBOOKS_TABLET("and_notebooks_intro_01", PRIORITY_IMPORTANT, "UseNotebooks", TimeUtils.daysToMillis(7), 0, 2, CardType.LARGE_BOTTOM_ALIGNED,true, R.raw.drawer_organize_notes_tablet, R.string.card_drawer_title, R.string.card_drawer_body, "com.evernote.help.TutorialCards", R.drawable.card_pink_bg, State.BLOCKED, false, -1L, true),

        /**
         * The INSPIRE_* ids are reused by NO_COVER_INSPIRE_*, but the pref bases differ, so their
         * keys stay separate.
         */
        INSPIRE_3("and_01_collaborate", PRIORITY_IMPORTANT, "Inspire3", TimeUtils.daysToMillis(14), TimeUtils.daysToMillis(3), 2, CardType.STACK, false, R.raw.work_together_big, R.string.card_inspire_3_title, R.string.card_inspire_3_body, InspirationalCards.class.getName(), R.drawable.card_work_together_bg, State.BLOCKED, false, -1L, true),
        INSPIRE_2("and_01_collect", PRIORITY_IMPORTANT, "Inspire2", TimeUtils.daysToMillis(14), TimeUtils.daysToMillis(3), 2, CardType.STACK, false, R.raw.collect_inspiration_big, R.string.card_inspire_2_title, R.string.card_inspire_2_body, InspirationalCards.class.getName(), R.drawable.card_collect_inspiration_bg, State.BLOCKED, false, -1L, true),
        INSPIRE_1("and_01_paperless", PRIORITY_IMPORTANT, "Inspire1", TimeUtils.daysToMillis(14), TimeUtils.daysToMillis(3), 2, CardType.STACK, false, R.raw.go_paperless_big, R.string.card_inspire_1_title, R.string.card_inspire_1_body, InspirationalCards.class.getName(), R.drawable.card_go_paperless_bg, State.BLOCKED, false, -1L, true),

        //HVA Message inserted into InspirationalCards
        HVA_CAROUSEL_INTRO_CARD("HVA_CAROUSEL_INTRO_CARD", PRIORITY_IMPORTANT, "HvaCoverSheet", 0, 0, 2, CardType.CUSTOM, false, R.drawable.vd_hva_carousel_cover, R.string.card_introduction_title_get_more, R.string.card_introduction_body_basics, InspirationalCards.class.getName(), "CoverSheet", R.string.get_started),

        /**
         * The six-argument constructor gives DEFAULT_DELAY (three days), zero delay from account
         * creation and resource ids of 0.
         */
        FREE_TRIAL_CARD("FREE_TRIAL_CARD", PRIORITY_IMPORTANT, "FreeTrialCard", 0, CardType.CUSTOM, InspirationalCards.class.getName()),

        /**
         * Its id must match INTRO_CARD_ID; the ten-argument constructor makes it start BLOCKED
         * with no resource ids.
         */
        WELCOME_INTRO_CARD("and_intro_stacked_00", PRIORITY_IMPORTANT, "REINTRODUCE_CARDS_DURATION", 0, 0, 2, CardType.CUSTOM, false, InspirationalCards.class.getName(), State.BLOCKED),

        /**
         * Starts SHOWN and has a null pref base; StringBuilder.append(null) writes "null", so its
         * keys become "null_ms", "null_st" and "null_cnt", the same keys as the obsolete id-only
         * cards.
         */
        PROMOTION_CARD("promotion_card_cn", PRIORITY_ALERT, null, 0, 0, 2, CardType.CUSTOM, false, "com.evernote.messages.promo.PromotionCardProducer", State.SHOWN),

        /**
         * The title and body ids are read from CollectValuePropsTest once, when the Card enum
         * initializes, and do not change afterward; dontSchedule is true, so shouldSchedule
         * returns false.
         */
        COLLECT_FLE_CARD("and_cover_stacked_01_collect", PRIORITY_IMPORTANT, "CollectFleCard", TimeUtils.daysToMillis(14), TimeUtils.daysToMillis(3), 2, CardType.SMALL, false,
                -1, CollectValuePropsTest.getTitleResId(), CollectValuePropsTest.getBodyResId(), InspirationalCards.class.getName(), -1, State.NOT_SHOWN, true, -1L, true),

        // Quota
        QUOTA_REACHED_BASIC("and_quotaBasic_exceeded_01", PRIORITY_ALERT, "QuotaReachedBasic", TimeUtils.daysToMillis(3), TimeUtils.daysToMillis(7), 3, CardType.SMALL, false, R.raw.ic_space_used, R.string.card_quota_basic_title, R.string.card_quota_basic_body, AccountMessages.class.getName()),
        /**
         * The twelve-argument constructor starts the quota cards NOT_SHOWN with background 0 and
         * no hide-until time.
         */
        QUOTA_REACHED_PLUS("and_quotaPlus_exceeded_01", PRIORITY_ALERT, "QuotaReachedPremium", TimeUtils.daysToMillis(3), TimeUtils.daysToMillis(7), 3, CardType.SMALL, false, R.raw.ic_space_used, R.string.card_quota_plus_title, R.string.card_quota_plus_body, AccountMessages.class.getName()),

        SET_PASSWORD("and_password_setup_01", PRIORITY_IMPORTANT, "SetupPassword", TimeUtils.daysToMillis(3), TimeUtils.daysToMillis(4), 3, CardType.SMALL, false, R.raw.ic_create_password, R.string.card_set_password_title, R.string.card_set_password_body, AccountMessages.class.getName()),
        /**
         * Uses the form that adds a background and start state, which then fills in dontSchedule
         * false, hideUntil -1 and isEducational false.
         */
        UPDATE_TO_LATEST("and_app_update_02", PRIORITY_IMPORTANT, "AppUpdate", TimeUtils.daysToMillis(14), TimeUtils.daysToMillis(7), 2, CardType.LARGE_CENTERED, false, R.raw.new_update_illo, R.string.card_update_title, R.string.app_update_message, AccountMessages.class.getName(), R.drawable.card_gray_bg, State.NOT_SHOWN),

        /**
         * An iconId of 0 here and in the other churn cards means no icon resource is attached.
         */
        PREMIUM_ABOUT_TO_EXPIRE("and_premiumChurn_expiring_01", PRIORITY_IMPORTANT, "PremiumAboutToExpire", TimeUtils.daysToMillis(3), 0, 2, CardType.SMALL, false, 0, R.string.card_premium_expiring_title, R.string.card_premium_expiring_body, AccountMessages.class.getName()),
        PREMIUM_EXPIRED("and_premiumChurn_expired_01", PRIORITY_IMPORTANT, "PremiumExpired", TimeUtils.daysToMillis(3), 0, 2, CardType.SMALL, false, 0, R.string.card_premium_expired_title, R.string.card_premium_expired_body, AccountMessages.class.getName()),
        PRO_ABOUT_TO_EXPIRE("and_proChurn_expiring_01", PRIORITY_IMPORTANT, "ProAboutToExpire", TimeUtils.daysToMillis(3), 0, 2, CardType.SMALL, false, 0, R.string.card_pro_expiring_title, R.string.card_pro_expiring_body, AccountMessages.class.getName()),
        PRO_EXPIRED("and_proChurn_expired_01", PRIORITY_IMPORTANT, "ProExpired", TimeUtils.daysToMillis(3), 0, 2, CardType.SMALL, false, 0, R.string.card_pro_expired_title, R.string.card_pro_expired_body, AccountMessages.class.getName()),

        PLUS_ABOUT_TO_EXPIRE("and_plusChurn_expiring_01", PRIORITY_IMPORTANT, "PlusAboutToExpire", TimeUtils.daysToMillis(3), 0, 2, CardType.SMALL, false, 0, R.string.card_plus_expiring_title, R.string.card_plus_expiring_body, AccountMessages.class.getName()),
        PLUS_EXPIRED("and_plusChurn_expired_01", PRIORITY_IMPORTANT, "PlusExpired", TimeUtils.daysToMillis(3), 0, 2, CardType.SMALL, false, 0, R.string.card_plus_expired_title, R.string.card_plus_expired_body, AccountMessages.class.getName()),

        // Near quota messages
        NEAR_QUOTA_BASIC("and_quotaBasic_over75_01", PRIORITY_IMPORTANT, "NearQuotaBasic", TimeUtils.daysToMillis(3), 0, 2, CardType.SMALL, false, R.raw.ic_space_used, R.string.card_near_quota_title, -1, AccountMessages.class.getName()),
        /**
         * Zero delay, at most one showing, and a bodyId of -1, so only the title text is set.
         */
        NEAR_QUOTA_PREMIUM("and_nearQuota_Premium", PRIORITY_IMPORTANT, "NearQuotaPremium",0,0, 1, CardType.SMALL,false, R.raw.ic_space_used, R.string.premium_near_quota_alert_title,-1, AccountMessages.class.getName()),

        NEAR_QUOTA_PLUS("and_quotaPlus_over75_01", PRIORITY_IMPORTANT, "NearQuotaPlus", TimeUtils.daysToMillis(3), 0, 2, CardType.SMALL, false, R.raw.ic_space_used, R.string.card_near_quota_title, -1, AccountMessages.class.getName()),

        //ratings play store messages
        RATE_OVERALL("and_rating_overall", PRIORITY_IMPORTANT, "RateOverall", TimeUtils.daysToMillis(180), TimeUtils.daysToMillis(21), Integer.MAX_VALUE, CardType.CUSTOM, false, 0, 0, 0, OverallRatingsCard.class.getName(), -1, State.NOT_SHOWN),

        //Offline notebook upsells
        OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER("and_offline_goingOffline_01", PRIORITY_MEDIUM, "OfflineNotebookUpsellOfflineVerDialog", TimeUtils.daysToMillis(60), TimeUtils.daysToMillis(21), 3, CardType.LARGE_CENTERED, false, R.raw.travel_with_everything_premium_330x147_blue, R.string.card_offline_notebook_title, R.string.card_offline_notebook_offline_body, EducationalCards.class.getName(), R.drawable.card_upsell_notebook_bg, State.NOT_SHOWN, false, -1L, true),
        /**
         * Unlike the Notification of the same name, this is a feed card; it has no delay from
         * account creation and a 30-day delay.
         */
        OFFLINE_NOTEBOOK_UPSELL_REMINDER("and_offline_generic_reminder_01", PRIORITY_ALERT, "OfflineNotebookUpsellReminder", TimeUtils.daysToMillis(30), 0, 3, CardType.LARGE_CENTERED, true, R.raw.travel_with_everything_premium_330x147_blue, R.string.card_offline_notebook_title, R.string.card_offline_notebook_body, EducationalCards.class.getName(), R.drawable.card_upsell_notebook_bg, State.NOT_SHOWN, false, -1L, true),

        /**
         * getIconWidthHeightPx gives this card the pin-lock icon size.
         */
        TUTORIAL_PIN_LOCK("and_passcodePlus_intro_01", PRIORITY_MEDIUM, "PinlockPayingUser", TimeUtils.daysToMillis(90), TimeUtils.daysToMillis(3), 3, CardType.LARGE_CENTERED, true, R.raw.passlock_illo, R.string.card_pinlock_title, R.string.card_pinlock_paying_user_body, AccountMessages.class.getName(), R.color.v6_green, State.BLOCKED, false, -1L, true),


        BUSINESS_CARD("and_bizcard_intro_01", PRIORITY_MEDIUM, "BusinessCard", TimeUtils.daysToMillis(21), TimeUtils.daysToMillis(3), 2, CardType.LARGE_CENTERED, true, R.raw.card_scanning_portrait, R.string.card_business_card_title, R.string.card_business_card_body, EducationalCards.class.getName(), R.drawable.card_gray_bg, State.NOT_SHOWN, false, -1L, true),
        SHARE_NB("and_sharedNotebooks_intro_01", PRIORITY_MEDIUM, "ShareNB", TimeUtils.daysToMillis(21), TimeUtils.daysToMillis(5), 2, CardType.LARGE_CENTERED, true, R.raw.il_share, R.string.card_share_title, R.string.card_share_body, EducationalCards.class.getName(), R.drawable.card_yellow_bg, State.BLOCKED, false, -1L, true),
        OFFLINE_NOTEBOOK_UPSELL("and_offline_generic_01", PRIORITY_MEDIUM, "OfflineNotebookUpsellDialog", TimeUtils.daysToMillis(60), TimeUtils.daysToMillis(21), 3, CardType.LARGE_CENTERED, true, R.raw.travel_with_everything_premium_330x147_blue, R.string.card_offline_notebook_title, R.string.card_offline_notebook_body, EducationalCards.class.getName(), R.drawable.card_upsell_notebook_bg, State.NOT_SHOWN, false, -1L, true),
        CONTEXT_INTRO("and_context_intro_01", PRIORITY_MEDIUM, "ContextIntro",  TimeUtils.daysToMillis(28), TimeUtils.daysToMillis(14), 2, CardType.LARGE_CENTERED, true, R.raw.icon_context_illo, R.string.card_context_title, R.string.card_context_body, EducationalCards.class.getName(), R.drawable.card_gray_bg, State.NOT_SHOWN, false, -1L, true),
        /**
         * hideUntil is an epoch-millisecond value compared with the current time in canShowCard;
         * it shares the pref base "ContextIntro" with CONTEXT_INTRO, and the locale check lets
         * only one of the two through.
         */
        CONTEXT_INTRO_JP(CONTEXT_CARD_ID_JP, PRIORITY_IMPORTANT, "ContextIntro", TimeUtils.daysToMillis(21), TimeUtils.daysToMillis(14), 3, CardType.LARGE_CENTERED, true, R.raw.icon_context_illo, R.string.card_context_title, R.string.card_context_body_jp, EducationalCards.class.getName(), R.drawable.card_gray_bg, State.NOT_SHOWN, false, 1426230000000L, true),
        EMAIL_TO_EVERNOTE("and_emailGateway_intro_01", PRIORITY_MEDIUM, "EmailToEN", TimeUtils.daysToMillis(21), TimeUtils.daysToMillis(4), 2, CardType.SMALL, true, R.raw.ic_email, R.string.card_email_title, R.string.card_email_body, EducationalCards.class.getName(), 0, State.NOT_SHOWN, false, -1L, true),
        /**
         * WELCOME_WIDGET copies its id, icon, text and background from this constant.
         */
        WIDGET("and_widget_intro_01", PRIORITY_MEDIUM, "Widget", TimeUtils.daysToMillis(21), TimeUtils.daysToMillis(3), 1, CardType.LARGE_BOTTOM_ALIGNED, true, R.raw.in_a_hurry, R.string.card_widget_title, R.string.card_widget_body, EducationalCards.class.getName(), R.color.widget_fle_card_bg, State.BLOCKED, false, -1L, true),

        // Product feature upsell cards
        SHARE_NOTEBOOK("share_notebook_fle", PRIORITY_MEDIUM, "ShareNotebook", 0, 0, 0, CardType.SMALL, false, R.raw.ic_share, R.string.share_notebook_fle_title, R.string.share_notebook_fle_body, AccountMessages.class.getName(), R.color.en_white, State.NOT_SHOWN, false, -1L, true),
        /**
         * The product feature cards have a maximum count of 0 and zero delays.
         */
        SHARE_BUSINESS_NOTEBOOK("share_business_notebook_fle", PRIORITY_MEDIUM, "ShareBusinessNotebook", 0, 0, 0, CardType.SMALL, false, R.raw.ic_share, R.string.share_biz_notebook_fle_title, R.string.share_biz_notebook_fle_body, AccountMessages.class.getName(), R.color.en_white, State.NOT_SHOWN, false, -1L, true),
        SHARE_NOTEBOOK_INVITE("share_notebook_invite_fle", PRIORITY_MEDIUM, "ShareNotebookInvite", 0, 0, 0, CardType.SMALL, false, R.raw.ic_notebook_invitation, R.string.share_notebook_invite_fle_title, R.string.share_notebook_invite_fle_body, AccountMessages.class.getName(), R.color.en_white, State.NOT_SHOWN, false, -1L, true),
        PUBLISH_BUSINESS_NOTEBOOK("publish_notebook_fle", PRIORITY_MEDIUM, "PublishNotebook", 0, 0, 0, CardType.SMALL, false, R.raw.ic_publish_to_business, R.string.publish_notebook_fle_title, R.string.publish_notebook_fle_body, AccountMessages.class.getName(), R.color.en_white, State.NOT_SHOWN, false, -1L, true),

        /**
         * dontSchedule is true for all three NO_COVER_INSPIRE_* cards, so shouldSchedule returns
         * false for them.
         */
        NO_COVER_INSPIRE_1("and_01_paperless", PRIORITY_IMPORTANT, "NoCoverInspire1", TimeUtils.daysToMillis(14), TimeUtils.daysToMillis(5), 1, CardType.STACK,true, R.raw.go_paperless_big, R.string.card_inspire_1_title, R.string.card_inspire_1_body, InspirationalCards.class.getName(), R.drawable.card_go_paperless_bg, State.BLOCKED, true, -1L, true),
        NO_COVER_INSPIRE_2("and_01_collect", PRIORITY_IMPORTANT, "NoCoverInspire2", TimeUtils.daysToMillis(14), TimeUtils.daysToMillis(5), 1, CardType.STACK, true, R.raw.collect_inspiration_big, R.string.card_inspire_2_title, R.string.card_inspire_2_body, InspirationalCards.class.getName(), R.drawable.card_collect_inspiration_bg, State.BLOCKED, true, -1L, true),
        NO_COVER_INSPIRE_3("and_01_collaborate", PRIORITY_IMPORTANT, "NoCoverInspire3", TimeUtils.daysToMillis(14), TimeUtils.daysToMillis(5), 1, CardType.STACK, true, R.raw.work_together_big, R.string.card_inspire_3_title, R.string.card_inspire_3_body, InspirationalCards.class.getName(), R.drawable.card_work_together_bg, State.BLOCKED, true, -1L, true),

        /**
         * PRIORITY_SPACE_FILL puts both search attachment cards below every real card in the
         * priority order.
         */
        SEARCH_ATTACHMENTS_UPSELL("SEARCH_ATTACHMENTS_UPSELL", PRIORITY_SPACE_FILL, "SearchAttachmentsUpsell", 0, 0, 0, CardType.SMALL, false, R.raw.ic_search_inside_attachments, R.string.search_inside_attachments, R.string.search_premium_upsell_body, NeverAutomaticallyShowCardProducer.class.getName()),
        SEARCH_ATTACHMENTS_EDUCATION("SEARCH_ATTACHMENTS_EDUCATION", PRIORITY_SPACE_FILL,"SearchAttachmentsEducation", 0, 0, 0, CardType.SMALL, false, R.raw.ic_search_inside_attachments, R.string.search_inside_attachments, R.string.search_education_body, NeverAutomaticallyShowCardProducer.class.getName()),

        // First time user cards
        WELCOME_USE_NOTEBOOKS(TUTORIAL_USE_NOTEBOOKS, "WelcomeUseNotebooksCard"),
        /**
         * The WELCOME_* constants read fields of constants declared above them, which are already
         * built at this point; they must stay after their originals, because naming a later
         * constant here is an illegal forward reference.
         */
        WELCOME_CAMERA(TUTORIAL_SNAPSHOT, "WelcomeCameraCard"),
        WELCOME_WIDGET(WIDGET, "WelcomeWidgetCard"),
        /**
         * Overrides the default LARGE_CENTERED layout and welcome producer so the copy keeps the
         * stacked style.
         */
        WELCOME_DESKTOP(DESKTOP_EDUCATION_STACKED_1, "WelcomeDesktopCard", CardType.STACK, "com.evernote.messages.DesktopEducationStackedCard"),
        WELCOME_CLIPPER(TUTORIAL_WEB_CLIPPER, "WelcomeClipperCard"),
        ;

        private String id;
        private String pref;
        private int priority;
        private long delay;
        /**
         * -1 means no time gate; any other value hides the card until the current time reaches it.
         */
        private long hideUntil = -1;
        /**
         * Separate from delay and used by the seventeen-argument entries; defaults to 0.
         */
        private long delayFromAccountCreation = 0;
        /**
         * Every constructor except Card(String id) overwrites this default.
         */
        private int maxCount = 1;

        private CardType type;
        private boolean isFeatureDiscovery;

        private int iconId;
        private int titleId;
        private int bodyId;
        private int actionTextId;

        private String producerName;
        private String gaEventTag;
        private int bgColor; //view back ground color
        private boolean showOnNotification; //should this card be shown as a notification
        private State startState = State.NOT_SHOWN;
        /**
         * Read through shouldSchedule, which returns its inverse.
         */
        private boolean dontSchedule = false;
        private boolean isEducational = false;

        /**
         * Static and shared by every card, keyed by producer class name, so cards naming the same
         * class, such as the AccountMessages cards, receive one shared producer instance.
         */
        public static HashMap<String, CardProducer> sCardProducers = new HashMap<String, CardProducer>();


        /**
         * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
         */
        public static final long DEFAULT_DELAY = 259200000L;

        /**
         * Leaves pref and producerName null and type unset; priority 0 is what excludes these
         * cards from selection and verification.
         */
        private Card(String id)
        {
            this.id = id;
            this.priority = 0; // ObsoleteCards have priority 0
        }

        private Card(Card originalCard, String pref)
        {
            this(originalCard, pref, CardType.LARGE_CENTERED, WelcomeCards.class.getName());
        }

        /**
         * Copies id, icon, text and background from the original but sets PRIORITY_LOW, delays of
         * -1, a maximum count of 1, BLOCKED, no time gate and isEducational true, then turns on
         * showOnNotification.
         */
        private Card(Card originalCard, String pref, CardType cardType, String welcomeCardProducer)
        {
            this(originalCard.id, Message.PRIORITY_LOW, pref, -1, -1, 1, cardType, false, originalCard.iconId, originalCard.titleId, originalCard.bodyId, welcomeCardProducer, originalCard.bgColor, State.BLOCKED, false, -1, true);
            this.showOnNotification = true;
        }

        /**
         * Base form: resource ids and background stay 0, hideUntil stays -1 and startState stays
         * NOT_SHOWN.
         */
        private Card(String id, int priority, String pref, long delay, long delayFromAccountCreation, int maxCount, CardType cardStyle, boolean isFeatureDiscovery, String producerName)
        {
            this.id = id;
            this.pref = pref;
            this.priority = priority;
            this.delay = delay;
            this.delayFromAccountCreation = delayFromAccountCreation;
            this.maxCount = maxCount;

            this.type = cardStyle;
            this.isFeatureDiscovery = isFeatureDiscovery;

            this.producerName = producerName;
        }

        private Card(String id, int priority, String pref, int maxCount, CardType cardStyle, int iconId, int titleId, int bodyId, String producerName)
        {
            this(id, priority, pref, DEFAULT_DELAY, 0, maxCount, cardStyle, false, iconId, titleId, bodyId, producerName);
        }

        /**
         * Starts BLOCKED with background 0 before recording the action text id and analytics tag.
         */
        private Card(String id, int priority, String pref, long delay, long delayFromAccountCreation, int maxCount, CardType cardStyle, boolean isFeatureDiscovery, int iconId, int titleId, int bodyId, String producerName,String gaTag,int actionId)
        {
            this(id, priority, pref, delay, delayFromAccountCreation, maxCount,cardStyle,isFeatureDiscovery,iconId,titleId,bodyId,producerName, 0 , State.BLOCKED);
            this.actionTextId = actionId;
            this.gaEventTag = gaTag;
        }

        /**
         * Same as the tag-and-action form but starts NOT_SHOWN and leaves actionTextId at 0.
         */
        private Card(String id, int priority, String pref, long delay, long delayFromAccountCreation, int maxCount, CardType cardStyle, boolean isFeatureDiscovery, int iconId, int titleId, int bodyId, String producerName,String gaTag)
        {
            this(id, priority, pref, delay, delayFromAccountCreation, maxCount,cardStyle,isFeatureDiscovery,iconId,titleId,bodyId,producerName, 0 , State.NOT_SHOWN);
            this.gaEventTag = gaTag;
        }

        /**
         * Background 0, NOT_SHOWN, no hide-until time and not educational.
         */
        private Card(String id, int priority, String pref, long delay, long delayFromAccountCreation, int maxCount, CardType cardStyle, boolean isFeatureDiscovery, int iconId, int titleId, int bodyId, String producerName)
        {
            this(id, priority, pref, delay, delayFromAccountCreation, maxCount,cardStyle,isFeatureDiscovery,iconId,titleId,bodyId,producerName, 0 , State.NOT_SHOWN);

        }

        /**
         * Chains through the longer forms, which fill in dontSchedule false, hideUntil -1 and
         * isEducational false.
         */
        private Card(String id, int priority, String pref, long delay, long delayFromAccountCreation, int maxCount, CardType cardStyle, boolean isFeatureDiscovery, int iconId, int titleId, int bodyId, String producerName, int bgColor, State state)
        {
            this(id, priority, pref, delay, delayFromAccountCreation, maxCount, cardStyle, isFeatureDiscovery, iconId, titleId, bodyId, producerName, bgColor, state, false, -1);

        }

        private Card(String id, int priority, String pref, long delay, long delayFromAccountCreation, int maxCount, CardType cardStyle, boolean isFeatureDiscovery, int iconId, int titleId, int bodyId, String producerName, int bgColor, State state, boolean dontSchedule)
        {
            this(id, priority, pref, delay, delayFromAccountCreation, maxCount, cardStyle, isFeatureDiscovery, iconId, titleId, bodyId, producerName, bgColor, state, false, -1, false);

        }

        private Card(String id, int priority, String pref, long delay, long delayFromAccountCreation, int maxCount, CardType cardStyle, boolean isFeatureDiscovery, int iconId, int titleId, int bodyId, String producerName, int bgColor, State state, boolean dontSchedule, long hideUntil)
        {
            this(id, priority, pref, delay, delayFromAccountCreation, maxCount, cardStyle, isFeatureDiscovery, iconId, titleId, bodyId, producerName, bgColor, state, false, hideUntil, false);

        }

        /**
         * Full constructor that every resource-carrying form eventually reaches; it does not touch
         * showOnNotification, actionTextId or gaEventTag.
         */
        private Card(String id, int priority, String pref, long delay, long delayFromAccountCreation, int maxCount, CardType cardStyle, boolean isFeatureDiscovery, int iconId, int titleId, int bodyId, String producerName, int bgColor, State state, boolean dontSchedule, long hideUntil, boolean isEducational)
        {
            this.id = id;
            this.pref = pref;
            this.priority = priority;
            this.delay = delay;
            this.delayFromAccountCreation = delayFromAccountCreation;
            this.maxCount = maxCount;

            this.type = cardStyle;
            this.isFeatureDiscovery = isFeatureDiscovery;

            this.iconId = iconId;
            this.titleId = titleId;
            this.bodyId = bodyId;

            this.producerName = producerName;

            this.bgColor = bgColor;
            this.startState = state;
            this.dontSchedule = dontSchedule;
            this.hideUntil = hideUntil;
            this.isEducational = isEducational;
        }

        /**
         * Same as the full form plus the showOnNotification flag.
         */
        private Card(String id, int priority, String pref, long delay, long delayFromAccountCreation, int maxCount, CardType cardStyle, boolean isFeatureDiscovery, int iconId, int titleId, int bodyId, String producerName,int bgColor, State state, boolean dontSchedule, long hideUntil, boolean isEducational, boolean showOnNotification)
        {
            this(id, priority, pref, delay, delayFromAccountCreation, maxCount, cardStyle, isFeatureDiscovery, iconId, titleId, bodyId, producerName, bgColor, state, dontSchedule, hideUntil, isEducational);
            this.showOnNotification = showOnNotification;

        }

        /**
         * Resource-less base form with an explicit start state, used by WELCOME_INTRO_CARD
         * (BLOCKED) and PROMOTION_CARD (SHOWN).
         */
        private Card(String id, int priority, String pref, long delay, long delayFromAccountCreation, int maxCount, CardType cardStyle, boolean isFeatureDiscovery, String producerName, State startState)
        {

            this(id, priority, pref, delay, delayFromAccountCreation, maxCount, cardStyle, isFeatureDiscovery, producerName);

            this.startState = startState;
        }

        /**
         * Fills in DEFAULT_DELAY and zero delay from account creation.
         */
        private Card(String id, int priority, String pref, int maxCount, CardType cardStyle, String producerName)
        {
            this(id, priority, pref, DEFAULT_DELAY, 0, maxCount, cardStyle, false, producerName);
        }

        /**
         * Returns, in declaration order, the cards that pass the locale and time checks, have
         * nonzero priority, and pass the rich-links feature check for this account.
         */
        public static List<Card> getShowableCards(AppAccount account)
        {
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and its
            // iterator cannot remove elements.
            ArrayList<Card> cards = new ArrayList<>(Arrays.asList(Card.values()));

            // Locale and time are read once so every card is judged against the same moment and
            // language.
            boolean isJp = LocaleUtil.isLocaleJapanese();
            long currentTime = System.currentTimeMillis();

            Iterator<Card> cardIterator = cards.iterator();
            while(cardIterator.hasNext()) {
                Card card = cardIterator.next();
                if(!canShowCard(card, isJp,  currentTime)) {
                    cardIterator.remove();
                }

                if(card.getPriority() == 0) {
                    cardIterator.remove();
                }

                //hide rich links if feature not enabled
                if(card == Card.DRIVE_RICH_LINKS && !Global.features().isFeatureAvailable(FeatureUtil.FeatureList.RICH_LINKS, account)) {
                    cardIterator.remove();
                }
            }



            return cards;
        }

        /**
         * The decision making factors for if a card should be shown are time and locale. Check those here
         * @param card
         * @return
         */
        public static boolean canShowCard(Card card, boolean isJp, long currentTime) {
            // In a Japanese locale the generic context card is hidden, and in any other locale the
            // Japanese one is, so at most one of them passes.
            if(card.getId().equals(CONTEXT_CARD_ID) && isJp) {
                return false;
            }

            if(card.getId().equals(CONTEXT_CARD_ID_JP) && !isJp) {
                return false;
            }

            // Cards with no hide-until time pass as soon as the locale checks succeed.
            if(card.hideUntil == -1) {
                return true;
            }


            return (currentTime >= card.hideUntil);
        }

        /**
         * Rebuilds the filtered list on every call, so a card hidden by locale, time, priority or
         * feature returns null just like an unknown id. With duplicate ids the first showable card
         * in declaration order wins, and a null id throws NullPointerException from equals.
         */
        public static Card getCardById(String id, AppAccount account) {
            for (Card card : getShowableCards(account)) {
                if (id.equals(card.getId())) {
                    return card;
                }
            }
            return null;
        }

        public CardProducer getCardProducer()
        throws Exception
        {
            // Lazy cache: the first request for a class name creates the producer, and later cards
            // naming the same class reuse it.
            CardProducer result = sCardProducers.get(producerName);

            if (result == null)
            {
                result = createProducerInstance(producerName);
                sCardProducers.put(producerName, result);
            }

            return result;
        }

        public String getCardProducerName() {
            return producerName;
        }

        public long getDelayFromAccountCreation() {
            return delayFromAccountCreation;
        }

        /** Check card definition, make sure everything is OK
         *
         * @throws Exception
         */
        public static void verify()
        throws Exception
        {
            for (Card c : Card.values())
            {
                // Priority-0 cards have a null producer name, which Class.forName rejects, so they
                // are skipped; the loop also fills sCardProducers as a side effect.
                if(c.getPriority() != 0) {
                    c.getCardProducer();
                }
            }
        }

        public final CardProducer createProducerInstance(String className)
        throws Exception
        {
            // Same reflective rules as the dialog version: public nested classes need '$' names
            // and a public no-argument constructor, and the cast fails if the class is not a
            // CardProducer.
            Class<?> c = Class.forName(className);
            Constructor<?> constructor = c.getConstructor();
            CardProducer producer = (CardProducer) constructor.newInstance();
            return producer;
        }

        @Override
        public String getId()
        {
            return id;
        }

        @Override
        public String getCountPref()
        {
            // A null pref base becomes the text "null" here, so every card without a pref shares
            // the same three keys.
            StringBuilder b = new StringBuilder();
            b.append(pref);
            b.append(COUNT);

            return b.toString();
        }

        @Override
        public String getTimePref()
        {
            StringBuilder b = new StringBuilder();
            b.append(pref);
            b.append(TIME);

            return b.toString();
        }

        @Override
        public String getStatePref()
        {
            StringBuilder b = new StringBuilder();
            b.append(pref);
            b.append(STATE);

            return b.toString();
        }

        @Override
        public long getDelay()
        {
            return delay;
        }

        @Override
        public int getPriority()
        {
            return priority;
        }

        @Override
        public State getStartState()
        {
            return startState;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public boolean isFeatureDiscovery()
        {
            return isFeatureDiscovery;
        }

        public int getIcon()
        {
            return iconId;
        }

        public int getTitle()
        {
            return titleId;
        }

        public int getBody()
        {
            return bodyId;
        }

        /**
         * Nonzero only for the carousel cards built through the tag-and-action constructor.
         */
        public int getActionTextId() {return actionTextId;}

        public int getBgColor() {
            return bgColor;
        }

        public CardType getType()
        {
            return type;
        }

        /**
         * Null unless a constructor taking an analytics tag was used.
         */
        public String getGaEventTag()
        {
            return gaEventTag;
        }

        /**
         * @param context
         * @return width and height as Pair(icon_width, icon_height).
         * if the card does not have a fixed icon size, it returns -1 for those values
         */
        @NonNull
        public Pair<Integer, Integer> getIconWidthHeightPx(Context context) {
            // -1 for both values means the card has no fixed icon size.
            Integer width = -1;
            Integer height = -1;

            // A null context gets the (-1, -1) pair instead of a resource lookup.
            if (context == null) {
                return new Pair<>(width, height);
            }

            if (this == Card.WIDGET) {
                width = context.getResources().getDimensionPixelSize(R.dimen.widget_card_icon_width);
                height = context.getResources().getDimensionPixelSize(R.dimen.widget_card_icon_height);
            } else if (this == Card.TUTORIAL_PIN_LOCK || this == Card.OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER
                    || this == Card.OFFLINE_NOTEBOOK_UPSELL || this == Card.WIDGET) {
                // TUTORIAL_PIN_LOCK and the two offline notebook upsell cards share the pin-lock
                // icon dimensions.
                width = context.getResources().getDimensionPixelSize(R.dimen.pinlock_card_icon_width);
                height = context.getResources().getDimensionPixelSize(R.dimen.pinlock_card_icon_height);
            } else if(this == Card.DRIVE_RICH_LINKS) {
                width = context.getResources().getDimensionPixelSize(R.dimen.drive_card_icon_width);
                height = context.getResources().getDimensionPixelSize(R.dimen.drive_card_icon_height);
            }

            return new Pair<>(width, height);
        }

        /**
         * False for cards constructed with dontSchedule true, such as COLLECT_FLE_CARD and the
         * NO_COVER_INSPIRE_* cards.
         */
        public boolean shouldSchedule()
        {
            return !dontSchedule;
        }

        /**
         * True for the WELCOME_* copies and for cards built with the eighteen-argument
         * constructor; false for the rest.
         */
        public boolean isShownOnNotification() {
            return showOnNotification;
        }

        /**
         * True for entries built through the full constructor with true as the last argument and
         * for the WELCOME_* copies.
         */
        public boolean isEducational() {
            return isEducational;
        }
    }
}
