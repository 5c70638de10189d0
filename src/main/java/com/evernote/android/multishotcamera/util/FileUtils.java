/*
 * Static file helpers for whole-file reads and writes, copying, recursive deletion and creation
 * with missing parent directories. copy loads the entire source into memory with readFile and
 * writes it through writeFile, which creates parents and replaces any existing content. Failures
 * are reported as IOException, and writeFile throws IllegalArgumentException for null arguments.
 */
package com.evernote.android.multishotcamera.util;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class FileUtils {

    private FileUtils() {}

    /**
     * The whole source is held in memory, so memory use matches the source size.
     */
    public static void copy(File src, File dest) throws IOException {
        byte[] readBuffer = readFile(src);
        if (readBuffer == null) {
            throw new IOException("read buffer is null");
        }

        writeFile(dest, readBuffer);
    }

    public static void createFile(@NonNull File file) throws IOException {
        File parent = file.getParentFile();
        // An existing parent or file is left as is; only missing parts are created.
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException("Couldn't create parent directory " + file);
        }

        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Couldn't create file " + file);
        }
    }

    public static void delete(File file) throws IOException {
        if (!file.exists()) {
            return;
        }

        // Children are deleted first because File.delete fails on a non-empty directory; recursion
        // goes as deep as the tree.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                delete(child);
            }
        }

        if (!file.delete()) {
            throw new IOException("could not delete file " + file);
        }
    }

    public static byte[] readFile(File file) throws IOException {
        byte[] readBuffer = null;
        FileInputStream fIn = null;
        try {
            fIn = new FileInputStream(file);

            // The buffer is sized from the length at open time; if the file holds fewer bytes, the
            // loop stops at end of stream.
            int fSize = (int) file.length();
            readBuffer = new byte[fSize];

            int total = 0;
            while (true) {
                int len = fIn.read(readBuffer, total, fSize - total);
                if (len < 0 || total >= fSize)
                    break;
                total += len;
            }

            if (total != fSize) {
                // For example, a reported length of 10 with only 6 bytes read yields a 6-byte
                // array.
                readBuffer = Arrays.copyOf(readBuffer, total);
            }
        } finally {
            IoUtil.close(fIn);
        }

        return readBuffer;
    }

    public static void writeFile(File file, byte[] byteBuffer) throws IOException {
        if (file == null || byteBuffer == null) {
            throw new IllegalArgumentException();
        }

        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            throw new IOException("Could not create parent directory for " + file.getAbsolutePath());
        }

        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Could not create file for " + file.getAbsolutePath());
        }

        FileOutputStream fos = null;
        try {
            // Opened without append, so existing content is truncated and the file ends up holding
            // exactly byteBuffer.
            fos = new FileOutputStream(file);
            fos.write(byteBuffer);
        } finally {
            IoUtil.close(fos);
        }
    }
}
