/*
 * Holds a text style made of typeface, size and color, and reads and writes it through a Thrift
 * protocol. Typeface and color count as present when non-null, while the primitive size needs one
 * BitSet bit that setSize, read and the copy constructor keep in step with the value. read fills
 * fields by id and skips anything unknown or mistyped. write sends only present fields followed by
 * a stop marker, and equals compares only fields that either side has set.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

@SuppressWarnings({ "unused" })
public class CarouselTextStyle implements TBase<CarouselTextStyle> {

  // isset id assignments
  public static final int __SIZE_ISSET_ID = 0;

  public static final TStruct STRUCT_DESC = new TStruct("CarouselTextStyle");

  // Field ids 1 to 3 are what read switches on, and a field is read only when its wire type
  // matches the one declared here; otherwise it is skipped.
  public static final TField TYPEFACE_FIELD_DESC = new TField("typeface", TType.I32, (short) 1);

  public static final TField SIZE_FIELD_DESC = new TField("size", TType.DOUBLE, (short) 2);

  public static final TField COLOR_FIELD_DESC = new TField("color", TType.STRING, (short) 3);

  // Typeface and color have no presence bit, so null means unset.
  private TextTypeface typeface;

  private double size;

  private String color;

  /**
   * Indicates which fields are set.
   */
  private java.util.BitSet __isset_bit_vector = new java.util.BitSet(1);

  public CarouselTextStyle() {
  }

  // A field counts only when set on at least one side, and then it must be set on both with equal
  // values; a size whose bit is clear is ignored.
  public boolean equals(Object obj) {
    if (!(obj instanceof CarouselTextStyle)) return false;
    if (this == obj) return true;
    CarouselTextStyle that = (CarouselTextStyle) obj;

    boolean this_present_typeface = true && (this.typeface != null);
    boolean that_present_typeface = true && (that.typeface != null);
    if (this_present_typeface || that_present_typeface) {
      if (!(this_present_typeface && that_present_typeface)) return false;
      if (!(this.typeface.equals(that.typeface))) return false;
    }

    boolean this_present_size = this.isSetSize();
    boolean that_present_size = that.isSetSize();
    if (this_present_size || that_present_size) {
      if (!(this_present_size && that_present_size)) return false;
      // Sizes are compared with ==, so a NaN size never matches itself and 0.0 matches -0.0.
      if (!(this.size == that.size)) return false;
    }

    boolean this_present_color = true && (this.color != null);
    boolean that_present_color = true && (that.color != null);
    if (this_present_color || that_present_color) {
      if (!(this_present_color && that_present_color)) return false;
      if (!(this.color.equals(that.color))) return false;
    }

    return true;
  }

  public int hashCode() {
    return 0;
  }

  public TextTypeface getTypeface() {
    return this.typeface;
  }

  public void setTypeface(TextTypeface typeface) {
    this.typeface = typeface;
  }

  /** Returns true if field typeface is set (has been assigned a value) and false otherwise */
  public boolean isSetTypeface() {
    return this.typeface != null;
  }

  // Passing true has no effect, because presence comes from a non-null typeface; only false
  // changes state, by nulling it.
  public void setTypefaceIsSet(boolean value) {
    if (!value) {
      this.typeface = null;
    }
  }

  public double getSize() {
    return this.size;
  }

  public void setSize(double size) {
    this.size = size;
    setSizeIsSet(true);
  }

  /** Returns true if field size is set (has been assigned a value) and false otherwise */
  public boolean isSetSize() {
    return __isset_bit_vector.get(__SIZE_ISSET_ID);
  }

  // Clearing the bit keeps the old size value, which getSize still returns while write and equals
  // ignore it.
  public void setSizeIsSet(boolean value) {
    __isset_bit_vector.set(__SIZE_ISSET_ID, value);
  }

  public String getColor() {
    return this.color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  /** Returns true if field color is set (has been assigned a value) and false otherwise */
  public boolean isSetColor() {
    return this.color != null;
  }

  public void setColorIsSet(boolean value) {
    if (!value) {
      this.color = null;
    }
  }

  // Starts from the current state, so fields missing from the stream are not cleared; unknown ids
  // and mismatched wire types are skipped.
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
            this.typeface = TextTypeface.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.DOUBLE) {
            this.size = iprot.readDouble();
            setSizeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            this.color = iprot.readString();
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

  // A default 0.0 size is sent only after setSize, read or setSizeIsSet(true) has marked it set,
  // because the bit rather than the value decides.
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetTypeface()) {
      oprot.writeFieldBegin(TYPEFACE_FIELD_DESC);
      oprot.writeI32(this.typeface.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetSize()) {
      oprot.writeFieldBegin(SIZE_FIELD_DESC);
      oprot.writeDouble(this.size);
      oprot.writeFieldEnd();
    }
    if (isSetColor()) {
      oprot.writeFieldBegin(COLOR_FIELD_DESC);
      oprot.writeString(this.color);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Copy constructor
   */
  public CarouselTextStyle(CarouselTextStyle other) {
    // Presence bits are copied first so that size, copied below whether set or not, keeps its set
    // status; typeface and color are shared by reference.
    __isset_bit_vector.clear();
    __isset_bit_vector.or(other.__isset_bit_vector);
    if (other.isSetTypeface()) {
      this.typeface = other.typeface;
    }


    this.size = other.size;


    if (other.isSetColor()) {
      this.color = other.color;
    }

  }

}
