/*
 * Dagger members injector that fills AppGlobal's two @Inject fields. injectMembers calls get() on
 * each provider every time it runs, so the values follow the providers' own scoping. The static
 * inject methods set a single field from a value the caller already holds.
 */
package com.evernote.util;

import com.evernote.android.arch.common.globals.VisibilityTracker;
import com.evernote.android.arch.releasetype.ReleaseType;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AppGlobal_MembersInjector implements MembersInjector<AppGlobal> {
  public final Provider<VisibilityTracker> mVisibilityTrackerProvider;

  public final Provider<ReleaseType> mReleaseTypeProvider;

  public AppGlobal_MembersInjector(
      Provider<VisibilityTracker> mVisibilityTrackerProvider,
      Provider<ReleaseType> mReleaseTypeProvider) {

    this.mVisibilityTrackerProvider = mVisibilityTrackerProvider;
    this.mReleaseTypeProvider = mReleaseTypeProvider;
  }

  public static MembersInjector<AppGlobal> create(
      Provider<VisibilityTracker> mVisibilityTrackerProvider,
      Provider<ReleaseType> mReleaseTypeProvider) {
    return new AppGlobal_MembersInjector(mVisibilityTrackerProvider, mReleaseTypeProvider);
  }

  @Override
  public void injectMembers(AppGlobal instance) {
    // Both target fields are public on AppGlobal, which lets this class assign them directly.
    instance.mVisibilityTracker = mVisibilityTrackerProvider.get();
    instance.mReleaseType = mReleaseTypeProvider.get();
  }

  public static void injectMVisibilityTracker(
      AppGlobal instance, VisibilityTracker mVisibilityTracker) {
    instance.mVisibilityTracker = mVisibilityTracker;
  }

  public static void injectMReleaseType(
      AppGlobal instance, ReleaseType mReleaseType) {
    instance.mReleaseType = mReleaseType;
  }
}
