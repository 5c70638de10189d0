/*
 * Carries a note as six string fields and converts it to and from a Thrift protocol, rejecting
 * structs that lack required data. Each field is set when non-null. validate requires noteTitle,
 * enmlContent, notebookGuid, htmlContent and sourceConsumerKey, while contentClass may be absent.
 * read calls validate once the stop marker arrives, and write calls it before emitting anything,
 * so an incomplete note fails on both paths.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class DiscoveryNote implements TBase<DiscoveryNote>
{
  /**
   * These descriptors fix each field's name, its STRING type and its wire id, from 1 to 6; they
   * are assigned in the static block at the end of the class, and write emits the fields in that
   * id order.
   */
  public static final TField SOURCE_CONSUMER_KEY_FIELD_DESC;
  public static final TField CONTENT_CLASS_FIELD_DESC;
  public static final TField HTML_CONTENT_FIELD_DESC;
  public static final TField NOTE_TITLE_FIELD_DESC;
  public static final TField ENML_CONTENT_FIELD_DESC;
  public static final TField NOTEBOOK_GUID_FIELD_DESC;
  public static final TStruct STRUCT_DESC;
  private String sourceConsumerKey;
  private String contentClass;
  private String htmlContent;
  private String noteTitle;
  private String enmlContent;
  private String notebookGuid;

  public DiscoveryNote()
  {
  }

  /**
   * Sets the five required fields at once, so an object built here passes validate if none of the
   * arguments is null; contentClass stays unset.
   */
  public DiscoveryNote(String noteTitle, String enmlContent, String notebookGuid, String htmlContent, String sourceConsumerKey)
  {
    this();
    this.noteTitle = noteTitle;
    this.enmlContent = enmlContent;
    this.notebookGuid = notebookGuid;
    this.htmlContent = htmlContent;
    this.sourceConsumerKey = sourceConsumerKey;
  }

  /**
   * Copies only fields that are set; the strings are shared rather than duplicated, which is
   * harmless because Java strings are immutable.
   */
  public DiscoveryNote(DiscoveryNote note)
  {
    if (note.isSetNoteTitle())
      this.noteTitle = note.noteTitle;
    if (note.isSetEnmlContent())
      this.enmlContent = note.enmlContent;
    if (note.isSetNotebookGuid())
      this.notebookGuid = note.notebookGuid;
    if (note.isSetContentClass())
      this.contentClass = note.contentClass;
    if (note.isSetHtmlContent())
      this.htmlContent = note.htmlContent;
    if (note.isSetSourceConsumerKey())
      this.sourceConsumerKey = note.sourceConsumerKey;
  }

  /**
   * Checks set-ness before value for each field in id order. Both unset counts as a match, and set
   * on only one side returns false at once. Both set compares with String.equals, so the check is
   * case-sensitive.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof DiscoveryNote))
      return false;
    if (this == o)
      return true;
    DiscoveryNote note = (DiscoveryNote)o;
    boolean thisSet = isSetNoteTitle();
    boolean thatSet = note.isSetNoteTitle();
    if (thisSet || thatSet)
    {
      if (!thisSet || !thatSet)
        return false;
      if (!this.noteTitle.equals(note.noteTitle))
        return false;
    }
    thisSet = isSetEnmlContent();
    thatSet = note.isSetEnmlContent();
    if (thisSet || thatSet)
    {
      if (!thisSet || !thatSet)
        return false;
      if (!this.enmlContent.equals(note.enmlContent))
        return false;
    }
    thisSet = isSetNotebookGuid();
    thatSet = note.isSetNotebookGuid();
    if (thisSet || thatSet)
    {
      if (!thisSet || !thatSet)
        return false;
      if (!this.notebookGuid.equals(note.notebookGuid))
        return false;
    }
    thisSet = isSetContentClass();
    thatSet = note.isSetContentClass();
    if (thisSet || thatSet)
    {
      if (!thisSet || !thatSet)
        return false;
      if (!this.contentClass.equals(note.contentClass))
        return false;
    }
    thisSet = isSetHtmlContent();
    thatSet = note.isSetHtmlContent();
    if (thisSet || thatSet)
    {
      if (!thisSet || !thatSet)
        return false;
      if (!this.htmlContent.equals(note.htmlContent))
        return false;
    }
    thisSet = isSetSourceConsumerKey();
    thatSet = note.isSetSourceConsumerKey();
    if (thisSet || thatSet)
    {
      if (!thisSet || !thatSet)
        return false;
      if (!this.sourceConsumerKey.equals(note.sourceConsumerKey))
        return false;
    }
    return true;
  }

  /**
   * Returns 0 for every note, which keeps equal notes on equal hashes.
   */
  public int hashCode()
  {
    return 0;
  }

  public String getContentClass()
  {
    return this.contentClass;
  }

  public String getEnmlContent()
  {
    return this.enmlContent;
  }

  public String getHtmlContent()
  {
    return this.htmlContent;
  }

  public String getNoteTitle()
  {
    return this.noteTitle;
  }

  public String getNotebookGuid()
  {
    return this.notebookGuid;
  }

  public String getSourceConsumerKey()
  {
    return this.sourceConsumerKey;
  }

  public boolean isSetContentClass()
  {
    return this.contentClass != null;
  }

  public boolean isSetEnmlContent()
  {
    return this.enmlContent != null;
  }

  public boolean isSetHtmlContent()
  {
    return this.htmlContent != null;
  }

  public boolean isSetNoteTitle()
  {
    return this.noteTitle != null;
  }

  public boolean isSetNotebookGuid()
  {
    return this.notebookGuid != null;
  }

  public boolean isSetSourceConsumerKey()
  {
    return this.sourceConsumerKey != null;
  }

  /**
   * Leaves fields not present in the stream as they were, so reading into a reused object can pass
   * validate with old values; a repeated id keeps the last string read.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      // Validation runs only after the whole struct is consumed, so a missing required field
      // surfaces as a TProtocolException after readStructEnd rather than mid-stream.
      if (field.type == TType.STOP)
      {
        protocol.readStructEnd();
        validate();
        return;
      }
      switch (field.id)
      {
      // Each case reads a string only when the wire type is STRING. For example, id 3 arriving as
      // an I32 is skipped and notebookGuid keeps its prior value; if that value was null, validate
      // then throws.
      case 1:
        if (field.type == TType.STRING)
          this.noteTitle = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 2:
        if (field.type == TType.STRING)
          this.enmlContent = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 3:
        if (field.type == TType.STRING)
          this.notebookGuid = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 4:
        if (field.type == TType.STRING)
          this.contentClass = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 5:
        if (field.type == TType.STRING)
          this.htmlContent = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 6:
        if (field.type == TType.STRING)
          this.sourceConsumerKey = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      // Ids outside 1 to 6 are skipped by their type, so extra fields do not stop reading.
      default:
        TProtocolUtil.skip(protocol, field.type);
        break;
      }
      protocol.readFieldEnd();
    }
  }

  public void setContentClass(String contentClass)
  {
    this.contentClass = contentClass;
  }

  /**
   * Passing false clears the field; true is a no-op because a field counts as set only by holding
   * a non-null value. The other IsSet setters below follow the same rule.
   */
  public void setContentClassIsSet(boolean value)
  {
    if (!value)
      this.contentClass = null;
  }

  public void setEnmlContent(String enmlContent)
  {
    this.enmlContent = enmlContent;
  }

  public void setEnmlContentIsSet(boolean value)
  {
    if (!value)
      this.enmlContent = null;
  }

  public void setHtmlContent(String htmlContent)
  {
    this.htmlContent = htmlContent;
  }

  public void setHtmlContentIsSet(boolean value)
  {
    if (!value)
      this.htmlContent = null;
  }

  public void setNoteTitle(String noteTitle)
  {
    this.noteTitle = noteTitle;
  }

  public void setNoteTitleIsSet(boolean value)
  {
    if (!value)
      this.noteTitle = null;
  }

  public void setNotebookGuid(String notebookGuid)
  {
    this.notebookGuid = notebookGuid;
  }

  public void setNotebookGuidIsSet(boolean value)
  {
    if (!value)
      this.notebookGuid = null;
  }

  public void setSourceConsumerKey(String sourceConsumerKey)
  {
    this.sourceConsumerKey = sourceConsumerKey;
  }

  public void setSourceConsumerKeyIsSet(boolean value)
  {
    if (!value)
      this.sourceConsumerKey = null;
  }

  /**
   * Checks the five required fields in id order and throws on the first one missing, naming it in
   * the message; contentClass is never checked, so it may stay null.
   */
  public void validate()
    throws TException
  {
    if (!isSetNoteTitle())
      throw new TProtocolException("Required field 'noteTitle' is unset! Struct:" + toString());
    if (!isSetEnmlContent())
      throw new TProtocolException("Required field 'enmlContent' is unset! Struct:" + toString());
    if (!isSetNotebookGuid())
      throw new TProtocolException("Required field 'notebookGuid' is unset! Struct:" + toString());
    if (!isSetHtmlContent())
      throw new TProtocolException("Required field 'htmlContent' is unset! Struct:" + toString());
    if (!isSetSourceConsumerKey())
      throw new TProtocolException("Required field 'sourceConsumerKey' is unset! Struct:" + toString());
  }

  public void write(TProtocol protocol)
    throws TException
  {
    // Runs before writeStructBegin, so a note missing a required field throws without putting any
    // partial struct on the protocol.
    validate();
    protocol.writeStructBegin(STRUCT_DESC);
    if (this.noteTitle != null)
    {
      protocol.writeFieldBegin(NOTE_TITLE_FIELD_DESC);
      protocol.writeString(this.noteTitle);
      protocol.writeFieldEnd();
    }
    if (this.enmlContent != null)
    {
      protocol.writeFieldBegin(ENML_CONTENT_FIELD_DESC);
      protocol.writeString(this.enmlContent);
      protocol.writeFieldEnd();
    }
    if (this.notebookGuid != null)
    {
      protocol.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
      protocol.writeString(this.notebookGuid);
      protocol.writeFieldEnd();
    }
    // contentClass is the only field validate lets through unset; when it is null it is left out
    // of the stream entirely.
    if ((isSetContentClass()) && (this.contentClass != null))
    {
      protocol.writeFieldBegin(CONTENT_CLASS_FIELD_DESC);
      protocol.writeString(this.contentClass);
      protocol.writeFieldEnd();
    }
    if (this.htmlContent != null)
    {
      protocol.writeFieldBegin(HTML_CONTENT_FIELD_DESC);
      protocol.writeString(this.htmlContent);
      protocol.writeFieldEnd();
    }
    if (this.sourceConsumerKey != null)
    {
      protocol.writeFieldBegin(SOURCE_CONSUMER_KEY_FIELD_DESC);
      protocol.writeString(this.sourceConsumerKey);
      protocol.writeFieldEnd();
    }
    // The stop marker ends the field list; read relies on it to leave its loop and run validate.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  static
  {
    STRUCT_DESC = new TStruct("DiscoveryNote");
    NOTE_TITLE_FIELD_DESC = new TField("noteTitle", TType.STRING, (short)1);
    ENML_CONTENT_FIELD_DESC = new TField("enmlContent", TType.STRING, (short)2);
    NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short)3);
    CONTENT_CLASS_FIELD_DESC = new TField("contentClass", TType.STRING, (short)4);
    HTML_CONTENT_FIELD_DESC = new TField("htmlContent", TType.STRING, (short)5);
    SOURCE_CONSUMER_KEY_FIELD_DESC = new TField("sourceConsumerKey", TType.STRING, (short)6);
  }
}
