/*
 * Works from an account's upload cycle end time. It formats that time as a short date and computes
 * the whole calendar days left, never less than zero. When a cycle ends, it resets the pro quota
 * dialog flag and updates the status of the premium speedbump dialog.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;

public class BillingCycleEndHelper {

    public static final Logger LOGGER = Logger.getLogger(BillingCycleEndHelper.class);

    public static String getCycleEndDateString(Context ctx, AppAccountInfo accountInfo) {
        if (accountInfo == null) {
            // Missing account info gives an empty string rather than a date.
            return "";
        }
        return TimeUtils.getShortDateString(ctx, accountInfo.getUploadCycleEndMS());
    }

    public static int getDaysLeftInCycle(AppAccount account) {
        // An invalid account reports zero days left without reading its info.
        if (!account.isValid()) {
            return 0;
        }

        AppAccountInfo info = account.info();
        long daysLeft = TimeUtils.getTimeDiffInCalendarDays(info.getUploadCycleEndMS(), System.currentTimeMillis());

        // A negative difference, when the cycle end is already past, is clamped to 0.
        return (int) (daysLeft < 0 ? 0 : daysLeft);
    }

    public static void onBillingCycleEnd(AppAccount account) {
        if (!Evernote.isPublicBuild()) {
            LOGGER.debug("onBillingCycleEnd");
        }

        // Reset the flag that tracks whether the pro quota dialog was shown this cycle
        account.info();
        AppAccountInfo.setProQuotaDialogShown(false);

        MessageManager.getInstance().updateStatus(account, Messages.Dialog.SPEEDBUMP_PREMIUM);
    }
}
