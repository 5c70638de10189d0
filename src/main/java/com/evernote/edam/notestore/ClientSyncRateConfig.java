/*
 * Holds three optional 64-bit settings and converts them to and from a Thrift protocol stream.
 * Every field is primitive, so presence is tracked in a three-slot boolean array indexed by the
 * ISSET_ID constants. Setters store a value and mark it present. read marks a field present only
 * when it arrives with the expected I64 type. write emits only present fields and then a stop
 * marker. equals treats a field as relevant only when it is set on at least one side, and returns
 * false when presence differs or the set values differ.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class ClientSyncRateConfig implements TBase<ClientSyncRateConfig>  {

  // Constants
  public static final TStruct STRUCT_DESC = new TStruct("ClientSyncRateConfig");

  /**
   * All three fields use the I64 wire type. read skips any of ids 1 to 3 that arrive with another
   * type, leaving that field unset.
   */
  public static final TField SYNC_STATE_INTERVAL_MILLIS_FIELD_DESC               = new TField("syncStateIntervalMillis",                 TType.I64,    (short)1);
  public static final TField UPDATE_NOTE_WHEN_IDLE_FOR_MILLIS_FIELD_DESC         = new TField("updateNoteWhenIdleForMillis",             TType.I64,    (short)2);
  public static final TField UPDATE_NOTE_DURING_EDIT_INTERVAL_MILLIS_FIELD_DESC  = new TField("updateNoteDuringEditIntervalMillis",      TType.I64,    (short)3);


  // Member Variables
  private long                    syncStateIntervalMillis;
  private long                    updateNoteWhenIdleForMillis;
  private long                    updateNoteDuringEditIntervalMillis;

  /**
   * There is one slot per field, and the index constants below must stay within its length of 3.
   */
  private boolean[] __isset_vector = new boolean[3];
  public static final int __SYNCSTATEINTERVALMILLIS_ISSET_ID             = 0;
  public static final int __UPDATENOTEWHENIDLEFORMILLIS_ISSET_ID         = 1;
  public static final int __UPDATENOTEDURINGEDITINTERVALMILLIS_ISSET_ID  = 2;

  // Constructors
  public ClientSyncRateConfig() {
  }

  // Accessors
  public long                  getSyncStateIntervalMillis() { return syncStateIntervalMillis; }
  public long                  getUpdateNoteWhenIdleForMillis() { return updateNoteWhenIdleForMillis; }
  public long                  getUpdateNoteDuringEditIntervalMillis() { return updateNoteDuringEditIntervalMillis; }

  // Modifiers
  public void setSyncStateIntervalMillis(long syncStateIntervalMillis_) {
    // Presence is marked even for 0, so setting 0 still makes write emit the field.
    this.syncStateIntervalMillis = syncStateIntervalMillis_;
    setSyncStateIntervalMillisIsSet(true);
  }
  public void setUpdateNoteWhenIdleForMillis(long updateNoteWhenIdleForMillis_) {
    this.updateNoteWhenIdleForMillis = updateNoteWhenIdleForMillis_;
    setUpdateNoteWhenIdleForMillisIsSet(true);
  }
  public void setUpdateNoteDuringEditIntervalMillis(long updateNoteDuringEditIntervalMillis_) {
    this.updateNoteDuringEditIntervalMillis = updateNoteDuringEditIntervalMillis_;
    setUpdateNoteDuringEditIntervalMillisIsSet(true);
  }

  // Presence checks
  public boolean isSetSyncStateIntervalMillis()               { return __isset_vector[__SYNCSTATEINTERVALMILLIS_ISSET_ID]; }
  public boolean isSetUpdateNoteWhenIdleForMillis()           { return __isset_vector[__UPDATENOTEWHENIDLEFORMILLIS_ISSET_ID]; }
  public boolean isSetUpdateNoteDuringEditIntervalMillis()    { return __isset_vector[__UPDATENOTEDURINGEDITINTERVALMILLIS_ISSET_ID]; }

  // Presence setters
  public void setSyncStateIntervalMillisIsSet(boolean set) {
    // Clearing presence keeps the stored value, but write and equals then ignore it.
    this.__isset_vector[__SYNCSTATEINTERVALMILLIS_ISSET_ID] = set;
  }
  public void setUpdateNoteWhenIdleForMillisIsSet(boolean set) {
    this.__isset_vector[__UPDATENOTEWHENIDLEFORMILLIS_ISSET_ID] = set;
  }
  public void setUpdateNoteDuringEditIntervalMillisIsSet(boolean set) {
    this.__isset_vector[__UPDATENOTEDURINGEDITINTERVALMILLIS_ISSET_ID] = set;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }

    if (that instanceof ClientSyncRateConfig == false) {
      return false;
    }

    if (this == that) {
      return true;
    }

    ClientSyncRateConfig config = (ClientSyncRateConfig) that;

    // For example, when one side has syncStateIntervalMillis set to 0 and the other has it unset,
    // the objects differ even though both hold 0.
    boolean this_present_syncStateIntervalMillis = true && this.isSetSyncStateIntervalMillis();
    boolean that_present_syncStateIntervalMillis = true && config.isSetSyncStateIntervalMillis();
    if (this_present_syncStateIntervalMillis || that_present_syncStateIntervalMillis) {
      if (!(this_present_syncStateIntervalMillis && that_present_syncStateIntervalMillis)) {
        return false;
      }
      // Compared as plain long values, so 1000 and 1000 match with no rounding.
      if (this.syncStateIntervalMillis != config.syncStateIntervalMillis) {
        return false;
      }
    }

    boolean this_present_updateNoteWhenIdleForMillis = true && this.isSetUpdateNoteWhenIdleForMillis();
    boolean that_present_updateNoteWhenIdleForMillis = true && config.isSetUpdateNoteWhenIdleForMillis();
    if (this_present_updateNoteWhenIdleForMillis || that_present_updateNoteWhenIdleForMillis) {
      if (!(this_present_updateNoteWhenIdleForMillis && that_present_updateNoteWhenIdleForMillis)) {
        return false;
      }
      if (this.updateNoteWhenIdleForMillis != config.updateNoteWhenIdleForMillis) {
        return false;
      }
    }

    boolean this_present_updateNoteDuringEditIntervalMillis = true && this.isSetUpdateNoteDuringEditIntervalMillis();
    boolean that_present_updateNoteDuringEditIntervalMillis = true && config.isSetUpdateNoteDuringEditIntervalMillis();
    if (this_present_updateNoteDuringEditIntervalMillis || that_present_updateNoteDuringEditIntervalMillis) {
      if (!(this_present_updateNoteDuringEditIntervalMillis && that_present_updateNoteDuringEditIntervalMillis)) {
        return false;
      }
      if (this.updateNoteDuringEditIntervalMillis != config.updateNoteDuringEditIntervalMillis) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same value for every instance, so it stays consistent with equals.
    return 0;
  }

  /**
   * Nothing is reset first. A field missing from the stream keeps its earlier value and presence,
   * so reading into a fresh instance gives only what was sent.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // type 0 marks the end of the struct
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
        case 1: // SYNC_STATE_INTERVAL_MILLIS
          // A value sent as I32 under id 1 fails this check and is skipped, not widened.
          if (field.type == TType.I64) {
            this.syncStateIntervalMillis = iprot.readI64();
            setSyncStateIntervalMillisIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // UPDATE_NOTE_WHEN_IDLE_FOR_MILLIS
          if (field.type == TType.I64) {
            this.updateNoteWhenIdleForMillis = iprot.readI64();
            setUpdateNoteWhenIdleForMillisIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // UPDATE_NOTE_DURING_EDIT_INTERVAL_MILLIS
          if (field.type == TType.I64) {
            this.updateNoteDuringEditIntervalMillis = iprot.readI64();
            setUpdateNoteDuringEditIntervalMillisIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // An unknown id is consumed with its value so the next field can be read.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * With nothing set, only the struct begin, the stop marker and the struct end are written.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetSyncStateIntervalMillis()) {
      oprot.writeFieldBegin(SYNC_STATE_INTERVAL_MILLIS_FIELD_DESC);
      oprot.writeI64(this.syncStateIntervalMillis);
      oprot.writeFieldEnd();
    }
    if (this.isSetUpdateNoteWhenIdleForMillis()) {
      oprot.writeFieldBegin(UPDATE_NOTE_WHEN_IDLE_FOR_MILLIS_FIELD_DESC);
      oprot.writeI64(this.updateNoteWhenIdleForMillis);
      oprot.writeFieldEnd();
    }
    if (this.isSetUpdateNoteDuringEditIntervalMillis()) {
      oprot.writeFieldBegin(UPDATE_NOTE_DURING_EDIT_INTERVAL_MILLIS_FIELD_DESC);
      oprot.writeI64(this.updateNoteDuringEditIntervalMillis);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the reader's field loop, so it must follow the last field.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
