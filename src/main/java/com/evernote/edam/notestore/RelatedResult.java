/*
 * Carries the outcome of a related-content lookup as two optional lists, one of Note and one of
 * RelatedContent, and moves it to and from a Thrift protocol stream. Each list counts as present
 * when non-null, so both isSet and equals depend only on null checks and list equality. write
 * streams each present list under ids 1 and 2 as a counted list of structs, each element writing
 * itself. read rebuilds fresh lists from the declared counts, letting each element read its own
 * struct. validate brackets both directions.
 */
package com.evernote.edam.notestore;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.RelatedContent;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * Notes and outside content related to a query.
 */
public class RelatedResult implements TBase<RelatedResult> {
  public static final TStruct STRUCT_DESC = new TStruct("RelatedResult");
  public static final TField NOTES_FIELD_DESC = new TField("notes", TType.LIST, (short)1);
  public static final TField RELATED_CONTENT_FIELD_DESC = new TField("relatedContent", TType.LIST, (short)2);

  /**
   * A null list means absent. An empty list is still set and is written as a zero-length list,
   * which read turns back into an empty list, not null.
   */
  private List<Note> notes;
  private List<RelatedContent> relatedContent;

  public RelatedResult() {
  }

  public int getNotesSize() {
    // Reports 0 for a null list as well as for an empty one.
    return (this.notes == null) ? 0 : this.notes.size();
  }

  public void addToNotes(Note elem) {
    // Creates the list on the first add, which also makes isSetNotes return true.
    if (this.notes == null) {
      this.notes = new ArrayList<Note>();
    }
    this.notes.add(elem);
  }

  public List<Note> getNotes() {
    // Returns the live list or null, and changes made through it affect later writes and
    // comparisons.
    return this.notes;
  }

  public void setNotes(List<Note> notes) {
    this.notes = notes;
  }

  /** Returns true if field notes is set (has been assigned a value) and false otherwise */
  public boolean isSetNotes() {
    return this.notes != null;
  }

  public void setNotesIsSet(boolean value) {
    // Only false has an effect; true does nothing because presence follows from the list being
    // non-null.
    if (!value) {
      this.notes = null;
    }
  }

  public int getRelatedContentSize() {
    return (this.relatedContent == null) ? 0 : this.relatedContent.size();
  }

  public void addToRelatedContent(RelatedContent elem) {
    if (this.relatedContent == null) {
      this.relatedContent = new ArrayList<RelatedContent>();
    }
    this.relatedContent.add(elem);
  }

  public List<RelatedContent> getRelatedContent() {
    return this.relatedContent;
  }

  public void setRelatedContent(List<RelatedContent> relatedContent) {
    this.relatedContent = relatedContent;
  }

  /** Returns true if field relatedContent is set (has been assigned a value) and false otherwise */
  public boolean isSetRelatedContent() {
    return this.relatedContent != null;
  }

  public void setRelatedContentIsSet(boolean value) {
    if (!value) {
      this.relatedContent = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof RelatedResult)
      return this.equals((RelatedResult)that);
    return false;
  }

  /**
   * Both unset counts as equal, and only one set gives false. When both are set, List.equals
   * compares element by element in order, relying on Note.equals and RelatedContent.equals, so the
   * same notes in a different order are unequal.
   */
  public boolean equals(RelatedResult that) {
    if (that == null)
      return false;

    boolean this_present_notes = true && this.isSetNotes();
    boolean that_present_notes = true && that.isSetNotes();
    if (this_present_notes || that_present_notes) {
      if (!(this_present_notes && that_present_notes))
        return false;
      if (!this.notes.equals(that.notes))
        return false;
    }

    boolean this_present_relatedContent = true && this.isSetRelatedContent();
    boolean that_present_relatedContent = true && that.isSetRelatedContent();
    if (this_present_relatedContent || that_present_relatedContent) {
      if (!(this_present_relatedContent && that_present_relatedContent))
        return false;
      if (!this.relatedContent.equals(that.relatedContent))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns a constant so that it agrees with equals whatever the lists hold.
    return 0;
  }

  /**
   * Fields missing from the stream keep the values already held, and unknown ids or mismatched
   * types are skipped so that reading stays aligned.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // NOTES
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // Replaces any earlier notes list; the declared count sets both the initial capacity
              // and the number of elements read.
              this.notes = new ArrayList<Note>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                Note _elem3 = new Note();
                // Each Note consumes its own nested struct before the next element starts.
                _elem3.read(iprot);
                this.notes.add(_elem3);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // RELATED_CONTENT
          if (field.type == TType.LIST) {
            {
              TList _list4 = iprot.readListBegin();
              // Same pattern as the notes list: a fresh list, a counted loop, and a nested read
              // per element.
              this.relatedContent = new ArrayList<RelatedContent>(_list4.size);
              for (int _i5 = 0; _i5 < _list4.size; ++_i5)
              {
                RelatedContent _elem6 = new RelatedContent();
                _elem6.read(iprot);
                this.relatedContent.add(_elem6);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // Runs after the struct end has been consumed.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Runs before the struct begins, so a failing check writes nothing.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetNotes()) {
      oprot.writeFieldBegin(NOTES_FIELD_DESC);
      {
        // The header declares STRUCT elements and the count from size(), and each Note then writes
        // itself in list order, so entries must be non-null.
        oprot.writeListBegin(new TList(TType.STRUCT, this.notes.size()));
        for (Note _iter7 : this.notes)
        {
          _iter7.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetRelatedContent()) {
      oprot.writeFieldBegin(RELATED_CONTENT_FIELD_DESC);
      {
        // Declares STRUCT elements with the count from size(), then lets each RelatedContent write
        // itself, so null entries are not allowed.
        oprot.writeListBegin(new TList(TType.STRUCT, this.relatedContent.size()));
        for (RelatedContent _iter8 : this.relatedContent)
        {
          _iter8.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    // The stop marker is what read's loop waits for to finish.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
