/*
 * Mutable holder for a guid, key and value, each initially null.
 */
package com.evernote.client

class AppData {
    var guid: String? = null
    var key: String? = null
    var value: String? = null
}
