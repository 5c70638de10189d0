/*
 * Holds an attached file's identifiers, MIME type, content blobs, media dimensions, attributes and
 * sequence number, and converts them to and from a Thrift protocol stream. Every field is
 * optional. Object fields count as set when they are non-null. The four primitive fields (width,
 * height, duration and updateSequenceNum) keep flags in __isset_vector instead, because a short or
 * int cannot be null. The isSet methods drive everything else: equals compares set-ness and
 * values, write emits only set fields, and read raises the flags as it fills primitives. Data and
 * ResourceAttributes are nested structs that read and write themselves through the same protocol.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A file attached to a note. Ids 1 to 3 match ResourceForShare.
 */
public class Resource implements TBase<Resource> {
  public static final TStruct STRUCT_DESC = new TStruct("Resource");

  /**
   * Each descriptor pairs a wire name and type with the numeric id that read's switch matches on.
   * Changing an id or type here without matching read breaks round-tripping.
   */
  public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
  public static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 2);
  public static final TField MIME_FIELD_DESC = new TField("mime", TType.STRING, (short) 3);
  public static final TField DATA_FIELD_DESC = new TField("data", TType.STRUCT, (short) 4);
  public static final TField WIDTH_FIELD_DESC = new TField("width", TType.I16, (short) 5);
  public static final TField HEIGHT_FIELD_DESC = new TField("height", TType.I16, (short) 6);
  public static final TField DURATION_FIELD_DESC = new TField("duration", TType.I16, (short) 7);
  public static final TField RECOGNITION_FIELD_DESC = new TField("recognition", TType.STRUCT, (short) 8);
  public static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", TType.STRUCT, (short) 9);
  public static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 10);
  public static final TField ALTERNATE_DATA_FIELD_DESC = new TField("alternateData", TType.STRUCT, (short) 11);

  private String guid;
  private String noteGuid;
  private String mime;
  private Data data;
  private short width;
  private short height;
  private short duration;
  private Data recognition;
  private ResourceAttributes attributes;
  private int updateSequenceNum;
  private Data alternateData;

  // isset id assignments
  private static final int __WIDTH_ISSET_ID = 0;
  /**
   * Each constant is an index into __isset_vector. The indices must be distinct and below the
   * array length of 4.
   */
  private static final int __HEIGHT_ISSET_ID = 1;
  private static final int __DURATION_ISSET_ID = 2;
  private static final int __UPDATESEQUENCENUM_ISSET_ID = 3;
  /**
   * There is one flag per primitive field, and all are false at construction. A fresh Resource
   * therefore returns 0 from getWidth yet reports isSetWidth as false.
   */
  private boolean[] __isset_vector = new boolean[4];

  public Resource() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public Resource(Resource other) {
    // Copying the flags first keeps set-ness in step with the primitive values copied below,
    // without a check for each field.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    if (other.isSetNoteGuid()) {
      this.noteGuid = other.noteGuid;
    }
    if (other.isSetMime()) {
      this.mime = other.mime;
    }
    if (other.isSetData()) {
      // A new Data is built from the other's, so the two Resources do not hold the same Data
      // instance. The same applies to recognition, attributes and alternateData.
      this.data = new Data(other.data);
    }
    // Primitives are copied whether or not they are set. An unset width still carries its raw
    // value, but the copied flag keeps that value hidden from equals and write.
    this.width = other.width;
    this.height = other.height;
    this.duration = other.duration;
    if (other.isSetRecognition()) {
      this.recognition = new Data(other.recognition);
    }
    if (other.isSetAttributes()) {
      this.attributes = new ResourceAttributes(other.attributes);
    }
    this.updateSequenceNum = other.updateSequenceNum;
    if (other.isSetAlternateData()) {
      this.alternateData = new Data(other.alternateData);
    }
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  /** Returns true if field guid is set (has been assigned a value) and false otherwise */
  public boolean isSetGuid() {
    return this.guid != null;
  }

  /**
   * Passing true does nothing, because an object field becomes set only when a non-null value is
   * assigned. Passing false clears guid.
   */
  public void setGuidIsSet(boolean value) {
    if (!value) {
      this.guid = null;
    }
  }

  public String getNoteGuid() {
    return this.noteGuid;
  }

  public void setNoteGuid(String noteGuid) {
    this.noteGuid = noteGuid;
  }

  /** Returns true if field noteGuid is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteGuid() {
    return this.noteGuid != null;
  }

  public void setNoteGuidIsSet(boolean value) {
    if (!value) {
      this.noteGuid = null;
    }
  }

  public String getMime() {
    return this.mime;
  }

  public void setMime(String mime) {
    this.mime = mime;
  }

  /** Returns true if field mime is set (has been assigned a value) and false otherwise */
  public boolean isSetMime() {
    return this.mime != null;
  }

  public void setMimeIsSet(boolean value) {
    if (!value) {
      this.mime = null;
    }
  }

  public Data getData() {
    return this.data;
  }

  /**
   * The reference is stored as given, so later changes to the passed Data are visible through this
   * Resource. Passing null marks the field unset.
   */
  public void setData(Data data) {
    this.data = data;
  }

  /** Returns true if field data is set (has been assigned a value) and false otherwise */
  public boolean isSetData() {
    return this.data != null;
  }

  public void setDataIsSet(boolean value) {
    if (!value) {
      this.data = null;
    }
  }

  public short getWidth() {
    return this.width;
  }

  public void setWidth(short width) {
    // Setting the value always marks it set, even for 0. So setWidth((short) 0) makes width appear
    // in write output and count in equals.
    this.width = width;
    setWidthIsSet(true);
  }

  /** Returns true if field width is set (has been assigned a value) and false otherwise */
  public boolean isSetWidth() {
    return __isset_vector[__WIDTH_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored number untouched. getWidth still returns it, but equals
   * and write then ignore it.
   */
  public void setWidthIsSet(boolean value) {
    __isset_vector[__WIDTH_ISSET_ID] = value;
  }

  public short getHeight() {
    return this.height;
  }

  public void setHeight(short height) {
    this.height = height;
    setHeightIsSet(true);
  }

  /** Returns true if field height is set (has been assigned a value) and false otherwise */
  public boolean isSetHeight() {
    return __isset_vector[__HEIGHT_ISSET_ID];
  }

  public void setHeightIsSet(boolean value) {
    __isset_vector[__HEIGHT_ISSET_ID] = value;
  }

  public short getDuration() {
    return this.duration;
  }

  public void setDuration(short duration) {
    this.duration = duration;
    setDurationIsSet(true);
  }

  /** Returns true if field duration is set (has been assigned a value) and false otherwise */
  public boolean isSetDuration() {
    return __isset_vector[__DURATION_ISSET_ID];
  }

  public void setDurationIsSet(boolean value) {
    __isset_vector[__DURATION_ISSET_ID] = value;
  }

  public Data getRecognition() {
    return this.recognition;
  }

  public void setRecognition(Data recognition) {
    this.recognition = recognition;
  }

  /** Returns true if field recognition is set (has been assigned a value) and false otherwise */
  public boolean isSetRecognition() {
    return this.recognition != null;
  }

  public void setRecognitionIsSet(boolean value) {
    if (!value) {
      this.recognition = null;
    }
  }

  public ResourceAttributes getAttributes() {
    return this.attributes;
  }

  public void setAttributes(ResourceAttributes attributes) {
    this.attributes = attributes;
  }

  /** Returns true if field attributes is set (has been assigned a value) and false otherwise */
  public boolean isSetAttributes() {
    return this.attributes != null;
  }

  public void setAttributesIsSet(boolean value) {
    if (!value) {
      this.attributes = null;
    }
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  /** Returns true if field updateSequenceNum is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateSequenceNum() {
    return __isset_vector[__UPDATESEQUENCENUM_ISSET_ID];
  }

  public void setUpdateSequenceNumIsSet(boolean value) {
    __isset_vector[__UPDATESEQUENCENUM_ISSET_ID] = value;
  }

  public Data getAlternateData() {
    return this.alternateData;
  }

  public void setAlternateData(Data alternateData) {
    this.alternateData = alternateData;
  }

  /** Returns true if field alternateData is set (has been assigned a value) and false otherwise */
  public boolean isSetAlternateData() {
    return this.alternateData != null;
  }

  public void setAlternateDataIsSet(boolean value) {
    if (!value) {
      this.alternateData = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Resource)
      return this.equals((Resource) that);
    return false;
  }

  public boolean equals(Resource that) {
    if (that == null)
      return false;

    boolean this_present_guid = this.isSetGuid();
    boolean that_present_guid = that.isSetGuid();
    // Every field follows the same rule. If both sides are unset they match, if only one side is
    // set the objects are unequal, and if both are set the values are compared. For example, a
    // Resource with width set to 0 and one with width unset are unequal, even though both getWidth
    // calls return 0.
    if (this_present_guid || that_present_guid) {
      if (!(this_present_guid && that_present_guid))
        return false;
      if (!this.guid.equals(that.guid))
        return false;
    }

    boolean this_present_noteGuid = this.isSetNoteGuid();
    boolean that_present_noteGuid = that.isSetNoteGuid();
    if (this_present_noteGuid || that_present_noteGuid) {
      if (!(this_present_noteGuid && that_present_noteGuid))
        return false;
      if (!this.noteGuid.equals(that.noteGuid))
        return false;
    }

    boolean this_present_mime = this.isSetMime();
    boolean that_present_mime = that.isSetMime();
    if (this_present_mime || that_present_mime) {
      if (!(this_present_mime && that_present_mime))
        return false;
      if (!this.mime.equals(that.mime))
        return false;
    }

    boolean this_present_data = this.isSetData();
    boolean that_present_data = that.isSetData();
    if (this_present_data || that_present_data) {
      if (!(this_present_data && that_present_data))
        return false;
      // Nested structs are compared with their own equals method, not by reference.
      if (!this.data.equals(that.data))
        return false;
    }

    boolean this_present_width = this.isSetWidth();
    boolean that_present_width = that.isSetWidth();
    if (this_present_width || that_present_width) {
      if (!(this_present_width && that_present_width))
        return false;
      // Primitives are compared by value, and only after both flags are known to be set.
      if (this.width != that.width)
        return false;
    }

    boolean this_present_height = this.isSetHeight();
    boolean that_present_height = that.isSetHeight();
    if (this_present_height || that_present_height) {
      if (!(this_present_height && that_present_height))
        return false;
      if (this.height != that.height)
        return false;
    }

    boolean this_present_duration = this.isSetDuration();
    boolean that_present_duration = that.isSetDuration();
    if (this_present_duration || that_present_duration) {
      if (!(this_present_duration && that_present_duration))
        return false;
      if (this.duration != that.duration)
        return false;
    }

    boolean this_present_recognition = this.isSetRecognition();
    boolean that_present_recognition = that.isSetRecognition();
    if (this_present_recognition || that_present_recognition) {
      if (!(this_present_recognition && that_present_recognition))
        return false;
      if (!this.recognition.equals(that.recognition))
        return false;
    }

    boolean this_present_attributes = this.isSetAttributes();
    boolean that_present_attributes = that.isSetAttributes();
    if (this_present_attributes || that_present_attributes) {
      if (!(this_present_attributes && that_present_attributes))
        return false;
      if (!this.attributes.equals(that.attributes))
        return false;
    }

    boolean this_present_updateSequenceNum = this.isSetUpdateSequenceNum();
    boolean that_present_updateSequenceNum = that.isSetUpdateSequenceNum();
    if (this_present_updateSequenceNum || that_present_updateSequenceNum) {
      if (!(this_present_updateSequenceNum && that_present_updateSequenceNum))
        return false;
      if (this.updateSequenceNum != that.updateSequenceNum)
        return false;
    }

    boolean this_present_alternateData = this.isSetAlternateData();
    boolean that_present_alternateData = that.isSetAlternateData();
    if (this_present_alternateData || that_present_alternateData) {
      if (!(this_present_alternateData && that_present_alternateData))
        return false;
      if (!this.alternateData.equals(that.alternateData))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every Resource returns the same hash. This agrees with equals, since equal objects share it,
    // but it puts all instances into one bucket of a hash-based collection.
    return 0;
  }

  /**
   * Fills fields from the stream without clearing them first. Any field absent from the input
   * keeps the value and set flag it had before the call, so only reading into a fresh instance
   * yields exactly the stream's fields.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      // Fields may arrive in any order. The loop dispatches on each field's id until it reaches
      // the STOP field.
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // GUID
          // A known id that arrives with the wrong wire type is skipped rather than rejected, and
          // guid stays unchanged.
          if (field.type == TType.STRING) {
            this.guid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // NOTE_GUID
          if (field.type == TType.STRING) {
            this.noteGuid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // MIME
          if (field.type == TType.STRING) {
            this.mime = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // DATA
          // The fresh Data reads its own nested struct, consuming input through that struct's stop
          // marker before this loop continues.
          if (field.type == TType.STRUCT) {
            Data _s22 = new Data();
            _s22.read(iprot);
            this.data = _s22;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // WIDTH
          if (field.type == TType.I16) {
            this.width = iprot.readI16();
            // The explicit flag is needed because assigning the primitive alone would not make
            // isSetWidth return true.
            setWidthIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // HEIGHT
          if (field.type == TType.I16) {
            this.height = iprot.readI16();
            setHeightIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // DURATION
          if (field.type == TType.I16) {
            this.duration = iprot.readI16();
            setDurationIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // RECOGNITION
          if (field.type == TType.STRUCT) {
            Data _s23 = new Data();
            _s23.read(iprot);
            this.recognition = _s23;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // ATTRIBUTES
          if (field.type == TType.STRUCT) {
            ResourceAttributes _s24 = new ResourceAttributes();
            _s24.read(iprot);
            this.attributes = _s24;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // UPDATE_SEQUENCE_NUM
          // updateSequenceNum is 32-bit on the wire, while width, height and duration are 16-bit.
          // An I16 value arriving under id 10 is therefore skipped.
          if (field.type == TType.I32) {
            this.updateSequenceNum = iprot.readI32();
            setUpdateSequenceNumIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // ALTERNATE_DATA
          if (field.type == TType.STRUCT) {
            Data _s25 = new Data();
            _s25.read(iprot);
            this.alternateData = _s25;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Ids outside 1 to 11 are skipped whole, so input that carries extra fields still reads.
          TProtocolUtil.skip(iprot, field.type);
      }
      // Every field, whether read or skipped, is closed before the next readFieldBegin.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    // Fields are written in id order, each only when its isSet method returns true, so unset
    // fields take no space on the wire.
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetNoteGuid()) {
      oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
      oprot.writeString(this.noteGuid);
      oprot.writeFieldEnd();
    }
    if (isSetMime()) {
      oprot.writeFieldBegin(MIME_FIELD_DESC);
      oprot.writeString(this.mime);
      oprot.writeFieldEnd();
    }
    if (isSetData()) {
      oprot.writeFieldBegin(DATA_FIELD_DESC);
      // The nested struct writes its own begin, fields and stop marker inside this field's
      // framing.
      this.data.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetWidth()) {
      oprot.writeFieldBegin(WIDTH_FIELD_DESC);
      oprot.writeI16(this.width);
      oprot.writeFieldEnd();
    }
    if (isSetHeight()) {
      oprot.writeFieldBegin(HEIGHT_FIELD_DESC);
      oprot.writeI16(this.height);
      oprot.writeFieldEnd();
    }
    if (isSetDuration()) {
      oprot.writeFieldBegin(DURATION_FIELD_DESC);
      oprot.writeI16(this.duration);
      oprot.writeFieldEnd();
    }
    if (isSetRecognition()) {
      oprot.writeFieldBegin(RECOGNITION_FIELD_DESC);
      this.recognition.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetAttributes()) {
      oprot.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
      this.attributes.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetAlternateData()) {
      oprot.writeFieldBegin(ALTERNATE_DATA_FIELD_DESC);
      this.alternateData.write(oprot);
      oprot.writeFieldEnd();
    }
    // read's loop breaks only on this STOP field, so omitting it would leave a reader consuming
    // past the struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
