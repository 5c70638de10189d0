/*
 * View side of the share flow: supplies the note's identifiers and the loading indicator the
 * presenter drives.
 */
package com.obnevio.share.dialog;

public interface IShareNoteDialog {

    // 获取 NoteGuid
    String getNoteGuid();

    //获取笔记是否是商业笔记
    boolean isBusiness();

    //获取笔记所在的noteStoreUrl
    String getNoteStoreUrl();

    //获取笔记Loading 状态是否显示
    Boolean isLoadingShow();
    //隐藏Loading Dialog
    void loadingDismiss();
    //显示 Loading Dialog
    void loadingShow();
}
