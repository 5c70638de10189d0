/*
 * Public mutable fields describe one space: name, timestamps, guid, note and notebook counts,
 * ownership, selection and user ids.
 */
package com.evernote.ui.cooperation.model;

public class CooperationSpaceBaseInfo {

    public String cooperationSpaceName; 
    public long latestUpdateDate; 
    public long createTime; 
    public String spaceGuid;
    public int noteCount; 
    public int notebookCount; 
    public boolean isOwnedByCurrentUser; 
    public boolean isSelected = false; 

    public int updateUserId;
    public int ownerUserID;


    public int hashCode = 0; 
}
