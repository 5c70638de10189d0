/*
 * Dagger members injector for SearchActivity. Each injectMembers call takes a fresh
 * SearchLogSender from the provider and stores it in the activity's mSearchLogSender field. The
 * static helper lets the value be set without a provider.
 */
package com.evernote.ui;

import com.evernote.util.SearchLogSender;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchActivity_MembersInjector implements MembersInjector<SearchActivity> {
    public final Provider<SearchLogSender> mSearchLogSenderProvider;

    public SearchActivity_MembersInjector(Provider<SearchLogSender> searchLogSenderProvider) {
        this.mSearchLogSenderProvider = searchLogSenderProvider;
    }

    public static MembersInjector<SearchActivity> create(Provider<SearchLogSender> searchLogSenderProvider) {
        return new SearchActivity_MembersInjector(searchLogSenderProvider);
    }

    @Override
    public void injectMembers(SearchActivity instance) {
        // The provider is queried on every injection, so whether instances are shared depends on
        // the provider's binding.
        injectMSearchLogSender(instance, this.mSearchLogSenderProvider.get());
    }

    public static void injectMSearchLogSender(SearchActivity instance, SearchLogSender searchLogSender) {
        instance.mSearchLogSender = searchLogSender;
    }
}
