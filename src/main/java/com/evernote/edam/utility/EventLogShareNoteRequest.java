/*
 * Holds a request record of nine numbered fields as a Thrift struct and converts it to and from a
 * TProtocol stream. String fields count as present when non-null, while the four primitive fields
 * record presence in a boolean flag array that their setters and read turn on. write calls
 * validate before emitting anything and read calls it after consuming the struct, so both reject
 * an object lacking timeStamp or sign. equals compares a field only when at least one side has it,
 * and a field present on one side only is a mismatch.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class EventLogShareNoteRequest
  implements TBase<EventLogShareNoteRequest>
{
  /**
   * Indexes into the presence flag array; they follow a different order from the wire field ids,
   * e.g. noteOwnerId is wire field 1 but flag 0, and timeStamp is wire field 6 but flag 3.
   */
  public static final int __IDENTITYID_ISSET_ID = 1;
  public static final int __NOTEOWNERID_ISSET_ID = 0;
  public static final int __SUCCESS_ISSET_ID = 2;
  public static final int __TIMESTAMP_ISSET_ID = 3;
  public static final TField AUTH_TOKEN_FIELD_DESC;
  public static final TField IDENTITY_ID_FIELD_DESC;
  public static final TField NOTE_GUID_FIELD_DESC;
  public static final TField NOTE_OWNER_ID_FIELD_DESC;
  public static final TField QUALIFIER_FIELD_DESC;
  public static final TField SIGN_FIELD_DESC;
  public static final TStruct STRUCT_DESC;
  public static final TField SUCCESS_FIELD_DESC;
  public static final TField TIME_STAMP_FIELD_DESC;
  public static final TField USER_AGENT_FIELD_DESC;
  private String authToken;
  /**
   * Primitive fields default to 0 or false, so only the flag array tells whether a value was
   * actually assigned.
   */
  private long identityId;
  // Tracks which primitive fields have been assigned, indexed by the *_ISSET_ID constants
  private boolean[] __isset_vector = new boolean[4];
  private String noteGuid;
  private int noteOwnerId;
  private String qualifier;
  private String sign;
  private boolean success;
  private long timeStamp;
  private String userAgent;
  
  /**
   * Builds the descriptors that write emits; the short in each TField is the wire field id that
   * read's switch matches, so changing an id here requires changing the matching case in read too.
   */
  static
  {
    STRUCT_DESC = new TStruct("EventLogShareNoteRequest");
    NOTE_OWNER_ID_FIELD_DESC = new TField("noteOwnerId", TType.I32, (short)1);
    NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short)2);
    QUALIFIER_FIELD_DESC = new TField("qualifier", TType.STRING, (short)3);
    IDENTITY_ID_FIELD_DESC = new TField("identityId", TType.I64, (short)4);
    SUCCESS_FIELD_DESC = new TField("success", TType.BOOL, (short)5);
    TIME_STAMP_FIELD_DESC = new TField("timeStamp", TType.I64, (short)6);
    SIGN_FIELD_DESC = new TField("sign", TType.STRING, (short)7);
    AUTH_TOKEN_FIELD_DESC = new TField("authToken", TType.STRING, (short)8);
    USER_AGENT_FIELD_DESC = new TField("userAgent", TType.STRING, (short)9);
  }
  
  public EventLogShareNoteRequest() {}
  
  /**
   * Marks timeStamp present explicitly because a long has no null; sign and authToken count as
   * present only if the passed strings are non-null, so passing a null sign yields an object that
   * validate and write reject.
   */
  public EventLogShareNoteRequest(long timeStamp, String sign, String authToken)
  {
    this();
    this.timeStamp = timeStamp;
    setTimeStampIsSet(true);
    this.sign = sign;
    this.authToken = authToken;
  }
  
  /**
   * Checks type before identity, so a null argument returns false at the instanceof test. For each
   * optional field two objects match when neither has it, or both have it with equal values; e.g.
   * noteOwnerId set to 0 on one side and unset on the other returns false even though both store
   * 0.
   */
  public boolean equals(Object other)
  {
    if (!(other instanceof EventLogShareNoteRequest)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    EventLogShareNoteRequest that = (EventLogShareNoteRequest)other;
    boolean thisSet = isSetNoteOwnerId();
    boolean thatSet = that.isSetNoteOwnerId();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (this.noteOwnerId != that.noteOwnerId) {
        return false;
      }
    }
    thisSet = isSetNoteGuid();
    thatSet = that.isSetNoteGuid();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      // isSetNoteGuid returned true on both sides, so noteGuid is non-null here and equals can be
      // called on it.
      if (!this.noteGuid.equals(that.noteGuid)) {
        return false;
      }
    }
    thisSet = isSetQualifier();
    thatSet = that.isSetQualifier();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (!this.qualifier.equals(that.qualifier)) {
        return false;
      }
    }
    thisSet = isSetIdentityId();
    thatSet = that.isSetIdentityId();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (this.identityId != that.identityId) {
        return false;
      }
    }
    thisSet = isSetSuccess();
    thatSet = that.isSetSuccess();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (this.success != that.success) {
        return false;
      }
    }
    // timeStamp is compared by raw value without consulting its flag, so two objects that both
    // lack timeStamp match only if their stored longs agree.
    if (this.timeStamp != that.timeStamp) {
      return false;
    }
    thisSet = isSetSign();
    thatSet = that.isSetSign();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (!this.sign.equals(that.sign)) {
        return false;
      }
    }
    thisSet = isSetAuthToken();
    thatSet = that.isSetAuthToken();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (!this.authToken.equals(that.authToken)) {
        return false;
      }
    }
    thisSet = isSetUserAgent();
    thatSet = that.isSetUserAgent();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (!this.userAgent.equals(that.userAgent)) {
        return false;
      }
    }
    return true;
  }
  
  public String getAuthToken()
  {
    return this.authToken;
  }
  
  public long getIdentityId()
  {
    return this.identityId;
  }
  
  public String getNoteGuid()
  {
    return this.noteGuid;
  }
  
  public int getNoteOwnerId()
  {
    return this.noteOwnerId;
  }
  
  public String getQualifier()
  {
    return this.qualifier;
  }
  
  public String getSign()
  {
    return this.sign;
  }
  
  public long getTimeStamp()
  {
    return this.timeStamp;
  }
  
  public String getUserAgent()
  {
    return this.userAgent;
  }
  
  /**
   * Returns one constant for every instance, so equal objects always get equal hashes whatever
   * fields equals compared.
   */
  public int hashCode()
  {
    return 0;
  }
  
  /**
   * String fields have no flag; presence is simply a non-null reference, and the same test is used
   * by equals and write.
   */
  public boolean isSetAuthToken()
  {
    return this.authToken != null;
  }
  
  /**
   * Reads flag 1; the *_ISSET_ID constants give the slot of each primitive field.
   */
  public boolean isSetIdentityId()
  {
    return this.__isset_vector[1];
  }
  
  public boolean isSetNoteGuid()
  {
    return this.noteGuid != null;
  }
  
  public boolean isSetNoteOwnerId()
  {
    return this.__isset_vector[0];
  }
  
  public boolean isSetQualifier()
  {
    return this.qualifier != null;
  }
  
  public boolean isSetSign()
  {
    return this.sign != null;
  }
  
  public boolean isSetSuccess()
  {
    return this.__isset_vector[2];
  }
  
  public boolean isSetTimeStamp()
  {
    return this.__isset_vector[3];
  }
  
  public boolean isSetUserAgent()
  {
    return this.userAgent != null;
  }
  
  public boolean isSuccess()
  {
    return this.success;
  }
  
  /**
   * Consumes field headers until STOP, dispatching on the wire field id; a field whose id is
   * unknown or whose type differs from the expected one is skipped rather than failing. Existing
   * values are not cleared first, so fields absent from the stream keep whatever this object
   * already held.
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
        if (field.type == TType.I32)
        {
          this.noteOwnerId = protocol.readI32();
          // Setting the flag here is what makes noteOwnerId count as present for equals and write.
          setNoteOwnerIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2: 
        if (field.type == TType.STRING) {
          this.noteGuid = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3: 
        if (field.type == TType.STRING) {
          this.qualifier = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 4: 
        if (field.type == TType.I64)
        {
          this.identityId = protocol.readI64();
          setIdentityIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 5: 
        if (field.type == TType.BOOL)
        {
          this.success = protocol.readBool();
          setSuccessIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 6: 
        if (field.type == TType.I64)
        {
          this.timeStamp = protocol.readI64();
          setTimeStampIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 7: 
        if (field.type == TType.STRING) {
          this.sign = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 8: 
        if (field.type == TType.STRING) {
          this.authToken = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 9: 
        if (field.type == TType.STRING) {
          this.userAgent = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
    // Runs only after the whole struct is consumed, so a stream lacking field 6 or 7 is read to
    // its end and then rejected with TProtocolException.
    validate();
  }
  
  public void setAuthToken(String authToken)
  {
    this.authToken = authToken;
  }
  
  /**
   * Only false has an effect, by nulling the string; passing true cannot mark a null string
   * present.
   */
  public void setAuthTokenIsSet(boolean value)
  {
    if (!value) {
      this.authToken = null;
    }
  }
  
  /**
   * Assigning through this setter also turns on flag 1, which a direct field assignment would not.
   */
  public void setIdentityId(long identityId)
  {
    this.identityId = identityId;
    setIdentityIdIsSet(true);
  }
  
  /**
   * Clearing the flag leaves the stored long in place; it is simply no longer written or compared.
   */
  public void setIdentityIdIsSet(boolean value)
  {
    this.__isset_vector[1] = value;
  }
  
  public void setNoteGuid(String noteGuid)
  {
    this.noteGuid = noteGuid;
  }
  
  public void setNoteGuidIsSet(boolean value)
  {
    if (!value) {
      this.noteGuid = null;
    }
  }
  
  public void setNoteOwnerId(int noteOwnerId)
  {
    this.noteOwnerId = noteOwnerId;
    setNoteOwnerIdIsSet(true);
  }
  
  public void setNoteOwnerIdIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }
  
  public void setQualifier(String qualifier)
  {
    this.qualifier = qualifier;
  }
  
  public void setQualifierIsSet(boolean value)
  {
    if (!value) {
      this.qualifier = null;
    }
  }
  
  public void setSign(String sign)
  {
    this.sign = sign;
  }
  
  public void setSignIsSet(boolean value)
  {
    if (!value) {
      this.sign = null;
    }
  }
  
  public void setSuccess(boolean success)
  {
    this.success = success;
    setSuccessIsSet(true);
  }
  
  public void setSuccessIsSet(boolean value)
  {
    this.__isset_vector[2] = value;
  }
  
  public void setTimeStamp(long timeStamp)
  {
    this.timeStamp = timeStamp;
    setTimeStampIsSet(true);
  }
  
  public void setTimeStampIsSet(boolean value)
  {
    this.__isset_vector[3] = value;
  }
  
  public void setUserAgent(String userAgent)
  {
    this.userAgent = userAgent;
  }
  
  public void setUserAgentIsSet(boolean value)
  {
    if (!value) {
      this.userAgent = null;
    }
  }
  
  /**
   * Only timeStamp and sign are required; the exception message appends this object's toString
   * output.
   */
  public void validate()
    throws TException
  {
    if (!isSetTimeStamp()) {
      throw new TProtocolException("Required field 'timeStamp' is unset! Struct:" + toString());
    }
    if (!isSetSign()) {
      throw new TProtocolException("Required field 'sign' is unset! Struct:" + toString());
    }
  }
  
  /**
   * Validation comes first, so nothing reaches the protocol for an object missing timeStamp or
   * sign. Present fields are written in wire-id order; timeStamp is written without a presence
   * check because validate already required its flag.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    validate();
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetNoteOwnerId())
    {
      protocol.writeFieldBegin(NOTE_OWNER_ID_FIELD_DESC);
      protocol.writeI32(this.noteOwnerId);
      protocol.writeFieldEnd();
    }
    if (isSetNoteGuid())
    {
      protocol.writeFieldBegin(NOTE_GUID_FIELD_DESC);
      protocol.writeString(this.noteGuid);
      protocol.writeFieldEnd();
    }
    if (isSetQualifier())
    {
      protocol.writeFieldBegin(QUALIFIER_FIELD_DESC);
      protocol.writeString(this.qualifier);
      protocol.writeFieldEnd();
    }
    if (isSetIdentityId())
    {
      protocol.writeFieldBegin(IDENTITY_ID_FIELD_DESC);
      protocol.writeI64(this.identityId);
      protocol.writeFieldEnd();
    }
    if (isSetSuccess())
    {
      protocol.writeFieldBegin(SUCCESS_FIELD_DESC);
      protocol.writeBool(this.success);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldBegin(TIME_STAMP_FIELD_DESC);
    protocol.writeI64(this.timeStamp);
    protocol.writeFieldEnd();
    // This null test is the same presence test isSetSign performs, and validate has already made
    // sign non-null at this point.
    if (this.sign != null)
    {
      protocol.writeFieldBegin(SIGN_FIELD_DESC);
      protocol.writeString(this.sign);
      protocol.writeFieldEnd();
    }
    if (this.authToken != null)
    {
      protocol.writeFieldBegin(AUTH_TOKEN_FIELD_DESC);
      protocol.writeString(this.authToken);
      protocol.writeFieldEnd();
    }
    if (isSetUserAgent())
    {
      protocol.writeFieldBegin(USER_AGENT_FIELD_DESC);
      protocol.writeString(this.userAgent);
      protocol.writeFieldEnd();
    }
    // The STOP marker ends the field list that read loops over.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
