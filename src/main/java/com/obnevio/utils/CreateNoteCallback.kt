/*
 * Receives either success with a nullable guid or failed with nullable error text.
 */
package com.obnevio.utils

/**
 * 创建笔记的回调
 */

interface CreateNoteCallback {
    fun success(guid: String?)
    fun failed(error: String?)
}
