/*
 * Checks and repairs note content in ENML, the XML note format, and recovers a note whose content
 * cannot be used. Validation runs isValidEnml(File), which scans characters first and then walks
 * the document with a strict pull parser. That pass requires a DOCTYPE, an en-note root, the ENML2
 * tag and attribute whitelist, checked hrefs and nothing after the closing en-note. Repair runs
 * repair(): stripInvalidXmlChars writes a cleaned temp file, repairUsingTagSoup rewrites it as
 * well-formed XML into a second temp file, and repairEnmlInternal reshapes that into ENML, with a
 * second tag soup pass as fallback. The two parser factories are shared static state created
 * lazily, and both revert methods hold DraftManager's editing lock for the note while they replace
 * its content file.
 */
package com.evernote.android.edam.note.repair;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.enml.ENMLInfo;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.note.composer.richtext.EvernoteHtml;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.sanitize.URLValidator;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.validation.DataLossException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.ccil.cowan.tagsoup.XMLWriter;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only static members; the validation and repair entry points share the lazily created
 * parser factories and the byte constants below.
 */
public final class EnmlValidator {

    public static final Logger LOGGER = Logger.getLogger("EnmlValidator");

    /**
     * Reported, never thrown, by isValidEnml(InputStream) when a first validation (revalidate
     * false) meets an XmlPullParserException.
     */
    public static final class EnmlValidationFailed extends Exception {
        public EnmlValidationFailed(String msg) {
            super(msg);
        }
    }

    /**
     * Reported by both isValidEnml overloads when revalidate is true: for invalid characters found
     * by the file scan and for any XmlPullParserException during parsing.
     */
    public static final class EnmlReValidationFailed extends Exception {
        public EnmlReValidationFailed(String msg) {
            super(msg);
        }
    }

    /**
     * Reported when repairing ENML fails.
     */
    public static final class EnmlRepairFailed extends Exception {

        /**
         * Single-message form, used by repairAfterPossibleTagSoupFailure with the failing
         * exception's toString as its text.
         */
        public EnmlRepairFailed(String msg) {
            super(msg);
        }

        /**
         * Keeps the failing exception as cause; repair uses it both when the custom pass fails and
         * when the whole repair fails.
         */
        public EnmlRepairFailed(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

    /**
     * Switches read by repairEnmlInternal; getDefaultOptions builds the set that repairEnml uses.
     */
    public static class Options {

        /**
         * Hashes of en-media elements that repairEnmlInternal removes, together with their content
         * when the element has a body; null or an empty set turns the check off.
         */
        public Set<String> removeResources;
        /**
         * When true, undeclared tags and attributes are kept even in ENML2 mode; when false, the
         * default, they are dropped once the document counts as ENML2.
         */
        public boolean doNotDropNonEnmlTags;
        /**
         * When true, repairEnmlInternal adds a missing ENML2 DOCTYPE at the first start tag, wraps
         * a non-en-note root in ENML_HEADER and appends ENML_FOOTER when no closing en-note was
         * written.
         */
        public boolean outputCompleteEnml;
        /**
         * Starting value of repairEnmlInternal's enml2 flag, so whitelist filtering can apply even
         * when the input has no ENML2 DOCTYPE and none is added.
         */
        public boolean assumeEnml2;

    }

    // corrupt the enml file
    public static void corruptEnml(String fileName) {
        // Appends an unterminated span after the current end of the file; for content that ended
        // with </en-note>, isValidEnml(File) then returns false because a start tag follows the
        // root. Errors are logged, never thrown.
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(fileName, "rw");
            // Seeking to the current length makes the write an append; without it the bytes would
            // overwrite the start of the file.
            f.seek(f.length());
            String corruptedStr = "<span> corrupted span";
            f.write(corruptedStr.getBytes());
            // Syncs the descriptor so the appended bytes reach storage before the file is closed.
            f.getFD().sync();
        } catch (Throwable e) {
            LOGGER.error(e);
        } finally {
            try {
                if (f != null) {
                    f.close();
                }
            } catch (Throwable th) {
                LOGGER.error(th);
            }
        }

    }

    /**
     * Replaces the note's current content with its previous version.
     */
    public static void revertToLastVersion(@NonNull AppAccount account, String guid,
                                           boolean isLinkedNote, String tempDraftDirForRepair) throws Exception {
        // The editing lock is held for the whole swap and released in the finally block, also when
        // the missing-version check throws.
        try {
            DraftManager.getInstance().lockEditing(guid);
            // Nothing is deleted when no previous version exists; the RuntimeException leaves the
            // current content as it is.
            if (!Draft.doesLastVersionExist(account, guid, isLinkedNote)) {
                throw new RuntimeException("previous version does not exist:" + guid);
            }
            String noteFolder = account.getFileHelper().getNoteFolder(guid, isLinkedNote, false);
            String mainContentFile;
            // Without a temp draft directory the note's own draft/content.enml is replaced; with
            // one, content.enml inside that directory is, while the .html cleanup and the snippet
            // below still use the note folder.
            if (tempDraftDirForRepair == null) {
                mainContentFile = noteFolder + "/draft/content.enml";
            } else {
                mainContentFile = tempDraftDirForRepair + "/content.enml";
            }
            // delete current version
            File mainContent = new File(mainContentFile);
            // The current file is removed first so that renaming the .prev file has a free target.
            if (mainContent.exists()) {
                mainContent.delete();
            }
            // replace current version with last version
            File mainContentPrevious = new File(mainContentFile + ".prev");
            if (mainContentPrevious.exists()) {
                mainContentPrevious.renameTo(mainContent);
            }
            // regenerate resource file & thumbnail file.
            ArrayList<String> exts = new ArrayList<String>();
            exts.add(".html");
            // Only the .html extension is in the list handed to FileUtils.deleteFiles for the note
            // folder.
            FileUtils.deleteFiles(noteFolder, exts);
            // Rebuilds the snippet row from the restored content; its failures are logged inside
            // and do not undo the swap.
            regenerateSnippetAndThumbnail(account, guid, isLinkedNote);
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
        }
    }

    /**
     * @param ai
     * @param guid   - guid of the note.
     * @param is_linked
     */
    public static void regenerateSnippetAndThumbnail(@NonNull AppAccount ai,
                                                     String guid, boolean is_linked) {
        // Upserts the note's row in the snippets table: an update by note_guid first, and an
        // insert only when no row was updated. Every Throwable is caught and logged, so callers
        // such as the revert methods finish even when this fails.
        try {
            ContentValues snippetv = new ContentValues();
            // usn is written as 0 on both the update and the insert path.
            snippetv.put("usn", 0);
            String usnapshot = ai.notes().generateSnippet(guid, is_linked);
            // A null snippet leaves the snippet column out, so an existing row keeps its old
            // snippet and only usn changes.
            if (usnapshot != null) {
                snippetv.put("snippet", usnapshot);
            }
            int countOfUpdated = ai.getWriteHelper().update(EvernoteContract.Snippets.CONTENT_URI,
                    snippetv, "note_guid=?", new String[]{guid});
            // Zero updated rows means the note has no snippet row yet; note_guid is added to the
            // same values so the inserted row is keyed to this note.
            if (0 == countOfUpdated) {
                snippetv.put("note_guid", guid);
                ai.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, snippetv);
            }
        } catch (Throwable se) {
            LOGGER.error(se);
        }

    }

    /**
     * Rewrites the note's content as its plain text plus its resources.
     */
    public static void revertToPlainText(AppAccount account, String guid, boolean isLinkedNote) throws Exception {
        // The lock is taken before the try, so the finally block unlocks only after the lock call
        // has returned.
        DraftManager.getInstance().lockEditing(guid);
        try {
            ArrayList<ENMLInfo.ResourceMimeEntry> enrsc = new ArrayList<ENMLInfo.ResourceMimeEntry>();
            // A missing content stream aborts before any file is touched.
            InputStream is = account.getFileHelper().readNoteEnml(guid, isLinkedNote);
            if (is == null) {
                throw new IOException("Unable to retrieve content");
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(is), 8192);
            ENMLInfo enml = new ENMLInfo();
            Cursor c = null;
            // Linked notes keep their resources in a separate table, so the query must match the
            // note kind or it finds no entries.
            Uri resource_uri = isLinkedNote ? EvernoteContract.LinkedResources.CONTENT_URI : EvernoteContract.Resources.CONTENT_URI;
            try {
                c = account.getQueryHelper().query(
                        resource_uri,
                        new String[]{
                                "mime",
                                "hash"
                        },
                        "note_guid =? ", new String[]{guid},
                        null);
                // Each row becomes a ResourceMimeEntry built from its hash blob (column 1) and its
                // mime string (column 0), the reverse of the projection order.
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    do {
                        ENMLInfo.ResourceMimeEntry rme = new ENMLInfo.ResourceMimeEntry(
                                c.getBlob(1), c.getString(0));
                        enrsc.add(rme);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                // A failing resource query is only logged; the note is then rebuilt from its text
                // with whatever entries were read, possibly none.
                LOGGER.error("recoverNote()::", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            String noteContentPath = account.getFileHelper().getNoteContentPath(guid, isLinkedNote,
                    false, false);
            // The new content is written to a .temp sibling first, so the real content file is
            // replaced only after the new one is complete on disk.
            File mainContent = new File(noteContentPath + ".temp");
            FileOutputStream fos = new FileOutputStream(mainContent);
            Writer out = new BufferedWriter(new OutputStreamWriter(fos), 8192);

            // getTextOnly reads the current content through br and yields its text; append then
            // writes that text and the resource entries to out as note content.
            enml.append(null, out, enml.getTextOnly(br).toString(), enrsc);

            File otrTemp = new File(noteContentPath);
            // Flush, sync and close must all succeed before the swap; on any failure the temp file
            // is deleted and the exception rethrown, leaving the current content file untouched.
            try {
                out.flush();
                fos.getFD().sync();
                fos.close();
                br.close();
            } catch (Exception fox) {
                LOGGER.error("recoverNote()::", fox);
                mainContent.delete();
                throw fox;
            }
            // The old content is deleted before the rename so the temp file can take its name.
            if (otrTemp.exists()) {
                otrTemp.delete();
            }
            mainContent.renameTo(otrTemp);
            // delete the ".prev" version
            String mainContentPath = account.getFileHelper().getNoteFolder(guid, isLinkedNote, false);
            // The .prev file is looked up under the note folder's draft directory, the same place
            // revertToLastVersion uses when it has no temp directory.
            File mainContentPrevious = new File(mainContentPath + "/draft/content.enml.prev");
            if (mainContentPrevious.exists()) {
                mainContentPrevious.delete();
            }
            // regenerate resource file & thumbnail file.
            ArrayList<String> exts = new ArrayList<String>();
            exts.add(".html");
            FileUtils.deleteFiles(mainContentPath, exts);
            regenerateSnippetAndThumbnail(account, guid, isLinkedNote);
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
        }
    }


    /**
     * Convenience entry using getDefaultOptions; repair describes the passes and the temp files
     * involved.
     */
    public static void repairEnml(InputStream src, OutputStream dst) throws Exception {
        Options options = getDefaultOptions();
        repair(src, dst, options);
    }


    @NonNull
    public static EnmlValidator.Options getDefaultOptions() {
        // removeResources stays null and doNotDropNonEnmlTags false, so with outputCompleteEnml
        // the repair adds the ENML2 DOCTYPE when it is missing and then drops undeclared tags and
        // attributes.
        EnmlValidator.Options options = new EnmlValidator.Options();
        options.outputCompleteEnml = true;
        options.assumeEnml2 = false;
        return options;
    }

    /**
     * Ensure the character is valid for non-wide-chars.
     * See: http://www.w3.org/TR/REC-xml/#NT-Char
     * #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
     *
     * @param c character
     * @return if the character is a valid character
     */
    public static boolean isValidNonWideChar(char c) {
        // Surrogates (0xD800 to 0xDFFF) fall outside every range here and return false, so callers
        // must pair them up themselves; 0x1F and 0xFFFE also return false, while 0x41 returns
        // true.
        return c == 0x9 || c == 0xA || c == 0xD ||
                (c >= 0x20 && c <= 0xD7FF) ||
                (c >= 0xE000 && c <= 0xFFFD);
    }

    /**
     * Used with find(), so one character outside the allowed set marks the whole string; the
     * adjacent surrogate escapes combine into the supplementary range in the compiled pattern, so
     * a valid surrogate pair is one allowed code point while a lone surrogate matches.
     */
    public static final Pattern XML_INVALID_CHARS = Pattern.compile("[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\uD800\\uDC00-\\uDBFF\\uDFFF]");

    /**
     * Checked with matches(), so the whole processing-instruction text must be those three letters
     * in any mix of case, for example xml or XmL.
     */
    public static final Pattern XML_PROCESSING_INSTRUCTION = Pattern.compile("[xX][mM][lL]");

    /**
     * Scans the file and returns true if it contains an invalid character (as defined by XML), false otherwise.
     *
     * @param file the loaded ENML
     * @return true if the content contains an invalid xml character
     */
    public static boolean hasInvalidXmlCharacters(File file) throws Exception {
        // Reads the file one char at a time with a one-state machine: a high surrogate is
        // remembered, and the next char must be its low surrogate. For the chars A, 0xD83D, 0xDE00
        // the result is false; for A, 0xD83D, B it is true when B is read.
        FileReader origReader = null;
        try {
            origReader = new FileReader(file);
            BufferedReader origBr = new BufferedReader(origReader);

            char awaitingLowSurrogate = 0;
            char[] sInput = new char[1];
            while (origBr.read(sInput) > 0) {
                char c = sInput[0];
                // A pending high surrogate means this char must complete the pair; anything else
                // is reported at once.
                if (awaitingLowSurrogate != 0) {
                    if (!Character.isLowSurrogate(c)) {
                        // we must have had a high surrogate without a low surrogate right after it
                        BreadcrumbLogger.logEvent("EnmlValidator.hasInvalidXmlCharacters - matching low surrogate not found 0x  " +
                                Integer.toHexString(awaitingLowSurrogate));
                        return true;
                    }
                    awaitingLowSurrogate = 0;
                } else {
                    // Only chars that fail isValidNonWideChar need the surrogate checks; ordinary
                    // valid chars pass straight through.
                    if (!isValidNonWideChar(c)) {
                        if (Character.isLowSurrogate(c)) {
                            // we have a low surrogate without a high surrogate before it
                            BreadcrumbLogger.logEvent("EnmlValidator.hasInvalidXmlCharacters - missing matching high surrogate 0x" +
                                    Integer.toHexString(c));
                            return true;
                        } else if (Character.isHighSurrogate(c)) {
                            // we have a high surrogate
                            awaitingLowSurrogate = c;
                        } else {
                            // not a valid character -- has to match definition in http://www.w3.org/TR/REC-xml/#NT-Char
                            BreadcrumbLogger.logEvent("EnmlValidator.hasInvalidXmlCharacters - invalid character 0x" + Integer.toHexString(c));
                            return true;
                        }
                    }
                }
            }

            // A high surrogate as the very last char has no partner, so the file counts as
            // invalid.
            if (awaitingLowSurrogate != 0) {
                BreadcrumbLogger.logEvent("EnmlValidator.hasInvalidXmlCharacters - matching low surrogate not found 0x" +
                        Integer.toHexString(awaitingLowSurrogate));
                return true;
            }

            return false;
        } finally {
            // Closing errors are logged and swallowed so they cannot replace the result or a read
            // exception.
            if (origReader != null) {
                try {
                    origReader.close();
                } catch (Throwable th) {
                    LOGGER.error("", th);
                }
            }
        }
    }

    /**
     * Strip any invalid characters from the stream and save the output to a file.
     *
     * @param src  stream with ENML
     * @param dest cleaned up ENML
     */
    public static void stripInvalidXmlChars(InputStream src, File dest) throws Exception {
        // Copies src to dest char by char, keeping chars that pass isValidNonWideChar and complete
        // surrogate pairs, and dropping invalid chars and lone low surrogates, each drop leaving a
        // breadcrumb. Output bytes come from String.getBytes in the platform default encoding.
        // Closing the reader in the finally block also closes src.
        FileOutputStream origFos = null;
        BufferedOutputStream origBos = null;

        InputStreamReader origReader = null;
        try {
            origFos = new FileOutputStream(dest);
            origBos = new BufferedOutputStream(origFos);

            origReader = new InputStreamReader(src);
            BufferedReader origBr = new BufferedReader(origReader);

            char[] sInput = new char[1];
            // Slot 0 holds a pending high surrogate, or 0 when there is none, and slot 1 its low
            // surrogate, so a complete pair can become one String.
            char[] sHighSurrogate = new char[2];

            while (origBr.read(sInput) > 0) {
                char c = sInput[0];
                if (sHighSurrogate[0] != 0) {
                    if (!Character.isLowSurrogate(c)) {
                        // we must have had a high surrogate without a low surrogate right after it
                        BreadcrumbLogger.logEvent("EnmlValidator.stripInvalidXmlChars - stripping high surrogate without matching low surrogate 0x" +
                                Integer.toHexString(sHighSurrogate[0]));
                    } else {
                        // The pair is encoded as one two-char string; encoding the halves
                        // separately would give each half a replacement byte instead of the pair's
                        // bytes.
                        sHighSurrogate[1] = c;
                        String s = new String(sHighSurrogate);
                        origBos.write(s.getBytes());
                    }
                    // Both slots are cleared after every pending surrogate, matched or not, so the
                    // next char starts fresh.
                    sHighSurrogate[0] = 0;
                    sHighSurrogate[1] = 0;
                } else {
                    if (!isValidNonWideChar(c)) {
                        if (Character.isLowSurrogate(c)) {
                            // we have a low surrogate without a high surrogate before it
                            BreadcrumbLogger.logEvent("EnmlValidator.stripInvalidXmlChars - stripping low surrogate without matching high surrogate: 0x" +
                                    Integer.toHexString(c));
                        } else if (Character.isHighSurrogate(c)) {
                            // we have a high surrogate
                            sHighSurrogate[0] = c;
                        } else { // not a valid character -- has to match definition in http://www.w3.org/TR/REC-xml/#NT-Char
                            BreadcrumbLogger.logEvent("EnmlValidator.stripInvalidXmlChars - stripping invalid character 0x" + Integer.toHexString(c));
                        }
                    } else {
                        // sInput holds exactly the one char just read, so only that char is
                        // written.
                        String s = new String(sInput);
                        origBos.write(s.getBytes());
                    }
                }
            }
        } finally {
            // The reader is closed first; the buffered bytes are then flushed into origFos before
            // origFos is synced and closed, so everything written reaches storage.
            if (origReader != null) {
                try {
                    origReader.close();
                } catch (Throwable th) {
                    LOGGER.error("", th);
                }
            }
            if (origBos != null) {
                origBos.flush();
            }
            if (origFos != null) {
                origFos.flush();
                origFos.getFD().sync();
                origFos.close();
            }
            if (origBos != null) {
                origBos.close();
            }
        }
    }

    /**
     * Normalizes the ENML and runs it through tag soup; if normalizing fails,
     * the stream from the callback is run through tag soup instead.
     */
    @Deprecated
    public static void repairAfterPossibleTagSoupFailure(InputStream src, OutputStream dst,
                                                         IErrorCallback ec) throws Exception {
        // Normalizes src into a temp file and feeds that file to tag soup; if normalizing fails,
        // the stream from ec is fed instead. Any exception is reported as EnmlRepairFailed and
        // rethrown, and the temp file is deleted in every case.
        File temp = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            try {
                temp = Utils.createNewFile("temp_" + Evernote.generateGuid() + "_repair.enml", false);
                fos = new FileOutputStream(temp);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 8192);
                // normalizeEnml writes a header, lowercased tags and escaped text, and stops after
                // the closing en-note.
                normalizeEnml(src, bos);
                bos.flush();
                fos.getFD().sync();
                fos.close();
                fis = new FileInputStream(temp);
                // The caller's stream is closed as soon as its normalized copy exists, and src is
                // pointed at the temp file for the tag soup pass.
                if (null != src) {
                    src.close();
                }
                src = new BufferedInputStream(fis, 8192);
            } catch (Throwable e) {
                // The partial temp output is closed before the fallback; the temp file itself is
                // removed by the outer finally block.
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (Throwable th) {
                        LOGGER.error(th);
                    }
                }
                LOGGER.error("normalizeEnml-failed but continuing with second pass tagsoup", e);
                src.close();
                // The callback supplies a fresh copy of the content, since the caller's stream has
                // already been partly consumed by the failed pass.
                src = ec.getInputStream();
                if (null == src) {
                    throw new IOException("Unable to retrieve content");
                }
            }

            // Runs on either the normalized temp file or the callback's stream, whichever the
            // steps above left in src.
            repairUsingTagSoup(src, dst);
        } catch (Exception e) {
            LOGGER.error("repairEnml", e);
            SystemUtils.reportException(new EnmlRepairFailed(e.toString()));
            throw e;
        } finally {
            // fis is non-null only when normalizing succeeded and the temp file was reopened for
            // reading.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable th) {
                    LOGGER.error(th);
                }
            }
            if (temp != null) {
                try {
                    temp.delete();
                } catch (Throwable th) {
                    LOGGER.error(th);
                }
            }
        }
    }

    @Deprecated
    public static void normalizeEnml(InputStream src, OutputStream dst) throws Exception {
        // Builds the relaxed factory on first use; the relaxed parser tolerates low-level syntax
        // errors that the strict validation parser rejects.
        initRelaxedFactory();

        StringBuilder buffer = new StringBuilder();
        StringBuilder attrsCXData = new StringBuilder();
        StringBuilder prefixSurrogate = new StringBuilder();

        // Receives the start and length of the current text in the parser's char buffer, filled by
        // getTextCharacters.
        int[] tl = new int[2];
        XmlPullParser parser = mXmlParserRelaxedFactory.newPullParser();
        parser.setInput(src, "UTF-8");
        // Gives &nbsp; replacement text, since XML has no such predefined entity and this parser
        // does not process the DOCTYPE.
        parser.defineEntityReplacementText("nbsp", " ");
        int eventType = parser.getEventType();

        // The XML declaration and the ENML2 DOCTYPE are written before any parsed content,
        // whatever the input declared; DOCDECL, comment and processing-instruction events are not
        // copied, since the switch has no case for them.
        dst.write(XML_HEADER_WITH_DOCTYPE);

        done:
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Element names are lowercased; an element named _ is dropped with its
                    // attributes, while its children still pass through.
                    String s = parser.getName().toLowerCase();

                    if (!"_".equals(s)) {
                        dst.write(TAG_START);
                        dst.write(s.getBytes());
                        // attrsCXData is reused by writeAttributes to collect each attribute
                        // value, including bare words merged into it.
                        writeAttributes(parser, dst, buffer, attrsCXData);
                        dst.write(TAG_END);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String ends = parser.getName().toLowerCase();

                    if (!"_".equals(ends)) {
                        dst.write(TAG_CLOSE_START);
                        dst.write(ends.getBytes());
                        dst.write(TAG_END);

                        // Processing stops at the first closing en-note, so anything after it in
                        // the input is discarded.
                        if ((EN_NOTE.equalsIgnoreCase(ends))) {
                            break done;
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                case XmlPullParser.CDSECT:
                    char[] charts = parser.getTextCharacters(tl);
                    buffer.setLength(0);
                    // Text is escaped from the parser's buffer slice given by tl, so markup
                    // characters in text stay text in the output.
                    EvernoteHtml.escapeJavaCharsToXMLText(buffer, null, tl[0], tl[1], charts);
                    dst.write(buffer.toString().getBytes());
                    break;
                case XmlPullParser.ENTITY_REF:
                    charts = parser.getTextCharacters(tl);
                    // hold a lone high surrogate until its low surrogate arrives
                    if ((tl[1] == 1) && Character.isHighSurrogate(charts[tl[0]])) {
                        // For &#xD83D;&#xDE00; the first reference, a single high surrogate, is
                        // held here, and the second appends 0xDE00, so the pair is escaped and
                        // written together.
                        prefixSurrogate.append(charts[tl[0]]);
                        // The token is advanced before continue because continue skips the
                        // nextToken call at the end of the loop.
                        eventType = parser.nextToken();
                        continue;
                    }
                    prefixSurrogate.append(charts, tl[0], tl[1]);
                    char[] chartsWithSurrogateMatches = prefixSurrogate.toString().toCharArray();
                    buffer.setLength(0);
                    // The held surrogate is cleared once used so it is not written again with the
                    // next reference.
                    prefixSurrogate.setLength(0);
                    EvernoteHtml.escapeJavaCharsToXMLText(buffer, null, 0, chartsWithSurrogateMatches.length,
                            chartsWithSurrogateMatches);
                    dst.write(buffer.toString().getBytes());
                    break;
            }
            eventType = parser.nextToken();
        }
    }

    /**
     * Strips invalid characters, runs tag soup and then the custom ENML repair.
     * If the custom repair fails, tag soup is run again on its first-pass output instead.
     *
     * @param in
     * @param out
     * @throws Exception
     */
    @SuppressWarnings("resource")
    public static void repair(InputStream in, OutputStream out, Options repOptions) throws Exception {
        // Runs three passes over temp files: invalid characters are stripped into temp, tag soup
        // writes classicTemp, and repairEnmlInternal writes a memory buffer that is then copied to
        // out. If the last pass fails, tag soup runs again from classicTemp straight into out. Any
        // failure reaching the outer catch is reported as EnmlRepairFailed and rethrown, and
        // classicTemp is deleted in all cases.
        File temp = null;
        File classicTemp = null;
        FileOutputStream classicTempFos = null;
        try {
            temp = Utils.createNewFile("temp_invalid_char_" + Evernote.generateGuid() + ".enml", false);
            // Also closes in, since stripInvalidXmlChars closes the reader that wraps it.
            stripInvalidXmlChars(in, temp);

            InputStream classicTempBis = null;
            try {
                classicTempBis = new FileInputStream(temp);
                classicTempBis = new BufferedInputStream(classicTempBis, 8192);

                // A separate file holds the first tag soup result because the custom pass and its
                // fallback both have to read it from the start.
                classicTemp = Utils.createNewFile("temp_" + Evernote.generateGuid() + "_repair_local.enml", false);
                classicTempFos = new FileOutputStream(classicTemp);
                BufferedOutputStream classicTempBos = new BufferedOutputStream(classicTempFos, 8192);

                BreadcrumbLogger.logEvent("EnmlValidator.repairEnml - repairing using tag soup and saving to a temp file...");
                repairUsingTagSoup(classicTempBis, classicTempBos);
                BreadcrumbLogger.logEvent("EnmlValidator.repairEnml - ... done");

                classicTempBos.flush();
                classicTempFos.getFD().sync();
                // classicTempFos is nulled after closing so the outer finally block does not close
                // it again; it stays non-null only when the first pass failed.
                classicTempFos.close();
                classicTempFos = null;
            } catch (Exception e) {
                // A tag soup failure is logged and rethrown, so the custom pass never reads an
                // incomplete classicTemp.
                LOGGER.error("Something went wrong while using tagsoup... ", e);
                BreadcrumbLogger.logEvent("EnmlValidator.repairEnml - Something went wrong when repairing using tag soup");
                throw e;
            } finally {
                if (classicTempBis != null) {
                    try {
                        classicTempBis.close();
                    } catch (Throwable th) {
                        LOGGER.error(th);
                    }
                }
                try {
                    // The stripped copy is needed only by the first pass, so it is deleted here
                    // whether that pass succeeded or not.
                    temp.delete();
                } catch (Throwable th) {
                    LOGGER.error(th);
                }
            }

            InputStream classicTempRepairBis = null;
            try {
                try {
                    BreadcrumbLogger.logEvent("EnmlValidator.repairEnml - running custom ENML repair procedures...");
                    classicTempRepairBis = new FileInputStream(classicTemp);
                    classicTempRepairBis = new BufferedInputStream(classicTempRepairBis, 8192);
                    // The custom pass writes to a buffer, and out receives data only once it
                    // succeeds; the earlier passes write only to temp files.
                    ByteArrayOutputStream repaired = new ByteArrayOutputStream();
                    // The buffer holds the whole repaired document in memory until it is copied
                    // out in one call.
                    repairEnmlInternal(classicTempRepairBis, repaired, repOptions);
                    repaired.writeTo(out);
                    BreadcrumbLogger.logEvent("EnmlValidator.repairEnml - ... done.");
                } catch (Exception e) {
                    LOGGER.error("... Something went wrong, at least run tag soup.", e);
                    BreadcrumbLogger.logEvent("EnmlValidator.repairEnml - ... Something went wrong, at least run tag soup.");
                    SystemUtils.reportException(new EnmlRepairFailed("repairENMLInternal failed!!!!! ", e));
                    // The fallback reads classicTemp again from the start, since the custom pass
                    // may have stopped anywhere in it.
                    InputStream fallbackBis = new BufferedInputStream(new FileInputStream(classicTemp), 8192);
                    try {
                        // If this second tag soup pass fails too, its exception reaches the outer
                        // catch and is reported as a complete failure.
                        repairUsingTagSoup(fallbackBis, out);
                    } finally {
                        fallbackBis.close();
                    }
                    BreadcrumbLogger.logEvent("EnmlValidator.repairEnml - ... done.");
                }
            } finally {
                if (classicTempRepairBis != null) {
                    try {
                        classicTempRepairBis.close();
                    } catch (Throwable th) {
                        LOGGER.error(th);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("repairEnml", e);
            SystemUtils.reportException(new EnmlRepairFailed("EnmlValidator.repairENML failed completely!", e));
            throw e;
        } finally {
            if (classicTempFos != null) {
                try {
                    classicTempFos.close();
                } catch (Throwable th) {
                    LOGGER.error(th);
                }
            }
            if (classicTemp != null) {
                try {
                    classicTemp.delete();
                } catch (Throwable th) {
                    LOGGER.error(th);
                }
            }
        }
    }

    /**
     * The character scan runs first; when it finds a bad character the parser is never started,
     * and the failure is reported only when revalidate is true. Otherwise the stream overload
     * parses the file through a buffer of INPUT_BUFFER_SIZE bytes.
     */
    public static boolean isValidEnml(File file, boolean revalidate)
            throws Exception {
        // check for invalid xml characters
        if (hasInvalidXmlCharacters(file)) {
            LOGGER.error("isValidEnml() has invalid xml characters");
            if (revalidate) {
                SystemUtils.reportException(new EnmlReValidationFailed("isValidEnml() has invalid xml characters"));
            }
            return false;
        }
        boolean result;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis, INPUT_BUFFER_SIZE);
            result = isValidEnml(bis, revalidate);
        } finally {
            // Closing errors are logged so they cannot hide the result or an exception from
            // validation.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Throwable th) {
                LOGGER.error("", th);
            }
        }
        return result;
    }

    /**
     * Validates an ENML stream.
     *
     * @param in ENML to validate
     * @return false if the stream is not a valid ENML document
     * @throws Exception
     */
    public static boolean isValidEnml(InputStream in, boolean revalidate)
            throws Exception {
        // Only XmlPullParserException counts as invalid ENML and turns into false; I/O and other
        // exceptions propagate to the caller.
        boolean enml2;
        try {
            // Double-checked creation: the volatile field is read once outside the lock and again
            // inside it, so concurrent first calls build a single factory.
            if (mXmlParserFactory == null) {
                synchronized (EnmlValidator.class) {
                    if (mXmlParserFactory == null) {
                        mXmlParserFactory = XmlPullParserFactory.newInstance();
                    }
                }
            }
            XmlPullParser parser = mXmlParserFactory.newPullParser();
            parser.setInput(in, "UTF-8");
            // Gives &nbsp; replacement text so it parses instead of failing as an undefined
            // entity.
            parser.defineEntityReplacementText("nbsp", " ");
            int eventType = parser.getEventType();
            boolean encounteredEnd = false;
            enml2 = false;
            boolean encounteredDecl = false;
            boolean encounteredRoot = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // After </en-note> only ignorable whitespace is accepted; any other event, such as
                // a comment or a second element, makes the document invalid.
                if (encounteredEnd) {
                    // only ignorable whitespace may follow </en-note>
                    if (eventType != XmlPullParser.IGNORABLE_WHITESPACE) {
                        throw new XmlPullParserException("Something after en-note");
                    }
                    eventType = parser.nextToken();
                    continue;
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Send element name to checkers
                        String elemName = parser.getName();
                        // The DOCTYPE must come before the first element; a document that starts
                        // straight with <en-note> is rejected here.
                        if (!encounteredDecl) {
                            throw new XmlPullParserException("Document is invalid: no grammar found.");
                        }
                        // Whitelist checks apply only when the DOCTYPE named the ENML2 DTD; with
                        // any other DOCTYPE every tag and attribute name is accepted.
                        if (enml2 && !isValidEnml2Tag(elemName)) {
                            throw new XmlPullParserException("Undeclared tag: " + elemName);
                        }
                        // The root element may only be <en-note> so it must match the DOCTYPE element
                        if (!encounteredRoot && enml2) {
                            // Only the first element is checked as root; encounteredRoot then
                            // skips this test for every later element.
                            if (!EN_NOTE.equals(elemName.trim())) {
                                throw new XmlPullParserException("Document root element must match DOCTYPE root \"en-note\".");
                            }
                            encounteredRoot = true;
                        }
                        // Send attributes to checkers
                        if ("a".equals(elemName)) {
                            // Only the first href attribute of an a element is checked. Values
                            // starting with # are in-document anchors and skip URL validation, and
                            // a null result from cleanString is skipped too.
                            for (int i = 0, len = parser.getAttributeCount(); i < len; i++) {
                                if ("href".equals(parser.getAttributeName(i).toLowerCase())) {
                                    String hrefVal = parser.getAttributeValue(i);
                                    String cleanHrefValue = EDAMUtil.cleanString(hrefVal);
                                    if ((cleanHrefValue != null) && !cleanHrefValue.startsWith("#")) {
                                        if (!URLValidator.isValidURL(cleanHrefValue)) {
                                            throw new XmlPullParserException("Invalid a href attribute:" + hrefVal);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // Attribute values are checked with the String overload of
                        // hasInvalidXmlCharacters, which uses XML_INVALID_CHARS.
                        int attrCount = parser.getAttributeCount();
                        for (int i = 0; i < attrCount; ++i) {
                            String aname = parser.getAttributeName(i);
                            if (enml2 && !isValidEnml2Attribute(elemName, aname)) {
                                throw new XmlPullParserException("Undeclared attribute: " + aname +
                                        " on element " + elemName);
                            }
                            String aval = parser.getAttributeValue(i);
                            if (hasInvalidXmlCharacters(aval)) {
                                throw new XmlPullParserException("An invalid XML character was found in the value of attribute " + parser.getAttributeName(i));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Any closing en-note, nested or not, switches the loop into the
                        // trailing-whitespace-only state.
                        if (EN_NOTE.equals(parser.getName())) {
                            encounteredEnd = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                    case XmlPullParser.CDSECT:
                    case XmlPullParser.ENTITY_REF:
                        // Send text to checkers
                        if (hasInvalidXmlCharacters(parser.getText())) {
                            throw new XmlPullParserException("An invalid XML character was found in the content.");
                        }
                        break;
                    case XmlPullParser.DOCDECL:
                        // enml2 is recomputed from each DOCTYPE text and is true only when that
                        // text contains ENML2_DTD_DECL.
                        LOGGER.debug("DOCDECL = " + parser.getText());
                        // check to see if recognized enml2 DTD
                        enml2 = parser.getText().contains(ENML2_DTD_DECL);
                        encounteredDecl = true;
                        break;
                    case XmlPullParser.PROCESSING_INSTRUCTION:
                        if (XML_PROCESSING_INSTRUCTION.matcher(parser.getText()).matches()) {
                            throw new XmlPullParserException("The processing instruction target matching \"[xX][mM][lL]\" is not allowed.");
                        }
                        break;
                }
                eventType = parser.nextToken();
            }
            // Reaching the end of input without a closing en-note means the document is truncated
            // or has another root.
            if (!encounteredEnd) {
                throw new XmlPullParserException("ENML document didn't end with matching <en-note> tag");
            }
        } catch (XmlPullParserException e) {
            // The revalidate flag only picks which exception type is reported; the result is false
            // either way.
            if (revalidate) {
                SystemUtils.reportException(new EnmlReValidationFailed(e.toString()));
            } else {
                SystemUtils.reportException(new EnmlValidationFailed(e.toString()));
            }
            BreadcrumbLogger.logEvent("isValidEnml ENML is invalid! error = " + e.toString());
            LOGGER.error("isValidEnml", e);
            return false;
        }
        return true;
    }

    public static void throwIfInternal(EmptyStackException e) {
        // Internal builds rethrow, which aborts the repair pass; other builds report a
        // DataLossException and return, and repairEnmlInternal then goes on with a null tag.
        if (Global.features().isInternalBuild()) {
            throw e;
        } else {
            SystemUtils.reportException(new DataLossException(e));
        }
    }

    /**
     * Create the XMLPullParserFactory - not validating, not namespace aware,
     * not processing the DOCTYPE declaration and in relaxed mode.
     *
     * @throws Exception on failure to create PullParserFactory
     */
    public static void initRelaxedFactory() throws Exception {
        // Uses the same double-checked lazy creation as the strict factory; normalizeEnml and
        // repairEnmlInternal both call this before asking for a parser.
        if (mXmlParserRelaxedFactory == null) {
            synchronized (EnmlValidator.class) {
                if (mXmlParserRelaxedFactory == null) {
                    mXmlParserRelaxedFactory = XmlPullParserFactory.newInstance();
                    mXmlParserRelaxedFactory.setValidating(false);
                    mXmlParserRelaxedFactory.setNamespaceAware(false);
                    // don't resolve the doctype declaration as an external entity
                    mXmlParserRelaxedFactory.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
                    //the parser will be lax about low level syntax error, but follow syntax otherwise.
                    mXmlParserRelaxedFactory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
                }
            }
        }
    }

    /**
     * Searched for as a substring of the DOCDECL text to decide ENML2 mode, and written into the
     * DOCTYPE headers below.
     */
    public static final String ENML2_DTD_DECL = "http://xml.evernote.com/pub/enml2.dtd";

    /**
     * Buffer size for isValidEnml(File): 32 * 1024 = 32768 bytes.
     */
    public static final int INPUT_BUFFER_SIZE = 32 * 1024;

    /**
     * Output fragments are kept as bytes so the writers can put them straight on an OutputStream;
     * they hold only ASCII, so the default charset gives the same bytes.
     */
    public static final byte[] TAG_START = "<".getBytes();
    public static final byte[] TAG_END = ">".getBytes();
    public static final byte[] TAG_CLOSE_START = "</".getBytes();
    public static final byte[] TAG_CLOSE_END = "/>".getBytes();
    public static final byte[] SPACE = " ".getBytes();
    public static final byte[] ATTR_VAL_START = "=\"".getBytes();
    public static final byte[] ATTR_VAL_END = "\"".getBytes();

    /**
     * Declaration plus ENML2 DOCTYPE, written first by normalizeEnml.
     */
    public static final byte[] XML_HEADER_WITH_DOCTYPE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".concat("<!DOCTYPE en-note SYSTEM \"").concat(ENML2_DTD_DECL).concat("\">").getBytes();
    /**
     * Declaration only; repairEnmlInternal writes this first and adds a DOCTYPE later, either
     * echoed from the input or ENML2_DTD_DECL_FULL.
     */
    public static final byte[] XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes();
    /**
     * Written by repairEnmlInternal just before a first element that is not en-note, which makes
     * that element a child of this en-note.
     */
    public static final byte[] ENML_HEADER = "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">".getBytes();
    /**
     * Closes the en-note that ENML_HEADER may have opened, when repairEnmlInternal never wrote a
     * closing tag itself.
     */
    public static final byte[] ENML_FOOTER = "</en-note>".getBytes();

    /**
     * Used to rebuild a parsed DOCDECL: this prefix, a space, the parser's DOCDECL text and
     * TAG_END.
     */
    public static final byte[] DOCTYPE_START = "<!DOCTYPE".getBytes();
    /**
     * Inserted by repairEnmlInternal when the first element arrives and no DOCTYPE has been seen.
     */
    public static final byte[] ENML2_DTD_DECL_FULL = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">".getBytes();

    public static final String EN_NOTE = "en-note";
    public static final String SPACE_STR = " ";

    /**
     * Volatile so the double-checked creation publishes a fully built factory to other threads;
     * this strict factory serves isValidEnml.
     */
    public static volatile XmlPullParserFactory mXmlParserFactory;
    /**
     * Relaxed factory shared by normalizeEnml and repairEnmlInternal, created by
     * initRelaxedFactory.
     */
    public static volatile XmlPullParserFactory mXmlParserRelaxedFactory;

    public static boolean hasInvalidXmlCharacters(String val) {
        // Searches for any code point outside the XML character set; an empty string returns
        // false.
        if (XML_INVALID_CHARS.matcher(val).find()) {
            return true;
        }
        return false;
    }

    /**
     * Streams the input through the relaxed parser and rewrites it as ENML, keeping open elements
     * on the tags stack so end tags can be dropped along with their dropped start tags. For
     * example, with default options, an input of one whitelisted element other than en-note and
     * br, holding text and with no DOCTYPE, comes out as XML_HEADER, ENML2_DTD_DECL_FULL,
     * ENML_HEADER, the element with its escaped text, and ENML_FOOTER. The loop stops after the
     * closing root en-note, so trailing input is ignored.
     */
    public static void repairEnmlInternal(InputStream in, OutputStream out, Options repOptions) throws Exception {
        initRelaxedFactory();

        // Undeclared tags and attributes are removed only when this is true and the document
        // counts as ENML2.
        final boolean repairTags = !repOptions.doNotDropNonEnmlTags;
        boolean enml2 = repOptions.assumeEnml2;

        StringBuilder buffer = new StringBuilder();
        int[] tl = new int[2];

        StringBuilder prefixSurrogate = new StringBuilder();

        // Open the document and don't do any of the DTD validation because we are attempting to fix ENML here
        XmlPullParser parser = mXmlParserRelaxedFactory.newPullParser();
        parser.setInput(in, "UTF-8");
        parser.defineEntityReplacementText("nbsp", " ");
        int eventType = parser.getEventType();
        // Start tags that are not empty-element tags push an entry, dropped elements included;
        // each END_TAG pops one entry and reads its invalid flag to decide whether the end tag is
        // dropped.
        final Stack<Tag> tags = new Stack<>();

        boolean finished = false;
        boolean encounteredRoot = false;
        boolean encounteredDecl = false;

        out.write(XML_HEADER);

        while ((eventType != XmlPullParser.END_DOCUMENT) && !finished) {
            // tag holds the entry popped by an END_TAG; it stays null for other events and after
            // an empty-stack pop in non-internal builds.
            Tag tag = null;

            switch (eventType) {
                case XmlPullParser.START_TAG:

                    String elementName = parser.getName().toLowerCase();
                    boolean isRscMissing = false;

                    try {
                        // The DOCTYPE is added lazily at the first element, since a DOCDECL in the
                        // input would come before it; adding it also switches ENML2 mode on.
                        if (!encounteredDecl && repOptions.outputCompleteEnml) {
                            BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - DTD declaration was not found! Adding in the ENML2 decl");
                            out.write(ENML2_DTD_DECL_FULL);
                            enml2 = true;
                            encounteredDecl = true;
                        }
                        // The break leaves the switch without writing the start tag, but the
                        // finally block still pushes an entry; the element's text children are
                        // still written, and its end tag is dropped by the name check in END_TAG.
                        if (repairTags && enml2 && !isValidEnml2Tag(elementName)) {
                            BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - dropping undeclared element " + elementName);
                            break;
                        }
                        // The root element may only be <en-note> so we need to correct for that
                        if (enml2) {
                            // The first element kept is the root; if it is not en-note and
                            // complete output is wanted, ENML_HEADER goes out first so the element
                            // is nested inside it.
                            if (!encounteredRoot) {
                                if (!EN_NOTE.equals(elementName) && repOptions.outputCompleteEnml) {
                                    BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - root element is NOT <en-note>. Adding it.");
                                    out.write(ENML_HEADER);
                                }
                                encounteredRoot = true;
                            } else if (EN_NOTE.equals(elementName)) {
                                // A second en-note is dropped; its entry is still pushed, so at
                                // its END_TAG the stack is not empty and that closing tag is
                                // dropped too. For <en-note><en-note>x</en-note></en-note> the
                                // inner end leaves one entry, and the outer end empties the stack
                                // and writes the only </en-note>.
                                BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - already within <en-note>, but encountered another one. Drop it.");
                                break;
                            }
                        }

                        boolean encounteredRsc = false;
                        // Only en-media elements are checked, and only against their first hash
                        // attribute.
                        for (int i = 0, len = parser.getAttributeCount(); i < len; i++) {
                            if ("en-media".equals(elementName)
                                    && repOptions.removeResources != null
                                    && !repOptions.removeResources.isEmpty()) {
                                if ("hash".equals(parser.getAttributeName(i).toLowerCase())) {
                                    String hash = parser.getAttributeValue(i);
                                    if (hash != null && repOptions.removeResources.contains(hash)) {
                                        encounteredRsc = true;
                                        BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - dropping missing resource reference in note, hash: " + hash);
                                    }
                                    break;
                                }
                            }
                        }
                        // isRscMissing keeps the finally block from pushing a second entry; an
                        // element with a body gets an invalid entry so its end tag is skipped,
                        // while an empty one pushes nothing.
                        if (encounteredRsc) {
                            isRscMissing = true;
                            // if this element has a body we need to ensure nested end tag is also dropped
                            if (!parser.isEmptyElementTag()) {
                                tags.add(new Tag(elementName, true));
                                break;
                            }
                            // if it is an empty tag we can just ignore it
                            break;
                        }

                        out.write(TAG_START);
                        out.write(elementName.getBytes());

                        int len = parser.getAttributeCount();
                        for (int i = 0; i < len; ++i) {
                            String an = parser.getAttributeName(i).toLowerCase();
                            String av = parser.getAttributeValue(i);

                            // Attribute filtering uses the same ENML2 and repairTags conditions as
                            // tag filtering.
                            if (enml2 && (repairTags && !isValidEnml2Attribute(elementName, an))) {
                                BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - dropping undeclared attribute " + an + " of element " + elementName);
                                continue;
                            }

                            out.write(SPACE);
                            out.write(an.getBytes());
                            out.write(ATTR_VAL_START);
                            String hyperlinkValue = null;
                            // Only an a element's href is checked; cleanString's result serves the
                            // check only, and the written value stays av unless it is replaced.
                            if ("a".equals(elementName) && "href".equals(an)) {
                                hyperlinkValue = EDAMUtil.cleanString(av);
                            }

                            // A null cleaned value or one starting with # is kept as it is; any
                            // other value that URLValidator rejects is written as #.
                            if ((hyperlinkValue != null) && (!hyperlinkValue.startsWith("#")) && (!URLValidator.isValidURL(hyperlinkValue))) {
                                av = "#";
                                BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - invalid a href value, replacing with #");
                            }

                            // Escape the characters of the attribute value
                            buffer.setLength(0);
                            // Values are escaped so quotes and markup characters cannot end the
                            // attribute early.
                            char[] charts = av.toCharArray();
                            EvernoteHtml.escapeJavaCharsToXMLText(buffer, null, 0, charts.length, charts);
                            out.write(buffer.toString().getBytes());

                            out.write(ATTR_VAL_END);
                        }

                        // br is written self-closed as <br />, and its END_TAG is dropped below,
                        // so it never stays open in the output.
                        if (elementName.equals("br")) {
                            BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - self closing br tag");
                            out.write(SPACE);
                            out.write(TAG_CLOSE_END);
                        } else {
                            out.write(TAG_END);
                        }
                    } finally {
                        // Runs on every path out of the try block, including the breaks for
                        // dropped elements, so those elements get an entry too; a missing resource
                        // is skipped because it was pushed above or needs no entry.
                        if (!isRscMissing && !parser.isEmptyElementTag()) {
                            tags.add(new Tag(elementName));
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                case XmlPullParser.CDSECT:
                    // tl gets the start and length of the text within the parser's buffer.
                    char[] charts = parser.getTextCharacters(tl);
                    buffer.setLength(0);
                    EvernoteHtml.escapeJavaCharsToXMLText(buffer, null, tl[0], tl[1], charts);
                    out.write(buffer.toString().getBytes());
                    break;
                case XmlPullParser.ENTITY_REF:
                    charts = parser.getTextCharacters(tl);

                    // hold a lone high surrogate until its low surrogate arrives
                    if ((tl[1] == 1) && Character.isHighSurrogate(charts[tl[0]])) {
                        // A lone high surrogate from a character reference waits in
                        // prefixSurrogate for the next reference; continue must advance the token
                        // itself because it skips the nextToken call at the end of the loop.
                        prefixSurrogate.append(charts[tl[0]]);
                        eventType = parser.nextToken();
                        continue;
                    }
                    // A held high surrogate is discarded unless this reference is exactly one low
                    // surrogate; for &#xD83D;&amp; the high half is dropped and only & is escaped
                    // and written.
                    if ((prefixSurrogate.length() == 1) && Character.isHighSurrogate(prefixSurrogate.charAt(0))) {
                        if ((tl[1] != 1) || !Character.isLowSurrogate(charts[tl[0]])) {
                            prefixSurrogate.setLength(0);
                        }
                    } else if ((tl[1] == 1) && Character.isLowSurrogate(charts[tl[0]])) {
                        // drop a low surrogate without a preceding high surrogate
                        eventType = parser.nextToken();
                        continue;
                    }

                    // With a held high surrogate and a matching low one, both halves are escaped
                    // together, so the pair yields one character.
                    prefixSurrogate.append(charts, tl[0], tl[1]);
                    char[] chartsWithSurrogateMatches = prefixSurrogate.toString().toCharArray();

                    prefixSurrogate.setLength(0);
                    buffer.setLength(0);
                    EvernoteHtml.escapeJavaCharsToXMLText(buffer, null, 0, chartsWithSurrogateMatches.length, chartsWithSurrogateMatches);
                    out.write(buffer.toString().getBytes());
                    break;
                case XmlPullParser.END_TAG:
                    String endtag = parser.getName().toLowerCase();
                    try {
                        // An end tag with no open entry either aborts in internal builds or
                        // continues with tag null.
                        tag = tags.pop();
                    } catch (EmptyStackException e) {
                        throwIfInternal(e);
                    }

                    // End tags are dropped by name under the same conditions as start tags, so a
                    // dropped element loses both of its tags.
                    if ((!repOptions.doNotDropNonEnmlTags && enml2) && !isValidEnml2Tag(endtag)) {
                        BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - dropping invalid end tag: " + endtag);
                    } else if (tag != null && tag.invalid) {
                        // The end tag of a removed en-media element is dropped through the invalid
                        // entry pushed at its start.
                        BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - dropping end tag: " + tag + "/" + endtag);
                    } else {
                        endtag = parser.getName().toLowerCase();
                        // The br start tag was already self-closed, so writing this end tag would
                        // close it twice.
                        if (endtag.equals("br")) {
                            BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - dropping end br tag: " + tag + "/" + endtag);
                        } else if (!EN_NOTE.equalsIgnoreCase(endtag)) {
                            out.write(TAG_CLOSE_START);
                            out.write(endtag.getBytes());
                            out.write(TAG_END);
                        } else if (tags.empty()) {
                            // A closing en-note is written only when it empties the stack, that
                            // is, when it closes the outermost en-note; writing it ends the loop.
                            out.write(TAG_CLOSE_START);
                            out.write(endtag.getBytes());
                            out.write(TAG_END);
                            finished = true;
                        }
                    }
                    break;
                case XmlPullParser.DOCDECL:
                    final String docdecl = parser.getText();
                    // enml2 is only ever switched on here, never off, so assumeEnml2 survives a
                    // non-ENML2 DOCTYPE; with such a DOCTYPE and assumeEnml2 false, no DOCTYPE is
                    // added and no filtering or root wrapping happens.
                    if (docdecl.contains(ENML2_DTD_DECL)) {
                        BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - document is ENML2");
                        enml2 = true;
                    }
                    // The parser's DOCDECL text lacks the <!DOCTYPE prefix and the closing
                    // bracket, so both are written around it.
                    out.write(DOCTYPE_START);
                    out.write(SPACE);
                    out.write(docdecl.getBytes());
                    out.write(TAG_END);
                    encounteredDecl = true;
                    break;
                case XmlPullParser.PROCESSING_INSTRUCTION:
                    // PIs are things like <?xml ... ?>. Skip.
                    break;
                case XmlPullParser.START_DOCUMENT:
                    // skip it because we already wrote the header
                    break;
                // Comments and ignorable whitespace fall here and are not written.
                default:
                    break;
            }

            eventType = parser.nextToken();
        }

        // Runs when the input ended before a closing root en-note; open elements other than
        // en-note are not closed here.
        if (!finished && repOptions.outputCompleteEnml) {
            BreadcrumbLogger.logEvent("EnmlValidator.repairEnmlInternal - document did NOT end with <en-note>. Add it.");
            out.write(ENML_FOOTER);
        }
    }

    /**
     * TagSoupParser related magic things.
     */
    private static final String TAGSOUP_SCHEMA_PROPERTY = "http://www.ccil.org/~cowan/tagsoup/properties/schema";
    private static final String TAGSOUP_LEXICAL_HANDLER_PROPERTY = "http://xml.org/sax/properties/lexical-handler";

    /**
     * Parses the bytes as UTF-8 HTML with TagSoup's HTML schema and writes well-formed XML through
     * XMLWriter into out. The XMLWriter is also set as the lexical handler, so comments and CDATA
     * reported by the parser reach the output as well.
     */
    public static void repairUsingTagSoup(InputStream in, OutputStream out)
            throws Exception {

        // Invoke TagSoupParser

        Parser p = new Parser();
        HTMLSchema schema = new HTMLSchema();

        // Output characters are encoded as UTF-8 by this writer, matching the input encoding set
        // on the InputSource.
        OutputStreamWriter streamWriter = new OutputStreamWriter(out, "UTF-8");
        XMLWriter writer = new XMLWriter(streamWriter);

        writer.setOutputProperty("encoding", "UTF-8");

        p.setContentHandler(writer);
        p.setProperty(TAGSOUP_LEXICAL_HANDLER_PROPERTY, writer);
        p.setProperty(TAGSOUP_SCHEMA_PROPERTY, schema);

        InputSource is = new InputSource();
        is.setByteStream(in);
        is.setEncoding("UTF-8");

        p.parse(is);
    }

    public static boolean isValidEnml2Attribute(String tag, String attName) {
        // A null tag or attribute name returns false; names are trimmed, and lookups are
        // case-sensitive, so repairEnmlInternal lowercases names before calling.
        if (tag == null || attName == null) {
            return false;
        }
        tag = tag.trim();
        attName = attName.trim();
        boolean result = false;
        // ENML2_DTD_SIMPLE_MAP maps each allowed element to its allowed attribute names; an
        // element missing from the map allows no attributes.
        Set<String> attributes = EnmlConstants.ENML2_DTD_SIMPLE_MAP.get(tag);
        if (attributes != null) {
            result = attributes.contains(attName);
        }
        return result;
    }

    public static boolean isValidEnml2Tag(String tag) {
        // A name counts as a valid tag exactly when, after trimming, it is a key of
        // ENML2_DTD_SIMPLE_MAP.
        if (tag == null) {
            return false;
        }
        tag = tag.trim();
        return EnmlConstants.ENML2_DTD_SIMPLE_MAP.containsKey(tag);
    }

    // carefully escape the attributes
    public static void writeAttributes(XmlPullParser parser, OutputStream out,
                                       StringBuilder buffer, StringBuilder charBuilder) throws IOException {
        // Writes attributes from the relaxed parser, merging a bare attribute whose name equals
        // its value into the previous attribute's value, with a space between. Attributes
        // class="big" then red="red" come out as class="big red". Each value waits in charBuilder
        // and is escaped and written only when the next real attribute or the end of the list
        // closes it.
        String attrName;
        String attrVal;
        String lastAttrName = null;

        int attrCount = parser.getAttributeCount();

        charBuilder.setLength(0);
        for (int i = 0; i < attrCount; ++i) {
            attrName = parser.getAttributeName(i);
            attrVal = parser.getAttributeValue(i);

            // An attribute named _ is skipped and does not change lastAttrName, so a bare word
            // after it still joins the attribute before it.
            if (attrName.equals("_")) {
                // we just ignore this invalid attribute
                continue;
            }

            if (attrName.equals(attrVal)) {
                // With no earlier attribute, a bare name-equals-value attribute becomes an
                // attribute of its own.
                if (lastAttrName != null) {
                    // append to the value of the previous attribute
                    charBuilder.append(SPACE_STR);
                    charBuilder.append(attrVal);
                    continue;
                } else {
                    charBuilder.append(attrVal);
                }
            } else {
                if (lastAttrName == null) {
                    charBuilder.append(attrVal);
                } else {
                    buffer.setLength(0);
                    char[] charts = charBuilder.toString().toCharArray();

                    out.write(SPACE);
                    out.write(lastAttrName.getBytes());
                    out.write(ATTR_VAL_START);
                    EvernoteHtml.escapeJavaCharsToXMLText(buffer, null, 0, charts.length, charts);
                    out.write(buffer.toString().getBytes());
                    out.write(ATTR_VAL_END);

                    charBuilder.setLength(0);
                    charBuilder.append(attrVal);
                }
            }
            lastAttrName = attrName;
        }

        // The last collected attribute is still pending after the loop; with no attributes, or
        // only _ ones, nothing is written.
        if (lastAttrName != null) {
            buffer.setLength(0);
            char[] charts = charBuilder.toString().toCharArray();

            out.write(SPACE);
            out.write(lastAttrName.getBytes());
            out.write(ATTR_VAL_START);
            EvernoteHtml.escapeJavaCharsToXMLText(buffer, null, 0, charts.length, charts);
            out.write(buffer.toString().getBytes());
            out.write(ATTR_VAL_END);
        }
    }

    /**
     * Entry on repairEnmlInternal's open-element stack.
     */
    private static class Tag {

        public Tag(String name) {
            this.name = name;
        }

        public Tag(String name, boolean invalid) {
            this.name = name;
            // invalid is true only for a removed en-media element that has a body, marking its end
            // tag to be dropped.
            this.invalid = invalid;
        }

        public String name;
        public boolean invalid;
    }

    /**
     * Supplies the content again for repairAfterPossibleTagSoupFailure when normalizing fails; a
     * null stream makes that method throw IOException.
     */
    public static interface IErrorCallback {

        InputStream getInputStream();
    }
}
