/*
 * Listener interface with one no-argument callback, onSelectionLocation.
 */
package com.obnevio.everconnection.quicknote.inters;

/**
 * *****************************
 * 快速笔记的Activity的监听事件
 * ******************************
 */
public interface QuickNoteListener {
    void onSelectionLocation();
}
