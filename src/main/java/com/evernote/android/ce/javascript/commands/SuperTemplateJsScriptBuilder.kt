/*
 * Builds a "window.<bridge>.<command>(args)" call string for an ExecSuperTemplateCommand. build
 * chooses the arguments from the command type and the data, then feeds them to Builder. Builder
 * must be created with start, given arguments with put, and finished with build.
 */
package com.evernote.android.ce.javascript.commands

import com.google.gson.Gson

object SuperTemplateJsScriptBuilder {

    fun build(command: ExecSuperTemplateCommand, data: Any? = null): String {
        val builder = Builder.start(command.name(), command.bridgeName)

        // ApplyTemplatesFinished gets two arguments, the success flag and the errors as JSON,
        // giving for example "window.b.c(true,[...])". Data of any other type adds no arguments,
        // so the result is "window.b.c()".
        if (command is ExecSuperTemplateCommand.ApplyTemplatesFinished) {
            // Event contains success and error parameters.
            val templatesFinishedArgument = data as? ApplyTemplatesFinishedArgument

            if (templatesFinishedArgument != null) {
                builder.put(templatesFinishedArgument.success)
                val errorsJson = Gson().toJson(templatesFinishedArgument.error)
                builder.put(errorsJson)
            }

        } else {
            (data as? String)?.let { builder.put(it) }
        }

        return builder.build()
    }

    class Builder private constructor() {

        /**
         * Holds the call text built so far. start writes the opening "window.bridge.command("
         * before any argument.
         */
        private val mStringBuilder: StringBuilder = StringBuilder()

        /**
         * Tells put whether a comma must come before the next argument, so the first argument gets
         * none.
         */
        private var mFirstArgAppended = false

        companion object {
            fun start(commandName: String, bridgeName: String): Builder {
                val builder = Builder()
                builder.mStringBuilder.append("window." + bridgeName + "." + commandName + "(")
                return builder
            }
        }

        private fun appendCommaIfNeeded() {
            if (mFirstArgAppended) {
                mStringBuilder.append(",")
            }
        }

        private fun markFirstArgAppended() {
            mFirstArgAppended = true
        }

        /**
         * The string is appended as it is, with no quotes or escaping, so it must already be a
         * valid JavaScript expression.
         */
        fun put(arg: String) {
            appendCommaIfNeeded()
            mStringBuilder.append(arg)
            markFirstArgAppended()
        }

        fun put(arg: Boolean) {
            appendCommaIfNeeded()
            mStringBuilder.append(arg)
            markFirstArgAppended()
        }

        fun put(arg: Int) {
            appendCommaIfNeeded()
            mStringBuilder.append(arg)
            markFirstArgAppended()
        }

        fun build(): String {
            // build closes the argument list, so it must come after the last put.
            mStringBuilder.append(")")
            return mStringBuilder.toString()
        }
    }
}
