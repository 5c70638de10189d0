/*
 * Carries the answer to a message request as a Thrift struct of three optional fields: a request
 * GUID string (id 1), a list of InAppMessage structs (id 2) and a Config struct (id 3). Each field
 * counts as set exactly when it is non-null, and read, write, equals, compareTo and toString all
 * visit the fields in id order. read builds fresh InAppMessage and Config objects and lets each
 * read its own part of the stream; write hands each element to its own write in turn. The copy
 * constructor rebuilds the list and Config through their copy constructors.
 */
package com.evernote.edam.communicationengine.typesv2;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.TReflectionBase;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.meta_data.ListMetaData;
import com.evernote.thrift.meta_data.StructMetaData;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages returned for a message request, with the engine configuration.
 */
public class MessageResponse implements TReflectionBase<MessageResponse, MessageResponse._Fields>, Cloneable, Comparable<MessageResponse> {
  public static final TStruct STRUCT_DESC = new TStruct("MessageResponse");
  public static final TField MESSAGE_REQUEST_GUID_FIELD_DESC = new TField("messageRequestGuid", TType.STRING, (short)1);
  /**
   * Declared as LIST. The element type, STRUCT, is written into the list header by write, not
   * here.
   */
  public static final TField MESSAGES_FIELD_DESC = new TField("messages", TType.LIST, (short)2);
  public static final TField CONFIG_FIELD_DESC = new TField("config", TType.STRUCT, (short)3);

  private String messageRequestGuid;
  /**
   * Null means unset. An empty list counts as set, so it is written as a list of zero elements and
   * compares unequal to an absent one.
   */
  private List<InAppMessage> messages;
  private Config config;

  public enum _Fields implements TFieldIdEnum {
    MESSAGE_REQUEST_GUID((short)1, "messageRequestGuid"),
    MESSAGES((short)2, "messages"),
    CONFIG((short)3, "config");

    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    public static _Fields findByThriftId(int fieldId) {
      switch(fieldId) {
        case 1:
          return MESSAGE_REQUEST_GUID;
        case 2:
          return MESSAGES;
        case 3:
          return CONFIG;
        default:
          return null;
      }
    }

    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // Only ids 1 to 3 map to a field; any other id, e.g. 4, throws with "Field 4 doesn't
      // exist!".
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
    tmpMap.put(_Fields.MESSAGE_REQUEST_GUID, new FieldMetaData("messageRequestGuid", (byte) 2,
        new FieldValueMetaData(TType.STRING)));
    // The list metadata names InAppMessage as its element struct, so reflective code can walk into
    // each message.
    tmpMap.put(_Fields.MESSAGES, new FieldMetaData("messages", (byte) 2,
        new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, InAppMessage.class))));
    tmpMap.put(_Fields.CONFIG, new FieldMetaData("config", (byte) 2,
        new StructMetaData(TType.STRUCT, Config.class)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(MessageResponse.class, metaDataMap);
  }

  public MessageResponse() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public MessageResponse(MessageResponse other) {
    if (other.isSetMessageRequestGuid()) {
      this.messageRequestGuid = other.messageRequestGuid;
    }
    if (other.isSetMessages()) {
      // A new ArrayList is built instead of sharing other's list, so adding to or removing from
      // one response's messages leaves the other's list untouched.
      List<InAppMessage> __this__messages = new ArrayList<InAppMessage>();
      for (InAppMessage _other_element1 : other.messages) {
        InAppMessage _copy2 = new InAppMessage(_other_element1);
        __this__messages.add(_copy2);
      }
      this.messages = __this__messages;
    }
    if (other.isSetConfig()) {
      // Config is copied through its own copy constructor, so the new response does not hold
      // other's Config object.
      Config __this__config = new Config(other.config);
      this.config = __this__config;
    }
  }

  public MessageResponse deepCopy() {
    return new MessageResponse(this);
  }

  /**
   * Setting all three fields to null leaves the response in the same state as a newly constructed
   * one.
   */
  public void clear() {
    this.messageRequestGuid = null;
    this.messages = null;
    this.config = null;
  }

  public String getMessageRequestGuid() {
    return this.messageRequestGuid;
  }

  public void setMessageRequestGuid(String messageRequestGuid) {
    this.messageRequestGuid = messageRequestGuid;
  }

  public void unsetMessageRequestGuid() {
    this.messageRequestGuid = null;
  }

  /** Returns true if field messageRequestGuid is set (has been assigned a value) and false otherwise */
  public boolean isSetMessageRequestGuid() {
    return this.messageRequestGuid != null;
  }

  public void setMessageRequestGuidIsSet(boolean value) {
    if (!value) {
      this.messageRequestGuid = null;
    }
  }

  /**
   * Reports 0 both for an absent list and for an empty one; use isSetMessages to tell them apart.
   */
  public int getMessagesSize() {
    return (this.messages == null) ? 0 : this.messages.size();
  }

  /**
   * Creates the list on the first add, so after one call on a fresh response the field is set and
   * has size 1.
   */
  public void addToMessages(InAppMessage elem) {
    if (this.messages == null) {
      this.messages = new ArrayList<InAppMessage>();
    }
    this.messages.add(elem);
  }

  /**
   * Returns the stored list itself, so changes the caller makes to it show up in this response.
   */
  public List<InAppMessage> getMessages() {
    return this.messages;
  }

  /**
   * Stores the given list as is; passing null is the same as calling unsetMessages.
   */
  public void setMessages(List<InAppMessage> messages) {
    this.messages = messages;
  }

  public void unsetMessages() {
    this.messages = null;
  }

  /** Returns true if field messages is set (has been assigned a value) and false otherwise */
  public boolean isSetMessages() {
    return this.messages != null;
  }

  public void setMessagesIsSet(boolean value) {
    if (!value) {
      this.messages = null;
    }
  }

  public Config getConfig() {
    return this.config;
  }

  public void setConfig(Config config) {
    this.config = config;
  }

  public void unsetConfig() {
    this.config = null;
  }

  /** Returns true if field config is set (has been assigned a value) and false otherwise */
  public boolean isSetConfig() {
    return this.config != null;
  }

  public void setConfigIsSet(boolean value) {
    if (!value) {
      this.config = null;
    }
  }

  /**
   * For each field, a null value unsets it and any other value is cast to the field's Java type
   * before being stored, e.g. a String passed for CONFIG fails with ClassCastException.
   */
  @SuppressWarnings("unchecked")
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case MESSAGE_REQUEST_GUID:
      if (value == null) {
        unsetMessageRequestGuid();
      } else {
        setMessageRequestGuid((String)value);
      }
      break;

    case MESSAGES:
      if (value == null) {
        unsetMessages();
      } else {
        setMessages((List<InAppMessage>)value);
      }
      break;

    case CONFIG:
      if (value == null) {
        unsetConfig();
      } else {
        setConfig((Config)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    switch (field) {
    case MESSAGE_REQUEST_GUID:
      return getMessageRequestGuid();

    case MESSAGES:
      return getMessages();

    case CONFIG:
      return getConfig();

    }
    // Reached only when the field matches no case above. All three constants are covered, so a
    // non-null field never gets here.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case MESSAGE_REQUEST_GUID:
      return isSetMessageRequestGuid();
    case MESSAGES:
      return isSetMessages();
    case CONFIG:
      return isSetConfig();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof MessageResponse)
      return this.equals((MessageResponse)that);
    return false;
  }

  public boolean equals(MessageResponse that) {
    if (that == null)
      return false;

    // Each field is checked in turn: presence must match and, if both are present, the values must
    // be equal; the first mismatch returns false. The lists compare with List.equals, element by
    // element through each element's equals.
    boolean this_present_messageRequestGuid = true && this.isSetMessageRequestGuid();
    boolean that_present_messageRequestGuid = true && that.isSetMessageRequestGuid();
    if (this_present_messageRequestGuid || that_present_messageRequestGuid) {
      if (!(this_present_messageRequestGuid && that_present_messageRequestGuid))
        return false;
      if (!this.messageRequestGuid.equals(that.messageRequestGuid))
        return false;
    }

    boolean this_present_messages = true && this.isSetMessages();
    boolean that_present_messages = true && that.isSetMessages();
    if (this_present_messages || that_present_messages) {
      if (!(this_present_messages && that_present_messages))
        return false;
      if (!this.messages.equals(that.messages))
        return false;
    }

    boolean this_present_config = true && this.isSetConfig();
    boolean that_present_config = true && that.isSetConfig();
    if (this_present_config || that_present_config) {
      if (!(this_present_config && that_present_config))
        return false;
      if (!this.config.equals(that.config))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash keeps equal responses hashing alike.
    return 0;
  }

  public int compareTo(MessageResponse other) {
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Fields are ranked in id order. For each, an absent value sorts before a present one, then
    // present values are compared, and the first nonzero result decides, e.g. a response with no
    // GUID sorts before any response that has one.
    lastComparison = Boolean.valueOf(isSetMessageRequestGuid()).compareTo(Boolean.valueOf(other.isSetMessageRequestGuid()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMessageRequestGuid()) {
      lastComparison = TBaseHelper.compareTo(this.messageRequestGuid, other.messageRequestGuid);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }

    lastComparison = Boolean.valueOf(isSetMessages()).compareTo(Boolean.valueOf(other.isSetMessages()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetMessages()) {
      lastComparison = TBaseHelper.compareTo(this.messages, other.messages);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }

    lastComparison = Boolean.valueOf(isSetConfig()).compareTo(Boolean.valueOf(other.isSetConfig()));
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetConfig()) {
      lastComparison = TBaseHelper.compareTo(this.config, other.config);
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
        case 1: // MESSAGE_REQUEST_GUID
          if (field.type == TType.STRING) {
            this.messageRequestGuid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // MESSAGES
          if (field.type == TType.LIST) {
            {
              // The list header gives the element count, which both sizes the ArrayList and bounds
              // the loop. Each element is a new InAppMessage that reads its own struct from the
              // stream.
              TList _list3 = iprot.readListBegin();
              this.messages = new ArrayList<InAppMessage>(_list3.size);
              for (int _i4 = 0; _i4 < _list3.size; ++_i4)
              {
                InAppMessage _elem5 = new InAppMessage();
                _elem5.read(iprot);
                this.messages.add(_elem5);
              }
              iprot.readListEnd();
            }
          } else { 
            // A field 2 of any type other than LIST is skipped whole, and messages is left
            // untouched.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // CONFIG
          if (field.type == TType.STRUCT) {
            // A new Config replaces any earlier one before reading, so if field 3 appears twice,
            // only the last one is kept.
            this.config = new Config();
            this.config.read(iprot);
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
    // validate runs before anything is written, so a failing check leaves the protocol untouched.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetMessageRequestGuid()) {
      oprot.writeFieldBegin(MESSAGE_REQUEST_GUID_FIELD_DESC);
      oprot.writeString(this.messageRequestGuid);
      oprot.writeFieldEnd();
    }
    if (isSetMessages()) {
      oprot.writeFieldBegin(MESSAGES_FIELD_DESC);
      {
        // The header records element type STRUCT and the current size, which read relies on to
        // know how many InAppMessage structs follow.
        oprot.writeListBegin(new TList(TType.STRUCT, this.messages.size()));
        for (InAppMessage _iter6 : this.messages)
        {
          _iter6.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetConfig()) {
      oprot.writeFieldBegin(CONFIG_FIELD_DESC);
      this.config.write(oprot);
      oprot.writeFieldEnd();
    }
    // The STOP marker ends the field sequence; the loop in read breaks on it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("MessageResponse(");
    boolean first = true;

    // Only set fields appear, joined by ", " through the first flag, e.g. a response with just
    // GUID g prints MessageResponse(messageRequestGuid:g).
    if (isSetMessageRequestGuid()) {
      if (!first) sb.append(", ");
      sb.append("messageRequestGuid:");
      sb.append(this.messageRequestGuid);
      first = false;
    }

    // Messages are appended through the list's own toString.
    if (isSetMessages()) {
      if (!first) sb.append(", ");
      sb.append("messages:");
      sb.append(this.messages);
      first = false;
    }

    if (isSetConfig()) {
      if (!first) sb.append(", ");
      sb.append("config:");
      sb.append(this.config);
      first = false;
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
