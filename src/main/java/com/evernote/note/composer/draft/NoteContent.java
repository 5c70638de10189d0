/*
 * Pairs two public, mutable Uri fields, enmlUri and localYDocUri, set together by the constructor.
 */
package com.evernote.note.composer.draft;

import android.net.Uri;

public class NoteContent {
   public Uri enmlUri;
   public Uri localYDocUri;

   public NoteContent(Uri enmlUri, Uri localYDocUri) {
      this.enmlUri = enmlUri;
      this.localYDocUri = localYDocUri;
   }
}
