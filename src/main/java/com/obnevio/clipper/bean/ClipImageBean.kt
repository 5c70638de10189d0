package com.obnevio.clipper.bean

/**
 * Pairs a remote image URL with its local file; mimeType may be null.
 */
data class ClipImageBean(
    /**
     * remote url
     */
    val url:String,
    /**
     * local file path
     */
    val filePath:String,
    /**
     * Image type
     */
    val mimeType:String?
)
