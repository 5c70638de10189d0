/*
 * Holds an account's sync state values and moves them to and from a protocol stream as one struct
 * of eight numbered fields. Each primitive field pairs with a slot in a boolean presence array,
 * while the nested config uses null to mark absence. Setters turn presence on, and equals, write
 * and read all consult or update it. read takes tagged fields until a STOP marker, matches them by
 * numeric id and wire type, skips anything else, then calls validate. write calls validate first,
 * then emits only the present fields in id order, followed by a STOP marker.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Sync state of an account as reported by the server.
 */
public class SyncState implements TBase<SyncState> {
  /**
   * The struct descriptor names the struct when write opens it; the field descriptors below pair
   * each name with its wire type and numeric id.
   */
  public static final TStruct STRUCT_DESC = new TStruct("SyncState");
  /**
   * write sends these ids and types, and read dispatches on the same ids, so an id changed here
   * but not in read's case labels would break a round trip for that field.
   */
  public static final TField USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC = new TField("userMaxMessageEventId", TType.I64, (short)1);
  public static final TField CURRENT_DEVICES_USED_FIELD_DESC = new TField("currentDevicesUsed", TType.I32, (short)2);
  public static final TField SHOW_CHOICE_SCREEN_FIELD_DESC = new TField("showChoiceScreen", TType.BOOL, (short)3);
  public static final TField CLIENT_SYNC_RATE_CONFIG_FIELD_DESC = new TField("clientSyncRateConfig", TType.STRUCT, (short)4);
  public static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", TType.I64, (short)5);
  public static final TField FULL_SYNC_BEFORE_FIELD_DESC = new TField("fullSyncBefore", TType.I64, (short)6);
  public static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", TType.I32, (short)7);
  public static final TField UPLOADED_FIELD_DESC = new TField("uploaded", TType.I64, (short)8);

  /**
   * Primitive fields cannot be null, so a stored 0 or false is ambiguous on its own; whether a
   * value was actually assigned is tracked separately in __isset_vector.
   */
  private long userMaxMessageEventId;
  private int currentDevicesUsed;
  private boolean showChoiceScreen;
  private ClientSyncRateConfig clientSyncRateConfig;
  private long currentTime;
  private long fullSyncBefore;
  private int updateCount;
  private long uploaded;

  /**
   * Each constant indexes __isset_vector; clientSyncRateConfig has no slot because a null
   * reference already marks it unset, so seven primitive fields use indices 0 to 6.
   */
  public static final int __USERMAXMESSAGEEVENTID_ISSET_ID = 0;
  public static final int __CURRENTDEVICESUSED_ISSET_ID = 1;
  public static final int __SHOWCHOICESCREEN_ISSET_ID = 2;
  public static final int __CURRENTTIME_ISSET_ID = 3;
  public static final int __FULLSYNCBEFORE_ISSET_ID = 4;
  public static final int __UPDATECOUNT_ISSET_ID = 5;
  public static final int __UPLOADED_ISSET_ID = 6;
  /**
   * Sized 7 to match the seven index constants; a new primitive field needs both a new constant
   * and a larger array, or its presence setter will throw ArrayIndexOutOfBoundsException.
   */
  private boolean[] __isset_vector = new boolean[7];

  public SyncState() {
  }

  public long getUserMaxMessageEventId() {
    return this.userMaxMessageEventId;
  }

  /**
   * Going through the setter marks the field present, so even a value of 0 is later written and
   * compared; assigning the field directly would leave its flag unchanged.
   */
  public void setUserMaxMessageEventId(long userMaxMessageEventId) {
    this.userMaxMessageEventId = userMaxMessageEventId;
    setUserMaxMessageEventIdIsSet(true);
  }

  /** Returns true if field userMaxMessageEventId is set (has been assigned a value) and false otherwise */
  public boolean isSetUserMaxMessageEventId() {
    return __isset_vector[__USERMAXMESSAGEEVENTID_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored value in place: the getter still returns it, but write
   * omits the field and equals treats it as absent.
   */
  public void setUserMaxMessageEventIdIsSet(boolean value) {
    __isset_vector[__USERMAXMESSAGEEVENTID_ISSET_ID] = value;
  }

  public int getCurrentDevicesUsed() {
    return this.currentDevicesUsed;
  }

  public void setCurrentDevicesUsed(int currentDevicesUsed) {
    this.currentDevicesUsed = currentDevicesUsed;
    setCurrentDevicesUsedIsSet(true);
  }

  /** Returns true if field currentDevicesUsed is set (has been assigned a value) and false otherwise */
  public boolean isSetCurrentDevicesUsed() {
    return __isset_vector[__CURRENTDEVICESUSED_ISSET_ID];
  }

  public void setCurrentDevicesUsedIsSet(boolean value) {
    __isset_vector[__CURRENTDEVICESUSED_ISSET_ID] = value;
  }

  public boolean isShowChoiceScreen() {
    return this.showChoiceScreen;
  }

  public void setShowChoiceScreen(boolean showChoiceScreen) {
    this.showChoiceScreen = showChoiceScreen;
    setShowChoiceScreenIsSet(true);
  }

  /** Returns true if field showChoiceScreen is set (has been assigned a value) and false otherwise */
  public boolean isSetShowChoiceScreen() {
    return __isset_vector[__SHOWCHOICESCREEN_ISSET_ID];
  }

  public void setShowChoiceScreenIsSet(boolean value) {
    __isset_vector[__SHOWCHOICESCREEN_ISSET_ID] = value;
  }

  public ClientSyncRateConfig getClientSyncRateConfig() {
    return this.clientSyncRateConfig;
  }

  /**
   * No flag is kept for this field: passing null unsets it, and any non-null reference sets it.
   */
  public void setClientSyncRateConfig(ClientSyncRateConfig clientSyncRateConfig) {
    this.clientSyncRateConfig = clientSyncRateConfig;
  }

  /** Returns true if field clientSyncRateConfig is set (has been assigned a value) and false otherwise */
  public boolean isSetClientSyncRateConfig() {
    return this.clientSyncRateConfig != null;
  }

  /**
   * Passing true does nothing, since this field only becomes present when a non-null config is
   * assigned.
   */
  public void setClientSyncRateConfigIsSet(boolean value) {
    if (!value) {
      this.clientSyncRateConfig = null;
    }
  }

  public long getCurrentTime() {
    return this.currentTime;
  }

  public void setCurrentTime(long currentTime) {
    this.currentTime = currentTime;
    setCurrentTimeIsSet(true);
  }

  /** Returns true if field currentTime is set (has been assigned a value) and false otherwise */
  public boolean isSetCurrentTime() {
    return __isset_vector[__CURRENTTIME_ISSET_ID];
  }

  public void setCurrentTimeIsSet(boolean value) {
    __isset_vector[__CURRENTTIME_ISSET_ID] = value;
  }

  public long getFullSyncBefore() {
    return this.fullSyncBefore;
  }

  public void setFullSyncBefore(long fullSyncBefore) {
    this.fullSyncBefore = fullSyncBefore;
    setFullSyncBeforeIsSet(true);
  }

  /** Returns true if field fullSyncBefore is set (has been assigned a value) and false otherwise */
  public boolean isSetFullSyncBefore() {
    return __isset_vector[__FULLSYNCBEFORE_ISSET_ID];
  }

  public void setFullSyncBeforeIsSet(boolean value) {
    __isset_vector[__FULLSYNCBEFORE_ISSET_ID] = value;
  }

  public int getUpdateCount() {
    return this.updateCount;
  }

  public void setUpdateCount(int updateCount) {
    this.updateCount = updateCount;
    setUpdateCountIsSet(true);
  }

  /** Returns true if field updateCount is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateCount() {
    return __isset_vector[__UPDATECOUNT_ISSET_ID];
  }

  public void setUpdateCountIsSet(boolean value) {
    __isset_vector[__UPDATECOUNT_ISSET_ID] = value;
  }

  public long getUploaded() {
    return this.uploaded;
  }

  public void setUploaded(long uploaded) {
    this.uploaded = uploaded;
    setUploadedIsSet(true);
  }

  /** Returns true if field uploaded is set (has been assigned a value) and false otherwise */
  public boolean isSetUploaded() {
    return __isset_vector[__UPLOADED_ISSET_ID];
  }

  public void setUploadedIsSet(boolean value) {
    __isset_vector[__UPLOADED_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // Any other type, or null above, compares unequal; SyncState arguments go to the typed
    // overload below.
    if (that instanceof SyncState)
      return this.equals((SyncState)that);
    return false;
  }

  /**
   * Two instances are equal when every field is either absent in both or present in both with the
   * same value. A set field never matches an unset one, even at its default: one object with
   * updateCount set to 0 and another with it unset compare unequal.
   */
  public boolean equals(SyncState that) {
    if (that == null)
      return false;

    boolean this_present_userMaxMessageEventId = true && this.isSetUserMaxMessageEventId();
    boolean that_present_userMaxMessageEventId = true && that.isSetUserMaxMessageEventId();
    if (this_present_userMaxMessageEventId || that_present_userMaxMessageEventId) {
      if (!(this_present_userMaxMessageEventId && that_present_userMaxMessageEventId))
        return false;
      if (this.userMaxMessageEventId != that.userMaxMessageEventId)
        return false;
    }

    boolean this_present_currentDevicesUsed = true && this.isSetCurrentDevicesUsed();
    boolean that_present_currentDevicesUsed = true && that.isSetCurrentDevicesUsed();
    if (this_present_currentDevicesUsed || that_present_currentDevicesUsed) {
      if (!(this_present_currentDevicesUsed && that_present_currentDevicesUsed))
        return false;
      if (this.currentDevicesUsed != that.currentDevicesUsed)
        return false;
    }

    boolean this_present_showChoiceScreen = true && this.isSetShowChoiceScreen();
    boolean that_present_showChoiceScreen = true && that.isSetShowChoiceScreen();
    if (this_present_showChoiceScreen || that_present_showChoiceScreen) {
      if (!(this_present_showChoiceScreen && that_present_showChoiceScreen))
        return false;
      if (this.showChoiceScreen != that.showChoiceScreen)
        return false;
    }

    boolean this_present_clientSyncRateConfig = true && this.isSetClientSyncRateConfig();
    boolean that_present_clientSyncRateConfig = true && that.isSetClientSyncRateConfig();
    if (this_present_clientSyncRateConfig || that_present_clientSyncRateConfig) {
      if (!(this_present_clientSyncRateConfig && that_present_clientSyncRateConfig))
        return false;
      // The presence checks just above ensure both configs are non-null here, so the nested
      // comparison uses the config's own equals.
      if (!this.clientSyncRateConfig.equals(that.clientSyncRateConfig))
        return false;
    }

    boolean this_present_currentTime = true && this.isSetCurrentTime();
    boolean that_present_currentTime = true && that.isSetCurrentTime();
    if (this_present_currentTime || that_present_currentTime) {
      if (!(this_present_currentTime && that_present_currentTime))
        return false;
      if (this.currentTime != that.currentTime)
        return false;
    }

    boolean this_present_fullSyncBefore = true && this.isSetFullSyncBefore();
    boolean that_present_fullSyncBefore = true && that.isSetFullSyncBefore();
    if (this_present_fullSyncBefore || that_present_fullSyncBefore) {
      if (!(this_present_fullSyncBefore && that_present_fullSyncBefore))
        return false;
      if (this.fullSyncBefore != that.fullSyncBefore)
        return false;
    }

    boolean this_present_updateCount = true && this.isSetUpdateCount();
    boolean that_present_updateCount = true && that.isSetUpdateCount();
    if (this_present_updateCount || that_present_updateCount) {
      if (!(this_present_updateCount && that_present_updateCount))
        return false;
      if (this.updateCount != that.updateCount)
        return false;
    }

    boolean this_present_uploaded = true && this.isSetUploaded();
    boolean that_present_uploaded = true && that.isSetUploaded();
    if (this_present_uploaded || that_present_uploaded) {
      if (!(this_present_uploaded && that_present_uploaded))
        return false;
      if (this.uploaded != that.uploaded)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Fills this object in place. Fields that do not appear in the stream keep their previous value
   * and flag, so a reused instance carries over whatever it held before the call.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // The STOP check comes before the switch because a STOP marker ends the field list and
      // carries no id to dispatch on.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // USER_MAX_MESSAGE_EVENT_ID
          // An expected id arriving with a different wire type is skipped rather than read, so the
          // field keeps its old value and flag and no exception is raised.
          if (field.type == TType.I64) {
            this.userMaxMessageEventId = iprot.readI64();
            setUserMaxMessageEventIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // CURRENT_DEVICES_USED
          if (field.type == TType.I32) {
            this.currentDevicesUsed = iprot.readI32();
            setCurrentDevicesUsedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // SHOW_CHOICE_SCREEN
          if (field.type == TType.BOOL) {
            this.showChoiceScreen = iprot.readBool();
            setShowChoiceScreenIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // CLIENT_SYNC_RATE_CONFIG
          if (field.type == TType.STRUCT) {
            // A new config object is created for each occurrence of field 4, so a repeated field
            // replaces the earlier value instead of merging into it; presence follows from the
            // reference being non-null.
            this.clientSyncRateConfig = new ClientSyncRateConfig();
            this.clientSyncRateConfig.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // CURRENT_TIME
          if (field.type == TType.I64) {
            this.currentTime = iprot.readI64();
            setCurrentTimeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // FULL_SYNC_BEFORE
          if (field.type == TType.I64) {
            this.fullSyncBefore = iprot.readI64();
            setFullSyncBeforeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // UPDATE_COUNT
          if (field.type == TType.I32) {
            this.updateCount = iprot.readI32();
            setUpdateCountIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // UPLOADED
          if (field.type == TType.I64) {
            this.uploaded = iprot.readI64();
            setUploadedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids outside 1 to 8 are skipped whole, so a stream carrying extra fields still reads, and
        // the unknown data is dropped.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // readFieldEnd runs after every field, including skipped ones, keeping the protocol's
      // per-field framing balanced.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // validate runs only after the whole struct, including its end marker, has been consumed.
    validate();
  }

  /**
   * Validation comes before writeStructBegin, so a failing check throws before any part of this
   * struct reaches the output.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Only present fields are written, in ascending id order; an unset field is left out entirely
    // rather than sent as 0 or false.
    if (isSetUserMaxMessageEventId()) {
      oprot.writeFieldBegin(USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC);
      oprot.writeI64(this.userMaxMessageEventId);
      oprot.writeFieldEnd();
    }
    if (isSetCurrentDevicesUsed()) {
      oprot.writeFieldBegin(CURRENT_DEVICES_USED_FIELD_DESC);
      oprot.writeI32(this.currentDevicesUsed);
      oprot.writeFieldEnd();
    }
    if (isSetShowChoiceScreen()) {
      oprot.writeFieldBegin(SHOW_CHOICE_SCREEN_FIELD_DESC);
      oprot.writeBool(this.showChoiceScreen);
      oprot.writeFieldEnd();
    }
    // The nested config writes its own struct framing inside this field's begin and end calls.
    if (isSetClientSyncRateConfig()) {
      oprot.writeFieldBegin(CLIENT_SYNC_RATE_CONFIG_FIELD_DESC);
      this.clientSyncRateConfig.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetCurrentTime()) {
      oprot.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
      oprot.writeI64(this.currentTime);
      oprot.writeFieldEnd();
    }
    if (isSetFullSyncBefore()) {
      oprot.writeFieldBegin(FULL_SYNC_BEFORE_FIELD_DESC);
      oprot.writeI64(this.fullSyncBefore);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateCount()) {
      oprot.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
      oprot.writeI32(this.updateCount);
      oprot.writeFieldEnd();
    }
    if (isSetUploaded()) {
      oprot.writeFieldBegin(UPLOADED_FIELD_DESC);
      oprot.writeI64(this.uploaded);
      oprot.writeFieldEnd();
    }
    // The STOP marker is what read's loop waits for; without it, the reading side would go on
    // taking whatever follows as more fields of this struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Has no checks, so any instance passes, even one with no fields set; it runs at the end of read
   * and at the start of write, so a check added here applies to both paths.
   */
  public void validate() throws TException {
    // check for required fields
  }

}
