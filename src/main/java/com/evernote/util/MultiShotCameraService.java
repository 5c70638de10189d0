/*
 * Adapts the multi-shot camera base service to the app: it answers the camera's queries from the
 * account, preferences, feature flags and an injected experiment, and forwards the camera's
 * tracking and pin-lock calls. mAccount starts as the account manager's current account when the
 * service object is created. onBind replaces it with the account from the binding intent, or the
 * active one, so most answers reflect the last bind. onBind also injects the experiment, so
 * hideLinkedIn needs a bind first. Failures in tag loading, card-scan checks and tracking are
 * logged and turned into default values instead of being passed to the camera.
 */
package com.evernote.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.AppAccount;
import com.evernote.client.gtm.tests.BusinessCardChoiceScreenExperimentComponent;
import com.evernote.client.gtm.tests.BusinessCardWithFreeTrialExperiment;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;

import javax.inject.Inject;

public class MultiShotCameraService extends MagicCameraAppService
{
    public static final Logger LOGGER = Logger.getLogger("MultiShotCameraService");
    /**
     * 25 × 1024 × 1024 = 26,214,400 bytes, used when the account reports no limit.
     */
    public static final long NOTE_SIZE_LIMIT = 25L * 1024L * 1024L;

    public PinLockHandler mPinLockHandler = new PinLockHandler();
    public AppAccount mAccount = Global.accountManager().getAccount();

    @Inject
    public BusinessCardWithFreeTrialExperiment businessCardChoiceScreenExperiment;

    @Override
    public long getMaxNoteSize()
    {
        long sizeMax = mAccount.info().getNoteSizeMax();
        // A reported maximum of 0 is treated as unset and replaced by NOTE_SIZE_LIMIT.
        return (sizeMax == 0) ? NOTE_SIZE_LIMIT : sizeMax;
    }

    @NonNull
    @Override
    public ResultType getPreferredResultType()
    {
        // Reads the stored int that setPreferredResultType writes as the enum ordinal.
        return ResultType.fromId(Pref.CAMERA_RESULT_TYPE.getValueInt());
    }

    @Override
    public ServiceLevel getServiceLevel()
    {
        return mAccount.info().getServiceLevel();
    }

    @Override
    public Bundle getSmartTagNames()
    {
        Bundle smartTagNames;
        try
        {
            // getSync may return null; both null and any Throwable end in an empty Bundle, and a
            // Throwable is also reported.
            final SmartNotebookSettingsActivity.Settings sync = SmartNotebookSettingsActivity.Settings.getSync(mAccount);
            if (sync != null)
            {
                smartTagNames = sync.getTagNamesAsBundle();
            }
            else
            {
                smartTagNames = new Bundle();
            }
        }
        catch (Throwable e)
        {
            SystemUtils.reportException(e);
            LOGGER.error("Couldn't load smart tag names", e);
            smartTagNames = new Bundle();
        }
        return smartTagNames;
    }

    @Override
    public boolean hideLinkedIn()
    {
        return businessCardChoiceScreenExperiment.hideLinkedIn();
    }

    @Override
    public boolean isLinkedInSignedIn()
    {
        try
        {
            // A new CardscanManagerHelper is built on each call, and any failure is reported and
            // answered with false.
            return CardscanManagerHelper.create(this, mAccount).isLinkedInEnabled();
        }
        catch (Throwable e)
        {
            SystemUtils.reportException(e);
            LOGGER.error("Couldn't check if user was signed in to LinkedIn", e);
            return false;
        }
    }

    @Override
    public boolean isLinkedInTrialActive()
    {
        try
        {
            return CardscanManagerHelper.create(this, mAccount).isCardscanEnabled();
        }
        catch (Throwable e)
        {
            SystemUtils.reportException(e);
            LOGGER.error("Couldn't check if user isLinkedInTrialActive", e);
            return false;
        }
    }

    @Override
    public boolean isPdfCreationAllowed()
    {
        return Global.features().isFeatureAvailableForAllAccounts(FeatureUtil.FeatureList.CAMERA_PDF_CREATION);
    }

    @Override
    public boolean isSaveToGalleryEnabled()
    {
        return Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("SAVE_TO_PHOTO_GALLERY", false);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The account is set and the experiment injected before the bind is handed to
        // super.onBind.
        mAccount = Global.accountManager().getAccountOrActive(intent);
        BreadcrumbLogger.logCameraOnBind();
        Components.INSTANCE.find(this, BusinessCardChoiceScreenExperimentComponent.class).inject(this);

        IBinder binder = super.onBind(intent);
        // Loads smart tag names asynchronously ahead of time.
        SmartNotebookSettingsActivity.Settings.getAsync(mAccount).subscribe();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        BreadcrumbLogger.logCameraOnUnbind();
        return super.onUnbind(intent);
    }

    @Override
    public boolean showIncentive()
    {
        return false;
    }

    @Override
    public void pinLockOnStart(String className)
    {
        mPinLockHandler.onStart(this, className, true);
    }

    @Override
    public void pinLockOnStop(String className)
    {
        mPinLockHandler.onStop(className, true);
        // Leaving the camera grants the CAMERA_PROCESS bonus grace period after the handler's
        // stop.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
    }

    @Override
    public void setPreferredResultType(@NonNull ResultType resultType)
    {
        // Stores the ordinal, so reordering the ResultType constants changes what stored values
        // mean.
        Pref.CAMERA_RESULT_TYPE.setValue(resultType.ordinal());
    }

    @Override
    public void trackDataWarehouseEvent(String eventCategory, String eventAction, String eventLabel)
    {
        try
        {
            // Tracking failures are only logged, so a tracker error never reaches the camera.
            GATracker.trackDataWarehouseEvent(eventCategory, eventAction, eventLabel);
        }
        catch (Exception e)
        {
            LOGGER.error("TrackerService:", e);
        }
    }

    @Override
    public void trackEvent(String eventCategory, String eventAction, String eventLabel, long value)
    {
        try
        {
            GATracker.trackEvent(eventCategory, eventAction, eventLabel, value);
        }
        catch (Exception e)
        {
            LOGGER.error("TrackerService:", e);
        }
    }

    @Override
    public void trackPageView(String pageTitle)
    {
        try
        {
            GATracker.trackPageView(pageTitle);
        }
        catch (Exception e)
        {
            LOGGER.error("TrackerService:", e);
        }
    }

    @Override
    public boolean isAutoCaptureEnabled()
    {
        return true;
    }
}
