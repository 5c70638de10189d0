/*
 * Matches three content URIs of EvernoteContract against the shared Uris.URI_MATCHER and expects
 * the provider code for each kind of search.
 */
package com.evernote.publicinterface;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evernote.provider.Uris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The search URIs of the contract reach the provider branches that serve them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvernoteContractSearchTest {

    @Test
    public void searchUrisMatchTheirProviderCodes() {
        assertEquals(Uris.SEARCH_DEFINITION, Uris.URI_MATCHER.match(EvernoteContract.SearchDefinitions.CONTENT_URI));
        // The personal query parameter does not stop the recent search URI from matching.
        assertEquals(Uris.FETCH_RECENT_SEARCH_RESULTS, Uris.URI_MATCHER.match(
                EvernoteContract.RecentSearch.CONTENT_URI.buildUpon().appendQueryParameter("personal", "Yes").build()));
        assertEquals(Uris.SAVED_SEARCHES, Uris.URI_MATCHER.match(EvernoteContract.SavedSearches.CONTENT_URI));
    }
}
