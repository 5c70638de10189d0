/*
 * Holds one optional 64-bit event id, afterEventId, and moves it to and from a Thrift protocol. A
 * one-slot presence flag decides whether write() sends field 1 and whether equals() compares the
 * value. The flag is set by setAfterEventId() or by a read() that finds the field, and it is
 * cleared only by setAfterEventIdIsSet(false).
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MessageSyncFilter implements TBase<MessageSyncFilter> {
  public static final TStruct STRUCT_DESC = new TStruct("MessageSyncFilter");
  
  public static final TField AFTER_EVENT_ID_FIELD_DESC = new TField("afterEventId", TType.I64, (short)1);

  private long afterEventId;
  public static final int __AFTEREVENTID_ISSET_ID = 0;

  private boolean[] __isset_vector = new boolean[1];

  public MessageSyncFilter() {
  }

  public long getAfterEventId() {
    return this.afterEventId;
  }

  /**
   * Marks the field present, so 0 is sent and compared like any other value.
   */
  public void setAfterEventId(long afterEventId) {
    this.afterEventId = afterEventId;
    setAfterEventIdIsSet(true);
  }

  /** Returns true if field afterEventId is set (has been assigned a value) and false otherwise */
  public boolean isSetAfterEventId() {
    return __isset_vector[__AFTEREVENTID_ISSET_ID];
  }

  public void setAfterEventIdIsSet(boolean __value) {
    __isset_vector[__AFTEREVENTID_ISSET_ID] = __value;
  }

  /**
   * Unknown ids, and a field 1 of the wrong wire type, are skipped. If field 1 is absent, the
   * previous value and flag stay unchanged.
   */
  public void read(TProtocol iprot) throws TException {
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) { 
        break;
      }
      switch (__field.id)
      {
        case 1: // AFTER_EVENT_ID
          if (__field.type == TType.I64) {
            this.afterEventId = iprot.readI64();
            setAfterEventIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * With the flag unset, only the STOP marker is written, giving an empty struct on the wire.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);

    if (isSetAfterEventId()) {
      oprot.writeFieldBegin(AFTER_EVENT_ID_FIELD_DESC);
      oprot.writeI64(this.afterEventId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof MessageSyncFilter))
      return false;
    if (this == that)
      return true;
    MessageSyncFilter other = (MessageSyncFilter)that;

    boolean this_present_afterEventId = true && this.isSetAfterEventId();
    boolean that_present_afterEventId = true && other.isSetAfterEventId();
    if (this_present_afterEventId || that_present_afterEventId) {
      if (!(this_present_afterEventId && that_present_afterEventId))
        return false;
      if (this.afterEventId != other.afterEventId)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

}
