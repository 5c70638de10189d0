/*
 * Carries one profile as a name string plus a nested BootstrapSettings, and converts it to and
 * from a Thrift protocol stream. A field counts as present exactly when its reference is non-null,
 * and that one test drives the isSet accessors, equals and write. read walks the stream by field
 * id and hands the settings struct to BootstrapSettings.read. write emits the present fields in id
 * order and ends with the stop marker that read's loop waits for.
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
 * A named service profile the app can connect to.
 */
public class BootstrapProfile implements TBase<BootstrapProfile> {
  public static final TStruct STRUCT_DESC = new TStruct("BootstrapProfile");
  /**
   * The ids 1 and 2 must match the case labels in read. A field sent under any other id is skipped
   * as unknown.
   */
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short)1);
  public static final TField SETTINGS_FIELD_DESC = new TField("settings", TType.STRUCT, (short)2);

  private String name;
  private BootstrapSettings settings;

  public BootstrapProfile() {
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** Returns true if field name is set (has been assigned a value) and false otherwise */
  public boolean isSetName() {
    return this.name != null;
  }

  /**
   * Passing true has no effect, because presence comes only from name being non-null; only false
   * clears the value.
   */
  public void setNameIsSet(boolean value) {
    if (!value) {
      this.name = null;
    }
  }

  public BootstrapSettings getSettings() {
    return this.settings;
  }

  public void setSettings(BootstrapSettings settings) {
    this.settings = settings;
  }

  /** Returns true if field settings is set (has been assigned a value) and false otherwise */
  public boolean isSetSettings() {
    return this.settings != null;
  }

  public void setSettingsIsSet(boolean value) {
    if (!value) {
      this.settings = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof BootstrapProfile)
      return this.equals((BootstrapProfile)that);
    return false;
  }

  /**
   * Both sides must agree on presence before values are compared. Two profiles with no name are
   * equal, while one named "a" and one unnamed are not.
   */
  public boolean equals(BootstrapProfile that) {
    if (that == null)
      return false;

    boolean this_present_name = true && this.isSetName();
    boolean that_present_name = true && that.isSetName();
    if (this_present_name || that_present_name) {
      if (!(this_present_name && that_present_name))
        return false;
      if (!this.name.equals(that.name))
        return false;
    }

    boolean this_present_settings = true && this.isSetSettings();
    boolean that_present_settings = true && that.isSetSettings();
    if (this_present_settings || that_present_settings) {
      if (!(this_present_settings && that_present_settings))
        return false;
      if (!this.settings.equals(that.settings))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Fields missing from the stream keep what this object held before, so reading into a reused
   * instance merges rather than replaces. Unknown ids and wrong wire types are skipped instead of
   * failing.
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
        case 1: // NAME
          if (field.type == TType.STRING) {
            this.name = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // SETTINGS
          if (field.type == TType.STRUCT) {
            // A new settings object is made for each occurrence, so one held before is replaced
            // rather than changed in place. Its read consumes everything up to its own stop
            // marker.
            this.settings = new BootstrapSettings();
            this.settings.read(iprot);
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
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetSettings()) {
      oprot.writeFieldBegin(SETTINGS_FIELD_DESC);
      this.settings.write(oprot);
      oprot.writeFieldEnd();
    }
    // read's loop ends only on this STOP field, so it must follow the last field written.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
