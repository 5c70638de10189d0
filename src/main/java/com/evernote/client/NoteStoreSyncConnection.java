/*
 * Types the generic SyncConnection to NoteStore.Client so callers of getClient need no cast.
 */
package com.evernote.client;

import com.evernote.edam.notestore.NoteStore;

/**
 * NoteStore.Client wrapper
 *
 * @see SyncConnection
 */
public class NoteStoreSyncConnection extends SyncConnection<NoteStore.Client> {

    public NoteStoreSyncConnection(NoteStore.Client client) {
        super(client);
    }

}
