/*
 * Rewrites pasted clipboard HTML into note-ready markup on a background thread. A first
 * pull-parser pass sorts img and object tags into three lists by their src, and repairs the markup
 * once through EnmlValidator if parsing fails. Sources from the app's own content providers become
 * attachments directly. Remote URLs are downloaded in parallel to temp files, with a latch awaited
 * before continuing, and file sources are copied to temp files. A second pass over the same bytes
 * swaps known src values for attachment URIs, adds hash, id and class attributes, converts note
 * links and drops internal attributes, and subclasses receive the Result in onPostExecute.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.edam.note.repair.EnmlValidator;
import com.evernote.android.permission.sharing.SharingContentProvider;
import com.evernote.client.AppAccount;
import com.evernote.client.downloadmanager.IDownloadNotification;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NoteLinkConverter;
import com.evernote.note.composer.richtext.EvernoteHtml;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FileUtils;
import com.evernote.util.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Subclasses supply only onPostExecute; doInBackground works entirely from the fields the
 * constructor sets.
 */
public abstract class SanitizeClipboardTask extends AsyncTask<Void, Void, SanitizeClipboardTask.Result> {
    public static final Logger LOGGER = Logger.getLogger(SanitizeClipboardTask.class);

    /**
     * Codes stored in Result.error; a Result nobody marks keeps the int default 0, which none of
     * these use.
     */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_GENERAL = 2;
    public static final int ERROR_EMPTY = 3;

    public AppAccount mAccount;
    public Context mContext;
    public String mInputHtml;
    /**
     * Null when creating or configuring the factory failed in the constructor, in which case
     * doInBackground returns ERROR_GENERAL with the input unchanged.
     */
    public XmlPullParserFactory mXmlParserFactory;

    /**
     * Byte fragments written straight into the output stream by findAndReplaceSrcUrls to rebuild
     * tags and attributes; like the other getBytes calls here they use the platform default
     * charset.
     */
    public static final byte[] TAG_START = "<".getBytes();
    public static final byte[] TAG_END = ">".getBytes();
    public static final byte[] TAG_CLOSE_START = "</".getBytes();
    public static final byte[] TAG_CLOSE_END = "/>".getBytes();
    public static final byte[] SPACE = " ".getBytes();
    public static final byte[] ATTR_VAL_START = "=\"".getBytes();
    public static final byte[] ATTR_VAL_END = "\"".getBytes();
    /**
     * Used both to read attributes in the first pass and to write them in the second.
     */
    private static final String HASH = "hash";
    private static final String ID = "id";
    private static final String CLASS = "class";

    private static final String CLASS_EN_MEDIA = "en-media";

    /**
     * Read into AttachmentTag during the first pass, then removed from the rewritten markup by
     * isInternalAttr.
     */
    private static final String ATTR_FILENAME = "filename";
    private static final String ATTR_FILESIZE = "filesize";
    private static final String ATTR_ATTACHMENT_TYPE = "attachment_type";

    @Retention(RetentionPolicy.SOURCE)
    public @interface Error {}

    /**
     * outputHtml starts as the input, so an early return or failed rewrite still hands usable HTML
     * back; attachments gathers provider, downloaded and copied files alike.
     */
    public static class Result {
        public int error;
        public String outputHtml = "";
        public List<Attachment> attachments = new ArrayList<>();

        public String getHtml() {
            return outputHtml;
        }

        public List<Attachment> getAttachments() {
            return attachments;
        }
    }

    public SanitizeClipboardTask(AppAccount account, String inputHtml) {
        mContext = Evernote.getEvernoteApplicationContext();
        mAccount = account;
        mInputHtml = inputHtml;
        try {
            mXmlParserFactory = XmlPullParserFactory.newInstance();
            // Relaxed mode lets the Android pull parser accept markup that is not strict XML,
            // which pasted HTML often is.
            mXmlParserFactory.setFeature(Xml.FEATURE_RELAXED, true);
        } catch (XmlPullParserException e) {
            // The factory stays null here, which doInBackground checks before any parsing.
            LOGGER.error(e);
        }
    }

    @Override
    public Result doInBackground(Void... params) {
        Result res = new Result();
        res.outputHtml = mInputHtml;

        try {
            if (TextUtils.isEmpty(mInputHtml)) {
                res.error = ERROR_EMPTY;
                LOGGER.debug("input HTML is empty");
                return res;
            }

            if (mXmlParserFactory == null) {
                res.error = ERROR_GENERAL;
                LOGGER.debug("pull parser is null");
                return res;
            }

            // Both passes parse this byte form, and findResourceUrls may replace it with repaired
            // markup so the second pass sees the same tags the first collected.
            byte[] byteHtml = mInputHtml.getBytes();
            List<AttachmentTag> publicAttachmentTags = new ArrayList<>();
            List<AttachmentTag> evernoteAttachmentTags = new ArrayList<>();
            List<AttachmentTag> localAttachmentTags = new ArrayList<>();

            try {
                // If this throws, byteHtml keeps the original bytes and any tags already added
                // stay in the lists.
                byteHtml = findResourceUrls(byteHtml,
                        publicAttachmentTags,
                        evernoteAttachmentTags,
                        localAttachmentTags,
                        true);
            } catch (Exception e) {
                LOGGER.error("Failed to parse out src urls, continuing with whatever we have at least.", e);
                SystemUtils.reportException(e);
                res.error = ERROR_GENERAL;
            }

            // Sources from the app's own providers need no copy and become attachments as they
            // are.
            for (AttachmentTag evernoteAttachment : evernoteAttachmentTags) {
                res.attachments.add(new Attachment(mContext, Uri.parse(evernoteAttachment.src), evernoteAttachment.mimeType));
            }

            // Maps every remote or local src to the attachment that replaces it during the second
            // pass.
            Map<String, Attachment> publicUrlToAttachment = new HashMap<>();
            // One count per remote tag. Each tag must count down exactly once, in the callback's
            // finally or in the catch when starting the download fails, or await never returns;
            // with no remote tags the count is 0 and await returns at once.
            CountDownLatch downloadLatch = new CountDownLatch(publicAttachmentTags.size());
            for (final AttachmentTag publicAttachment : publicAttachmentTags) {
                try {
                    final File bigTemp = createTempFileWithExtension(publicAttachment);
                    mAccount.downloadManager().startAsyncDownloadExternalUrl(Uri.parse(publicAttachment.src),
                            bigTemp.getPath(),
                            new IDownloadNotification() {
                                @Override
                                public void notifyEvent(Uri externalUrl, int event, Object data, long args, Object[] extended) {
                                    try {
                                        // Only event 20 with a positive args counts as success;
                                        // event 22 sets ERROR_NETWORK and any other failure
                                        // ERROR_GENERAL. The early return still passes through
                                        // finally, so the latch is counted down.
                                        if (event != 20 || args <= 0) {
                                            res.error = event == 22 ? ERROR_NETWORK : ERROR_GENERAL;
                                            return;
                                        }

                                        // A type attribute from the tag wins; otherwise the first
                                        // extended value is used when it is a non-empty String.
                                        String mimeType = publicAttachment.mimeType;
                                        if (TextUtils.isEmpty(mimeType)) {
                                            if (extended != null && extended.length >= 1 && extended[0] instanceof String) {
                                                String possible = (String) extended[0];
                                                if (!TextUtils.isEmpty(possible)) {
                                                    mimeType = possible;
                                                }
                                            }
                                        }
                                        Attachment attachment = new Attachment(mContext,
                                                Uri.fromFile(bigTemp),
                                                mimeType);

                                        // Don't add 0 length attachments
                                        if (attachment.mLength != 0) {
                                            // The callback is invoked by the download manager
                                            // rather than this loop, so the shared list and map
                                            // are updated under their own locks.
                                            synchronized (res.attachments) {
                                                res.attachments.add(attachment);
                                            }

                                            //keep a map of src urls to attachment objects, so that we can later replace them
                                            synchronized (publicUrlToAttachment) {
                                                publicUrlToAttachment.put(publicAttachment.src, attachment);
                                            }

                                            LOGGER.debug("download complete");
                                        } else {
                                            LOGGER.error("File length is 0");
                                        }
                                    } catch (IOException e) {
                                        LOGGER.error("Failed to read attachment", e);
                                    } finally {
                                        downloadLatch.countDown();
                                    }
                                }

                            }, null, null);
                } catch (Exception e) {
                    LOGGER.error("Failed to download attachment", e);
                    // Counts down here because no callback will follow a download that never
                    // started.
                    downloadLatch.countDown();
                }
            }

            try {
                // Blocks until every download has reported; an interrupt ends the wait early and
                // the rewrite continues with whichever downloads had finished.
                downloadLatch.await();
            } catch (InterruptedException e) {
                //pass
            }

            LOGGER.debug("all downloads done");

            // Local files are copied only after the downloads, on this thread, so the plain add
            // and put below need no locking.
            for (AttachmentTag localAttachment : localAttachmentTags) {
                File bigTemp = createTempFileWithExtension(localAttachment);

                String filePath;
                if (Utils.isFileUri(localAttachment.src)) {
                    filePath = localAttachment.src.substring(7);
                } else {
                    filePath = localAttachment.src;
                }

                // Tries the path as written, then its URL-decoded form, where %20 becomes a space;
                // the && short-circuits, so the decoded copy runs only after the first returns -1,
                // and copyFailed is true only when both return -1.
                boolean copyFailed = FileUtils.copyFile(new File(filePath), bigTemp) == -1 &&
                        FileUtils.copyFile(new File(URLDecoder.decode(filePath, "UTF-8")), bigTemp) == -1;
                if (copyFailed) {
                    LOGGER.error("Failed to copy file: " + localAttachment.src);
                }

                //modify the src in the tag so that it matches the copied file
                localAttachment.src = bigTemp.getAbsolutePath();
                // The attachment is created from the temp file even when both copies failed.
                Attachment attachment = new Attachment(mContext,
                        Uri.fromFile(bigTemp),
                        localAttachment.type,
                        localAttachment.mimeType);

                if(localAttachment.metaInfo != null) {
                    attachment.mMetaInfo = localAttachment.metaInfo;
                }
                if(localAttachment.filename != null) {
                    attachment.mFileName = localAttachment.filename;
                }
                if(localAttachment.hash != null) {
                    // Only when the copy failed is the tag's hex hash attribute set as the
                    // resource hash.
                    if(copyFailed) {
                        attachment.mResourceHash = EDAMUtil.hexToBytes(localAttachment.hash);
                    }
                }
                res.attachments.add(attachment);
                // Keyed by the temp file's absolute path, since src was reassigned just above.
                publicUrlToAttachment.put(localAttachment.src, attachment);
            }

            try {
                res.outputHtml = findAndReplaceSrcUrls(publicUrlToAttachment, byteHtml);
                //repair a mangled colgroup closing tag
                if (res.outputHtml != null) {
                    // The output string is the markup that findAndReplaceSrcUrls rebuilt, so this
                    // replacement only affects text it produced.
                    res.outputHtml = res.outputHtml.replace("</col>roup&gt;", "</colgroup>");
                }
            } catch (Exception e) {
                LOGGER.error("Failed to replace src urls, returning the one with just the original src urls.", e);
                SystemUtils.reportException(e);
                // The caller gets the untouched input, while the attachments already gathered stay
                // in the result.
                res.outputHtml = mInputHtml;
                res.error = ERROR_GENERAL;
            }

            LOGGER.debug("done converting note links if any");
        } catch (Exception e) {
            LOGGER.error("Failure sanitizing clip data", e);
            res.error = ERROR_GENERAL;
            SystemUtils.reportException(e);
        }

        return res;
    }

    @NonNull
    private File createTempFileWithExtension(AttachmentTag attachmentTag) throws IOException {
        String tempSuffix = getFileExtension(attachmentTag);
        String tempPrefix = getFileName(attachmentTag);
        tempPrefix = tempPrefix != null ? tempPrefix.replaceAll("[^a-zA-Z0-9.-]", "_") + "_"
                : tempPrefix;

        return Utils.createTempFile(tempPrefix, tempSuffix);
    }

    private String getFileExtension(AttachmentTag tag) {
        String src = getSrcWithoutQuery(tag.src);
        int index = src.lastIndexOf("/");
        if (index >= 0) {
            src = src.substring(index + 1);
        }
        index = src.lastIndexOf(".");
        // Returns everything from the last dot of the last segment, dot included, or null when
        // that segment has no dot.
        return index >= 0 ? src.substring(index) : null;
    }

    private String getFileName(AttachmentTag tag) {
        String tempSuffix = null;
        String src = getSrcWithoutQuery(tag.src);
        int index = src.lastIndexOf("/");
        if (index != -1) {
            // Keeps the leading slash of the segment and strips the extension; returns null when
            // the src contains no slash at all.
            tempSuffix = src.substring(index);
            index = tempSuffix.lastIndexOf(".");
            tempSuffix = index != -1 ? tempSuffix.substring(0, index) : tempSuffix;
        }

        return tempSuffix;
    }

    private String getSrcWithoutQuery(String src) {
        int index;
        // Cuts at the first question mark, so a.png?x=1 becomes a.png.
        index = src.indexOf("?");
        if (index != -1) {
            src = src.substring(0, index);
        }
        return src;
    }

    /**
     * Collects the img/object tags for which attachments are needed, repairing the HTML once
     * if it can't be parsed.
     *
     * @return the html that was parsed
     */
    private byte[] findResourceUrls(byte[] inputHtml, List<AttachmentTag> publicAttachments, List<AttachmentTag> evernoteAttachments, List<AttachmentTag> localAttachments, boolean allowTagSoup) throws Exception {
        LOGGER.debug("Looking for src urls, allowTagSoup = " + allowTagSoup);
        try {
            // allowTagSoup permits one retry: a parse error clears the lists and reparses the
            // repaired markup with allowTagSoup false, and a second failure returns that markup,
            // ending the recursion.
            XmlPullParser parser = mXmlParserFactory.newPullParser();
            parser.setInput(new ByteArrayInputStream(inputHtml), "UTF-8");
            //All of our other code expects that these will stay defined on the document
            parser.defineEntityReplacementText("nbsp", " ");

            int attr;
            int eventType = parser.getEventType();

            // Only start tags matter here; nextToken also reports comments, entities and other
            // tokens, which the switch ignores.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tagName = parser.getName();

                        if ("img".equals(tagName) || "object".equals(tagName)) {
                            int count = parser.getAttributeCount();
                            // The tag joins a list as soon as its src is seen, but it is the same
                            // object later attributes fill, so hash, type and filename appearing
                            // after src still reach it; a tag without src joins no list.
                            AttachmentTag attachment = new AttachmentTag();
                            for (attr = 0; attr < count; attr++) {
                                String name = parser.getAttributeName(attr);
                                String value = parser.getAttributeValue(attr);
                                if ("src".equals(name)) {
                                    attachment.src = value;
                                    //note that all evernote attachments will start with this authority
                                    if (attachment.src != null && (attachment.src.startsWith(EvernoteContract.AUTHORITY_URI.toString())
                                            || attachment.src.startsWith("content://" + SharingContentProvider.authority))) {
                                        evernoteAttachments.add(attachment);
                                    } else {
                                        // Any src beginning with file goes to the local list, to
                                        // be copied after the downloads.
                                        if (attachment.src != null && attachment.src.startsWith("file")) {
                                            localAttachments.add(attachment);
                                        } else {
                                            //inline attachments
                                            if (attachment.src == null || !attachment.src.startsWith("data:")) {
                                                publicAttachments.add(attachment);
                                            }
                                        }
                                    }
                                } else if (HASH.equals(name)) {
                                    attachment.hash = value;
                                } else if ("type".equals(name)) {
                                    attachment.mimeType = value;
                                } else if (ATTR_ATTACHMENT_TYPE.equals(name)) {
                                    try {
                                        // A non-numeric attachment_type leaves type at 0.
                                        attachment.type = Integer.parseInt(value);
                                    } catch (NumberFormatException e) {
                                        //pass
                                    }
                                } else if (ATTR_FILESIZE.equals(name)) {
                                    attachment.metaInfo = value;
                                } else if (ATTR_FILENAME.equals(name)) {
                                    attachment.filename = value;
                                }
                            }
                        }
                    }
                }
                eventType = parser.nextToken();
            }
        } catch (XmlPullParserException parseError) {
            if (allowTagSoup) {
                LOGGER.error("Failed parsing HTML, retrying after repair", parseError);
            } else {
                LOGGER.error("Failed parsing HTML even after repair", parseError);
                return inputHtml;
            }
            // Tags gathered before the error are dropped so the reparse does not add them a second
            // time.
            publicAttachments.clear();
            evernoteAttachments.clear();
            localAttachments.clear();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            EnmlValidator.Options opt = new EnmlValidator.Options();
            opt.outputCompleteEnml = false;
            opt.assumeEnml2 = true; // we don't really care what version really -- just re-serialize everything.
            opt.doNotDropNonEnmlTags = true; // keep tags that aren't ENML
            EnmlValidator.repair(new ByteArrayInputStream(inputHtml), out, opt);
            // Returns the repaired bytes, which doInBackground then uses for the second pass.
            return findResourceUrls(out.toByteArray(), publicAttachments, evernoteAttachments, localAttachments, false);
        }

        return inputHtml;
    }

    /**
     * Replaces the src urls of known attachments with their uris, adds hash/id/class attributes for them,
     * converts note links and drops internal attributes.
     *
     * @return the rewritten html
     */
    private String findAndReplaceSrcUrls(Map<String, Attachment> attachments, byte[] inputHtml) throws Exception {
        LOGGER.debug("findAndReplaceSrcUrls");
        // Output is rebuilt token by token. Tags, text, entities and CDATA are written back in
        // normalized form, while comments, processing instructions, doctype and ignorable
        // whitespace fall through the switch and are dropped.
        ByteArrayOutputStream node = new ByteArrayOutputStream(inputHtml.length);
        StringBuilder sb = new StringBuilder();

        int eventType, attr;
        // getTextCharacters fills this with the start offset and length of the current text in its
        // returned buffer.
        int[] holderForStartAndLength = new int[2];
        NoteLinkConverter converter = new NoteLinkConverter(mAccount);

        XmlPullParser parser = mXmlParserFactory.newPullParser();
        parser.setInput(new ByteArrayInputStream(inputHtml), "UTF-8");
        parser.defineEntityReplacementText("nbsp", " ");
        eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

                case XmlPullParser.START_TAG: {
                    String tagName = parser.getName();

                    //write the start of a node
                    node.write(TAG_START);
                    // Start tag names are written as parsed, while end tags below are lower-cased.
                    node.write(tagName.getBytes());

                    if ("img".equals(tagName)) {

                        int count = parser.getAttributeCount();

                        boolean hasSrc = false;
                        boolean hasHash = false;
                        Attachment attachment = null;
                        String overrideClass = null;
                        for (attr = 0; attr < count; attr++) {
                            String name = parser.getAttributeName(attr);
                            String value = parser.getAttributeValue(attr);

                            switch (name) {
                                case "src":
                                    hasSrc = true;
                                    // Looks up the raw src; a hit swaps it for the attachment URI
                                    // and later adds the hash, id and class attributes.
                                    attachment = attachments.get(value);
                                    if (attachment != null) {
                                        value = attachment.getUri().toString();
                                    }
                                    break;
                                case HASH:
                                    hasHash = true;
                                    break;
                                // The class value is held back and written after the loop, and
                                // only when no attachment matched, because matched images get
                                // en-media instead.
                                case CLASS:
                                    overrideClass = value;
                                    continue;
                                default:
                                    if (isInternalAttr(name)) {
                                        continue;
                                    }
                                    break;
                            }
                            // The parser hands back unescaped values, so each one is XML-escaped
                            // into the reused builder before being written inside quotes.
                            node.write(SPACE);
                            node.write(name.getBytes());
                            node.write(ATTR_VAL_START);
                            sb.setLength(0);
                            char[] charValue = value.toCharArray();
                            EvernoteHtml.escapeJavaCharsToXMLText(sb, null, 0, charValue.length, charValue);
                            node.write(sb.toString().getBytes());
                            node.write(ATTR_VAL_END);
                        }
                        if (attachment != null) {
                            // id always carries the attachment's hash string; hash is added only
                            // when the tag lacked one, so an existing hash value stays as written.
                            byte[] hashBytes = attachment.hashString().getBytes();
                            if (!hasHash) {
                                node.write(SPACE);
                                node.write(HASH.getBytes());
                                node.write(ATTR_VAL_START);
                                node.write(hashBytes);
                                node.write(ATTR_VAL_END);
                            }
                            node.write(SPACE);
                            node.write(ID.getBytes());
                            node.write(ATTR_VAL_START);
                            node.write(hashBytes);
                            node.write(ATTR_VAL_END);
                            node.write(SPACE);
                            node.write(CLASS.getBytes());
                            node.write(ATTR_VAL_START);
                            node.write(CLASS_EN_MEDIA.getBytes());
                            node.write(ATTR_VAL_END);
                        } else if (!TextUtils.isEmpty(overrideClass)) {
                            node.write(SPACE);
                            node.write(CLASS.getBytes());
                            node.write(ATTR_VAL_START);
                            node.write(overrideClass.getBytes());
                            node.write(ATTR_VAL_END);
                        }
                        if (!hasSrc) {
                            LOGGER.error("!!!!!src NOT FOUND!!!!!!");
                        }
                    } else {
                        // Every tag other than img keeps all its attributes, except internal ones,
                        // and only the href of an a tag is converted.
                        boolean isAp = "a".equals(tagName);

                        int count = parser.getAttributeCount();
                        for (attr = 0; attr < count; attr++) {
                            String name = parser.getAttributeName(attr);
                            String value = parser.getAttributeValue(attr);

                            //replace note links
                            if (isAp && name.equals("href")) {
                                // The converter reports plain text or a link through this builder,
                                // and build prefers the link URL over the text.
                                value = converter.convert(value, new NoteLinkConverter.ResultBuilder<String>() {
                                    public String text;
                                    public String url;

                                    @Override
                                    public void addPlainText(String plainText) {
                                        text = plainText;
                                    }

                                    @Override
                                    public void addLink(String linkText, String link) {
                                        text = linkText;
                                        url = link;
                                    }

                                    @Override
                                    public String build() {
                                        return url == null ? text : url;
                                    }
                                });
                            }
                            // Checked after conversion, so internal attributes are dropped on
                            // every tag, not just img.
                            if (isInternalAttr(name)) {
                                continue;
                            }
                            node.write(SPACE);
                            node.write(name.getBytes());
                            node.write(ATTR_VAL_START);
                            sb.setLength(0);
                            char[] charValue = value.toCharArray();
                            EvernoteHtml.escapeJavaCharsToXMLText(sb, null, 0, charValue.length, charValue);
                            node.write(sb.toString().getBytes());
                            node.write(ATTR_VAL_END);
                        }
                    }
                    //replace <br> tags with <br />
                    if (tagName.equals("br")) {
                        node.write(SPACE);
                        node.write(TAG_CLOSE_END);
                    } else {
                        node.write(TAG_END);
                    }
                    break;
                }

                case XmlPullParser.END_TAG: {
                    // End tags are lower-cased, and </br> is omitted because every br start tag
                    // was already written as self-closing.
                    String lowerCase = parser.getName().toLowerCase();
                    //Filters out </br>
                    if (!lowerCase.equals("br")) {
                        node.write(TAG_CLOSE_START);
                        node.write(lowerCase.getBytes());
                        node.write(TAG_END);
                    }
                    break;
                }

                case XmlPullParser.CDSECT: //Char data section: <![CDATA[ ... ]]>
                case XmlPullParser.ENTITY_REF:
                case XmlPullParser.TEXT: {
                    // Text, entity references and CDATA all get the same escaping, so CDATA
                    // content comes out as ordinary escaped text and a nbsp reference as a plain
                    // space.
                    char[] chars = parser.getTextCharacters(holderForStartAndLength);

                    sb.setLength(0);
                    EvernoteHtml.escapeJavaCharsToXMLText(sb, null, holderForStartAndLength[0], holderForStartAndLength[1], chars);
                    node.write(sb.toString().getBytes());
                }
            }

            eventType = parser.nextToken();
        }

        // ByteArrayOutputStream.toString decodes with the platform default charset.
        return node.toString();
    }

    /**
     * Attributes that only carry attachment metadata between the two passes; both branches of the
     * rewrite skip them.
     */
    private boolean isInternalAttr(String name) {
        switch (name) {
            case ATTR_FILENAME:
            case ATTR_FILESIZE:
            case ATTR_ATTACHMENT_TYPE:
            case "thumbnailURL":
            case "contextURL":
            case "defaultActionURL":
                return true;
        }
        return false;
    }

    /**
     * Built only by the first pass; doInBackground overwrites src with the temp path for local
     * files.
     */
    public static class AttachmentTag {
        public String src;
        public String hash;
        public String mimeType;
        public String filename;
        public int type = 0;
        public String metaInfo;

        private AttachmentTag() {}
    }

    /**
     * Receives the Result on the UI thread; doInBackground always returns one, never null.
     */
    abstract public void onPostExecute(Result res);
}
