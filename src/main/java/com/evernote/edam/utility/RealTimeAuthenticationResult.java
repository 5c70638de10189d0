/*
 * Carries two optional numbers, a 16-bit integer and a 64-bit integer, between a Thrift protocol
 * and Java code. Both are primitives, so their presence is kept in a two-slot flag array. The
 * setters and read switch the flags on, and the IsSet methods can switch them off. write emits
 * only flagged fields, and equals compares only the flags and the flagged values, so an unflagged
 * number is ignored both on the wire and in comparison.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class RealTimeAuthenticationResult implements TBase<RealTimeAuthenticationResult>{
  public static final TStruct STRUCT_DESC = new TStruct("RealTimeAuthenticationResult");
  public static final TField PING_FREQUENCY_FIELD_DESC = new TField("pingFrequency", TType.I16, (short)1);
  public static final TField USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC = new TField("userMaxMessageEventId", TType.I64, (short)2);

  private short pingFrequency;
  private long userMaxMessageEventId;

  /**
   * Slot 0 flags pingFrequency and slot 1 flags userMaxMessageEventId, as the constants below
   * define; another primitive field would need a larger array and its own index.
   */
  private boolean[] __isset_vector = new boolean[2];
  public static final int __PINGFREQUENCY_ISSET_ID = 0;
  public static final int __USERMAXMESSAGEEVENTID_ISSET_ID = 1;

  /**
   * An unset field matches only another unset field. Example: two objects that both have
   * pingFrequency 30, where only one has userMaxMessageEventId set, return false.
   */
  public boolean equals(Object object) {
    if (!(object instanceof RealTimeAuthenticationResult))
      return false;
    if (this == object)
      return true;
    RealTimeAuthenticationResult that = (RealTimeAuthenticationResult) object;

    boolean this_present_pingFrequency = true && this.isSetPingFrequency();
    boolean that_present_pingFrequency = true && that.isSetPingFrequency();
    if (this_present_pingFrequency || that_present_pingFrequency) {
      if (!(this_present_pingFrequency && that_present_pingFrequency))
        return false;
      if (this.pingFrequency != that.pingFrequency)
        return false;
    }

    boolean this_present_userMaxMessageEventId = true && this.isSetUserMaxMessageEventId();
    boolean that_present_userMaxMessageEventId = true && that.isSetUserMaxMessageEventId();
    if (this_present_userMaxMessageEventId || that_present_userMaxMessageEventId) {
      if (!(this_present_userMaxMessageEventId && that_present_userMaxMessageEventId))
        return false;
      if (this.userMaxMessageEventId != that.userMaxMessageEventId)
        return false;
    }

    return true;
  }

  /**
   * Returns the same value for every instance, which stays consistent with equals whatever fields
   * are set.
   */
  public int hashCode() {
    return 0;
  }

  public short getPingFrequency() {
    return this.pingFrequency;
  }

  public void setPingFrequency(short pingFrequency) {
    this.pingFrequency = pingFrequency;
    // Without this flag a value of 0 would be neither written nor compared.
    setPingFrequencyIsSet(true);
  }

  // Returns true if field pingFrequency is set (has been asigned a value) and false otherwise
  public boolean isSetPingFrequency() {
    return __isset_vector[__PINGFREQUENCY_ISSET_ID];
  }

  public void setPingFrequencyIsSet(boolean value) {
    __isset_vector[__PINGFREQUENCY_ISSET_ID] = value;
  }

  public long getUserMaxMessageEventId() {
    return this.userMaxMessageEventId;
  }

  public void setUserMaxMessageEventId(long userMaxMessageEventId) {
    this.userMaxMessageEventId = userMaxMessageEventId;
    setUserMaxMessageEventIdIsSet(true);
  }

  // Returns true if field userMaxMessageEventId is set (has been asigned a value) and false otherwise
  public boolean isSetUserMaxMessageEventId() {
    return __isset_vector[__USERMAXMESSAGEEVENTID_ISSET_ID];
  }

  public void setUserMaxMessageEventIdIsSet(boolean value) {
    __isset_vector[__USERMAXMESSAGEEVENTID_ISSET_ID] = value;
  }

  /**
   * Field 1 must arrive as I16 and field 2 as I64. A matching id with any other type, for example
   * field 1 sent as I32, is skipped and leaves that field and its flag as they were. Fields
   * missing from the stream keep their earlier values, because nothing is reset before the loop.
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
        case 1: // PING_FREQUENCY
          if (field.type == TType.I16) {
            this.pingFrequency = iprot.readI16();
            setPingFrequencyIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // USER_MAX_MESSAGE_EVENT_ID
          if (field.type == TType.I64) {
            this.userMaxMessageEventId = iprot.readI64();
            setUserMaxMessageEventIdIsSet(true);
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
   * Each field is written only if its flag is set; with neither flag set, only the struct wrapper
   * and STOP are written.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetPingFrequency()) {
      oprot.writeFieldBegin(PING_FREQUENCY_FIELD_DESC);
      oprot.writeI16(this.pingFrequency);
      oprot.writeFieldEnd();
    }
    if (isSetUserMaxMessageEventId()) {
      oprot.writeFieldBegin(USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC);
      oprot.writeI64(this.userMaxMessageEventId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
