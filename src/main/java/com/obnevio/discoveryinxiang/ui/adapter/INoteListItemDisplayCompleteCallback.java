/*
 * Callback that receives the note item whose list row has become completely displayed.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

/**
 * 当笔记在列表中完整展示出来时，callback中的代码将被调用。
 * 例如：通知GA埋点
 */
public interface INoteListItemDisplayCompleteCallback {
    void onNoteListItemDisplayCompletely(NoteFeedsItem noteFeedsItem);
}
