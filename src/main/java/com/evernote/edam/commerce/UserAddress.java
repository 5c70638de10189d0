/*
 * Holds one postal address for a user, with a numeric id, text lines, a label, a default flag and
 * a contact phone, and converts it to and from a Thrift protocol. Presence of the two primitive
 * fields, id and defaultAddress, lives in a two-slot boolean vector; every other field is present
 * when non-null. The isSet methods drive equals, the copy constructor and write, so a field that
 * is null or lacks its flag is ignored by all three. Read accepts fields in any order, skips
 * unknown ids or mismatched types, and stops at the stop marker.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class UserAddress implements TBase<UserAddress> {

  /**
   * Counts as present only after setId, read, or setIdIsSet(true) raises its flag.
   */
  private int id;
  private String name;
  private String address1;
  private String address2;
  private String city;
  private String state;
  private String postalCode;
  private String country;
  private UserAddressLabelType label;
  /**
   * Its false default is not the same as absent: write emits it only when the flag at
   * __DEFAULTADDRESS_ISSET_ID is set.
   */
  private boolean defaultAddress;
  private String contactPhone;

  public UserAddress() {
  }

  public int getId() {
    return this.id;
  }

  // Returns true if field id is set (has been assigned a value) and false otherwise
  public boolean isSetId() {
    return __isset_vector[__ID_ISSET_ID];
  }

  public void setId(int id) {
    this.id = id;
    // Raising the flag is what lets write emit the id and equals compare it.
    setIdIsSet(true);
  }

  public void setIdIsSet(boolean __value) {
    __isset_vector[__ID_ISSET_ID] = __value;
  }

  public String getName() {
    return this.name;
  }

  // Returns true if field name is set (has been assigned a value) and false otherwise
  public boolean isSetName() {
    return this.name != null;
  }

  /**
   * Passing null makes the name absent; the same holds for each of the other String setters and
   * the label setter below.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Only false does anything, clearing the name; true has no effect because presence is the
   * non-null value, and the other object fields' IsSet methods work the same way.
   */
  public void setNameIsSet(boolean __value) {
    if (!__value) {
      this.name = null;
    }
  }

  public String getAddress1() {
    return this.address1;
  }

  // Returns true if field address1 is set (has been assigned a value) and false otherwise
  public boolean isSetAddress1() {
    return this.address1 != null;
  }

  public void setAddress1(String address1) {
    this.address1 = address1;
  }

  public void setAddress1IsSet(boolean __value) {
    if (!__value) {
      this.address1 = null;
    }
  }

  public String getAddress2() {
    return this.address2;
  }

  // Returns true if field address2 is set (has been assigned a value) and false otherwise
  public boolean isSetAddress2() {
    return this.address2 != null;
  }

  public void setAddress2(String address2) {
    this.address2 = address2;
  }

  public void setAddress2IsSet(boolean __value) {
    if (!__value) {
      this.address2 = null;
    }
  }

  public String getCity() {
    return this.city;
  }

  // Returns true if field city is set (has been assigned a value) and false otherwise
  public boolean isSetCity() {
    return this.city != null;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public void setCityIsSet(boolean __value) {
    if (!__value) {
      this.city = null;
    }
  }

  public String getState() {
    return this.state;
  }

  // Returns true if field state is set (has been assigned a value) and false otherwise
  public boolean isSetState() {
    return this.state != null;
  }

  public void setState(String state) {
    this.state = state;
  }

  public void setStateIsSet(boolean __value) {
    if (!__value) {
      this.state = null;
    }
  }

  public String getPostalCode() {
    return this.postalCode;
  }

  // Returns true if field postalCode is set (has been assigned a value) and false otherwise
  public boolean isSetPostalCode() {
    return this.postalCode != null;
  }

  public void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }

  public void setPostalCodeIsSet(boolean __value) {
    if (!__value) {
      this.postalCode = null;
    }
  }

  public String getCountry() {
    return this.country;
  }

  // Returns true if field country is set (has been assigned a value) and false otherwise
  public boolean isSetCountry() {
    return this.country != null;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setCountryIsSet(boolean __value) {
    if (!__value) {
      this.country = null;
    }
  }

  public UserAddressLabelType getLabel() {
    return this.label;
  }

  // Returns true if field label is set (has been assigned a value) and false otherwise
  public boolean isSetLabel() {
    return this.label != null;
  }

  public void setLabel(UserAddressLabelType label) {
    this.label = label;
  }

  public void setLabelIsSet(boolean __value) {
    if (!__value) {
      this.label = null;
    }
  }

  public boolean isDefaultAddress() {
    return this.defaultAddress;
  }

  // Returns true if field defaultAddress is set (has been assigned a value) and false otherwise
  public boolean isSetDefaultAddress() {
    return __isset_vector[__DEFAULTADDRESS_ISSET_ID];
  }

  /**
   * Storing false here still marks the field present, so write sends an explicit false.
   */
  public void setDefaultAddress(boolean defaultAddress) {
    this.defaultAddress = defaultAddress;
    setDefaultAddressIsSet(true);
  }

  /**
   * Clearing the flag leaves the stored boolean as it is; the value is only hidden from write and
   * equals.
   */
  public void setDefaultAddressIsSet(boolean __value) {
    __isset_vector[__DEFAULTADDRESS_ISSET_ID] = __value;
  }

  public String getContactPhone() {
    return this.contactPhone;
  }

  // Returns true if field contactPhone is set (has been assigned a value) and false otherwise
  public boolean isSetContactPhone() {
    return this.contactPhone != null;
  }

  public void setContactPhone(String contactPhone) {
    this.contactPhone = contactPhone;
  }

  public void setContactPhoneIsSet(boolean __value) {
    if (!__value) {
      this.contactPhone = null;
    }
  }

  public boolean equals(Object that) {
    if (that == null)
      return false;

    if (that instanceof UserAddress) {
      if (this == that)
        return true;
      UserAddress _that = (UserAddress)that;
      
      // Each field check first requires both sides to agree on presence and compares values only
      // when present; e.g. two objects with no id set are equal on that field even if their stored
      // ids differ.
      if (!(this.isSetId() == _that.isSetId() && (!this.isSetId() || this.id == _that.id)))
        return false;

      // Presence has already matched, so both names are non-null when equals is called.
      if (!(this.isSetName() == _that.isSetName() && (!this.isSetName() || this.name.equals(_that.name))))
        return false;

      if (!(this.isSetAddress1() == _that.isSetAddress1() && (!this.isSetAddress1() || this.address1.equals(_that.address1))))
        return false;

      if (!(this.isSetAddress2() == _that.isSetAddress2() && (!this.isSetAddress2() || this.address2.equals(_that.address2))))
        return false;

      if (!(this.isSetCity() == _that.isSetCity() && (!this.isSetCity() || this.city.equals(_that.city))))
        return false;

      if (!(this.isSetState() == _that.isSetState() && (!this.isSetState() || this.state.equals(_that.state))))
        return false;

      if (!(this.isSetPostalCode() == _that.isSetPostalCode() && (!this.isSetPostalCode() || this.postalCode.equals(_that.postalCode))))
        return false;

      if (!(this.isSetCountry() == _that.isSetCountry() && (!this.isSetCountry() || this.country.equals(_that.country))))
        return false;

      if (!(this.isSetLabel() == _that.isSetLabel() && (!this.isSetLabel() || this.label.equals(_that.label))))
        return false;

      if (!(this.isSetDefaultAddress() == _that.isSetDefaultAddress() && (!this.isSetDefaultAddress() || this.defaultAddress == _that.defaultAddress)))
        return false;

      if (!(this.isSetContactPhone() == _that.isSetContactPhone() && (!this.isSetContactPhone() || this.contactPhone.equals(_that.contactPhone))))
        return false;

      return true;
    }
    return false;
  }

  /**
   * Every object returns the same value, so objects that equals treats as equal always share a
   * hash code.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public UserAddress(UserAddress other) {
    // Field initializers have already created this object's two-slot vector, so the flags copy
    // straight across before the fields.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Primitive fields are copied whether or not their flags are set; the copied flags decide
    // whether they count.
    this.id = other.id;
    if (other.isSetName()) {
      // Strings are shared by reference, and as String objects cannot change, the copy cannot be
      // altered through the source.
      this.name = other.name;
    }
    if (other.isSetAddress1()) {
      this.address1 = other.address1;
    }
    if (other.isSetAddress2()) {
      this.address2 = other.address2;
    }
    if (other.isSetCity()) {
      this.city = other.city;
    }
    if (other.isSetState()) {
      this.state = other.state;
    }
    if (other.isSetPostalCode()) {
      this.postalCode = other.postalCode;
    }
    if (other.isSetCountry()) {
      this.country = other.country;
    }
    if (other.isSetLabel()) {
      // The label reference is shared with the source rather than recreated.
      this.label = other.label;
    }
    this.defaultAddress = other.defaultAddress;
    if (other.isSetContactPhone()) {
      this.contactPhone = other.contactPhone;
    }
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
        case 1:
          // A known id with the wrong wire type is skipped, not read, so the stream stays aligned
          // on the next field header.
          if (field.type == TType.I32) {
            this.id = iprot.readI32();
            setIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            // Strings have no flag to raise; a non-null result is itself the presence marker.
            this.name = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            this.address1 = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.STRING) {
            this.address2 = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.STRING) {
            this.city = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6:
          if (field.type == TType.STRING) {
            this.state = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7:
          if (field.type == TType.STRING) {
            this.postalCode = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8:
          if (field.type == TType.STRING) {
            this.country = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9:
          if (field.type == TType.I32) {
            // The wire value is an i32 turned into an enum by findByValue; whatever it returns is
            // stored, and if that is null the label counts as absent.
            this.label = UserAddressLabelType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10:
          if (field.type == TType.BOOL) {
            this.defaultAddress = iprot.readBool();
            setDefaultAddressIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11:
          if (field.type == TType.STRING) {
            this.contactPhone = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped, so data carrying extra fields can still be read.
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    // Fields go out in id order, each only when present, and are followed by the stop marker that
    // ends read's loop.
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeI32(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetAddress1()) {
      oprot.writeFieldBegin(ADDRESS1_FIELD_DESC);
      oprot.writeString(this.address1);
      oprot.writeFieldEnd();
    }
    if (isSetAddress2()) {
      oprot.writeFieldBegin(ADDRESS2_FIELD_DESC);
      oprot.writeString(this.address2);
      oprot.writeFieldEnd();
    }
    if (isSetCity()) {
      oprot.writeFieldBegin(CITY_FIELD_DESC);
      oprot.writeString(this.city);
      oprot.writeFieldEnd();
    }
    if (isSetState()) {
      oprot.writeFieldBegin(STATE_FIELD_DESC);
      oprot.writeString(this.state);
      oprot.writeFieldEnd();
    }
    if (isSetPostalCode()) {
      oprot.writeFieldBegin(POSTAL_CODE_FIELD_DESC);
      oprot.writeString(this.postalCode);
      oprot.writeFieldEnd();
    }
    if (isSetCountry()) {
      oprot.writeFieldBegin(COUNTRY_FIELD_DESC);
      oprot.writeString(this.country);
      oprot.writeFieldEnd();
    }
    if (isSetLabel()) {
      oprot.writeFieldBegin(LABEL_FIELD_DESC);
      // The enum goes on the wire as its integer value, the reverse of the findByValue lookup in
      // read.
      oprot.writeI32(this.label.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetDefaultAddress()) {
      oprot.writeFieldBegin(DEFAULT_ADDRESS_FIELD_DESC);
      oprot.writeBool(this.defaultAddress);
      oprot.writeFieldEnd();
    }
    if (isSetContactPhone()) {
      oprot.writeFieldBegin(CONTACT_PHONE_FIELD_DESC);
      oprot.writeString(this.contactPhone);
      oprot.writeFieldEnd();
    }
    // The stop marker is written even when no field is present, so an empty struct still reads
    // back as empty.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Slot 0 tracks id and slot 1 tracks defaultAddress; object fields need no slot because null
   * marks them absent.
   */
  private boolean[] __isset_vector = new boolean[2];
  public final static int __ID_ISSET_ID = 0;
  public final static int __DEFAULTADDRESS_ISSET_ID = 1;

  public final static TStruct STRUCT_DESC = new TStruct("UserAddress");
  /**
   * Each descriptor's id and wire type must match the case label and type check for the same field
   * in read; e.g. label is id 9 sent as I32.
   */
  public final static TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
  public final static TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
  public final static TField ADDRESS1_FIELD_DESC = new TField("address1", TType.STRING, (short) 3);
  public final static TField ADDRESS2_FIELD_DESC = new TField("address2", TType.STRING, (short) 4);
  public final static TField CITY_FIELD_DESC = new TField("city", TType.STRING, (short) 5);
  public final static TField STATE_FIELD_DESC = new TField("state", TType.STRING, (short) 6);
  public final static TField POSTAL_CODE_FIELD_DESC = new TField("postalCode", TType.STRING, (short) 7);
  public final static TField COUNTRY_FIELD_DESC = new TField("country", TType.STRING, (short) 8);
  public final static TField LABEL_FIELD_DESC = new TField("label", TType.I32, (short) 9);
  public final static TField DEFAULT_ADDRESS_FIELD_DESC = new TField("defaultAddress", TType.BOOL, (short) 10);
  public final static TField CONTACT_PHONE_FIELD_DESC = new TField("contactPhone", TType.STRING, (short) 11);

}
