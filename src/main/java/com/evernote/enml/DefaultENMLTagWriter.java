package com.evernote.enml;

import com.evernote.recognitionIndex.Highlight;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Writer that converts ENML into HTML text.
 */
public class DefaultENMLTagWriter implements ENMLTagWriter, HTMLTagParts {

    /**
     * Added only to the per-action icons of an attachment box, unlike LONG_CLICKABLE, which also
     * marks non-ink images, video thumbnails and attachment boxes.
     */
    public static final String SHORT_CLICKABLE = "short-clickable";

    public static final String LONG_CLICKABLE = "long-clickable";

    /**
     * Class set on non-ink images, video thumbnails, attachment boxes and their action icons; ink
     * images get no class at all.
     */
    public static final String EN_MEDIA_CLASS = "en-media";

    /**
     * May be null; every use below checks for null first and then skips the icon or label it would
     * have supplied.
     */
    public final DisplayAdapter mDisplayAdapter;

    public final ResourceAdapter resourceAdapter;

    public int toDoItemIndex = 0;

    /**
     * Filled by the URI helpers and the image and video writers, and read by
     * writeHighlightRegionData to decide which resources get highlight regions.
     */
    public Set<String> hashes = new HashSet<String>();

    /**
     * Holds the keywords of the most recent writeImageResource call and stays null until an image
     * is written; writeHighlightRegionData passes it on to the adapter.
     */
    public List<String> keywords;

    /**
     * Receives only image and ink hashes, in document order, with repeats kept, unlike the hashes
     * set.
     */
    public ArrayList<String> mResourceHashList = new ArrayList<String>();


    /**
     * Creates a default tag writer that uses the given resource adapter to map the hash identifiers
     * to links.
     *
     * @param resourceAdapter The adapter used to name the given resource.
     */
    public DefaultENMLTagWriter(ResourceAdapter resourceAdapter) {
        this(resourceAdapter, null);
    }

    /**
     * Creates a default tag writer that uses the given adapters to map the hash identifiers
     * to links and assign display formatting.
     *
     * @param resourceAdapter   The adapter used to name the given resource.
     * @param displayAdapter The adapter used to get resource icons and the display text.
     */
    public DefaultENMLTagWriter(ResourceAdapter resourceAdapter,DisplayAdapter displayAdapter) {
        this.resourceAdapter = resourceAdapter;
        mDisplayAdapter = displayAdapter;
    }

    public DisplayAdapter getDisplayAdapter() {
        return mDisplayAdapter;
    }

	public ResourceAdapter getResourceAdapter() {
		return resourceAdapter;
	}

    @Override
    public ArrayList<String> getResourceHashList(){
        return mResourceHashList;
    }


    /**
     * The hash is recorded even when the adapter returns null, so it still takes part in highlight
     * lookups.
     */
    public String getResourceThumbnailURI(String hash) {
        hashes.add(hash);
        return resourceAdapter.getResourceThumbnailURI(hash, null);
    }
    public String getResourceURI(String hash, List<String> keywords) {
        hashes.add(hash);
        // A null area asks the adapter for the URI without width or height query parameters.
        return resourceAdapter.getResourceURI(hash, keywords, null);
    }

    public void writeAudioResource(Writer out, String hash,
                                   Map<String, String> attributes, List<String> keywords) throws IOException {
        writeAttachmentResource(out, hash, attributes, keywords);
    }

    @Override
    public void writeEncrypt(Writer out, String encrypted, String hint, String cipher)
            throws IOException {
        // Whitespace and control characters are stripped from the encrypted text.
        String cipherText = encrypted.replaceAll("[\\p{C}\\p{Z}]", "");
        out.append("<button");
        TagWriter.writeAttribute(out, "name", "en-crypt");
        TagWriter.writeAttribute(out, "title", hint);
        TagWriter.writeAttribute(out, "alt", cipherText);
        TagWriter.writeAttribute(out, "cipher", cipher);
        // Eight bullet entities stand in for the content; the cleaned ciphertext travels only in
        // the alt attribute.
        out.append(">&bull;&bull;&bull;&bull;&bull;&bull;&bull;&bull;</button>");
    }

    public void writeHighlightRegionData(Writer out) throws IOException {
        // Only hashes with at least one highlight get an entry, and HashMap iteration order
        // decides the order of entries in the script.
        Map<String, Collection<Highlight>> highlightMap = new HashMap<String, Collection<Highlight>>();
        for (String hash : hashes) {
            Collection<Highlight> highlights = resourceAdapter.getResourceHighlights(hash, keywords);
            if (highlights != null && highlights.size() > 0)
                highlightMap.put(hash, highlights);
        }
        writeHighlightRegionData(out, highlightMap);
    }

    /**
     * For hash "ab" with one highlight of x 2, y 3, width 10 and height 5, this writes m['ab']=[
     * then {width:10,height:5,top:3,left:2} then ]; with y mapped to top and x to left.
     */
    public void writeHighlightRegionData(Writer writer, Map<String, Collection<Highlight>> highlightMap) throws IOException {
        writer.append("function getRegions() {\n");
        writer.append(" var m=new Array();");
        for(Map.Entry<String,Collection<Highlight>> hashEntry : highlightMap.entrySet()) {
            // The key is escaped so a quote in the hash cannot end the single-quoted JavaScript
            // literal.
            writer.append("m['").append(escapeJavaScriptString(hashEntry.getKey())).append("']=[\n");
            boolean first = true;
            for(Highlight highlight : hashEntry.getValue()) {
                // A comma goes before every highlight except the first, so the array literal has
                // no trailing comma.
                if(!first) {writer.append(',');} else {first = false;}
                writer.append("{");
                writer.append("width:").append(highlight.width+",");
                writer.append("height:").append(highlight.height+",");
                writer.append("top:").append(highlight.y+",");
                writer.append("left:").append(highlight.x+"");
                writer.append("}\n");
            }
            writer.append("];\n");
        }
        writer.append("return m; }");
    }

    public void writeImageResource(Writer out, String hash, Map<String, String> attributes, List<String> keywords) throws IOException{
        String mime = attributes.get("type");
        this.keywords = keywords;

        TagWriter writer = new TagWriter(out);
        writer.openStartTag("img");
        // getResourceURI also records the hash, so the later hashes.add only repeats an existing
        // set entry.
        writer.attribute("src", getResourceURI(hash, keywords));
        mResourceHashList.add(hash);
        writer.attribute("name", hash);
        // Ink notes get rendered as is. Do not add any class attributes.
        String clazz;
        // The ink mime type check ignores case; ink images get no class and carry their mime type
        // as an attribute instead.
        if (!"application/vnd.evernote.ink".equalsIgnoreCase(mime)) {
            clazz = LONG_CLICKABLE + ' ' + EN_MEDIA_CLASS;
        } else {
            clazz = null;
            writer.attribute("mime", mime);
        }
        // Writes through the raw Writer while the img start tag is still open, so it must come
        // before closeEmptyTag for the attributes to land inside the tag.
        writeImageResourceTagAttributes(out, hash, keywords, attributes, clazz);
        writer.closeEmptyTag();
        hashes.add(hash);
    }

    /**
     * Writes the whole resource attribute map, including hash and type, then the class only when
     * it is non-null and non-empty.
     */
    public void writeImageResourceTagAttributes(Writer writer, String hash, List<String> keywords, Map<String, String> attributes, String clazz) throws IOException {
        TagWriter.writeAttributes(writer, attributes);
        if (clazz != null && clazz.length() > 0)
            TagWriter.writeAttribute(writer, "class", clazz);
    }

    public void writeInkResource(Writer out, String hash, Map<String, String> attributes, List<String> keywords)
            throws IOException{
        // Ink here uses the attachment box, whereas writeResource sends ink to the image path.
        writeAttachmentResource(out, hash, attributes, keywords);
    }

    @Override
    public void writeNoteEnd(Writer out) throws IOException {
        out.append("</body>");
    }

    @Override
    public void writeNoteStart(Writer out, Map<String, String> attributes) throws IOException {
        // The body calls init() when loaded, and the note's own attributes follow on the same tag.
        out.append("<body onload=\"init()\" ");
        TagWriter.writeAttributes(out, attributes);
        out.append('>');
    }

    @Override
    public void writeResource(Writer out, Map<String, String> attributes,List<String> keywords) throws IOException {
        // The hash is lowercased to match adapter keys built from lowercase hex; a missing hash or
        // type attribute throws NullPointerException here.
        String hash = attributes.get("hash").toLowerCase();
        String mime = attributes.get("type");
        // The prefix checks are case-sensitive, so a type such as Image/png falls through to the
        // attachment layout, while the ink check ignores case.
        if (mime.startsWith("image/")) {
            writeImageResource(out, hash, attributes, keywords);
        }
        else if(mime.equalsIgnoreCase("application/vnd.evernote.ink")){
            writeImageResource(out, hash, attributes, keywords);
        }

        else if (mime.startsWith("audio/")) {
            writeAudioResource(out, hash, attributes, keywords);
        }
        else if (mime.startsWith("video/")) {
            writeVideoResource(out, hash, attributes, keywords);
        } else {
            writeAttachmentResource(out, hash, attributes, keywords);
        }
    }

    @Override
    public void writeTodo(Writer out, Map<String, String> attributes)
            throws IOException {
        TagWriter writer = new TagWriter(out);
        String itemName = "todo-" + toDoItemIndex;
        writer.openStartTag("img");
        writer.attribute("name", itemName);
        ++toDoItemIndex;
        if ("true".equals(attributes.get("checked"))) {
            writer.attribute("class", "en-todo-checked");
            if (mDisplayAdapter != null)
                writer.attribute("src",
                        mDisplayAdapter.getResourceIcon(DisplayAdapter.MIME_TODO_CHECKED, null));
        } else {
            writer.attribute("class", "en-todo-unchecked");
            if (mDisplayAdapter != null)
                writer.attribute("src",
                        mDisplayAdapter.getResourceIcon(DisplayAdapter.MIME_TODO_UNCHECKED, null));
        }
        writer.closeTag("img");
    }

    public void writeVideoResource(Writer out, String hash, Map<String, String> attributes, List<String> keywords) throws IOException{
        // Without a thumbnail, a video is shown as an ordinary attachment box.
        if(!getResourceAdapter().hasResourceThumbnail(hash))
            writeAttachmentResource(out, hash, attributes, keywords);
        else {
            String mime = attributes.get("type");

            // The play icon is the adapter's icon with large appended, so icons/video becomes
            // icons/videolarge; with no adapter the src is empty.
            String playIcon = (mDisplayAdapter != null)? mDisplayAdapter.getResourceIcon(mime, hash)+"large" : "";
            String thumbnail = getResourceThumbnailURI(hash);
            String videoUrl = getResourceURI(hash, keywords);

            TagWriter writer = new TagWriter(out);
            writer.openStartTag("div");
            // The thumbnail URI is CSS-escaped because it sits inside a quoted url() in the style
            // attribute.
            writer.attribute("style", "background:url('" + escapeCssString(thumbnail) + "') no-repeat center 50% transparent;");
            // Clicking the thumbnail navigates to the video URI, which is escaped for the
            // single-quoted script string.
            writer.attribute("onClick", "window.location.href='" + escapeJavaScriptString(videoUrl) + "';");
            writer.attribute("name", hash);
            writer.cssClass(LONG_CLICKABLE + ' ' + "video-thumbnail" + ' ' + EN_MEDIA_CLASS);
            writer.closeEmptyTag();
            writer.openStartTag("img");
            writer.attribute("src", playIcon);
            writer.cssClass("video-icon");
            writer.closeEmptyTag();
            writer.closeTag("div");
            hashes.add(hash);
        }
    }

    public final void writeAttachmentResource(Writer out, String hash,
                                           Map<String, String> attributes, List<String> keywords) throws IOException {
        String mime;
        String iconUri = null;
        String[] texts = null;
        String[] secondaryUris = null;
        // An empty keyword list keeps keyword parameters out of the attachment link, and a null or
        // empty URI means nothing is written for the resource.
        String uri = getResourceURI(hash, Collections.<String>emptyList());
        if (uri == null || uri.length() == 0){
            return;
        }
        mime = attributes.get("type");
        if(mDisplayAdapter != null) {
            iconUri = mDisplayAdapter.getResourceIcon(mime, hash);
            // The adapter builds the label rows from the type, the hash and the filename the
            // resource adapter reports.
            texts = mDisplayAdapter.getResourceDisplayText(mime, hash, resourceAdapter.getFilename(hash));
            secondaryUris = mDisplayAdapter.getExtraIcons(mime, hash);
        }
        writeAttachmentResource(out, uri, hash, attributes, keywords, iconUri, texts, secondaryUris);
    }

    /**
     * Write out the attachment with the defined icon and secondaryUris.
     *
     * @param out The writer to use.
     * @param uri The URI to the resources.
     *
     * @param hash The hash value.
     * @param attributes The resource attributes.
     * @param keywords The keywords to be highlighted.
     * @param iconUri An optional icon uri for the attachment.
     * @param texts An optional set of rows to show in the middle text area.
     * @param secondaryUris Optional addition icon/action items that can be applied.
     */
    public final void writeAttachmentResource(Writer out, String uri, String hash,
                                           Map<String, String> attributes, List<String> keywords,
                                           String iconUri, String[] texts,
                                           String[] secondaryUris) throws IOException {
        // Repeats the empty-URI guard for callers that enter this overload directly.
        if (uri == null || uri.length() == 0)
            return;

        String mime = attributes.get("type");

        TagWriter writer = new TagWriter(out);
        writer.openStartTag("div");
        // The outer box carries the resource URI in a src attribute and the hash as its name, and
        // it stays open until the final closeTag.
        writer.cssClass("pretty-attachment " + LONG_CLICKABLE + ' ' + EN_MEDIA_CLASS);
        writer.attribute("src", uri);
        writer.attribute("name", hash);
        writer.endTag();

        if(iconUri != null) {
            writer.openStartTag("div");
            // A null icon class leaves only the two fixed classes on the icon cell.
            String iconClass = resourceAdapter.getIconClass(mime);
            writer.cssClass("attachment-cell attachment-icon " + (iconClass != null? iconClass: ""));
            writer.attribute("align", "center");
            writer.endTag();

            writer.openStartTag("img");
            writer.attribute("src", iconUri);
            writer.cssClass("icon-dimen");
            writer.closeEmptyTag();

            writer.closeTag("div");
        }

        writer.openStartTag("div");
        writer.cssClass("attachment-cell-right");
        writer.endTag();

        // With no label rows, the filename becomes the single row and may itself be null.
        if(texts == null ||  texts.length == 0) {
            texts = new String[] {resourceAdapter.getFilename(hash)};
        }
        boolean first = true;
        // Rows are separated by br tags, so the rows a.pdf and 2 kb become a.pdf, a br, then 2 kb.
        for(String text: texts) {
            if(first)
                first = false;
            else {
                writer.openStartTag("br");
                writer.closeEmptyTag();
            }
            writer.text(text);
        }
        writer.closeTag("div");

        if(secondaryUris != null) {
            for (int index = 0; index < secondaryUris.length; ++index) {
                writer.openStartTag("div");
                writer.cssClass("attachment-cell attachment-icon "+ SHORT_CLICKABLE + ' ' + LONG_CLICKABLE + ' ' + EN_MEDIA_CLASS);
                // Each action icon links to the resource URI plus an action parameter holding its
                // own icon URI, URL-encoded, so x/y becomes ?action=x%2Fy.
                writer.attribute("onClick", "window.location.href='" + escapeJavaScriptString(uri + "?action="
                        + URLEncoder.encode(secondaryUris[index], "UTF-8")) + "';");
                writer.attribute("align","center");
                writer.endTag();

                writer.openStartTag("img");
                writer.attribute("src", secondaryUris[index]);
                writer.cssClass("icon-dimen");
                writer.closeEmptyTag();

                writer.closeTag("div");

                // Dividers go only between icons, so three icons produce two dividers.
                if(index < secondaryUris.length -1) {
                    writer.openStartTag("div");
                    writer.cssClass("divider");
                    writer.endTag();

                    writer.closeTag("div");
                }

            }
        }

        writer.openStartTag("div");
        writer.cssClass("attachment-padding");
        writer.endTag();

        // Closes the padding cell; the next closeTag ends the outer box opened at the start.
        writer.closeTag("div");

        writer.closeTag("div");
    }

    private static String escapeJavaScriptString(String value) {
        String text = String.valueOf(value);
        StringBuilder buffer = new StringBuilder(text.length());
        for (int index = 0; index < text.length(); ++index) {
            char ch = text.charAt(index);
            if (ch < 0x20 || ch == '\'' || ch == '"' || ch == '\\' || ch == '<' || ch == '>'
                    || ch == '&' || ch == 0x2028 || ch == 0x2029) {
                buffer.append(String.format("\\u%04x", (int) ch));
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * Uses CSS hex escapes ending in a space, so ' becomes \27 followed by a space and ; becomes
     * \3b followed by a space; null becomes the text null.
     */
    private static String escapeCssString(String value) {
        String text = String.valueOf(value);
        StringBuilder buffer = new StringBuilder(text.length());
        for (int index = 0; index < text.length(); ++index) {
            char ch = text.charAt(index);
            if (ch < 0x20 || ch == 0x7f || ch == '\'' || ch == '"' || ch == '\\' || ch == '<'
                    || ch == '>' || ch == '&' || ch == ';') {
                buffer.append('\\').append(Integer.toHexString(ch)).append(' ');
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }
}
