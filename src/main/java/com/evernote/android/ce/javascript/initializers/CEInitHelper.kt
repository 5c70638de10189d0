/*
 * Builds JavaScript text that logs a start message, calls setup on the named object with the setup
 * serialized to JSON by Gson, then appends any follow-up script.
 */
package com.evernote.android.ce.javascript.initializers

import com.google.gson.Gson

object CEInitHelper {

    /**
     * Targets the EN object and adds a follow-up that wires resize and copy handling and the
     * version, then logs completion.
     */
    fun getCEInitScript(setup: CommonEditorSetup): String {
        return getCEInitScript(setup, "EN", """function handleResize() {
    noteEditor.onWebViewResized();
}
window.addEventListener("resize", handleResize);

EN.setupCopyHandler();

noteEditor.setVersion(EN.getVersion());

console.log("Done initializing EN");""")
    }

    fun getCEInitScript(
        setup: CommonEditorSetup,
        objectName: String,
        scriptAfterSetup: String? = null
    ): String {
        val builder = StringBuilder()
        builder.append("""console.log("Start initializing EN for CE");""")
        builder.appendLine()
        with(builder) {
            append(objectName)
            append(".setup(")
            append(Gson().toJson(setup))
            append(");")
            appendLine()

            if (scriptAfterSetup != null) {
                append(scriptAfterSetup)
            }
        }
        return builder.toString()
    }
}
