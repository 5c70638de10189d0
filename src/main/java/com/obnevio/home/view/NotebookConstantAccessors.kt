package com.obnevio.home.view

import com.obnevio.notebook.constant.NotebookConstant

// The header views read the last chosen notebook through an accessor call.
fun NotebookConstant.getLatestSelectNotebookGuid(): String = latestSelectNotebookGuid
