/*
 * Schedules and runs a background job that retries sending an account's pending Google purchase
 * data to the server. setAlarm replaces any job under JOB_TAG with one whose execution window
 * grows with the resend failure count kept in the account's BillingPreference. BillingAlarmJob
 * raises that count on each run, then either resends or cancels itself when no transaction is
 * pending. NO_OP does no scheduling.
 */
package com.evernote.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;

import java.util.concurrent.TimeUnit;

public class BillingHelper {
    public static final String JOB_TAG = "BillingAlarmJob";

    /**
     * Built with a null account, which is never read here because this setAlarm override does
     * nothing.
     */
    public static final BillingHelper NO_OP = new BillingHelper(null) {
        @Override
        public void setAlarm(Context context) {
            // no-op
        }
    };

    public static final Logger LOGGER = Logger.getLogger(BillingHelper.class);

    private static final long BILLING_ALARM_TIME = TimeUnit.MINUTES.toMillis(1);

    private AppAccount mAccount;

    public BillingHelper(AppAccount account) {
        mAccount = account;
    }

    public void setAlarm(Context context) {
        // Cancelling first keeps earlier jobs under this tag from running alongside the new one.
        JobManager.instance().cancelAllForTag(JOB_TAG);

        final int failures = mAccount.billingUtil().getBillingPref().getGoogleResendFailureCount();
        // At 50 or more recorded failures no job is scheduled and the retries stop.
        if (failures < 50) {
            // back off linearly with the number of failed resend attempts
            final long interval = BILLING_ALARM_TIME + (BILLING_ALARM_TIME * failures);

            // Example: 2 failures give 60000 + 2 × 60000 = 180000 ms, so the job may run between 3
            // and 4.5 minutes out; 0 failures give 1 to 1.5 minutes.
            new JobRequest.Builder(BillingHelper.JOB_TAG)
                    .setExtras(Global.accountManager().putAccount(new PersistableBundleCompat(), mAccount))
                    .setExecutionWindow(interval, (long) (interval * 1.5))
                    .build()
                    .scheduleAsync();
        } else {
            LOGGER.error("Stop rescheduling billing requests, failed too often");
        }
    }

    public static final class BillingAlarmJob extends com.evernote.android.job.Job {
        @NonNull
        @Override
        public Result onRunJob(Params params) {
            try {
                // The account travels in the job extras because the job has no access to a
                // helper's fields.
                final AppAccount account = Global.accountManager().getAccount(params.getExtras());

                if (account == null) {
                    return Result.FAILURE;
                }

                final BillingPreference pref = account.billingUtil().getBillingPref();
                // The count rises on every run that finds an account, whatever the outcome, and
                // lengthens the next setAlarm interval.
                pref.setGoogleResendFailureCount(pref.getGoogleResendFailureCount() + 1);

                // Re-attempt sending pending purchase data instead of waiting for Google Play to retry
                if (account.billingUtil().isTransactionInProgress(getContext())) {
                    LOGGER.info("BillingAlarmReceiver:billing pending, contacting server");
                    account.billingUtil().resendGooglePurchaseData(getContext(), PurchaseCompletedCallback.DEFAULT);
                } else {
                    // BillingAlarmReceiver could be called because there is no more transaction pending to process.
                    // if that happens, disable the alarm
                    LOGGER.info("BillingAlarmReceiver:cancelling timer");
                    // Cancels only this job by its id; other jobs under the tag are left alone.
                    JobManager.instance().cancel(params.getId());
                }
            } catch (Exception e) {
                LOGGER.error("Error in BillingAlarmReceiver:", e);
                // Any exception, including one from resending, is logged and reported as a failed
                // run instead of propagating.
                return Result.FAILURE;
            }

            return Result.SUCCESS;
        }
    }
}
