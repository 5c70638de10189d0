/*
 * LightNoteEvent subtype whose only payload is a guid string.
 */
package com.obnevio.everconnection.quicknote.event;

import com.obnevio.everconnection.quicknote.editor.LightNoteEvent;

public class UploadWechatEvent extends LightNoteEvent {
    public String guid;
}
