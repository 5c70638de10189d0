/*
 * Exposes the account-scoped SearchLogSender through a component interface.
 */
package com.evernote.util

interface SearchLogSenderComponent {
    fun searchLogSender(): SearchLogSender
}
