/*
 * Holds a plan label, "mo" or "yr" from the helper, with its SKU.
 */
package com.evernote.messages

data class SubscriptionInfo(val subscription: String, val sku: String)
