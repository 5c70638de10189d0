/*
 * Holds one catalog image record and moves it to and from a Thrift protocol. read fills fields
 * from a stream by field id, and write emits only the fields that are set, in id order, ending
 * with a stop marker. The object fields url, fallback and label count as set when non-null. The
 * width, height and scale fields use flags in __isset_vector, since an int or double has no null.
 * equals and write go through the isSet methods, and the copy constructor copies the flags along
 * with the values.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class Image implements TBase<Image>{
  
  /**
   * Positions of the width, height and scale flags in __isset_vector. The accessors below index
   * the array with the literals 0, 1 and 2, which match these constants, so changing a constant
   * alone does not move a flag.
   */
  public static final int __HEIGHT_ISSET_ID = 1;
  public static final int __SCALE_ISSET_ID = 2;
  public static final TStruct STRUCT_DESC = new TStruct("Image");
  /**
   * Each descriptor pairs a wire name and type with the field id that read switches on. If the id
   * or type here differs from the case in read, a written field is dispatched to a different case
   * or skipped when read back.
   */
  public static final TField URL_FIELD_DESC = new TField("url", TType.STRING, (short)1);
  public static final TField WIDTH_FIELD_DESC = new TField("width", TType.I32, (short)2);
  public static final TField HEIGHT_FIELD_DESC = new TField("height", TType.I32, (short)3);
  public static final TField SCALE_FIELD_DESC = new TField("scale", TType.DOUBLE, (short)4);
  public static final TField FALLBACK_FIELD_DESC = new TField("fallback", TType.STRING, (short)5);
  public static final TField LABEL_FIELD_DESC = new TField("label", TType.I32, (short)6);
  public static final int __WIDTH_ISSET_ID = 0;
  // Set flags for the primitive fields width, height and scale
  private boolean[] __isset_vector;
  private String url;
  private int width;
  private int height;
  private double scale;
  private String fallback;
  private ImageLabel label;
  
  public Image()
  {
    // One flag per primitive field, all false at first, so a fresh Image writes no width, height
    // or scale.
    __isset_vector=new boolean[3];
  }
  
  /**
   * A field only takes part when at least one side has it set. If just one side has it, the images
   * differ; if neither does, the field is not compared, so two fresh Images are equal.
   */
  public boolean equals(Object other)
  {
    if (!(other instanceof Image)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    Image image = (Image)other;
    boolean thisSetUrl = isSetUrl();
    boolean thatSetUrl = image.isSetUrl();
    if ((thisSetUrl) || (thatSetUrl))
    {
      if ((!thisSetUrl) || (!thatSetUrl)) {
        return false;
      }
      if (!this.url.equals(image.url)) {
        return false;
      }
    }
    boolean thisSetWidth = isSetWidth();
    boolean thatSetWidth = image.isSetWidth();
    if ((thisSetWidth) || (thatSetWidth))
    {
      if ((!thisSetWidth) || (!thatSetWidth)) {
        return false;
      }
      if (this.width != image.width) {
        return false;
      }
    }
    boolean thisSetHeight = isSetHeight();
    boolean thatSetHeight = image.isSetHeight();
    if ((thisSetHeight) || (thatSetHeight))
    {
      if ((!thisSetHeight) || (!thatSetHeight)) {
        return false;
      }
      if (this.height != image.height) {
        return false;
      }
    }
    boolean thisSetScale = isSetScale();
    boolean thatSetScale = image.isSetScale();
    if ((thisSetScale) || (thatSetScale))
    {
      if ((!thisSetScale) || (!thatSetScale)) {
        return false;
      }
      // Plain double comparison: two NaN scales count as different, while 0.0 and -0.0 count as
      // equal.
      if (this.scale != image.scale) {
        return false;
      }
    }
    boolean thisSetFallback = isSetFallback();
    boolean thatSetFallback = image.isSetFallback();
    if ((thisSetFallback) || (thatSetFallback))
    {
      if ((!thisSetFallback) || (!thatSetFallback)) {
        return false;
      }
      if (!this.fallback.equals(image.fallback)) {
        return false;
      }
    }
    boolean thisSetLabel = isSetLabel();
    boolean thatSetLabel = image.isSetLabel();
    if ((thisSetLabel) || (thatSetLabel))
    {
      if ((!thisSetLabel) || (!thatSetLabel)) {
        return false;
      }
      if (!this.label.equals(image.label)) {
        return false;
      }
    }
    return true;
  }
  
  public String getFallback()
  {
    return this.fallback;
  }
  
  public int getHeight()
  {
    return this.height;
  }
  
  public ImageLabel getLabel()
  {
    return this.label;
  }
  
  public double getScale()
  {
    return this.scale;
  }
  
  public String getUrl()
  {
    return this.url;
  }
  
  public int getWidth()
  {
    return this.width;
  }
  
  /**
   * Every Image hashes to 0, which keeps hashCode consistent with equals whatever fields are set.
   */
  public int hashCode()
  {
    return 0;
  }
  
  public boolean isSetFallback()
  {
    return this.fallback != null;
  }
  
  public boolean isSetHeight()
  {
    return this.__isset_vector[1];
  }
  
  public boolean isSetLabel()
  {
    return this.label != null;
  }
  
  public boolean isSetScale()
  {
    return this.__isset_vector[2];
  }
  
  public boolean isSetUrl()
  {
    return this.url != null;
  }
  
  public boolean isSetWidth()
  {
    return this.__isset_vector[0];
  }
  
  /**
   * Reads fields until the STOP marker and assigns only those present, so fields already set on
   * this object and absent from the stream keep their old values and flags. A field with an
   * unknown id or a mismatched wire type is skipped rather than failing.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP)
      {
        protocol.readStructEnd();
        return;
      }
      switch (field.id)
      {
      default: 
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 1: 
        if (field.type == TType.STRING)
        {
          this.url = protocol.readString();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2: 
        if (field.type == TType.I32)
        {
          this.width = protocol.readI32();
          setWidthIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3: 
        if (field.type == TType.I32)
        {
          this.height = protocol.readI32();
          setHeightIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 4: 
        if (field.type == TType.DOUBLE)
        {
          this.scale = protocol.readDouble();
          setScaleIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 5: 
        if (field.type == TType.STRING)
        {
          this.fallback = protocol.readString();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 6: 
        if (field.type == TType.I32) {
          // A number that findByValue does not know yields null, which leaves the label unset, so
          // a later write omits it; for example, a wire value of 9 reads as no label at all.
          this.label = ImageLabel.findByValue(protocol.readI32());
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      }
      protocol.readFieldEnd();
    }
  }
  
  public void setFallback(String fallback)
  {
    this.fallback = fallback;
  }
  
  /**
   * For object fields, set means non-null: passing false clears the value, while passing true does
   * nothing, and a value comes only from setFallback.
   */
  public void setFallbackIsSet(boolean value)
  {
    if (!value) {
      this.fallback = null;
    }
  }
  
  public void setHeight(int height)
  {
    this.height = height;
    setHeightIsSet(true);
  }
  
  /**
   * Changes only the flag and leaves the stored height in place. getHeight still returns that
   * height after the flag is cleared, but write and equals then ignore it.
   */
  public void setHeightIsSet(boolean value)
  {
    this.__isset_vector[1] = value;
  }
  
  public void setLabel(ImageLabel label)
  {
    this.label = label;
  }
  
  public void setLabelIsSet(boolean value)
  {
    if (!value) {
      this.label = null;
    }
  }
  
  public void setScale(double scale)
  {
    this.scale = scale;
    setScaleIsSet(true);
  }
  
  public void setScaleIsSet(boolean value)
  {
    this.__isset_vector[2] = value;
  }
  
  public void setUrl(String url)
  {
    this.url = url;
  }
  
  public void setUrlIsSet(boolean value)
  {
    if (!value) {
      this.url = null;
    }
  }
  
  public void setWidth(int width)
  {
    this.width = width;
    setWidthIsSet(true);
  }
  
  public void setWidthIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }
  
  /**
   * Fields go out in id order, 1 through 6, each only if its isSet method is true. label is
   * written as its numeric value, which read maps back through findByValue.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetUrl())
    {
      protocol.writeFieldBegin(URL_FIELD_DESC);
      protocol.writeString(this.url);
      protocol.writeFieldEnd();
    }
    if (isSetWidth())
    {
      protocol.writeFieldBegin(WIDTH_FIELD_DESC);
      protocol.writeI32(this.width);
      protocol.writeFieldEnd();
    }
    if (isSetHeight())
    {
      protocol.writeFieldBegin(HEIGHT_FIELD_DESC);
      protocol.writeI32(this.height);
      protocol.writeFieldEnd();
    }
    if (isSetScale())
    {
      protocol.writeFieldBegin(SCALE_FIELD_DESC);
      protocol.writeDouble(this.scale);
      protocol.writeFieldEnd();
    }
    if (isSetFallback())
    {
      protocol.writeFieldBegin(FALLBACK_FIELD_DESC);
      protocol.writeString(this.fallback);
      protocol.writeFieldEnd();
    }
    if (isSetLabel())
    {
      protocol.writeFieldBegin(LABEL_FIELD_DESC);
      protocol.writeI32(this.label.getValue());
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
  
  /**
   * Copies the flags first, then the values. The three primitives are copied unconditionally, and
   * the copied flags decide whether they count. Strings and the label enum are shared rather than
   * duplicated, and other must not be null.
   */
  public Image(Image other)
  {
    this();
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetUrl()) {
      this.url = other.url;
    }
    this.width = other.width;
    this.height = other.height;
    this.scale = other.scale;
    if (other.isSetFallback()) {
      this.fallback = other.fallback;
    }
    if (other.isSetLabel()) {
      this.label = other.label;
    }
  }
}
