/*
 * Checks, repairs and rewrites chat message markup so that only msg, a and br elements survive,
 * with text and attribute values escaped again. isValidMessage runs a strict pull parser to decide
 * whether the input is well-formed and ends at the closing msg tag. normalizeMessage streams
 * tokens through a relaxed pull parser and writes out the whitelisted subset. repairMessage runs
 * tagsoup to turn broken HTML into well-formed XML. The String form of normalizeMessage chains
 * these: validate, then either normalize directly or repair and normalize the repaired bytes,
 * using two parser factories held as lazily created statics.
 */
package com.evernote.messaging;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.richtext.EvernoteHtml;
import com.evernote.util.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.ccil.cowan.tagsoup.XMLWriter;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class MessageValidator {

    public static final Logger LOGGER = Logger.getLogger("MessageValidator");

    public static final int INPUT_BUFFER_SIZE = 32 * 1024;

    /**
     * Maps markup-sensitive characters to their escape text; newline maps to a self-closing br
     * element rather than to an entity.
     */
    public static final HashMap<Character, char[]> sSpecialCharactersMap = new HashMap<Character, char[]>();

    static {
        sSpecialCharactersMap.put('<', "&lt;".toCharArray());
        sSpecialCharactersMap.put('>', "&gt;".toCharArray());
        sSpecialCharactersMap.put('&', "&amp;".toCharArray());
        sSpecialCharactersMap.put('\"', "&quot;".toCharArray());
        sSpecialCharactersMap.put('\'', "&apos;".toCharArray());
        sSpecialCharactersMap.put('\n', "<br/>".toCharArray());
    }

    public static final String EN_MSG = "msg";

    /**
     * Strict factory used only by isValidMessage; it is created on first use under the class lock,
     * and being volatile lets the unlocked first check see a fully built factory.
     */
    public static volatile XmlPullParserFactory mXmlParserFactory;

    /**
     * Relaxed, non-validating, non-namespace-aware factory used only by normalizeMessage; it is
     * fully configured inside the same locked lazy initialization before being published.
     */
    public static volatile XmlPullParserFactory mXmlParserRelaxedFactory;

    /**
     * Byte fragments that normalizeMessage and writeAttributes write to rebuild tags; for example
     * TAG_START, the name and TAG_CLOSE_END produce <br/>.
     */
    public static final byte[] TAG_START = "<".getBytes();

    public static final byte[] TAG_CLOSE_END = "/>".getBytes();

    public static final byte[] TAG_END = ">".getBytes();

    public static final byte[] TAG_CLOSE_START = "</".getBytes();

    public static final byte[] SPACE = " ".getBytes();

    public static final byte[] ATTR_VAL_START = "=\"".getBytes();

    public static final byte[] ATTR_VAL_END = "\"".getBytes();

    public static final String SPACE_STR = " ";

    /**
     * Whitelist of lowercase element names that normalizeMessage keeps; tags of any other element
     * are dropped, but their text and entity content is still written.
     */
    public static final Set<String> sValidTags;

    /**
     * Supplies a fresh stream of the same message content after repairMessage has consumed and
     * closed the original; returning null makes repairMessage fail with an IOException.
     */
    public interface IErrorCallback {
        InputStream getInputStream();
    }
    static {
        sValidTags = new HashSet<String>();
        sValidTags.add(MessageValidator.EN_MSG);
        sValidTags.add("a");
        sValidTags.add("br");
    }

    /**
     * Encodes the string as UTF-8 and delegates to the stream overload, so the parser decodes the
     * same bytes it is told to expect.
     */
    public static boolean isValidMessage(String messageStr, boolean revalidating) throws Exception {
        return isValidMessage(new ByteArrayInputStream(messageStr.getBytes("UTF-8")), revalidating);
    }

    /**
     * Try to normalize a message by passing the XML through the pull-parser to normalize
     * out tags/entities. Messages that fail validation are first repaired through tagsoup.
     */
    public static String normalizeMessage(final String messageStr) throws Exception {
        // Stays false when validation throws, so any validation error sends the message down the
        // repair path instead of failing this method.
        boolean validMessage = false;
        try {
            validMessage = isValidMessage(messageStr, false);
        } catch (Exception ex) {
            LOGGER.error("Exception while checking message validity", ex);
        }

        ByteArrayInputStream inputMessage =
                new ByteArrayInputStream(messageStr.getBytes("UTF-8"));
        ByteArrayOutputStream outputMessage =
                new ByteArrayOutputStream();

        if (validMessage) {
            normalizeMessage(inputMessage, outputMessage);
        } else {
            // try and repair invalid messages through tagsoup, then normalize the result
            try {
                // With revalidating false, repairMessage goes straight to tagsoup and does not
                // call this callback.
                repairMessage(inputMessage, outputMessage, false, new IErrorCallback() {
                    @Override
                    public InputStream getInputStream() {
                        try {
                            return new ByteArrayInputStream(messageStr.getBytes("UTF-8"));
                        } catch (Exception e) {
                            LOGGER.error("Couldn't reopen InputStream", e);
                            return null;
                        }
                    }
                });

                // Tagsoup output becomes the input of a second, relaxed normalization; a new
                // output buffer keeps the repaired bytes out of the final result.
                ByteArrayInputStream recoveredMessage = new ByteArrayInputStream (outputMessage.toByteArray());
                outputMessage = new ByteArrayOutputStream ();
                normalizeMessage(recoveredMessage, outputMessage);
            } catch (Exception ex) {
                // If repair or the second normalization throws, the method still returns whatever
                // the current output buffer holds, which can be partial or empty.
                LOGGER.error("Error repairing message", ex);
            }
        }

        // need to wait until repair has happened to read all bytes
        return outputMessage.toString("UTF-8");
    }

    /**
     * Writes tagsoup's well-formed XML rendering of the input to outputStream as UTF-8, with no
     * XML declaration. When revalidating, a relaxed normalization pass runs first and its output
     * is discarded; the input is then closed and replaced by a new stream from errorCallback. Any
     * exception is logged, reported as MessageRepairFailed and rethrown.
     */
    public static void repairMessage(InputStream inputStream, OutputStream outputStream, boolean revalidating, IErrorCallback errorCallback) throws Exception {
        try {
            if (revalidating) {
                Throwable preEx = null;
                ByteArrayOutputStream cleanedStream = null;
                try {
                    cleanedStream = new ByteArrayOutputStream();
                    normalizeMessage(inputStream, cleanedStream);
                } catch (Throwable t) {
                    preEx = t;
                } finally {
                    try {
                        if (cleanedStream != null) {
                            cleanedStream.close();
                        }
                    } catch (Throwable t) {
                        LOGGER.error(t);
                    }

                    try {
                        // Throwing a null preEx raises a NullPointerException, so this catch runs
                        // after both a failed and a successful normalization; either way the
                        // consumed stream is replaced by a fresh one from the callback.
                        throw preEx;
                    } catch (Throwable t) {
                        //catch all because we want to be able to proceed to tagsoup if this fails
                        LOGGER.error("normalizeMessage-failed but continuing with second pass tagsoup", t);

                        inputStream.close();

                        inputStream = errorCallback.getInputStream();
                        if (inputStream == null) {
                            // This exception reaches the outer catch, which reports it as a repair
                            // failure and rethrows it.
                            throw new IOException("Unable to retrieve content");
                        }
                    }
                }
            }

            Parser parser = new Parser();
            HTMLSchema schema = new HTMLSchema();
            // The writer wraps the caller's stream and is not closed here, so outputStream stays
            // the caller's to close.
            OutputStreamWriter saxWriter = new OutputStreamWriter(outputStream, "UTF-8");
            XMLWriter x = new XMLWriter(saxWriter);
            x.setOutputProperty("encoding", "UTF-8");
            x.setOutputProperty("omit-xml-declaration", "yes");
            parser.setContentHandler(x);
            // Registering the writer as lexical handler as well lets it receive comments and CDATA
            // boundaries, not only elements and text.
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", x);
            parser.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", schema);
            // Turning off default attributes stops the HTML schema from adding attribute values
            // that the input never had.
            parser.setFeature("http://www.ccil.org/~cowan/tagsoup/features/default-attributes", false);
            InputSource inSource = new InputSource();
            inSource.setByteStream(inputStream);
            inSource.setEncoding("UTF-8");
            parser.parse(inSource);
        } catch (Exception ex) {
            // if the repair failed then there's really no way to recover this message
            LOGGER.error("repairMessage", ex);
            String error = ex.toString();
            // Only the exception's toString text is reported; the original exception is rethrown
            // unchanged.
            SystemUtils.reportException(new MessageRepairFailed(error));
            throw ex;
        }
    }

    /**
     * Passed to SystemUtils.reportException when a first validation pass rejects a message; the
     * shown code reports it but never throws it.
     */
    public static final class MessageValidationFailed extends Exception {
        public MessageValidationFailed(String msg) {
            super(msg);
        }
    }

    /**
     * Same as MessageValidationFailed, but reported when the revalidating flag is set.
     */
    public static final class MessageReValidationFailed extends Exception {
        public MessageReValidationFailed(String msg) {
            super(msg);
        }
    }

    /**
     * Reported when tagsoup repair fails, while the caller receives the original exception.
     */
    public static final class MessageRepairFailed extends Exception {
        public MessageRepairFailed(String msg) {
            super(msg);
        }
    }

    /**
     * Returns true when the stream is well-formed for the strict parser and nothing but ignorable
     * whitespace follows the first closing msg tag. Parse errors are reported and yield false,
     * while I/O errors propagate. A well-formed document with no msg element at all is accepted.
     * The revalidating flag only chooses which exception type is reported.
     */
    public static boolean isValidMessage(InputStream messageStream, boolean revalidating) throws Exception {

        try {
            if (mXmlParserFactory == null) {
                synchronized (MessageValidator.class) {
                    if (mXmlParserFactory == null) {
                        mXmlParserFactory = XmlPullParserFactory.newInstance();
                    }
                }
            }

            XmlPullParser xpp = mXmlParserFactory.newPullParser();
            xpp.setInput(messageStream, "UTF-8");
            // Defines nbsp so the strict parser accepts &nbsp;, which XML does not predefine.
            xpp.defineEntityReplacementText("nbsp", " ");

            int eventType = xpp.getEventType();

            boolean mssgFound = false;
            // Example: in <div><msg>x</msg></div> the closing div tag follows the closing msg, so
            // the loop reports something after msg and returns false; <msg>x</msg> followed only
            // by a newline returns true.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (mssgFound) {
                    if (eventType == XmlPullParser.IGNORABLE_WHITESPACE) {
                        eventType = xpp.nextToken();
                        continue;
                    }

                    if (revalidating) {
                        SystemUtils.reportException(new MessageReValidationFailed("something after msg"));
                    } else {
                        SystemUtils.reportException(new MessageValidationFailed("something after msg"));
                    }
                    return false;
                }

                // The name match is case-sensitive, so a closing MSG tag does not end the message
                // here.
                if (eventType == XmlPullParser.END_TAG && EN_MSG.equals(xpp.getName())) {
                    mssgFound = true;
                }

                // nextToken rather than next reports comments, processing instructions and
                // whitespace outside the root as separate tokens, so they can trip the check
                // above.
                eventType = xpp.nextToken();
            }

            return true;
        } catch (XmlPullParserException e) {
            if (revalidating) {
                SystemUtils.reportException(new MessageReValidationFailed(e.toString()));
            } else {
                SystemUtils.reportException(new MessageValidationFailed(e.toString()));
            }
            LOGGER.error("isValidMessage", e);
            return false;
        }
    }

    /**
     * Streams the input through the relaxed parser and writes only whitelisted tags, lowercased,
     * plus escaped text and entity content. Output stops right after the first closing msg tag,
     * and nothing later is read. Comments, CDATA sections, processing instructions and ignorable
     * whitespace fall to the default case and are dropped. The three builders and pos are scratch
     * space reused across events and reset before each use.
     */
    public static void normalizeMessage(InputStream messageStream, OutputStream outputStream) throws Exception {

        if (mXmlParserRelaxedFactory == null) {
            synchronized (MessageValidator.class) {
                if (mXmlParserRelaxedFactory == null) {
                    mXmlParserRelaxedFactory = XmlPullParserFactory.newInstance();
                    mXmlParserRelaxedFactory.setValidating(false);
                    mXmlParserRelaxedFactory.setNamespaceAware(false);
                    mXmlParserRelaxedFactory.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
                    // Relaxed mode lets the parser accept markup that strict XML rejects, such as
                    // sloppy attributes.
                    mXmlParserRelaxedFactory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
                }
            }
        }

        final StringBuilder quoteBuilder = new StringBuilder();
        final StringBuilder tmpBuilder = new StringBuilder();
        final StringBuilder accumulatedTextBuilder = new StringBuilder();
        // Receives the start offset and length of the current token's characters from
        // getTextCharacters.
        final int pos[] = new int[2];

        XmlPullParser xpp = mXmlParserRelaxedFactory.newPullParser();
        xpp.setInput(messageStream, "UTF-8");
        xpp.defineEntityReplacementText("nbsp", " ");
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Names are lowercased, so <A> and <a> both pass the whitelist and are written
                    // as a.
                    String startTag = xpp.getName().toLowerCase();
                    if (sValidTags.contains(startTag)) {
                        outputStream.write(TAG_START);
                        outputStream.write(startTag.getBytes());
                        // br is written self-closing with no attributes, which is why its closing
                        // tag is skipped below.
                        if ("br".equals(startTag)) {
                            outputStream.write(TAG_CLOSE_END);
                        } else {
                            writeAttributes(xpp, outputStream, quoteBuilder, tmpBuilder);
                            outputStream.write(TAG_END);
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    String endTag = xpp.getName().toLowerCase();
                    if (sValidTags.contains(endTag)) {
                        if (!"br".equals(endTag)) {
                            outputStream.write(TAG_CLOSE_START);
                            outputStream.write(endTag.getBytes());
                            outputStream.write(TAG_END);
                            // Returning here drops everything after the first closing msg,
                            // including input the parser has not read yet.
                            if (MessageValidator.EN_MSG.equalsIgnoreCase(endTag)) {
                                return;
                            }
                        }
                    }
                    break;

                case XmlPullParser.TEXT:
                    String normText = null;
                    char[] text = xpp.getTextCharacters(pos);
                    quoteBuilder.setLength(0);
                    for (int i = pos[0]; i < pos[1]; i++) {
                        char chara = text[i];
                        // Each character is looked up in EvernoteHtml's special-character map; a
                        // mapped character is replaced by its mapped text and any other character
                        // is copied as is.
                        normText = EvernoteHtml.sSpecialCharactersMap.get(chara);
                        if (normText != null) {
                            quoteBuilder.append(normText);
                        } else {
                            quoteBuilder.append(chara);
                        }
                    }
                    outputStream.write(quoteBuilder.toString().getBytes());

                    break;

                case XmlPullParser.ENTITY_REF:

                    String entText;
                    char[] entTextChars = xpp.getTextCharacters(pos);

                    /* for 4 byte unicode character which is represented as two sequent 2-byte code(High_Surrogate and Low_Surrogate),
                        we should combine them and write into outputStream at one time to prevent from breaking it */
                    if (pos[1] == 1 && Character.isHighSurrogate(entTextChars[pos[0]])) {
                        // A lone high surrogate is held back and the loop advances the parser
                        // itself; continue skips the shared nextToken at the bottom, so no token
                        // is skipped.
                        accumulatedTextBuilder.append(entTextChars[pos[0]]);
                        eventType = xpp.nextToken();
                        continue;
                    } else {
                        // Any held high surrogate goes in front of this entity's text, so the pair
                        // is escaped and encoded together; the accumulator is then cleared for the
                        // next entity.
                        accumulatedTextBuilder.append(entTextChars, pos[0], pos[1]);
                        entText = accumulatedTextBuilder.toString();
                        char[] buf = entText.toCharArray();
                        quoteBuilder.setLength(0);
                        accumulatedTextBuilder.setLength(0);
                        // The resolved entity text is escaped again before writing, so a resolved
                        // &lt; is not written as a raw '<'.
                        EvernoteHtml.escapeJavaCharsToXMLText(quoteBuilder, null, 0, buf.length, buf);
                        outputStream.write(quoteBuilder.toString().getBytes());
                    }

                    break;

                case XmlPullParser.IGNORABLE_WHITESPACE:
                    /**
                     * ignore ignorable whitespace
                     */
                    break;// - ignore
                default:
                    //continue the parser move
                    break;
            }
            eventType = xpp.nextToken();
        }
    }

    /**
     * Writes the current start tag's attributes as name="value" pairs with escaped values. An
     * attribute whose name equals its value is folded into the preceding attribute's value, after
     * a space, and is not written on its own. Example: href=x, y=y, z=z writes href="x y z", but a
     * first attribute foo=foo has no predecessor and is written as foo="foo". tmpBuilder holds the
     * pending value and quoteBuilder is overwritten; both belong to the caller.
     */
    public static void writeAttributes(XmlPullParser xpp, OutputStream outputStream, StringBuilder quoteBuilder, StringBuilder tmpBuilder) throws IOException {
        int attrCount = xpp.getAttributeCount();
        String previousAttrName = null;
        tmpBuilder.setLength(0);
        for (int i = 0; i < attrCount; i++) {
            String attrName = xpp.getAttributeName(i);
            String attrVal = xpp.getAttributeValue(i);

            // If the attribute's name equals its value, then we just concatenate the values
            if (attrName.equals(attrVal)) {
                if (previousAttrName != null) {
                    tmpBuilder.append(SPACE_STR);
                    tmpBuilder.append(attrVal);
                    // continue leaves previousAttrName on the attribute that owns the merged
                    // value, so later matching attributes keep joining it.
                    continue;
                } else {
                    tmpBuilder.append(attrVal);
                }

                /*
                    Otherwise, we write the old value together with the name of the attribute
                    then set the tmpBuilder with the value and set the name of that attribute
                    to check if there are other attributes with the same value
                */
            } else {
                if (previousAttrName == null) {
                    tmpBuilder.append(attrVal);
                } else {
                    quoteBuilder.setLength(0);
                    char[] buf = tmpBuilder.toString().toCharArray();
                    outputStream.write(SPACE);
                    outputStream.write(previousAttrName.getBytes());
                    outputStream.write(ATTR_VAL_START);
                    EvernoteHtml.escapeJavaCharsToXMLText(quoteBuilder, null, 0, buf.length, buf);
                    outputStream.write(quoteBuilder.toString().getBytes());
                    outputStream.write(ATTR_VAL_END);
                    tmpBuilder.setLength(0);
                    tmpBuilder.append(attrVal);
                }
            }

            previousAttrName = attrName;
        }

        // The last pending attribute is written here, because the loop only writes a pending value
        // when a later non-matching attribute arrives; with no attributes nothing is written.
        if (previousAttrName != null) {
            quoteBuilder.setLength(0);
            char[] buf = tmpBuilder.toString().toCharArray();
            outputStream.write(SPACE);
            outputStream.write(previousAttrName.getBytes());
            outputStream.write(ATTR_VAL_START);
            EvernoteHtml.escapeJavaCharsToXMLText(quoteBuilder, null, 0, buf.length, buf);
            outputStream.write(quoteBuilder.toString().getBytes());
            outputStream.write(ATTR_VAL_END);
        }
    }
}
