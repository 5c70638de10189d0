/*
 * Holds one promotion status as a Thrift struct with a required integer id and six optional
 * strings, and reads and writes it through a TProtocol. A string counts as present when it is
 * non-null, while id presence is a separate flag in __isset_vector because an int cannot be null.
 * read fills the fields from the wire and then calls validate. write calls validate before
 * emitting anything, so a struct whose id was never set cannot be serialized. equals and the copy
 * constructor both rely on the same presence checks.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MarketingPromotionStatusComponent
  implements TBase<MarketingPromotionStatusComponent>
{
  /**
   * These descriptors give each field's wire name, type and numeric id (1 to 7) for write; read
   * matches incoming fields by numeric id and type only, not by name.
   */
  public static final TField BUTTON_TXT_FIELD_DESC = new TField("buttonTxt", TType.STRING, (short)3);
  public static final TField BUTTON_URL_FIELD_DESC = new TField("buttonUrl", TType.STRING, (short)4);
  /**
   * Index of the id flag in __isset_vector; isSetId and setIdIsSet use the literal 0 for the same
   * slot.
   */
  public static final int __ID_ISSET_ID = 0;
  public static final TField HEADER_PIC_URL_FIELD_DESC = new TField("headerPicUrl", TType.STRING, (short)5);
  public static final TField HEADER_PIC_X2_URL_FIELD_DESC = new TField("headerPicX2Url", TType.STRING, (short)6);
  public static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short)1);
  public static final TField PROMOTION_DESC_FIELD_DESC = new TField("promotionDesc", TType.STRING, (short)7);
  public static final TField STATUS_TXT_FIELD_DESC = new TField("statusTxt", TType.STRING, (short)2);
  public static final TStruct STRUCT_DESC = new TStruct("MarketingPromotionStatusComponent");
  private String buttonTxt;
  private String buttonUrl;
  private String headerPicUrl;
  private String headerPicX2Url;
  private int id;
  /**
   * One slot, for id only, because id is primitive and cannot use null to mean unset.
   */
  private boolean[] __isset_vector = new boolean[1];
  private String promotionDesc;
  private String statusTxt;

  public MarketingPromotionStatusComponent()
  {
  }

  /**
   * Marking id as set here lets validate pass without a separate setId call.
   */
  public MarketingPromotionStatusComponent(int id)
  {
    this();
    this.id = id;
    setIdIsSet(true);
  }

  /**
   * other must not be null, since its flag array is read first; sharing the String references is
   * enough because Java strings are immutable.
   */
  public MarketingPromotionStatusComponent(MarketingPromotionStatusComponent other)
  {
    boolean[] otherIsset = other.__isset_vector;
    System.arraycopy(otherIsset, 0, this.__isset_vector, 0, otherIsset.length);
    this.id = other.id;
    if (other.isSetStatusTxt())
      this.statusTxt = other.statusTxt;
    if (other.isSetButtonTxt())
      this.buttonTxt = other.buttonTxt;
    if (other.isSetButtonUrl())
      this.buttonUrl = other.buttonUrl;
    if (other.isSetHeaderPicUrl())
      this.headerPicUrl = other.headerPicUrl;
    if (other.isSetHeaderPicX2Url())
      this.headerPicX2Url = other.headerPicX2Url;
    if (other.isSetPromotionDesc())
      this.promotionDesc = other.promotionDesc;
  }

  /**
   * id is compared by value whatever its set flag says. A string present on one side and absent on
   * the other makes the objects unequal, while both absent counts as a match; for example, ids 5
   * and 5 with statusTxt "a" and null give false.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof MarketingPromotionStatusComponent))
      return false;
    if (this == obj)
      return true;
    MarketingPromotionStatusComponent other = (MarketingPromotionStatusComponent)obj;
    if (this.id != other.id)
      return false;
    boolean thisPresent = isSetStatusTxt();
    boolean thatPresent = other.isSetStatusTxt();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent))
        return false;
      if (!this.statusTxt.equals(other.statusTxt))
        return false;
    }
    thisPresent = isSetButtonTxt();
    thatPresent = other.isSetButtonTxt();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent))
        return false;
      if (!this.buttonTxt.equals(other.buttonTxt))
        return false;
    }
    thisPresent = isSetButtonUrl();
    thatPresent = other.isSetButtonUrl();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent))
        return false;
      if (!this.buttonUrl.equals(other.buttonUrl))
        return false;
    }
    thisPresent = isSetHeaderPicUrl();
    thatPresent = other.isSetHeaderPicUrl();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent))
        return false;
      if (!this.headerPicUrl.equals(other.headerPicUrl))
        return false;
    }
    thisPresent = isSetHeaderPicX2Url();
    thatPresent = other.isSetHeaderPicX2Url();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent))
        return false;
      if (!this.headerPicX2Url.equals(other.headerPicX2Url))
        return false;
    }
    thisPresent = isSetPromotionDesc();
    thatPresent = other.isSetPromotionDesc();
    if ((thisPresent) || (thatPresent))
    {
      if ((!thisPresent) || (!thatPresent))
        return false;
      if (!this.promotionDesc.equals(other.promotionDesc))
        return false;
    }
    return true;
  }

  public String getButtonTxt()
  {
    return this.buttonTxt;
  }

  public String getButtonUrl()
  {
    return this.buttonUrl;
  }

  public String getHeaderPicUrl()
  {
    return this.headerPicUrl;
  }

  public String getHeaderPicX2Url()
  {
    return this.headerPicX2Url;
  }

  public int getId()
  {
    return this.id;
  }

  public String getPromotionDesc()
  {
    return this.promotionDesc;
  }

  public String getStatusTxt()
  {
    return this.statusTxt;
  }

  /**
   * Every instance returns 0, so objects that equals accepts always share a hash code.
   */
  public int hashCode()
  {
    return 0;
  }

  public boolean isSetButtonTxt()
  {
    return this.buttonTxt != null;
  }

  public boolean isSetButtonUrl()
  {
    return this.buttonUrl != null;
  }

  public boolean isSetHeaderPicUrl()
  {
    return this.headerPicUrl != null;
  }

  public boolean isSetHeaderPicX2Url()
  {
    return this.headerPicX2Url != null;
  }

  public boolean isSetId()
  {
    return this.__isset_vector[0];
  }

  public boolean isSetPromotionDesc()
  {
    return this.promotionDesc != null;
  }

  public boolean isSetStatusTxt()
  {
    return this.statusTxt != null;
  }

  /**
   * Fields may arrive in any order, and the loop runs until the STOP marker. Fields read here
   * overwrite earlier values, but fields missing from the input keep whatever this object already
   * held, including a previously set id.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP)
      {
        protocol.readStructEnd();
        // validate runs after the whole struct is consumed, so input that lacked field 1 throws
        // only once the stream is positioned past this struct.
        validate();
        return;
      }
      switch (field.id)
      {
      default:
        // Unknown field ids are skipped, so input carrying extra fields still parses.
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 1:
        // A field with id 1 but a type other than I32 is skipped, leaving id and its flag
        // unchanged.
        if (field.type == TType.I32)
        {
          this.id = protocol.readI32();
          setIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2:
        if (field.type == TType.STRING)
          this.statusTxt = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 3:
        if (field.type == TType.STRING)
          this.buttonTxt = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 4:
        if (field.type == TType.STRING)
          this.buttonUrl = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 5:
        if (field.type == TType.STRING)
          this.headerPicUrl = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 6:
        if (field.type == TType.STRING)
          this.headerPicX2Url = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 7:
        if (field.type == TType.STRING)
          this.promotionDesc = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      }
      protocol.readFieldEnd();
    }
  }

  public void setButtonTxt(String buttonTxt)
  {
    this.buttonTxt = buttonTxt;
  }

  /**
   * Passing true does nothing here, because presence follows from the value being non-null; a
   * field only becomes present when its setter is given a non-null string.
   */
  public void setButtonTxtIsSet(boolean value)
  {
    if (!value)
      this.buttonTxt = null;
  }

  public void setButtonUrl(String buttonUrl)
  {
    this.buttonUrl = buttonUrl;
  }

  public void setButtonUrlIsSet(boolean value)
  {
    if (!value)
      this.buttonUrl = null;
  }

  public void setHeaderPicUrl(String headerPicUrl)
  {
    this.headerPicUrl = headerPicUrl;
  }

  public void setHeaderPicUrlIsSet(boolean value)
  {
    if (!value)
      this.headerPicUrl = null;
  }

  public void setHeaderPicX2Url(String headerPicX2Url)
  {
    this.headerPicX2Url = headerPicX2Url;
  }

  public void setHeaderPicX2UrlIsSet(boolean value)
  {
    if (!value)
      this.headerPicX2Url = null;
  }

  /**
   * Setting the value also raises the flag, so id 0 written through here counts as present.
   */
  public void setId(int id)
  {
    this.id = id;
    setIdIsSet(true);
  }

  /**
   * Clearing the flag leaves the stored id in place, but validate and therefore write will reject
   * the struct until the flag is raised again.
   */
  public void setIdIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }

  public void setPromotionDesc(String promotionDesc)
  {
    this.promotionDesc = promotionDesc;
  }

  public void setPromotionDescIsSet(boolean value)
  {
    if (!value)
      this.promotionDesc = null;
  }

  public void setStatusTxt(String statusTxt)
  {
    this.statusTxt = statusTxt;
  }

  public void setStatusTxtIsSet(boolean value)
  {
    if (!value)
      this.statusTxt = null;
  }

  /**
   * Only id is required; any of the six strings may be null.
   */
  public void validate()
    throws TException
  {
    if (!isSetId())
      throw new TProtocolException("Required field 'id' is unset! Struct:" + toString());
  }

  /**
   * id is always written first, then each present string in ascending field id order (2 to 7).
   * Absent strings are left out entirely rather than written as empty values.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    validate();
    protocol.writeStructBegin(STRUCT_DESC);
    protocol.writeFieldBegin(ID_FIELD_DESC);
    protocol.writeI32(this.id);
    protocol.writeFieldEnd();
    if (isSetStatusTxt())
    {
      protocol.writeFieldBegin(STATUS_TXT_FIELD_DESC);
      protocol.writeString(this.statusTxt);
      protocol.writeFieldEnd();
    }
    if (isSetButtonTxt())
    {
      protocol.writeFieldBegin(BUTTON_TXT_FIELD_DESC);
      protocol.writeString(this.buttonTxt);
      protocol.writeFieldEnd();
    }
    if (isSetButtonUrl())
    {
      protocol.writeFieldBegin(BUTTON_URL_FIELD_DESC);
      protocol.writeString(this.buttonUrl);
      protocol.writeFieldEnd();
    }
    if (isSetHeaderPicUrl())
    {
      protocol.writeFieldBegin(HEADER_PIC_URL_FIELD_DESC);
      protocol.writeString(this.headerPicUrl);
      protocol.writeFieldEnd();
    }
    if (isSetHeaderPicX2Url())
    {
      protocol.writeFieldBegin(HEADER_PIC_X2_URL_FIELD_DESC);
      protocol.writeString(this.headerPicX2Url);
      protocol.writeFieldEnd();
    }
    if (isSetPromotionDesc())
    {
      protocol.writeFieldBegin(PROMOTION_DESC_FIELD_DESC);
      protocol.writeString(this.promotionDesc);
      protocol.writeFieldEnd();
    }
    // The stop marker is what ends the loop in read on the receiving side.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
