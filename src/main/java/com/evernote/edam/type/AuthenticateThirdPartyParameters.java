/*
 * Bundles a user id, a third-party type code, a consumer key and secret, and a device identifier
 * and description into a Thrift struct that read() parses from a TProtocol and write() serializes.
 * Object fields count as set when non-null. The int userId cannot be null, so it keeps its set
 * state in a one-slot boolean array. Unlike the other fields, userId is always written and is
 * compared in equals() by value alone, so its flag affects only isSetUserId() and what read() and
 * the setters record. Instances come from the empty constructor, the six-argument one that marks
 * userId set, or the copy constructor.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class AuthenticateThirdPartyParameters implements TBase<AuthenticateThirdPartyParameters>  {
  /**
   * This is the index of userId's flag in __isset_vector, which has exactly one slot.
   */
  public static final int __USERID_ISSET_ID = 0;
  public static final TStruct STRUCT_DESC = new TStruct("AuthenticateThirdPartyParameters");
  /**
   * Ids 1 to 6 are what read() dispatches on; data arriving under any other id is skipped.
   */
  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)1);
  public static final TField THIRD_PARTY_TYPE_FIELD_DESC = new TField("thirdPartyType", TType.I32, (short)2);
  public static final TField CONSUMER_KEY_FIELD_DESC = new TField("consumerKey", TType.STRING, (short)3);
  public static final TField CONSUMER_SECRET_FIELD_DESC = new TField("consumerSecret", TType.STRING, (short)4);
  public static final TField DEVICE_IDENTIFIER_FIELD_DESC = new TField("deviceIdentifier", TType.STRING, (short)5);
  public static final TField DEVICE_DESCRIPTION_FIELD_DESC = new TField("deviceDescription", TType.STRING, (short)6);

  /**
   * Only userId needs a flag, since a default 0 cannot be told apart from a real 0.
   */
  private boolean[] __isset_vector = new boolean[1];
  private int userId;
  private ThirdPartyType thirdPartyType;
  private String consumerKey;
  private String consumerSecret;
  private String deviceIdentifier;
  private String deviceDescription;

  public int getUserId() {
    return this.userId;
  }


  /**
   * This raises the flag as well, so setUserId(0) counts as set.
   */
  public void setUserId(int userId) {
    this.userId = userId;
    setUserIdIsSet(true);
  }


  public boolean isSetUserId() {
    return this.__isset_vector[__USERID_ISSET_ID];
  }


  /**
   * Clearing the flag leaves the int in place; write() still sends it and equals() still compares
   * it.
   */
  public void setUserIdIsSet(boolean __value) {
    this.__isset_vector[__USERID_ISSET_ID] = __value;
  }

  public ThirdPartyType getThirdPartyType() {
    return this.thirdPartyType;
  }


  public void setThirdPartyType(ThirdPartyType thirdPartyType) {
    this.thirdPartyType = thirdPartyType;
  }


  public boolean isSetThirdPartyType() {
    return this.thirdPartyType != null;
  }


  /**
   * true is a no-op; only false clears, by nulling the reference.
   */
  public void setThirdPartyTypeIsSet(boolean __value) {
    if (!__value) {
      this.thirdPartyType = null;
    }
  }

  public String getConsumerKey() {
    return this.consumerKey;
  }


  public void setConsumerKey(String consumerKey) {
    this.consumerKey = consumerKey;
  }


  public boolean isSetConsumerKey() {
    return this.consumerKey != null;
  }


  public void setConsumerKeyIsSet(boolean __value) {
    if (!__value) {
      this.consumerKey = null;
    }
  }

  public String getConsumerSecret() {
    return this.consumerSecret;
  }


  public void setConsumerSecret(String consumerSecret) {
    this.consumerSecret = consumerSecret;
  }


  public boolean isSetConsumerSecret() {
    return this.consumerSecret != null;
  }


  public void setConsumerSecretIsSet(boolean __value) {
    if (!__value) {
      this.consumerSecret = null;
    }
  }

  public String getDeviceIdentifier() {
    return this.deviceIdentifier;
  }


  public void setDeviceIdentifier(String deviceIdentifier) {
    this.deviceIdentifier = deviceIdentifier;
  }


  public boolean isSetDeviceIdentifier() {
    return this.deviceIdentifier != null;
  }


  public void setDeviceIdentifierIsSet(boolean __value) {
    if (!__value) {
      this.deviceIdentifier = null;
    }
  }

  public String getDeviceDescription() {
    return this.deviceDescription;
  }


  public void setDeviceDescription(String deviceDescription) {
    this.deviceDescription = deviceDescription;
  }


  public boolean isSetDeviceDescription() {
    return this.deviceDescription != null;
  }


  public void setDeviceDescriptionIsSet(boolean __value) {
    if (!__value) {
      this.deviceDescription = null;
    }
  }

  public AuthenticateThirdPartyParameters() {
  }


  /**
   * Sets every field in one call. Object arguments may be null, which leaves those fields unset,
   * while userId is flagged set whatever value is passed.
   */
  public AuthenticateThirdPartyParameters(
      int userId,
      ThirdPartyType thirdPartyType,
      String consumerKey,
      String consumerSecret,
      String deviceIdentifier,
      String deviceDescription) {
    this();
    this.userId = userId;
    setUserIdIsSet(true);
    this.thirdPartyType = thirdPartyType;
    this.consumerKey = consumerKey;
    this.consumerSecret = consumerSecret;
    this.deviceIdentifier = deviceIdentifier;
    this.deviceDescription = deviceDescription;
  }


  /**
   * The flags are copied first, then userId unconditionally, then the set object fields by
   * reference; unset ones stay null.
   */
  public AuthenticateThirdPartyParameters(AuthenticateThirdPartyParameters other) {
    boolean[] other__isset_vector = other.__isset_vector;
    System.arraycopy(other__isset_vector, 0, this.__isset_vector, 0,
      other__isset_vector.length);
    this.userId = other.userId;
    if (other.isSetThirdPartyType()) {
      this.thirdPartyType = other.thirdPartyType;
    }
    if (other.isSetConsumerKey()) {
      this.consumerKey = other.consumerKey;
    }
    if (other.isSetConsumerSecret()) {
      this.consumerSecret = other.consumerSecret;
    }
    if (other.isSetDeviceIdentifier()) {
      this.deviceIdentifier = other.deviceIdentifier;
    }
    if (other.isSetDeviceDescription()) {
      this.deviceDescription = other.deviceDescription;
    }
  }

  @Override
  public boolean equals(Object _that) {
    boolean flag = _that instanceof AuthenticateThirdPartyParameters;
    if (!flag) {
      return false;
    }
    if (this == _that) {
      return true;
    }
    AuthenticateThirdPartyParameters other = (AuthenticateThirdPartyParameters) _that;
    // userId is checked before any other field and without looking at either flag. Two objects
    // holding 0, one set and one never set, therefore match on this field.
    flag = userId == other.userId;
    if (!flag) {
      return false;
    }

    // For the remaining fields, both null is a match, one null returns false, and both non-null
    // are compared with equals(). For example, consumerKey null on one side and "abc" on the other
    // gives false.
    boolean isSetThirdPartyType = isSetThirdPartyType();
    flag = other.isSetThirdPartyType();
    if (isSetThirdPartyType || flag) {
      if (!isSetThirdPartyType || !flag) {
      return false;
    }

      flag = thirdPartyType.equals(other.thirdPartyType);
      if (!flag) {
        return false;
      }
    }

    boolean isSetConsumerKey = isSetConsumerKey();
    flag = other.isSetConsumerKey();
    if (isSetConsumerKey || flag) {
      if (!isSetConsumerKey || !flag) {
      return false;
    }

      flag = consumerKey.equals(other.consumerKey);
      if (!flag) {
        return false;
      }
    }

    boolean isSetConsumerSecret = isSetConsumerSecret();
    flag = other.isSetConsumerSecret();
    if (isSetConsumerSecret || flag) {
      if (!isSetConsumerSecret || !flag) {
      return false;
    }

      flag = consumerSecret.equals(other.consumerSecret);
      if (!flag) {
        return false;
      }
    }

    boolean isSetDeviceIdentifier = isSetDeviceIdentifier();
    flag = other.isSetDeviceIdentifier();
    if (isSetDeviceIdentifier || flag) {
      if (!isSetDeviceIdentifier || !flag) {
      return false;
    }

      flag = deviceIdentifier.equals(other.deviceIdentifier);
      if (!flag) {
        return false;
      }
    }

    boolean isSetDeviceDescription = isSetDeviceDescription();
    flag = other.isSetDeviceDescription();
    if (isSetDeviceDescription || flag) {
      if (!isSetDeviceDescription || !flag) {
      return false;
    }

      flag = deviceDescription.equals(other.deviceDescription);
      if (!flag) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    TField field;

    iprot.readStructBegin();


    while (true) {
      field = iprot.readFieldBegin();
      // type 0 marks the end of the struct
      if (field.type == TType.STOP) {
        break;
      }
      // Dispatch is by numeric id. A known id with the wrong wire type is skipped and leaves its
      // field untouched, and nothing is reset before the loop, so fields absent from the stream
      // keep their prior values.
      int n = field.id;
      switch (n) {
          case 1:
            if (field.type == TType.I32) {
              this.userId = iprot.readI32();
              // Without raising the flag here, isSetUserId() would report false after a successful
              // read.
              setUserIdIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            if (field.type == TType.I32) {
              // The I32 code is converted back through ThirdPartyType.findByValue, mirroring
              // getValue() in write().
              this.thirdPartyType = ThirdPartyType.findByValue(iprot.readI32());
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 3:
            if (field.type == TType.STRING) {
              this.consumerKey = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 4:
            if (field.type == TType.STRING) {
              this.consumerSecret = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 5:
            if (field.type == TType.STRING) {
              this.deviceIdentifier = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 6:
            if (field.type == TType.STRING) {
              this.deviceDescription = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
        // Unknown ids are read past by skip, so the next readFieldBegin starts at a field header.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    // userId is written unconditionally, even when its flag is false, so an object whose userId
    // was never set sends 0 as field 1.
    oprot.writeFieldBegin(USER_ID_FIELD_DESC);
    oprot.writeI32(userId);
    oprot.writeFieldEnd();
    // These null checks match the isSet methods, and a null field is simply left out. For example,
    // an object built with only setUserId(7) writes field 1 holding 7, then the stop marker.
    if (this.thirdPartyType != null) {
      oprot.writeFieldBegin(THIRD_PARTY_TYPE_FIELD_DESC);
      oprot.writeI32(thirdPartyType.getValue());
      oprot.writeFieldEnd();
    }
    if (this.consumerKey != null) {
      oprot.writeFieldBegin(CONSUMER_KEY_FIELD_DESC);
      oprot.writeString(consumerKey);
      oprot.writeFieldEnd();
    }
    if (this.consumerSecret != null) {
      oprot.writeFieldBegin(CONSUMER_SECRET_FIELD_DESC);
      oprot.writeString(consumerSecret);
      oprot.writeFieldEnd();
    }
    if (this.deviceIdentifier != null) {
      oprot.writeFieldBegin(DEVICE_IDENTIFIER_FIELD_DESC);
      oprot.writeString(deviceIdentifier);
      oprot.writeFieldEnd();
    }
    if (this.deviceDescription != null) {
      oprot.writeFieldBegin(DEVICE_DESCRIPTION_FIELD_DESC);
      oprot.writeString(deviceDescription);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the reader's field loop, since read() breaks on it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
