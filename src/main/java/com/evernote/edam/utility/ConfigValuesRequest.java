/*
 * Wraps an optional list of string keys and encodes it as field 1, a list of strings. A null list
 * means the field is absent and is left out on write, while an empty list counts as present and is
 * written with size 0. read replaces the list with a new ArrayList filled from the input, and
 * addToKeys creates one lazily.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys of the configuration values getConfigValuesAsJSON returns.
 */
public class ConfigValuesRequest implements TBase<ConfigValuesRequest> {
  public static final TStruct STRUCT_DESC = new TStruct("ConfigValuesRequest");
  public static final TField KEYS_FIELD_DESC = new TField("keys", TType.LIST, (short)1);

  private List<String> keys;

  public ConfigValuesRequest() {
  }

  public int getKeysSize() {
    // Returns 0 both for a null list and for an empty one, so it cannot tell absent from empty;
    // isSetKeys does that.
    return (this.keys == null) ? 0 : this.keys.size();
  }

  public void addToKeys(String elem) {
    // Creating the list on the first add marks the field as set: after addToKeys("a") on a new
    // request, isSetKeys() is true and getKeysSize() is 1.
    if (this.keys == null) {
      this.keys = new ArrayList<String>();
    }
    this.keys.add(elem);
  }

  public List<String> getKeys() {
    return this.keys;
  }

  public void setKeys(List<String> keys) {
    // Stores the caller's list itself, so later changes to that list show up in what write sends.
    this.keys = keys;
  }

  /** Returns true if field keys is set (has been assigned a value) and false otherwise */
  public boolean isSetKeys() {
    return this.keys != null;
  }

  public void setKeysIsSet(boolean value) {
    if (!value) {
      this.keys = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ConfigValuesRequest)
      return this.equals((ConfigValuesRequest)that);
    return false;
  }

  public boolean equals(ConfigValuesRequest that) {
    if (that == null)
      return false;

    boolean this_present_keys = true && this.isSetKeys();
    boolean that_present_keys = true && that.isSetKeys();
    if (this_present_keys || that_present_keys) {
      if (!(this_present_keys && that_present_keys))
        return false;
      // List.equals compares element by element in order, so the same keys in another order are
      // unequal.
      if (!this.keys.equals(that.keys))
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
        case 1: // KEYS
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // Sizing the ArrayList from the header's count avoids regrowth; the loop then reads
              // exactly that many strings.
              this.keys = new ArrayList<String>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                String _elem3 = iprot.readString();
                this.keys.add(_elem3);
              }
              iprot.readListEnd();
            }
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
    if (isSetKeys()) {
      oprot.writeFieldBegin(KEYS_FIELD_DESC);
      {
        // The header declares STRING elements and the list's current size, which must match the
        // number of strings written next.
        oprot.writeListBegin(new TList(TType.STRING, this.keys.size()));
        for (String _iter4 : this.keys)
        {
          oprot.writeString(_iter4);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
