/*
 * Creates FileSharing objects for Dagger from four providers: an Android Context, an IdGenerator,
 * a MimeTypeFinder and a FileSharingAppAdapter. The constructor or create stores the providers,
 * and get hands them to provideInstance, which resolves each one and calls the FileSharing
 * constructor. newFileSharing skips the providers and takes dependencies that are already built.
 */
package com.evernote.android.permission.sharing;

import android.content.Context;

import com.evernote.android.arch.common.util.IdGenerator;
import com.evernote.android.arch.common.util.MimeTypeFinder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileSharing_Factory implements Factory<FileSharing> {
  public final Provider<Context> contextProvider;

  public final Provider<IdGenerator> idGeneratorProvider;

  public final Provider<MimeTypeFinder> mimeTypeFinderProvider;

  /**
   * Typed as FileSharingAppAdapter, so which concrete adapter FileSharing receives depends on the
   * binding behind this provider.
   */
  public final Provider<FileSharingAppAdapter> appAdapterProvider;

  public FileSharing_Factory(Provider<Context> contextProvider,
      Provider<IdGenerator> idGeneratorProvider, Provider<MimeTypeFinder> mimeTypeFinderProvider,
      Provider<FileSharingAppAdapter> appAdapterProvider) {
    this.contextProvider = contextProvider;
    this.idGeneratorProvider = idGeneratorProvider;
    this.mimeTypeFinderProvider = mimeTypeFinderProvider;
    this.appAdapterProvider = appAdapterProvider;
  }

  @Override
  public FileSharing get() {
    return provideInstance(contextProvider, idGeneratorProvider, mimeTypeFinderProvider, appAdapterProvider);
  }

  public static FileSharing_Factory create(Provider<Context> contextProvider,
      Provider<IdGenerator> idGeneratorProvider, Provider<MimeTypeFinder> mimeTypeFinderProvider,
      Provider<FileSharingAppAdapter> appAdapterProvider) {
    return new FileSharing_Factory(contextProvider, idGeneratorProvider, mimeTypeFinderProvider, appAdapterProvider);
  }

  public static FileSharing newFileSharing(Context context, IdGenerator idGenerator,
      MimeTypeFinder mimeTypeFinder, FileSharingAppAdapter appAdapter) {
    return new FileSharing(context, idGenerator, mimeTypeFinder, appAdapter);
  }

  public static FileSharing provideInstance(Provider<Context> contextProvider,
      Provider<IdGenerator> idGeneratorProvider, Provider<MimeTypeFinder> mimeTypeFinderProvider,
      Provider<FileSharingAppAdapter> appAdapterProvider) {
    // Providers are resolved left to right in the constructor's parameter order on each call, and
    // nothing is cached here, so every get builds a new FileSharing.
    return new FileSharing(contextProvider.get(), idGeneratorProvider.get(), mimeTypeFinderProvider.get(), appAdapterProvider.get());
  }
}
