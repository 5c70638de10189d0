package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TimeUtils;

import java.util.Set;

/**
 * For notifying user about his continuing auth error if he hasn't opened the app recently.
 * It's NOT updating the auth information for that user.
 */
public class RevokedAuthTokenJob extends Job {

    public static final Logger LOGGER = Logger.getLogger("RevokedAuthTokenJob");
    /**
     * The notification job repeats once per day.
     */
    public static final long REVOKED_AUTH_NOTIFICATION_PERIOD = TimeUtils.daysToMillis(1);
    public static final String TAG = "RevokedAuthTokenJob";

    /**
     * Cancels only the first job whose extras resolve to this account, because of the break.
     */
    public static void cancelJob(@NonNull final AppAccount account) {
        final Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag(TAG);

        for (JobRequest jobRequest : jobs) {
            if (account.equals(Global.accountManager().getAccount(jobRequest.getExtras()))) {
                JobManager.instance().cancel(jobRequest.getJobId());
                LOGGER.info("RevokedAuthTokenService:cancelJob");
                break;
            }
        }
    }

    /**
     * Start a repeating job that periodically notifies about the auth error.
     */
    public static void setAlarm(@NonNull AppAccount account) {
        // Cancelling first keeps repeated calls from stacking periodic jobs for the same account.
        // For a logged-in account this leaves no job.
        cancelJob(account);
        if (account.isLoggedIn()) {
            return;
        }

        // only init auth token service if user is not logged in
        new JobRequest.Builder(TAG)
                .setPeriodic(REVOKED_AUTH_NOTIFICATION_PERIOD)
                .setExtras(Global.accountManager().putAccount(new PersistableBundleCompat(), account))
                .build()
                .scheduleAsync();
        LOGGER.debug("Init RevokedAuthTokenService: " + REVOKED_AUTH_NOTIFICATION_PERIOD + "ms");

    }

    @Override
    @NonNull
    public Job.Result onRunJob(@NonNull Job.Params params) {
        // Null when the extras no longer resolve to an account; such a job cancels itself below.
        AppAccount account = Global.accountManager().getAccount(params.getExtras());
        // first, use logged in status - if user is logged in then don't do anything
        if (account == null || account.isLoggedIn()) {
            LOGGER.debug("RevokedAuthTokenService: user is logged in");
            // The job is periodic, so it cancels itself to stop repeating once the user is logged
            // in.
            JobManager.instance().cancel(params.getId());
            return Result.FAILURE;
        }

        // user is not logged in - so notify them!
        LOGGER.debug("RevokedAuthTokenService: showing notification");
        final String authError = account.info().getAuthFailureMsg();
        if (TextUtils.isEmpty(authError)) {
            // case - we have no auth error but user's still not logged in (probably user's simply never logged in)
            NotificationUtil.notifyAuthError(getContext(), account);
        } else if (!authError.equalsIgnoreCase("clientOutdated")) {
            LOGGER.debug("RevokedAuthTokenService: showing notification with Error: " + authError);
            NotificationUtil.notifyAuthRevokedFromServer(getContext(), account, authError);
        }
        return Result.SUCCESS;
    }
}
