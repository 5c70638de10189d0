/*
 * Holds whether cancel is allowed and the final outcome, which is null while the flow runs.
 */
package com.evernote.ui.workspace.leave

data class LeaveWorkspaceState(val cancelable: Boolean,
                               val result: Result?) {
    enum class Result {
        SUCCESS,
        ERROR,
        CANCELED,
        NO_NETWORK,
    }
}
