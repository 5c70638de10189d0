/*
 * Wraps a command with its data, a sequential id and the release type, and renders it as an EN
 * JavaScript call. from picks the concrete wrapper by matching the sealed command subtype and
 * takes each id from a shared atomic counter. toString hides data and script unless the command is
 * not sensitive.
 */
package com.evernote.android.ce.javascript.commands

import androidx.annotation.VisibleForTesting
import com.evernote.android.arch.releasetype.ReleaseType

import java.util.concurrent.atomic.AtomicInteger

sealed class CeJsCommand(val data: Any?, val ceCommand: CeCommand<*>, internal val id: Int,
                         private val releaseType: ReleaseType) {
    companion object {
        @VisibleForTesting
        internal val counter = AtomicInteger()

        internal fun <T : CeJsCommand> from(ceCommand: CeCommand<T>,
                                            data: Any?, bridgeName: String): T {
            // The when is exhaustive over the sealed subtypes. Only ExecSuperTemplateCommand
            // ignores bridgeName.
            val jsCommand: CeJsCommand = when (ceCommand) {
                is ExecCommand -> ExecJsCommand(data, ceCommand, incrementId(),
                    mBridgeName = bridgeName)
                is QueryValueCommand -> QueryValueJsCommand(data,
                    ceCommand, incrementId(), mBridgeName = bridgeName)
                is QueryStateCommand -> QueryStateJsCommand(data,
                    ceCommand, incrementId(), mBridgeName = bridgeName)
                is QueryEnabledCommand -> QueryEnabledJsCommand(data,
                    ceCommand, incrementId(), mBridgeName = bridgeName)
                is ExecSuperTemplateCommand -> ExecSuperTemplateJsCommand(data,
                    ceCommand, incrementId())
            }
            // This unchecked cast relies on each branch building the type that T names.
            return jsCommand as T
        }

        /**
         * Returns the value and then advances it, so the first id is 0.
         */
        fun incrementId() = counter.getAndIncrement()
    }

    internal abstract fun script(): String

    fun js(functionName: String, data: String?): String {
        // For function f and command x, null or empty data gives EN.f('x'). Otherwise data is
        // appended raw, as in EN.f('x', 1), so it must already be valid JavaScript.
        return if (data.isNullOrEmpty()) "EN.$functionName('${ceCommand.name()}')"
        else "EN.$functionName('${ceCommand.name()}', $data)"
    }

    // Data and script are kept out of toString() outside dev builds and for RTE content
    val isCommandSensitive: Boolean
        get() = releaseType != ReleaseType.DEV || ceCommand is ExecCommand.RteContent

    override fun toString() = "${this::class.java.simpleName}($id): " +
            "ceCommand=${ceCommand.name()}" +
            (if (!isCommandSensitive) ", data='$data', ${script()}" else "")
}
