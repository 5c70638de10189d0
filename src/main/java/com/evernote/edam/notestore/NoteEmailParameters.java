/*
 * Carries the input for emailing a note: either a note guid or a whole Note, the To and Cc address
 * lists, a subject and a message, each an optional Thrift field numbered 1 to 6. Every field
 * counts as set exactly when it is non-null, so there are no separate presence flags. read decodes
 * fields by id until STOP and hands field 2 to Note.read, while write emits only the non-null
 * fields in id order and hands the note to Note.write. equals compares the six fields presence
 * first, then value.
 */
package com.evernote.edam.notestore;

import com.evernote.edam.type.Note;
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
 * A note to email, given by guid or in full, with its recipients and text.
 */
public class NoteEmailParameters implements TBase<NoteEmailParameters> {
  /**
   * Each descriptor gives a field's wire name, type and id; read matches on the ids and write
   * passes these objects, so an id here must agree with its case in read.
   */
  public static final TStruct STRUCT_DESC = new TStruct("NoteEmailParameters");
  public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short)1);
  public static final TField NOTE_FIELD_DESC = new TField("note", TType.STRUCT, (short)2);
  public static final TField TO_ADDRESSES_FIELD_DESC = new TField("toAddresses", TType.LIST, (short)3);
  public static final TField CC_ADDRESSES_FIELD_DESC = new TField("ccAddresses", TType.LIST, (short)4);
  public static final TField SUBJECT_FIELD_DESC = new TField("subject", TType.STRING, (short)5);
  public static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short)6);

  /**
   * guid and note are independent fields: nothing here checks that only one is set, and write
   * sends both when both are non-null.
   */
  private String guid;
  private Note note;
  /**
   * Address lists are held as given or as read; the getters return these same list objects, so a
   * caller's edits change what write sends.
   */
  private List<String> toAddresses;
  private List<String> ccAddresses;
  private String subject;
  private String message;

  public NoteEmailParameters() {
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  /** Returns true if field guid is set (has been assigned a value) and false otherwise */
  public boolean isSetGuid() {
    return this.guid != null;
  }

  /**
   * Passing true does nothing, since presence is just a non-null guid; only false changes state,
   * by clearing it. The other setXIsSet methods in this class behave the same way.
   */
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public Note getNote() {
    return this.note;
  }

  /**
   * Stores the reference, not a copy, so later changes to that Note are seen by equals and write.
   */
  public void setNote(Note note) {
    this.note = note;
  }

  /** Returns true if field note is set (has been assigned a value) and false otherwise */
  public boolean isSetNote() {
    return this.note != null;
  }

  public void setNoteIsSet(boolean value) {
    if (!value) {
      this.note = null;
    }
  }

  public int getToAddressesSize() {
    return (this.toAddresses == null) ? 0 : this.toAddresses.size();
  }

  /**
   * Starts a new ArrayList on first add, so adding to an unset list makes the field set with one
   * element; duplicates are kept in order.
   */
  public void addToToAddresses(String elem) {
    if (this.toAddresses == null) {
      this.toAddresses = new ArrayList<String>();
    }
    this.toAddresses.add(elem);
  }

  public List<String> getToAddresses() {
    return this.toAddresses;
  }

  /**
   * Passing null unsets the field; an empty list stays set and write sends it as a zero-length
   * list.
   */
  public void setToAddresses(List<String> toAddresses) {
    this.toAddresses = toAddresses;
  }

  /** Returns true if field toAddresses is set (has been assigned a value) and false otherwise */
  public boolean isSetToAddresses() {
    return this.toAddresses != null;
  }

  public void setToAddressesIsSet(boolean value) {
    if (!value) {
      this.toAddresses = null;
    }
  }

  public int getCcAddressesSize() {
    return (this.ccAddresses == null) ? 0 : this.ccAddresses.size();
  }

  public void addToCcAddresses(String elem) {
    if (this.ccAddresses == null) {
      this.ccAddresses = new ArrayList<String>();
    }
    this.ccAddresses.add(elem);
  }

  public List<String> getCcAddresses() {
    return this.ccAddresses;
  }

  public void setCcAddresses(List<String> ccAddresses) {
    this.ccAddresses = ccAddresses;
  }

  /** Returns true if field ccAddresses is set (has been assigned a value) and false otherwise */
  public boolean isSetCcAddresses() {
    return this.ccAddresses != null;
  }

  public void setCcAddressesIsSet(boolean value) {
    if (!value) {
      this.ccAddresses = null;
    }
  }

  public String getSubject() {
    return this.subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  /** Returns true if field subject is set (has been assigned a value) and false otherwise */
  public boolean isSetSubject() {
    return this.subject != null;
  }

  public void setSubjectIsSet(boolean value) {
    if (!value) {
      this.subject = null;
    }
  }

  public String getMessage() {
    return this.message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /** Returns true if field message is set (has been assigned a value) and false otherwise */
  public boolean isSetMessage() {
    return this.message != null;
  }

  public void setMessageIsSet(boolean value) {
    if (!value) {
      this.message = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof NoteEmailParameters)
      return this.equals((NoteEmailParameters)that);
    return false;
  }

  /**
   * For each field, both unset counts as a match, exactly one set returns false at once, and both
   * set falls to the field's own equals. So an object with an empty toAddresses list differs from
   * one with none, and the checks stop at the first mismatch in field order.
   */
  public boolean equals(NoteEmailParameters that) {
    if (that == null)
      return false;

    boolean this_present_guid = true && this.isSetGuid();
    boolean that_present_guid = true && that.isSetGuid();
    if (this_present_guid || that_present_guid) {
      if (!(this_present_guid && that_present_guid))
        return false;
      if (!this.guid.equals(that.guid))
        return false;
    }

    boolean this_present_note = true && this.isSetNote();
    boolean that_present_note = true && that.isSetNote();
    if (this_present_note || that_present_note) {
      if (!(this_present_note && that_present_note))
        return false;
      if (!this.note.equals(that.note))
        return false;
    }

    boolean this_present_toAddresses = true && this.isSetToAddresses();
    boolean that_present_toAddresses = true && that.isSetToAddresses();
    if (this_present_toAddresses || that_present_toAddresses) {
      if (!(this_present_toAddresses && that_present_toAddresses))
        return false;
      // List.equals compares elements in order, so the same addresses in another order make the
      // objects unequal.
      if (!this.toAddresses.equals(that.toAddresses))
        return false;
    }

    boolean this_present_ccAddresses = true && this.isSetCcAddresses();
    boolean that_present_ccAddresses = true && that.isSetCcAddresses();
    if (this_present_ccAddresses || that_present_ccAddresses) {
      if (!(this_present_ccAddresses && that_present_ccAddresses))
        return false;
      if (!this.ccAddresses.equals(that.ccAddresses))
        return false;
    }

    boolean this_present_subject = true && this.isSetSubject();
    boolean that_present_subject = true && that.isSetSubject();
    if (this_present_subject || that_present_subject) {
      if (!(this_present_subject && that_present_subject))
        return false;
      if (!this.subject.equals(that.subject))
        return false;
    }

    boolean this_present_message = true && this.isSetMessage();
    boolean that_present_message = true && that.isSetMessage();
    if (this_present_message || that_present_message) {
      if (!(this_present_message && that_present_message))
        return false;
      if (!this.message.equals(that.message))
        return false;
    }

    return true;
  }

  /**
   * Returns the same constant for every instance, which stays consistent with equals whatever the
   * fields hold.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads field headers until STOP; each known id is taken only when its wire type matches, and a
   * mismatched type or an unknown id is skipped, so fields this class does not know do not break
   * the read. Fields missing from the input keep whatever value this object already had.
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
        case 1: // GUID
          if (field.type == TType.STRING) {
            this.guid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // NOTE
          if (field.type == TType.STRUCT) {
            // A fresh Note is created for each occurrence, so the nested read never merges into an
            // earlier note.
            this.note = new Note();
            this.note.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // TO_ADDRESSES
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // Preallocates to the announced element count, then reads exactly that many strings
              // before readListEnd; a count of zero gives an empty but set list.
              this.toAddresses = new ArrayList<String>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                String _elem3 = iprot.readString();
                this.toAddresses.add(_elem3);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // CC_ADDRESSES
          if (field.type == TType.LIST) {
            {
              TList _list4 = iprot.readListBegin();
              // Same pattern as toAddresses: a new list replaces any earlier one, even one built
              // with addToCcAddresses.
              this.ccAddresses = new ArrayList<String>(_list4.size);
              for (int _i5 = 0; _i5 < _list4.size; ++_i5)
              {
                String _elem6 = iprot.readString();
                this.ccAddresses.add(_elem6);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // SUBJECT
          if (field.type == TType.STRING) {
            this.subject = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // MESSAGE
          if (field.type == TType.STRING) {
            this.message = iprot.readString();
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
    validate();
  }

  /**
   * validate runs before any bytes go out; then each set field is written as header, value and end
   * in id order, and writeFieldStop closes the struct so a reader's loop knows where it ends.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetNote()) {
      oprot.writeFieldBegin(NOTE_FIELD_DESC);
      this.note.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetToAddresses()) {
      oprot.writeFieldBegin(TO_ADDRESSES_FIELD_DESC);
      {
        // The list header records STRING elements and the size at this moment; the loop must write
        // exactly that many strings.
        oprot.writeListBegin(new TList(TType.STRING, this.toAddresses.size()));
        for (String _iter7 : this.toAddresses)
        {
          oprot.writeString(_iter7);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetCcAddresses()) {
      oprot.writeFieldBegin(CC_ADDRESSES_FIELD_DESC);
      {
        oprot.writeListBegin(new TList(TType.STRING, this.ccAddresses.size()));
        for (String _iter8 : this.ccAddresses)
        {
          oprot.writeString(_iter8);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetSubject()) {
      oprot.writeFieldBegin(SUBJECT_FIELD_DESC);
      oprot.writeString(this.subject);
      oprot.writeFieldEnd();
    }
    if (isSetMessage()) {
      oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
      oprot.writeString(this.message);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
