/*
 * Carries one optional string key as Thrift field 1 and moves it to and from a TProtocol. Presence
 * is tracked by nullness alone: isSetKey, unsetKey and setKeyIsSet all depend on the key being
 * non-null, so setting null is the same as unsetting. read fills the key from the stream and write
 * emits it only when present. equals and compareTo treat an absent key as a distinct value. The
 * _Fields enum and metaDataMap let generic code reach the key by id or name through setFieldValue,
 * getFieldValue and isSet.
 */
package com.evernote.edam.communicationengine.typesv2;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.TReflectionBase;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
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
 * Key of an in-app message the client already has.
 */
public class InAppMessageIdentifier implements TReflectionBase<InAppMessageIdentifier, InAppMessageIdentifier._Fields>, Cloneable, Comparable<InAppMessageIdentifier> {
  public static final TStruct STRUCT_DESC = new TStruct("InAppMessageIdentifier");
  /**
   * Wire descriptor for the key: name "key", type STRING, id 1. The case 1 in read and in
   * findByThriftId must use the same id.
   */
  public static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short)1);

  private String key;

  public enum _Fields implements TFieldIdEnum {
    KEY((short)1, "key");

    /**
     * Filled once in the static block below, mapping "key" to KEY for findByName; any other name
     * gives null.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return KEY;
        default:
          return null;
      }
    }

    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // findByThriftId returns null for every id except 1, so e.g. id 2 throws here with "Field 2
      // doesn't exist!".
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
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.KEY, new FieldMetaData("key", (byte) 2,
        new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(InAppMessageIdentifier.class, metaDataMap);
  }

  public InAppMessageIdentifier() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public InAppMessageIdentifier(InAppMessageIdentifier other) {
    if (other.isSetKey()) {
      // Strings are immutable, so sharing the reference is enough for the copy. An unset key
      // leaves this object's key null.
      this.key = other.key;
    }
  }

  public InAppMessageIdentifier deepCopy() {
    return new InAppMessageIdentifier(this);
  }

  public void clear() {
    this.key = null;
  }

  public String getKey() {
    return this.key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void unsetKey() {
    this.key = null;
  }

  /** Returns true if field key is set (has been assigned a value) and false otherwise */
  public boolean isSetKey() {
    return this.key != null;
  }

  /**
   * Passing true changes nothing, because only assigning a string marks the key set; passing false
   * clears it.
   */
  public void setKeyIsSet(boolean value) {
    if (!value) {
      this.key = null;
    }
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case KEY:
      // A null value unsets the key instead of being cast, so generic callers can clear the field
      // through this method.
      if (value == null) {
        unsetKey();
      } else {
        setKey((String)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case KEY:
      return getKey();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case KEY:
      return isSetKey();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof InAppMessageIdentifier)
      return this.equals((InAppMessageIdentifier)that);
    return false;
  }

  public boolean equals(InAppMessageIdentifier that) {
    if (that == null)
      return false;

    // Keys are compared only when both are present. One present and one absent is unequal; both
    // absent is equal.
    boolean this_present_key = true && this.isSetKey();
    boolean that_present_key = true && that.isSetKey();
    if (this_present_key || that_present_key) {
      if (!(this_present_key && that_present_key))
        return false;
      if (!this.key.equals(that.key))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which still gives equal objects equal hashes.
    return 0;
  }

  public int compareTo(InAppMessageIdentifier other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // An absent key sorts before a present one, because Boolean false orders before true. The
    // strings are compared only when both keys are set.
    lastComparison = Boolean.valueOf(isSetKey()).compareTo(Boolean.valueOf(other.isSetKey()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetKey()) {
      lastComparison = TBaseHelper.compareTo(this.key, other.key);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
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
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // KEY
          // A field with id 1 but a type other than STRING is skipped, and key keeps its previous
          // value.
          if (field.type == TType.STRING) {
            this.key = iprot.readString();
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
    // An unset key is left out entirely, so a reader sees no field 1 and its key stays null.
    if (isSetKey()) {
      oprot.writeFieldBegin(KEY_FIELD_DESC);
      oprot.writeString(this.key);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("InAppMessageIdentifier(");
    boolean first = true;

    // The first flag would put ", " between parts. With one field, the output is e.g.
    // InAppMessageIdentifier(key:abc), or InAppMessageIdentifier() when the key is unset.
    if (isSetKey()) {
      if (!first) sb.append(", ");
      sb.append("key:");
      sb.append(this.key);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
