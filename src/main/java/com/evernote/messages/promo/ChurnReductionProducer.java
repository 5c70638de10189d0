/*
 * Decides whether to prompt a user whose subscription has lapsed or is about to lapse, and carries
 * out the prompt as a renewal activity or a system notification. The static helpers compute
 * account state: getExpiredSubscriptionLevel and isExpiredTimePeriodOver find a recently expired
 * plan, while daysLeftOfSubscription and subscriptionAboutToExpire find one ending soon, with test
 * preferences able to override both. For the dialog path, wantToShow stores a launch intent and
 * showDialog must follow to start and clear it. For notifications, wantToShow, buildNotification,
 * updateStatus and contentTapped switch on the expiring and expired kinds per plan.
 */
package com.evernote.messages.promo;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.RenewExpiredActivity;
import com.evernote.billing.RenewExpiringActivity;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messages.NotificationProducer;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;

/**
 * Displays churn reduction prompts to users whose subscriptions are expired or about to expire
 */
public class ChurnReductionProducer implements DialogProducer, NotificationProducer {

    public static final Logger LOGGER = Logger.getLogger(ChurnReductionProducer.class);
    /**
     * Days after the premium expiry time during which an expired plan is still offered for
     * renewal; see isExpiredTimePeriodOver.
     */
    private static final int EXPIRED_DAYS_LIMIT = 7;
    /**
     * Inclusive upper bound on days left for a subscription to count as about to expire: with 8
     * days left it qualifies, with 9 it does not.
     */
    private static final int EXPIRING_DAYS_LIMIT = 8;

    /**
     * Launch intent chosen by the dialog wantToShow and consumed by showDialog; it is per-instance
     * state, so both calls must reach the same producer.
     */
    private Intent mIntent = null;
    /**
     * Static, so the opt-out applies process-wide until
     * dontShowChurnReductionForThisSession(false) resets it or the process ends.
     */
    private static boolean sDontShowChurnReduction = false;

    public static void dontShowChurnReductionForThisSession(boolean dontShow) {
        sDontShowChurnReduction = dontShow;
    }

    public static boolean shouldShowChurnReductionForThisSession() {
        return !sDontShowChurnReduction;
    }

    public static ServiceLevel getExpiredSubscriptionLevel(@NonNull AppAccount account) {
        // Business users never get an expired level, so no churn prompt is built for them.
        if (account.info().isUserBusiness()) {
            return null;
        }

        // The test preference must hold an integer string, since parseInt throws otherwise; 0
        // forces PLUS, 1 forces PREMIUM, and -1 or any other number falls through to the real
        // account check.
        switch (Integer.parseInt(Pref.Test.SET_SUBSCRIPTION_EXPIRED.getValue())) {
            case 0:
                return ServiceLevel.PLUS;
            case 1:
                return ServiceLevel.PREMIUM;
            case -1:
            default:
                long expiredDaysLeft = Utils.getQuotaInfo(account.info()).msPremiumLost;
                // A value of -1 from the quota info, or an expiry outside the window, yields null,
                // meaning no recently expired plan.
                if (expiredDaysLeft == -1 || isExpiredTimePeriodOver(account)) {
                    return null;
                }
                // The plan held before expiry is returned, so the renewal offer matches what the
                // user lost.
                ServiceLevel serviceLevel = account.info().getPreviousServiceLevel();
                LOGGER.debug("subscription has expired. Previous service level = " + serviceLevel.name());
                return serviceLevel;
        }
    }

    /**
     * Returns true if service level has remained expired past the expired day limit
     */
    public static boolean isExpiredTimePeriodOver(AppAccount account) {
        long endDateOfSubscription = account.info().getPremiumExpiredTime();
        // -1 means no expiry time is recorded, which counts as outside the window.
        if (endDateOfSubscription == -1) {
            return true;
        }

        long endDateThreshold = TimeUtils.daysToMillis(EXPIRED_DAYS_LIMIT);
        long currentTime = System.currentTimeMillis();

        // An expiry time still in the future also counts as over, because the subscription has not
        // lapsed yet.
        if (currentTime < endDateOfSubscription) {
            return true;
        }

        // True once at least EXPIRED_DAYS_LIMIT days have elapsed: expired 3 days ago gives 3 < 7,
        // so false and the user is still in the window; expired 7 days ago gives true.
        return !((currentTime - endDateOfSubscription) < endDateThreshold);
    }

    public static int daysLeftOfSubscription(AppAccount account) {
        final String TEST_VALUE_STRING = Pref.Test.SET_PREMIUM_EXPIRING.getValue();

        //-------------------------------------
        // TEST CODE
        if (!TextUtils.isEmpty(TEST_VALUE_STRING)) {
            try {
                // Non-digit characters are stripped before parsing, so "5 days" yields 5; a value
                // with no digits fails to parse, a toast is shown and the real expiration date is
                // used instead.
                return Integer.parseInt(TEST_VALUE_STRING.replaceAll("[^0-9]", ""));
            } catch (Throwable t) {
                ToastUtils.showToast("Tester didn't input a valid number", Toast.LENGTH_SHORT);
            }
        }
        //-------------------------------------

        long endDateOfSubscription = 0L;
        long currentTime = System.currentTimeMillis();

        endDateOfSubscription = account.info().getSubscriptionExpirationDate();

        long delta = endDateOfSubscription - currentTime;

        // Whole days come from TimeUtils.millisToDays of the remaining time; an expiration at or
        // before now returns -1, which subscriptionAboutToExpire rejects through its daysLeft >= 0
        // check.
        return delta > 0L ? (int) TimeUtils.millisToDays(delta) : -1;
    }

    public static boolean subscriptionAboutToExpire(ServiceLevel expectedSl) {
        // The result always describes the account returned by the global account manager, whatever
        // account the caller holds.
        AppAccount account = Global.accountManager().getAccount();
        if (!account.isValid()) {
            return false;
        }

        ServiceLevel currentSl = account.info().getServiceLevel();

        if (currentSl != expectedSl) {
            return false;
        }

        // Auto-incentive subscriptions are excluded from expiring prompts.
        boolean isAutoIncentive = account.info().getIsAutoIncentive();
        if (isAutoIncentive) {
            return false;
        }

        int daysLeft = daysLeftOfSubscription(account);

        final boolean canExtend = account.info().canExtendSubscription();

        //-------------------------------------
        // TEST CODE
        final String TEST_VALUE_STRING = Pref.Test.SET_PREMIUM_EXPIRING.getValue();
        final boolean TEST_FORCE_DAYS = !TextUtils.isEmpty(TEST_VALUE_STRING);
        //----------------------------------------

        boolean isDaysLeftCheckValid = canExtend || TEST_FORCE_DAYS;
        // Days left count only when the subscription can be extended or a test value forced them,
        // and must lie in 0..EXPIRING_DAYS_LIMIT: 8 days with canExtend passes, while 9 or -1
        // fail.
        return isDaysLeftCheckValid
                && (daysLeft <= EXPIRING_DAYS_LIMIT)
                && (daysLeft >= 0);
    }

    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {
        // Without an account no message state is changed.
        if (account == null) {
            return;
        }
        if (message instanceof Messages.Notification) {
            Messages.Notification notification = (Messages.Notification) message;
            switch (notification) {
                case PRO_EXPIRING:
                case PREMIUM_EXPIRING:
                case PLUS_EXPIRING:
                    // Expiring notifications are withdrawn once the user is not paying or the plan
                    // is no longer within the expiring window, for example after renewing.
                    if (!account.info().isPayingUser()
                            || !subscriptionAboutToExpire(account.info().getServiceLevel())) {
                        messageManager.setMessageState(message, Messages.State.NOT_SHOWN);
                    }
                    break;
                case PRO_EXPIRED:
                case PREMIUM_EXPIRED:
                case PLUS_EXPIRED:
                    // Expired notifications are withdrawn once the user is paying again.
                    if (account.info().isPayingUser()) {
                        messageManager.setMessageState(message, Messages.State.NOT_SHOWN);
                    }
                    break;
            }
        }

    }

    @Override
    public boolean showDialog(Context context, AppAccount account, Messages.Dialog.DialogStateListener listener) {
        if (account == null) {
            LOGGER.debug("showDialog(): accountInfo is null");
            return false;
        }

        // mIntent is set only by the dialog wantToShow, so showDialog returns false unless that
        // call returned true first.
        if (mIntent != null) {
            context.startActivity(mIntent);
            String offerId = null;
            // The offer code depends on which renewal activity the intent targets and on its
            // service-level extra, with PREMIUM as the fallback level.
            if (mIntent.getComponent() != null
                    && (mIntent.hasExtra("EXTRA_SERVICE_LEVEL") || mIntent.hasExtra("EXTRA_SERVICE_LEVEL"))) {
                String className = mIntent.getComponent().getClassName();
                if (className != null && className.endsWith(RenewExpiredActivity.class.getName())) {
                    offerId = RenewExpiredActivity.getOfferCode(ServiceLevel.findByValue(mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue())));
                } else if (className != null && className.endsWith(RenewExpiringActivity.class.getName())) {
                    offerId = RenewExpiringActivity.getOfferCode(ServiceLevel.findByValue(mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue())));
                }
            }
            // The view is recorded as saw_upsell only when an offer code was found.
            if (offerId != null) {
                GATracker.trackDataWarehouseEvent(
                        GATracker.getUpgradeCategory(account.info()),
                        "saw_upsell",
                        offerId);
            }
            // Clearing the intent makes each stored launch happen once; a later showDialog returns
            // false until wantToShow stores another.
            mIntent = null;
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean wantToShow(Context context, AppAccount account, DialogProducer.ShowDialogCallOrigin origin) {
        if (account == null) {
            LOGGER.debug("launchChurnReductionCarouselIfNeeded(): accountInfo is null");
            return false;
        } else if (!ShowDialogCallOrigin.ACTIVITY_RESULT.equals(origin)) {
            return false;
        } else if (Utils.isNetworkUnreachable(context)) {
            return false;
        } else if (!shouldShowChurnReductionForThisSession()) {
            return false;
        } else if (!account.info().isPayingUser()) {
            ServiceLevel expiredSl = getExpiredSubscriptionLevel(account);
            if (expiredSl == null) {
                LOGGER.debug("launchChurnReductionCarouselIfNeeded(): is a free user, returning false");
                return false;
            } else if (RenewExpiredActivity.alreadyShown()) {
                LOGGER.debug("launchChurnReductionCarouselIfNeeded(): RenewExpiredActivity already shown");
                return false;
            }

            Intent intent = RenewExpiredActivity.getLaunchIntent(expiredSl, account);
            if (intent != null) {
                mIntent = intent;
                // After storing the intent, the CHURN_REDUCTION dialog message is set to NOT_SHOWN
                // through the singleton manager, since no manager is passed to this method.
                MessageManager.getInstance().setMessageState(Messages.Dialog.CHURN_REDUCTION, Messages.State.NOT_SHOWN);
                LOGGER.debug("launchChurnReductionCarouselIfNeeded(): attempting to launch RenewExpiredActivity");
                return true;
            }
        } else if (subscriptionAboutToExpire(account.info().getServiceLevel())) {
            if (RenewExpiringActivity.alreadyShown()) {
                LOGGER.debug("launchChurnReductionCarouselIfNeeded(): RenewExpiringActivity already shown");
                return false;
            }
            Intent intent = RenewExpiringActivity.getLaunchIntent(account.info().getServiceLevel(), account);
            if (intent != null) {
                LOGGER.debug("launchChurnReductionCarouselIfNeeded(): attempting to launch RenewExpiringActivity");
                mIntent = intent;
                MessageManager.getInstance().setMessageState(Messages.Dialog.CHURN_REDUCTION, Messages.State.NOT_SHOWN);
                return true;
            }
        }
        // Also reached when getLaunchIntent returns null, leaving mIntent unchanged.
        return false;
    }

    @Override
    public Notification buildNotification(Context context, AppAccount account, Messages.Notification notification) {
        // Each expiring kind maps to an ending notification and each expired kind to an ended one
        // for its plan; any other notification yields null.
        switch (notification) {
            case PRO_EXPIRING:
                return NotificationUtil.buildSubscriptionEnding(account, context, ServiceLevel.PRO);

            case PRO_EXPIRED:
                return NotificationUtil.buildSubscriptionEnded(account, context, ServiceLevel.PRO);

            case PREMIUM_EXPIRING:
                return NotificationUtil.buildSubscriptionEnding(account, context, ServiceLevel.PREMIUM);

            case PREMIUM_EXPIRED:
                return NotificationUtil.buildSubscriptionEnded(account, context, ServiceLevel.PREMIUM);

            case PLUS_EXPIRING:
                return NotificationUtil.buildSubscriptionEnding(account, context, ServiceLevel.PLUS);

            case PLUS_EXPIRED:
                return NotificationUtil.buildSubscriptionEnded(account, context, ServiceLevel.PLUS);
            default:
                return null;
        }
    }

    @Override
    public void contentTapped(Context context, AppAccount account, Messages.Notification notification) {
        // The offer ID is picked from the notification kind and recorded as accepted_upsell.
        String offerId = null;
        switch (notification) {
            case PRO_EXPIRING:
                offerId = "ctxt_professionalChurn_notification_expiring";
                break;
            case PRO_EXPIRED:
                offerId = "ctxt_professionalChurn_notification_expired";
                break;
            case PREMIUM_EXPIRING:
                offerId = "ctxt_premiumChurn_notification_expiring";
                break;
            case PREMIUM_EXPIRED:
                offerId = "ctxt_premiumChurn_notification_expired";
                break;
            case PLUS_EXPIRING:
                offerId = "ctxt_plusChurn_notification_expiring";
                break;
            case PLUS_EXPIRED:
                offerId = "ctxt_plusChurn_notification_expired";
                break;
        }
        GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "accepted_upsell", offerId);
    }

    @Override
    public boolean wantToShow(Context context, AppAccount account, Messages.Notification notification) {
        // A reachable network and a valid account are required before any plan check runs.
        if (Utils.isNetworkUnreachable(context)) {
            return false;
        }
        if (account == null || !account.isValid()) {
            return false;
        }

        switch (notification) {
            case PRO_EXPIRED:
                // Expired kinds match only when the recently expired plan equals the
                // notification's plan, so at most one of the three expired notifications applies
                // to an account.
                return ServiceLevel.PRO == getExpiredSubscriptionLevel(account);
            case PRO_EXPIRING:
                // Expiring kinds defer to subscriptionAboutToExpire, which checks the globally
                // active account.
                return subscriptionAboutToExpire(ServiceLevel.PRO);
            case PREMIUM_EXPIRED:
                return ServiceLevel.PREMIUM == getExpiredSubscriptionLevel(account);
            case PREMIUM_EXPIRING:
                return subscriptionAboutToExpire(ServiceLevel.PREMIUM);
            case PLUS_EXPIRED:
                return ServiceLevel.PLUS == getExpiredSubscriptionLevel(account);
            case PLUS_EXPIRING:
                return subscriptionAboutToExpire(ServiceLevel.PLUS);
        }
        return false;
    }

}
