/*
 * Holds four optional public user fields: an int id, a shard string, a username string and a
 * verified flag, sent as Thrift fields 1 to 4. The strings are unset when null, but the int and
 * the boolean cannot be null, so a two-slot boolean array records whether each has been assigned.
 * Setters, read, write and equals all consult these flags, so a primitive that only holds its
 * default value is treated as absent.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * What anyone may know about a user.
 */
public class PublicUserInfo implements TBase<PublicUserInfo> {
  public static final TStruct STRUCT_DESC = new TStruct("PublicUserInfo");
  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)1);
  public static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short)2);
  public static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short)3);
  public static final TField IDENTITY_VERIFIED_FIELD_DESC = new TField("identityVerified", TType.BOOL, (short)4);

  private int userId;
  private String shardId;
  private String username;
  private boolean identityVerified;

  /**
   * These constants index into __isset_vector, with one slot for each primitive field. A new
   * primitive field would need its own index and a larger array.
   */
  public static final int __USERID_ISSET_ID = 0;
  public static final int __IDENTITYVERIFIED_ISSET_ID = 1;
  /**
   * Both slots start false, so a new object reports userId 0 and identityVerified false, yet
   * neither counts as set.
   */
  private boolean[] __isset_vector = new boolean[2];

  public PublicUserInfo() {
  }

  public int getUserId() {
    return this.userId;
  }

  /**
   * Assigning any value marks the id set, so setUserId(0) makes write emit 0 even though 0 is also
   * the default.
   */
  public void setUserId(int userId) {
    this.userId = userId;
    setUserIdIsSet(true);
  }

  /** Returns true if field userId is set (has been assigned a value) and false otherwise */
  public boolean isSetUserId() {
    return __isset_vector[__USERID_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored number. getUserId still returns it, but write omits field 1
   * and equals ignores it.
   */
  public void setUserIdIsSet(boolean value) {
    __isset_vector[__USERID_ISSET_ID] = value;
  }

  public String getShardId() {
    return this.shardId;
  }

  public void setShardId(String shardId) {
    this.shardId = shardId;
  }

  /** Returns true if field shardId is set (has been assigned a value) and false otherwise */
  public boolean isSetShardId() {
    return this.shardId != null;
  }

  /**
   * For the string fields only false acts, clearing the field to null. Whether a string is set
   * follows from it being non-null.
   */
  public void setShardIdIsSet(boolean value) {
    if (!value) {
      this.shardId = null;
    }
  }

  public String getUsername() {
    return this.username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  /** Returns true if field username is set (has been assigned a value) and false otherwise */
  public boolean isSetUsername() {
    return this.username != null;
  }

  public void setUsernameIsSet(boolean value) {
    if (!value) {
      this.username = null;
    }
  }

  public boolean isIdentityVerified() {
    return this.identityVerified;
  }

  /**
   * As with the id, setting false here still marks the flag set, so write sends false explicitly.
   */
  public void setIdentityVerified(boolean identityVerified) {
    this.identityVerified = identityVerified;
    setIdentityVerifiedIsSet(true);
  }

  /** Returns true if field identityVerified is set (has been assigned a value) and false otherwise */
  public boolean isSetIdentityVerified() {
    return __isset_vector[__IDENTITYVERIFIED_ISSET_ID];
  }

  public void setIdentityVerifiedIsSet(boolean value) {
    __isset_vector[__IDENTITYVERIFIED_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof PublicUserInfo)
      return this.equals((PublicUserInfo)that);
    return false;
  }

  /**
   * Primitive fields are compared only when both flags are set. For example, an object with userId
   * 5 and its flag set and another with userId 5 but its flag cleared compare unequal.
   */
  public boolean equals(PublicUserInfo that) {
    if (that == null)
      return false;

    boolean this_present_userId = true && this.isSetUserId();
    boolean that_present_userId = true && that.isSetUserId();
    if (this_present_userId || that_present_userId) {
      if (!(this_present_userId && that_present_userId))
        return false;
      // Plain != is enough for the int, while the strings below need equals.
      if (this.userId != that.userId)
        return false;
    }

    boolean this_present_shardId = true && this.isSetShardId();
    boolean that_present_shardId = true && that.isSetShardId();
    if (this_present_shardId || that_present_shardId) {
      if (!(this_present_shardId && that_present_shardId))
        return false;
      if (!this.shardId.equals(that.shardId))
        return false;
    }

    boolean this_present_username = true && this.isSetUsername();
    boolean that_present_username = true && that.isSetUsername();
    if (this_present_username || that_present_username) {
      if (!(this_present_username && that_present_username))
        return false;
      if (!this.username.equals(that.username))
        return false;
    }

    boolean this_present_identityVerified = true && this.isSetIdentityVerified();
    boolean that_present_identityVerified = true && that.isSetIdentityVerified();
    if (this_present_identityVerified || that_present_identityVerified) {
      if (!(this_present_identityVerified && that_present_identityVerified))
        return false;
      if (this.identityVerified != that.identityVerified)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant 0 stays consistent with equals, which can ignore stored primitive values whose
    // flags are clear.
    return 0;
  }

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
            // Reading the value must also set its flag. Otherwise a received id of 0 would look
            // unset and a later write would drop it.
            setUserIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // SHARD_ID
          if (field.type == TType.STRING) {
            this.shardId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // USERNAME
          if (field.type == TType.STRING) {
            this.username = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // IDENTITY_VERIFIED
          if (field.type == TType.BOOL) {
            this.identityVerified = iprot.readBool();
            // The same applies to the boolean: a received false stays distinguishable from one
            // that was never sent.
            setIdentityVerifiedIsSet(true);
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

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Each primitive is written only when its flag is set. An object built with the no-argument
    // constructor and no setters therefore writes just the stop marker.
    if (isSetUserId()) {
      oprot.writeFieldBegin(USER_ID_FIELD_DESC);
      oprot.writeI32(this.userId);
      oprot.writeFieldEnd();
    }
    if (isSetShardId()) {
      oprot.writeFieldBegin(SHARD_ID_FIELD_DESC);
      oprot.writeString(this.shardId);
      oprot.writeFieldEnd();
    }
    if (isSetUsername()) {
      oprot.writeFieldBegin(USERNAME_FIELD_DESC);
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    if (isSetIdentityVerified()) {
      oprot.writeFieldBegin(IDENTITY_VERIFIED_FIELD_DESC);
      oprot.writeBool(this.identityVerified);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * No field is required, so validate never throws, and a struct with all four fields unset reads
   * and writes without error.
   */
  public void validate() throws TException {
    // check for required fields
  }

}
