/*
 * Event carrying the GUID and name of a clicked note.
 */
package com.obnevio.everconnection.quicknote.event;

import com.obnevio.everconnection.quicknote.editor.LightNoteEvent;

/**
 * *****************************
 * 点击Note事件
 * ******************************
 */
public class ClickNoteEvent extends LightNoteEvent {
     public String noteGuid;     //笔记GUID
     public String noteName;    //笔记Name
}
