/*
 * Holds two optional boolean flags and encodes them as fields 1 and 2. Primitive booleans cannot
 * be null, so presence is tracked separately in __isset_vector, indexed by the two ISSET_ID
 * constants. The setters, read, equals and write all consult or update those slots. A field that
 * is not set reads as false through its getter but is left out of the encoded output.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Which desktop clients the user has used; each flag is set only when the server knows.
 */
public class CrossPromotionInfo implements TBase<CrossPromotionInfo> {
  public static final TStruct STRUCT_DESC = new TStruct("CrossPromotionInfo");
  public static final TField USES_EVERNOTE_WINDOWS_FIELD_DESC = new TField("usesEvernoteWindows", TType.BOOL, (short)1);
  public static final TField USES_EVERNOTE_MAC_FIELD_DESC = new TField("usesEvernoteMac", TType.BOOL, (short)2);

  /**
   * Both default to false; whether false was actually assigned is known only from __isset_vector.
   */
  private boolean usesEvernoteWindows;
  private boolean usesEvernoteMac;

  public static final int __USESEVERNOTEWINDOWS_ISSET_ID = 0;
  public static final int __USESEVERNOTEMAC_ISSET_ID = 1;
  /**
   * One slot per field, index 0 for usesEvernoteWindows and 1 for usesEvernoteMac; adding a field
   * needs both a new index constant and a longer array.
   */
  private boolean[] __isset_vector = new boolean[2];

  public CrossPromotionInfo() {
  }

  public boolean isUsesEvernoteWindows() {
    return this.usesEvernoteWindows;
  }

  public void setUsesEvernoteWindows(boolean usesEvernoteWindows) {
    this.usesEvernoteWindows = usesEvernoteWindows;
    // Marking the slot is what gets a false value written: setUsesEvernoteWindows(false) sends
    // field 1 as false, while never calling it sends nothing.
    setUsesEvernoteWindowsIsSet(true);
  }

  /** Returns true if field usesEvernoteWindows is set (has been assigned a value) and false otherwise */
  public boolean isSetUsesEvernoteWindows() {
    return __isset_vector[__USESEVERNOTEWINDOWS_ISSET_ID];
  }

  public void setUsesEvernoteWindowsIsSet(boolean value) {
    // Clearing with false keeps the stored boolean, so the getter still returns it, but equals and
    // write ignore it.
    __isset_vector[__USESEVERNOTEWINDOWS_ISSET_ID] = value;
  }

  public boolean isUsesEvernoteMac() {
    return this.usesEvernoteMac;
  }

  public void setUsesEvernoteMac(boolean usesEvernoteMac) {
    this.usesEvernoteMac = usesEvernoteMac;
    setUsesEvernoteMacIsSet(true);
  }

  /** Returns true if field usesEvernoteMac is set (has been assigned a value) and false otherwise */
  public boolean isSetUsesEvernoteMac() {
    return __isset_vector[__USESEVERNOTEMAC_ISSET_ID];
  }

  public void setUsesEvernoteMacIsSet(boolean value) {
    __isset_vector[__USESEVERNOTEMAC_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof CrossPromotionInfo)
      return this.equals((CrossPromotionInfo)that);
    return false;
  }

  public boolean equals(CrossPromotionInfo that) {
    if (that == null)
      return false;

    boolean this_present_usesEvernoteWindows = true && this.isSetUsesEvernoteWindows();
    boolean that_present_usesEvernoteWindows = true && that.isSetUsesEvernoteWindows();
    // Presence is compared before values, so two objects with both flags unset are equal even if
    // their stored booleans differ.
    if (this_present_usesEvernoteWindows || that_present_usesEvernoteWindows) {
      if (!(this_present_usesEvernoteWindows && that_present_usesEvernoteWindows))
        return false;
      if (this.usesEvernoteWindows != that.usesEvernoteWindows)
        return false;
    }

    boolean this_present_usesEvernoteMac = true && this.isSetUsesEvernoteMac();
    boolean that_present_usesEvernoteMac = true && that.isSetUsesEvernoteMac();
    if (this_present_usesEvernoteMac || that_present_usesEvernoteMac) {
      if (!(this_present_usesEvernoteMac && that_present_usesEvernoteMac))
        return false;
      if (this.usesEvernoteMac != that.usesEvernoteMac)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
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
        case 1: // USES_EVERNOTE_WINDOWS
          if (field.type == TType.BOOL) {
            this.usesEvernoteWindows = iprot.readBool();
            // read marks the slot itself because it assigns the field directly instead of going
            // through the setter.
            setUsesEvernoteWindowsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // USES_EVERNOTE_MAC
          if (field.type == TType.BOOL) {
            this.usesEvernoteMac = iprot.readBool();
            setUsesEvernoteMacIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids and wrongly typed fields are skipped, leaving the matching slot as it was.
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
    // Only set fields are written: with usesEvernoteMac set to true and usesEvernoteWindows never
    // set, the output is field 2 as true followed by the stop marker.
    if (isSetUsesEvernoteWindows()) {
      oprot.writeFieldBegin(USES_EVERNOTE_WINDOWS_FIELD_DESC);
      oprot.writeBool(this.usesEvernoteWindows);
      oprot.writeFieldEnd();
    }
    if (isSetUsesEvernoteMac()) {
      oprot.writeFieldBegin(USES_EVERNOTE_MAC_FIELD_DESC);
      oprot.writeBool(this.usesEvernoteMac);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
