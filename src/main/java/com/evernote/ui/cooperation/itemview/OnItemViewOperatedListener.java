/*
 * Receives click and long-press callbacks, each carrying the touched CooperationSpaceNoteItemInfo.
 */
package com.evernote.ui.cooperation.itemview;

import com.evernote.ui.cooperation.model.CooperationSpaceNoteItemInfo;

public interface OnItemViewOperatedListener {
    void onItemViewClick(CooperationSpaceNoteItemInfo itemInfo);

    void onLongClick(CooperationSpaceNoteItemInfo itemInfo);
}
