/*
 * Produces names for exported files. buildValidFatFilename replaces the characters FAT refuses and
 * then trims the result to the byte limit through trimFilename. resolveDuplicateName picks a free
 * sibling name when the target already exists. Only resolveDuplicateName touches the disk, and
 * only to check whether files exist.
 */
package com.obnevio.mindmap.export

import java.io.File

/**
 * File names for exported files.
 */
object FileNameUtils {

    /** Longest name in bytes that a FAT file system takes. */
    private const val MAX_FILENAME_BYTES = 255

    /**
     * [name] with every character that FAT file systems do not allow (control characters and `"*:<>?\|/`,
     * and DEL) replaced by `_`, cut (keeping its extension) to at most 255 UTF-8 bytes. An empty name becomes "(invalid)".
     */
    fun buildValidFatFilename(name: String?): String {
        // Null, empty, "." and ".." all become the placeholder. A name made only of invalid
        // characters is not caught here and comes out as underscores, for example "??" gives "__".
        if (name.isNullOrEmpty() || name == "." || name == "..") {
            return "(invalid)"
        }
        val builder = StringBuilder(name.length)
        for (c in name) {
            builder.append(if (isValidFatFilenameChar(c)) c else '_')
        }
        // Characters are replaced first, then the name is trimmed, so the byte count is measured
        // on the final characters; for example "a:b.txt" becomes "a_b.txt".
        return trimFilename(builder.toString())
    }

    /**
     * [file] itself when no such file exists, otherwise the first free name "base (1).ext", "base (2).ext", …
     * in the same directory.
     */
    fun resolveDuplicateName(file: File): File {
        if (!file.exists()) {
            return file
        }
        val name = file.name
        // Requiring dot > 0 keeps a leading-dot name whole as the base, so ".profile" becomes
        // ".profile (1)". "map.tar.gz" splits at the last dot into "map.tar" and ".gz".
        val dot = name.lastIndexOf('.')
        val base = if (dot > 0) name.substring(0, dot) else name
        val extension = if (dot > 0) name.substring(dot) else ""
        var index = 1
        var candidate: File
        // The index counts up from 1 until a name is free. If "map.png" and "map (1).png" exist,
        // the result is "map (2).png". There is no upper bound, and each try is one exists check.
        do {
            candidate = File(file.parentFile, "$base ($index)$extension")
            index++
        } while (candidate.exists())
        return candidate
    }

    private fun isValidFatFilenameChar(c: Char): Boolean {
        // Control characters 0x00–0x1f and DEL (0x7f) are never allowed.
        if (c.code in 0x00..0x1f || c.code == 0x7f) {
            return false
        }
        return when (c) {
            '"', '*', '/', ':', '<', '>', '?', '\\', '|' -> false
            else -> true
        }
    }

    private fun trimFilename(name: String): String {
        // The limit is in UTF-8 bytes, not characters. A CJK character takes 3 bytes, so 85 of
        // them (255 bytes) pass, while 86 (258 bytes) get trimmed.
        if (name.toByteArray(Charsets.UTF_8).size <= MAX_FILENAME_BYTES) {
            return name
        }
        val dot = name.lastIndexOf('.')
        val extension = if (dot > 0) name.substring(dot) else ""
        var base = if (dot > 0) name.substring(0, dot) else name
        // If the extension alone is longer than 255 bytes, the budget goes negative, the loop
        // empties the base, and the extension is returned untrimmed.
        val budget = MAX_FILENAME_BYTES - extension.toByteArray(Charsets.UTF_8).size
        while (base.isNotEmpty() && base.toByteArray(Charsets.UTF_8).size > budget) {
            // Drops one char from the end of the base and re-encodes on each pass, until the base
            // fits the bytes left after the extension.
            base = base.substring(0, base.length - 1)
        }
        return base + extension
    }
}
