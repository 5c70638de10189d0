/*
 * Fills the injected fields of a SearchResultsListFragment from five providers held since
 * construction. injectMembers calls get once on each provider per injection. It hands the four
 * fields the fragment shares with NoteListFragment to that class's injector setters, then sets the
 * search log sender itself. The static create factory gives the same result as the constructor,
 * and injectMSearchLogSender can also be used alone to set just that one field.
 */
package com.evernote.ui.search;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.android.plurals.Plurr;
import com.evernote.client.gtm.tests.OfflineNotebookFreeTrialExperiment;
import com.evernote.client.gtm.tests.OfflineNotebookHeadlineExperiment;
import com.evernote.ui.NoteListFragment_MembersInjector;
import com.evernote.util.SearchLogSender;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Implements Dagger's MembersInjector contract, so it only fills fields of a fragment that already
 * exists and never creates one.
 */
public final class SearchResultsListFragment_MembersInjector
    implements MembersInjector<SearchResultsListFragment> {
  public final Provider<Plurr> mPlurrProvider;

  public final Provider<OfflineNotebookFreeTrialExperiment>
      offlineNotebookFreeTrialExperimentProvider;

  public final Provider<OfflineNotebookHeadlineExperiment>
      offlineNotebookHeadlineExperimentProvider;

  public final Provider<FirebaseExperimentCoordinator> mFirebaseExperimentCoordinatorProvider;

  public final Provider<SearchLogSender> mSearchLogSenderProvider;

  public SearchResultsListFragment_MembersInjector(
      Provider<Plurr> mPlurrProvider,
      Provider<OfflineNotebookFreeTrialExperiment> offlineNotebookFreeTrialExperimentProvider,
      Provider<OfflineNotebookHeadlineExperiment> offlineNotebookHeadlineExperimentProvider,
      Provider<FirebaseExperimentCoordinator> mFirebaseExperimentCoordinatorProvider,
      Provider<SearchLogSender> mSearchLogSenderProvider) {
    this.mPlurrProvider = mPlurrProvider;
    this.offlineNotebookFreeTrialExperimentProvider = offlineNotebookFreeTrialExperimentProvider;
    this.offlineNotebookHeadlineExperimentProvider = offlineNotebookHeadlineExperimentProvider;
    this.mFirebaseExperimentCoordinatorProvider = mFirebaseExperimentCoordinatorProvider;
    this.mSearchLogSenderProvider = mSearchLogSenderProvider;
  }

  /**
   * Same result as calling the constructor directly, returned as the interface type.
   */
  public static MembersInjector<SearchResultsListFragment> create(
      Provider<Plurr> mPlurrProvider,
      Provider<OfflineNotebookFreeTrialExperiment> offlineNotebookFreeTrialExperimentProvider,
      Provider<OfflineNotebookHeadlineExperiment> offlineNotebookHeadlineExperimentProvider,
      Provider<FirebaseExperimentCoordinator> mFirebaseExperimentCoordinatorProvider,
      Provider<SearchLogSender> mSearchLogSenderProvider) {
    return new SearchResultsListFragment_MembersInjector(
        mPlurrProvider,
        offlineNotebookFreeTrialExperimentProvider,
        offlineNotebookHeadlineExperimentProvider,
        mFirebaseExperimentCoordinatorProvider,
        mSearchLogSenderProvider);
  }

  @Override
  public void injectMembers(SearchResultsListFragment instance) {
    // These four fields come from the NoteListFragment side, so the static setters from that
    // class's injector are reused instead of being assigned here.
    NoteListFragment_MembersInjector.injectMPlurr(instance, mPlurrProvider.get());
    NoteListFragment_MembersInjector.injectOfflineNotebookFreeTrialExperiment(
        instance, offlineNotebookFreeTrialExperimentProvider.get());
    NoteListFragment_MembersInjector.injectOfflineNotebookHeadlineExperiment(
        instance, offlineNotebookHeadlineExperimentProvider.get());
    NoteListFragment_MembersInjector.injectMFirebaseExperimentCoordinator(
        instance, mFirebaseExperimentCoordinatorProvider.get());
    injectMSearchLogSender(instance, mSearchLogSenderProvider.get());
  }

  /**
   * Assigns the field directly, so the field must be visible from this package; the value is
   * stored exactly as given.
   */
  public static void injectMSearchLogSender(
      SearchResultsListFragment instance, SearchLogSender mSearchLogSender) {
    instance.mSearchLogSender = mSearchLogSender;
  }
}
