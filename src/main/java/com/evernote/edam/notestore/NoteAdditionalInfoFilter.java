/*
 * Holds an optional byte-size limit and an optional list of media type strings, and converts them
 * to and from a Thrift protocol stream as a struct with field ids 1 and 2. Presence is tracked two
 * ways: the int limit uses a flag in __isset_vector, while the list counts as present when it is
 * non-null. read fills fields from a stream, write emits only present fields, and equals compares
 * presence before values, so all three agree on what counts as set.
 */
package com.evernote.edam.notestore;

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

public class NoteAdditionalInfoFilter implements TBase<NoteAdditionalInfoFilter>   {
  public static final TStruct STRUCT_DESC = new TStruct("NoteAdditionalInfoFilter");
  /**
   * The short ids 1 and 2 are what read switches on and what write emits, so a value written under
   * one id is only read back into this field under that same id.
   */
  public static final TField LIMIT_SIZE_IN_BYTE_FIELD_DESC = new TField("limitSizeInByte", TType.I32, (short)1);
  public static final TField LIMIT_MEDIA_TYPES_FIELD_DESC = new TField("limitMediaTypes", TType.LIST, (short)2);

  private int limitSizeInByte;
  private List<String> limitMediaTypes;

  /**
   * Index into __isset_vector; an int cannot be null, so this flag alone tells an unset limit
   * apart from an explicit 0.
   */
  public static final int __LIMITSIZEINBYTE_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public int getLimitSizeInByte() {
    return this.limitSizeInByte;
  }

  public void setLimitSizeInByte(int limitSizeInByte) {
    // Any value, including 0, marks the field present so write will emit it.
    this.limitSizeInByte = limitSizeInByte;
    setLimitSizeInByteIsSet(true);
  }

  /** Returns true if field limitSizeInByte is set (has been assigned a value) and false otherwise */
  public boolean isSetLimitSizeInByte() {
    return __isset_vector[__LIMITSIZEINBYTE_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored int untouched but makes write omit it and equals treat it
   * as absent.
   */
  public void setLimitSizeInByteIsSet(boolean value) {
    __isset_vector[__LIMITSIZEINBYTE_ISSET_ID] = value;
  }

  public List<String> getLimitMediaTypes() {
    return this.limitMediaTypes;
  }

  /**
   * Stores the caller's list reference as is, so later changes to that list show up here; passing
   * null makes the field unset.
   */
  public void setLimitMediaTypes(List<String> limitMediaTypes) {
    this.limitMediaTypes = limitMediaTypes;
  }

  /** Returns true if field limitMediaTypes is set (has been assigned a value) and false otherwise */
  public boolean isSetLimitMediaTypes() {
    return this.limitMediaTypes != null;
  }

  /**
   * Only false has an effect; true cannot create a list, so the field becomes present only through
   * setLimitMediaTypes or addToLimitMediaTypes.
   */
  public void setLimitMediaTypesIsSet(boolean value) {
    if (!value) {
      this.limitMediaTypes = null;
    }
  }

  public void addToLimitMediaTypes(String elem) {
    // The list is created on first use, which also makes the field present; duplicate strings are
    // appended, not merged.
    if (this.limitMediaTypes == null) {
      this.limitMediaTypes = new ArrayList<String>();
    }
    this.limitMediaTypes.add(elem);
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP marker ends the struct; fields may arrive in any order, and any field absent from
      // the stream keeps its earlier value because nothing is reset first.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1:
          if (field.type == TType.I32) {
            this.limitSizeInByte = iprot.readI32();
            setLimitSizeInByteIsSet(true);
          } else { 
            // A known id with the wrong wire type is skipped rather than failing, leaving the
            // current value and flag unchanged.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.LIST) {
            {
              TList list = iprot.readListBegin();
              // A LIST field replaces any existing list instead of appending to it; the capacity
              // comes from the header count, so a header of 3 yields a list of 3 strings after the
              // loop.
              this.limitMediaTypes = new ArrayList<String>(list.size);
              for (int i = 0; i < list.size; i++)
              {
                String elem;
                elem = iprot.readString();
                this.limitMediaTypes.add(elem);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are consumed and ignored so the loop stays aligned with the stream.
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
    if (isSetLimitSizeInByte()) {
      oprot.writeFieldBegin(LIMIT_SIZE_IN_BYTE_FIELD_DESC);
      oprot.writeI32(this.limitSizeInByte);
      oprot.writeFieldEnd();
    }
    if (isSetLimitMediaTypes()) {
      oprot.writeFieldBegin(LIMIT_MEDIA_TYPES_FIELD_DESC);
      {
        // The header carries the element type and the current size; an empty but non-null list is
        // still written as a present field with zero elements.
        oprot.writeListBegin(new TList(TType.STRING, this.limitMediaTypes.size()));
        for (String iter : this.limitMediaTypes)        {
          oprot.writeString(iter);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public boolean equals(Object _that) {
    if (_that == null) {
      return false;
    }
    if (this == _that) {
      return true;
    }
    if (!(_that instanceof NoteAdditionalInfoFilter)) {
      return false;
    }
    NoteAdditionalInfoFilter that = (NoteAdditionalInfoFilter)_that;

    // Each field matches when both sides lack it, or when both have it with equal values; one set
    // and one unset makes the objects unequal.
    if (!(this.isSetLimitSizeInByte() || that.isSetLimitSizeInByte())) {
      if (this.isSetLimitSizeInByte() || that.isSetLimitSizeInByte()) {
        return false;
      }
    } else {
      if (!(this.isSetLimitSizeInByte() && that.isSetLimitSizeInByte())) {
        return false;
      }
      if (!(this.limitSizeInByte == that.limitSizeInByte)) {
        return false;
      }
    }

    if (!(this.isSetLimitMediaTypes() || that.isSetLimitMediaTypes())) {
      if (this.isSetLimitMediaTypes() || that.isSetLimitMediaTypes()) {
        return false;
      }
    } else {
      if (!(this.isSetLimitMediaTypes() && that.isSetLimitMediaTypes())) {
        return false;
      }
      if (!(this.limitMediaTypes.equals(that.limitMediaTypes))) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to the same constant, which stays consistent with equals whatever the
    // field values are.
    return 0;
  }

}
