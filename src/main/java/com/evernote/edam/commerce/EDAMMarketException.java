/*
 * Carries a market error as a checked exception that also serializes itself as a Thrift struct. It
 * holds a required error code, an optional message, an optional parameter and an optional map from
 * cart item key to error code. Each field counts as set when it is non-null, and equals, write and
 * the copy constructor all use that same null test. read fills the fields in whatever order they
 * arrive and then calls validate, and write calls validate before emitting anything, so an
 * instance without an error code can be neither decoded nor encoded.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EDAMMarketException
  extends Exception
  implements TBase<EDAMMarketException>
{
  public static final TStruct STRUCT_DESC = new TStruct("EDAMMarketException");
  public static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short)1);
  public static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short)2);
  public static final TField PARAMETER_FIELD_DESC = new TField("parameter", TType.STRING, (short)3);
  public static final TField REMOVED_CART_ITEMS_FIELD_DESC = new TField("removedCartItems", TType.MAP, (short)4);
  private EDAMMarketErrorCode errorCode;
  private String message;
  private String parameter;
  private Map<String, EDAMMarketErrorCode> removedCartItems;
  
  public EDAMMarketException() {}
  
  public EDAMMarketException(EDAMMarketErrorCode errorCode)
  {
    this();
    this.errorCode = errorCode;
  }
  
  /**
   * Copies field by field; the cart map is rebuilt as a new HashMap, so later puts on either
   * instance do not reach the other, while keys and enum values are shared.
   */
  public EDAMMarketException(EDAMMarketException other)
  {
    if (other.isSetErrorCode()) {
      this.errorCode = other.errorCode;
    }
    if (other.isSetMessage()) {
      this.message = other.message;
    }
    if (other.isSetParameter()) {
      this.parameter = other.parameter;
    }
    if (other.isSetRemovedCartItems())
    {
      HashMap<String, EDAMMarketErrorCode> copy = new HashMap<String, EDAMMarketErrorCode>();
      Iterator<Map.Entry<String, EDAMMarketErrorCode>> iterator = other.removedCartItems.entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry<String, EDAMMarketErrorCode> entry = iterator.next();
        copy.put(entry.getKey(), entry.getValue());
      }
      this.removedCartItems = copy;
    }
  }
  
  public boolean equals(Object object)
  {
    if (!(object instanceof EDAMMarketException)) {
      return false;
    }
    if (this == object) {
      return true;
    }
    EDAMMarketException other = (EDAMMarketException)object;
    boolean thisSet = isSetErrorCode();
    boolean otherSet = other.isSetErrorCode();
    // Fields match when both are unset, or when both are set and equal; one set and one unset is a
    // mismatch, and the same rule repeats for every field.
    if (((thisSet) || (otherSet)) && ((!thisSet) || (!otherSet) || (!this.errorCode.equals(other.errorCode)))) {
      return false;
    }
    thisSet = isSetMessage();
    otherSet = other.isSetMessage();
    if (((thisSet) || (otherSet)) && ((!thisSet) || (!otherSet) || (!this.message.equals(other.message)))) {
      return false;
    }
    thisSet = isSetParameter();
    otherSet = other.isSetParameter();
    if (((thisSet) || (otherSet)) && ((!thisSet) || (!otherSet) || (!this.parameter.equals(other.parameter)))) {
      return false;
    }
    thisSet = isSetRemovedCartItems();
    otherSet = other.isSetRemovedCartItems();
    return (!((thisSet) || (otherSet))) || ((thisSet) && (otherSet) && (this.removedCartItems.equals(other.removedCartItems)));
  }
  
  public EDAMMarketErrorCode getErrorCode()
  {
    return this.errorCode;
  }
  
  /**
   * Overrides Throwable.getMessage to return the Thrift field; no message is passed to the
   * Exception superclass, so this field is the only message the exception reports.
   */
  public String getMessage()
  {
    return this.message;
  }
  
  public String getParameter()
  {
    return this.parameter;
  }
  
  public Map<String, EDAMMarketErrorCode> getRemovedCartItems()
  {
    return this.removedCartItems;
  }
  
  /**
   * Returns 0 for every instance, which keeps hashCode consistent with equals because equal
   * objects hash alike.
   */
  public int hashCode()
  {
    return 0;
  }
  
  public boolean isSetErrorCode()
  {
    return this.errorCode != null;
  }
  
  public boolean isSetMessage()
  {
    return this.message != null;
  }
  
  public boolean isSetParameter()
  {
    return this.parameter != null;
  }
  
  public boolean isSetRemovedCartItems()
  {
    return this.removedCartItems != null;
  }
  
  /**
   * Creates the map lazily on the first put, so adding an item marks the field as set; a repeated
   * key replaces its earlier code.
   */
  public void putToRemovedCartItems(String key, EDAMMarketErrorCode code)
  {
    if (this.removedCartItems == null) {
      this.removedCartItems = new HashMap<String, EDAMMarketErrorCode>();
    }
    this.removedCartItems.put(key, code);
  }
  
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      // Fields are read until a STOP marker in any order; unlisted ids, and fields whose wire type
      // differs from the expected one, are skipped rather than rejected.
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
      case 2: 
        if (field.type == TType.STRING) {
          this.message = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3: 
        if (field.type == TType.STRING) {
          this.parameter = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 4: 
        if (field.type == TType.MAP)
        {
          TMap map = protocol.readMapBegin();
          // A capacity of twice the announced count keeps the default load factor from triggering
          // a resize during inserts: for 10 entries the capacity rounds to 32 and the threshold is
          // 24.
          this.removedCartItems = new HashMap<String, EDAMMarketErrorCode>(map.size * 2);
          for (int i = 0; i < map.size; i++)
          {
            String key = protocol.readString();
            // If findByValue returns null, the entry is stored with a null value, and write later
            // drops it.
            EDAMMarketErrorCode code = EDAMMarketErrorCode.findByValue(protocol.readI32());
            this.removedCartItems.put(key, code);
          }
          protocol.readMapEnd();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 1: 
        if (field.type == TType.I32) {
          // If this yields null, validate below rejects the struct as though the code were absent.
          this.errorCode = EDAMMarketErrorCode.findByValue(protocol.readI32());
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      default: 
        TProtocolUtil.skip(protocol, field.type);
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
    // Runs only after readStructEnd, so the whole struct has been consumed even when the required
    // error code is missing and an exception follows.
    validate();
  }
  
  public void setErrorCode(EDAMMarketErrorCode errorCode)
  {
    this.errorCode = errorCode;
  }
  
  /**
   * Passing true has no effect: set-ness of an object field comes only from a non-null value, so
   * only false changes state, by clearing the field.
   */
  public void setErrorCodeIsSet(boolean value)
  {
    if (!value) {
      this.errorCode = null;
    }
  }
  
  public void setMessage(String message)
  {
    this.message = message;
  }
  
  public void setMessageIsSet(boolean value)
  {
    if (!value) {
      this.message = null;
    }
  }
  
  public void setParameter(String parameter)
  {
    this.parameter = parameter;
  }
  
  public void setParameterIsSet(boolean value)
  {
    if (!value) {
      this.parameter = null;
    }
  }
  
  public void setRemovedCartItems(Map<String, EDAMMarketErrorCode> removedCartItems)
  {
    this.removedCartItems = removedCartItems;
  }
  
  public void setRemovedCartItemsIsSet(boolean value)
  {
    if (!value) {
      this.removedCartItems = null;
    }
  }
  
  public void validate()
    throws TException
  {
    if (!isSetErrorCode()) {
      throw new TProtocolException("Required field 'errorCode' is unset! Struct:" + toString());
    }
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    // Validating first means a missing error code throws before writeStructBegin, so nothing
    // partial reaches the protocol.
    validate();
    protocol.writeStructBegin(STRUCT_DESC);
    if (this.errorCode != null)
    {
      protocol.writeFieldBegin(ERROR_CODE_FIELD_DESC);
      protocol.writeI32(this.errorCode.getValue());
      protocol.writeFieldEnd();
    }
    if (isSetMessage())
    {
      protocol.writeFieldBegin(MESSAGE_FIELD_DESC);
      protocol.writeString(this.message);
      protocol.writeFieldEnd();
    }
    if (isSetParameter())
    {
      protocol.writeFieldBegin(PARAMETER_FIELD_DESC);
      protocol.writeString(this.parameter);
      protocol.writeFieldEnd();
    }
    if (isSetRemovedCartItems())
    {
      protocol.writeFieldBegin(REMOVED_CART_ITEMS_FIELD_DESC);
      // The map header must state the entry count before any entry, so null-valued entries are
      // counted out first; for {"a"→X, "b"→null} the header says 1 and only "a" is written.
      int count = 0;
      for (EDAMMarketErrorCode value : this.removedCartItems.values()) {
        if (value != null) {
          count++;
        }
      }
      protocol.writeMapBegin(new TMap(TType.STRING, TType.I32, count));
      Iterator<Map.Entry<String, EDAMMarketErrorCode>> iterator = this.removedCartItems.entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry<String, EDAMMarketErrorCode> entry = iterator.next();
        // Must skip exactly the entries the count above excluded, or the header size would not
        // match the entries that follow.
        if (entry.getValue() == null) {
          continue;
        }
        protocol.writeString(entry.getKey());
        protocol.writeI32(entry.getValue().getValue());
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
