package com.evernote.android.log

import com.evernote.android.arch.log.FileTree

/**
 * Implementations should be singletons
 */
public interface FileTreeFactory {

    /**
     * Returns a FileTree to add to the log or `null` if it should not be included.
     */
    public fun provideFileTree(): FileTree?
}
