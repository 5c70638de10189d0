/*
 * Dagger members injector that sets three fields on the injected application instance from its
 * providers. injectMembers calls one get on each provider, in the order channels, workspace
 * dashboard loader, Play Services resolver. The static inject methods set a single field and can
 * be called directly with a value.
 */
package com.evernote;

import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.notifications.Channels;
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Evernote_MembersInjector implements MembersInjector<Evernote> {
  public final Provider<Channels> mChannelsProvider;

  public final Provider<WorkspaceDashboardLoader> mWorkspaceDashboardLoaderProvider;

  public final Provider<GooglePlayServicesResolver> mPlayServicesResolverProvider;

  public Evernote_MembersInjector(Provider<Channels> mChannelsProvider,
      Provider<WorkspaceDashboardLoader> mWorkspaceDashboardLoaderProvider,
      Provider<GooglePlayServicesResolver> mPlayServicesResolverProvider) {
    this.mChannelsProvider = mChannelsProvider;
    this.mWorkspaceDashboardLoaderProvider = mWorkspaceDashboardLoaderProvider;
    this.mPlayServicesResolverProvider = mPlayServicesResolverProvider;
  }

  public static MembersInjector<Evernote> create(Provider<Channels> mChannelsProvider,
      Provider<WorkspaceDashboardLoader> mWorkspaceDashboardLoaderProvider,
      Provider<GooglePlayServicesResolver> mPlayServicesResolverProvider) {
    return new Evernote_MembersInjector(mChannelsProvider, mWorkspaceDashboardLoaderProvider, mPlayServicesResolverProvider);
  }

  @Override
  public void injectMembers(Evernote instance) {
    // Each get happens once per injection, so scoping is left to the providers.
    injectMChannels(instance, mChannelsProvider.get());
    injectMWorkspaceDashboardLoader(instance, mWorkspaceDashboardLoaderProvider.get());
    injectMPlayServicesResolver(instance, mPlayServicesResolverProvider.get());
  }

  public static void injectMChannels(Evernote instance, Channels mChannels) {
    instance.mChannels = mChannels;
  }

  public static void injectMWorkspaceDashboardLoader(Evernote instance,
      WorkspaceDashboardLoader mWorkspaceDashboardLoader) {
    instance.mWorkspaceDashboardLoader = mWorkspaceDashboardLoader;
  }

  public static void injectMPlayServicesResolver(Evernote instance,
      GooglePlayServicesResolver mPlayServicesResolver) {
    instance.mPlayServicesResolver = mPlayServicesResolver;
  }
}
