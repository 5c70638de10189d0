/*
 * Supplies the SyncChunkFilter settings that decide which kinds of data each sync request asks
 * for: personal and business, first and incremental syncs, plus narrower catch-up syncs for one
 * workspace or notebook. The four main filters are shared static objects built once in the static
 * block, so every caller gets the same instance. The two business getters rewrite that shared
 * instance's workspaces flag for the given account on each call, so the flag reflects the most
 * recent call. Catch-up filters are new objects on each call and can be changed freely by the
 * caller.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.edam.notestore.SyncChunkFilter;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;

import java.util.HashSet;
import java.util.Set;

public class SyncChunkFilters {

	/**
	 * Shared instances; changes made through a getter are seen by every later caller.
	 */
	public static final SyncChunkFilter PERSONAL_FIRST_SYNC, PERSONAL_INCREMENTAL_SYNC, BUSINESS_INITIAL_FULL_SYNC, BUSINESS_INCREMENTAL_SYNC;
	static {
		// A first sync leaves out standalone resources and expunged items, while the incremental
		// filter below includes both.
		PERSONAL_FIRST_SYNC = new SyncChunkFilter();
		PERSONAL_FIRST_SYNC.setIncludeNotes(true);
		PERSONAL_FIRST_SYNC.setIncludeNoteAttributes(true);
		PERSONAL_FIRST_SYNC.setIncludeNoteResources(true);
		PERSONAL_FIRST_SYNC.setIncludeNotebooks(true);
		PERSONAL_FIRST_SYNC.setIncludeTags(true);
		PERSONAL_FIRST_SYNC.setIncludeSearches(true);
		PERSONAL_FIRST_SYNC.setIncludeResources(false);
		PERSONAL_FIRST_SYNC.setIncludeLinkedNotebooks(true);
		PERSONAL_FIRST_SYNC.setIncludeExpunged(false);
		PERSONAL_FIRST_SYNC.setIncludeNoteApplicationDataFullMap(true);
		PERSONAL_FIRST_SYNC.setIncludeNoteResourceApplicationDataFullMap(false);
		PERSONAL_FIRST_SYNC.setIncludePreferences(true);
		PERSONAL_FIRST_SYNC.setIncludeSharedNotes(true);

        // Evaluated once at class load using the account returned by accountManager then, so the
        // co-space flag does not follow later account changes.
        if (isChinaProfile()) {
            PERSONAL_FIRST_SYNC.setIncludeCoSpaceNotebook(true);
        }

		PERSONAL_INCREMENTAL_SYNC = new SyncChunkFilter();
		PERSONAL_INCREMENTAL_SYNC.setIncludeNotes(true);
		PERSONAL_INCREMENTAL_SYNC.setIncludeNoteAttributes(true);
		PERSONAL_INCREMENTAL_SYNC.setIncludeNoteResources(true);
		PERSONAL_INCREMENTAL_SYNC.setIncludeNotebooks(true);
		PERSONAL_INCREMENTAL_SYNC.setIncludeTags(true);
		PERSONAL_INCREMENTAL_SYNC.setIncludeSearches(true);
		PERSONAL_INCREMENTAL_SYNC.setIncludeResources(true);
		PERSONAL_INCREMENTAL_SYNC.setIncludeLinkedNotebooks(true);
		PERSONAL_INCREMENTAL_SYNC.setIncludeExpunged(true);
		PERSONAL_INCREMENTAL_SYNC.setIncludeNoteApplicationDataFullMap(true);
		PERSONAL_INCREMENTAL_SYNC.setIncludeNoteResourceApplicationDataFullMap(false);
		PERSONAL_INCREMENTAL_SYNC.setIncludePreferences(true);
		PERSONAL_INCREMENTAL_SYNC.setIncludeSharedNotes(true);

        if (isChinaProfile()) {
            PERSONAL_INCREMENTAL_SYNC.setIncludeCoSpaceNotebook(true);
        }

		// Business filters leave out searches, linked notebooks and preferences, and add
		// workspaces and workspace content.
		BUSINESS_INITIAL_FULL_SYNC = new SyncChunkFilter();
		BUSINESS_INITIAL_FULL_SYNC.setIncludeNotes(true);
		BUSINESS_INITIAL_FULL_SYNC.setIncludeNoteAttributes(true);
		BUSINESS_INITIAL_FULL_SYNC.setIncludeNoteResources(true);
		BUSINESS_INITIAL_FULL_SYNC.setIncludeNotebooks(true);
		BUSINESS_INITIAL_FULL_SYNC.setIncludeTags(true);
		BUSINESS_INITIAL_FULL_SYNC.setIncludeSearches(false);
		BUSINESS_INITIAL_FULL_SYNC.setIncludeResources(false);
		BUSINESS_INITIAL_FULL_SYNC.setIncludeLinkedNotebooks(false);
		BUSINESS_INITIAL_FULL_SYNC.setIncludeExpunged(false);
		BUSINESS_INITIAL_FULL_SYNC.setIncludeNoteApplicationDataFullMap(true);
		BUSINESS_INITIAL_FULL_SYNC.setIncludeNoteResourceApplicationDataFullMap(false);
		BUSINESS_INITIAL_FULL_SYNC.setIncludePreferences(false);
		BUSINESS_INITIAL_FULL_SYNC.setIncludeSharedNotes(true);
		BUSINESS_INITIAL_FULL_SYNC.setIncludeWorkspacesContent(true);
		// Only a starting value; getBusinessInitialFullSync overwrites it each time it is called.
		BUSINESS_INITIAL_FULL_SYNC.setIncludeWorkspaces(true);

		BUSINESS_INCREMENTAL_SYNC = new SyncChunkFilter();
		BUSINESS_INCREMENTAL_SYNC.setIncludeNotes(true);
		BUSINESS_INCREMENTAL_SYNC.setIncludeNoteAttributes(true);
		BUSINESS_INCREMENTAL_SYNC.setIncludeNoteResources(true);
		BUSINESS_INCREMENTAL_SYNC.setIncludeNotebooks(true);
		BUSINESS_INCREMENTAL_SYNC.setIncludeTags(true);
		BUSINESS_INCREMENTAL_SYNC.setIncludeSearches(false);
		BUSINESS_INCREMENTAL_SYNC.setIncludeResources(true);
		BUSINESS_INCREMENTAL_SYNC.setIncludeLinkedNotebooks(false);
		BUSINESS_INCREMENTAL_SYNC.setIncludeExpunged(true);
		BUSINESS_INCREMENTAL_SYNC.setIncludeNoteApplicationDataFullMap(true);
		BUSINESS_INCREMENTAL_SYNC.setIncludeNoteResourceApplicationDataFullMap(false);
		BUSINESS_INCREMENTAL_SYNC.setIncludePreferences(false);
		BUSINESS_INCREMENTAL_SYNC.setIncludeSharedNotes(true);
		BUSINESS_INCREMENTAL_SYNC.setIncludeWorkspacesContent(true);
		BUSINESS_INCREMENTAL_SYNC.setIncludeWorkspaces(true);
	}

	public static SyncChunkFilter getPersonalInitialFullSync() {
		return PERSONAL_FIRST_SYNC;
	}

	public static SyncChunkFilter getPersonalIncrementalSync() {
		return PERSONAL_INCREMENTAL_SYNC;
	}

	@NonNull
	public static SyncChunkFilter getBusinessInitialFullSync(@NonNull AppAccount account) {
		// Mutates the shared filter before returning it, so two accounts asking in turn each see
		// their own feature flag only until the next call.
		BUSINESS_INITIAL_FULL_SYNC.setIncludeWorkspaces(Global.features().isFeatureAvailable(FeatureUtil.FeatureList.WORKSPACES, account));
		return BUSINESS_INITIAL_FULL_SYNC;
	}

	@NonNull
	public static SyncChunkFilter getBusinessIncrementalSync(@NonNull AppAccount account) {
		BUSINESS_INCREMENTAL_SYNC.setIncludeWorkspaces(Global.features().isFeatureAvailable(FeatureUtil.FeatureList.WORKSPACES, account));
		return BUSINESS_INCREMENTAL_SYNC;
	}

	/**
	 * Built fresh each call; tags, searches, resources, linked notebooks and preferences are off,
	 * and the expunged flag is never set here.
	 */
	public static SyncChunkFilter baseCatchUpSyncFilter() {
		SyncChunkFilter catchupSync = new SyncChunkFilter();
		catchupSync.setIncludeNotes(true);
		catchupSync.setIncludeNoteAttributes(true);
		catchupSync.setIncludeNoteResources(true);
		catchupSync.setIncludeNotebooks(true);
		catchupSync.setIncludeTags(false);
		catchupSync.setIncludeSearches(false);
		catchupSync.setIncludeResources(false);
		catchupSync.setIncludeLinkedNotebooks(false);
		catchupSync.setIncludeNoteApplicationDataFullMap(true);
		catchupSync.setIncludeNoteResourceApplicationDataFullMap(false);
		catchupSync.setIncludePreferences(false);
		catchupSync.setIncludeSharedNotes(true);

		return catchupSync;
	}

	public static SyncChunkFilter workspaceCatchUpSyncFilter(String workspaceGuid) {
		SyncChunkFilter catchupSync = baseCatchUpSyncFilter();
		Set<String> workspaceGuids = new HashSet<>(1);
		workspaceGuids.add(workspaceGuid);
		// The set holds exactly this one guid, so the catch-up covers a single workspace.
		catchupSync.setWorkspaceGuids(workspaceGuids);
		catchupSync.setIncludeWorkspaces(true);

		return catchupSync;
	}

	public static SyncChunkFilter notebookCatchUpSyncFilter(String notebookGuid) {
		SyncChunkFilter catchupSync = baseCatchUpSyncFilter();

		Set<String> notebookGuids = new HashSet<>(1);
		notebookGuids.add(notebookGuid);
		catchupSync.setNotebookGuids(notebookGuids);

		// Workspace content is requested, but the workspaces flag itself is left unset for
		// notebook catch-up.
		catchupSync.setIncludeWorkspacesContent(true);

		return catchupSync;
	}

	public static boolean isChinaProfile() {
		// Reads the profile of the account returned by getAccount with no argument, not of any
		// account passed to the getters.
		return Global.accountManager().getAccount().info().isChinaProfile();
	}
}
