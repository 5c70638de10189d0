/*
 * Plain holder for one note search hit: its title, guid and selected flag.
 */
package com.evernote.task.model;

public class TaskNoteSearchInfo {

    public String noteTitle;

    public String noteGuid;

    public boolean isSelected;

}
