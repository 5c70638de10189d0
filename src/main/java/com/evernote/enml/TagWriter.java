/*
 * Wraps a Writer and forwards every Writer method to it. On top of that it adds chainable helpers
 * for pieces of tag syntax: opening a start tag, adding attributes, ending or self-closing the
 * tag, closing it, and writing escaped text. The class keeps no state about which tag is open, so
 * callers must call these helpers in markup order themselves. The static helpers let code write
 * attributes straight to a plain Writer without wrapping it.
 */
package com.evernote.enml;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Set;

/**
 * A lightweight wrapper to help speed up the writing of ENML tags
 */
public class TagWriter extends Writer implements HTMLTagParts {
  /**
   * close and flush pass through, so closing this wrapper also closes the wrapped writer.
   */
  public final Writer writer;

  public TagWriter(Writer writer) {
    this.writer = writer;
  }

  /**
   * Utility method for writing an attribute onto an ENML Tag from an attribute string, escaping
   * characters in the attribute value.
   * Characters which will be escaped include:
   *   <ul>
   *     <li>'"': '&amp;quot;'</li>
   *     <li>'''' ''&amp;apos;'</li>
   *     <li>'&gt;' '&amp;gt;'</li>
   *     <li>'<' '&amp;lt;'</li>
   *     <li>'&' '&amp;amp;'</li>
   * </ul>
   * writes a space then: #{name}="#{escape(attributeString)}"
   * @param attribute an attribute value to be written, nulls are ok, they get rendered as empty
   *                 attribute values.
   * @throws IOException on an unexpected IO error
   */
  public static void writeAttribute(Writer writer, String name, String attribute)
    throws IOException {
    // Escaping is on by default.
    writeAttribute(writer, name, attribute, true);
  }

  /**
   * Utility method for writing an attribute onto an ENML Tag from an attribute string.
   * writes a space then: #{name}="#{attributeString}"
   * @param shouldEscapeValue If false, the value is interpreted as raw text. If true,
   *                          character escaping is applied to the value.
   * @throws IOException on an unexpected IO error
   */
  public static void writeAttribute(Writer writer, String name, String attribute,
                                 boolean shouldEscapeValue) throws IOException {
    // The leading space separates the attribute from the tag name or the previous attribute.
    // Example: name width with value 10 writes ` width="10"`.
    writer.append(SPACE_CHAR);
    writer.append(name);
    writer.append(EQUALS_CHAR);
    // A null value writes two single quotes, so the attribute comes out as name=''.
    if (attribute == null) {
      // Empty String Attribute
      writer.append("''");
    } else {
      writer.append(QUOTE_CHAR);
      if (shouldEscapeValue) {
        writeEscapedText(writer, attribute);
      } else {
         writer.append(attribute);
      }
      writer.append(QUOTE_CHAR);
    }
  }

  /**
   * Helper Method to mass write Attributes
   * @param writer Writer
   * @param attributeMap AttributeMap
   * @throws IOException thrown due to writing to the Writer
   */
  public static void writeAttributes(Writer writer, Map<String, String> attributeMap)
    throws IOException {
    writeAttributes(writer, attributeMap, true/*shouldEscapeValue*/);
  }

  /**
   * Utility method for writing a map of attributes onto an ENML Tag
   * Calls {@link #writeAttribute(Writer, String, String, boolean)} internally.
   * @throws IOException on an unexpected IO error
   */
  public static void writeAttributes(Writer writer, Map<String, String> attributeMap,
                              boolean shouldEscapeValue) throws IOException {
    // An empty map writes nothing. Otherwise attributes follow the map's iteration order.
    Set<Map.Entry<String, String>> entries = attributeMap.entrySet();
    for (Map.Entry<String, String> attributeEntry : entries) {
      writeAttribute(writer, attributeEntry.getKey(), attributeEntry.getValue(), shouldEscapeValue);
    }
  }

  /**
   * Writes the text, escaping only the XML special characters:
   * '"': '&amp;quot;'
   * '&amp;': '&amp;amp;'
   * '&lt;': '&amp;lt;'
   * '&gt;': '&amp;gt;'
   * '''': '&amp;apos;'
   */
  public static void writeEscapedText(Writer writer, String text) throws IOException {
    // Null text writes nothing.
    if (text == null) return;

    final int len = text.length();
    int codePoint;
    int pos = 0;
    int lastPos = 0;
    String escapedChar;

    // Runs of unescaped text are copied in single append calls between escapes. A surrogate pair
    // never matches a case, so it passes through unchanged. Example: "a<b" appends "a" then "&lt;"
    // at pos 1 and sets lastPos to 2; the tail "b" is written after the loop.
    for (pos = 0; pos < len; pos++) {
      codePoint = text.codePointAt(pos);

      switch(codePoint) {
        case '\"': escapedChar="&quot;";break;
        case '\'': escapedChar="&apos;";break;
        case '>': escapedChar="&gt;";break;
        case '<': escapedChar="&lt;"; break;
        case '&': escapedChar="&amp;";break;
        default: escapedChar=null;
      }

      if (escapedChar != null) {
        writer.append(text, lastPos, pos);
        writer.append(escapedChar);
        lastPos = pos+1;
      }
    }

    // At this point pos equals len. This writes the text after the last escape, or the whole text
    // when nothing was escaped.
    if (lastPos < pos) {
      writer.append(text, lastPos, pos);
    }
  }

  public TagWriter attribute(String name, String attribute) throws IOException {
    return attribute(name, attribute, true);
  }

  @Override
  public void close() throws IOException {
    writer.close();
  }

  /**
   * Writes "/>" where endTag would write ">", closing the start tag as an empty element.
   */
  public void closeEmptyTag() throws IOException {
    writer.append("/>");
  }

  /**
   * Writes a complete end tag on its own, with no check against an open start tag.
   */
  public TagWriter closeTag(String name) throws IOException {
    writer.append("</").append(name).append('>');
    return this;
  }

  public TagWriter cssClass(String cssClass) throws IOException {
    return attribute("class", cssClass);
  }

  public void endTag() throws IOException {
    writer.append(TAG_END_CHAR);
  }

  @Override
  public void flush() throws IOException {
    writer.flush();
  }

  public TagWriter id(String htmlId) throws IOException {
    return attribute("id", htmlId);
  }

  public TagWriter openStartTag(String tag) throws IOException {
    writer.append('<').append(tag);
    return this;
  }

  public TagWriter style(String css) throws IOException {
    return attribute("style", css);
  }

  /**
   * Writes the same ">" as endTag, but returns this so calls can be chained.
   */
  public TagWriter tagTerminator() throws IOException {
    writer.append(TAG_END_CHAR);
    return this;
  }

  public TagWriter text(String text) throws IOException {
    writeEscapedText(writer, text);
    return this;
  }

  @Override
  public String toString() {
    // When the wrapped writer is a StringWriter, this returns the text collected so far.
    return writer.toString();
  }

  @Override
  public void write(char[] chars, int offset, int length) throws IOException {
    writer.write(chars, offset, length);
  }

  public TagWriter attribute(String name, String attribute, boolean shouldEscapeValue)
    throws IOException {
    writeAttribute(writer, name, attribute, shouldEscapeValue);
    return this;
  }

  @Override
  public void write(char[] chars) throws IOException {
    writer.write(chars);
  }

  /**
   * The long is written as decimal digits. Escaping has no effect on digits or a minus sign.
   */
  public TagWriter attribute(String name, long attribute) throws IOException {
    return attribute(name, attribute, true);
  }

  @Override
  public void write(int c) throws IOException {
    writer.write(c);
  }

  @Override
  public Writer append(char c) throws IOException {
    // The append overrides return the wrapped writer, not this TagWriter, so chaining after append
    // continues on the wrapped writer.
    return writer.append(c);
  }

  public TagWriter attribute(String name, long attribute, boolean shouldEscapeValue) throws IOException {
    writeAttribute(writer, name, Long.toString(attribute), shouldEscapeValue);
    return this;
  }

  @Override
  public void write(String str, int offset, int length) throws IOException {
    writer.write(str, offset, length);
  }

  /**
   * Applies StringBuilder.append to a temporary String Builder and appends that to the Writer.
   * This helps minimize the number of append calls on the Writer (which can have many small
   * hits overall).
   */
  public Writer append(String[] strings) throws IOException {
    // The array is joined first so the wrapped writer gets one append per call. StringBuilder
    // appends a null element as "null".
    StringBuilder sb = new StringBuilder();
    for (String str : strings) sb.append(str);
    return writer.append(sb);
  }

  @Override
  public void write(String str) throws IOException {
    writer.write(str);
  }

  @Override
  public Writer append(CharSequence csq, int start, int end) throws IOException {
    return writer.append(csq, start, end);
  }

  @Override
  public Writer append(CharSequence csq) throws IOException {
    return writer.append(csq);
  }
}
