/*
 * Starts the first-launch tutorial and reports its analytics events. startFirstLaunchTutorial sets
 * the static animationDelay, starts the FIRST_LAUNCH_SKITTLE tutorial for a user with one
 * logged-in account, and marks it as shown. getStartAnimationDelay later reads that delay and can
 * clear it. trackEvent sends a GaEvent label under a fixed category and action.
 */
package com.evernote.messages;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.TutorialManager;
import com.evernote.util.Global;

public class SkittleFleHelper {

    public static final Logger LOGGER = Logger.getLogger(SkittleFleHelper.class);

    /**
     * Starts at 0 and is set to 500 by startFirstLaunchTutorial. getStartAnimationDelay reads it
     * and can clear it, so all callers share one value.
     */
    public static long animationDelay;

    /**
     * Each constant holds the label string that trackEvent sends as the event label.
     */
    public enum GaEvent {
        SKITTLE_INTRODUCTION_SHOWN("main_screen_shown"),
        TUTORIAL_1_SHOWN("text_shown"),
        TUTORIAL_1_CANCELED("text_canceled"),
        TUTORIAL_1_STARTED("text_started"),
        TUTORIAL_2_SHOWN("camera_shown"),
        TUTORIAL_2_STARTED("camera_started"),
        TUTORIAL_2_SKIPPED("camera_skipped"),
        TUTORIAL_3_SHOWN("handwriting_shown"),
        TUTORIAL_3_STARTED("handwriting_started"),
        TUTORIAL_3_SKIPPED("handwriting_skipped"),
        COMPLETED("completed");

        @NonNull
        private final String mAction;

        GaEvent(@NonNull final String action) {
            mAction = action;
        }

        @NonNull
        public String getLabel() {
            return mAction;
        }

    }

    /**
     * Returns the value held before any reset. For example, after startFirstLaunchTutorial, a call
     * with true returns 500 and a second call returns 0.
     */
    public static long getStartAnimationDelay(final boolean reset) {
        final long currentDelay = animationDelay;

        if (reset) {
            animationDelay = 0;
        }

        return currentDelay;
    }

    public static void startFirstLaunchTutorial(@NonNull final AppAccount account, @Nullable final Intent nextIntent) {
        LOGGER.debug("startFirstLaunchTutorial(): startFirstLaunchTutorial");
        final TutorialManager.TutorialId tutorialId = TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE;

        // Set before the account check, so the delay applies even when the tutorial is not
        // started.
        animationDelay = 500;

        if (Global.accountManager().hasMultipleLoggedInAccounts()) {
            LOGGER.debug("startFirstLaunchTutorial(): has multiple accounts, don't startFirstLaunchTutorial");
        } else {
            if (nextIntent != null) {
                TutorialManager.INSTANCE.startTutorialWithIntentExtra(account, tutorialId, nextIntent);
            } else {
                TutorialManager.INSTANCE.startTutorial(account, tutorialId);
            }
            // Only reached when a tutorial was started; with multiple accounts the preference is
            // left as it was.
            Pref.SKITTLE_FLE_SHOWN.setValue(true);
        }
    }

    public static void trackEvent(@NonNull final GaEvent event) {
        // Category "nau" and action "FLE" are fixed; only the label varies per event.
        GATracker.trackEvent("nau", "FLE", event.getLabel());
    }
}
