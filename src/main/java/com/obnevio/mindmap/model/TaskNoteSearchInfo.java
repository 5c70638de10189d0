/*
 * Holds one note search result: its title, its guid, and whether it is selected.
 */
package com.obnevio.mindmap.model;

public class TaskNoteSearchInfo {
    public String noteTitle;
    public String noteGuid;
    public boolean isSelected = false;
}
