/*
 * LightNoteEvent subtype whose only payload is a guid string.
 */
package com.obnevio.everconnection.quicknote.event;

import com.obnevio.everconnection.quicknote.editor.LightNoteEvent;

/**
 * *****************************
 * 创建成功事件
 * ******************************
 */

public class CreateSuccessEvent extends LightNoteEvent {
    public String guid;
}
