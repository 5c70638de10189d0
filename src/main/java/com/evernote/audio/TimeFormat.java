/*
 * Formats a count of seconds as a clock string, where of() picks the layout from a total length:
 * under ten minutes m:ss, under an hour mm:ss, otherwise h:mm:ss. The layout chosen for a duration
 * can then format positions within it at the same width.
 */
package com.evernote.audio;

import java.util.concurrent.TimeUnit;

public enum TimeFormat {
    MINUTES_ON_ONE_DIGIT {
        @Override
        public String getTimeString(int minutes, int seconds) {
            return String.format("%d:%02d", minutes, seconds);
        }
    },
    MINUTES_ON_TWO_DIGITS {
        @Override
        public String getTimeString(int minutes, int seconds) {
            return String.format("%02d:%02d", minutes, seconds);
        }
    },
    WITH_HOURS {
        @Override
        public String getTimeString(int minutes, int seconds) {
            // Minutes are split into hours, e.g. 3725 seconds gives 62 minutes and 5 seconds,
            // shown as 1:02:05.
            return String.format("%d:%02d:%02d", minutes / 60, minutes % 60, seconds);
        }
    };

    public static final long TEN_MIN = TimeUnit.MINUTES.toSeconds(10);
    public static final long ONE_HOUR = TimeUnit.HOURS.toSeconds(1);

    public abstract String getTimeString(int minutes, int seconds);

    public String getTimeString(final int seconds) {
        // negative values are formatted with a leading minus sign
        if (seconds < 0) {
            return "-" + getTimeString(-seconds);
        }
        return getTimeString(seconds / 60, seconds % 60);
    }

    public static TimeFormat of(final int seconds) {
        // The thresholds are 600 and 3600 seconds, and each bound is exclusive, so exactly 600
        // already uses two-digit minutes.
        if (seconds < TEN_MIN) {
            return MINUTES_ON_ONE_DIGIT;
        } else if (seconds < ONE_HOUR) {
            return MINUTES_ON_TWO_DIGITS;
        } else {
            return WITH_HOURS;
        }
    }

}
