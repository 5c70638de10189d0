/*
 * Holds two string lists from a revoke: remoteNbsToWipe and nonLinkedNotebooks.
 */
package com.evernote.client.sync

data class ManageRevokeResult(val remoteNbsToWipe: List<String>, val nonLinkedNotebooks: List<String>)
