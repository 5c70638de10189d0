/*
 * Decides whether the tier selection display (TSD) promotion dialog should be offered to a
 * basic-level user, and keeps the server's eligibility result between launches. updateStatus
 * fetches the result from the service session, passes it through
 * writeTierSelectionDisplayEligibilityResult into the nested preference store, and returns the
 * result's time to live or -2. wantToShowInternal reloads the cached result through refreshFields,
 * prunes its timing set against first-launch and inspirational-card state, then decides from the
 * timings and the call origin. On a yes it leaves a callback that logs the offer code, reports the
 * promotions shown and marks the dialog as shown. mResult and mResultObtainedAtSessionNum are
 * shared by these paths and are assigned only inside synchronized methods.
 */
package com.evernote.messages.promo;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.api.PromotionsAPI;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.utility.PromotionStatus;
import com.evernote.edam.utility.TierSelectionDisplayEligibilityResult;
import com.evernote.edam.utility.TsdTiming;
import com.evernote.edam.utility.TsdType;
import com.evernote.edam.utility.TsdVariation;
import com.evernote.engine.comm.CommEngine;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.InspirationalCards;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.PCodeManager;
import com.evernote.util.SystemUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TSDProducer extends PromotionsProducer {

    public static final Logger LOGGER = Logger.getLogger(TSDProducer.class);
    /**
     * Gates the verbose debug logging below; nothing in this class reassigns it, so every
     * DEBUG-guarded log runs.
     */
    private static boolean DEBUG = true;
    private static final String TSD_OVERRIDE_UNSET = "0";

    /**
     * In-memory copy of the last eligibility result; stays null until refreshFields loads it from
     * preferences, and afterwards it is replaced only by
     * writeTierSelectionDisplayEligibilityResult.
     */
    private TierSelectionDisplayEligibilityResult mResult = null;
    /**
     * Global session count recorded when the eligibility result last changed; wantToShowInternal
     * compares it with the current count to tell whether the result arrived during the current
     * session.
     */
    private long mResultObtainedAtSessionNum = 0;

    public TSDProducer() {
        super("TSDProducer");
    }

    /**
     * Maps the service level to a tracking category: BASIC gives upgrade_basic, PLUS gives
     * upgrade_plus, and every other level falls to upgrade_premium. wantToShowInternal calls it
     * only after the basic-user check, so there it always yields upgrade_basic.
     */
    private static String getCategory(AppAccountInfo accountInfo) {
        String category;

        if (accountInfo.getServiceLevel() == ServiceLevel.BASIC) {
            category = "upgrade_basic";
        } else if (accountInfo.getServiceLevel() == ServiceLevel.PLUS) {
            category = "upgrade_plus";
        } else {
            category = "upgrade_premium";
        }

        return category;
    }

    /**
     * Preference file handed to GATracker.trackUniqueDataWarehouseEvent as the store for the TSD
     * tracking events; it is separate from the TSD result file below.
     */
    private SharedPreferences getGATrackerSharedPreferences() {
        return Preferences.getPreferences(Evernote.getEvernoteApplicationContext(), "GATrackerTSDSharedPreferences");
    }

    /**
     * Builds prefix + origin + "_" + variation name, where only TARGETED_UPSELL gets the tgtd_
     * prefix and any other type, including a null one, gets tier_. For example, TARGETED_UPSELL,
     * origin MAIN_ACTIVITY and variation V give "tgtd_MAIN_ACTIVITY_V". The origin contributes its
     * string form, and tsdVariation must be non-null because name() is called on it.
     */
    private String getOfferCode(@NonNull DialogProducer.ShowDialogCallOrigin origin, @NonNull TsdType tsdType, @NonNull TsdVariation tsdVariation) {
        String offerCode;
        if (TsdType.TARGETED_UPSELL.equals(tsdType)) {
            offerCode = "tgtd_" + origin + "_" + tsdVariation.name();

        } else {
            offerCode = "tier_" + origin + "_" + tsdVariation.name();
        }
        return offerCode;
    }

    /**
     * Reads the persisted result afresh on every call rather than returning any instance's
     * mResult, so static callers see what was last stored.
     */
    public static TierSelectionDisplayEligibilityResult getTSDEligibilityResult() {
        return TSDProducerPreference.getCurrentResult();
    }

    /**
     * Returns the fields of the result as a string for logging/debugging.
     */
    private static String getTierEligibilityResultAsString(@NonNull TierSelectionDisplayEligibilityResult result) {

        // Only fields that are set are appended, so a result with nothing set logs just the
        // shouldShow part.
        String resultString = "shouldShow:" + result.isShouldShowTsd();

        if(result.isSetTsdType()) {
            resultString += " tsdType:" + result.getTsdType().getValue();
        }
        if(result.isSetTsdTiming()) {
            Set<TsdTiming> timing = result.getTsdTiming();
            resultString += " tsdTimings:" + getTsdTimingString(timing);
        }
        if(result.isSetTsdVariation()) {
            resultString += " tsdVariation:" + result.getTsdVariation().getValue();
        }
        if(result.isSetTimeToLive()) {
            resultString += " ttl:" + result.getTimeToLive();
        }

        return resultString;
    }

    /**
     * Renders the timings in the set's iteration order, each followed by a comma: {IMMEDIATELY,
     * SUITABLE} can print as "{ IMMEDIATELY, SUITABLE, }", and an empty set prints "{ }". An
     * element matching none of the five constants, such as a null entry, prints as "null". The set
     * itself must be non-null.
     */
    private static String getTsdTimingString(Set<TsdTiming> tsdTimings) {
        StringBuilder timingsList = new StringBuilder("{ ");
        for (TsdTiming timing : tsdTimings) {
            if (timing.equals(TsdTiming.BEFORE_FLE)) {
                timingsList.append("BEFORE_FLE, ");
            } else if (timing.equals(TsdTiming.AFTER_FLE)) {
                timingsList.append("AFTER_FLE, ");
            } else if (timing.equals(TsdTiming.IMMEDIATELY)) {
                timingsList.append("IMMEDIATELY, ");
            } else if (timing.equals(TsdTiming.NOTE_CLOSE)) {
                timingsList.append("NOTE_CLOSE, ");
            } else if (timing.equals(TsdTiming.SUITABLE)) {
                timingsList.append("SUITABLE, ");
            } else {
                timingsList.append("null, ");
            }
        }
        // String concatenation calls the builder's toString before the closing brace is added.
        return timingsList + "}";
    }

    /**
     * Eligible only when account info exists and its service level is exactly BASIC; PLUS or any
     * higher level returns false. The reason is logged only on internal builds.
     */
    public static boolean isUserEligibleForPromotion(@Nullable AppAccountInfo accountInfo) {
        if (accountInfo == null) {
            if (Global.features()
                     .isInternalBuild()) {
                LOGGER.debug("isUserEligibleForPromotion(): account info is null, not eligible");
            }
            return false;
        }
        if (accountInfo.getServiceLevel() != ServiceLevel.BASIC) {
            if (Global.features()
                     .isInternalBuild()) {
                LOGGER.debug("isUserEligibleForPromotion(): user is not basic, not eligible");
            }
            return false;
        }
        return true;
    }

    /**
     * Compares the new result with the cached one to decide whether the session count it was
     * obtained at should move. refreshFields runs first so that mResult is non-null for the
     * comparisons, since getCurrentResult always returns an object. A count of 0 is treated as 1,
     * and when GATracker reports no active session the count is raised by one more. For example, a
     * raw count of 0 outside a session becomes 2, and a raw count of 4 inside a session stays 4.
     */
    private synchronized void writeTierSelectionDisplayEligibilityResult(@NonNull AppAccount account, @NonNull TierSelectionDisplayEligibilityResult result) {
        refreshFields();

        long sessionNum = account.sessionTracker()
                                 .getNumberOfGlobalSessions();
        if (sessionNum == 0) {
            sessionNum = 1;
        }
        if (!GATracker.inSession()) {
            sessionNum++;
        }

        // Each flag below requires the one before it, so the chain ends true only if shouldShow
        // matches, TSD has not been shown yet, and timings, variation and type all match, where
        // "match" means both are unset or both are set and equal. Time to live is not compared.
        // hasTSDBeenShown is read here, before the shown flag is cleared on the next statement, so
        // the comparison sees the old flag.
        boolean shouldShowSameAsCachedResult = (result.isShouldShowTsd() == mResult.isShouldShowTsd()) && !TSDProducerPreference.hasTSDBeenShown();
        boolean timingStackSameAsCachedResult = shouldShowSameAsCachedResult && (result.isSetTsdTiming() == mResult.isSetTsdTiming()) && (!result.isSetTsdTiming() || result.getTsdTiming()
                                                                                                                                                                       .equals(mResult.getTsdTiming()));
        boolean variationSameAsCachedResult = timingStackSameAsCachedResult && (result.isSetTsdVariation() == mResult.isSetTsdVariation()) && (!result.isSetTsdVariation() || result.getTsdVariation()
                                                                                                                                                                                    .equals(mResult.getTsdVariation()));
        boolean tsdTypeSameAsCachedResult = variationSameAsCachedResult && (result.isSetTsdType() == mResult.isSetTsdType()) && (!result.isSetTsdType() || result.getTsdType()
                                                                                                                                                               .equals(mResult.getTsdType()));
        // When shouldResetSessionNum is true the old session count is kept, despite the name; any
        // difference in the compared fields stores the new count instead.
        boolean shouldResetSessionNum = (tsdTypeSameAsCachedResult);

        // reset tsd shown value to false
        TSDProducerPreference.setTSDShown(false, true);

        // The cached result carries defaults that the preference writer filled in, so an incoming
        // result with its type, timings or variation unset differs from it and counts as a change.
        if (!shouldResetSessionNum) {
            mResultObtainedAtSessionNum = sessionNum;
            LOGGER.debug("writeTierSelectionDisplayEligibilityResult(): new session count " + sessionNum);
        } else {
            LOGGER.debug("writeTierSelectionDisplayEligibilityResult(): retaining old session count:" + mResultObtainedAtSessionNum + " but current session is:" + sessionNum);
        }

        if (DEBUG) {
            LOGGER.debug("writeTierSelectionDisplayEligibilityResult(): " + getTierEligibilityResultAsString(result));
        }

        // The preference writer fills defaults into result in place before it becomes mResult, so
        // the cached object always has a type, timings and a variation set.
        TSDProducerPreference.writeTierSelectionDisplayEligibilityResult(result, mResultObtainedAtSessionNum);
        mResult = result;
    }

    /**
     * Loads from preferences only once per instance. After the first load, mResult changes only
     * through writeTierSelectionDisplayEligibilityResult, so later changes to the preference file
     * made elsewhere are not picked up here.
     */
    public synchronized void refreshFields() {
        if (mResult != null) {
            return;
        }
        TierSelectionDisplayEligibilityResult result = TSDProducerPreference.getCurrentResult();
        mResultObtainedAtSessionNum = TSDProducerPreference.getLaunchCountAtWhichUpdateIsPerformed();
        mResult = result;
    }

    /**
     * True when the debug bit is set or the label ends with "immediate". Every call in this class
     * passes false, so only "blocked_immediate" events are tracked, while "blocked_suitable" and a
     * null tag are not.
     */
    public boolean shouldTrack(@Nullable String tsdTimingLabel, boolean isDebugBit) {
        return isDebugBit || (tsdTimingLabel != null && tsdTimingLabel.endsWith("immediate"));
    }

    /**
     * Returns -2 when the user is logged out, ineligible or offline, when the fetched result is
     * null or has no time to live, or when anything throws. Otherwise it returns the result's time
     * to live, even when the result says not to show. The result is stored before the time-to-live
     * check, so it is cached in every non-null case.
     */
    @Override
    public long updateStatus(@NonNull Context context, @NonNull AppAccount account) {
        if (!account.isLoggedIn()) {
            return -2L;
        }

        if (!isUserEligibleForPromotion(account.info())) {
            return -2L;
        }

        if (Utils.isNetworkUnreachable(context)) {
            LOGGER.debug("updateStatus(): no connectivity, returning false");
            return -2L;
        }

        try {
            // Any exception from the session lookup, the fetch or the write lands in the catch
            // below and yields -2.
            TierSelectionDisplayEligibilityResult result = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), account.info())
                                                                          .getTsdEligibility();
            if (result == null) {
                return -2L;
            }

            writeTierSelectionDisplayEligibilityResult(account, result);

            // Resets the dialog state so that the COMPLETE check in wantToShowInternal does not
            // block a newly allowed TSD.
            if (result.isShouldShowTsd()) {
                // set message manager state to NOT_SHOWN
                MessageManager.getInstance()
                              .setMessageState(Messages.Dialog.TIER_SELECTION_DIALOG, Messages.State.NOT_SHOWN);
            }

            // Tracking happens only for results with a time to live. IMMEDIATELY wins over
            // SUITABLE, a set holding neither tracks nothing, and a null set tracks empty_timings.
            // The category is fixed at upgrade_basic, which matches the basic-only eligibility
            // check above.
            if (result.isSetTimeToLive()) {
                Set<TsdTiming> timing = result.getTsdTiming();
                if (timing != null) {
                    if (timing.contains(TsdTiming.IMMEDIATELY)) {
                        GATracker.trackUniqueDataWarehouseEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "immediate");
                    } else if (timing.contains(TsdTiming.SUITABLE)) {
                        GATracker.trackUniqueDataWarehouseEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "suitable");
                    }
                } else {
                    GATracker.trackUniqueDataWarehouseEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "empty_timings");
                }

                return result.getTimeToLive();
            }

            return -2L;

        } catch (Exception e) {
            LOGGER.error("updateStatus(): Error occurred.", e);
        }
        return -2L;
    }


    /**
     * Runs a fixed sequence of gates (eligibility, pricing setting, full-screen placement,
     * timings, crash, connectivity, API decision, shown flag, dialog state, notification or deep
     * link), and any gate can return false early. It then prunes the timing set and decides from
     * the remaining timings and the origin. Unused promo codes veto a yes. A yes leaves the show
     * callback in the inherited fields.
     */
    @Override
    public boolean wantToShowInternal(@NonNull final Context context,
                                      @NonNull final AppAccount account,
                                      @NonNull final DialogProducer.ShowDialogCallOrigin origin,
                                      boolean ignoreAlreadyShown) {

        if (!isUserEligibleForPromotion(account.info())) {
            LOGGER.debug("wantToShowInternal(): null account info or not a basic user, returning false");
            return false;
        }

        final String category = getCategory(account.info());

        // On automation and CI builds only, a pricing_event_enabled preference set to false
        // disables TSD; the preference defaults to true.
        if ((Global.features()
                   .isAutomationBuild() || Global.features()
                                                 .isCIBuild()) && !Preferences.getBooleanValue("pricing_event_enabled", true)) {
            if (DEBUG) {
                LOGGER.debug("wantToShowInternal(): Pricing Event disabled as per pricing event setting. Not showing TSD.");
            }
            return false;
        }

        if (CommEngine.getInstance()
                      .isShowingPlacement(CommEnginePlacement.FULLSCREEN)) {
            LOGGER.debug("wantToShowInternal - CommEngine is showing FULLSCREEN placement; not showing TSD");
            return false;
        }

        refreshFields();

        // Timings come from the cached result; the additions and removals below operate on the set
        // returned here.
        final Set<TsdTiming> timingStack = mResult.getTsdTiming();

        if (timingStack == null || timingStack.isEmpty()) {
            if (DEBUG) {
                LOGGER.debug("wantToShowInternal(): No timings available.");
            }
            return false;
        }

        long sessionNum = account.sessionTracker()
                                 .getNumberOfGlobalSessions();

        if (DEBUG) {
            LOGGER.debug("wantToShowInternal(): ***** ORIGIN:" + origin.name() + " with " + getTierEligibilityResultAsString(mResult) + " on session #" + sessionNum);
        }

        // True when the result was obtained at or after the current session count. For example, a
        // stored 5 with a current 5 gives 6 > 5, which is true, while a current 6 gives false.
        final boolean hasExecutedDuringCurrentSession = (mResultObtainedAtSessionNum + 1 > sessionNum);

        // inspirationalCardsDone ends false only when the cards are not done and the result
        // arrived this session; in every other case it is forced to true. For example, cards not
        // done with a stored 5 and a current 6 still count as done.
        boolean inspirationalCardsDone = InspirationalCards.areUseCaseCardStacksDone();
        boolean fleIsActive = false;
        if (!inspirationalCardsDone && hasExecutedDuringCurrentSession) {
            inspirationalCardsDone = false;
        } else {
            inspirationalCardsDone = true;
        }

        Tutorial fle = TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE);
        // FLE is treated as active only when the cards count as not done, the first-launch
        // tutorial exists and is incomplete, and the user is new.
        if (!inspirationalCardsDone && fle != null && !fle.isComplete() && Evernote.isNewUser()) {
            fleIsActive = true;
        }

        TsdVariation tsdVariation;
        TsdType tsdType;
        String offerCode;

        boolean shouldShow = false;

        // This condition is the negation of hasExecutedDuringCurrentSession. For an existing user
        // with AFTER_FLE whose result came in an earlier session, SUITABLE is added so the later
        // checks can launch at a suitable time.
        if ((!Evernote.isNewUser()) && timingStack.contains(TsdTiming.AFTER_FLE) && (mResultObtainedAtSessionNum + 1 <= sessionNum)) {
            if (DEBUG) {
                LOGGER.debug("wantToShowInternal(): 2nd or greater launch for AFTER_FLE control users or existing users, will launch TSD at suitable time.");
            }
            // launching on 2nd launch after the client's been onboarded.
            if (!timingStack.contains(TsdTiming.SUITABLE)) {
                timingStack.add(TsdTiming.SUITABLE);
            }
        }

        // in case both suitable and immediate exist, immediate gets the tag.
        String immediateTag = null;

        // immediateTag stays null when the set holds neither IMMEDIATELY nor SUITABLE, and
        // shouldTrack then returns false.
        if (timingStack.contains(TsdTiming.IMMEDIATELY)) {
            immediateTag = "blocked_immediate";
        } else if (timingStack.contains(TsdTiming.SUITABLE)) {
            immediateTag = "blocked_suitable";
        }

        //dont ask if the app has crashed recently..
        if (Evernote.hasCrashedRecently()) {
            // shouldShow is still false at every early return from here through the deep-link
            // check.
            if (DEBUG) {
                LOGGER.debug("wantToShowInternal(): App has crashed recently, not a good time to " + "show the TSD.");
            }
            if (shouldTrack(immediateTag, false)) {
                GATracker.trackUniqueDataWarehouseEvent(getGATrackerSharedPreferences(), category, immediateTag, "crash");
            }
            return shouldShow;
        }

        if (Utils.isNetworkUnreachable(context)) {
            LOGGER.debug("wantToShowInternal(): no connectivity, returning false");
            if (shouldTrack(immediateTag, false)) {
                GATracker.trackUniqueDataWarehouseEvent(getGATrackerSharedPreferences(), category, immediateTag, "offline");
            }
            return shouldShow;
        }

        //Don't show the TSD if the API result says not to.
        if (!mResult.isShouldShowTsd()) {
            if (DEBUG) {
                LOGGER.debug("wantToShowInternal(): Not showing the TSD as instructed by the API.");
            }
            return shouldShow;
        }

        //Don't ask the user again, if the user has seen this in the past
        if (!ignoreAlreadyShown && TSDProducerPreference.hasTSDBeenShown()) {
            if (DEBUG) {
                LOGGER.debug("wantToShowInternal(): Not showing the TSD as it has already been shown.");
            }
            if (shouldTrack(immediateTag, false)) {
                GATracker.trackUniqueDataWarehouseEvent(getGATrackerSharedPreferences(), category, immediateTag, "already_shown");
            }
            return shouldShow;
        }

        // A COMPLETE state blocks the dialog until updateStatus resets it to NOT_SHOWN on a result
        // that says to show.
        if (MessageManager.getInstance()
                          .getState(Messages.Dialog.TIER_SELECTION_DIALOG)
                          .equals(Messages.State.COMPLETE)) {
            if (DEBUG) {
                LOGGER.debug("wantToShowInternal(): Not showing the TSD as TSD has already been shown for the current Eligibility Result.");
            }
            if (shouldTrack(immediateTag, false)) {
                GATracker.trackUniqueDataWarehouseEvent(getGATrackerSharedPreferences(), category, immediateTag, "tsd_marked_complete");
            }
            return shouldShow;
        }

        //Unless the timing is IMMEDIATELY, don't interrupt the user after a notification tap or a deep link.
        if (!(timingStack.contains(TsdTiming.IMMEDIATELY))) {
            if (Evernote.wasNotificationsTappedRecently()) {
                if (DEBUG) {
                    LOGGER.debug("wantToShowInternal(): A notification was tapped recently, let's not " +
                            "interrupt the user's flow.");
                }
                return shouldShow;
            }
            if (Evernote.wasDeepLinkedRecently()) {
                if (DEBUG) {
                    LOGGER.debug("wantToShowInternal(): App was deep linked recently, let's not " + "interrupt the user's flow.");
                }
                return shouldShow;
            }
        }

        // Captured before the pruning below so the decision step still sees the original
        // BEFORE_FLE and AFTER_FLE, even after those entries are removed from the set.
        final boolean beforeFLETiming = timingStack.contains(TsdTiming.BEFORE_FLE);
        final boolean afterFLETiming = timingStack.contains(TsdTiming.AFTER_FLE);

        // With both present, only IMMEDIATELY remains, so the BEFORE_FLE and AFTER_FLE blocks take
        // their IMMEDIATELY branches.
        if (timingStack.contains(TsdTiming.SUITABLE) && timingStack.contains(TsdTiming.IMMEDIATELY)) {
            timingStack.remove(TsdTiming.SUITABLE);

            if (DEBUG) {
                LOGGER.debug("Timings contain SUITABLE & IMMEDIATELY, remove SUITABLE as IMMEDIATELY is a stronger condition.");
            }
        }

        // For example, {BEFORE_FLE, SUITABLE} with FLE active becomes {BEFORE_FLE}, and with the
        // cards done it becomes {SUITABLE}. When the cards are not done and FLE is inactive,
        // nothing changes. {BEFORE_FLE, IMMEDIATELY} always drops BEFORE_FLE.
        if (beforeFLETiming) {
            if (timingStack.contains(TsdTiming.SUITABLE)) {
                if (fleIsActive) {
                    timingStack.remove(TsdTiming.SUITABLE);

                    if (DEBUG) {
                        LOGGER.debug("Timings contain BEFORE_FLE & SUITABLE, client is scheduled for FLE, " +
                                "remove SUITABLE.");
                    }
                } else if (inspirationalCardsDone) {
                    timingStack.remove(TsdTiming.BEFORE_FLE);

                    if (DEBUG) {
                        LOGGER.debug("Timings contain BEFORE_FLE & SUITABLE, client is done for FLE, remove BEFORE_FLE, " +
                                "however, BEFORE_FLE may still activate a stronger condition.");
                    }
                }
            } else if (timingStack.contains(TsdTiming.IMMEDIATELY)) {
                timingStack.remove(TsdTiming.BEFORE_FLE);

                if (DEBUG) {
                    LOGGER.debug("Timings contain BEFORE_FLE & IMMEDIATELY, remove BEFORE_FLE as IMMEDIATELY is a stronger condition.");
                }
            }
        }

        // With the cards done, AFTER_FLE is dropped and SUITABLE or IMMEDIATELY stays. Otherwise
        // the other timing is dropped. For example, {AFTER_FLE, IMMEDIATELY} before the cards are
        // done becomes {AFTER_FLE}, so no immediate launch happens this session.
        if (afterFLETiming) {
            if (timingStack.contains(TsdTiming.SUITABLE)) {
                if (inspirationalCardsDone) {
                    timingStack.remove(TsdTiming.AFTER_FLE);

                    if (DEBUG) {
                        LOGGER.debug("Timings contain AFTER_FLE & SUITABLE, client is done for FLE, remove AFTER_FLE.");
                    }
                } else {
                    timingStack.remove(TsdTiming.SUITABLE);

                    if (DEBUG) {
                        LOGGER.debug("Timings contain AFTER_FLE & SUITABLE, client is scheduled for FLE, remove SUITABLE.");
                    }
                }
            } else if (timingStack.contains(TsdTiming.IMMEDIATELY)) {
                if (inspirationalCardsDone) {
                    timingStack.remove(TsdTiming.AFTER_FLE);

                    if (DEBUG) {
                        LOGGER.debug("Timings contain AFTER_FLE & IMMEDIATELY, client is done with FLE, remove AFTER_FLE.");
                    }
                } else {
                    timingStack.remove(TsdTiming.IMMEDIATELY);

                    if (DEBUG) {
                        LOGGER.debug("Timings contain AFTER_FLE & IMMEDIATELY, client isn't done with FLE, remove IMMEDIATELY.");
                    }
                }
            }
        }

        // check appropriate timing to show here...
        if (timingStack.contains(TsdTiming.IMMEDIATELY)) {
            // IMMEDIATELY ignores the origin and shows only while GATracker reports an active
            // session.
            shouldShow = GATracker.inSession();

            if (shouldShow) {
                if (DEBUG) {
                    LOGGER.debug("Timings contains IMMEDIATELY, and client is in a session, launching.");
                }
            }
        } else if (beforeFLETiming) {
            // Uses the captured flag, so {BEFORE_FLE, SUITABLE} pruned to {SUITABLE} with the
            // cards done still lands here and shows whenever a session is active, for any origin.
            shouldShow = GATracker.inSession();

            if (shouldShow) {
                if (DEBUG) {
                    LOGGER.debug("Timings contained BEFORE_FLE, and this condition is now treated similar to IMMEDIATELY, launching.");
                }
            }
        } else {
            // Reached only without IMMEDIATELY or BEFORE_FLE. The BEFORE_FLE origin never shows
            // here. NOTE_DONE with NOTE_CLOSE sets true and then falls into the shared block,
            // which can only set true, so that case shows even before the cards are done. The
            // other listed origins need the cards done plus SUITABLE or AFTER_FLE.
            switch (origin) {
                case BEFORE_FLE:
                    //do nothing here. we should have already launched...
                    break;
                case NOTE_DONE:
                    if (timingStack.contains(TsdTiming.NOTE_CLOSE)) {
                        shouldShow = true;
                    }
                    // fall through
                case MAIN_ACTIVITY:
                case OTHER:
                case ACTIVITY_RESULT:
                    if (inspirationalCardsDone) {
                        LOGGER.debug("wantToShowInternal(): Inspirational cards done. So we wanna show after FLE or on suitable");
                        if (timingStack.contains(TsdTiming.SUITABLE) || timingStack.contains(TsdTiming.AFTER_FLE)) {
                            shouldShow = true;
                        }
                    } else {
                        LOGGER.debug("wantToShowInternal(): Inspirational cards not done or first launch flow not done, not a suitable time to show TSD.");
                    }
                    break;
                case AFTER_FLE:
                    // The AFTER_FLE origin uses the same test as the shared block, without the
                    // NOTE_CLOSE path.
                    if (timingStack.contains(TsdTiming.AFTER_FLE) || timingStack.contains(TsdTiming.SUITABLE)) {
                        if (inspirationalCardsDone) {
                            shouldShow = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Any unused verified applicable promo code overrides every earlier yes.
        if (PCodeManager.getInstance(context)
                        .getUnusedVerifiedApplicablePromos(account)
                        .size() > 0) {
            if (DEBUG) {
                LOGGER.debug("wantToShowInternal - has unused promos; setting shouldShow to false");
            }
            shouldShow = false;
        }

        if (shouldShow) {
            // The offer code is built twice: first from the cached variation, then from the
            // variation that TierCarouselActivity.resolveTsdVariation returns for that first code.
            // Both codes are logged when they differ. A null type yields the tier_ prefix in
            // getOfferCode.
            tsdVariation = mResult.getTsdVariation();
            tsdType = mResult.getTsdType();

            offerCode = getOfferCode(origin, tsdType, tsdVariation);

            String originalOfferCode = offerCode;
            offerCode = getOfferCode(origin, tsdType, TierCarouselActivity.resolveTsdVariation(account.info(), tsdVariation, offerCode));

            if (DEBUG) {
                if (originalOfferCode.equals(offerCode)) {
                    LOGGER.debug("wantToShowInternal(): Offer code:" + offerCode + " category:" + category);
                } else {
                    LOGGER.debug("wantToShowInternal(): Original offer code:" + originalOfferCode + " Offer code:" + offerCode + " category:" + category);
                }
            }

            final String finalOfferCode = offerCode;
            // When the dialog is shown, the callback logs the final offer code with
            // "_sequential_carousel" appended, for example
            // "tier_MAIN_ACTIVITY_V_sequential_carousel". It reports the targeted or tier
            // promotion ids by type and sets the persisted shown flag asynchronously through
            // apply.
            PromotionsProducerCallback callback = new PromotionsProducerCallback() {
                @Override
                public void onDialogShown() {
                    String promoCodeToLog = finalOfferCode + "_" + "sequential_carousel";
                    LOGGER.debug("wantToShowInternal/onDialogShown - reporting offer code = " + promoCodeToLog);
                    GATracker.trackDataWarehouseEvent(category, "saw_tsd", promoCodeToLog);
                    if (TsdType.TARGETED_UPSELL.equals(tsdType)) {
                        PromotionsAPI.promotionsShown(account, PromotionsAPI.getTargetedDisplayEventPromotionIdsList(), mPromotionsShownInterface);
                    } else {
                        PromotionsAPI.promotionsShown(account, PromotionsAPI.getTierDisplayEventPromotionIdsList(), mPromotionsShownInterface);
                    }
                    TSDProducerPreference.setTSDShown(true, false);
                }
            };

            // No intent is left and the callback is stored in the inherited mCallback; until
            // onDialogShown runs, hasTSDBeenShown stays false and later calls can still return
            // true.
            mIntent = null;
            mCallback = callback;

            LOGGER.debug("wantToShowInternal(): attempting to launch TierCarouselActivity");
        } else {
            if (DEBUG) {
                Logger logger = LOGGER;
                logger.debug("wantToShowInternal(): Inappropriate timing to show TSD. Current: " + origin.name() + " Timings: " + getTsdTimingString(timingStack));
            }
        }

        return shouldShow;
    }

    /**
     * On success this only logs. On failure it logs and reports an exception, and nothing is
     * retried.
     */
    public PromotionsAPI.PromotionsShownInterface mPromotionsShownInterface = new PromotionsAPI.PromotionsShownInterface() {
        @Override
        public void promotionShownSucceeded(final List<PromotionStatus> promotionStatuses) {
            LOGGER.debug("mPromotionsShownInterface/promotionShownSucceeded - called");
        }

        @Override
        public void errorReportingPromotionsShown() {
            final String msg = "mPromotionsShownInterface/errorReportingPromotionsShown - called";
            LOGGER.error(msg);
            SystemUtils.reportException(new Exception(msg));
        }
    };

    /**
     * Always true, so TSD eligibility is also refreshed from the background task.
     */
    @Override
    public boolean shouldUpdateFromBackgroundTask() {
        return true;
    }

    /**
     * Persists the eligibility result, the shown flag and the session count in a single preference
     * file. Every method is static synchronized on this class, so reads and writes from different
     * callers do not interleave.
     */
    public static class TSDProducerPreference {
        public static final Logger LOGGER = Logger.getLogger(TSDProducerPreference.class.getSimpleName());

        public static final String FILE_NAME = "PREF_TSD_PRODUCER";
        public static final String TSD_IS_SHOWN = "TSD_IS_SHOWN";
        public static final String TSD_SHOULD_SHOW = "TSD_SHOULD_SHOW";
        public static final String TSD_TYPE = "TSD_TYPE";
        public static final String TSD_TIMING = "TSD_TIMING";
        public static final String TSD_VARIATION = "TSD_VARIATION";
        public static final String TSD_TTL = "TSD_TTL";
        public static final String TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED = "TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED";

        public static SharedPreferences getSharedPreferences(@NonNull Context context) {
            return Preferences.getPreferences(context, FILE_NAME);
        }

        /**
         * Defaults are filled into the passed result itself, not a copy: type REGULAR_TSD, timings
         * {SUITABLE} and variation FULLSCREEN1BUTTON_DISMISS. Every key except the shown flag is
         * rewritten, and the time to live is removed when unset. The write uses a synchronous
         * commit. A failed commit throws on CI builds and is only reported elsewhere.
         */
        public static synchronized void writeTierSelectionDisplayEligibilityResult(@NonNull TierSelectionDisplayEligibilityResult result, long launchCountAtResultQuery) {
            SharedPreferences.Editor editor = getSharedPreferences(Evernote.getEvernoteApplicationContext()).edit();

            editor.putLong(TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED, launchCountAtResultQuery);

            editor.putBoolean(TSD_SHOULD_SHOW, result.isShouldShowTsd());
            if (!result.isSetTsdType()) {
                result.setTsdType(TsdType.REGULAR_TSD);
            }
            editor.putInt(TSD_TYPE, result.getTsdType()
                                          .getValue());

            if (!result.isSetTsdTiming()) {
                Set<TsdTiming> tsdTimings = new HashSet<>();
                tsdTimings.add(TsdTiming.SUITABLE);

                result.setTsdTiming(tsdTimings);
            }
            Set<TsdTiming> timings = result.getTsdTiming();
            Set<String> timingsString = new HashSet<>();
            // Each timing is stored as the decimal string of its integer value, because a
            // preference string set cannot hold enum objects; getCurrentResult parses these
            // strings back.
            for (TsdTiming tsdTimings: timings) {
                timingsString.add(Integer.toString(tsdTimings.getValue()));
            }
            editor.putStringSet(TSD_TIMING, timingsString);
            if (!result.isSetTsdVariation()) {
                result.setTsdVariation(TsdVariation.FULLSCREEN1BUTTON_DISMISS);
            }
            editor.putInt(TSD_VARIATION, result.getTsdVariation()
                                               .getValue());
            if (result.isSetTimeToLive()) {
                editor.putLong(TSD_TTL, result.getTimeToLive());
            } else {
                editor.remove(TSD_TTL);
            }

            boolean didCommit = editor.commit();
            if (!didCommit) {
                RuntimeException exception = new RuntimeException("TSD Result failed to commit!");
                if (Global.features()
                          .isCIBuild()) {
                    throw exception;
                } else {
                    SystemUtils.reportException(exception);
                }
            }
        }

        /**
         * Returns the TierSelectionDisplayEligibilityResult last stored in the preferences.
         *
         * @return TSD bit values
         */
        public static synchronized TierSelectionDisplayEligibilityResult getCurrentResult() {
            // Missing keys leave the type, timings and variation unset and shouldShow false, but
            // the time to live is always set, to 0 when absent. A loaded result therefore reports
            // isSetTimeToLive as true even if no TTL was ever stored. Each stored timing string
            // must parse as an integer, or Integer.valueOf throws.
            TierSelectionDisplayEligibilityResult result = new TierSelectionDisplayEligibilityResult();


            SharedPreferences spref = getSharedPreferences(Evernote.getEvernoteApplicationContext());

            result.setShouldShowTsd(spref.getBoolean(TSD_SHOULD_SHOW, false));

            int tsdType = spref.getInt(TSD_TYPE, -1);
            if (tsdType != -1) {
                result.setTsdType(TsdType.findByValue(tsdType));
            }

            Set<String> tsdTimings = spref.getStringSet(TSD_TIMING, new HashSet<String>());

            if (tsdTimings != null && !tsdTimings.isEmpty()) {
                Set<TsdTiming> tsdTimingsSet = new HashSet<>();
                for (String tsdTimingString: tsdTimings) {
                    TsdTiming timing = TsdTiming.findByValue(Integer.valueOf(tsdTimingString));
                    tsdTimingsSet.add(timing);
                }
                result.setTsdTiming(tsdTimingsSet);
            }

            int tsdVariation = spref.getInt(TSD_VARIATION, -1);
            if (tsdVariation != -1) {
                result.setTsdVariation(TsdVariation.findByValue(tsdVariation));
            }

            result.setTimeToLive(spref.getLong(TSD_TTL, 0L));

            return result;
        }

        /**
         * Defaults to false when the flag was never written.
         */
        public static synchronized boolean hasTSDBeenShown() {
            final SharedPreferences spref = getSharedPreferences(Evernote.getEvernoteApplicationContext());
            return spref.getBoolean(TSD_IS_SHOWN, false);
        }

        /**
         * apply true uses a synchronous commit, with the same failure handling as the result
         * writer; false uses the asynchronous apply, whose failure is not seen. The result writer
         * clears the flag with a commit, and the show callback sets it with apply.
         */
        public static synchronized void setTSDShown(boolean tsdShownValue, boolean apply) {
            final SharedPreferences.Editor spref = getSharedPreferences(Evernote.getEvernoteApplicationContext()).edit();

            spref.putBoolean(TSD_IS_SHOWN, tsdShownValue);

            if (apply) {
                boolean didCommit = spref.commit();
                if (!didCommit) {
                    RuntimeException exception = new RuntimeException("TSD Result failed to commit!");
                    if (Global.features().isCIBuild()) {
                        throw exception;
                    } else {
                        SystemUtils.reportException(exception);
                    }
                }
            } else {
                spref.apply();
            }
        }

        /**
         * Returns the number of launches performed at the time the fields in the TierSelectionDisplayEligibilityResult
         * within this class were last updated. Used to assess if the result is still valid or relevant
         * during the current app session.
         */
        public static synchronized long getLaunchCountAtWhichUpdateIsPerformed() {
            // Defaults to 0 when never written. With a stored 0, wantToShowInternal treats the
            // result as obtained this session only while the session count is 0.
            final SharedPreferences result = getSharedPreferences(Evernote.getEvernoteApplicationContext());
            return result.getLong(TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED, 0L);
        }
    }
}
