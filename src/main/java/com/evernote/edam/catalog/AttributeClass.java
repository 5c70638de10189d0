/*
 * Holds one typed attribute class for catalog items and moves it to and from a Thrift protocol
 * stream. Each of its five fields is tracked as present or absent. The label and classType object
 * fields count as present when non-null. The three primitive fields each use one bit in a shared
 * BitSet, which the setters, read and the copy constructor keep in step with the value. read fills
 * fields by numeric field id, write emits only present fields followed by a stop marker, and
 * equals compares only fields that either side has set.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A class used to provide typed values on catalog items: its identifier,
 * label, visibility, selectability and value type.
 */
@SuppressWarnings({ "unused" })
public class AttributeClass implements TBase<AttributeClass> {

  // isset id assignments
  public static final int __ID_ISSET_ID = 0;

  // Each primitive field owns one bit index in the presence BitSet, and the BitSet is sized for
  // indices 0 through 2.
  public static final int __VISIBLE_ISSET_ID = 1;

  public static final int __SELECTABLE_ISSET_ID = 2;

  public static final TStruct STRUCT_DESC = new TStruct("AttributeClass");

  // The short in each descriptor is the field id that read switches on, and the TType is the wire
  // type read expects; a mismatch on either makes read skip the field.
  public static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);

  public static final TField LABEL_FIELD_DESC = new TField("label", TType.STRING, (short) 2);

  public static final TField VISIBLE_FIELD_DESC = new TField("visible", TType.BOOL, (short) 3);

  public static final TField SELECTABLE_FIELD_DESC = new TField("selectable", TType.BOOL, (short) 4);

  public static final TField CLASS_TYPE_FIELD_DESC = new TField("classType", TType.I32, (short) 5);

  /**
   * The integer identifier for the class. 
   */
  private int id;

  /**
   * The human-readable label for this attribute class. 
   */
  private String label;

  /**
   * Indicates whether this attribute is to be displayed 
   */
  private boolean visible;

  /**
   * Indicates whether this attribute is a grouping from which only a single
   * sub-attribute should be chosen. 
   */
  private boolean selectable;

  /**
   * The type of attribute that this class represents. 
   * 
   * @see AttributeClassType
   */
  private AttributeClassType classType;

  /**
   * Indicates which fields are set.
   */
  private java.util.BitSet __isset_bit_vector = new java.util.BitSet(3);

  // Starts with every field unset: object fields are null and all presence bits are clear, so
  // write emits only the stop marker.
  public AttributeClass() {
  }

  // A field is compared only when at least one side has it set, and then both must have it set
  // with equal values; a primitive whose bit is clear is ignored whatever it holds. For example,
  // an object given setId(5) then setIdIsSet(false) still matches a fresh object on id.
  public boolean equals(Object obj) {
    if (!(obj instanceof AttributeClass)) return false;
    if (this == obj) return true;
    AttributeClass that = (AttributeClass) obj;

    boolean this_present_id = this.isSetId();
    boolean that_present_id = that.isSetId();
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id)) return false;
      if (!(this.id == that.id)) return false;
    }

    boolean this_present_label = true && (this.label != null);
    boolean that_present_label = true && (that.label != null);
    if (this_present_label || that_present_label) {
      if (!(this_present_label && that_present_label)) return false;
      if (!(this.label.equals(that.label))) return false;
    }

    boolean this_present_visible = this.isSetVisible();
    boolean that_present_visible = that.isSetVisible();
    if (this_present_visible || that_present_visible) {
      if (!(this_present_visible && that_present_visible)) return false;
      if (!(this.visible == that.visible)) return false;
    }

    boolean this_present_selectable = this.isSetSelectable();
    boolean that_present_selectable = that.isSetSelectable();
    if (this_present_selectable || that_present_selectable) {
      if (!(this_present_selectable && that_present_selectable)) return false;
      if (!(this.selectable == that.selectable)) return false;
    }

    boolean this_present_classType = true && (this.classType != null);
    boolean that_present_classType = true && (that.classType != null);
    if (this_present_classType || that_present_classType) {
      if (!(this_present_classType && that_present_classType)) return false;
      if (!(this.classType.equals(that.classType))) return false;
    }

    return true;
  }

  // A constant hash stays consistent with equals for any combination of set fields, so equal
  // objects always share a hash code.
  public int hashCode() {
    return 0;
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
    setIdIsSet(true);
  }

  /** Returns true if field id is set (has been assigned a value) and false otherwise */
  public boolean isSetId() {
    return __isset_bit_vector.get(__ID_ISSET_ID);
  }

  // Clearing the bit leaves the stored id in place, so getId still returns it while write skips it
  // and equals ignores it.
  public void setIdIsSet(boolean value) {
    __isset_bit_vector.set(__ID_ISSET_ID, value);
  }

  public String getLabel() {
    return this.label;
  }

  // Label has no presence bit, so passing null here makes the field unset for isSetLabel, write
  // and equals.
  public void setLabel(String label) {
    this.label = label;
  }

  /** Returns true if field label is set (has been assigned a value) and false otherwise */
  public boolean isSetLabel() {
    return this.label != null;
  }

  // Passing true has no effect, because label presence comes only from a non-null value; passing
  // false nulls it.
  public void setLabelIsSet(boolean value) {
    if (!value) {
      this.label = null;
    }
  }

  public boolean isVisible() {
    return this.visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    setVisibleIsSet(true);
  }

  /** Returns true if field visible is set (has been assigned a value) and false otherwise */
  public boolean isSetVisible() {
    return __isset_bit_vector.get(__VISIBLE_ISSET_ID);
  }

  public void setVisibleIsSet(boolean value) {
    __isset_bit_vector.set(__VISIBLE_ISSET_ID, value);
  }

  public boolean isSelectable() {
    return this.selectable;
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
    setSelectableIsSet(true);
  }

  /** Returns true if field selectable is set (has been assigned a value) and false otherwise */
  public boolean isSetSelectable() {
    return __isset_bit_vector.get(__SELECTABLE_ISSET_ID);
  }

  public void setSelectableIsSet(boolean value) {
    __isset_bit_vector.set(__SELECTABLE_ISSET_ID, value);
  }

  public AttributeClassType getClassType() {
    return this.classType;
  }

  public void setClassType(AttributeClassType classType) {
    this.classType = classType;
  }

  /** Returns true if field classType is set (has been assigned a value) and false otherwise */
  public boolean isSetClassType() {
    return this.classType != null;
  }

  public void setClassTypeIsSet(boolean value) {
    if (!value) {
      this.classType = null;
    }
  }

  // Reads fields until the stop marker, in whatever order they arrive. A field with an unknown id,
  // or whose wire type differs from the expected one, is skipped and leaves this object unchanged.
  // Nothing is reset first, so fields absent from the stream keep their current values.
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
        case 1:
          if (field.type == TType.I32) {
            this.id = iprot.readI32();
            setIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            this.label = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.BOOL) {
            this.visible = iprot.readBool();
            setVisibleIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.BOOL) {
            this.selectable = iprot.readBool();
            setSelectableIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.I32) {
            // findByValue yields null for numbers outside 0 to 8, so a wire value of 9 leaves
            // classType null, which then counts as unset and is dropped by write.
            this.classType = AttributeClassType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  // Writes only fields that report as set, in field-id order, then the stop marker that read needs
  // to end its loop.
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeI32(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetLabel()) {
      oprot.writeFieldBegin(LABEL_FIELD_DESC);
      oprot.writeString(this.label);
      oprot.writeFieldEnd();
    }
    if (isSetVisible()) {
      oprot.writeFieldBegin(VISIBLE_FIELD_DESC);
      oprot.writeBool(this.visible);
      oprot.writeFieldEnd();
    }
    if (isSetSelectable()) {
      oprot.writeFieldBegin(SELECTABLE_FIELD_DESC);
      oprot.writeBool(this.selectable);
      oprot.writeFieldEnd();
    }
    if (isSetClassType()) {
      oprot.writeFieldBegin(CLASS_TYPE_FIELD_DESC);
      // The enum is sent as its integer, the same number findByValue maps back when reading.
      oprot.writeI32(this.classType.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Copy constructor
   */
  public AttributeClass(AttributeClass other) {
    // Clearing and then OR-ing reproduces the other object's presence bits exactly, so the
    // primitive values copied below keep the same set status whether or not they were set; the
    // label string and classType constant are shared by reference.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    this.id = other.id;


    if (other.isSetLabel()) {
      this.label = other.label;
    }


    this.visible = other.visible;


    this.selectable = other.selectable;


    if (other.isSetClassType()) {
      this.classType = other.classType;
    }

  }

}
