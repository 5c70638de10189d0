/*
 * Streams ENML through an XmlPullParser and writes HTML to a Writer in one pass. transformReader
 * sets the shared parser, TagWriter and tag writer fields, and then processTag walks the events.
 * Start tags go to findTagHandler, which sends the four ENML elements to the ENMLTagWriter and
 * copies all others. End tags go to writeEndTag, and text goes straight out. The parser and
 * writers are instance state replaced on every run, so one instance converts one document at a
 * time, while keywords persist across runs until replaced.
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Converts an ENML document into HTML. Plain HTML elements are copied with their attributes; the
 * ENML elements (en-note, en-todo, en-media, en-crypt) are handed to the {@link ENMLTagWriter}.
 */
public class ENMLToHTML extends ENMLSupport {

  /**
   * HTML elements that never have content; they are written as one self-closing tag.
   */
  public static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList(
      "area", "base", "br", "col", "hr", "img", "input", "link", "meta", "param"));

  /**
   * Replaced by transformReader on each run and read by the tag-handling methods.
   */
  public XmlPullParser xmlPullParser;
  public TagWriter writer;
  public ENMLTagWriter enmlTagWriter;

  /**
   * Search words to highlight in the resources; passed to the tag writer with every en-media.
   */
  public List<String> keywords;

  public ENMLToHTML() throws IOException {
    super();
  }

  /**
   * Sets the words whose recognized regions are highlighted in the note's resources. The regions
   * themselves come from the resources' recognition data, so the ENML file is not read here.
   */
  public void setHighlightRanges(File enmlFile, List<String> highlights) {
    // The list is kept by reference and replaces any words set earlier.
    keywords = highlights;
  }

  public String transform(String enml, List<String> keywords, ENMLTagWriter tagWriter) throws IOException {
    // A null list keeps the words set earlier instead of clearing them.
    if (keywords != null) {
      this.keywords = keywords;
    }
    StringWriter out = new StringWriter();
    try {
      transformReader(tagWriter, out, new StringReader(enml));
    } catch (XmlPullParserException e) {
      throw new IOException(e);
    }
    return out.toString();
  }

  public void transformFile(File enmlFile, ENMLTagWriter tagWriter, Writer out)
      throws IOException, XmlPullParserException {
    // Decodes the file as UTF-8; the finally closes the reader even when parsing throws.
    Reader reader = new BufferedReader(new InputStreamReader(new FileInputStream(enmlFile), "UTF-8"));
    try {
      transformReader(tagWriter, out, reader);
    } finally {
      reader.close();
    }
  }

  public void transformReader(ENMLTagWriter tagWriter, Writer out, Reader reader)
      throws IOException, XmlPullParserException {
    enmlTagWriter = tagWriter;
    writer = new TagWriter(out);
    // factory comes from ENMLSupport; a new parser per call means no parse state carries over from
    // an earlier document.
    xmlPullParser = factory.newPullParser();
    xmlPullParser.setInput(reader);
    // The whole document is written before the script, because the highlight data is gathered
    // while resources are written.
    processTag();
    // The highlight script needs the hashes collected while the resources were written.
    if (keywords != null && !keywords.isEmpty() && tagWriter instanceof DefaultENMLTagWriter) {
      writer.append("<script type=\"text/javascript\">");
      ((DefaultENMLTagWriter) tagWriter).writeHighlightRegionData(writer);
      writer.append("</script>");
    }
    // Flushes so all output reaches out before returning; out itself is not closed and stays with
    // the caller.
    writer.flush();
  }

  public void processTag() throws XmlPullParserException, IOException {
    int eventType = xmlPullParser.getEventType();
    // nbsp is not one of the predefined XML entities; this maps it to a non-breaking space, and it
    // must come after setInput, which transformReader calls first.
    xmlPullParser.defineEntityReplacementText("nbsp", "\u00A0");
    // getTextCharacters fills start and length into this array and returns the parser's own
    // buffer, so the text is copied into a String at once.
    int[] holderOfThisTextStartPosition = new int[2];
    // A first START_DOCUMENT event matches no case and is passed over.
    while (XmlPullParser.END_DOCUMENT != eventType) {
      switch (eventType) {
        case XmlPullParser.START_TAG:
          findTagHandler();
          break;
        case XmlPullParser.END_TAG:
          writeEndTag();
          break;
        case XmlPullParser.TEXT:
          char[] text = xmlPullParser.getTextCharacters(holderOfThisTextStartPosition);
          writeText(new String(text, holderOfThisTextStartPosition[0], holderOfThisTextStartPosition[1]));
          break;
      }
      eventType = xmlPullParser.next();
    }
  }

  public void findTagHandler() throws XmlPullParserException, IOException {
    // Names are lowercased before comparing with the ENML constants and before being written out.
    String name = xmlPullParser.getName().toLowerCase();
    if (name.equals(EN_NOTE)) {
      enmlTagWriter.writeNoteStart(writer, getAttributeMap(xmlPullParser));
    } else if (name.equals(EN_TODO)) {
      enmlTagWriter.writeTodo(writer, getAttributeMap(xmlPullParser));
      xmlPullParser.nextTag();
    } else if (name.equals(EN_MEDIA)) {
      enmlTagWriter.writeResource(writer, getAttributeMap(xmlPullParser), keywords);
      xmlPullParser.nextTag();
    } else if (name.equals(EN_CRYPT)) {
      String hint = xmlPullParser.getAttributeValue(null, "hint");
      String cipher = xmlPullParser.getAttributeValue(null, "cipher");
      // nextText reads the element's text and leaves the parser on its end tag, which is why the
      // attributes are read first.
      enmlTagWriter.writeEncrypt(writer, xmlPullParser.nextText(), hint, cipher);
    } else {
      writeStartTag();
    }
  }

  /**
   * Copies the current start tag with its attributes. A void element is closed at once and its
   * end tag skipped, so that "br" does not come out as a second break.
   */
  public void writeStartTag() throws XmlPullParserException, IOException {
    String name = xmlPullParser.getName().toLowerCase();
    writer.openStartTag(name);
    TagWriter.writeAttributes(writer, getAttributeMap(xmlPullParser));
    if (VOID_ELEMENTS.contains(name)) {
      writer.closeEmptyTag();
      xmlPullParser.nextTag();
    } else {
      writer.tagTerminator();
    }
  }

  public void writeEndTag() throws IOException {
    String name = xmlPullParser.getName().toLowerCase();
    if (name.equals(EN_NOTE)) {
      enmlTagWriter.writeNoteEnd(writer);
    } else if (!name.equals(EN_TODO) && !name.equals(EN_MEDIA) && !name.equals(EN_CRYPT)) {
      writer.closeTag(name);
    }
  }

  public void writeText(String text) throws IOException {
    writer.text(text);
  }
}
