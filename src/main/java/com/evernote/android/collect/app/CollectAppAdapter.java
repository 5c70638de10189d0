package com.evernote.android.collect.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.collect.tracking.CollectAnalyticsEvent;

import io.reactivex.Single;

import java.io.FileNotFoundException;

/**
 * Interface for adapting the Collect module to its environment.
 */
public interface CollectAppAdapter {
  /**
   * @return {@code true} if the user is eligible for the Collect feature, or
   *         {@code false} if not
   */
  boolean isUserEligible();

  /**
   * @return an intent wrapper for the note list intent
   */
  @NonNull
  IntentWrapper createOpenNoteListIntent(@NonNull Context context);

  /**
   * @return an intent wrapper for the Collect settings intent
   */
  @NonNull
  IntentWrapper createCollectSettingsIntent(@NonNull Context context);

  /**
   * @return an intent wrapper for the privacy policy intent
   */
  @NonNull
  IntentWrapper createPrivacyPolicyIntent(@NonNull Context context);

  /**
   * Creates a new note from the given image.
   */
  void createNewNote(@NonNull Context context, @NonNull Uri uri, @NonNull String title, @Nullable Intent original);

  /**
   * Track an event to register user behavior
   */
  void trackEvent(@NonNull CollectAnalyticsEvent event);

  /**
   * Report an exception
   */
  void reportException(Throwable throwable);

  /**
   * @return a path (a directory) for storing temporary files
   */
  @NonNull
  String getTempPath() throws FileNotFoundException;

  /**
   * @return the split test group to which the user belongs
   */
  @NonNull
  CollectSplitTestGroup getSplitTestGroup();

  /**
   * Returns the copy group that decides which string resources label the two image-mode tabs.
   * CollectBottomBarFragment reads it once, while its view is being created, and dereferences it
   * without a null check. So implementations must always return a constant. Switching groups
   * afterwards does not relabel tabs that are already shown.
   */
  @NonNull
  CollectImageTypeCopyGroup getCollectImageTypeGroup();

  /**
   * Syncs Firebase.
   */
  @NonNull
  Single<Boolean> syncFirebase();

  /**
   * @return the backwards scanning experiment group
   */
  @NonNull
  BackwardsScanningExperimentGroup getBackwardsScanningGroup();

  /**
   * @return {@code true} if Collect is enabled and {@code false} if not.
   */
  boolean isCollectEnabled();

  /**
   * Sets whether Collect is enabled or not.
   */
  void setCollectEnabled(boolean enabled);

  /**
   * The notification channel ID for the Collect feature
   */
  String notificationChannelId();

  /**
   * @return null if eligible; otherwise an enum specifying the reason
   */
  @Nullable
  UserNotEligibleReason getUserNotEligibleReason();

  /**
   * Factory to instantiate {@link CollectAppAdapter} implementations.
   */
  interface Factory {

    /**
     * @return a newly instantiated {@link CollectAppAdapter} implementation
     */
    @NonNull
    CollectAppAdapter createCollectAppAdapter();
  }
}
