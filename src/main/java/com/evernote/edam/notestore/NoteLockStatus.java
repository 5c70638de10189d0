/*
 * Carries the lock and viewer state of a note as a Thrift struct with six optional fields.
 * Primitive fields record presence in a boolean array, while the list and map count as present
 * when non-null. The setters, read, write and equals all go through these presence checks. read
 * fills fields from a protocol by numeric id, and write emits only present fields in id order
 * followed by a STOP marker, so a round trip keeps which fields were absent.
 */
package com.evernote.edam.notestore;

import com.evernote.edam.type.Contact;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Who holds the edit lock of a note and who is viewing it.
 */
public class NoteLockStatus implements TBase<NoteLockStatus> {
  public static final TStruct STRUCT_DESC = new TStruct("NoteLockStatus");
  public static final TField NOTE_UPDATE_SEQUENCE_NUMBER_FIELD_DESC = new TField("noteUpdateSequenceNumber", TType.I32, (short)1);
  public static final TField LOCK_HOLDER_USER_ID_FIELD_DESC = new TField("lockHolderUserId", TType.I32, (short)2);
  public static final TField LOCK_RENEW_BY_FIELD_DESC = new TField("lockRenewBy", TType.I64, (short)3);
  public static final TField VIEWING_USER_IDS_FIELD_DESC = new TField("viewingUserIds", TType.LIST, (short)4);
  public static final TField VIEW_IDLE_EXPIRATION_FIELD_DESC = new TField("viewIdleExpiration", TType.I32, (short)5);
  public static final TField UNKNOWN_USERS_FIELD_DESC = new TField("unknownUsers", TType.MAP, (short)6);

  /**
   * The int and long fields cannot hold null, so their presence lives in __isset_vector rather
   * than in the value, and an unset field still reads back as 0 from its getter.
   */
  private int noteUpdateSequenceNumber;
  private int lockHolderUserId;
  private long lockRenewBy;
  private List<Integer> viewingUserIds;
  private int viewIdleExpiration;
  private Map<Integer,Contact> unknownUsers;

  /**
   * Indexes into __isset_vector, one per primitive field; the array length of 4 must grow if
   * another primitive field is added.
   */
  public static final int __NOTEUPDATESEQUENCENUMBER_ISSET_ID = 0;
  public static final int __LOCKHOLDERUSERID_ISSET_ID = 1;
  public static final int __LOCKRENEWBY_ISSET_ID = 2;
  public static final int __VIEWIDLEEXPIRATION_ISSET_ID = 3;
  private boolean[] __isset_vector = new boolean[4];

  public NoteLockStatus() {
  }

  public int getNoteUpdateSequenceNumber() {
    return this.noteUpdateSequenceNumber;
  }

  /**
   * Storing a value always marks the field present, even when the value is 0.
   */
  public void setNoteUpdateSequenceNumber(int noteUpdateSequenceNumber) {
    this.noteUpdateSequenceNumber = noteUpdateSequenceNumber;
    setNoteUpdateSequenceNumberIsSet(true);
  }

  /** Returns true if field noteUpdateSequenceNumber is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteUpdateSequenceNumber() {
    return __isset_vector[__NOTEUPDATESEQUENCENUMBER_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored number in place; equals and write then ignore the field,
   * though the getter still returns the old value.
   */
  public void setNoteUpdateSequenceNumberIsSet(boolean value) {
    __isset_vector[__NOTEUPDATESEQUENCENUMBER_ISSET_ID] = value;
  }

  public int getLockHolderUserId() {
    return this.lockHolderUserId;
  }

  public void setLockHolderUserId(int lockHolderUserId) {
    this.lockHolderUserId = lockHolderUserId;
    setLockHolderUserIdIsSet(true);
  }

  /** Returns true if field lockHolderUserId is set (has been assigned a value) and false otherwise */
  public boolean isSetLockHolderUserId() {
    return __isset_vector[__LOCKHOLDERUSERID_ISSET_ID];
  }

  public void setLockHolderUserIdIsSet(boolean value) {
    __isset_vector[__LOCKHOLDERUSERID_ISSET_ID] = value;
  }

  public long getLockRenewBy() {
    return this.lockRenewBy;
  }

  public void setLockRenewBy(long lockRenewBy) {
    this.lockRenewBy = lockRenewBy;
    setLockRenewByIsSet(true);
  }

  /** Returns true if field lockRenewBy is set (has been assigned a value) and false otherwise */
  public boolean isSetLockRenewBy() {
    return __isset_vector[__LOCKRENEWBY_ISSET_ID];
  }

  public void setLockRenewByIsSet(boolean value) {
    __isset_vector[__LOCKRENEWBY_ISSET_ID] = value;
  }

  /**
   * Treats an absent list as empty, so a count of 0 does not tell an absent list from an empty
   * one; isSetViewingUserIds does.
   */
  public int getViewingUserIdsSize() {
    return (this.viewingUserIds == null) ? 0 : this.viewingUserIds.size();
  }

  /**
   * Creates the list on first use, which also makes the field present; for example, one call with
   * 7 on a fresh object gives a one-element list that write will emit.
   */
  public void addToViewingUserIds(Integer elem) {
    if (this.viewingUserIds == null) {
      this.viewingUserIds = new ArrayList<Integer>();
    }
    this.viewingUserIds.add(elem);
  }

  /**
   * Returns the stored list itself, so changes made through it show up in later equals and write
   * calls.
   */
  public List<Integer> getViewingUserIds() {
    return this.viewingUserIds;
  }

  /**
   * Passing null makes the field absent; an empty list keeps it present, and write sends it as a
   * zero-length list.
   */
  public void setViewingUserIds(List<Integer> viewingUserIds) {
    this.viewingUserIds = viewingUserIds;
  }

  /** Returns true if field viewingUserIds is set (has been assigned a value) and false otherwise */
  public boolean isSetViewingUserIds() {
    return this.viewingUserIds != null;
  }

  /**
   * Only false has an effect, by dropping the list; true cannot create one, so use a setter or
   * addToViewingUserIds for that.
   */
  public void setViewingUserIdsIsSet(boolean value) {
    if (!value) {
      this.viewingUserIds = null;
    }
  }

  public int getViewIdleExpiration() {
    return this.viewIdleExpiration;
  }

  public void setViewIdleExpiration(int viewIdleExpiration) {
    this.viewIdleExpiration = viewIdleExpiration;
    setViewIdleExpirationIsSet(true);
  }

  /** Returns true if field viewIdleExpiration is set (has been assigned a value) and false otherwise */
  public boolean isSetViewIdleExpiration() {
    return __isset_vector[__VIEWIDLEEXPIRATION_ISSET_ID];
  }

  public void setViewIdleExpirationIsSet(boolean value) {
    __isset_vector[__VIEWIDLEEXPIRATION_ISSET_ID] = value;
  }

  public int getUnknownUsersSize() {
    return (this.unknownUsers == null) ? 0 : this.unknownUsers.size();
  }

  /**
   * Creates a HashMap on first use; a repeated key replaces the earlier Contact, as HashMap.put
   * does.
   */
  public void putToUnknownUsers(Integer key, Contact val) {
    if (this.unknownUsers == null) {
      this.unknownUsers = new HashMap<Integer,Contact>();
    }
    this.unknownUsers.put(key, val);
  }

  public Map<Integer,Contact> getUnknownUsers() {
    return this.unknownUsers;
  }

  public void setUnknownUsers(Map<Integer,Contact> unknownUsers) {
    this.unknownUsers = unknownUsers;
  }

  /** Returns true if field unknownUsers is set (has been assigned a value) and false otherwise */
  public boolean isSetUnknownUsers() {
    return this.unknownUsers != null;
  }

  public void setUnknownUsersIsSet(boolean value) {
    if (!value) {
      this.unknownUsers = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof NoteLockStatus)
      return this.equals((NoteLockStatus)that);
    return false;
  }

  /**
   * Compares field by field: a field present on only one side makes the objects unequal, a field
   * absent on both is skipped, and values are compared only when present on both. For example, two
   * objects whose noteUpdateSequenceNumber flags are both cleared compare equal here even if one
   * stores 5 and the other 9.
   */
  public boolean equals(NoteLockStatus that) {
    if (that == null)
      return false;

    boolean this_present_noteUpdateSequenceNumber = true && this.isSetNoteUpdateSequenceNumber();
    boolean that_present_noteUpdateSequenceNumber = true && that.isSetNoteUpdateSequenceNumber();
    if (this_present_noteUpdateSequenceNumber || that_present_noteUpdateSequenceNumber) {
      if (!(this_present_noteUpdateSequenceNumber && that_present_noteUpdateSequenceNumber))
        return false;
      if (this.noteUpdateSequenceNumber != that.noteUpdateSequenceNumber)
        return false;
    }

    boolean this_present_lockHolderUserId = true && this.isSetLockHolderUserId();
    boolean that_present_lockHolderUserId = true && that.isSetLockHolderUserId();
    if (this_present_lockHolderUserId || that_present_lockHolderUserId) {
      if (!(this_present_lockHolderUserId && that_present_lockHolderUserId))
        return false;
      if (this.lockHolderUserId != that.lockHolderUserId)
        return false;
    }

    boolean this_present_lockRenewBy = true && this.isSetLockRenewBy();
    boolean that_present_lockRenewBy = true && that.isSetLockRenewBy();
    if (this_present_lockRenewBy || that_present_lockRenewBy) {
      if (!(this_present_lockRenewBy && that_present_lockRenewBy))
        return false;
      if (this.lockRenewBy != that.lockRenewBy)
        return false;
    }

    boolean this_present_viewingUserIds = true && this.isSetViewingUserIds();
    boolean that_present_viewingUserIds = true && that.isSetViewingUserIds();
    if (this_present_viewingUserIds || that_present_viewingUserIds) {
      if (!(this_present_viewingUserIds && that_present_viewingUserIds))
        return false;
      // List equality follows element order, so [3, 4] and [4, 3] differ.
      if (!this.viewingUserIds.equals(that.viewingUserIds))
        return false;
    }

    boolean this_present_viewIdleExpiration = true && this.isSetViewIdleExpiration();
    boolean that_present_viewIdleExpiration = true && that.isSetViewIdleExpiration();
    if (this_present_viewIdleExpiration || that_present_viewIdleExpiration) {
      if (!(this_present_viewIdleExpiration && that_present_viewIdleExpiration))
        return false;
      if (this.viewIdleExpiration != that.viewIdleExpiration)
        return false;
    }

    boolean this_present_unknownUsers = true && this.isSetUnknownUsers();
    boolean that_present_unknownUsers = true && that.isSetUnknownUsers();
    if (this_present_unknownUsers || that_present_unknownUsers) {
      if (!(this_present_unknownUsers && that_present_unknownUsers))
        return false;
      // Map equality ignores entry order and relies on Contact.equals for the values.
      if (!this.unknownUsers.equals(that.unknownUsers))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant code stays consistent with equals, since equal objects always hash alike.
    return 0;
  }

  /**
   * Fields not present in the stream keep whatever value the object already held, so read into a
   * fresh instance to get only what was sent.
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
      // A known id with the wrong wire type falls to skip and leaves that field untouched and
      // unset; a repeated id overwrites the earlier value.
      switch (field.id)
      {
        case 1: // NOTE_UPDATE_SEQUENCE_NUMBER
          if (field.type == TType.I32) {
            this.noteUpdateSequenceNumber = iprot.readI32();
            setNoteUpdateSequenceNumberIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // LOCK_HOLDER_USER_ID
          if (field.type == TType.I32) {
            this.lockHolderUserId = iprot.readI32();
            setLockHolderUserIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // LOCK_RENEW_BY
          if (field.type == TType.I64) {
            this.lockRenewBy = iprot.readI64();
            setLockRenewByIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // VIEWING_USER_IDS
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // The list is replaced, not appended to, and presized to the element count the
              // protocol announced.
              this.viewingUserIds = new ArrayList<Integer>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                int _elem3 = iprot.readI32();
                this.viewingUserIds.add(_elem3);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // VIEW_IDLE_EXPIRATION
          if (field.type == TType.I32) {
            this.viewIdleExpiration = iprot.readI32();
            setViewIdleExpirationIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // UNKNOWN_USERS
          if (field.type == TType.MAP) {
            {
              TMap _map4 = iprot.readMapBegin();
              // A capacity of twice the announced count lets the map take at least 1.5 times that
              // many entries at the default load factor of 0.75 before growing; for 10 entries, 20
              // slots allow 15.
              this.unknownUsers = new HashMap<Integer,Contact>(2*_map4.size);
              for (int _i5 = 0; _i5 < _map4.size; ++_i5)
              {
                int _key6 = iprot.readI32();
                // Each value is a fresh Contact filled from the stream by its own read, so
                // decoding of the nested struct is handled by Contact.
                Contact _val7 = new Contact();
                _val7.read(iprot);
                this.unknownUsers.put(_key6, _val7);
              }
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped by wire type, so the stream stays positioned at the next field
        // header.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Each field is written only when present, in id order, so unset primitive values and null
    // collections never reach the wire.
    if (isSetNoteUpdateSequenceNumber()) {
      oprot.writeFieldBegin(NOTE_UPDATE_SEQUENCE_NUMBER_FIELD_DESC);
      oprot.writeI32(this.noteUpdateSequenceNumber);
      oprot.writeFieldEnd();
    }
    if (isSetLockHolderUserId()) {
      oprot.writeFieldBegin(LOCK_HOLDER_USER_ID_FIELD_DESC);
      oprot.writeI32(this.lockHolderUserId);
      oprot.writeFieldEnd();
    }
    if (isSetLockRenewBy()) {
      oprot.writeFieldBegin(LOCK_RENEW_BY_FIELD_DESC);
      oprot.writeI64(this.lockRenewBy);
      oprot.writeFieldEnd();
    }
    if (isSetViewingUserIds()) {
      oprot.writeFieldBegin(VIEWING_USER_IDS_FIELD_DESC);
      {
        oprot.writeListBegin(new TList(TType.I32, this.viewingUserIds.size()));
        for (Integer _iter8 : this.viewingUserIds)
        {
          oprot.writeI32(_iter8);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetViewIdleExpiration()) {
      oprot.writeFieldBegin(VIEW_IDLE_EXPIRATION_FIELD_DESC);
      oprot.writeI32(this.viewIdleExpiration);
      oprot.writeFieldEnd();
    }
    if (isSetUnknownUsers()) {
      oprot.writeFieldBegin(UNKNOWN_USERS_FIELD_DESC);
      {
        // The map header names I32 keys, STRUCT values and the entry count; entries then follow in
        // the map's own iteration order.
        oprot.writeMapBegin(new TMap(TType.I32, TType.STRUCT, this.unknownUsers.size()));
        for (Map.Entry<Integer, Contact> _iter9 : this.unknownUsers.entrySet())
        {
          oprot.writeI32(_iter9.getKey());
          // Each Contact serializes itself right after its key, matching the key-then-struct order
          // that read expects.
          _iter9.getValue().write(oprot);
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    // The STOP marker is what ends the field loop in read on the receiving side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * No checks are made, so read and write never fail here.
   */
  public void validate() throws TException {
    // check for required fields
  }

}
