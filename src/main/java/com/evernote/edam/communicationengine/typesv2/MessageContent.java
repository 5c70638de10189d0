/*
 * Holds an in-app message's template URI as optional Thrift string field 1 and moves it to and
 * from a TProtocol. The URI counts as set exactly when it is non-null, and read, write, equals,
 * compareTo and toString all branch on that one test. The typed accessors reach the field
 * directly, and the generic setFieldValue, getFieldValue and isSet reach the same field through
 * the _Fields enum.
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
 * Content of an in-app message: the URI of its template.
 */
public class MessageContent implements TReflectionBase<MessageContent, MessageContent._Fields>, Cloneable, Comparable<MessageContent> {
  public static final TStruct STRUCT_DESC = new TStruct("MessageContent");
  /**
   * Wire descriptor: name "templateUri", type STRING, id 1. This id, findByThriftId and the case 1
   * in read must agree, or the field is skipped on read.
   */
  public static final TField TEMPLATE_URI_FIELD_DESC = new TField("templateUri", TType.STRING, (short)1);

  private String templateUri;

  public enum _Fields implements TFieldIdEnum {
    TEMPLATE_URI((short)1, "templateUri");

    /**
     * Built in the static block from each constant's field name, so findByName("templateUri")
     * gives TEMPLATE_URI and any other name gives null.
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
          return TEMPLATE_URI;
        default:
          return null;
      }
    }

    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // Ids other than 1 come back null from findByThriftId and end up here as an exception, e.g.
      // "Field 0 doesn't exist!".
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
    // Registers the field's name and its STRING value type so that reflective code can describe
    // the field without an instance.
    tmpMap.put(_Fields.TEMPLATE_URI, new FieldMetaData("templateUri", (byte) 2,
        new FieldValueMetaData(TType.STRING)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(MessageContent.class, metaDataMap);
  }

  public MessageContent() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public MessageContent(MessageContent other) {
    if (other.isSetTemplateUri()) {
      // Sharing the String reference is a full copy, since strings are immutable. An unset URI
      // stays null here.
      this.templateUri = other.templateUri;
    }
  }

  public MessageContent deepCopy() {
    return new MessageContent(this);
  }

  public void clear() {
    this.templateUri = null;
  }

  public String getTemplateUri() {
    return this.templateUri;
  }

  /**
   * Assigning null here is the same as calling unsetTemplateUri, because presence is read from
   * nullness.
   */
  public void setTemplateUri(String templateUri) {
    this.templateUri = templateUri;
  }

  public void unsetTemplateUri() {
    this.templateUri = null;
  }

  /** Returns true if field templateUri is set (has been assigned a value) and false otherwise */
  public boolean isSetTemplateUri() {
    return this.templateUri != null;
  }

  public void setTemplateUriIsSet(boolean value) {
    // Passing true has no effect, because only a non-null value can mark the field set.
    if (!value) {
      this.templateUri = null;
    }
  }

  @SuppressWarnings("unchecked")
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case TEMPLATE_URI:
      // null is routed to unsetTemplateUri. Anything else is cast to String, so e.g. an Integer
      // throws ClassCastException.
      if (value == null) {
        unsetTemplateUri();
      } else {
        setTemplateUri((String)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case TEMPLATE_URI:
      return getTemplateUri();

    }
    // Thrown only for a field the switch lacks; TEMPLATE_URI never reaches this line.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case TEMPLATE_URI:
      return isSetTemplateUri();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof MessageContent)
      return this.equals((MessageContent)that);
    return false;
  }

  public boolean equals(MessageContent that) {
    if (that == null)
      return false;

    // Absent on both sides counts as equal and absent on one side as unequal; otherwise
    // String.equals decides.
    boolean this_present_templateUri = true && this.isSetTemplateUri();
    boolean that_present_templateUri = true && that.isSetTemplateUri();
    if (this_present_templateUri || that_present_templateUri) {
      if (!(this_present_templateUri && that_present_templateUri))
        return false;
      if (!this.templateUri.equals(that.templateUri))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returning one value for all instances keeps equal objects with equal hashes.
    return 0;
  }

  public int compareTo(MessageContent other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // An unset URI sorts before a set one. Two set URIs are ordered by TBaseHelper.compareTo.
    lastComparison = Boolean.valueOf(isSetTemplateUri()).compareTo(Boolean.valueOf(other.isSetTemplateUri()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetTemplateUri()) {
      lastComparison = TBaseHelper.compareTo(this.templateUri, other.templateUri);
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
        case 1: // TEMPLATE_URI
          // A field 1 that arrives with another type is skipped whole instead of being read as a
          // string, so the URI keeps its previous value.
          if (field.type == TType.STRING) {
            this.templateUri = iprot.readString();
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
    // validate is called before writing begins, so nothing reaches the protocol if it throws.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // When the URI is unset, no field header is written, only STOP; reading that back leaves
    // templateUri null.
    if (isSetTemplateUri()) {
      oprot.writeFieldBegin(TEMPLATE_URI_FIELD_DESC);
      oprot.writeString(this.templateUri);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("MessageContent(");
    boolean first = true;

    // For example, URI u prints MessageContent(templateUri:u), and an unset URI prints
    // MessageContent().
    if (isSetTemplateUri()) {
      if (!first) sb.append(", ");
      sb.append("templateUri:");
      sb.append(this.templateUri);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
