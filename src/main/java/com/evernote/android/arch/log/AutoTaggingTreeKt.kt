/*
 * Lists the class names and packages whose stack frames are skipped when a log tag is taken from
 * the call stack.
 */
@file:JvmName("AutoTaggingTreeKt")

package com.evernote.android.arch.log

import timber.log.Timber
import timber.log.Tree

val FILTERED_CLASSES = arrayOf(
    Timber::class.java.name,
    Tree::class.java.name,
    Thread::class.java.name,
    "dalvik.system.VMStack"
)

val FILTERED_PACKAGES = arrayOf(
    AutoTaggingTree::class.java.`package`?.name ?: ""
)
