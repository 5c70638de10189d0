/*
 * Keeps the default notebook name and the most recently selected notebook guid, which reset
 * empties.
 */
package com.obnevio.notebook.constant

//笔记本选择页面的
object NotebookConstant {

    const val DEFAULT_NOTEBOOK_NAME = "来自「示例应用」"
    var latestSelectNotebookGuid : String = ""

    fun reset() {
        latestSelectNotebookGuid = ""
    }

}
