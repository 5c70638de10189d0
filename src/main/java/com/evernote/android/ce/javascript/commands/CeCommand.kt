/*
 * Names an editor command. The type parameter fixes which CeJsCommand subtype jsCommand returns,
 * and toCommandList renders the names for use in script.
 */
package com.evernote.android.ce.javascript.commands

sealed class CeCommand<out T : CeJsCommand>(val name: String, internal val isSensitive: Boolean = false) {
    companion object {
        /**
         * Commands named a and b give ["a","b"], and no commands give []; names are not escaped.
         */
        fun toCommandList(vararg commands: CeCommand<*>): String =
            commands.joinToString(",", "[", "]") { "\"" + it.name + "\"" }
    }

    fun jsCommand(data: Any? = null, bridgeName: String = "noteEditor") =
        CeJsCommand.from(this, data, bridgeName)

    fun name() = name

    override fun toString() = name
}
