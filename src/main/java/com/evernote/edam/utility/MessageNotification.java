/*
 * Carries a message sync chunk and the id of the preceding event as a Thrift struct that is read
 * from and written to a TProtocol stream. The chunk is a nested struct that encodes and decodes
 * itself through its own read and write. The event id is a long whose presence lives in a one-slot
 * boolean array. write, read and equals all go through the isSet methods, so a field counts only
 * when those report it present.
 */
package com.evernote.edam.utility;

import com.evernote.edam.messagestore.MessageSyncChunk;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MessageNotification implements TBase<MessageNotification> {
  public static final TStruct STRUCT_DESC = new TStruct("MessageNotification");
  public static final TField SYNC_CHUNK_FIELD_DESC = new TField("syncChunk", TType.STRUCT, (short) 1);
  public static final TField PREVIOUS_EVENT_ID_FIELD_DESC = new TField("previousEventId", TType.I64, (short) 2);
  /**
   * The only slot in __isset_vector; syncChunk needs none, since null marks it unset.
   */
  public static final int __PREVIOUSEVENTID_ISSET_ID = 0;

  private MessageSyncChunk syncChunk;
  private long previousEventId;
  private boolean[] __isset_vector = new boolean[1];

  public MessageSyncChunk getSyncChunk() {
    return syncChunk;
  }

  public void setSyncChunk(MessageSyncChunk syncChunk) {
    this.syncChunk = syncChunk;
  }

  public long getPreviousEventId() {
    return previousEventId;
  }

  public void setPreviousEventId(long previousEventId) {
    this.previousEventId = previousEventId;
    // Setting the flag is what lets write send the id, so a value of 0 is sent too once it has
    // been set.
    setPreviousEventIdIsSet(true);
  }

  /**
   * Returns true if field syncChunk is set (has been asigned a value) and false otherwise
   */
  public boolean isSetSyncChunk() {
    return this.syncChunk != null;
  }

  public void setSyncChunkIsSet(boolean __value) {
    if (!__value) {
      this.syncChunk = null;
    }
  }

  /**
   * Returns true if field previousEventId is set (has been asigned a value) and false otherwise
   */
  public boolean isSetPreviousEventId() {
    return __isset_vector[__PREVIOUSEVENTID_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored previousEventId; it is simply no longer written or
   * compared.
   */
  public void setPreviousEventIdIsSet(boolean __value) {
    this.__isset_vector[__PREVIOUSEVENTID_ISSET_ID] = __value;
  }

  /**
   * Fields absent from the stream keep their current values and presence. Unknown ids and
   * mismatched wire types are skipped so that later fields are still read in step.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true) {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { break; }
      switch (field.id) {
      case 1: // SYNC_CHUNK
        if (field.type == TType.STRUCT) {
          // A new chunk is created for each occurrence of field 1 and reads its nested struct from
          // the same protocol before this loop reads the next field.
          this.syncChunk = new MessageSyncChunk();
          this.syncChunk.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2: // PREVIOUS_EVENT_ID
        if (field.type == TType.I64) {
          this.previousEventId = iprot.readI64();
          setPreviousEventIdIsSet(true);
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

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetSyncChunk()) {
      oprot.writeFieldBegin(SYNC_CHUNK_FIELD_DESC);
      // The chunk encodes itself into the same protocol, between this field's begin and end
      // markers.
      this.syncChunk.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.isSetPreviousEventId()) {
      oprot.writeFieldBegin(PREVIOUS_EVENT_ID_FIELD_DESC);
      oprot.writeI64(this.previousEventId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object _that) {
    if (!(_that instanceof MessageNotification)) {
      return false;
    }
    if (this == _that) {
      return true;
    }

    MessageNotification that = (MessageNotification)_that;

    boolean this_present_syncChunk = true && this.isSetSyncChunk();
    boolean that_present_syncChunk = true && that.isSetSyncChunk();
    // A chunk present on only one side makes the two unequal; absent on both sides counts as a
    // match.
    if (this_present_syncChunk || that_present_syncChunk) {
      if (!(this_present_syncChunk && that_present_syncChunk)) {
        return false;
      }

      // Compares through the chunk's own equals.
      if (!this.syncChunk.equals(that.syncChunk)) {
        return false;
      }
    }

    boolean this_present_previousEventId = true && this.isSetPreviousEventId();
    boolean that_present_previousEventId = true && that.isSetPreviousEventId();
    // The same presence rule applies to the event id; a stored id that is not marked set takes no
    // part in the comparison.
    if (this_present_previousEventId || that_present_previousEventId) {
      if (!(this_present_previousEventId && that_present_previousEventId)) {
        return false;
      }

      if (this.previousEventId != that.previousEventId) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes alike, which keeps equal instances sharing a hash.
    return 0;
  }

}
