package com.evernote.android.arch.dagger

/**
 * Marker interface for classes that create sub components.
 */
interface SubComponentCreator
