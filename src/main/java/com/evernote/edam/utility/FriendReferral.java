/*
 * Holds four optional values as a Thrift struct and moves them to and from a TProtocol stream. The
 * long and two ints record presence in a three-slot flag array that their setters and read turn
 * on, while the string counts as present when non-null. write emits only present fields, read
 * skips unknown or mistyped ones, and equals compares a field only when at least one side has it.
 * No field is required, so nothing is validated on read or write.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class FriendReferral
  implements TBase<FriendReferral>
{
  /**
   * Flag slots differ from wire ids: referredUserId is wire field 3 but flag 1, and pointsEarned
   * is wire field 4 but flag 2.
   */
  public static final int __CREATED_ISSET_ID = 0;
  public static final int __POINTSEARNED_ISSET_ID = 2;
  public static final int __REFERREDUSERID_ISSET_ID = 1;
  public static final TField CREATED_FIELD_DESC;
  public static final TField EMAIL_FIELD_DESC;
  public static final TField POINTS_EARNED_FIELD_DESC;
  public static final TField REFERRED_USER_ID_FIELD_DESC;
  public static final TStruct STRUCT_DESC;
  private long created;
  private String email;
  private int pointsEarned;
  private int referredUserId;
  private boolean[] __isset_vector = new boolean[3];
  
  /**
   * The short in each descriptor is the wire id that read's switch cases match, so the two must
   * change together.
   */
  static
  {
    STRUCT_DESC = new TStruct("FriendReferral");
    CREATED_FIELD_DESC = new TField("created", TType.I64, (short)1);
    EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short)2);
    REFERRED_USER_ID_FIELD_DESC = new TField("referredUserId", TType.I32, (short)3);
    POINTS_EARNED_FIELD_DESC = new TField("pointsEarned", TType.I32, (short)4);
  }
  
  public boolean equals(Object other)
  {
    if (!(other instanceof FriendReferral)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    // A field set on only one side fails the comparison; e.g. created set to 0 here and unset
    // there returns false even though both store 0.
    FriendReferral that = (FriendReferral)other;
    boolean thisSet = isSetCreated();
    boolean thatSet = that.isSetCreated();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (this.created != that.created) {
        return false;
      }
    }
    thisSet = isSetEmail();
    thatSet = that.isSetEmail();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (!this.email.equals(that.email)) {
        return false;
      }
    }
    thisSet = isSetReferredUserId();
    thatSet = that.isSetReferredUserId();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (this.referredUserId != that.referredUserId) {
        return false;
      }
    }
    thisSet = isSetPointsEarned();
    thatSet = that.isSetPointsEarned();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (this.pointsEarned != that.pointsEarned) {
        return false;
      }
    }
    return true;
  }
  
  public long getCreated()
  {
    return this.created;
  }
  
  public String getEmail()
  {
    return this.email;
  }
  
  public int getPointsEarned()
  {
    return this.pointsEarned;
  }
  
  public int getReferredUserId()
  {
    return this.referredUserId;
  }
  
  /**
   * Returns one constant for every instance, so equal objects always get equal hashes.
   */
  public int hashCode()
  {
    return 0;
  }
  
  public boolean isSetCreated()
  {
    return this.__isset_vector[0];
  }
  
  /**
   * email has no flag; a non-null reference is what counts as present in equals and write.
   */
  public boolean isSetEmail()
  {
    return this.email != null;
  }
  
  public boolean isSetPointsEarned()
  {
    return this.__isset_vector[2];
  }
  
  public boolean isSetReferredUserId()
  {
    return this.__isset_vector[1];
  }
  
  /**
   * Loops until STOP without resetting fields first, so values absent from the stream survive from
   * before the call. A mistyped field, such as email arriving as I32, is skipped and email keeps
   * its previous value.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
      default: 
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 1: 
        if (field.type == TType.I64)
        {
          this.created = protocol.readI64();
          // Turning the flag on here is what lets write send created and equals compare it.
          setCreatedIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2: 
        if (field.type == TType.STRING) {
          this.email = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3: 
        if (field.type == TType.I32)
        {
          this.referredUserId = protocol.readI32();
          setReferredUserIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 4: 
        if (field.type == TType.I32)
        {
          this.pointsEarned = protocol.readI32();
          setPointsEarnedIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }
  
  public void setCreated(long created)
  {
    this.created = created;
    setCreatedIsSet(true);
  }
  
  public void setCreatedIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }
  
  public void setEmail(String email)
  {
    this.email = email;
  }
  
  /**
   * Only false has an effect, by nulling email; true cannot make a null email present.
   */
  public void setEmailIsSet(boolean value)
  {
    if (!value) {
      this.email = null;
    }
  }
  
  public void setPointsEarned(int pointsEarned)
  {
    this.pointsEarned = pointsEarned;
    setPointsEarnedIsSet(true);
  }
  
  public void setPointsEarnedIsSet(boolean value)
  {
    this.__isset_vector[2] = value;
  }
  
  public void setReferredUserId(int referredUserId)
  {
    this.referredUserId = referredUserId;
    setReferredUserIdIsSet(true);
  }
  
  /**
   * Clearing a flag keeps the stored int but hides it from write and equals.
   */
  public void setReferredUserIdIsSet(boolean value)
  {
    this.__isset_vector[1] = value;
  }
  
  /**
   * Fields go out in wire-id order, each only when present, so an object with nothing set writes
   * just the STOP marker.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetCreated())
    {
      protocol.writeFieldBegin(CREATED_FIELD_DESC);
      protocol.writeI64(this.created);
      protocol.writeFieldEnd();
    }
    if (isSetEmail())
    {
      protocol.writeFieldBegin(EMAIL_FIELD_DESC);
      protocol.writeString(this.email);
      protocol.writeFieldEnd();
    }
    if (isSetReferredUserId())
    {
      protocol.writeFieldBegin(REFERRED_USER_ID_FIELD_DESC);
      protocol.writeI32(this.referredUserId);
      protocol.writeFieldEnd();
    }
    if (isSetPointsEarned())
    {
      protocol.writeFieldBegin(POINTS_EARNED_FIELD_DESC);
      protocol.writeI32(this.pointsEarned);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
