/*
 * Builds the file and directory paths for stored data, rooted at whatever directory a subclass
 * returns from getSkitchDirectory. The helpers cover several cases: per-document folders named by
 * random UUIDs with a metadata file inside, fixed queue file paths for PDF saving and emailing,
 * temporary PDF output files, and a final output file whose extension comes from a compression
 * type. Photo files are the exception: they go under a Skitch folder in the shared public Pictures
 * directory and are named by the current date and time. Missing directories are created on demand.
 */
package com.evernote.markup.filesystem;

import android.graphics.Bitmap;
import android.os.Environment;

import com.evernote.skitchkit.container.CompressionFileType;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * All data saved by Skitch goes through this file
 */
public abstract class SkitchFileSystem {
    public static final String PHOTO_TEMP_FILENAME = "SkitchShot.png";
    public static final String DIRECTORY_NAME = "Skitch";


    public static final String METADATA_FILE = "metadata.json";
    public static final String PDF_PREFIX = "skitchpdf";
    public static final String PDF_EXTENTION = ".pdf";
    public static final String PDF_EVERNOTE_DIRECTORY = "Pending Evernote Saves";
    public static final String OUTPUT_FILE_PREFIX = "finaloutput";

    public static final String PDF_SAVING_DIRECTORY = "Pending PDF Saves";
    public static final String PDF_SAVING_FILE = "pdfSaving.queue";

    public static final String PDF_SENDING_DIRECTORY = "Pending PDF Emails";
    public static final String PDF_TAPE_FILE = "pdfSending.queue";

    public File createPDFOutputFile() throws IOException {
        // createTempFile puts a unique random number between the prefix and the suffix, giving
        // skitchpdf<number>.pdf, and creates the empty file.
        return File.createTempFile(PDF_PREFIX, PDF_EXTENTION, getSkitchDirectory());
    }

    public File getEvernoteTransferDirectory() throws Exception {
        File skitchDirectory = getSkitchDirectory();
        File pendingDir = new File(skitchDirectory, PDF_EVERNOTE_DIRECTORY);

        if (!pendingDir.exists()) {
            pendingDir.mkdirs();
        }

        return pendingDir;
    }

    public abstract File getRandomTemporaryFile() throws IOException;

    public File getFinalOutputFile(CompressionFileType type) throws IOException {
        // The name is fixed, so repeated calls with the same type return one shared path. This
        // method does not create the file.
        File outputfile = new File(getSkitchDirectory(), OUTPUT_FILE_PREFIX + type.getCompressionTypeExtension());
        return outputfile;
    }

    public File createSkitchStorageDirectory() throws IOException {
        File dir = getSkitchDirectory();
        // A fresh random UUID per call gives each document its own folder, so two calls leave two
        // separate folders.
        File uniqueDirectory = new File(dir, UUID.randomUUID().toString());
        if (!uniqueDirectory.isDirectory()) {
            uniqueDirectory.mkdirs();
        }

        return uniqueDirectory;
    }

    public File createMetadataFileInDirectory(File dir) throws IOException {
        File metadataFile = new File(dir, METADATA_FILE);
        // An existing metadata file is returned untouched, not truncated.
        if (!metadataFile.exists()) {
            metadataFile.createNewFile();
        }

        return metadataFile;
    }

    public File getPDFSaveTapeFile() throws Exception {
        File directory = getSkitchDirectory();
        // Only a path is returned; the queue file is not created here.
        return new File(directory, PDF_SAVING_FILE);
    }

    public File createStorageFileForSavingPDFs() throws Exception {
        return setupStorageDir(PDF_SAVING_DIRECTORY);
    }

    public File createStorageFileForPDFEmail() throws Exception {
        return setupStorageDir(PDF_SENDING_DIRECTORY);
    }

    public File getPhotoFile() throws Exception {
        // With no type given, the photo file defaults to PNG.
        return getPhotoFile(new CompressionFileType(Bitmap.CompressFormat.PNG));
    }

    public File getPDFEmailTapeFile() throws Exception {
        File directory = getSkitchDirectory();
        return new File(directory, PDF_TAPE_FILE);
    }

    public final File setupStorageDir(String directoryName) throws IOException {
        File directory = getSkitchDirectory();
        File uniqueDir = new File(directory, directoryName);
        if (!uniqueDir.exists()) {
            uniqueDir.mkdirs();
        }

        // The named directory is created, but the returned UUID-named file inside it is only a
        // path; nothing is created at that path.
        String uuid = UUID.randomUUID().toString();
        return new File(uniqueDir, uuid);
    }

    public abstract File getSkitchDirectory() throws IOException;

    public abstract boolean isSDCard();

    public File getPhotoFile(CompressionFileType type) throws Exception {
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File directory = new File(sdCard, DIRECTORY_NAME);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // LONG date and time in the default locale, so the file name depends on the device
        // language. Colons are then removed, for example a time of 10:15:30 becomes 101530, while
        // spaces and commas stay in the name.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG,
                Locale.getDefault());
        String date = dateFormat.format(new Date());
        date = date.replace(":", "");

        File file = new File(directory, date + type.getCompressionTypeExtension());
        // If a photo was already saved in the same second, createNewFile returns false and that
        // existing file is returned instead.
        file.createNewFile();

        return file;
    }

}
