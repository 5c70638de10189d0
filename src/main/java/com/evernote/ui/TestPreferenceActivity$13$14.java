package com.evernote.ui;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;

// DUMP JOB REQUESTS
public class TestPreferenceActivity$13$14 extends Thread {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$14(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    /**
     * Logs every pending job request, then the current time so the two can be compared.
     */
    @Override
    public void run() {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequests();

        // The array is sized from the set before the loop, so the set must not change size while
        // it is iterated.
        String[] requestsStrings = new String[requests.size()];

        // mScheduledAt is read by reflection. If the field lookup or read fails, scheduledAt stays
        // -2 in the output, e.g. "request{id=3, tag=x, scheduledAt=-2, startMs=0, endMs=1000}".
        Field scheduledAtField;
        try {
            scheduledAtField = JobRequest.class.getDeclaredField("mScheduledAt");
            scheduledAtField.setAccessible(true);
        } catch (Exception ex) {
            scheduledAtField = null;
        }

        int i = 0;
        for (JobRequest req : requests) {
            long scheduledAt = -2;
            if (scheduledAtField != null) {
                try {
                    scheduledAt = (Long) scheduledAtField.get(req);
                } catch (Exception ignore) {
                }
            }
            requestsStrings[i++] = new StringBuilder(100)
                    .append("request{")
                    .append("id=").append(req.getJobId()).append(", ")
                    .append("tag=").append(req.getTag()).append(", ")
                    .append("scheduledAt=").append(scheduledAt).append(", ")
                    .append("startMs=").append(req.getStartMs()).append(", ")
                    .append("endMs=").append(req.getEndMs())
                    .append('}')
                    .toString();
        }

        TestPreferenceActivity.LOGGER.debug("Pending job requests: " + Arrays.toString(requestsStrings));
        TestPreferenceActivity.LOGGER.debug("Current time: " + System.currentTimeMillis());
    }
}
