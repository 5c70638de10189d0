/*
 * Pairs an optional enum key with an optional boolean as a two-field Thrift struct and reads and
 * writes it through a TProtocol. The key travels as its int value and is turned back into a
 * FeatureKey by FeatureKey.findByValue on read, while the boolean's presence is tracked in a
 * one-slot flag array. Neither field is required, so there is no validate step and an object with
 * nothing set writes only the STOP marker.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class FeatureAvailability
  implements TBase<FeatureAvailability>
{
  public static final int __ISAVAILABLE_ISSET_ID = 0;
  public static final TField FEATURE_KEY_FIELD_DESC;
  public static final TField IS_AVAILABLE_FIELD_DESC;
  public static final TStruct STRUCT_DESC;
  private FeatureKey featureKey;
  private boolean isAvailable;
  /**
   * Slot 0 records whether isAvailable was assigned, since a stored false cannot otherwise be told
   * apart from an unset value.
   */
  private boolean[] __isset_vector = new boolean[1];
  
  static
  {
    STRUCT_DESC = new TStruct("FeatureAvailability");
    FEATURE_KEY_FIELD_DESC = new TField("featureKey", TType.I32, (short)1);
    IS_AVAILABLE_FIELD_DESC = new TField("isAvailable", TType.BOOL, (short)2);
  }
  
  public boolean equals(Object other)
  {
    if (!(other instanceof FeatureAvailability)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    FeatureAvailability that = (FeatureAvailability)other;
    boolean thisSet = isSetFeatureKey();
    boolean thatSet = that.isSetFeatureKey();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      // featureKey is an enum, so this matches only when both sides hold the same constant.
      if (!this.featureKey.equals(that.featureKey)) {
        return false;
      }
    }
    thisSet = isSetIsAvailable();
    thatSet = that.isSetIsAvailable();
    if ((thisSet) || (thatSet))
    {
      if (!thisSet) {
        return false;
      }
      if (!thatSet) {
        return false;
      }
      if (this.isAvailable != that.isAvailable) {
        return false;
      }
    }
    return true;
  }
  
  public FeatureKey getFeatureKey()
  {
    return this.featureKey;
  }
  
  /**
   * Returns one constant for every instance, so equal objects always get equal hashes.
   */
  public int hashCode()
  {
    return 0;
  }
  
  public boolean isIsAvailable()
  {
    return this.isAvailable;
  }
  
  public boolean isSetFeatureKey()
  {
    return this.featureKey != null;
  }
  
  public boolean isSetIsAvailable()
  {
    return this.__isset_vector[0];
  }
  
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
        if (field.type == TType.I32) {
          // An int with no matching constant, such as 7, maps to null, leaving featureKey unset so
          // write drops it and equals treats it as absent.
          this.featureKey = FeatureKey.findByValue(protocol.readI32());
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2: 
        if (field.type == TType.BOOL)
        {
          this.isAvailable = protocol.readBool();
          setIsAvailableIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }
  
  public void setFeatureKey(FeatureKey featureKey)
  {
    this.featureKey = featureKey;
  }
  
  /**
   * Only false has an effect, by nulling the key; true cannot make a null key present.
   */
  public void setFeatureKeyIsSet(boolean value)
  {
    if (!value) {
      this.featureKey = null;
    }
  }
  
  public void setIsAvailable(boolean isAvailable)
  {
    this.isAvailable = isAvailable;
    setIsAvailableIsSet(true);
  }
  
  /**
   * Clearing the flag keeps the stored boolean but hides it from write and equals.
   */
  public void setIsAvailableIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetFeatureKey())
    {
      protocol.writeFieldBegin(FEATURE_KEY_FIELD_DESC);
      // Writes the constant's numeric value from getValue, which is the int findByValue maps back
      // on read.
      protocol.writeI32(this.featureKey.getValue());
      protocol.writeFieldEnd();
    }
    if (isSetIsAvailable())
    {
      protocol.writeFieldBegin(IS_AVAILABLE_FIELD_DESC);
      protocol.writeBool(this.isAvailable);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
