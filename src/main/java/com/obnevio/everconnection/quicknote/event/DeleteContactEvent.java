/*
 * LightNoteEvent subtype whose only payload is one contacts string.
 */
package com.obnevio.everconnection.quicknote.event;

import com.obnevio.everconnection.quicknote.editor.LightNoteEvent;

/**
 * *****************************
 * 删除联系人事件
 * ******************************
 */
public class DeleteContactEvent extends LightNoteEvent {
     public String contacts;     //联系人
}
