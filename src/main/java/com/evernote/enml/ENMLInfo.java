/*
 * Rewrites and inspects ENML note documents by streaming them through an XmlPullParser made by the
 * superclass's factory. The rewriting methods (appending text and en-media resources, swapping a
 * resource's hash, setting to-do states, replacing a numbered text run, merging two notes) first
 * write a fresh XML declaration and DOCTYPE. They then echo each event through TagWriter: start
 * tags via writeStartTag, end tags via closeTag and text via text. The reading methods build plain
 * text, searchable text, snippets or hash lists, or test whether every tag falls in one of the
 * static tag tables. Parser failures are usually rethrown as IOException prefixed "Parsing
 * value:".
 */
package com.evernote.enml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility class for interacting with ENML and converting between text and ENML files.
 */
public class ENMLInfo extends ENMLSupport {

    /**
     * Accepts both "&" and "&amp;" between query parameters, so a query string still matches when
     * the text has already been HTML-encoded.
     */
    public static String EMAIL_REGEX = "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})";
    /**
     * Optional prefix of http, https, ftp, ftps, "~/" or "/", then optional user:password@. The
     * host must start with a letter and contain at least one dot, with a final label of 2 to 5
     * word characters. After that come an optional port of 1 to 5 digits, a path and a query
     * string.
     */
    public static String URL_REGEX = "((ht|f)tp(s?)\\:\\/\\/|~/|/)?([\\w-]+:\\w+@)?([a-zA-Z]{1}([\\w-]*\\.)+([\\w]{2,5}))(:[\\d]{1,5})?((/?[\\w.-]+/)+|/?)[\\w.-]*((\\?[\\w-]+=[\\w-]+)?((&|&amp;)[\\w-]+=[\\w]+)*)?";

    /**
     * hrefToAnchorLink uses this with matches(), so the whole candidate must be one address, not
     * just contain one.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX);
    public static final Pattern A_HREF_PATTERN = Pattern.compile("(\\b" + ENMLInfo.EMAIL_REGEX + "\\b|\\b" + ENMLInfo.URL_REGEX + "\\b)", Pattern.CASE_INSENSITIVE);
    public static final String NEWLINE = "\n";
    public static final String BLANK = "";
    public static final String A_TAG = "a";
    public static final String HREF_ATTRIBUTE = "href";
    public static final String PRE_TAG = "pre";
    public static final String TODO_TEXT_ENCODING = "_en_todo_";
    public static final String ENCRYPT_TEXT_ENCODING = "_en_crypt_";
    public static final int SNIPPET_LENGTH = 200;

    /**
     * Pairs a resource's raw hash with its MIME type; writers render the hash as hex in the hash
     * attribute and the type verbatim in the type attribute. The constructor stores the given
     * array itself, not a copy.
     */
    public static class ResourceMimeEntry
    {
        public final byte[] hash;
        public final String mimeType;

        public ResourceMimeEntry(byte[] hash, String mimeType)
        {
            this.hash = hash;
            this.mimeType = mimeType;
        }
    }

    /**
     * Filled by isEditableInPlace only when it returns false for a disallowed tag or resource
     * text; both fields stay null otherwise.
     */
    public static class ReasonForHtml {
        public Integer reasonType = null;
        public String reason = null;
    }
    public static final List<String> SNIPPET_TAGS = Arrays.asList("em", "i", "u");

    /**
     * isEditable and isTextOnly consult only the keys of this map, as the set of tags that count
     * as simple text markup.
     */
    public static final Map<String,String> textTags = new HashMap<String, String>();
    static {
        textTags.put("br", NEWLINE);
        textTags.put("p", NEWLINE);
        textTags.put("div", NEWLINE);
        textTags.put("font", "");
        textTags.put("span", "");
        textTags.put(PRE_TAG, "");
        textTags.put("en-note", "");
    }

  public final static Map<String,String> inplace_editableTags = new HashMap<String, String>();

    static {
        inplace_editableTags.put("br", "");
        inplace_editableTags.put("p", "");
        inplace_editableTags.put("div", "");
        inplace_editableTags.put("font", "");
        inplace_editableTags.put("span", "");

        inplace_editableTags.put("b", "");
        inplace_editableTags.put("i", "");
        inplace_editableTags.put("u", "");
        inplace_editableTags.put("em", "");
        inplace_editableTags.put("strong", "");
        inplace_editableTags.put(A_TAG, "");

        inplace_editableTags.put(PRE_TAG, "");
        inplace_editableTags.put("ul", "");
        inplace_editableTags.put("ol", "");
        inplace_editableTags.put("li", "");

        inplace_editableTags.put("strike", "");
        inplace_editableTags.put("sup", "");
        inplace_editableTags.put("sub", "");

        //other html elements
        inplace_editableTags.put("en-todo", "");
        inplace_editableTags.put("en-note", "");
        inplace_editableTags.put("hr", "");
        inplace_editableTags.put("table", "");
        inplace_editableTags.put("tbody", "");
        inplace_editableTags.put("tr", "");
        inplace_editableTags.put("td", "");
        inplace_editableTags.put("th", "");
        inplace_editableTags.put("en-crypt", "");
        inplace_editableTags.put("h1", "");
        inplace_editableTags.put("h2", "");
        inplace_editableTags.put("h3", "");
        inplace_editableTags.put("h4", "");
        inplace_editableTags.put("h5", "");
        inplace_editableTags.put("h6", "");
        inplace_editableTags.put("blockquote", "");
        inplace_editableTags.put("colgroup", "");
        inplace_editableTags.put("col", "");

    }


    /**
     * Start tags found here make getSearchableContent emit a marker word, so to-dos and encrypted
     * blocks can be found by searching for that word.
     */
    public static final HashMap<String, String> ENCODE_ELEMENTS = new HashMap<String, String>();
    static {
        ENCODE_ELEMENTS.put("en-todo", TODO_TEXT_ENCODING);
        ENCODE_ELEMENTS.put("en-crypt", ENCRYPT_TEXT_ENCODING);
    }


    /**
     * getSearchableContent adds a space at both the start and the end of these tags so words from
     * adjacent blocks stay separate. For example, "<en-note><div>a</div><div>b</div></en-note>"
     * yields two spaces, a, two spaces, b, two spaces.
     */
    public static final Set<String> WHITE_SPACE_TAG = new HashSet<String>();
    static {
        WHITE_SPACE_TAG.add("br");
        WHITE_SPACE_TAG.add("p");
        WHITE_SPACE_TAG.add("br");
        WHITE_SPACE_TAG.add("td");
        WHITE_SPACE_TAG.add("th");
        WHITE_SPACE_TAG.add("li");
        WHITE_SPACE_TAG.add("div");
        WHITE_SPACE_TAG.add("hr");
        WHITE_SPACE_TAG.add("dd");
        WHITE_SPACE_TAG.add("dt");
        WHITE_SPACE_TAG.add("img");

        WHITE_SPACE_TAG.add("en-todo");
        WHITE_SPACE_TAG.add("en-crypt");
        WHITE_SPACE_TAG.add("en-note");
        WHITE_SPACE_TAG.add("en-media");
    }

    /**
     * Used by replaceText and replaceXML after a multi-line replacement. At the next qualifying
     * end tag, the remaining lines become elements of that tag when the tag is in NEXT_BLOCK, or
     * divs when it is a table cell in WITHIN_BLOCK. Both are written before the tag is closed.
     */
    public static Set<String> NEXT_BLOCK = new HashSet<String>();
    public static Set<String> WITHIN_BLOCK = new HashSet<String>();
    static {
        NEXT_BLOCK.add("p");
        NEXT_BLOCK.add("div");
        NEXT_BLOCK.add("li");
        NEXT_BLOCK.add("dd");
        NEXT_BLOCK.add("p");
        NEXT_BLOCK.add("br");
        WITHIN_BLOCK.add("th");
        WITHIN_BLOCK.add("td");
    }

    /**
     * Values for ReasonForHtml.reasonType; isEditableInPlace sets only HTML_REASON_TAG and
     * HTML_REASON_RESOURCE.
     */
    public static final int HTML_REASON_TAG = 1;
    public static final int HTML_REASON_RESOURCE = 2;
    public static final int HTML_REASON_NESTED_TAGS = 3;
    public static final int HTML_REASON_TOO_LONG = 4;

    /**
     * snippet sets a pending-space flag when it crosses the start or end of any of these tags, so
     * text from separate blocks is not glued together.
     */
    public static final Set<String> WHITESPACE_TAGS = new HashSet<String>();
    static {
        String[] whitespaceArr = new String[] { "br", "p", "th", "tr", "hr", "div", "table", "li", "dd" };
        for(String tag : whitespaceArr) {
            WHITESPACE_TAGS.add(tag);
        }
    }


    public ENMLInfo() throws IOException {
        super();
    }

    /**
     * The given factory is handed up to the superclass and supplies every parser this instance
     * creates.
     */
    public ENMLInfo(XmlParserFactory factory) throws IOException {
        super(factory);
    }

    /**
     * Splices by string search rather than by parsing. It first parses the existing note only to
     * decide editability; an empty or null note is replaced by an empty template and treated as
     * editable.
     */
    @Deprecated
    public static final String append(String doc, String html, List<ResourceMimeEntry> entries) throws IOException {
        boolean editable;
        if(doc != null && doc.length() > 0) {
            editable = new ENMLInfo().isEditable(doc);
        } else {
            doc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"></en-note>";
            editable = true;
        }
        // For an editable note the insert point is the first "<en-media". An index of -1 (none
        // found) or 0 falls through to the "</en-note>" position below.
        int i = -1;
        if(editable)
            i = doc.indexOf("<en-media");
        if(i <= 0)
            i = doc.indexOf("</en-note>");
        // The insert point must exist: if "</en-note>" is missing as well, i stays -1 and
        // substring throws StringIndexOutOfBoundsException.
        String doc1 = doc.substring(0, i);
        String doc2 = doc.substring(i);
        // The new text goes first, then each resource, all ahead of the found en-media or the
        // closing en-note.
        if(html != null && html.length() > 0)
            doc1 = doc1 + "<div>" + textToHTML(html, true) + "</div>";
        if(entries != null && entries.size() > 0)
        {
            for(ResourceMimeEntry resourcemimeentry : entries)
            {
                doc1 = doc1 + "<en-media type=\"" + resourcemimeentry.mimeType + "\" hash=\"" + EDAMResourceAdapter.bytesToHex(resourcemimeentry.hash) + "\"/>";
            }

        }
        doc = doc1 + doc2;
        return doc;
    }

    /**
     * Builds only a fragment, not a whole note. Non-empty text becomes one div with lines joined
     * by <br/> and links added, for example "hi\nthere" gives "<div>hi<br/>there</div>". Each
     * entry then adds one self-closing en-media in list order, and null or empty inputs contribute
     * nothing.
     */
    public static String getENMLForAppendedContent(final String textContent, final List<ResourceMimeEntry> entries){
        StringBuilder doc1 = new StringBuilder("");
		if(textContent != null && textContent.length() > 0) {
			doc1.append("<div>").append(textToHTML(textContent, true)).append("</div>");
		}
		if(entries != null && entries.size() > 0)
		{
			for(ResourceMimeEntry resourceMimeEntry: entries)
			{
				doc1.append("<").append("en-media").append(" type=\"").append(resourceMimeEntry.mimeType).append("\" hash=\"").append(EDAMResourceAdapter.bytesToHex(resourceMimeEntry.hash)).append("\"/>");
			}
		}

		return doc1.toString();
    }

    public static final String hrefToAnchorLink(String txt) {

        Matcher matcher = EMAIL_PATTERN.matcher(txt);

        if (matcher.matches()) {
            return "<a href=\"mailto:" + txt + "\">" + txt + "</a>";
        }
        else {
            try {
                new URL(txt);
                return "<a href=\"" + txt + "\">" + txt + "</a>";
            }
            catch (Exception e) {
                //not a link
                return txt;
            }
        }
    }

    /**
     * Splits only on \n, so a \r before it stays in the line. String.split drops trailing empty
     * pieces, so "a\n\n" becomes just "a" and trailing newlines disappear; null gives the empty
     * string.
     */
    public static String textToHTML(final String buffer, boolean includeAHref) {

        if (buffer == null) {
            return BLANK;
        }

        return textToHTML(buffer.split("[\\n]"), includeAHref);
    }

    /**
     * Each line is HTML-encoded on its own and lines are joined with <br/>, e.g. {"a<b", "c"}
     * becomes "a&lt;b<br/>c". Links are found afterwards in the encoded text, which is why
     * URL_REGEX also accepts &amp; between query parameters.
     */
    public static String textToHTML(final String[] part, boolean includeAHref)
    {
        if (part == null) {
            return BLANK;
        }

        StringBuffer mBuffer = new StringBuffer();
        boolean first = true;
        for (String xpart : part) {
            if (first)
                first = false;
            else
                mBuffer.append("<br/>");

            mBuffer.append(ENMLExtras.encodeHTML(xpart));
        }

        if (includeAHref) {
            // Second pass over the encoded buffer: each pattern match is swapped for
            // hrefToAnchorLink's result, and unmatched text is copied by appendReplacement and
            // appendTail.
            Matcher matcher = A_HREF_PATTERN.matcher(mBuffer);
            mBuffer = new StringBuffer();
            while (matcher.find()) {
                // quoteReplacement stops a "$" or backslash inside a URL from being read as a
                // group reference by appendReplacement.
                matcher.appendReplacement(mBuffer, Matcher.quoteReplacement(hrefToAnchorLink(matcher.group())));
            }

            matcher.appendTail(mBuffer);
        }
        return mBuffer.toString();
    }

    /**
     * Copies the note and, for each en-media whose hash attribute equals hashStr exactly
     * (case-sensitive), writes newResource's hash and type instead, returning how many were
     * swapped. With a null hashStr nothing matches; instead a new en-media is written before each
     * en-note end tag. Tokens the switch does not handle, including the source DOCTYPE and
     * comments, are dropped.
     */
    public final int ReplaceResource(Reader mainDocument, Writer output, String hashStr, ResourceMimeEntry newResource) throws IOException
    {
        TagWriter mWriter = new TagWriter(output);
        int count = 0;

        mWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
        try {
            XmlPullParser p = factory.newPullParser();
            p.setInput(mainDocument);
            // Declares nbsp so the parser accepts it without a DTD. Because the loop uses
            // nextToken, it still arrives as ENTITY_REF and is written back as "&nbsp;".
            p.defineEntityReplacementText("nbsp", " ");
            int token = p.getEventType();
            // getTextCharacters stores the start offset and length of the current text in this
            // array.
            int counts[] = new int[2];
            while (token != XmlPullParser.END_DOCUMENT) {
                switch (token) {
                    case XmlPullParser.ENTITY_REF:
                        mWriter.append('&');
                        mWriter.append( p.getName() );
                        mWriter.append(';');
                        break;
                    case XmlPullParser.START_TAG:
                        if ("en-media".equals(p.getName().toLowerCase())) {
                            String hash = p.getAttributeValue(null, "hash");
                            if (hash != null && hash.equals(hashStr)) {
                                replaceMediaStartTag(mWriter, p, newResource);
                                count++;
                            } else {
                                writeStartTag(mWriter, p);
                            }
                        } else {
                            writeStartTag(mWriter, p);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A null hashStr switches the method into append mode, in which no hash
                        // comparison can succeed.
                        if ("en-note".equals(p.getName().toLowerCase()) && hashStr == null) {
                            writeMediaTag(mWriter, newResource);
                        }
                        mWriter.closeTag(p.getName());
                        break;
                    case XmlPullParser.TEXT:
                        char[] txt = p.getTextCharacters(counts);
                        mWriter.text(new String(txt, counts[0], counts[1]));
                        break;
                }
                token = p.nextToken();
            }
            return count;
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        }
    }

    /**
     * Same event copy as ReplaceResource, but it replaces nothing and always writes newResource
     * just before the en-note end tag.
     */
    public final void appendResource(Reader mainDocument, Writer output, ResourceMimeEntry newResource) throws IOException
    {
        TagWriter mWriter = new TagWriter(output);

        mWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");

        try {
            XmlPullParser p = factory.newPullParser();
            p.setInput(mainDocument);
            p.defineEntityReplacementText("nbsp", " ");
            int token = p.getEventType();
            int counts[] = new int[2];
            while (token != XmlPullParser.END_DOCUMENT) {
                switch (token) {
                    case XmlPullParser.ENTITY_REF:
                        mWriter.append('&');
                        mWriter.append( p.getName() );
                        mWriter.append(';');
                        break;
                    case XmlPullParser.START_TAG:
                        p.getName().toLowerCase();
                        writeStartTag(mWriter, p);
                        break;
                    case XmlPullParser.END_TAG:

                        if ("en-note".equals(p.getName().toLowerCase())) {
                            writeMediaTag(mWriter, newResource);
                        }
                        mWriter.closeTag(p.getName());
                        break;
                    case XmlPullParser.TEXT:
                        char[] txt = p.getTextCharacters(counts);
                        mWriter.text(new String(txt, counts[0], counts[1]));
                        break;
                }
                token = p.nextToken();
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        }
    }

    /**
     * String convenience form: the rewritten note is collected in memory and returned.
     */
    public final String assignToDoItems(String aSource, Map<Integer, Boolean> aToDoItems) throws IOException {
        StringWriter swriter = new StringWriter();
        assignToDoItems(aToDoItems, swriter, new StringReader(aSource));
        return swriter.toString();

    }


    /**
     * Renames en-note to div with its attributes and copies everything else. next() resolves
     * entities, so &nbsp; arrives as a space.
     */
    public final void ennoteToDivTransformer(Reader source, TagWriter rv) throws XmlPullParserException, IOException {
        // No XML declaration is written here; merge writes one header for the combined output
        // before calling this twice.
        XmlPullParser p = factory.newPullParser();
        p.setInput(source);
        p.defineEntityReplacementText("nbsp", " ");
        int token = p.getEventType();
        while (token != XmlPullParser.END_DOCUMENT) {

            switch (token) {
                case XmlPullParser.START_TAG:
                    String tag = p.getName().toLowerCase();
                    if (tag.equals("en-note")) {
                        rv.openStartTag("div");
                        // The en-note's own attributes, such as its style, are carried over onto
                        // the replacement div.
                        TagWriter.writeAttributes(rv, getAttributeMap(p));
                        rv.tagTerminator();
                    } else {
                        writeStartTag(rv, p);
                    }
                    break;
                case XmlPullParser.END_TAG: {
                    // The local declared in the START_TAG case is reused here, since switch cases
                    // share one scope.
                    tag = p.getName().toLowerCase();
                    if (tag.equals("en-note")) {
                        tag = "div";
                    }
                    rv.closeTag(tag);
                }
                break;
                case XmlPullParser.TEXT:
                    rv.text(p.getText());
            }
            token = p.next();
        }
    }

    /**
     * Flattens a note into one string for indexing: text runs are appended as they are, padded by
     * spaces at block boundaries, with marker words for to-dos and encrypted blocks. The body text
     * inside en-crypt is appended like any other text.
     */
    public StringBuilder getSearchableContent(Reader mainDocument) throws IOException {
        StringBuilder sBuilder = new StringBuilder();
        try {
            XmlPullParser p = factory.newPullParser();
            p.setInput(mainDocument);
            p.defineEntityReplacementText("nbsp", " ");
            int token = p.getEventType();
            while (token != XmlPullParser.END_DOCUMENT) {

                switch (token) {
                    case XmlPullParser.START_TAG: {
                        String tag = p.getName().toLowerCase();
                        String toAppend = ENCODE_ELEMENTS.get(tag);
                        if (toAppend != null) {
                            sBuilder.append(' ');
                            sBuilder.append(toAppend);
                            // The checked value is appended with no separator, giving
                            // "_en_todo_true" or "_en_todo_false" when the attribute is absent.
                            if ("en-todo".equals(tag)) {
                                String checked = p.getAttributeValue(null, "checked");
                                if (checked == null) {
                                    checked = "false";
                                }
                                sBuilder.append(checked);
                            }
                            // for tags with alt attributes, we want the alt text to be searchable
                            String altText = p.getAttributeValue(null, "alt");
                            if (altText != null) {
                                sBuilder.append(' ');
                                sBuilder.append(altText.trim());
                            }
                        }
                        if (WHITE_SPACE_TAG.contains(tag)) {
                            sBuilder.append(' ');
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        String tag = p.getName().toLowerCase();
                        if (WHITE_SPACE_TAG.contains(tag)) {
                            sBuilder.append(' ');
                        }
                    }
                    break;
                    case XmlPullParser.TEXT:
                        sBuilder.append(p.getText());
                }
                token = p.next();

            }
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        } catch (Error e) {
            // on a parser error the content collected so far is returned
        }
        return sBuilder;

    }


 public CharSequence getTextOnly(String mainDocumentStr) throws IOException {
        return getTextOnly(new StringReader(mainDocumentStr));
    }

    /**
     * String convenience form; any exception, including a parse failure, makes it return false.
     */
    public boolean isEditable(String mainDocumentStr) {
        return isEditable(new StringReader(mainDocumentStr));
    }

    public boolean isEditable(Reader mainDocument) {
        try {
            XmlPullParser p = factory.newPullParser();
            p.setInput(mainDocument);
            int token = p.getEventType();
            boolean checking = false;
            String aLink = null;
            while (token != XmlPullParser.END_DOCUMENT) {
                switch (token) {
                    case XmlPullParser.START_TAG: {
                        String tag = p.getName().toLowerCase();
                        if (textTags.containsKey(tag))
                            break;
                        if (tag.equals("en-media")) {
                            checking = true;
                            break;
                        }
                        if (tag.equals("a")) {
                            aLink = p.getAttributeValue(null, "href");
                            break;
                        }
                        return false;
                    }

                    case XmlPullParser.TEXT: {
                        String text = p.getText().trim();
                        if (checking && text.length() > 0) {
                            return false;
                        }
                        if (aLink != null) {
                            // aLink keeps its lowercased value for the rest of the element, so
                            // later text runs inside the same a are compared against it too.
                            aLink = aLink.toLowerCase();
                            text = text.toLowerCase();
                            if (!(text.equals(aLink) || aLink.equals("http://" + text) || aLink.equals("https://" + text) || aLink.equals("mailto:" + text))) {
                                return false;
                            }
                        }

                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        String tag = p.getName().toLowerCase();
                        if (tag.equals("a")) {
                            aLink = null;
                        }
                        break;
                    }
                }
                token = p.next();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same test without reporting why the note failed.
     */
    public boolean isEditableInPlace(Reader mainDocument) {
        return isEditableInPlace(mainDocument, null);
    }

    public boolean isEditableInPlace(Reader mainDocument, ReasonForHtml details) {
        return isEditableInPlace(mainDocument, details, false);
    }

    /**
     * Allows every tag in inplace_editableTags, and text after an en-media makes it fail as in
     * isEditable. With allowpre true the whole text check is skipped, so only tags can fail. Link
     * text is not compared with its href. On failure details receives the offending tag name or
     * text; an exception returns false and leaves details untouched.
     */
    public boolean isEditableInPlace(Reader mainDocument, ReasonForHtml details, boolean allowpre) {
        try {
            XmlPullParser p = factory.newPullParser();
            p.setInput(mainDocument);
            int token = p.getEventType();
            boolean checking = false;
            while (token != XmlPullParser.END_DOCUMENT) {
                switch (token) {
                    case XmlPullParser.START_TAG: {
                        String tag = p.getName().toLowerCase();
                        if (inplace_editableTags.containsKey(tag))
                            break;
                        if (tag.equals("en-media")) {
                            checking = true;
                            break;
                        }
                        if (details != null) {
                            details.reason = tag;
                            details.reasonType = HTML_REASON_TAG;
                        }
                        return false;
                    }
                    case XmlPullParser.TEXT: {
                        if (allowpre) {
                            break;
                        }
                        String text = p.getText().trim();
                        if (checking && text.length() > 0) {
                            if (details != null) {
                                details.reason = text;
                                details.reasonType = HTML_REASON_RESOURCE;
                            }
                            return false;
                        }
                        break;
                    }
                }
                token = p.next();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stops at the first start tag outside textTags and returns false, so any en-media, link or
     * list makes the note non-text. Unlike isEditable, parse errors here surface as IOException
     * instead of false.
     */
    public boolean isTextOnly(String mainDocument) throws IOException {


        try {
            XmlPullParser p = factory.newPullParser();
            p.setInput(new StringReader(mainDocument));
            int token = p.getEventType();
            boolean retval = true;
            while (token != XmlPullParser.END_DOCUMENT && retval) {
                switch (token) {
                    case XmlPullParser.START_TAG: {
                        String tag = p.getName().toLowerCase();
                        retval &= textTags.containsKey(tag);
                        break;
                    }

                }
                token = p.next();
            }
            return retval;
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        }
    }

    /**
     * Returns every en-media hash lowercased in document order, keeping duplicates; en-media
     * without a hash is skipped and a note without resources gives an empty list.
     */
    public final List<String> listResources(Reader mainDocument) throws IOException {

        try {
            XmlPullParser p = factory.newPullParser();
            p.setInput(mainDocument);
            p.defineEntityReplacementText("nbsp", " ");
            int token = p.getEventType();
            ArrayList<String> rv = new ArrayList<String>();
            while (token != XmlPullParser.END_DOCUMENT) {
                switch (token) {
                    case XmlPullParser.START_TAG: {
                        if ("en-media".equals(p.getName().toLowerCase())) {
                            String hash = p.getAttributeValue(null, "hash");
                            if (hash != null) {
                                rv.add(hash.toLowerCase());
                            }
                        }
                        break;
                    }
                }
                token = p.next();
            }
            return rv;
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        }
    }


    /**
     * Output is a new en-note holding, in order, the main note turned into a div, a separator div,
     * and the second note turned into a div. The separator holds html between one leading and two
     * trailing <br/>, written with text() instead of being copied as raw markup. Both readers are
     * fully consumed, and their headers and DOCTYPEs are not copied.
     */
    public void merge(Reader mainDocument, String html, Reader secondDocument, Writer output) throws IOException {
        TagWriter mWriter = new TagWriter(output);
        mWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");

        try {
            mWriter.openStartTag("en-note");
            mWriter.tagTerminator();
            ennoteToDivTransformer(mainDocument, mWriter);

            mWriter.openStartTag("div");
            mWriter.tagTerminator();
            mWriter.append("<br/>");
            mWriter.text(html);
            mWriter.append("<br/>");
            mWriter.append("<br/>");
            mWriter.closeTag("div");

            ennoteToDivTransformer(secondDocument, mWriter);
            mWriter.closeTag("en-note");
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        }


    }

    /**
     * Used by getTextOnly on each end tag. Closing a div or p with nothing pending queues one
     * newline, and an already pending prefix is kept rather than extended, so consecutive block
     * ends do not stack blank lines.
     */
    public final String processEndTagToText(String tag, StringBuilder buffer, String prependtext) {

        tag = tag.toLowerCase();

        if ("div".equals(tag) && prependtext.length() == 0) {
            return NEWLINE;
        }

        if ("p".equals(tag) && prependtext.length() < 1) {
            return NEWLINE;
        }

        return prependtext;
    }

    /**
     * Used by getTextOnly on each start tag to build the prefix placed before the next text. br
     * always adds a newline, so two br give two. A div queues one only when nothing is pending and
     * text has already been written, so a leading div adds no blank line. A p queues one when
     * nothing is pending, even at the very start: "<p>a</p>" gives "\na".
     */
    public final String processTagToText(String tag, StringBuilder buffer, String prependtext) {

        tag = tag.toLowerCase();
        if ("br".equals(tag)) {
            return prependtext + NEWLINE;
        }

        if ("div".equals(tag) && prependtext.length() == 0 && buffer.length() > 0) {
            return NEWLINE;
        }

        if ("p".equals(tag) && prependtext.length() < 1) {
            return prependtext + NEWLINE;
        }

        return prependtext;
    }

    /**
     * Keeps the tag name and the original attribute order but swaps the values of hash and type; a
     * tag lacking either attribute does not gain it. The tag ends with '>', so the parser's
     * following END_TAG event closes it.
     */
    public final void replaceMediaStartTag(TagWriter mWriter, XmlPullParser p, ResourceMimeEntry newResource) throws IOException, XmlPullParserException {
        String tag = p.getName();
        mWriter.openStartTag(tag);
        int len = p.getAttributeCount();
        String aname;
        for (int i = 0; i < len; ++i) {
            aname = p.getAttributeName(i);
            if (aname.equals("hash")) {
                mWriter.attribute(aname, EDAMResourceAdapter.bytesToHex(newResource.hash));
            } else if (aname.equals("type")) {
                mWriter.attribute(aname, newResource.mimeType);
            } else {
                mWriter.attribute(aname, p.getAttributeValue(i));
            }
        }
        mWriter.append('>');
    }

    /**
     * Rewrites a note with text run number replace (counted from 0 over every TEXT event from
     * next(), including whitespace between tags) replaced by replaceWith[0]. Further lines go
     * where the next block end tag puts them. replace -1 inserts all lines as linkified HTML in a
     * div at the start of en-note. replace equal to the total number of runs inserts them before
     * </en-note>, since index then equals that count. A non-null color becomes the style attribute
     * of the wrapping span or div.
     */
    public void replaceText(int replace, String color, String replaceWith[], Writer output, Reader in) throws IOException {
        TagWriter mWriter = new TagWriter(output);
        mWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");

        try {
            XmlPullParser p = factory.newPullParser();
            p.setInput(in);
            // &nbsp; becomes U+00A0 here rather than a plain space as in the other readers, so it
            // survives the rewrite as a distinct character.
            p.defineEntityReplacementText("nbsp", "\u00A0");
            int token = p.getEventType();
            int index = 0;
            String pLast = BLANK;
            boolean split = false;

            while (token != XmlPullParser.END_DOCUMENT) {
                switch (token) {
                    case XmlPullParser.START_TAG:
                        pLast = p.getName().toLowerCase();
                        writeStartTag(mWriter, p);
                        // Start-of-note insertion happens right after the en-note start tag is
                        // copied, so the new div becomes its first child.
                        if (replace == -1 && "en-note".equalsIgnoreCase(pLast)) {
                            mWriter.openStartTag("div");
                            if (color != null) {
                                mWriter.attribute("style", color);
                                mWriter.tagTerminator();
                            } else {
                                mWriter.tagTerminator();
                            }
                            mWriter.append(textToHTML(replaceWith, true));
                            mWriter.closeTag("div");

                        }
                        break;
                    case XmlPullParser.END_TAG: {
                        // Unlike the start-tag case this name is not lowercased, so WITHIN_BLOCK
                        // and NEXT_BLOCK only match lowercase end tags.
                        pLast = p.getName();
                        // split stays set across end tags outside both sets, such as a closing
                        // span or b, until a block or cell end tag is reached.
                        if (split) {
                            if (WITHIN_BLOCK.contains(pLast)) {
                                for (int i = 1; i < replaceWith.length; i++) {
                                    mWriter.openStartTag("div");
                                    mWriter.tagTerminator();
                                    mWriter.text(replaceWith[i]);
                                    mWriter.closeTag("div");
                                }
                                mWriter.closeTag(pLast);
                                split = false;
                            } else if (NEXT_BLOCK.contains(pLast)) {
                                // The extra lines are written inside the original block before it
                                // closes: "<div>old</div>" with {"a", "b"} becomes
                                // "<div>a<div>b</div></div>".
                                for (int i = 1; i < replaceWith.length; i++) {
                                    mWriter.openStartTag(pLast);
                                    mWriter.tagTerminator();
                                    mWriter.text(replaceWith[i]);
                                    mWriter.closeTag(pLast);
                                }
                                mWriter.closeTag(pLast);
                                split = false;
                            } else {
                                mWriter.closeTag(pLast);

                            }
                        } else {
                            // index here is the number of runs seen so far, so this fires only
                            // when replace is one past the last run.
                            if ("en-note".equalsIgnoreCase(pLast) && (replace == index)) {
                                mWriter.openStartTag("div");
                                if (color != null) {
                                    mWriter.attribute("style", color);
                                    mWriter.tagTerminator();
                                } else {
                                    mWriter.tagTerminator();
                                }
                                mWriter.append(textToHTML(replaceWith, true));
                                mWriter.closeTag("div");
                            }
                            mWriter.closeTag(pLast);
                        }

                    }
                    break;
                    case XmlPullParser.TEXT:

                        if (index == replace) {
                            boolean todoSplit = false;
                            if (color != null) {
                                mWriter.openStartTag("span");
                                mWriter.attribute("style", color);
                                mWriter.tagTerminator();
                            }
                            if (replaceWith != null && replaceWith.length != 0) {

                                if ("en-todo".equalsIgnoreCase(pLast)) {
                                    //When todo is merged, put first line as current text and rest of as other texts
                                    mWriter.text(replaceWith[0]);
                                    if (color != null) {
                                        mWriter.closeTag("span");
                                    }
                                    for (int i = 1; i < replaceWith.length; i++) {
                                        mWriter.openStartTag("div");
                                        mWriter.tagTerminator();
                                        if (replaceWith[i] != null && replaceWith[i].length() > 0) {
                                            mWriter.openStartTag("en-todo");
                                            mWriter.tagTerminator();
                                            mWriter.closeTag("en-todo");

                                        } else {
                                            mWriter.append("<br/>");
                                        }

                                        mWriter.text(replaceWith[i]);
                                        mWriter.closeTag("div");
                                    }
                                    todoSplit = true;
                                } else {
                                    // Replacement lines are written with text(), unlike the -1 and
                                    // end insertions which append markup produced by textToHTML.
                                    mWriter.text(replaceWith[0]);
                                    split = (replaceWith.length > 1);

                                }
                            }
                            if (color != null && !todoSplit) {
                                mWriter.closeTag("span");
                            }

                        } else {
                            mWriter.text(p.getText());
                        }
                        index += 1;
                        break;

                }
                token = p.next();
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        }
    }

    /**
     * Same numbering and splitting as replaceText, but replaceWith holds markup that is appended
     * raw, and there is no color wrapper. Text runs inside en-crypt are neither counted nor
     * replaced.
     */
    public void replaceXML(int replace, String replaceWith[], Writer output, Reader in) throws IOException {
        //replace can be 0..n, -1 to insert at the start of the note or -2 to append at its end
        TagWriter mWriter = new TagWriter(output);
        mWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");

        try {
            XmlPullParser p = factory.newPullParser();
            p.setInput(in);
            // Unlike most readers here, &nbsp; is kept as U+00A0 rather than turned into a plain
            // space.
            p.defineEntityReplacementText("nbsp", "\u00A0");
            int token = p.getEventType();
            int index = 0;
            String pLast = BLANK;
            boolean split = false;
            while (token != XmlPullParser.END_DOCUMENT) {
                switch (token) {
                    case XmlPullParser.START_TAG:
                        pLast = p.getName().toLowerCase();
                        writeStartTag(mWriter, p);
                        // With -1 the lines are written in a div directly after the en-note start
                        // tag.
                        if (replace == -1 && "en-note".equalsIgnoreCase(pLast)) {
                            mWriter.openStartTag("div");
                            mWriter.tagTerminator();
                            mWriter.append(replaceWith);
                            mWriter.closeTag("div");
                        }
                        break;
                    case XmlPullParser.END_TAG: {
                        pLast = p.getName();
                        if (split) {
                            if (WITHIN_BLOCK.contains(pLast)) {
                                for (int i = 1; i < replaceWith.length; i++) {
                                    mWriter.openStartTag("div");
                                    mWriter.tagTerminator();
                                    mWriter.append(replaceWith[i]);
                                    mWriter.closeTag("div");
                                }
                                mWriter.closeTag(pLast);
                                split = false;
                            } else if (NEXT_BLOCK.contains(pLast)) {
                                for (int i = 1; i < replaceWith.length; i++) {
                                    mWriter.openStartTag(pLast);
                                    mWriter.tagTerminator();
                                    mWriter.append(replaceWith[i]);
                                    mWriter.closeTag(pLast);
                                }
                                mWriter.closeTag(pLast);
                                split = false;
                            } else {
                                mWriter.closeTag(pLast);

                            }
                        } else {
                            if ("en-note".equalsIgnoreCase(pLast) && (replace == -2)) {
                                mWriter.openStartTag("div");
                                mWriter.tagTerminator();
                                mWriter.append(replaceWith);
                                mWriter.closeTag("div");
                            }
                            mWriter.closeTag(pLast);
                        }
                        pLast = BLANK;

                    }
                    break;
                    case XmlPullParser.TEXT:

                        // Text directly inside en-crypt is always copied unchanged, even when
                        // index equals replace.
                        if (index == replace && !"en-crypt".equalsIgnoreCase(pLast)) {
                            if (replaceWith != null && replaceWith.length != 0) {
                                if ("en-todo".equalsIgnoreCase(pLast)) {
                                    //split this into todo list
                                    //When todo is merged, put first line as current text and rest of as other texts
                                    mWriter.append(replaceWith[0]);
                                    for (int i = 1; i < replaceWith.length; i++) {
                                        mWriter.openStartTag("div");
                                        mWriter.tagTerminator();
                                        if (replaceWith[i] != null && replaceWith[i].length() > 0) {
                                            mWriter.openStartTag("en-todo");
                                            mWriter.tagTerminator();
                                            mWriter.closeTag("en-todo");
                                        } else {
                                            mWriter.append("<br/>");
                                        }
                                        mWriter.append(replaceWith[i]);
                                        mWriter.closeTag("div");
                                    }
                                } else {
                                    mWriter.append(replaceWith[0]);
                                    split = replaceWith.length > 1;

                                }
                            }
                        } else {
                            mWriter.text(p.getText());
                        }
                        // en-crypt bodies take no index, so run numbers match a count that skips
                        // encrypted blocks.
                        if (!("en-crypt".equalsIgnoreCase(pLast)))
                            index += 1;

                        break;

                }
                token = p.next();
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        }
    }


    /**
     * Builds a plain-text preview of at most max characters plus "...". Whitespace and U+00A0 runs
     * collapse to single spaces, and en-crypt text is skipped. A space is added before text that
     * follows a WHITESPACE_TAGS boundary; that space is not counted toward max. Parsing stops as
     * soon as the counted length reaches max.
     */
    public final String snippet(Reader mainDocument, int max) throws IOException {

        try {
            XmlPullParser p = factory.newPullParser();
            p.setInput(mainDocument);
            p.defineEntityReplacementText("nbsp", " ");
            int token = p.getEventType();
            Stack<String> tagStack = new Stack<String>();

            StringWriter textContent = new StringWriter();

            TagWriter mWriter = new TagWriter(textContent);
            String pLast = BLANK;
            boolean ellipsis = false;
            boolean inEncrypt = false;
            int textLen = 0;
            boolean trim = false;
            while (token != XmlPullParser.END_DOCUMENT && textLen < max) {
                switch (token) {
                    case XmlPullParser.START_TAG:
                        pLast = p.getName().toLowerCase();
                        if ("en-crypt".equals(pLast)) {
                            inEncrypt = true;
                        }
                        if (WHITESPACE_TAGS.contains(pLast)) {
                            trim = true;
                        }
                        break;
                    case XmlPullParser.END_TAG: {
                        pLast = p.getName().toLowerCase();
                        if (WHITESPACE_TAGS.contains(pLast)) {
                            trim = true;
                        }
                        if ("en-crypt".equals(pLast)) {
                            inEncrypt = false;
                        }
                    }
                    break;
                    case XmlPullParser.TEXT:
                        if (!(inEncrypt)) {
                            String nextText = p.getText();
                            if (trim) {
                                mWriter.append(' ');
                                trim = false;
                            }
                            nextText = nextText.replaceAll("[\\s\u00a0]+", " ");
                            int nextTextLen = nextText.length();
                            // Reaching max exactly also truncates. With max 10, 6 characters
                            // already kept and the 8-character run "abcdefgh", nextTextLen becomes
                            // 4 and "abc" is kept. textLen becomes 10 and "..." follows.
                            if (nextTextLen + textLen >= max) {
                                nextTextLen = max - textLen;
                                // One character fewer than the remaining budget is kept; since
                                // textLen is below max here, the end index is never negative.
                                nextText = nextText.substring(0, nextTextLen - 1);
                                ellipsis = true;
                            }
                            textLen += nextTextLen;
                            mWriter.append(nextText);
                        }
                }
                token = p.next();
            }
            if (ellipsis)
                mWriter.append("...");
            for (String tag : tagStack) {
                mWriter.closeTag(tag);
            }
            mWriter.close();
            return textContent.toString();
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        }


    }

    /**
     * Writes directly to the Writer, bypassing TagWriter: a self-closing en-media with the MIME
     * type as given and the hash as hex.
     */
    public final void writeMediaTag(Writer mWriter, ResourceMimeEntry newResource) throws IOException {
        mWriter.append("<en-media type=\"" + newResource.mimeType + "\" hash=\"" + EDAMResourceAdapter.bytesToHex(newResource.hash) + "\"/>");
    }

    /**
     * Copies the tag name and every attribute in parser order. Empty br and hr elements are
     * written self-closed, and the parser is advanced to their END_TAG, so the caller's next call
     * steps past it and closeTag never runs for them. Other empty elements end with '>' and are
     * closed by the following END_TAG.
     */
    public final void writeStartTag(TagWriter mWriter, XmlPullParser p) throws IOException, XmlPullParserException {
        String tag = p.getName();
        mWriter.openStartTag(tag);
        int len = p.getAttributeCount();
        for (int i = 0; i < len; ++i) {
            mWriter.attribute(p.getAttributeName(i), p.getAttributeValue(i));
        }
        // empty br/hr elements are written self-closed and their end tag is consumed
        if ((tag.equalsIgnoreCase("br") || tag.equalsIgnoreCase("hr")) && p.isEmptyElementTag()) {
            p.nextTag();
            mWriter.append('/');
        }
        mWriter.append('>');
    }


    /**
     * Converts a note to plain text with line breaks. Text between pre tags is copied verbatim.
     * Elsewhere whitespace-only runs are dropped, and the pending newline prefix from
     * processTagToText and processEndTagToText is written only before the next real text, so the
     * result has no trailing newline. For example "<div>a</div><div>b</div>" gives "a\nb".
     */
    public CharSequence getTextOnly(Reader mainDocument) throws IOException {

        try {
            XmlPullParser p = factory.newPullParser();
            p.setInput(mainDocument);
            p.defineEntityReplacementText("nbsp", "\u00A0");
            int token = p.getEventType();
            StringBuilder textLines = new StringBuilder();
            boolean mIsInPre = false;
            String prepend = BLANK;
            while (token != XmlPullParser.END_DOCUMENT) {
                switch (token) {
                    case XmlPullParser.START_TAG:
                        String tag = p.getName().toLowerCase();
                        // pre turns on verbatim text. For en-crypt the parser is moved on to
                        // its end tag with nextText(), and the caller's next() then passes over
                        // it, so its end tag is never handled here.
                        if (PRE_TAG.equals(tag)) {
                            mIsInPre = true;
                        } else if ("en-crypt".equalsIgnoreCase(tag)) {
                            //ignore
                            p.nextText();
                        } else {
                            prepend = processTagToText(tag, textLines, prepend);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String tag1 = p.getName().toLowerCase();
                        if (PRE_TAG.equals(tag1)) {
                            mIsInPre = false;
                        } else {
                            // The raw name is passed on because processEndTagToText lowercases it
                            // itself.
                            prepend = processEndTagToText(p.getName(), textLines, prepend);
                        }
                        break;
                    case XmlPullParser.TEXT: {
                        String text = p.getText();
                        if (mIsInPre) {
                            textLines.append(text);
                        } else if (text.length() > 0 && !p.isWhitespace()) {
                            textLines.append(prepend);
                            // Each whitespace character becomes one space without collapsing.
                            // Java's \s does not match U+00A0, so &nbsp; survives as U+00A0.
                            textLines.append(text.replaceAll("\\s", " "));
                            prepend = BLANK;
                        }
                        break;
                    }

                }
                token = p.next();
            }
            return textLines;
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        }


    }

    /**
     * String convenience form of listResources.
     */
    public final List<String> listResources(String xml) throws IOException {
        return listResources(new StringReader(xml));
    }

    public void assignToDoItems(Map<Integer, Boolean> aToDoItems, Writer output, Reader mainDocument) throws IOException {
        TagWriter mWriter = new TagWriter(output);
        mWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");

        try {
            XmlPullParser p = factory.newPullParser();
            p.setInput(mainDocument);
            p.defineEntityReplacementText("nbsp", " ");
            int token = p.getEventType();
            int counts[] = new int[2];
            int count = 0;

            while (token != XmlPullParser.END_DOCUMENT) {
                switch (token) {
                    case XmlPullParser.ENTITY_REF:
                        mWriter.append('&');
                        mWriter.append(p.getName());
                        mWriter.append(';');
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = p.getName().toLowerCase();
                        if ("en-todo".equals(tag)) {
                            mWriter.openStartTag("en-todo");
                            // For example, a map of {1=true} changes only the second to-do and
                            // leaves the first and third as they were.
                            if (aToDoItems.containsKey(count)) {
                                boolean value = aToDoItems.get(count);
                                mWriter.attribute("checked", ((Boolean) value).toString().toLowerCase());
                            } else {
                                TagWriter.writeAttributes(mWriter, getAttributeMap(p));
                            }
                            mWriter.endTag();
                            count++;
                        } else {
                            writeStartTag(mWriter, p);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        mWriter.closeTag(p.getName());
                        break;
                    case XmlPullParser.TEXT:
                        char[] txt = p.getTextCharacters(counts);
                        mWriter.text(new String(txt, counts[0], counts[1]));
                        break;
                }
                token = p.nextToken();
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        }


    }


    /**
     * With no file, writes a fresh note holding only the new content. Otherwise the file is read
     * twice: once to decide editability and once to rewrite it. Both reads decode bytes with the
     * platform default charset.
     */
    public final void append(File docFile, Writer output, String html, List<ResourceMimeEntry> entries) throws IOException {
        if (docFile == null || !docFile.exists()) {
            //No existing document: write a new note holding the passed content
            output.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
            output.append(getENMLForAppendedContent(html, entries));
            output.append("</en-note>");
            return;
        }

        Reader content = null;
        try {
            content = new BufferedReader(new InputStreamReader(new FileInputStream(docFile)), 1024);
            // The editability check uses a default-constructed ENMLInfo, not this instance's
            // parser factory.
            ENMLInfo info = new ENMLInfo();
            boolean isEditable = info.isEditable(content);
            content.close();
            // Reopened because the editability pass consumed the first reader.
            content = new BufferedReader(new InputStreamReader(new FileInputStream(docFile)), 1024);
            append(content, output, html, isEditable, entries);
        } finally {
            try {
                if (content != null)
                    content.close();
            } catch (Exception idc) {

            }
        }
    }

    /**
     * Uses next(), so entities are resolved (nbsp becomes a plain space) and comments are not
     * copied. If an editable note has no en-media, the content still lands before </en-note>
     * through the fallback check. For example, in "<en-note><div>x</div><en-media .../></en-note>"
     * it goes between </div> and <en-media.
     */
    public final void append(Reader source, Writer out, String html, boolean isEditablle, List<ResourceMimeEntry> entries)
            throws IOException {
        boolean isAppended = false;
        String divToSearch;
        boolean includeHtml;
        // Editable notes get the content ahead of the first en-media start tag. Others get it just before
        // </en-note>.
        if (isEditablle) {
            includeHtml = false;
            divToSearch = "en-media";
        } else {
            includeHtml = true;
            divToSearch = "en-note";
        }

        TagWriter mWriter = new TagWriter(out);
        mWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
        try {

            XmlPullParser p = factory.newPullParser();
            p.setInput(source);
            p.defineEntityReplacementText("nbsp", " ");
            int token = p.getEventType();
            while (token != XmlPullParser.END_DOCUMENT) {
                switch (token) {
                    case XmlPullParser.START_TAG:
                        String tag = p.getName().toLowerCase();
                        if (!includeHtml && !isAppended && divToSearch.equals(tag)) {
                            mWriter.append(getENMLForAppendedContent(html, entries));
                            isAppended = true;
                        }
                        writeStartTag(mWriter, p);
                        break;
                    case XmlPullParser.END_TAG:
                        tag = p.getName().toLowerCase();
                        if (includeHtml && divToSearch.equals(tag)) {
                            mWriter.append(getENMLForAppendedContent(html, entries));
                            isAppended = true;
                        }
                        // isAppended prevents a second insertion in the non-editable case and
                        // covers an editable note that had no en-media start tag.
                        if ("en-note".equalsIgnoreCase(tag) && !isAppended) {
                            mWriter.append(getENMLForAppendedContent(html, entries));
                            isAppended = true;
                        }
                        mWriter.closeTag(p.getName());
                        break;
                    case XmlPullParser.TEXT:
                        mWriter.text(p.getText());
                        break;
                }
                token = p.next();
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Parsing value:" + e.getMessage());
        }
    }
    }
