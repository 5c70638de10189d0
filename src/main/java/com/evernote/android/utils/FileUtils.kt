/*
 * Helpers for files: deleting directory trees recursively, reading a whole reader or file into a
 * StringBuilder, and writing bytes to a path after removing any existing file there.
 */
package com.evernote.android.utils

import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.Reader

object FileUtils {

    const val BUFFER_SIZE = 0x2000 // 8 KiB

    fun deleteDirectory(path: String?): Boolean = deleteDirectory(File(path))

    fun deleteDirectory(file: File): Boolean {
        if (file.exists()) {
            // listFiles returns null for a plain file, so a plain file skips the loop and is
            // deleted directly.
            file.listFiles()?.forEach { file1 ->
                if (file1.isDirectory) {
                    // The results of the child deletions are ignored. Only the final delete
                    // decides the return value, and it fails if any child remains.
                    deleteDirectory(file1)
                } else {
                    file1.delete()
                }
            }
            return file.delete()
        }
        // A path that does not exist returns false rather than counting as already deleted.
        return false
    }

    /**
     * Failures are printed and swallowed, so callers cannot tell whether the deletion succeeded.
     */
    fun deleteFile(file: File) {
        try {
            if (!file.exists()) {
                return
            }
            if (file.isDirectory) {
                file.listFiles().forEach { f ->
                    deleteFile(f)
                }
            }
            if (!file.delete()) {
                throw IOException("could not delete file $file")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun readFromReader(r: Reader, filename: String?, size: Int): StringBuilder? {
        // use closes the reader even when read throws.
        r.use {
            // The size is only an initial capacity. A size of zero or less falls back to the
            // default capacity.
            val sb = if (size > 0) StringBuilder(size) else StringBuilder()

            val cbuf = CharArray(BUFFER_SIZE)

            while (true) {
                val n = r.read(cbuf)
                if (n < 0) {
                    break
                }
                sb.append(cbuf, 0, n)
            }

            return sb
        }
    }

    @Throws(IOException::class)
    fun readFromFile(f: File): StringBuilder? = readFromReader(FileReader(f), f.toString(), f.length().toInt())

    @Throws(IOException::class)
    fun saveToFile(path: String, data: String) = saveToFile(path, data.toByteArray())

    @Throws(IOException::class)
    fun saveToFile(path: String, data: ByteArray) {
        val file = File(path)
        // Removing the old file first means createNewFile starts from an empty file.
        if (file.exists()) {
            file.delete()
        }
        val parentFolder = file.parentFile
        if (!parentFolder.isDirectory) {
            // mkdirs also creates any missing ancestor directories.
            parentFolder.mkdirs()
        }
        file.createNewFile()
        FileOutputStream(file).use {
            it.write(data)
            it.flush()
        }
    }
}
