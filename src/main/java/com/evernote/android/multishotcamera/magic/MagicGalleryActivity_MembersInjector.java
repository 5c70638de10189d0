/*
 * Fills MagicGalleryActivity's mReleaseType and mFileSharing fields from two Providers.
 * injectMembers calls get() on each provider every time it runs. The static inject methods set a
 * field directly from a value the caller already has.
 */
package com.evernote.android.multishotcamera.magic;

import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.permission.sharing.FileSharing;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MagicGalleryActivity_MembersInjector implements MembersInjector<MagicGalleryActivity> {
  private final Provider<ReleaseType> mReleaseTypeProvider;
  private final Provider<FileSharing> mFileSharingProvider;

  public MagicGalleryActivity_MembersInjector(Provider<ReleaseType> mReleaseTypeProvider, Provider<FileSharing> mFileSharingProvider) {
    this.mReleaseTypeProvider = mReleaseTypeProvider;
    this.mFileSharingProvider = mFileSharingProvider;
  }

  public static MembersInjector<MagicGalleryActivity> create(Provider<ReleaseType> mReleaseTypeProvider, Provider<FileSharing> mFileSharingProvider) {
    return new MagicGalleryActivity_MembersInjector(mReleaseTypeProvider, mFileSharingProvider);
  }

  @Override
  public void injectMembers(MagicGalleryActivity instance) {
    // get() is called on every injection, so whether instances are shared depends on how each
    // provider is scoped.
    injectMReleaseType(instance, mReleaseTypeProvider.get());
    injectMFileSharing(instance, mFileSharingProvider.get());
  }

  public static void injectMReleaseType(MagicGalleryActivity instance, ReleaseType mReleaseType) {
    // Writes the field directly, so it must be visible from this package.
    instance.mReleaseType = mReleaseType;
  }

  public static void injectMFileSharing(MagicGalleryActivity instance, FileSharing mFileSharing) {
    instance.mFileSharing = mFileSharing;
  }
}
