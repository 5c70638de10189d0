/*
 * Stands for a MessageRequest struct with no fields. Its read method accepts any field a peer
 * sends and throws each one away by type until STOP, then validates; write validates and sends an
 * empty struct. Without state, equals is true for any non-null instance, hashCode is 0 and
 * compareTo is 0 within the class, while the _Fields lookups return null and the field accessors
 * throw.
 */
package com.evernote.edam.communicationengine.types;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.TReflectionBase;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Request of getMessages.
 */
public class MessageRequest implements TReflectionBase<MessageRequest, MessageRequest._Fields>, Cloneable, Comparable<MessageRequest> {
  public static final TStruct STRUCT_DESC = new TStruct("MessageRequest");

  public enum _Fields implements TFieldIdEnum {
    /**
     * Empty constant list: the static block never calls getFieldName, and findByName finds
     * nothing.
     */
    ;

    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    public static _Fields findByThriftId(int fieldId) {
      // No id has a case, so every id returns null.
      switch(fieldId) {
        default:
          return null;
      }
    }

    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // For id 1 this throws IllegalArgumentException with "Field 1 doesn't exist!", as it does
      // for any id.
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    public static _Fields findByName(String name) {
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    // An EnumMap over an enum with no constants, left empty before being wrapped.
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(MessageRequest.class, metaDataMap);
  }

  public MessageRequest() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public MessageRequest(MessageRequest other) {
  }

  public MessageRequest deepCopy() {
    return new MessageRequest(this);
  }

  public void clear() {
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    }
  }

  public Object getFieldValue(_Fields field) {
    // A null field throws NullPointerException here; otherwise control falls to
    // IllegalStateException.
    switch (field) {
    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Null is refused before the switch with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // Hands MessageRequest arguments to the typed overload; every other type, or null above, gives
    // false.
    if (that instanceof MessageRequest)
      return this.equals((MessageRequest)that);
    return false;
  }

  public boolean equals(MessageRequest that) {
    if (that == null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Constant, matching equals, which finds all instances equal.
    return 0;
  }

  public int compareTo(MessageRequest other) {
    if (!getClass().equals(other.getClass())) {
      // Ordering across classes uses class names; within MessageRequest every pair is equal, so 0.
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // STOP marks the end of the struct's fields and is the only way out of this loop.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        default:
          // Skipping by the header's type keeps the stream aligned on the next field header, even
          // for fields this struct cannot hold.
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
    oprot.writeFieldStop();
    // Closes the struct after the lone STOP; nothing else is written.
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("MessageRequest(");
    boolean first = true;
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
