/*
 * Lists three share scopes: everything, a single note, or SHITANG.
 */
package com.obnevio.share.dialog

enum class ShareType {
    ALL,
    SINGLE_NOTE,
    SHITANG
}
