/*
 * Click and long-press callbacks carrying the touched CooperationSpaceBaseInfo; the simplified
 * space binder calls onItemViewClick on each tap.
 */
package com.evernote.ui.cooperation.itemview;

import com.evernote.ui.cooperation.model.CooperationSpaceBaseInfo;

public interface OnSpaceItemViewOperatedListener {
    void onItemViewClick(CooperationSpaceBaseInfo itemInfo);

    void onLongClick(CooperationSpaceBaseInfo itemInfo);
}
