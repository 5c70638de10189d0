/*
 * A plain data holder whose only state is a public, mutable Uri field.
 */
package com.evernote.markup.events;

import android.net.Uri;

public class ArchiveImageCreatedEvent {
    public Uri uri;
}
