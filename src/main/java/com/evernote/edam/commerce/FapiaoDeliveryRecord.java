/*
 * Holds one fapiao delivery record as a Thrift struct: an id, an embedded profile, expense
 * category and delivery status enums, carrier and tracking strings, and created and updated
 * timestamps. Object fields count as set when non-null, but the int field and the two long fields
 * cannot be null, so a three-slot flag array records whether each was assigned. read raises those
 * flags as it decodes the fields, write emits only set fields, and equals compares set-ness before
 * values. No field is required, and neither read nor write validates.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class FapiaoDeliveryRecord
  implements TBase<FapiaoDeliveryRecord>
{
  /**
   * Slot positions of the primitive fields in __isset_vector; the accessors below use the literals
   * 0, 1 and 2 directly, so these constants must match them.
   */
  public static final int __CREATED_ISSET_ID = 1;
  public static final int __ID_ISSET_ID = 0;
  public static final int __UPDATED_ISSET_ID = 2;
  public static final TStruct STRUCT_DESC = new TStruct("FapiaoDeliveryRecord");
  public static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short)1);
  public static final TField FAPIAO_PROFILE_FIELD_DESC = new TField("fapiaoProfile", TType.STRUCT, (short)2);
  public static final TField EXPENSE_CATEGORY_FIELD_DESC = new TField("expenseCategory", TType.I32, (short)3);
  public static final TField STATUS_FIELD_DESC = new TField("status", TType.I32, (short)4);
  public static final TField CARRIER_FIELD_DESC = new TField("carrier", TType.STRING, (short)5);
  public static final TField TRACKING_NUMBER_FIELD_DESC = new TField("trackingNumber", TType.STRING, (short)6);
  public static final TField TRACKING_URL_FIELD_DESC = new TField("trackingUrl", TType.STRING, (short)7);
  public static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short)8);
  public static final TField UPDATED_FIELD_DESC = new TField("updated", TType.I64, (short)9);
  private String carrier;
  private long created;
  private FapiaoExpenseCategory expenseCategory;
  private FapiaoProfile fapiaoProfile;
  private int id;
  private FapiaoDeliveryStatus status;
  private String trackingNumber;
  private String trackingUrl;
  private long updated;
  /**
   * Set flags for id, created and updated; without them a zero value could not be told from an
   * unassigned one, since setId(0) writes id 0 while a fresh record writes no id.
   */
  private boolean[] __isset_vector = new boolean[3];
  
  public FapiaoDeliveryRecord() {}
  
  public FapiaoDeliveryRecord(FapiaoDeliveryRecord other)
  {
    // Copies the flags along with the raw primitive values below, so an unset id copied as 0 stays
    // unset.
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.id = other.id;
    if (other.isSetFapiaoProfile()) {
      // The profile goes through FapiaoProfile's own copy constructor instead of sharing the
      // reference, while enums and strings are assigned directly.
      this.fapiaoProfile = new FapiaoProfile(other.fapiaoProfile);
    }
    if (other.isSetExpenseCategory()) {
      this.expenseCategory = other.expenseCategory;
    }
    if (other.isSetStatus()) {
      this.status = other.status;
    }
    if (other.isSetCarrier()) {
      this.carrier = other.carrier;
    }
    if (other.isSetTrackingNumber()) {
      this.trackingNumber = other.trackingNumber;
    }
    if (other.isSetTrackingUrl()) {
      this.trackingUrl = other.trackingUrl;
    }
    this.created = other.created;
    this.updated = other.updated;
  }
  
  public boolean equals(Object object)
  {
    if (!(object instanceof FapiaoDeliveryRecord)) {
      return false;
    }
    if (this == object) {
      return true;
    }
    FapiaoDeliveryRecord other = (FapiaoDeliveryRecord)object;
    boolean thisSet = isSetId();
    boolean otherSet = other.isSetId();
    // Primitive fields compare by == only when both sides have the flag set, so two records whose
    // unset ids hold different values still count as equal.
    if (((thisSet) || (otherSet)) && ((!thisSet) || (!otherSet) || (this.id != other.id))) {
      return false;
    }
    thisSet = isSetFapiaoProfile();
    otherSet = other.isSetFapiaoProfile();
    if (((thisSet) || (otherSet)) && ((!thisSet) || (!otherSet) || (!this.fapiaoProfile.equals(other.fapiaoProfile)))) {
      return false;
    }
    thisSet = isSetExpenseCategory();
    otherSet = other.isSetExpenseCategory();
    if (((thisSet) || (otherSet)) && ((!thisSet) || (!otherSet) || (!this.expenseCategory.equals(other.expenseCategory)))) {
      return false;
    }
    thisSet = isSetStatus();
    otherSet = other.isSetStatus();
    if (((thisSet) || (otherSet)) && ((!thisSet) || (!otherSet) || (!this.status.equals(other.status)))) {
      return false;
    }
    thisSet = isSetCarrier();
    otherSet = other.isSetCarrier();
    if (((thisSet) || (otherSet)) && ((!thisSet) || (!otherSet) || (!this.carrier.equals(other.carrier)))) {
      return false;
    }
    thisSet = isSetTrackingNumber();
    otherSet = other.isSetTrackingNumber();
    if (((thisSet) || (otherSet)) && ((!thisSet) || (!otherSet) || (!this.trackingNumber.equals(other.trackingNumber)))) {
      return false;
    }
    thisSet = isSetTrackingUrl();
    otherSet = other.isSetTrackingUrl();
    if (((thisSet) || (otherSet)) && ((!thisSet) || (!otherSet) || (!this.trackingUrl.equals(other.trackingUrl)))) {
      return false;
    }
    thisSet = isSetCreated();
    otherSet = other.isSetCreated();
    if (((thisSet) || (otherSet)) && ((!thisSet) || (!otherSet) || (this.created != other.created))) {
      return false;
    }
    thisSet = isSetUpdated();
    otherSet = other.isSetUpdated();
    return (!((thisSet) || (otherSet))) || ((thisSet) && (otherSet) && (this.updated == other.updated));
  }
  
  public String getCarrier()
  {
    return this.carrier;
  }
  
  public long getCreated()
  {
    return this.created;
  }
  
  public FapiaoExpenseCategory getExpenseCategory()
  {
    return this.expenseCategory;
  }
  
  public FapiaoProfile getFapiaoProfile()
  {
    return this.fapiaoProfile;
  }
  
  public int getId()
  {
    return this.id;
  }
  
  public FapiaoDeliveryStatus getStatus()
  {
    return this.status;
  }
  
  public String getTrackingNumber()
  {
    return this.trackingNumber;
  }
  
  public String getTrackingUrl()
  {
    return this.trackingUrl;
  }
  
  public long getUpdated()
  {
    return this.updated;
  }
  
  public int hashCode()
  {
    // Returns 0 for every instance, which stays consistent with equals.
    return 0;
  }
  
  public boolean isSetCarrier()
  {
    return this.carrier != null;
  }
  
  /**
   * Reports the flag, not the value: after setCreatedIsSet(false) the old timestamp remains and
   * getCreated still returns it, but this reports false and write omits it.
   */
  public boolean isSetCreated()
  {
    return this.__isset_vector[1];
  }
  
  public boolean isSetExpenseCategory()
  {
    return this.expenseCategory != null;
  }
  
  public boolean isSetFapiaoProfile()
  {
    return this.fapiaoProfile != null;
  }
  
  public boolean isSetId()
  {
    return this.__isset_vector[0];
  }
  
  public boolean isSetStatus()
  {
    return this.status != null;
  }
  
  public boolean isSetTrackingNumber()
  {
    return this.trackingNumber != null;
  }
  
  public boolean isSetTrackingUrl()
  {
    return this.trackingUrl != null;
  }
  
  public boolean isSetUpdated()
  {
    return this.__isset_vector[2];
  }
  
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      // Reads until STOP in any field order; unknown ids and wrong wire types are skipped, and
      // fields absent from the stream keep whatever the object already held.
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
      default: 
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 1: 
        if (field.type == TType.I32)
        {
          this.id = protocol.readI32();
          // Raises the id flag; without it, write and equals would treat the decoded id as absent.
          setIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2: 
        if (field.type == TType.STRUCT)
        {
          // Builds a fresh profile and fills it through its own read, which consumes the nested
          // struct.
          this.fapiaoProfile = new FapiaoProfile();
          this.fapiaoProfile.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3: 
        if (field.type == TType.I32) {
          // A code outside 1 to 6, such as 7, gives null from findByValue, which leaves the
          // category unset so that write omits it.
          this.expenseCategory = FapiaoExpenseCategory.findByValue(protocol.readI32());
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 4: 
        if (field.type == TType.I32) {
          // If findByValue returns null, status stays unset and write omits it.
          this.status = FapiaoDeliveryStatus.findByValue(protocol.readI32());
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 5: 
        if (field.type == TType.STRING) {
          this.carrier = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 6: 
        if (field.type == TType.STRING) {
          this.trackingNumber = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 7: 
        if (field.type == TType.STRING) {
          this.trackingUrl = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 8: 
        if (field.type == TType.I64)
        {
          this.created = protocol.readI64();
          // Like id, the timestamps need their flags raised, or the decoded values would be
          // dropped on the next write.
          setCreatedIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 9: 
        if (field.type == TType.I64)
        {
          this.updated = protocol.readI64();
          setUpdatedIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }
  
  public void setCarrier(String carrier)
  {
    this.carrier = carrier;
  }
  
  /**
   * Only false changes anything: string and enum fields are set exactly when non-null, so true
   * cannot mark a null field as present.
   */
  public void setCarrierIsSet(boolean value)
  {
    if (!value) {
      this.carrier = null;
    }
  }
  
  public void setCreated(long created)
  {
    this.created = created;
    // Assigning through the setter always raises the flag, even for 0, so the value will be
    // written.
    setCreatedIsSet(true);
  }
  
  public void setCreatedIsSet(boolean value)
  {
    this.__isset_vector[1] = value;
  }
  
  public void setExpenseCategory(FapiaoExpenseCategory expenseCategory)
  {
    this.expenseCategory = expenseCategory;
  }
  
  public void setExpenseCategoryIsSet(boolean value)
  {
    if (!value) {
      this.expenseCategory = null;
    }
  }
  
  public void setFapiaoProfile(FapiaoProfile fapiaoProfile)
  {
    this.fapiaoProfile = fapiaoProfile;
  }
  
  public void setFapiaoProfileIsSet(boolean value)
  {
    if (!value) {
      this.fapiaoProfile = null;
    }
  }
  
  public void setId(int id)
  {
    this.id = id;
    setIdIsSet(true);
  }
  
  public void setIdIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }
  
  public void setStatus(FapiaoDeliveryStatus status)
  {
    this.status = status;
  }
  
  public void setStatusIsSet(boolean value)
  {
    if (!value) {
      this.status = null;
    }
  }
  
  public void setTrackingNumber(String trackingNumber)
  {
    this.trackingNumber = trackingNumber;
  }
  
  public void setTrackingNumberIsSet(boolean value)
  {
    if (!value) {
      this.trackingNumber = null;
    }
  }
  
  public void setTrackingUrl(String trackingUrl)
  {
    this.trackingUrl = trackingUrl;
  }
  
  public void setTrackingUrlIsSet(boolean value)
  {
    if (!value) {
      this.trackingUrl = null;
    }
  }
  
  public void setUpdated(long updated)
  {
    this.updated = updated;
    setUpdatedIsSet(true);
  }
  
  public void setUpdatedIsSet(boolean value)
  {
    this.__isset_vector[2] = value;
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    // Emits only the set fields, in id order 1 to 9, then STOP; a record with nothing set writes
    // an empty struct.
    if (isSetId())
    {
      protocol.writeFieldBegin(ID_FIELD_DESC);
      protocol.writeI32(this.id);
      protocol.writeFieldEnd();
    }
    if (isSetFapiaoProfile())
    {
      protocol.writeFieldBegin(FAPIAO_PROFILE_FIELD_DESC);
      // The profile serializes itself between this field's begin and end markers.
      this.fapiaoProfile.write(protocol);
      protocol.writeFieldEnd();
    }
    if (isSetExpenseCategory())
    {
      protocol.writeFieldBegin(EXPENSE_CATEGORY_FIELD_DESC);
      protocol.writeI32(this.expenseCategory.getValue());
      protocol.writeFieldEnd();
    }
    if (isSetStatus())
    {
      protocol.writeFieldBegin(STATUS_FIELD_DESC);
      protocol.writeI32(this.status.getValue());
      protocol.writeFieldEnd();
    }
    if (isSetCarrier())
    {
      protocol.writeFieldBegin(CARRIER_FIELD_DESC);
      protocol.writeString(this.carrier);
      protocol.writeFieldEnd();
    }
    if (isSetTrackingNumber())
    {
      protocol.writeFieldBegin(TRACKING_NUMBER_FIELD_DESC);
      protocol.writeString(this.trackingNumber);
      protocol.writeFieldEnd();
    }
    if (isSetTrackingUrl())
    {
      protocol.writeFieldBegin(TRACKING_URL_FIELD_DESC);
      protocol.writeString(this.trackingUrl);
      protocol.writeFieldEnd();
    }
    if (isSetCreated())
    {
      protocol.writeFieldBegin(CREATED_FIELD_DESC);
      protocol.writeI64(this.created);
      protocol.writeFieldEnd();
    }
    if (isSetUpdated())
    {
      protocol.writeFieldBegin(UPDATED_FIELD_DESC);
      protocol.writeI64(this.updated);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
