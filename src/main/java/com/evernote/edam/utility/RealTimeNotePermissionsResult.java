/*
 * Carries an optional 32-bit integer and two optional NoteRestrictions structs between a Thrift
 * protocol and Java code. The integer's presence lives in a one-slot flag array, while each struct
 * is present exactly when it is non-null. read builds a fresh NoteRestrictions for each struct
 * field and lets it read its own fields from the same stream. write hands each non-null struct the
 * protocol so it writes itself inside its field wrapper. equals checks presence first and leaves
 * the struct comparison to NoteRestrictions.equals.
 */
package com.evernote.edam.utility;

import com.evernote.edam.type.NoteRestrictions;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class RealTimeNotePermissionsResult implements TBase<RealTimeNotePermissionsResult>{
  public static final TStruct STRUCT_DESC = new TStruct("RealTimeNotePermissionsResult");
  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)1);
  /**
   * Fields 2 and 3 share the NoteRestrictions type and differ only by id, so read and write must
   * keep each id paired with the matching member.
   */
  public static final TField BY_OWNER_TOKEN_FIELD_DESC = new TField("byOwnerToken", TType.STRUCT, (short)2);
  public static final TField BY_BUSINESS_TOKEN_FIELD_DESC = new TField("byBusinessToken", TType.STRUCT, (short)3);

  private int userId;
  private NoteRestrictions byOwnerToken;
  private NoteRestrictions byBusinessToken;

  /**
   * Only userId needs a slot; the two struct fields use null to mark absence.
   */
  private boolean[] __isset_vector = new boolean[1];
  public static final int __USERID_ISSET_ID = 0;

  /**
   * An unset userId equals only another unset userId, whatever number is stored.
   * NoteRestrictions.equals is called only when both sides hold a struct for that field.
   */
  public boolean equals(Object object) {
    if (!(object instanceof RealTimeNotePermissionsResult))
      return false;
    if (this == object)
      return true;
    RealTimeNotePermissionsResult that = (RealTimeNotePermissionsResult) object;

    boolean this_present_userId = true && this.isSetUserId();
    boolean that_present_userId = true && that.isSetUserId();
    if (this_present_userId || that_present_userId) {
      if (!(this_present_userId && that_present_userId))
        return false;
      if (this.userId != that.userId)
        return false;
    }

    boolean this_present_byOwnerToken = true && this.isSetByOwnerToken();
    boolean that_present_byOwnerToken = true && that.isSetByOwnerToken();
    if (this_present_byOwnerToken || that_present_byOwnerToken) {
      if (!(this_present_byOwnerToken && that_present_byOwnerToken))
        return false;
      if (!this.byOwnerToken.equals(that.byOwnerToken))
        return false;
    }

    boolean this_present_byBusinessToken = true && this.isSetByBusinessToken();
    boolean that_present_byBusinessToken = true && that.isSetByBusinessToken();
    if (this_present_byBusinessToken || that_present_byBusinessToken) {
      if (!(this_present_byBusinessToken && that_present_byBusinessToken))
        return false;
      if (!this.byBusinessToken.equals(that.byBusinessToken))
        return false;
    }

    return true;
  }

  public int hashCode() {
    return 0;
  }

  public int getUserId() {
    return this.userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
    // Setting the flag lets a userId of 0 be written and compared; without it, 0 would look like
    // an unset field.
    setUserIdIsSet(true);
  }

  // Returns true if field userId is set (has been asigned a value) and false otherwise
  public boolean isSetUserId() {
    return __isset_vector[__USERID_ISSET_ID];
  }

  public void setUserIdIsSet(boolean value) {
    __isset_vector[__USERID_ISSET_ID] = value;
  }

  public NoteRestrictions getByOwnerToken() {
    return this.byOwnerToken;
  }

  /**
   * Passing null makes the field absent, with the same effect as setByOwnerTokenIsSet(false).
   */
  public void setByOwnerToken(NoteRestrictions byOwnerToken) {
    this.byOwnerToken = byOwnerToken;
  }

  // Returns true if field byOwnerToken is set (has been asigned a value) and false otherwise
  public boolean isSetByOwnerToken() {
    return this.byOwnerToken != null;
  }

  public void setByOwnerTokenIsSet(boolean value) {
    if (!value) {
      this.byOwnerToken = null;
    }
  }

  public NoteRestrictions getByBusinessToken() {
    return this.byBusinessToken;
  }

  public void setByBusinessToken(NoteRestrictions byBusinessToken) {
    this.byBusinessToken = byBusinessToken;
  }

  // Returns true if field byBusinessToken is set (has been asigned a value) and false otherwise
  public boolean isSetByBusinessToken() {
    return this.byBusinessToken != null;
  }

  public void setByBusinessTokenIsSet(boolean value) {
    if (!value) {
      this.byBusinessToken = null;
    }
  }

  /**
   * Each struct field read replaces any existing object with a new one before reading, so nested
   * values from an earlier read cannot mix in. A struct field id that arrives with the wrong type
   * is skipped, and the old object is kept.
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
        case 1: // USER_ID
          if (field.type == TType.I32) {
            this.userId = iprot.readI32();
            setUserIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // BY_OWNER_TOKEN
          if (field.type == TType.STRUCT) {
            this.byOwnerToken = new NoteRestrictions();
            // NoteRestrictions reads its own content from the same protocol, so this call has to
            // sit between readFieldBegin and the readFieldEnd below.
            this.byOwnerToken.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // BY_BUSINESS_TOKEN
          if (field.type == TType.STRUCT) {
            this.byBusinessToken = new NoteRestrictions();
            this.byBusinessToken.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

  }

  /**
   * Writes fields in id order, with each nested struct inside its own field begin/end pair. With
   * nothing set, the output is just the struct wrapper and STOP.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetUserId()) {
      oprot.writeFieldBegin(USER_ID_FIELD_DESC);
      oprot.writeI32(this.userId);
      oprot.writeFieldEnd();
    }
    if (this.byOwnerToken != null) {
      if (isSetByOwnerToken()) {
        oprot.writeFieldBegin(BY_OWNER_TOKEN_FIELD_DESC);
        this.byOwnerToken.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    if (this.byBusinessToken != null) {
      if (isSetByBusinessToken()) {
        oprot.writeFieldBegin(BY_BUSINESS_TOKEN_FIELD_DESC);
        this.byBusinessToken.write(oprot);
        oprot.writeFieldEnd();
      }
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
