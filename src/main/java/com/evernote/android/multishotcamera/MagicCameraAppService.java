/*
 * Abstract bound service that the host application subclasses to hand its settings, account state
 * and analytics to the camera. Every call arriving on the binder is forwarded unchanged to the
 * matching abstract method below, so a subclass implements only plain Java methods. Enum values
 * cross the process boundary as ints: the result type as its ordinal and the service level as its
 * EDAM value. Incoming ints are turned back into a ResultType with ResultType.fromId before the
 * subclass sees them. Calls arrive on binder threads, so implementations may run concurrently with
 * the main thread.
 */
package com.evernote.android.multishotcamera;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.evernote.edam.type.ServiceLevel;

/**
 * Exposes the host application's settings and tracking to the camera through a binder.
 */
public abstract class MagicCameraAppService extends Service {

    /**
     * One stub instance for the life of the service; every method only delegates to the outer
     * class.
     */
    private final IMagicCameraAppService.Stub mBinder = new IMagicCameraAppService.Stub() {
        @Override
        public long getMaxNoteSize() {
            return MagicCameraAppService.this.getMaxNoteSize();
        }

        @Override
        public int getPreferredResultTypeValue() {
            // Sends the enum's declaration position, so reordering ResultType's constants changes
            // the int every client receives.
            return MagicCameraAppService.this.getPreferredResultType().ordinal();
        }

        @Override
        public int getServiceLevelValue() throws RemoteException {
            // Sends the EDAM numeric value rather than the ordinal, the same kind of int that
            // ServiceLevelReceiver turns back into a ServiceLevel with findByValue.
            return MagicCameraAppService.this.getServiceLevel().getValue();
        }

        @Override
        public Bundle getSmartTagNames() throws RemoteException {
            // The returned Bundle is parceled across the binder, so it may hold only parcelable
            // values.
            return MagicCameraAppService.this.getSmartTagNames();
        }

        @Override
        public boolean hideLinkedIn() {
            return MagicCameraAppService.this.hideLinkedIn();
        }

        @Override
        public boolean isAutoCaptureEnabled() {
            return MagicCameraAppService.this.isAutoCaptureEnabled();
        }

        @Override
        public boolean isLinkedInSignedIn() throws RemoteException {
            return MagicCameraAppService.this.isLinkedInSignedIn();
        }

        @Override
        public boolean isLinkedInTrialActive() throws RemoteException {
            return MagicCameraAppService.this.isLinkedInTrialActive();
        }

        @Override
        public boolean isPdfCreationAllowed() {
            return MagicCameraAppService.this.isPdfCreationAllowed();
        }

        @Override
        public boolean isSaveToGalleryEnabled() throws RemoteException {
            return MagicCameraAppService.this.isSaveToGalleryEnabled();
        }

        @Override
        public void pinLockOnStart(String name) throws RemoteException {
            // Forwards the caller's name as the key argument of the matching abstract method.
            MagicCameraAppService.this.pinLockOnStart(name);
        }

        @Override
        public void pinLockOnStop(String name) throws RemoteException {
            MagicCameraAppService.this.pinLockOnStop(name);
        }

        @Override
        public void setPreferredResultType(int resultTypeValue) {
            // Converts the incoming int with ResultType.fromId before calling the setter, whose
            // parameter is marked non-null.
            MagicCameraAppService.this.setPreferredResultType(ResultType.fromId(resultTypeValue));
        }

        @Override
        public boolean showIncentive() {
            return MagicCameraAppService.this.showIncentive();
        }

        @Override
        public void trackDataWarehouseEvent(String category, String action, String label) {
            MagicCameraAppService.this.trackDataWarehouseEvent(category, action, label);
        }

        @Override
        public void trackEvent(String category, String action, String label, long value) {
            MagicCameraAppService.this.trackEvent(category, action, label, value);
        }

        @Override
        public void trackPageView(String pageName) {
            MagicCameraAppService.this.trackPageView(pageName);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind, whatever the intent, receives the same stub.
        return mBinder;
    }

    /**
     * @return The size limit for notes in bytes.
     */
    public abstract long getMaxNoteSize();

    /**
     * @return The user's current service level
     */
    public abstract ServiceLevel getServiceLevel();

    /**
     * @return The user's preferred result type.
     */
    @NonNull
    public abstract ResultType getPreferredResultType();

    /**
     * @param preferredResultType The user's preferred result type.
     */
    public abstract void setPreferredResultType(@NonNull ResultType preferredResultType);

    /**
     * @return The smart tag names.
     */
    public abstract Bundle getSmartTagNames();

    /**
     * @return Whether the LinkedIn integration should be hidden or not.
     */
    public abstract boolean hideLinkedIn();

    /**
     * @return Whether LinkedIn is connected or not
     */
    public abstract boolean isLinkedInSignedIn();

    /**
     * @return Whether the LinkedIn integration trial is active or not.
     */
    public abstract boolean isLinkedInTrialActive();

    /**
     * @return Whether the app should allow for snapping pictures automatically or not.
     */
    public abstract boolean isAutoCaptureEnabled();

    /**
     * @return Whether the user's preference for auto-saving snapped pictures to the gallery is set.
     */
    public abstract boolean isSaveToGalleryEnabled();

    /**
     * @return Whether PDF creation is allowed or not.
     */
    public abstract boolean isPdfCreationAllowed();

    /**
     * @return Whether the user should see an incentive notice or not.
     */
    public abstract boolean showIncentive();

    /**
     * Sends page view tracking.
     *
     * @param pageName the page name.
     */
    public abstract void trackPageView(String pageName);

    /**
     * Sends event tracking.
     *
     * @param category the event category.
     * @param action   the event action name.
     * @param label    the event label.
     * @param value    the event value.
     */
    public abstract void trackEvent(String category, String action, String label, long value);

    /**
     * Sends datawarehouse event tracking.
     *
     * @param category the event category.
     * @param action   the event action name.
     * @param label    the event label.
     */
    public abstract void trackDataWarehouseEvent(String category, String action, String label);

    /**
     * Called through the binder with a name that the camera passes in, unchanged; its meaning is
     * left to the subclass.
     */
    public abstract void pinLockOnStart(final String key);

    /**
     * Counterpart of pinLockOnStart, also forwarded with the caller's name unchanged.
     */
    public abstract void pinLockOnStop(final String key);
}
