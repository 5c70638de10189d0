/*
 * Lists the reasons a user cannot use Collect. showEntryPoint marks the reasons for which the
 * entry point is still shown.
 */
package com.evernote.android.collect.app

enum class UserNotEligibleReason(
    val showEntryPoint: Boolean
) {
    NO_ACCOUNT(showEntryPoint = false),
    WRONG_TEST_GROUP(showEntryPoint = false),
    ACCOUNT_TOO_NEW(showEntryPoint = true),
    BLOCKED(showEntryPoint = true);
}
