package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * <p>
 * A set of attributes that describe the likely delivery time
 * of a shipping service level.
 * </p>
 */
public class ShippingSLA implements TBase<ShippingSLA> {
  /**
   * Field ids 1 to 3 and their wire types are fixed here; read accepts a field only when both its
   * id and its type match, so an id must keep its type.
   */
  public static final TStruct STRUCT_DESC = new TStruct("ShippingSLA");
  public static final TField MINIMUM_DAYS_FIELD_DESC = new TField("minimumDays", TType.I32, (short)1);
  public static final TField MAXIMUM_DAYS_FIELD_DESC = new TField("maximumDays", TType.I32, (short)2);
  public static final TField IN_BUSINESS_DAYS_FIELD_DESC = new TField("inBusinessDays", TType.BOOL, (short)3);

  /**
   * The minimum number of days required for delivery.
   */
  private int minimumDays;
  /**
   * The maximum number of days required for delivery.
   */
  private int maximumDays;
  /**
   * True if the day counts are business days.
   */
  private boolean inBusinessDays;

  /**
   * One presence flag per field, indexed by the ISSET_ID constants below. A primitive cannot be
   * null, so this flag alone tells an unset field from one set to 0 or false. The array length
   * must equal the number of ids.
   */
  private boolean[] __isset_vector = new boolean[3];
  public static final int __MINIMUMDAYS_ISSET_ID = 0;
  public static final int __MAXIMUMDAYS_ISSET_ID = 1;
  public static final int __INBUSINESSDAYS_ISSET_ID = 2;

  public ShippingSLA() {
  }

  public ShippingSLA(
    ShippingSLA other) {
    // Presence flags are copied with the values, so a field unset in other stays unset here even
    // though its default value is copied.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.minimumDays = other.minimumDays;
    this.maximumDays = other.maximumDays;
    this.inBusinessDays = other.inBusinessDays;
  }

  /**
   * The minimum number of days required for delivery.
   */
  public int getMinimumDays() {
    return this.minimumDays;
  }

  /**
   * The minimum number of days required for delivery.
   */
  public void setMinimumDays(int minimumDays) {
    this.minimumDays = minimumDays;
    setMinimumDaysIsSet(true);
  }

  /**
   * @return true if field minimumDays is set (has been assigned a value) and false otherwise
   */
  public boolean isSetMinimumDays() {
    return __isset_vector[__MINIMUMDAYS_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored value in place; write and equals then ignore that value.
   */
  public void setMinimumDaysIsSet(boolean value) {
    __isset_vector[__MINIMUMDAYS_ISSET_ID] = value;
  }

  /**
   * The maximum number of days required for delivery.
   */
  public int getMaximumDays() {
    return this.maximumDays;
  }

  /**
   * The maximum number of days required for delivery.
   */
  public void setMaximumDays(int maximumDays) {
    this.maximumDays = maximumDays;
    setMaximumDaysIsSet(true);
  }

  /**
   * @return true if field maximumDays is set (has been assigned a value) and false otherwise
   */
  public boolean isSetMaximumDays() {
    return __isset_vector[__MAXIMUMDAYS_ISSET_ID];
  }

  public void setMaximumDaysIsSet(boolean value) {
    __isset_vector[__MAXIMUMDAYS_ISSET_ID] = value;
  }

  /**
   * True if the day counts are business days.
   */
  public boolean isInBusinessDays() {
    return this.inBusinessDays;
  }

  /**
   * True if the day counts are business days.
   */
  public void setInBusinessDays(boolean inBusinessDays) {
    this.inBusinessDays = inBusinessDays;
    setInBusinessDaysIsSet(true);
  }

  /**
   * @return true if field inBusinessDays is set (has been assigned a value) and false otherwise
   */
  public boolean isSetInBusinessDays() {
    return __isset_vector[__INBUSINESSDAYS_ISSET_ID];
  }

  public void setInBusinessDaysIsSet(boolean value) {
    __isset_vector[__INBUSINESSDAYS_ISSET_ID] = value;
  }

  /**
   * Fields absent from the input keep whatever value and flag they already had; read never resets
   * them.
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
        case 1:
          if (__field.type == TType.I32) {
            this.minimumDays = iprot.readI32();
            setMinimumDaysIsSet(true);
          } else { 
            // A known id with an unexpected wire type is skipped, and the field keeps its previous
            // state.
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == TType.I32) {
            this.maximumDays = iprot.readI32();
            setMaximumDaysIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          if (__field.type == TType.BOOL) {
            this.inBusinessDays = iprot.readBool();
            setInBusinessDaysIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        default:
          // Unknown ids are skipped, so input carrying extra fields still reads.
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Only set fields are written; an unset field is omitted rather than sent as 0 or false.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetMinimumDays()) {
      oprot.writeFieldBegin(MINIMUM_DAYS_FIELD_DESC);
      oprot.writeI32(this.minimumDays);
      oprot.writeFieldEnd();
    }
    if (isSetMaximumDays()) {
      oprot.writeFieldBegin(MAXIMUM_DAYS_FIELD_DESC);
      oprot.writeI32(this.maximumDays);
      oprot.writeFieldEnd();
    }
    if (isSetInBusinessDays()) {
      oprot.writeFieldBegin(IN_BUSINESS_DAYS_FIELD_DESC);
      oprot.writeBool(this.inBusinessDays);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the reader's field loop; without it read would run on into whatever
    // follows this struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ShippingSLA))
      return false;
    if (this == obj)
      return true;
    ShippingSLA that = (ShippingSLA)obj;

    // Each field compares by presence first: unset on both sides matches whatever is stored, and
    // unset on one side never matches. So minimumDays set to 0 is not equal to minimumDays unset.
    boolean this_present_minimumDays = true && this.isSetMinimumDays();
    boolean that_present_minimumDays = true && that.isSetMinimumDays();
    if (this_present_minimumDays || that_present_minimumDays) {
      if (!(this_present_minimumDays && that_present_minimumDays))
        return false;
      if (this.minimumDays != that.minimumDays)
        return false;
    }

    boolean this_present_maximumDays = true && this.isSetMaximumDays();
    boolean that_present_maximumDays = true && that.isSetMaximumDays();
    if (this_present_maximumDays || that_present_maximumDays) {
      if (!(this_present_maximumDays && that_present_maximumDays))
        return false;
      if (this.maximumDays != that.maximumDays)
        return false;
    }

    boolean this_present_inBusinessDays = true && this.isSetInBusinessDays();
    boolean that_present_inBusinessDays = true && that.isSetInBusinessDays();
    if (this_present_inBusinessDays || that_present_inBusinessDays) {
      if (!(this_present_inBusinessDays && that_present_inBusinessDays))
        return false;
      if (this.inBusinessDays != that.inBusinessDays)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which keeps hashCode consistent with equals for any pair of
    // objects.
    return 0;
  }

}
