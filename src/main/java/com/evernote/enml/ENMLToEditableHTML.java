/*
 * Converts an ENML note, read through an XML pull parser, into HTML. When an editable block writer
 * is set, it also wraps the note body and each text run in editable markup. processTag drives the
 * loop: start tags go to findTagHandler, end tags go to writeEndTag, and text goes to writeText.
 * The note's start and end each pass a padded button label to the block writer.
 */
package com.evernote.enml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ENMLToEditableHTML extends ENMLToHTML {

  public EditableBlockWriter editableBlockWriter;
  /**
   * Both labels end in a run of non-breaking spaces, and the two-argument constructor appends the
   * same run to the caller's labels.
   */
  public String addButtonText = "...\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0";
  public String appendButtonText = "...\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0";

  public ENMLToEditableHTML() throws IOException {
    super();
  }

  public ENMLToEditableHTML(String addButtonText, String appendButtonText) throws IOException {
    super();
    this.addButtonText = addButtonText + "\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0";
    this.appendButtonText = appendButtonText + "\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0\u00A0";
  }

  @Override
  public void findTagHandler() throws XmlPullParserException, IOException {
    String name = xmlPullParser.getName().toLowerCase();

    if (name.equals("en-note")) {
      enmlTagWriter.writeNoteStart(writer, ENMLSupport.getAttributeMap(xmlPullParser));

      if (editableBlockWriter != null) {
        editableBlockWriter.writeEditableNoteStart(writer, addButtonText);
      }
    } else if (name.equals("en-todo")) {
      enmlTagWriter.writeTodo(writer, ENMLSupport.getAttributeMap(xmlPullParser));
      // nextTag leaves the parser on this element's end tag, so the loop's next() steps past it.
      // nextTag expects only whitespace inside the element.
      xmlPullParser.nextTag();
    } else if (name.equals("en-media")) {
      enmlTagWriter.writeResource(writer,
                                 ENMLSupport.getAttributeMap(xmlPullParser),
                                 keywords);
      xmlPullParser.nextTag();
    } else if (name.equals("en-crypt")) {
      String passPhraseHint = xmlPullParser.getAttributeValue(null, "hint");
      String cipherAlgorithm = xmlPullParser.getAttributeValue(null, "cipher");
      // nextText consumes the element's text and stops on its end tag, so the cipher text is
      // written once here.
      String encryptedText = xmlPullParser.nextText();
      enmlTagWriter.writeEncrypt(writer, encryptedText, passPhraseHint, cipherAlgorithm);
    } else {
      writeStartTag();
    }
  }

  public EditableBlockWriter getEditableBlockWriter() {
    return editableBlockWriter;
  }

  @Override
  public void processTag() throws XmlPullParserException, IOException {
    int eventType = xmlPullParser.getEventType();

    // This runs before the first next(), so &nbsp; references in the body decode to a non-breaking
    // space.
    xmlPullParser.defineEntityReplacementText("nbsp", "\u00A0");

    // getTextCharacters fills slot 0 with the text's start offset and slot 1 with its length. For
    // example, offset 4 and length 3 copies buffer chars 4 to 6.
    int[] holderOfThisTextStartPosition = new int[2];

    while (XmlPullParser.END_DOCUMENT != eventType) {
      switch (eventType) {
        case XmlPullParser.START_TAG:
          findTagHandler();
          break;
        case XmlPullParser.END_TAG:
          writeEndTag();
          break;
        case XmlPullParser.TEXT:
          // The returned buffer can hold more than this text, so only the indicated slice is
          // copied.
          char[] text = xmlPullParser.getTextCharacters(holderOfThisTextStartPosition);
          writeText(new String(text, holderOfThisTextStartPosition[0], holderOfThisTextStartPosition[1]));
          break;
      }
      eventType = xmlPullParser.next();
    }
  }

  public void setEditableBlockWriter(EditableBlockWriter editableBlockWriter) {
    this.editableBlockWriter = editableBlockWriter;
  }

  @Override
  public void writeEndTag() throws IOException {
    String name = xmlPullParser.getName().toLowerCase();
    if (name.equals("en-note")) {
      // The block writer's closing output comes before the note end, so it stays inside the note
      // element.
      if (editableBlockWriter != null) {
        editableBlockWriter.writeEditableNoteEnd(writer, appendButtonText);
      }
      enmlTagWriter.writeNoteEnd(writer);
    } else if (name.equals("en-todo") ||
        name.equals("en-media") ||
        name.equals("en-crypt")) {
      // Skip
    } else {
      writer.closeTag(name);
    }
  }

  @Override
  public void writeText(String text) throws IOException {
    if (editableBlockWriter == null) {
      super.writeText(text);
    } else {
      // Text is HTML-encoded here before it reaches the block writer.
      text = ENMLExtras.encodeHTML(text).toString();
      editableBlockWriter.writeEditableBlock(text, writer);
    }
  }
}
