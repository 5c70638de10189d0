/*
 * Connects an activity to a bound camera app service and answers account and feature queries from
 * it. Each getter asks the live service first, then a parcelable snapshot (PrefetchedCache), then
 * a fixed default. The constructor registers app-wide lifecycle callbacks and a service-level
 * broadcast receiver, then starts binding. The lifecycle callbacks re-register and rebind when the
 * activity starts, unbind when it stops, and unregister when it is destroyed. When the connection
 * arrives, a snapshot is fetched and kept both on the instance and in a static field, so later
 * helpers start initialized. The new service level then reaches the callback on the UI thread.
 * Connecting and disconnecting flags let an unbind requested during a pending connect run once the
 * connection completes.
 */
package com.evernote.android.multishotcamera.util;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.IMagicCameraAppService;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.ServiceLevelReceiver;
import com.evernote.android.permission.PermissionManager;
import com.evernote.common.app.connector.EvernoteAppStatelessAdapter;
import com.evernote.edam.type.ServiceLevel;

public class EvernoteAppHelper {

    /**
     * Bundle keys written by onSaveInstanceState and read back in the constructor; both sides must
     * use the same key and type.
     */
    private static final String KEY_CACHE = "KEY_CACHE";
    private static final String KEY_SERVICE_LEVEL = "KEY_SERVICE_LEVEL";
    private static final String KEY_LINKED_IN_TRIAL_ACTIVE = "KEY_LINKED_IN_TRIAL_ACTIVE";

    public final Activity mActivity;
    public final Callback mCallback;
    /**
     * Starts from saved state or the client value, and is replaced by onNewServiceLevel with
     * values from the snapshot or the receiver.
     */
    public ServiceLevel mServiceLevel;
    private boolean mIsFromWidget;
    public ServiceLevelReceiver mServiceLevelReceiver;

    private IMagicCameraAppService mEvernoteAppService;
    /**
     * True from bindService until onServiceConnected; it blocks a second bind and makes
     * unbindService defer its work.
     */
    private boolean mEvernoteAppServiceConnecting;
    /**
     * Set when unbindService runs while a connect is pending; onServiceConnected then unbinds at
     * once instead of fetching the snapshot.
     */
    private boolean mEvernoteAppServiceDisconnecting;
    /**
     * Non-null means isInitialized is true; getters read it when the service is unbound or a
     * remote call throws.
     */
    private PrefetchedCache mCache;
    /**
     * Local override: when true, isLinkedInTrialActive and isLinkedInSignedIn return true without
     * asking the service. It is kept across recreation through the saved bundle.
     */
    private boolean mLinkedInTrialActive;

    // last fetched cache, shared with later instances
    private static PrefetchedCache prefetchedCache;

    public final ServiceConnection mEvernoteAppServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d("Service connected");

            mEvernoteAppServiceConnecting = false;
            // The tracking helper is given the new service before the permission listener and
            // event consumption below use it.
            mEvernoteAppService = IMagicCameraAppService.Stub.asInterface(service);
            TrackingHelper.instance(EvernoteAppHelper.this, mEvernoteAppService);
            try {
                if (!mIsFromWidget) {
                    // Pin lock is started only outside the widget and keyed by the activity's
                    // local class name; pinLockOnStop in unbindService uses the same key.
                    mEvernoteAppService.pinLockOnStart(mActivity.getLocalClassName());
                }
            } catch (RemoteException e) {
                Logger.e(e);
            }
            PermissionManager.instance().addStateListener(getTrackingHelper().mPermissionTracker);

            // A stop arrived while connecting. mEvernoteAppServiceConnecting is already false
            // here, so unbindService takes its unbinding branch and also removes the permission
            // listener added above.
            if (mEvernoteAppServiceDisconnecting) {
                mEvernoteAppServiceDisconnecting = false;
                unbindService();
                return;
            }

            try {
                // A RemoteException from any fetch leaves the previous snapshot in place and skips
                // the level update and the callback.
                mCache = new PrefetchedCache(mEvernoteAppService);
                prefetchedCache = mCache;
                // The previous level is passed as old, so the callback sees the change from the
                // saved or client level to the service's level.
                onNewServiceLevel(mCache.mServiceLevel, mServiceLevel);
                getTrackingHelper().consumeEvents(mEvernoteAppService);
                if (mCallback != null) {
                    mCallback.onServiceConnectionChanged(true);
                }
            } catch (RemoteException e) {
                Logger.e(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d("Service disconnected");

            // mEvernoteAppService keeps its reference here; only unbindService clears it.
            if (mCallback != null) {
                mCallback.onServiceConnectionChanged(false);
            }
        }
    };

    public final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // not required
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The callbacks are registered on the application, so events for every activity arrive
            // here; only the owning activity is handled.
            if (activity.equals(mActivity)) {
                // Both calls are guarded, so on the first start after the constructor's own calls
                // they do nothing.
                registerReceiver(mServiceLevel);
                bindService();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // not required
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // not required
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity.equals(mActivity)) {
                unbindService();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // not required
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity.equals(mActivity)) {
                unregisterReceiver();
                // The listener removes itself, so it stops receiving events for the application's
                // other activities.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };

    public EvernoteAppHelper(@NonNull Activity activity, Bundle savedInstanceState) {
        this(activity, null, ServiceLevel.BASIC, savedInstanceState);
    }

    public EvernoteAppHelper(@NonNull Activity activity, @Nullable Callback callback, @NonNull ServiceLevel clientServiceLevel, @Nullable Bundle savedInstanceState) {
        this(activity, callback, clientServiceLevel, savedInstanceState, false);
    }

    public EvernoteAppHelper(@NonNull Activity activity, @Nullable Callback callback, @NonNull ServiceLevel clientServiceLevel, @Nullable Bundle savedInstanceState, boolean isFromWidget) {
        mActivity = activity;
        mCallback = callback;
        mIsFromWidget = isFromWidget;

        // Restored values take priority; clientServiceLevel and the static snapshot only fill what
        // the bundle lacked.
        if (savedInstanceState != null) {
            mCache = savedInstanceState.getParcelable(KEY_CACHE);
            mServiceLevel = (ServiceLevel) savedInstanceState.getSerializable(KEY_SERVICE_LEVEL);
            mLinkedInTrialActive = savedInstanceState.getBoolean(KEY_LINKED_IN_TRIAL_ACTIVE, false);
        }
        if (mServiceLevel == null) {
            mServiceLevel = clientServiceLevel;
        }
        if (mCache == null) {
            // Still null if no helper has connected yet in this process, which leaves
            // isInitialized false.
            mCache = prefetchedCache;
        }

        Logger.d("Created with serviceLevel %s", mServiceLevel);

        mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        registerReceiver(mServiceLevel);
        // Binding starts at construction, so the guard in bindService makes the later
        // onActivityStarted call a no-op while the bind is pending or established.
        bindService();
    }

    public void bindService() {
        // Prevents a second bind while one is pending or already bound.
        if (!mEvernoteAppServiceConnecting && mEvernoteAppService == null) {
            Intent connectionIntent = new Intent(MagicCameraAppService.class.getName());
            // Limiting the action intent to this app's own package makes the bind resolve to the
            // service inside this app.
            connectionIntent.setPackage(mActivity.getPackageName());
            // Account data from the launching intent is copied onto the bind intent before
            // binding.
            EvernoteAppStatelessAdapter.Holder.get(mActivity).copyAccount(mActivity.getIntent(), connectionIntent);

            mActivity.bindService(connectionIntent, mEvernoteAppServiceConnection, Context.BIND_AUTO_CREATE);
            mEvernoteAppServiceConnecting = true;

            Logger.d("Service start connection");
        }
    }

    /**
     * Same order as the other getters: live service, then snapshot, then a fixed default. For
     * example, with no connection and no snapshot the constant below is returned.
     */
    public long getMaxNoteSize() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.getMaxNoteSize();
            } catch (RemoteException e) {
                Logger.e(e);
            }
        }
        if (mCache != null) {
            return mCache.mMaxNoteSize;
        }
        return 4611686018427387903L;
    }

    public ResultType getPreferredResultType() {
        if (mEvernoteAppService != null) {
            try {
                return ResultType.fromId(mEvernoteAppService.getPreferredResultTypeValue());
            } catch (RemoteException e) {
                Logger.e(e);
            }
        }
        if (mCache != null) {
            return mCache.mResultType;
        }
        return ResultType.DEFAULT;
    }

    public boolean showIncentive() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.showIncentive();
            } catch (RemoteException e) {
                Logger.e(e);
            }
        }
        if (mCache != null) {
            return mCache.mShowIncentive;
        }
        return false;
    }

    public ServiceLevel getServiceLevel() {
        return mServiceLevel;
    }

    public Bundle getSmartTagNames() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.getSmartTagNames();
            } catch (RemoteException e) {
                Logger.e(e);
            }
        }
        if (mCache != null) {
            return mCache.mSmartTagNames;
        }
        return null;
    }

    public TrackingHelper getTrackingHelper() {
        // Passes the current service, which is null while unbound.
        return TrackingHelper.instance(this, mEvernoteAppService);
    }

    public boolean hideLinkedIn() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.hideLinkedIn();
            } catch (RemoteException e) {
                Logger.e(e);
            }
        }
        if (mCache != null) {
            return mCache.mHideLinkedIn;
        }
        return false;
    }

    public boolean isAutoCaptureEnabled() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isAutoCaptureEnabled();
            } catch (RemoteException e) {
                Logger.e(e);
            }
        }
        if (mCache != null) {
            return mCache.mAutoCaptureEnabled;
        }
        // Unlike the other flags, auto capture defaults to enabled when nothing is known.
        return true;
    }

    public boolean isLinkedInTrialActive() {
        // The local flag short-circuits the service and snapshot, so once set true it wins until
        // setLinkedInTrialActive(false).
        if (mLinkedInTrialActive) {
            return true;
        }
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isLinkedInTrialActive();
            } catch (RemoteException e) {
                Logger.e(e);
            }
        }
        if (mCache != null) {
            return mCache.mLinkedInTrialActive;
        }
        return false;
    }

    public boolean isPdfCreationAllowed() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isPdfCreationAllowed();
            } catch (RemoteException e) {
                Logger.e(e);
            }
        }
        if (mCache != null) {
            return mCache.mPdfCreationAllowed;
        }
        return false;
    }

    public boolean isPremium() {
        // Reads only the stored level, with no remote call, so it reflects the last value from the
        // snapshot, receiver or saved state.
        return ServiceLevel.PREMIUM == mServiceLevel
                || ServiceLevel.BUSINESS == mServiceLevel
                || ServiceLevel.PRO == mServiceLevel;
    }

    public boolean isBusinessCardAllowed() {
        // For example, a BASIC account with the trial flag true is allowed.
        return isPremium() || isLinkedInTrialActive();
    }

    public boolean isSaveToGalleryEnabled() {
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isSaveToGalleryEnabled();
            } catch (RemoteException e) {
                Logger.e(e);
            }
        }
        if (mCache != null) {
            return mCache.mSaveToGalleryEnabled;
        }
        return false;
    }

    public boolean isLinkedInSignedIn() {
        if (mLinkedInTrialActive) {
            return true;
        }
        if (mEvernoteAppService != null) {
            try {
                return mEvernoteAppService.isLinkedInSignedIn();
            } catch (RemoteException e) {
                Logger.e(e);
            }
        }
        if (mCache != null) {
            return mCache.mLinkedInSignedIn;
        }
        return false;
    }

    public boolean isInitialized() {
        return mCache != null;
    }

    public void onNewServiceLevel(@NonNull final ServiceLevel newServiceLevel, @Nullable final ServiceLevel oldServiceLevel) {
        Logger.d("onNewServiceLevel %s, old %s", newServiceLevel, oldServiceLevel);

        // The field is set at once on the calling thread; only the callback goes through
        // runOnUiThread, which runs it immediately when already on the UI thread.
        mServiceLevel = newServiceLevel;

        if (mCallback != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallback.onServiceLevelChanged(newServiceLevel, oldServiceLevel);
                }
            });
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Null values are skipped so that on restore the constructor's fallbacks apply.
        if (mCache != null) {
            outState.putParcelable(KEY_CACHE, mCache);
        }
        if (mServiceLevel != null) {
            outState.putSerializable(KEY_SERVICE_LEVEL, mServiceLevel);
        }
        outState.putBoolean(KEY_LINKED_IN_TRIAL_ACTIVE, mLinkedInTrialActive);
    }

    public void setLinkedInTrialActive(boolean active) {
        mLinkedInTrialActive = active;
    }

    public void setPreferredResultType(ResultType preferredResultType) {
        // With a null type or no live service the preference is dropped; the snapshot is not
        // updated either way.
        if (preferredResultType != null && mEvernoteAppService != null) {
            try {
                mEvernoteAppService.setPreferredResultType(preferredResultType.ordinal());
            } catch (RemoteException e) {
                Logger.e(e);
            }
        }
    }

    public void unbindService() {
        // A pending bind cannot be undone yet; the flag makes onServiceConnected unbind when the
        // connection arrives.
        if (mEvernoteAppServiceConnecting) {
            mEvernoteAppServiceDisconnecting = true;
        } else if (!mEvernoteAppServiceDisconnecting && mEvernoteAppService != null) {
            try {
                if (!mIsFromWidget) {
                    mEvernoteAppService.pinLockOnStop(mActivity.getLocalClassName());
                }
            } catch (RemoteException e) {
                Logger.e(e);
            }
            // Done before the reference is cleared, because getTrackingHelper passes the current
            // service to the tracking helper.
            PermissionManager.instance().removeStateListener(getTrackingHelper().mPermissionTracker);
            mActivity.unbindService(mEvernoteAppServiceConnection);
            Logger.d("Service stop connection");
            mEvernoteAppService = null;
            // Resets the tracking helper to no service after unbinding.
            TrackingHelper.instance(this, null);
        }
    }

    public void registerReceiver(ServiceLevel serviceLevel) {
        // At most one receiver per helper; the serviceLevel argument is ignored while one is
        // registered.
        if (mServiceLevelReceiver == null) {
            // Adapter forwarding only level changes to onNewServiceLevel; connection changes do
            // not apply to the receiver.
            mServiceLevelReceiver = new ServiceLevelReceiver(serviceLevel, new Callback() {
                @Override
                public void onServiceLevelChanged(@NonNull ServiceLevel newServiceLevel, @Nullable ServiceLevel oldServiceLevel) {
                    onNewServiceLevel(newServiceLevel, oldServiceLevel);
                }

                @Override
                public void onServiceConnectionChanged(boolean connected) {
                    // not required
                }
            });
            mActivity.registerReceiver(mServiceLevelReceiver, new IntentFilter("com.obnevio.everconnection.action.ACTION_SERVICE_LEVEL_CHANGED"));
            Logger.d("Receiver registered");
        }
    }

    public void unregisterReceiver() {
        if (mServiceLevelReceiver != null) {
            mActivity.unregisterReceiver(mServiceLevelReceiver);
            // Cleared so registerReceiver can register again and a repeated unregister does
            // nothing.
            mServiceLevelReceiver = null;
            Logger.d("Receiver unregistered");
        }
    }

    public interface Callback {

        void onServiceConnectionChanged(boolean connected);

        void onServiceLevelChanged(@NonNull ServiceLevel newServiceLevel, @Nullable ServiceLevel oldServiceLevel);
    }

    /**
     * Immutable snapshot of every service value, taken in one pass and parcelable so it survives
     * activity recreation.
     */
    public static class PrefetchedCache implements Parcelable {

        private static final ServiceLevel DEFAULT_SERVICE_LEVEL = ServiceLevel.BASIC;

        private final ServiceLevel mServiceLevel;
        private final boolean mLinkedInTrialActive;
        private final boolean mLinkedInSignedIn;
        private final Bundle mSmartTagNames;
        private final boolean mSaveToGalleryEnabled;
        private final long mMaxNoteSize;
        private final boolean mAutoCaptureEnabled;
        private final ResultType mResultType;
        private final boolean mPdfCreationAllowed;
        private final boolean mHideLinkedIn;
        private final boolean mShowIncentive;

        public PrefetchedCache(IMagicCameraAppService service) throws RemoteException {
            ServiceLevel serviceLevel = ServiceLevel.findByValue(service.getServiceLevelValue());
            // An unknown level value from the service maps to BASIC.
            mServiceLevel = serviceLevel == null ? DEFAULT_SERVICE_LEVEL : serviceLevel;

            mLinkedInTrialActive = service.isLinkedInTrialActive();
            mLinkedInSignedIn = service.isLinkedInSignedIn();
            Bundle bundle = service.getSmartTagNames();
            // A null bundle becomes an empty one, so getSmartTagNames returns null only when there
            // is neither a service nor a snapshot.
            mSmartTagNames = bundle == null ? new Bundle() : bundle;
            mSaveToGalleryEnabled = service.isSaveToGalleryEnabled();
            mMaxNoteSize = service.getMaxNoteSize();
            mAutoCaptureEnabled = service.isAutoCaptureEnabled();
            mResultType = ResultType.fromId(service.getPreferredResultTypeValue());
            mPdfCreationAllowed = service.isPdfCreationAllowed();
            mHideLinkedIn = service.hideLinkedIn();
            mShowIncentive = service.showIncentive();
        }

        /**
         * Reads must match writeToParcel in order and width: a flag byte before the level and
         * before the bundle, an int for most booleans, a byte for the PDF flag, and a long for the
         * size.
         */
        private PrefetchedCache(Parcel in) {
            if (in.readByte() == 1) {
                mServiceLevel = ServiceLevel.findByValue(in.readInt());
            } else {
                mServiceLevel = DEFAULT_SERVICE_LEVEL;
            }
            mLinkedInTrialActive = in.readInt() == 1;
            mLinkedInSignedIn = in.readInt() == 1;
            if (in.readByte() == 1) {
                mSmartTagNames = in.readBundle(getClass().getClassLoader());
            } else {
                mSmartTagNames = new Bundle();
            }
            mSaveToGalleryEnabled = in.readInt() == 1;
            mMaxNoteSize = in.readLong();
            mAutoCaptureEnabled = in.readInt() == 1;
            mResultType = ResultType.fromId(in.readInt());
            // Written as a byte, unlike the other booleans, which are written as ints.
            mPdfCreationAllowed = in.readByte() == 1;
            mHideLinkedIn = in.readInt() == 1;
            mShowIncentive = in.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // enumerations
            if (mServiceLevel != null) {
                // A presence byte precedes the optional value so the reader knows whether an int
                // follows.
                dest.writeByte((byte)1);
                dest.writeInt(mServiceLevel.getValue());
            } else {
                dest.writeByte((byte)0);
            }
            dest.writeInt(mLinkedInTrialActive ? 1 : 0);
            dest.writeInt(mLinkedInSignedIn ? 1 : 0);
            if (mSmartTagNames != null) {
                dest.writeByte((byte) 1);
                dest.writeBundle(mSmartTagNames);
            } else {
                dest.writeByte((byte) 0);
            }
            dest.writeInt(mSaveToGalleryEnabled ? 1 : 0);
            dest.writeLong(mMaxNoteSize);
            dest.writeInt(mAutoCaptureEnabled ? 1 : 0);
            dest.writeInt(mResultType.ordinal());
            dest.writeByte((byte) (mPdfCreationAllowed ? 1 : 0));
            dest.writeInt(mHideLinkedIn ? 1 : 0);
            dest.writeInt(mShowIncentive ? 1 : 0);
        }

        public static final Creator<PrefetchedCache> CREATOR = new Creator<PrefetchedCache>() {
            @Override
            public PrefetchedCache createFromParcel(Parcel in) {
                return new PrefetchedCache(in);
            }

            @Override
            public PrefetchedCache[] newArray(int size) {
                return new PrefetchedCache[size];
            }
        };
    }
}
