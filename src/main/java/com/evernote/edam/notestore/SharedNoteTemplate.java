/*
 * Carries a note id, an optional 64-bit thread id, an optional list of Contact recipients and a
 * privilege level, and encodes or decodes them with a Thrift protocol. The string, list and enum
 * fields count as present when non-null, while the primitive thread id needs an entry in a
 * one-slot set-mark array. read, write and equals all go by these presence tests, so a field left
 * absent is neither sent nor compared. The privilege travels as its integer and is turned back
 * into a SharedNotePrivilegeLevel on reading.
 */
package com.evernote.edam.notestore;

import com.evernote.edam.type.Contact;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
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
 * A note to share with the contacts or the message thread given, at one privilege.
 */
public class SharedNoteTemplate implements TBase<SharedNoteTemplate> {
  /**
   * Ids 1 to 4 here must match the case labels in read; the I32 type of field 4 reflects that the
   * privilege goes out as its integer.
   */
  public static final TStruct STRUCT_DESC = new TStruct("SharedNoteTemplate");
  public static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short)1);
  public static final TField RECIPIENT_THREAD_ID_FIELD_DESC = new TField("recipientThreadId", TType.I64, (short)2);
  public static final TField RECIPIENT_CONTACTS_FIELD_DESC = new TField("recipientContacts", TType.LIST, (short)3);
  public static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short)4);

  private String noteGuid;
  /**
   * A long can't be null, so whether this value is present is kept at index 0 of __isset_vector
   * instead.
   */
  private long recipientThreadId;
  private List<Contact> recipientContacts;
  private SharedNotePrivilegeLevel privilege;

  /**
   * Sole index into the one-slot array below; another primitive field would need a new index and a
   * longer array.
   */
  public static final int __RECIPIENTTHREADID_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public SharedNoteTemplate() {
  }

  public String getNoteGuid() {
    return this.noteGuid;
  }

  /**
   * Null leaves the field unset and keeps it out of write and equals.
   */
  public void setNoteGuid(String noteGuid) {
    this.noteGuid = noteGuid;
  }

  /** Returns true if field noteGuid is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteGuid() {
    return this.noteGuid != null;
  }

  public void setNoteGuidIsSet(boolean value) {
    if (!value) {
      this.noteGuid = null;
    }
  }

  public long getRecipientThreadId() {
    return this.recipientThreadId;
  }

  /**
   * The setter marks the value as present, so setRecipientThreadId(0) still sends 0, while a new
   * object holding the default 0 sends nothing for field 2.
   */
  public void setRecipientThreadId(long recipientThreadId) {
    this.recipientThreadId = recipientThreadId;
    setRecipientThreadIdIsSet(true);
  }

  /** Returns true if field recipientThreadId is set (has been assigned a value) and false otherwise */
  public boolean isSetRecipientThreadId() {
    return __isset_vector[__RECIPIENTTHREADID_ISSET_ID];
  }

  /**
   * Clearing the mark keeps the stored number; getRecipientThreadId still returns it even though
   * write and equals skip it.
   */
  public void setRecipientThreadIdIsSet(boolean value) {
    __isset_vector[__RECIPIENTTHREADID_ISSET_ID] = value;
  }

  /**
   * Gives 0 for both a null and an empty list; isSetRecipientContacts tells these apart, and only
   * the empty list is written.
   */
  public int getRecipientContactsSize() {
    return (this.recipientContacts == null) ? 0 : this.recipientContacts.size();
  }

  /**
   * The first call creates the list, which makes the field present; later calls append in order.
   */
  public void addToRecipientContacts(Contact elem) {
    if (this.recipientContacts == null) {
      this.recipientContacts = new ArrayList<Contact>();
    }
    this.recipientContacts.add(elem);
  }

  /**
   * Returns the held list, not a copy; edits made through it change this object and what write
   * sends.
   */
  public List<Contact> getRecipientContacts() {
    return this.recipientContacts;
  }

  public void setRecipientContacts(List<Contact> recipientContacts) {
    this.recipientContacts = recipientContacts;
  }

  /** Returns true if field recipientContacts is set (has been assigned a value) and false otherwise */
  public boolean isSetRecipientContacts() {
    return this.recipientContacts != null;
  }

  public void setRecipientContactsIsSet(boolean value) {
    if (!value) {
      this.recipientContacts = null;
    }
  }

  /**
   * 
   * @see SharedNotePrivilegeLevel
   */
  public SharedNotePrivilegeLevel getPrivilege() {
    return this.privilege;
  }

  /**
   * Null clears the privilege, and that is the only way to mark it absent.
   */
  public void setPrivilege(SharedNotePrivilegeLevel privilege) {
    this.privilege = privilege;
  }

  /** Returns true if field privilege is set (has been assigned a value) and false otherwise */
  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public void setPrivilegeIsSet(boolean value) {
    if (!value) {
      this.privilege = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SharedNoteTemplate)
      return this.equals((SharedNoteTemplate)that);
    return false;
  }

  public boolean equals(SharedNoteTemplate that) {
    if (that == null)
      return false;

    boolean this_present_noteGuid = true && this.isSetNoteGuid();
    boolean that_present_noteGuid = true && that.isSetNoteGuid();
    // For each field both sides must agree on presence, and present values must be equal: the
    // string, list and enum use their equals, the long uses !=. Example: a guid of "a" on one side
    // and null on the other gives false.
    if (this_present_noteGuid || that_present_noteGuid) {
      if (!(this_present_noteGuid && that_present_noteGuid))
        return false;
      if (!this.noteGuid.equals(that.noteGuid))
        return false;
    }

    boolean this_present_recipientThreadId = true && this.isSetRecipientThreadId();
    boolean that_present_recipientThreadId = true && that.isSetRecipientThreadId();
    if (this_present_recipientThreadId || that_present_recipientThreadId) {
      if (!(this_present_recipientThreadId && that_present_recipientThreadId))
        return false;
      if (this.recipientThreadId != that.recipientThreadId)
        return false;
    }

    boolean this_present_recipientContacts = true && this.isSetRecipientContacts();
    boolean that_present_recipientContacts = true && that.isSetRecipientContacts();
    if (this_present_recipientContacts || that_present_recipientContacts) {
      if (!(this_present_recipientContacts && that_present_recipientContacts))
        return false;
      // List.equals compares Contacts pairwise in order, so the same recipients in another order
      // are unequal.
      if (!this.recipientContacts.equals(that.recipientContacts))
        return false;
    }

    boolean this_present_privilege = true && this.isSetPrivilege();
    boolean that_present_privilege = true && that.isSetPrivilege();
    if (this_present_privilege || that_present_privilege) {
      if (!(this_present_privilege && that_present_privilege))
        return false;
      if (!this.privilege.equals(that.privilege))
        return false;
    }

    return true;
  }

  /**
   * Every instance hashes to 0, which stays consistent with equals.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields until STOP in any order; a field seen twice keeps the last value, and a field
   * missing from the stream keeps whatever this object held before.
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
        case 1: // NOTE_GUID
          // Field 1 is read as text only when its type is STRING; any other type under id 1 is
          // skipped and the guid stays as it was.
          if (field.type == TType.STRING) {
            this.noteGuid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // RECIPIENT_THREAD_ID
          if (field.type == TType.I64) {
            this.recipientThreadId = iprot.readI64();
            setRecipientThreadIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // RECIPIENT_CONTACTS
          if (field.type == TType.LIST) {
            {
              // The header's count sizes the list and bounds the loop; the list is assigned first
              // and then filled, each Contact decoding its own nested struct from the stream, so a
              // failure partway leaves a partial list.
              TList _list1 = iprot.readListBegin();
              this.recipientContacts = new ArrayList<Contact>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                Contact _elem3 = new Contact();
                _elem3.read(iprot);
                this.recipientContacts.add(_elem3);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // PRIVILEGE
          if (field.type == TType.I32) {
            // The integer is mapped through SharedNotePrivilegeLevel.findByValue and whatever it
            // returns is stored; if that is null, the privilege reads back as absent and is left
            // out of later writes.
            this.privilege = SharedNotePrivilegeLevel.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped whole, so a stream with extra fields still decodes.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  /**
   * Emits the present fields in id order 1 to 4 and closes with the STOP marker that read waits
   * for.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetNoteGuid()) {
      oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
      oprot.writeString(this.noteGuid);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientThreadId()) {
      oprot.writeFieldBegin(RECIPIENT_THREAD_ID_FIELD_DESC);
      oprot.writeI64(this.recipientThreadId);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientContacts()) {
      oprot.writeFieldBegin(RECIPIENT_CONTACTS_FIELD_DESC);
      {
        // The header declares STRUCT elements and the size; every Contact must be non-null, since
        // each is asked to write itself.
        oprot.writeListBegin(new TList(TType.STRUCT, this.recipientContacts.size()));
        for (Contact _iter4 : this.recipientContacts)
        {
          _iter4.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetPrivilege()) {
      oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
      // Only the enum's integer from getValue goes on the wire, matching the readI32 and
      // findByValue pair in read.
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
