/*
 * Describes one beta feature (five optional strings and a waitlist flag) and moves it to and from
 * a Thrift protocol. Each string counts as present when non-null, while the boolean, which cannot
 * be null, has a one-slot presence array that its setter marks. read fills fields by numeric id,
 * write emits only present fields, and equals compares only fields present on both sides.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class BetaFeature
  implements TBase<BetaFeature>
{
  /**
   * Index of the waitlist flag in __isset_vector. It is the only primitive field, so the array has
   * a single slot.
   */
  public static final int __REQUIREWAITLIST_ISSET_ID = 0;
  private String guid;
  private String featureKey;
  private String name;
  private String featureDescription;
  private String help;
  private boolean requireWaitlist;
  private boolean[] __isset_vector = new boolean[1];
  /**
   * Wire descriptors. The ids 1 to 6 are what write emits and what read's switch matches, so
   * renumbering one makes previously encoded data land elsewhere or be skipped.
   */
  public static final TStruct STRUCT_DESC = new TStruct("BetaFeature");
  public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short)1);
  public static final TField FEATURE_KEY_FIELD_DESC = new TField("featureKey", TType.STRING, (short)2);
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short)3);
  public static final TField FEATURE_DESCRIPTION_FIELD_DESC = new TField("featureDescription", TType.STRING, (short)4);
  public static final TField HELP_FIELD_DESC = new TField("help", TType.STRING, (short)5);
  public static final TField REQUIRE_WAITLIST_FIELD_DESC = new TField("requireWaitlist", TType.BOOL, (short)6);

  public String getGuid()
  {
    return this.guid;
  }

  /**
   * Strings use null for absence, so setGuid(null) drops the field from write and equals, and any
   * non-null string counts as present.
   */
  public void setGuid(String guid) {
    this.guid = guid;
  }

  public boolean isSetGuid() {
    return this.guid != null;
  }

  /**
   * Only false has an effect, nulling guid. True cannot restore a value, so a field cleared this
   * way stays absent until a setter supplies a new string.
   */
  public void setGuidIsSet(boolean __value) {
    if (!__value)
      this.guid = null;
  }

  public String getFeatureKey()
  {
    return this.featureKey;
  }

  public void setFeatureKey(String featureKey) {
    this.featureKey = featureKey;
  }

  public boolean isSetFeatureKey() {
    return this.featureKey != null;
  }

  public void setFeatureKeyIsSet(boolean __value) {
    if (!__value)
      this.featureKey = null;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isSetName() {
    return this.name != null;
  }

  public void setNameIsSet(boolean __value) {
    if (!__value)
      this.name = null;
  }

  public String getFeatureDescription()
  {
    return this.featureDescription;
  }

  public void setFeatureDescription(String featureDescription) {
    this.featureDescription = featureDescription;
  }

  public boolean isSetFeatureDescription() {
    return this.featureDescription != null;
  }

  public void setFeatureDescriptionIsSet(boolean __value) {
    if (!__value)
      this.featureDescription = null;
  }

  public String getHelp()
  {
    return this.help;
  }

  public void setHelp(String help) {
    this.help = help;
  }

  public boolean isSetHelp() {
    return this.help != null;
  }

  public void setHelpIsSet(boolean __value) {
    if (!__value)
      this.help = null;
  }

  public boolean isRequireWaitlist()
  {
    return this.requireWaitlist;
  }

  /**
   * Marks the flag present, so false is written and compared just as true is.
   */
  public void setRequireWaitlist(boolean requireWaitlist) {
    this.requireWaitlist = requireWaitlist;
    setRequireWaitlistIsSet(true);
  }

  public boolean isSetRequireWaitlist() {
    return this.__isset_vector[0];
  }

  /**
   * Clearing leaves the stored boolean unchanged: isRequireWaitlist still returns it even though
   * write and equals ignore it.
   */
  public void setRequireWaitlistIsSet(boolean __value) {
    this.__isset_vector[0] = __value;
  }

  /**
   * A field present on one side only makes the objects unequal, a field present on neither is
   * skipped, and a field present on both compares strings with String.equals, so case and
   * whitespace matter. Two objects with the same guid and nothing else set are equal even if their
   * cleared waitlist values differ.
   */
  public boolean equals(Object object) {
    if (!(object instanceof BetaFeature)) {
      return false;
    }
    if (this == object) {
      return true;
    }
    BetaFeature that = (BetaFeature)object;

    boolean this_present_guid = isSetGuid();
    boolean that_present_guid = that.isSetGuid();
    if ((this_present_guid) || (that_present_guid)) {
      if (!this_present_guid) return false; if (!that_present_guid) return false; if (!this.guid.equals(that.guid))
      {
        return false;
      }
    }
    boolean this_present_featureKey = isSetFeatureKey();
    boolean that_present_featureKey = that.isSetFeatureKey();
    if ((this_present_featureKey) || (that_present_featureKey)) {
      if (!this_present_featureKey) return false; if (!that_present_featureKey) return false; if (!this.featureKey.equals(that.featureKey))
      {
        return false;
      }
    }
    boolean this_present_name = isSetName();
    boolean that_present_name = that.isSetName();
    if ((this_present_name) || (that_present_name)) {
      if (!this_present_name) return false; if (!that_present_name) return false; if (!this.name.equals(that.name))
      {
        return false;
      }
    }
    boolean this_present_featureDescription = isSetFeatureDescription();
    boolean that_present_featureDescription = that.isSetFeatureDescription();
    if ((this_present_featureDescription) || (that_present_featureDescription)) {
      if (!this_present_featureDescription) return false; if (!that_present_featureDescription) return false; if (!this.featureDescription.equals(that.featureDescription))
      {
        return false;
      }
    }
    boolean this_present_help = isSetHelp();
    boolean that_present_help = that.isSetHelp();
    if ((this_present_help) || (that_present_help)) {
      if (!this_present_help) return false; if (!that_present_help) return false; if (!this.help.equals(that.help))
      {
        return false;
      }
    }
    boolean this_present_requireWaitlist = isSetRequireWaitlist();
    boolean that_present_requireWaitlist = that.isSetRequireWaitlist();
    if ((this_present_requireWaitlist) || (that_present_requireWaitlist)) {
      if (!this_present_requireWaitlist) return false; if (!that_present_requireWaitlist) return false; if (this.requireWaitlist != that.requireWaitlist)
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns 0 for every instance, which keeps it consistent with equals because equal objects
   * always share a hash.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Strings are read directly without touching presence flags, since a non-null value already
   * marks them present. Mismatched types and unknown ids are skipped, and fields missing from the
   * input keep their prior values and flags.
   */
  public void read(TProtocol iprot)
    throws TException
  {
    iprot.readStructBegin();
    TField field = iprot.readFieldBegin();

    while (field.type != TType.STOP) {
      switch (field.id) {
      case 1:
        if (field.type == TType.STRING) {
          this.guid = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 2:
        if (field.type == TType.STRING) {
          this.featureKey = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 3:
        if (field.type == TType.STRING) {
          this.name = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 4:
        if (field.type == TType.STRING) {
          this.featureDescription = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 5:
        if (field.type == TType.STRING) {
          this.help = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 6:
        if (field.type == TType.BOOL) {
          this.requireWaitlist = iprot.readBool();
          setRequireWaitlistIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      default:
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
      field = iprot.readFieldBegin();
    }
    iprot.readStructEnd();
  }

  /**
   * Writes present fields in id order 1 to 6 and then a field STOP that ends the reader's loop. A
   * wholly empty object produces just the struct markers and the stop.
   */
  public void write(TProtocol oprot)
    throws TException
  {
    oprot.writeStructBegin(STRUCT_DESC);

    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetFeatureKey()) {
      oprot.writeFieldBegin(FEATURE_KEY_FIELD_DESC);
      oprot.writeString(this.featureKey);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetFeatureDescription()) {
      oprot.writeFieldBegin(FEATURE_DESCRIPTION_FIELD_DESC);
      oprot.writeString(this.featureDescription);
      oprot.writeFieldEnd();
    }
    if (isSetHelp()) {
      oprot.writeFieldBegin(HELP_FIELD_DESC);
      oprot.writeString(this.help);
      oprot.writeFieldEnd();
    }
    if (isSetRequireWaitlist()) {
      oprot.writeFieldBegin(REQUIRE_WAITLIST_FIELD_DESC);
      oprot.writeBool(this.requireWaitlist);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
