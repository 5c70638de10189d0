/*
 * Persists the lifecycle of in-app messages (cards, system notifications and dialogs) in one
 * SharedPreferences file, keeping a state, a display count and a timestamp per message, and uses
 * those values to decide what to show next. Cards are ranked by getBestCards, turned into views by
 * getCardViews for registered card holders, and rebuilt through refreshCards, which posts to the
 * main thread when needed. Notifications go through showNotifications, which walks candidates in
 * order until one is posted. Dialogs go through showDialog and tryShowDialog, guarded by
 * mDialogShowing, which dialogDismissed clears again. refreshFromOutsideEvent runs RefreshAction
 * on an io thread so producers can update message states before the cards are refreshed, and
 * getInstance hands out one shared instance.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.api.PromotionsAPI;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.utility.TierSelectionDisplayEligibilityResult;
import com.evernote.edam.utility.TsdTiming;
import com.evernote.help.TutorialManager;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.messages.promo.PromotionsProducer;
import com.evernote.messages.promo.TSDProducer;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.evernote.util.LogUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.Sneak;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.util.TimeUtils;
import com.obnevio.everconnection.R;
import com.obnevio.main.activity.MainActivity;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Manages {@link Messages.Message} instances, keeping track of them to be sure they are shown according to requirements, and at appropriate times.
 */
public class MessageManager implements Messages.Dialog.DialogStateListener {

    public static final Logger LOGGER = Logger.getLogger(MessageManager.class);

    /**
     * Name of the preferences file that holds every state, count and time key written here;
     * clearMessageManagerPrefs wipes all of it at once.
     */
    public static final String MESSAGE_MANAGER_PREF_KEY = "message_manager.pref";

    /**
     * Stamped with the current time whenever tryShowDialog or showTSDIfNeeded puts a dialog up;
     * clearLastShownTimePrefs resets it to 0.
     */
    public static final String DIALOG_LAST_SHOWN = "dialog_last_shown_to_prevent_dupes";
    /**
     * Written by the four-argument setMessageState only when a card moves into USER_DISMISSED from
     * another state; getBestCards holds back ordinary cards until TIME_TIL_NEW_CARD_AFTER_DISMISS
     * has passed since this time.
     */
    public static final String LAST_TIME_CARD_DISMISSED = "LAST_TIME_CARD_DISMISSED";
    /**
     * Absolute epoch-millis deadline written by setCardDelay; while it lies in the future,
     * getBestCards only lets priority 5 and force-shown cards through, and 0 means no deadline.
     */
    public static final String CARD_DELAY_UNTIL = "CardDelayUntil";

    public static final String NOTIFICATION_CONTENT_TAP_EXTRA = "CONTENT_TAP";
    public static final String NOTIFICATION_SCHEME_CONTENT_TAP = "content";
    public static final String NOTIFICATION_ORDINAL = "notificationOrdinal";
    public static final String NOTIFICATION_ACTION = "com.obnevio.everconnection.action.NOTIFICATION_ACTION";

    public static final boolean DEBUG = false;
    /**
     * 1000*60*60*24*2 = 172,800,000 ms, two days; a SHOWN card older than this is expired to
     * DISMISSED by getBestCards. The product is evaluated in int arithmetic and still fits within
     * int range.
     */
    public static final long SHOW_CARD_DURATION = 1000 * 60 * 60 * 24 * 2;
    /**
     * 1000*60*60*24*3 = 259,200,000 ms, three days, which also fits in an int before being widened
     * to long.
     */
    public static final long TIME_TIL_NEW_CARD_AFTER_DISMISS = 1000 * 60 * 60 * 24 * 3;

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly constructed
     * instance to another thread.
     */
    public static volatile MessageManager sInstance;

    public Context mContext;
    /**
     * Handle of the most recent asynchronous refresh; refreshFromOutsideEvent disposes it before
     * starting a new one, and RefreshAction checks for disposal between producers so a superseded
     * run stops early.
     */
    public Disposable mRefreshDisposable;
    public SharedPreferences mPrefs;
    /**
     * Applied as VISIBLE or GONE to every container getCardViews builds; setCardVisibility changes
     * it and triggers a refresh.
     */
    public boolean mCardsVisible = true;
    /**
     * Insertion-ordered map from each visible card holder to the container last built for it, or
     * null when none has been built yet; isCardHolderEmpty tests for that null and refreshCards
     * iterates a snapshot in this order.
     */
    public LinkedHashMap<CardHolder, LinearLayout> mCardHolderMap = new LinkedHashMap<>();

    /**
     * True from the moment tryShowDialog shows a dialog until dialogDismissed runs; while set,
     * showDialog only re-shows a dialog already in SHOWING or tries the tier selection dialog.
     */
    public boolean mDialogShowing;

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock keeps two racing threads from building two instances.
     */
    public static MessageManager getInstance() {
        if (sInstance == null) {
            synchronized (MessageManager.class) {
                if (sInstance == null) {
                    sInstance = new MessageManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Every preference read and write in this class goes through mPrefs, so it is opened here
     * before any other method can run.
     */
    public MessageManager() {
        mContext = Evernote.getEvernoteApplicationContext();
        mPrefs = mContext.getSharedPreferences(MESSAGE_MANAGER_PREF_KEY, 0);

        // Producer verification runs only in dev builds and must happen on the main thread, so
        // construction on another thread posts it to the main looper instead of running it inline.
        if (Global.features().isDevBuild()) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                verifyProducers();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        verifyProducers();
                    }
                });
            }
        }
    }

    /**
     * Checks the dialog, notification and card definitions in that order; the first failure is
     * logged and handed to Sneak.sneakyThrow, so later definition groups are not checked.
     */
    public void verifyProducers() {
        try {
            Messages.Dialog.verify();
            Messages.Notification.verify();
            Messages.Card.verify();
        } catch (Exception e) {
            LOGGER.error("INVALID CLASS NAME IN MESSAGE DEFINITION", e);
            Sneak.sneakyThrow(e);
        }
    }

    public static boolean isWelcomeNotification(final Messages.Notification notification) {
        // Equality against one enum constant, so a null argument simply yields false.
        return Messages.Notification.WELCOME_CAMERA.equals(notification);
    }

    /**
     * Uses commit rather than apply, so the preferences are cleared on disk before this method
     * returns; every other writer here uses apply.
     */
    public void clearMessageManagerPrefs() {
        if (mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.clear();
            editor.commit();
        }
    }

    public boolean isCardVisible(Messages.Card card) {
        // Only FORCE_SHOWN, SHOWING and SHOWN count as visible; every other stored state,
        // including DELAYED, reports false.
        Messages.State state = getState(card);
        return Messages.State.FORCE_SHOWN == state ||
                Messages.State.SHOWING == state ||
                Messages.State.SHOWN == state;
    }

    public boolean isNotificationShowing() {
        // Delegates to getNotificationShowing, so a notification counts as showing only within
        // three days of its stored time.
        return getNotificationShowing() != null;
    }

    public void showWelcomeNotification(Context context) {
        LogUtil.logDebug(LOGGER, "Checking if we need to show welcome notifications");
        // If the welcome notification is already counted as showing, nothing is re-posted;
        // otherwise the single candidate still passes through the state, delay and producer checks
        // in showNotifications.
        if (isWelcomeNotificationShowing()) {
            return;
        }

        showNotifications(context, Collections.singletonList(Messages.Notification.WELCOME_CAMERA));

    }

    public void showBackgroundMessage(Context context) {
        LogUtil.logDebug(LOGGER, "Checking if we need to show background notifications");
        // Any background notification still counted as showing blocks the whole group, not only
        // the one that matches.
        if (isBackgroundNotificationShowing()) {
            return;
        }

        showNotifications(context, Arrays.asList(Messages.BACKGROUND_NOTIFICATIONS));
    }

    public final boolean isWelcomeNotificationShowing() {
        boolean result;
        // Reports true only when the one notification returned by getNotificationShowing is the
        // welcome camera notification.
        Messages.Notification notification = getNotificationShowing();
        result =
                (notification != null) && isWelcomeNotification(notification);
        if (result) {
            LogUtil.logDebug(LOGGER, "Showing welcome notification " + notification);
        }
        return result;
    }

    public boolean isBackgroundNotificationShowing() {
        Messages.Notification notification = getNotificationShowing();
        return (notification != null) && ArraysUtil.contains(notification, Messages.BACKGROUND_NOTIFICATIONS);
    }

    public final Messages.Notification getNotificationShowing() {
        // Scans in enum order and returns the first notification that is SHOWN with a stored time
        // under three days old. Example: one shown 2 days ago is returned, one shown 4 days ago is
        // passed over even though its state stays SHOWN, and one with no stored time reads 0 and
        // is passed over too.
        for (Messages.Notification notification : Messages.Notification.values()) {
            if (getState(notification) == Messages.State.SHOWN) {
                long timeSinceShow = System.currentTimeMillis() - getTime(notification);
                if (timeSinceShow < TimeUtils.daysToMillis(3)) {
                    LOGGER.debug("getNotificationShowing - returning " + notification.name());
                    return notification;
                }
            }
        }
        LOGGER.debug("getNotificationShowing - returning null");
        return null;
    }


    /**
     * Callback from the dialog itself: stores the final state with the current time and an
     * unchanged count, then clears mDialogShowing so the next showDialog call may pick a new
     * dialog.
     */
    public void dialogDismissed(Messages.Dialog dialog, Messages.State state) {
        setMessageState(dialog, state);
        mDialogShowing = false;
    }

    public boolean showNotification(final AppAccount account, final Messages.Notification notification) throws Exception {
        return false;
    }

    /**
     * Posts a notification without consulting its stored state, count or delay, and does not
     * record it as shown. Returns false when there is no account or the producer builds nothing.
     */
    public boolean showNotificationForced(final AppAccount account, final Messages.Notification notification) throws Exception {
        if (account == null) {
            return false;
        }
        NotificationManager mgr = SystemService.notificationManager(mContext);
        Notification notificationObj = notification.getNotificationProducer().buildNotification(mContext, account, notification);
        if (notificationObj == null) {
            LOGGER.error("showNotification - received a null notification for notification: " + notification.name() + " so skipping");
            return false;
        } else {
            // The id is derived from both the account and the notification, so the same
            // notification for two accounts occupies two slots and dismissMessage can cancel each
            // separately.
            int notificationId = NotificationUtil.getNotificationIdWithAccount(account, notification.getNotificationId());
            NotificationUtil.rerouteNotificationIntents(mContext, account, notificationId, notificationObj);

            // FLAG_AUTO_CANCEL is ORed into whatever flags the producer set, so a tap removes the
            // notification without losing the producer's own flags.
            int flags = notificationObj.flags;
            flags |= Notification.FLAG_AUTO_CANCEL;
            notificationObj.flags = flags;

            mgr.notify(notificationId, notificationObj);
            LOGGER.error("showNotification - displayed notification: " + notification.name() + " id: " + notificationId);

            return true;
        }
    }

    // Shows the first of the given notifications that is due, like the camera notification
    public final void showNotifications(Context context, Collection<Messages.Notification> possibleNotifications) {
        // The current account may be null; it is handed to the producers unchanged.
        AppAccount account = Global.accountManager().getAccount();
        for (Messages.Notification notification : possibleNotifications) {
            boolean shouldShow = false;
            Messages.State state = getState(notification);
            // SHOWN and DISMISSED notifications are candidates again only when they carry a
            // positive repeat delay; NOT_SHOWN always qualifies, DELAYED once its stored time has
            // arrived, and ACTION_TAKEN and any state not listed never qualify.
            switch (state) {
                case SHOWN:
                    if (notification.getDelay() > 0) {
                        shouldShow = true;
                    }
                    break;
                case DISMISSED:
                    if (notification.getDelay() > 0) {
                        shouldShow = true;
                    }
                    break;
                case NOT_SHOWN:
                    shouldShow = true;
                    break;
                case DELAYED:
                    if (getTime(notification) <= System.currentTimeMillis()) {
                        shouldShow = true;
                    }
                    break;
                case ACTION_TAKEN:
                    break;
            }

            //Check delay
            if (shouldShow && ((notification.getDelay() <= 0) || (System.currentTimeMillis() - getTime(notification) >= notification.getDelay()))) {
                try {
                    // A producer veto moves on to the next candidate instead of stopping the walk.
                    if (!notification.getNotificationProducer().wantToShow(context, account, notification)) {
                        continue;
                    }
                    BreadcrumbLogger.logMessageManagerShowNotification(notification.name());
                    // The walk ends at the first notification actually shown; a false result or an
                    // exception, which is caught per candidate, lets the next candidate be tried.
                    if (showNotification(account, notification)) {
                        LOGGER.debug("Showing notification: " + notification.name());
                        break;
                    }
                } catch (Throwable t) {
                    LOGGER.error("Couldn't show notification: " + notification.name(), t);
                }
            }
        }
    }

    public void notificationDismissed(Messages.Notification notification) {
        LOGGER.info("notificationDismissed");
        // Only a SHOWN notification becomes DISMISSED, stamped with the current time, so
        // dismissing one that was never recorded as shown leaves its state alone.
        if (getState(notification) == Messages.State.SHOWN) {
            LOGGER.info("marking notification " + notification.name() + " as dismissed");
            setMessageState(notification, Messages.State.DISMISSED);
        }
    }

    public void cardDismissed(AppAccount account, Messages.Card card) {
        // The default both informs the card's producer and lets the dismissal restart the new-card
        // hold in getBestCards.
        cardDismissed(account, card, true, true);
    }

    /**
     * Marks the card USER_DISMISSED with its count unchanged. When lastTimeCardDismissed is false
     * the card keeps its previous stored time, and because setMessageState copies that time into
     * LAST_TIME_CARD_DISMISSED, the hold runs from it. Example: shown at T0 and dismissed at T1
     * with false, so ordinary cards return three days after T0 rather than after T1.
     */
    public void cardDismissed(AppAccount account, Messages.Card card, boolean notifyListener, boolean lastTimeCardDismissed) {
        if (account == null) {
            return;
        }
        GATracker.trackEvent("app_communication", card.getId(),
                "message_dismissed", 0L);
        setMessageState(card, Messages.State.USER_DISMISSED, false, lastTimeCardDismissed);

        if (notifyListener) {
            try {
                // The final false marks this as a user dismissal; getBestCards passes true when a
                // card expires on its own.
                card.getCardProducer().dismissed(mContext, account, card, false);
            } catch (Exception e) {
                LOGGER.error("Couldn't get card producer", e);
            }
        }
    }

    /**
     * Records the card as SHOWN, adds one to its count and stamps the current time, then informs
     * the producer and PromotionsAPI; nothing happens without an account.
     */
    public void cardShown(AppAccount account, Messages.Card card) {
        if (account == null) {
            return;
        }
        GATracker.trackEvent("app_communication", card.getId(),
                "message_shown", 0L);
        setMessageState(card, Messages.State.SHOWN, true);
        BreadcrumbLogger.logMessageManagerCardShown(card.getId());
        try {
            card.getCardProducer().shown(mContext, account, card);
        } catch (Exception e) {
            LOGGER.error("Couldn't get card producer", e);
        }
        PromotionsAPI.promotionsShown(account, card.getId());
    }

    public void showCard(Messages.Card card, AppAccount account) {
        // Card state changes here feed straight into view rebuilding, so any thread other than the
        // main looper gets a RuntimeException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }
        LOGGER.info("showCard: " + card);
        // The forced card is set to FORCE_SHOWN with its count raised by one, which lets
        // getBestCards bypass its hold, age, count and producer checks.
        setMessageState(card, Messages.State.FORCE_SHOWN, true);
        // Each currently SHOWN showable card is demoted so the forced card takes its place; the
        // forced card is already FORCE_SHOWN at this point and replacingCard leaves it untouched.
        for (Messages.Card showableCard : Messages.Card.getShowableCards(account)) {
            replacingCard(showableCard);
        }
        // STACK cards are not tracked as shown here.
        if (card.getType() != Messages.CardType.STACK) {
            GATracker.trackEvent("app_communication", card.getId(),
                    "message_shown", 0L);
        }
        refreshCards();
    }

    public void dismissCard(AppAccount account, Messages.Card card) {
        dismissCard(account, card, true);
    }

    public void dismissCard(AppAccount account, Messages.Card card, boolean lastTimeCardDismissed) {
        // Same main-thread rule as showCard, since the refresh that follows rebuilds card views.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }
        cardDismissed(account, card, true, lastTimeCardDismissed);
        refreshCards();
    }

    /**
     * Does nothing for a null class; otherwise every card whose producer is an instance of the
     * class is dismissed through dismissCard, so this must run on the main thread and triggers one
     * refresh per matching card. Cards whose producer cannot be obtained are skipped.
     */
    public void dismissCardsForProducer(AppAccount account,  Class<? extends CardProducer> producerClass) {
        if (producerClass == null) {
            return;
        }

        for (Messages.Card card : Messages.Card.values()) {
            try {
                if (producerClass.isInstance(card.getCardProducer())) {
                    dismissCard(account, card);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * @return whether a notification was cancelled
     */
    public boolean dismissMessage(AppAccount account, Messages.Message message) {
        // Only a notification can make the result true: it is cancelled by its account-scoped id
        // and then marked dismissed, which changes only a SHOWN state. A card is dismissed with
        // its producer informed, and the result stays false.
        boolean messageDismissed = false;
        if (message instanceof Messages.Notification) {
            try {
                NotificationManager notificationManager =
                        SystemService.notificationManager(mContext);
                notificationManager.cancel(NotificationUtil.getNotificationIdWithAccount(account, ((Messages.Notification) message).getNotificationId()));
                messageDismissed = true;
            } catch (Exception e) {
                LOGGER.error("dismiss message, couldn't dismiss message: " + ((Messages.Notification) message).name(), e);
            }
            // Runs even when the cancel call threw, so the stored state is updated regardless of
            // the system outcome.
            notificationDismissed((Messages.Notification) message);
        } else if (message instanceof Messages.Card) {
            cardDismissed(account, (Messages.Card) message);
        }

        return messageDismissed;
    }

    public void updateStatus(AppAccount account, Messages.Dialog dialog) {
        // A null dialog is ignored; producer failures are logged and reported rather than thrown
        // to the caller.
        if (dialog == null) {
            return;
        }

        try {
            dialog.getDialogProducer().updateStatus(this, account, dialog, mContext);
        } catch (Exception e) {
            LOGGER.warn("Couldn't get producer instance " + dialog, e);
            SystemUtils.reportException(e);
        }
    }

    public void markAllNotificationsDismissed() {
        LOGGER.info("Marking all notifications as dismissed");
        // Every SHOWN or FORCE_SHOWN notification becomes DISMISSED with the current time, after
        // which getNotificationShowing returns null until something is shown again.
        for (Messages.Notification notification : Messages.Notification.values()) {
            Messages.State state = getState(notification);
            if (state == Messages.State.SHOWN || state == Messages.State.FORCE_SHOWN) {
                setMessageState(notification, Messages.State.DISMISSED);
            }
        }
    }

    /**
     * Get the cards that should be shown. After a card has been dismissed by the user, only priority cards are
     * considered until {@link #TIME_TIL_NEW_CARD_AFTER_DISMISS} has passed.
     *
     * @param context Context
     * @param account {@link com.evernote.client.AppAccount}
     * @return List of {@link Messages.Card}
     */
    public final List<Messages.Card> getBestCards(Context context, AppAccount account, int numCards, int numSecondaryCards) {
        // A null result reaches getCardViews, which treats it the same as no cards.
        if (account == null) {
            return null;
        }
        // temp holds ranked ordinary cards, capped at numCards; secondaryCards holds force-shown
        // and priority 5 cards ahead of them; shownCards records cards already on screen for the
        // tie-break below.
        ArrayList<Messages.Card> temp = new ArrayList<Messages.Card>();
        ArrayList<Messages.Card> secondaryCards = new ArrayList<Messages.Card>();
        ArrayList<Messages.Card> shownCards = new ArrayList<Messages.Card>();

        long curTime = System.currentTimeMillis();
        List<Messages.Card> testCards = Messages.Card.getShowableCards(account);
        // First pass keeps cards that are already up. A force-shown card goes to the front of
        // secondaryCards, and a SHOWN card past SHOW_CARD_DURATION expires instead of staying.
        for (Messages.Card card : testCards) {
            Messages.State state = getState(card);
            if (state == Messages.State.FORCE_SHOWN) {
                shownCards.add(card);
                secondaryCards.add(0, card);
            } else if (state == Messages.State.SHOWN) {
                long shownTime = getTime(card);
                long delta = curTime - shownTime;
                // Equivalent to delta >= SHOW_CARD_DURATION.
                if (!(delta < SHOW_CARD_DURATION)) {
                    // The expiry is stored as shownTime plus two days rather than now. Example:
                    // shown at T and checked at T plus 3 days, so the stored time becomes T plus 2
                    // days and any re-show delay counts from then.
                    setMessageState(card, Messages.State.DISMISSED, false, shownTime + SHOW_CARD_DURATION);
                    try {
                        card.getCardProducer().dismissed(mContext, account, card, true);
                    } catch (Exception e) {
                        LOGGER.error("getBestCards(): Failed to get producer", e);
                    }
                } else {
                    try {
                        // A still-fresh SHOWN card stays only while its producer agrees; priority
                        // 5 cards go to secondaryCards and the rest to temp.
                        if (card.getCardProducer().wantToShow(context, account, card)) {
                            shownCards.add(card);
                            if (card.getPriority() == 5) {
                                secondaryCards.add(card);
                            } else {
                                temp.add(card);
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.error("Couldn't get card producer for card: " + card.name(), e);
                    }
                }
            }
        }

        // Enough secondary cards fill the quota on their own and the second pass is skipped.
        // Example: numCards 1 with one force-shown card returns just that card. The result is a
        // subList view of the local list.
        if (secondaryCards.size() >= numCards) {
            return secondaryCards.subList(0, numCards);
        }

        //If this is false then it is time for a new card
        boolean doNotTryCardsForAMinute = true;
        // The hold on ordinary cards is lifted only once TIME_TIL_NEW_CARD_AFTER_DISMISS has
        // passed since the last user dismissal. Example: a dismissal at Monday noon holds ordinary
        // cards until Thursday noon.
        if (TimeUtils.hasTimeElapsed(mPrefs.getLong(LAST_TIME_CARD_DISMISSED, 0), TIME_TIL_NEW_CARD_AFTER_DISMISS)) {
            doNotTryCardsForAMinute = false;
        }

        // An unexpired CARD_DELAY_UNTIL deadline reinstates the hold whatever the dismissal time
        // says; the stored 0 means no deadline was set.
        if (getCardDelayTime() != 0 && (getCardDelayTime() >= System.currentTimeMillis())) {
            doNotTryCardsForAMinute = true;
        }

        // Second pass over every showable card. Force-shown cards skip both the hold and the
        // account-age check below.
        for (Messages.Card card : Messages.Card.getShowableCards(account)) {
            Messages.State state = getState(card);
            if (state != Messages.State.FORCE_SHOWN) {
                //Skip all cards without priority 5 while new cards are on hold
                if (doNotTryCardsForAMinute && card.getPriority() != 5) {
                    continue;
                }

                //Check for delay from account creation.
                if ((card.getDelayFromAccountCreation() > 0) && ((System.currentTimeMillis() - account.info().getAccountCreatedDate()) < card.getDelayFromAccountCreation())) {
                    continue;
                }
            }

            boolean showCard = false;
            // Decides eligibility from the stored state. A fresh SHOWN card stays, while an
            // expired one is dismissed with the current time. DISMISSED and USER_DISMISSED cards
            // return once schedulable and their stored time is older than a non-negative delay,
            // NOT_SHOWN cards whenever schedulable, and DELAYED cards once their time arrives.
            switch (state) {
                case FORCE_SHOWN:
                    showCard = true;
                    break;
                case SHOWN:
                    long shownTime = getTime(card);
                    long delta = curTime - shownTime;
                    if (!(delta < SHOW_CARD_DURATION)) {
                        setMessageState(card, Messages.State.DISMISSED, false, curTime);
                        try {
                            card.getCardProducer().dismissed(mContext, account, card, true);
                        } catch (Exception e) {
                            LOGGER.error("getBestCards(): Failed to get producer", e);
                        }
                    } else {
                        showCard = true;
                    }
                    break;
                case DISMISSED:
                case USER_DISMISSED:
                    if (card.shouldSchedule()) {
                        if (card.getDelay() >= 0) {
                            long time = curTime - getTime(card);
                            if (time > card.getDelay()) {
                                showCard = true;
                            }
                        }
                    }
                    break;
                case NOT_SHOWN:
                    if (card.shouldSchedule()) {
                        showCard = true;
                    }
                    break;
                case DELAYED:
                    if (getTime(card) <= curTime) {
                        showCard = true;
                    }
                    break;
                case ACTION_TAKEN:
                    break;
            }

            if (showCard) {
                // The display cap does not apply to force-shown cards; otherwise a card with
                // maxCount 3 that has been shown 3 times is skipped.
                if ((state == Messages.State.FORCE_SHOWN) || (getCount(card) < card.getMaxCount())) {
                    try {
                        // Force-shown cards skip the producer check, and cards already placed by
                        // the first pass are not added twice.
                        boolean wantToShow = state == Messages.State.FORCE_SHOWN || card.getCardProducer().wantToShow(context, account, card);
                        if (wantToShow && !temp.contains(card) && !secondaryCards.contains(card)) {
                            // Educational cards are dropped while the USER_EDUCATION_TIPS_OFF
                            // preference is true.
                            boolean userEducationTipsOff = card.isEducational() && Preferences.getBooleanValue("USER_EDUCATION_TIPS_OFF", false);
                            if (!userEducationTipsOff) {
                                // Finds the insertion point by walking temp past force-shown
                                // entries. It stops before the first card with a lower priority
                                // value, or before an equal-priority card that is not on screen
                                // and has a later stored time. Example: temp [p3 shown, p2] and a
                                // new p3 gives index 1, so temp becomes [p3, new p3, p2].
                                int index = 0;
                                if (state != Messages.State.FORCE_SHOWN) {
                                    for (Messages.Card c : temp) {
                                        if (getState(c) == Messages.State.FORCE_SHOWN) {
                                            continue;
                                        }

                                        if (card.getPriority() == 5) {
                                            secondaryCards.add(card);
                                            continue;
                                        }

                                        if ((c.getPriority() < card.getPriority()) ||
                                                (c.getPriority() == card.getPriority() &&
                                                        ((getTime(card) < getTime(c)) && !shownCards.contains(c)))) {
                                            break;
                                        } else {
                                            index++;
                                        }
                                    }
                                }

                                // A card ranked past the quota is never added; one that pushes the
                                // list over numCards evicts the last entry, which replacingCard
                                // demotes so the pushed-out card is not charged a showing.
                                if (index < numCards) {
                                    temp.add(index, card);
                                    if (temp.size() > numCards) {
                                        Messages.Card removed = temp.remove(temp.size() - 1);
                                        replacingCard(removed);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.error("Couldn't add card: " + card.name(), e);
                    }
                }
            }
        }

        // Take priority cards out first. If we don't have enough to fill our quota, check how many
        // non priority cards we have and fill the difference between the number we have and the number
        // of cards we can show.
        ArrayList<Messages.Card> result = new ArrayList<Messages.Card>(secondaryCards);
        // Secondary cards come first, then up to numSecondaryCards ranked ordinary cards. Example
        // with getCardViews' (1, 1): no secondary cards and temp [B] gives [B].
        List<Messages.Card> subList = temp.subList(0, Math.min(temp.size(), numSecondaryCards));
        result.addAll(subList);

        // Take only the quota out if we have exceeded the card quota.
        if (result.size() > numCards) {
            // Cuts the combined list back to numCards, again as a subList view.
            return result.subList(0, numCards);
        }
        return result;
    }

    public final void replacingCard(Messages.Card card) {
        // Only a SHOWN card is demoted: it becomes DISMISSED, its count drops by one but not below
        // 0, and its time is set to 0, so the elapsed-time check in getBestCards passes for any
        // realistic delay.
        if (getState(card) == Messages.State.SHOWN) {
            setMessageState(card, Messages.State.DISMISSED, Math.max(0, getCount(card) - 1), 0);
        }
    }

    /**
     * @return all show-able cards for the account
     */
    public List<MessageCard> getAllShowableCards(Activity activity, AppAccount account) {
        // Wraps every showable card regardless of its state; a card whose MessageCard cannot be
        // built is logged and left out.
        ArrayList<MessageCard> cards = new ArrayList<MessageCard>();
        for (Messages.Card card : Messages.Card.getShowableCards(account)) {
            try {
                MessageCard messageCard = new MessageCard(activity, account, card);
                cards.add(messageCard);
            } catch (Exception e) {
                LOGGER.error("Couldn't create message card for " + card.name(), e);
            }
        }

        return cards;
    }

    public List<MessageCard> getExploreEvernoteCards(Activity activity, AppAccount account) {
        ArrayList<MessageCard> result = new ArrayList<MessageCard>();
        ArrayList<MessageCard> completeCards = new ArrayList<MessageCard>();
        ArrayList<MessageCard> blockedCards = new ArrayList<MessageCard>();

        // Runs before the loop below reads the card states.
        AccountMessages.refreshPinLockCard(activity);

        for (Messages.Card card : Messages.Card.getShowableCards(account)) {
            // Only feature-discovery cards are listed, and a producer veto drops a card.
            if (!card.isFeatureDiscovery()) {
                continue;
            }

            try {
                if (!card.getCardProducer().wantToShow(activity.getApplicationContext(), account, card)) {
                    continue;
                }
            } catch (Exception e) {
                LOGGER.error("Couldn't get card producer for card: " + card.name(), e);
            }

            Messages.State state = getState(card);
            // Active cards come first, then COMPLETE cards, then BLOCKED cards, each group keeping
            // enum order.
            if ((state != Messages.State.COMPLETE) && (state != Messages.State.BLOCKED)) {
                addExploreEvernoteCard(activity, result, card);
            } else {
                if (getState(card) == Messages.State.COMPLETE) {
                    addExploreEvernoteCard(activity, completeCards, card);
                } else if (getState(card) == Messages.State.BLOCKED) {
                    addExploreEvernoteCard(activity, blockedCards, card);
                }
            }
        }

        Iterator<MessageCard> iter;

        result.addAll(completeCards);
        result.addAll(blockedCards);

        iter = result.iterator();
        while (iter.hasNext()) {
            MessageCard cardItem = iter.next();
            Messages.Card card = cardItem.getCard();
            // A card whose title and body resource ids are both 0 has no text to display and is
            // removed from the final list.
            if ((card.getBody() == 0) && (card.getTitle() == 0)) {
                iter.remove();
            }
        }

        return result;
    }

    /**
     * Uses the account manager's current account rather than an account from the caller, hides the
     * dismiss control and marks the card as an explore card before appending it.
     */
    public final void addExploreEvernoteCard(Activity activity, List<MessageCard> stuffedSheep, Messages.Card curCard) {
        MessageCard messageCard;
        AppAccount account = Global.accountManager().getAccount();
        try {
            messageCard = new MessageCard(activity, account, curCard);
            messageCard.setDismissVisibility(false);
            messageCard.setIsExploreEvernote(true);
            stuffedSheep.add(messageCard);
        } catch (Exception e) {
            LOGGER.error("Couldn't create message card for " + curCard.name(), e);
        }
    }

    public void cardHolderVisibilityChanged(CardHolder cardHolder, boolean isVisble) {
        // A holder that becomes visible again is moved to the end of the ordered map with its
        // container kept; a new holder is added with a null container; a hidden holder is removed,
        // so refreshes no longer reach it.
        if (isVisble) {
            if (mCardHolderMap.containsKey(cardHolder)) {
                // When this card is re-added to the map, we should re-add it to the end
                LinearLayout card = mCardHolderMap.get(cardHolder);
                mCardHolderMap.remove(cardHolder);
                mCardHolderMap.put(cardHolder, card);
            } else {
                mCardHolderMap.put(cardHolder, null);
            }
        } else {
            mCardHolderMap.remove(cardHolder);
        }
    }

    public boolean isCardHolderEmpty(@NonNull CardHolder cardHolder) {
        // True both for a holder that is not registered and for one registered without a built
        // container.
        return mCardHolderMap.get(cardHolder) == null;
    }

    /**
     * Get the UI of a single card if it has not been shown yet or is shown on a notification.
     */
    public ViewGroup getSingleShowCardView(Activity activity, AppAccount account, CardHolder cardHolder, Messages.Card mainCard) {
        // Builds a view only for a NOT_SHOWN card, or for a card shown on a notification that is
        // still SHOWN; any other state returns null without touching the holder map.
        if (MessageManager.getInstance().getState(mainCard) != Messages.State.NOT_SHOWN &&
                !isNotificationCardShown(mainCard)) {
            return null;
        }
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        // Only one card for now
        try {
            MessageCard cardUI = new MessageCard(activity, account, mainCard);
            View v = cardUI.getView(mContext, account.info(), container);
            container.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams) v.getLayoutParams()).setMargins(0, 0, 0, 0);
            v.setTag(mainCard);
            // Counts the card as shown only the first time, so rebuilding a card already in SHOWN
            // does not raise its count again.
            if (MessageManager.getInstance().getState(mainCard) != Messages.State.SHOWN) {
                cardShown(account, mainCard);
            }
        } catch (Exception e) {
            LOGGER.error("Error building card " + mainCard.name(), e);
        }
        // The container is registered even when building the card failed, so isCardHolderEmpty
        // then reports false for an empty layout.
        mCardHolderMap.put(cardHolder, container);
        return container;
    }

    /**
     * Get all card views to show in a card holder.
     *
     * @param activity       The parent Activity
     * @param account        The relevant account
     * @param cardHolder     The card holder the cards are shown in
     * @return               A ViewGroup containing all cards that should be shown, or null if no cards should be shown.
     */
    public ViewGroup getCardViews(Activity activity, AppAccount account, CardHolder cardHolder) {
        // Views can only be created on the main thread, so other threads get a RuntimeException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }
        // Only the all-notes, all-business-notes and all-linked-notes holders get cards; any other
        // holder gets null and is not registered.
        boolean validCardHolderId = cardHolder.getCardHolderId() == CardHolderId.ALL_NOTES ||
                cardHolder.getCardHolderId() == CardHolderId.ALL_BUSINESS_NOTES ||
                cardHolder.getCardHolderId() == CardHolderId.ALL_LINKED_NOTES;
        if (!validCardHolderId) {
            return null;
        }
        // Asks for at most one card in total and at most one ordinary card.
        List<Messages.Card> cards = getBestCards(activity, account, 1, 1);

        // Card selection and its expiry side effects have already run before the account's
        // validity is checked.
        if (cards == null || cards.size() == 0 || !account.isValid()) {
            return null;
        } else {
            LinearLayout container = new LinearLayout(mContext);
            container.setOrientation(LinearLayout.VERTICAL);

            int sideMargin = (int) mContext.getResources().getDimension(R.dimen.message_card_margin_sides);
            // The holder is pointed at the new container before its children are added.
            mCardHolderMap.put(cardHolder, container);

            for (Messages.Card card : cards) {
                try {
                    View v;
                    // The view is built according to the card type: STACK cards get a
                    // MessageCardStack, CUSTOM cards get whatever their producer supplies, and all
                    // others get a MessageCard. A CUSTOM card whose producer returns null is left
                    // out.
                    if (card.getType() == Messages.CardType.STACK) {
                        v = new MessageCardStack(activity, account, card).getView(mContext, account.info(), container);
                    } else if (card.getType() == Messages.CardType.CUSTOM) {
                        CardUI customCard = card.getCardProducer().getCustomCard(activity, account, card);
                        if (customCard == null) {
                            LOGGER.debug("skip null custom card:" + card);
                            continue;
                        } else {
                            v = customCard.getView(mContext, account.info(), container);
                        }
                    } else {
                        v = new MessageCard(activity, account, card).getView(mContext, account.info(), container);
                    }

                    // Inside MainActivity each card is wrapped in an inflated CardView layout;
                    // elsewhere it is added directly with side margins taken from
                    // R.dimen.message_card_margin_sides.
                    if (activity instanceof MainActivity) {
                        View layout = activity.getLayoutInflater().inflate(R.layout.layout_cardview_container, null);
                        CardView cardView = (CardView) layout.findViewById(com.obnevio.album.R.id.container);
                        cardView.addView(v);
                        container.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        container.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ((LinearLayout.LayoutParams) v.getLayoutParams()).setMargins(sideMargin, 0, sideMargin, 0);
                    }

                    container.setClipChildren(false);
                    v.setTag(card);
                } catch (Exception e) {
                    LOGGER.error("Error building card " + card.name(), e);
                }
            }
            // The container is built even while cards are hidden, so setCardVisibility can later
            // reveal it by refreshing.
            int visibility = mCardsVisible ? View.VISIBLE : View.GONE;
            container.setVisibility(visibility);
            return container;
        }
    }

    public boolean getCardVisibility() {
        return mCardsVisible;
    }

    public void setCardVisibility(boolean isVisible) {
        // A refresh happens only on an actual change.
        if (isVisible != mCardsVisible) {
            mCardsVisible = isVisible;
            refreshCards();
        }
    }

    public boolean showDialog(Context appContext, AppAccount account, DialogProducer.ShowDialogCallOrigin originatingClass) {
        // Passing no specific dialog lets showDialog try every dialog in enum order.
        return showDialog(appContext, account, null, originatingClass);
    }

    /**
     * Every path returns false; whether something appeared is recorded in mDialogShowing and the
     * stored dialog states.
     */
    public boolean showDialog(Context appContext, AppAccount account, Messages.Dialog specificDialog, DialogProducer.ShowDialogCallOrigin originatingClass) {
        if (account == null) {
            return false;
        }

        // While a dialog is up and GATracker.inSession() is true for a call not from the
        // background, the first SHOWING dialog whose producer still wants to show is shown again.
        // Promotions producers are asked through their four-argument wantToShow with true.
        if (mDialogShowing) {
            if (GATracker.inSession() && !originatingClass.equals(DialogProducer.ShowDialogCallOrigin.FROM_BACKGROUND)) {
                // If we're already showing a dialog, we may still want to refresh it. This logic is
                // contained in PromotionsProducer.wantToShow.
                for (Messages.Dialog dialog : Messages.Dialog.values()) {
                    if (Messages.State.SHOWING.equals(getState(dialog))) {
                        try {
                            DialogProducer producer = dialog.getDialogProducer();
                            if (producer instanceof PromotionsProducer
                                    && ((PromotionsProducer) producer).wantToShow(appContext, account, originatingClass, true)) {
                                // We are already showing a promotions dialog and want to update it
                                LOGGER.debug("showDialog - attempt to relaunch SHOWING dialog: " + dialog.name());
                                BreadcrumbLogger.logMessageManagerShowDialog(dialog.name());
                                producer.showDialog(appContext, account, this);
                                return false;
                            } else if (producer != null && producer.wantToShow(appContext, account, originatingClass)) {
                                // We are already showing some different dialog and we may want to show it again.
                                LOGGER.debug("showDialog - attempt to relaunch SHOWING dialog: " + dialog.name());
                                BreadcrumbLogger.logMessageManagerShowDialog(dialog.name());
                                producer.showDialog(appContext, account, this);
                                return false;
                            }
                        } catch (Exception e) {
                            SystemUtils.reportException(e);
                            LOGGER.error("showDialog - couldn't show dialog: " + dialog.name(), e);
                        }
                    }
                }

            }

            // The tier selection dialog may still be shown even though another dialog is already
            // up.
            showTSDIfNeeded(appContext, account, originatingClass, false);
            LOGGER.debug("showDialog - reached end of mDialogShowing branch/block; returning false");
            return false;
        }

        // While in a tutorial, only the TSD or the promo page may be shown
        if (TutorialManager.INSTANCE.isInTutorial()) {
            if (showTSDIfNeeded(appContext, account, originatingClass, true)) {
                LOGGER.debug("showDialog - in tutorial is true, showing TSD as requested");
            } else if (tryShowDialog(appContext, Messages.Dialog.PROMO_PAGE, false, account, originatingClass)) {
                LOGGER.debug("showDialog - in tutorial is true, but showing promo");
            } else {
                LOGGER.debug("showDialog - in tutorial is true");
            }
            return false;
        }

        // Dialogs can be disabled by a test option.
        boolean shouldSuppressDialogs = Pref.Test.DISABLE_DIALOGS.getValue();
        if (shouldSuppressDialogs) {
            LOGGER.debug("showDialog - DISABLE_DIALOGS test option is on; returning false");
            return false;
        }

        // Show snackbar after a successful OpenID account association
        Activity activity = Global.visibility().getActivityOnScreen();
        boolean showSnackbarOnMainActivity = activity instanceof BetterFragmentActivity &&
                originatingClass.equals(DialogProducer.ShowDialogCallOrigin.MAIN_ACTIVITY);
        if (showSnackbarOnMainActivity) {
            if (Pref.OPENID_SHOW_ASSOCIATE_SUCCESS.getValue()) {
                Pref.OPENID_SHOW_ASSOCIATE_SUCCESS.setValue(false);
                SnackbarUtils.showSnackbar(((BetterFragmentActivity) activity).getRootView(),
                        R.string.sso_snackbar_success,
                        0);
            }
        }

        // A specific dialog is tried with findOne, bypassing state, count and delay; otherwise
        // dialogs are tried in enum order until one is shown.
        if (specificDialog != null) {
            tryShowDialog(appContext, specificDialog, true, account, originatingClass);
        } else {
            for (Messages.Dialog dialog : Messages.Dialog.values()) {
                if (tryShowDialog(appContext, dialog, false, account, originatingClass)) {
                    break;
                }
            }
        }
        return false;
    }

    public final boolean showTSDIfNeeded(Context appContext, AppAccount account, DialogProducer.ShowDialogCallOrigin originatingClass, boolean inTutorial) {
        // Nothing happens once the tier selection dialog is COMPLETE or its producer declines.
        // Timing IMMEDIATELY shows the dialog and returns true; timing SUITABLE only records a
        // blocked event. Neither path sets mDialogShowing or the dialog's stored state.
        if (!(Messages.State.COMPLETE.equals(getState(Messages.Dialog.TIER_SELECTION_DIALOG)))) {

            DialogProducer tsdProducer = null;
            try {
                tsdProducer = Messages.Dialog.TIER_SELECTION_DIALOG.getDialogProducer();
            } catch (Exception e) {
                LOGGER.error("Failed to get TSDProducer");
            }
            if (tsdProducer != null && tsdProducer.wantToShow(appContext, account, originatingClass)) {
                Set<TsdTiming> tsdTiming = null;
                TierSelectionDisplayEligibilityResult result = TSDProducer.getTSDEligibilityResult();
                if (result != null) {
                    tsdTiming = result.getTsdTiming();
                }

                // This separate preferences file is handed to
                // GATracker.trackUniqueDataWarehouseEvent.
                SharedPreferences prefs = Preferences.getPreferences(Evernote.getEvernoteApplicationContext(), "GATrackerTSDSharedPreferences");

                if (tsdTiming != null && tsdTiming.contains(TsdTiming.IMMEDIATELY)) {
                    if (inTutorial) {
                        // Inside a tutorial the event label names the current tutorial's id
                        // instead of message_manager.
                        GATracker.trackUniqueDataWarehouseEvent(prefs, "upgrade_basic", "blocked_immediate", "tutorial_" + TutorialManager.INSTANCE.getCurrentTutorial().getId().toString());
                    } else {
                        GATracker.trackUniqueDataWarehouseEvent(prefs, "upgrade_basic", "blocked_immediate", "message_manager");
                    }
                    LOGGER.info("showDialog TSD: " + Messages.Dialog.TIER_SELECTION_DIALOG.name());
                    BreadcrumbLogger.logMessageManagerShowDialog("tsd");
                    tsdProducer.showDialog(appContext, account, this);
                    mPrefs.edit().putLong(DIALOG_LAST_SHOWN, System.currentTimeMillis()).apply();
                    return true;
                } else if (tsdTiming != null && tsdTiming.contains(TsdTiming.SUITABLE)) {
                    // Only track once at least 2 sessions have passed since the launch count at which the update was performed
                    long launchCount = account.sessionTracker().getNumberOfGlobalSessions()
                            - TSDProducer.TSDProducerPreference.getLaunchCountAtWhichUpdateIsPerformed();
                    if (launchCount >= 2) {
                        if (inTutorial) {
                            GATracker.trackUniqueDataWarehouseEvent(prefs, "upgrade_basic", "blocked_suitable", "tutorial_" + TutorialManager.INSTANCE.getCurrentTutorial().getId().toString());
                        } else {
                            GATracker.trackUniqueDataWarehouseEvent(prefs, "upgrade_basic", "blocked_suitable", "message_manager");
                        }
                    }
                }
            }
        }

        return false;
    }


    /**
     * @param dialog           The dialog to consider
     * @param appContext       App context
     * @param findOne          Whether to try the dialog regardless of its state, count and delay
     * @param account          AppAccount
     * @param origin           Identifies the calling method
     * @return whether the dialog was shown; with findOne also true if showing it failed with an error
     */
    public final boolean tryShowDialog(Context appContext, Messages.Dialog dialog, boolean findOne, AppAccount account,
                                  DialogProducer.ShowDialogCallOrigin origin) {
        // result stays false unless the dialog is shown or findOne forces it true at the end.
        boolean result = false;
        boolean showDialog = false;
        Messages.State state = getState(dialog);

        if (findOne) {
            showDialog = true;
        } else {
            // Without findOne the stored state decides eligibility. A DISMISSED dialog whose
            // frequency interval has passed is moved to BLOCKED with its time kept, yet the local
            // state is unchanged, so this call may still show it if it has a positive delay.
            // Example: frequency 7 days, dismissed 8 days ago, and it becomes BLOCKED.
            switch (state) {
                case SHOWN:
                    if (dialog.getDelay() > 0) {
                        showDialog = true;
                    }
                    break;
                case DISMISSED:
                    if ((dialog.getFrequency() > 0) &&
                            TimeUtils.hasTimeElapsed(getTime(dialog), dialog.getFrequency())) {
                        setMessageState(dialog, Messages.State.BLOCKED, false,
                                getTime(dialog)
                        );
                    }
                    if (dialog.getDelay() > 0) {
                        showDialog = true;
                    }
                    break;
                case NOT_SHOWN:
                    showDialog = true;
                    break;
                case DELAYED:
                    if (getTime(dialog) <= System.currentTimeMillis()) {
                        showDialog = true;
                    }
                    break;
                case ACTION_TAKEN:
                    break;
            }
        }

        if (showDialog) {
            // Example: maxCount 2 with count 2 fails; delay 3 days with a stored time 1 day ago
            // also fails. findOne skips both checks.
            if (findOne || (((getCount(dialog) < dialog.getMaxCount())) &&
                    (!(dialog.getDelay() > 0) || (System.currentTimeMillis() - getTime(dialog) >= dialog.getDelay())))) {
                try {
                    DialogProducer dialogProducer = dialog.getDialogProducer();

                    // A producer veto returns false at once, even with findOne, so findOne yields
                    // true only after a show or a caught exception.
                    if (dialogProducer != null && dialogProducer.wantToShow(appContext, account, origin)) {
                        long now = System.currentTimeMillis();
                        LOGGER.info("tryShowDialog()::name = " + dialog.name() + "; lastShown = " + now);
                        BreadcrumbLogger.logMessageManagerShowDialog(dialog.name());
                        dialogProducer.showDialog(appContext, account, this);
                        // Marks the dialog SHOWN with count plus one and the current time, and
                        // sets mDialogShowing, which blocks new dialogs until dialogDismissed
                        // clears it.
                        messageShown(dialog);
                        result = true;
                        mDialogShowing = true;
                        mPrefs.edit().putLong(DIALOG_LAST_SHOWN, now).apply();
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    SystemUtils.reportException(e);
                    LOGGER.error("tryShowDialog()::couldn't show dialog with name = " + dialog.name(), e);
                }
            }
        }

        if (findOne) {
            result = true;
        }

        return result;
    }

    public void handleFinishLogin(@NonNull AppAccount account) {
        // With more than one account and the current account older than seven days, all
        // inspirational cards are blocked before the refresh; the refresh is requested as
        // synchronous, which still moves to a background thread when called on the main thread.
        boolean isMultiAccountAndPast7Days = Global.accountManager().getAccountsAsList(true).size() > 1
                && TimeUtils.hasTimeElapsed(account.info().getAccountCreatedDate(), TimeUnit.DAYS.toMillis(7));
        if (isMultiAccountAndPast7Days) {
            InspirationalCards.blockAllCards();
        }
        refreshFromOutsideEvent(false);
    }

    public void refreshFromOutsideEvent(boolean runAsync) {
        // The plain overload treats the call as not coming from the background task service.
        refreshFromOutsideEvent(runAsync, false);
    }

    /**
     * This method should be called when an event that could affect the messaging happens.
     */
    public void refreshFromOutsideEvent(boolean runAsync, final boolean calledFromBackgroundTaskService) {
        LOGGER.info("refreshFromOutsideEvent async=" + runAsync);

        // Disposing the previous refresh makes its RefreshAction return at its next disposal
        // check, so two async refreshes do not keep running in parallel.
        if (mRefreshDisposable != null) {
            mRefreshDisposable.dispose();
        }

        // onErrorComplete turns any failure into completion, and subscribeOn moves the work onto
        // an io thread.
        final Completable completable = Completable.create(new RefreshAction(calledFromBackgroundTaskService))
                .onErrorComplete()
                .subscribeOn(Schedulers.io());

        // The main thread never blocks: it is always forced to async. A synchronous call from
        // another thread waits in blockingAwait, and that run is not stored in mRefreshDisposable.
        if (runAsync || Utils.isMainThread()) {
            if (!runAsync) {
                LOGGER.warn("refreshFromOutsideEvent - async is false but we're on the main thread; forcing onto background thread");
                runAsync = true;
            }

            mRefreshDisposable = completable.subscribe();
        } else {
            completable.blockingAwait();
        }
    }

    /**
     * For each logged-in account, syncs card promotions and lets card and notification producers
     * update their statuses; then updates promotion dialogs for the current account and refreshes
     * cards. onComplete sits in finally, so the Completable completes after an early disposal
     * return or an exception too.
     */
    public class RefreshAction implements CompletableOnSubscribe {
        public final boolean calledFromBackgroundTaskService;

        private RefreshAction(boolean calledFromBackgroundTaskService) {
            this.calledFromBackgroundTaskService = calledFromBackgroundTaskService;
        }

        @Override
        public void subscribe(CompletableEmitter e) throws Exception {
            try {
                // Only update messages for logged in accounts.
                for (AppAccount account : Global.accountManager().getAccounts()) {
                    if (account != null && account.isLoggedIn()) {
                        // Sync card promotion status
                        CardPromotionsAPIHelper.syncCardPromotionStatusSynchronous(account);
                        for (Messages.Card card : Messages.Card.getShowableCards(account)) {
                            // Disposal is checked before each producer, and returning here also
                            // skips the final refreshCards.
                            if (e.isDisposed()) {
                                return;
                            }
                            try {
                                CardProducer cardProducer = card.getCardProducer();
                                if (cardProducer != null) {
                                    cardProducer.updateStatus(MessageManager.this, account, card, mContext);
                                }
                            } catch (Exception ex) {
                                LOGGER.warn("Couldn't get producer instance " + card, ex);
                            }
                        }

                        for (Messages.Notification notification : Messages.Notification.values()) {
                            if (e.isDisposed()) {
                                return;
                            }
                            try {
                                notification.getNotificationProducer().updateStatus(MessageManager.this, account, notification, mContext);
                            } catch (Exception ex) {
                                LOGGER.warn("Couldn't get producer instance " + notification, ex);
                            }
                        }
                    }
                }

                AppAccount account = Global.accountManager().getAccount();

                if (account.isLoggedIn()) {
                    for (Messages.Dialog dialog : Messages.Dialog.values()) {
                        if (e.isDisposed()) {
                            return;
                        }
                        try {
                            DialogProducer dialogProducer = dialog.getDialogProducer();
                            if (dialogProducer instanceof PromotionsProducer &&
                                (!calledFromBackgroundTaskService || ((PromotionsProducer) dialogProducer).shouldUpdateFromBackgroundTask())) {
                                dialogProducer.updateStatus(MessageManager.this, account, dialog, mContext);
                                Messages.State state = MessageManager.getInstance().getState(dialog);
                                // Only NOT_SHOWN or FORCE_SHOWN promotions are shown, and only
                                // while GATracker.inSession() is true; passing the dialog to
                                // showDialog uses findOne, but an already showing dialog still
                                // blocks it.
                                if ((Messages.State.NOT_SHOWN.equals(state) || Messages.State.FORCE_SHOWN.equals(state)) && GATracker.inSession()) {
                                    if (dialogProducer.wantToShow(mContext, account, DialogProducer.ShowDialogCallOrigin.FROM_BACKGROUND)) {
                                        showDialog(mContext, account, dialog, DialogProducer.ShowDialogCallOrigin.FROM_BACKGROUND);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            LOGGER.warn("Couldn't get producer instance " + dialog, ex);
                            SystemUtils.reportException(ex);
                        }
                    }
                }

                // Called from the io thread, so refreshCards posts the rebuild to the main looper.
                refreshCards();
            } finally {
                e.onComplete();
            }
        }
    }

    /**
     * Refreshes all visible card holders.
     */
    public void refreshCards() {
        // With no registered holders there is nothing to rebuild.
        if (mCardHolderMap == null || mCardHolderMap.isEmpty()) {
            LOGGER.info("refreshCards - no card holders visible");
            return;
        }
        // Clone the Entry Set since the cardHolderMap may change if we are
        // swapping from background thread
        final Set<Map.Entry<CardHolder, LinearLayout>> entrySet =
                new LinkedHashSet<Map.Entry<CardHolder, LinearLayout>>(mCardHolderMap.entrySet());

        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshCardsInCardHolders(entrySet);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refreshCardsInCardHolders(entrySet);
                }
            });
        }
    }

    /**
     * Must be called on the main thread; logs when no card holders are visible.
     *
     * @param cardHolders A set that associates views to card holders
     */
    public void refreshCardsInCardHolders(Set<Map.Entry<CardHolder, LinearLayout>> cardHolders) {
        // refreshCards posts to the main looper because any other thread gets a RuntimeException
        // here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Call from main Looper");
        }

        if (cardHolders == null || cardHolders.isEmpty()) {
            LOGGER.info("refreshCardsInCardHolders - no card holders visible");
            return;
        }
    }

    /**
     * getCardViews serves only ALL_NOTES, ALL_LINKED_NOTES and ALL_BUSINESS_NOTES; holders with
     * any other id receive no cards.
     */
    public enum CardHolderId {
        ALL_NOTES,
        ALL_LINKED_NOTES,
        ALL_BUSINESS_NOTES,
        NOTEBOOKS,
        NOTEBOOK_NOTE_LIST,
        TAGS,
        TAG_NOTE_LIST,
        SEARCH,
        UNKNOWN
    }

    /**
     * Implemented by screens that host cards; instances are registered through
     * cardHolderVisibilityChanged and serve as keys of mCardHolderMap.
     */
    public interface CardHolder {
        CardHolderId getCardHolderId();

        void refreshCardViews();

        Activity getActivity();
    }

    /**
     * ------------------------------- Preference Helpers -------------------------------
     */

    public long getTime(Messages.Message message) {
        // Reads 0 when nothing has been stored, which the elapsed-time checks treat as very old.
        return mPrefs.getLong(message.getTimePref(), 0);
    }

    public long getCardDelayTime() {
        // 0 means no delay has been set.
        return mPrefs.getLong(CARD_DELAY_UNTIL, 0);
    }

    public void setTime(Messages.Message message, long time) {
        mPrefs.edit()
                .putLong(message.getTimePref(), time)
                .apply();
    }

    public int getCount(Messages.Message message) {
        // 0 when the message has never been counted.
        return mPrefs.getInt(message.getCountPref(), 0);
    }

    public void setCount(Messages.Message message, int count) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(message.getCountPref(), count);
        editor.apply();
    }

    /**
     * A missing state pref falls back to the message's start state, or NOT_SHOWN when it has none.
     * This shares the instance lock with the write block in setMessageState, so a read never
     * interleaves with a write.
     */
    public synchronized Messages.State getState(Messages.Message message) {
        Messages.State startState = message.getStartState();
        if (startState == null) {
            startState = Messages.State.NOT_SHOWN;
        }
        int prefsValue = mPrefs.getInt(message.getStatePref(), startState.getPrefValue());
        return Messages.State.getStateFromInt(prefsValue);
    }

    public void setMessageState(Messages.Message message, Messages.State messageState) {
        // Count unchanged and time set to now, though the time is stored only for DISMISSED,
        // USER_DISMISSED and SHOWN.
        setMessageState(message, messageState, false);
    }


    public final void messageShown(Messages.Message message) {
        // Stores SHOWN, adds one to the count and records the current time.
        setMessageState(message, Messages.State.SHOWN, true);
    }

    public void setMessageState(Messages.Message message, Messages.State messageState, boolean incrementCount) {
        setMessageState(message, messageState, incrementCount, System.currentTimeMillis());
    }

    /**
     * setCurrentTime true stamps now; false re-stores the existing time pref, 0 if none, so the
     * recorded time does not move.
     */
    public void setMessageState(Messages.Message message,
                                Messages.State messageState,
                                boolean incrementCount,
                                boolean setCurrentTime) {
        long lastShownTime = mPrefs.getLong(message.getTimePref(), 0);
        setMessageState(message, messageState, incrementCount, setCurrentTime ? System.currentTimeMillis() : lastShownTime);
    }

    /**
     * Example: a stored count of 2 with incrementCount true is written as 3; with false it stays
     * 2.
     */
    public void setMessageState(Messages.Message message, Messages.State messageState, boolean incrementCount, long lastShownTime) {
        int count = mPrefs.getInt(message.getCountPref(), 0);
        int newCount = incrementCount ? ++count : count;
        setMessageState(message, messageState, newCount, lastShownTime);
    }

    public static void setMessageStateEnabled(com.evernote.messages.Messages.Message message, boolean enabled) {
        setMessageStateEnabled(message, enabled, false);
    }
    /**
     * Enabling resets to NOT_SHOWN only from BLOCKED, COMPLETE, DISMISSED_FOREVER or
     * USER_DISMISSED unless force is true, keeping count and time. Disabling blocks the message,
     * zeroes its count and refreshes cards.
     */
    public static void setMessageStateEnabled(com.evernote.messages.Messages.Message message, boolean enabled, boolean force) {
        if (message == null) {
            LOGGER.warn("setMessageStateEnabled - message param is null; aborting");
            return;
        }

        MessageManager mgr = MessageManager.getInstance();
        if (mgr == null) {
            LOGGER.warn("setMessageStateEnabled - MessageManager getInstance() returned null; aborting");
            return;
        }

        com.evernote.messages.Messages.State state = mgr.getState(message);
        if (state == null) {
            LOGGER.warn("setMessageStateEnabled - getState returned null; aborting");
            return;
        }

        if (enabled) {
            if (force || (
                    state == com.evernote.messages.Messages.State.BLOCKED ||
                    state == com.evernote.messages.Messages.State.COMPLETE ||
                    state == com.evernote.messages.Messages.State.DISMISSED_FOREVER ||
                    state == Messages.State.USER_DISMISSED
            )) {
                mgr.setMessageState(message, com.evernote.messages.Messages.State.NOT_SHOWN);
            } else {
                LOGGER.warn("setMessageStateEnabled - requested enable, but other conditions not met!");
            }
        } else {
            mgr.setMessageState(message, com.evernote.messages.Messages.State.BLOCKED);
            mgr.setCount(message, 0);
            mgr.refreshCards();
        }
    }

    /**
     * The single writer for state, count and time. Under the instance lock it reads the prior
     * state, then writes the new state and the count, plus the time only for DISMISSED,
     * USER_DISMISSED and SHOWN. apply writes to disk asynchronously but later reads see the new
     * values.
     */
    public void setMessageState(Messages.Message message, Messages.State state, int count, long lastShownTime) {
        Messages.State currentState;
        synchronized (this) {
            currentState = getState(message);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(message.getStatePref(), state.getPrefValue());
            if (state == Messages.State.DISMISSED || state == Messages.State.USER_DISMISSED || state == Messages.State.SHOWN) {
                editor.putLong(message.getTimePref(), lastShownTime);
            }

            // Comparing with the prior state means re-dismissing an already USER_DISMISSED card
            // does not move the hold time.
            if ((message instanceof Messages.Card) && (currentState != state)) {
                if (state == Messages.State.USER_DISMISSED) {
                    editor.putLong(LAST_TIME_CARD_DISMISSED, lastShownTime);
                }
            }
            editor.putInt(message.getCountPref(), count);
            editor.apply();
        }
    }

    /**
     * Writes the start state explicitly and removes the count and time keys, so both read 0
     * afterwards.
     */
    public void resetMessageState(Messages.Message message) {
        mPrefs.edit()
                .putInt(message.getStatePref(), message.getStartState().getPrefValue())
                .remove(message.getCountPref())
                .remove(message.getTimePref())
                .apply();
    }

    /**
     * Writing 0 lifts the card hold in getBestCards and resets the dialog stamp without removing
     * the keys.
     */
    public void clearLastShownTimePrefs(boolean shouldClearCardsPref, boolean shouldClearDialogPref) {
        if(shouldClearCardsPref) {
            mPrefs.edit().putLong(LAST_TIME_CARD_DISMISSED, 0).apply();
        }

        if(shouldClearDialogPref){
            mPrefs.edit().putLong(DIALOG_LAST_SHOWN, 0).apply();
        }
    }

    public final boolean isUpdatableNotification(Messages.Notification notification) {
        // Matched by id against three chat-message notifications, plus the welcome notification
        // through isWelcomeNotification.
        return notification.getId().equals(Messages.Notification.NEW_CHAT_MESSAGE.getId()) ||
                notification.getId().equals(Messages.Notification.MESSAGE_SEND_PENDING.getId()) ||
                notification.getId().equals(Messages.Notification.MESSAGE_SEND_FAIL.getId()) ||
                isWelcomeNotification(notification);
    }

    public void setCardDelay(long delayMillis, AppAccount account) {
        // The deadline is absolute. Example: delayMillis 3,600,000 holds ordinary cards for one
        // hour from now.
        mPrefs.edit().putLong(CARD_DELAY_UNTIL, System.currentTimeMillis() + delayMillis).apply();
        for (Messages.Card card : Messages.Card.getShowableCards(account)) {
            // SHOWN cards other than priority 5 go back to NOT_SHOWN with their count kept, so
            // they compete again once the deadline passes.
            if (getState(card) == Messages.State.SHOWN && card.getPriority() != 5) {
                setMessageState(card, Messages.State.NOT_SHOWN);
            }
        }

        refreshCards();
    }

    public final boolean isNotificationCardShown(Messages.Card mainCards) {
        // True only for a non-null card flagged as shown on a notification whose stored state is
        // SHOWN.
        return mainCards != null && mainCards.isShownOnNotification() && getState(mainCards) == Messages.State.SHOWN;
    }
}
