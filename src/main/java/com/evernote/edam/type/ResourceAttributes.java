/*
 * Holds optional metadata about a resource and moves it to and from a Thrift protocol stream.
 * String and map fields count as present when non-null. The long, double and boolean fields keep
 * their presence in a separate flag array, which their setters raise. read fills fields from the
 * stream by id and marks primitive ones present, and write emits only present fields. equals
 * compares presence and then the values of present fields, so read, write and equals agree on
 * which fields matter.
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
 * Optional descriptive data of a resource.
 */
public class ResourceAttributes implements TBase<ResourceAttributes> {
  public static final TStruct STRUCT_DESC = new TStruct("ResourceAttributes");

  /**
   * Each descriptor pairs a field name with its wire type and numeric id. write sends these, and
   * each id must match a case label in read, or that value would be skipped when read back.
   */
  public static final TField SOURCE_URL_FIELD_DESC = new TField("sourceURL", TType.STRING, (short) 1);
  public static final TField TIMESTAMP_FIELD_DESC = new TField("timestamp", TType.I64, (short) 2);
  public static final TField LATITUDE_FIELD_DESC = new TField("latitude", TType.DOUBLE, (short) 3);
  public static final TField LONGITUDE_FIELD_DESC = new TField("longitude", TType.DOUBLE, (short) 4);
  public static final TField ALTITUDE_FIELD_DESC = new TField("altitude", TType.DOUBLE, (short) 5);
  public static final TField CAMERA_MAKE_FIELD_DESC = new TField("cameraMake", TType.STRING, (short) 6);
  public static final TField CAMERA_MODEL_FIELD_DESC = new TField("cameraModel", TType.STRING, (short) 7);
  public static final TField FILE_NAME_FIELD_DESC = new TField("fileName", TType.STRING, (short) 8);
  public static final TField ATTACHMENT_FIELD_DESC = new TField("attachment", TType.BOOL, (short) 9);
  public static final TField APPLICATION_DATA_FIELD_DESC = new TField("applicationData", TType.STRUCT, (short) 10);
  public static final TField RECO_TYPE_FIELD_DESC = new TField("recoType", TType.STRING, (short) 11);

  /**
   * Reference fields use null to mean absent and have no slot in the isset array.
   */
  private String sourceURL;
  /**
   * Primitive fields can't be null, so their presence lives in __isset_vector. An unset field
   * still holds its last value, or the default 0 or false.
   */
  private long timestamp;
  private double latitude;
  private double longitude;
  private double altitude;
  private String cameraMake;
  private String cameraModel;
  private String fileName;
  private boolean attachment;
  private LazyMap applicationData;
  private String recoType;

  // isset id assignments
  private static final int __TIMESTAMP_ISSET_ID = 0;
  private static final int __LATITUDE_ISSET_ID = 1;
  private static final int __LONGITUDE_ISSET_ID = 2;
  private static final int __ALTITUDE_ISSET_ID = 3;
  private static final int __ATTACHMENT_ISSET_ID = 4;
  /**
   * Holds one flag per primitive field, indexed by the __*_ISSET_ID constants. Its length of 5
   * must stay above the highest id, 4, or a sixth primitive field would throw
   * ArrayIndexOutOfBoundsException.
   */
  private boolean[] __isset_vector = new boolean[5];

  public ResourceAttributes() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public ResourceAttributes(ResourceAttributes other) {
    // Copies the presence flags first so primitive fields keep the same set or unset state. The
    // primitive values are then copied whatever their flags, and equals and write ignore the unset
    // ones.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Strings are immutable, so both objects can hold the same instance.
    if (other.isSetSourceURL()) {
      this.sourceURL = other.sourceURL;
    }
    this.timestamp = other.timestamp;
    this.latitude = other.latitude;
    this.longitude = other.longitude;
    this.altitude = other.altitude;
    if (other.isSetCameraMake()) {
      this.cameraMake = other.cameraMake;
    }
    if (other.isSetCameraModel()) {
      this.cameraModel = other.cameraModel;
    }
    if (other.isSetFileName()) {
      this.fileName = other.fileName;
    }
    this.attachment = other.attachment;
    if (other.isSetApplicationData()) {
      // Builds a new LazyMap from the other's, so the copy holds its own LazyMap instance rather
      // than the other's.
      this.applicationData = new LazyMap(other.applicationData);
    }
    if (other.isSetRecoType()) {
      this.recoType = other.recoType;
    }
  }

  public String getSourceURL() {
    return this.sourceURL;
  }

  /**
   * Passing null here marks sourceURL absent, the same as setSourceURLIsSet(false).
   */
  public void setSourceURL(String sourceURL) {
    this.sourceURL = sourceURL;
  }

  /** Returns true if field sourceURL is set (has been assigned a value) and false otherwise */
  public boolean isSetSourceURL() {
    // Presence is derived from null alone, so an empty string still counts as set and is written
    // and compared.
    return this.sourceURL != null;
  }

  /**
   * Only false has an effect, and it clears the value to null. A string can't be marked present
   * without a value, so true does nothing.
   */
  public void setSourceURLIsSet(boolean value) {
    if (!value) {
      this.sourceURL = null;
    }
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
    // Raising the flag is what makes write send the value and equals compare it. Assigning the
    // field without it would leave the value invisible to both.
    setTimestampIsSet(true);
  }

  /** Returns true if field timestamp is set (has been assigned a value) and false otherwise */
  public boolean isSetTimestamp() {
    return __isset_vector[__TIMESTAMP_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored number but hides it. For example, after setTimestamp(5)
   * then setTimestampIsSet(false), getTimestamp still returns 5, yet write omits field 2 and
   * equals ignores it.
   */
  public void setTimestampIsSet(boolean value) {
    __isset_vector[__TIMESTAMP_ISSET_ID] = value;
  }

  public double getLatitude() {
    return this.latitude;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
    setLatitudeIsSet(true);
  }

  /** Returns true if field latitude is set (has been assigned a value) and false otherwise */
  public boolean isSetLatitude() {
    return __isset_vector[__LATITUDE_ISSET_ID];
  }

  public void setLatitudeIsSet(boolean value) {
    __isset_vector[__LATITUDE_ISSET_ID] = value;
  }

  public double getLongitude() {
    return this.longitude;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
    setLongitudeIsSet(true);
  }

  /** Returns true if field longitude is set (has been assigned a value) and false otherwise */
  public boolean isSetLongitude() {
    return __isset_vector[__LONGITUDE_ISSET_ID];
  }

  public void setLongitudeIsSet(boolean value) {
    __isset_vector[__LONGITUDE_ISSET_ID] = value;
  }

  public double getAltitude() {
    return this.altitude;
  }

  public void setAltitude(double altitude) {
    this.altitude = altitude;
    setAltitudeIsSet(true);
  }

  /** Returns true if field altitude is set (has been assigned a value) and false otherwise */
  public boolean isSetAltitude() {
    return __isset_vector[__ALTITUDE_ISSET_ID];
  }

  public void setAltitudeIsSet(boolean value) {
    __isset_vector[__ALTITUDE_ISSET_ID] = value;
  }

  public String getCameraMake() {
    return this.cameraMake;
  }

  public void setCameraMake(String cameraMake) {
    this.cameraMake = cameraMake;
  }

  /** Returns true if field cameraMake is set (has been assigned a value) and false otherwise */
  public boolean isSetCameraMake() {
    return this.cameraMake != null;
  }

  public void setCameraMakeIsSet(boolean value) {
    if (!value) {
      this.cameraMake = null;
    }
  }

  public String getCameraModel() {
    return this.cameraModel;
  }

  public void setCameraModel(String cameraModel) {
    this.cameraModel = cameraModel;
  }

  /** Returns true if field cameraModel is set (has been assigned a value) and false otherwise */
  public boolean isSetCameraModel() {
    return this.cameraModel != null;
  }

  public void setCameraModelIsSet(boolean value) {
    if (!value) {
      this.cameraModel = null;
    }
  }

  public String getFileName() {
    return this.fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /** Returns true if field fileName is set (has been assigned a value) and false otherwise */
  public boolean isSetFileName() {
    return this.fileName != null;
  }

  public void setFileNameIsSet(boolean value) {
    if (!value) {
      this.fileName = null;
    }
  }

  public boolean isAttachment() {
    return this.attachment;
  }

  public void setAttachment(boolean attachment) {
    this.attachment = attachment;
    setAttachmentIsSet(true);
  }

  /** Returns true if field attachment is set (has been assigned a value) and false otherwise */
  public boolean isSetAttachment() {
    return __isset_vector[__ATTACHMENT_ISSET_ID];
  }

  public void setAttachmentIsSet(boolean value) {
    __isset_vector[__ATTACHMENT_ISSET_ID] = value;
  }

  /**
   * Returns the held map reference itself, so changes made through it show in this object.
   */
  public LazyMap getApplicationData() {
    return this.applicationData;
  }

  public void setApplicationData(LazyMap applicationData) {
    this.applicationData = applicationData;
  }

  /** Returns true if field applicationData is set (has been assigned a value) and false otherwise */
  public boolean isSetApplicationData() {
    return this.applicationData != null;
  }

  public void setApplicationDataIsSet(boolean value) {
    if (!value) {
      this.applicationData = null;
    }
  }

  public String getRecoType() {
    return this.recoType;
  }

  public void setRecoType(String recoType) {
    this.recoType = recoType;
  }

  /** Returns true if field recoType is set (has been assigned a value) and false otherwise */
  public boolean isSetRecoType() {
    return this.recoType != null;
  }

  public void setRecoTypeIsSet(boolean value) {
    if (!value) {
      this.recoType = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // Any ResourceAttributes, including a subclass, goes to the typed overload; every other type
    // is unequal.
    if (that instanceof ResourceAttributes)
      return this.equals((ResourceAttributes) that);
    return false;
  }

  public boolean equals(ResourceAttributes that) {
    if (that == null)
      return false;

    // For each field, if neither side has it the field is skipped, and if only one side has it the
    // objects differ. Values are compared only when both sides have the field. For example, an
    // object given setFileName(null) equals one that never set fileName, since both report it
    // absent.
    boolean this_present_sourceURL = this.isSetSourceURL();
    boolean that_present_sourceURL = that.isSetSourceURL();
    if (this_present_sourceURL || that_present_sourceURL) {
      if (!(this_present_sourceURL && that_present_sourceURL))
        return false;
      // Both sides were just confirmed non-null, so this call can't meet a null sourceURL.
      if (!this.sourceURL.equals(that.sourceURL))
        return false;
    }

    boolean this_present_timestamp = this.isSetTimestamp();
    boolean that_present_timestamp = that.isSetTimestamp();
    if (this_present_timestamp || that_present_timestamp) {
      if (!(this_present_timestamp && that_present_timestamp))
        return false;
      if (this.timestamp != that.timestamp)
        return false;
    }

    boolean this_present_latitude = this.isSetLatitude();
    boolean that_present_latitude = that.isSetLatitude();
    if (this_present_latitude || that_present_latitude) {
      if (!(this_present_latitude && that_present_latitude))
        return false;
      // Doubles are compared with !=, so a NaN latitude on both sides makes the objects unequal,
      // while 0.0 and -0.0 count as equal.
      if (this.latitude != that.latitude)
        return false;
    }

    boolean this_present_longitude = this.isSetLongitude();
    boolean that_present_longitude = that.isSetLongitude();
    if (this_present_longitude || that_present_longitude) {
      if (!(this_present_longitude && that_present_longitude))
        return false;
      if (this.longitude != that.longitude)
        return false;
    }

    boolean this_present_altitude = this.isSetAltitude();
    boolean that_present_altitude = that.isSetAltitude();
    if (this_present_altitude || that_present_altitude) {
      if (!(this_present_altitude && that_present_altitude))
        return false;
      if (this.altitude != that.altitude)
        return false;
    }

    boolean this_present_cameraMake = this.isSetCameraMake();
    boolean that_present_cameraMake = that.isSetCameraMake();
    if (this_present_cameraMake || that_present_cameraMake) {
      if (!(this_present_cameraMake && that_present_cameraMake))
        return false;
      if (!this.cameraMake.equals(that.cameraMake))
        return false;
    }

    boolean this_present_cameraModel = this.isSetCameraModel();
    boolean that_present_cameraModel = that.isSetCameraModel();
    if (this_present_cameraModel || that_present_cameraModel) {
      if (!(this_present_cameraModel && that_present_cameraModel))
        return false;
      if (!this.cameraModel.equals(that.cameraModel))
        return false;
    }

    boolean this_present_fileName = this.isSetFileName();
    boolean that_present_fileName = that.isSetFileName();
    if (this_present_fileName || that_present_fileName) {
      if (!(this_present_fileName && that_present_fileName))
        return false;
      if (!this.fileName.equals(that.fileName))
        return false;
    }

    boolean this_present_attachment = this.isSetAttachment();
    boolean that_present_attachment = that.isSetAttachment();
    if (this_present_attachment || that_present_attachment) {
      if (!(this_present_attachment && that_present_attachment))
        return false;
      if (this.attachment != that.attachment)
        return false;
    }

    boolean this_present_applicationData = this.isSetApplicationData();
    boolean that_present_applicationData = that.isSetApplicationData();
    if (this_present_applicationData || that_present_applicationData) {
      if (!(this_present_applicationData && that_present_applicationData))
        return false;
      // Content comparison rests on LazyMap's own equals.
      if (!this.applicationData.equals(that.applicationData))
        return false;
    }

    boolean this_present_recoType = this.isSetRecoType();
    boolean that_present_recoType = that.isSetRecoType();
    if (this_present_recoType || that_present_recoType) {
      if (!(this_present_recoType && that_present_recoType))
        return false;
      if (!this.recoType.equals(that.recoType))
        return false;
    }

    return true;
  }

  /**
   * Every instance returns the same hash, which agrees with equals because equal objects always
   * get equal hashes.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields until the STOP marker and assigns each by id. Fields absent from the stream keep
   * whatever this object already held, so reading into a reused instance mixes old and new values.
   * Nothing checks that any field arrived.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // STOP ends the struct. write always emits it before writeStructEnd, so this loop ends for
      // data this class produced.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // SOURCE_URL
          // A known id arriving with an unexpected wire type is skipped, not misread. For example,
          // field 1 sent as I64 leaves sourceURL unchanged.
          if (field.type == TType.STRING) {
            this.sourceURL = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // TIMESTAMP
          if (field.type == TType.I64) {
            this.timestamp = iprot.readI64();
            // The flag must be raised here because the direct assignment above bypasses
            // setTimestamp.
            setTimestampIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // LATITUDE
          if (field.type == TType.DOUBLE) {
            this.latitude = iprot.readDouble();
            setLatitudeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // LONGITUDE
          if (field.type == TType.DOUBLE) {
            this.longitude = iprot.readDouble();
            setLongitudeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // ALTITUDE
          if (field.type == TType.DOUBLE) {
            this.altitude = iprot.readDouble();
            setAltitudeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // CAMERA_MAKE
          if (field.type == TType.STRING) {
            this.cameraMake = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // CAMERA_MODEL
          if (field.type == TType.STRING) {
            this.cameraModel = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // FILE_NAME
          if (field.type == TType.STRING) {
            this.fileName = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // ATTACHMENT
          if (field.type == TType.BOOL) {
            this.attachment = iprot.readBool();
            setAttachmentIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // APPLICATION_DATA
          if (field.type == TType.STRUCT) {
            // The nested struct is read into a fresh LazyMap and assigned only afterwards, so a
            // read that throws leaves the previous applicationData in place.
            LazyMap _s21 = new LazyMap();
            _s21.read(iprot);
            this.applicationData = _s21;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // RECO_TYPE
          if (field.type == TType.STRING) {
            this.recoType = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped whole, so a stream with extra fields can still be read.
          TProtocolUtil.skip(iprot, field.type);
      }
      // Runs after every field, skipped or not, to keep the begin and end calls paired for the
      // protocol.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Emits present fields in ascending id order and omits absent ones instead of writing defaults.
   * An object with nothing set produces only the struct wrapper and a STOP marker.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetSourceURL()) {
      oprot.writeFieldBegin(SOURCE_URL_FIELD_DESC);
      oprot.writeString(this.sourceURL);
      oprot.writeFieldEnd();
    }
    if (isSetTimestamp()) {
      oprot.writeFieldBegin(TIMESTAMP_FIELD_DESC);
      oprot.writeI64(this.timestamp);
      oprot.writeFieldEnd();
    }
    if (isSetLatitude()) {
      oprot.writeFieldBegin(LATITUDE_FIELD_DESC);
      oprot.writeDouble(this.latitude);
      oprot.writeFieldEnd();
    }
    if (isSetLongitude()) {
      oprot.writeFieldBegin(LONGITUDE_FIELD_DESC);
      oprot.writeDouble(this.longitude);
      oprot.writeFieldEnd();
    }
    if (isSetAltitude()) {
      oprot.writeFieldBegin(ALTITUDE_FIELD_DESC);
      oprot.writeDouble(this.altitude);
      oprot.writeFieldEnd();
    }
    if (isSetCameraMake()) {
      oprot.writeFieldBegin(CAMERA_MAKE_FIELD_DESC);
      oprot.writeString(this.cameraMake);
      oprot.writeFieldEnd();
    }
    if (isSetCameraModel()) {
      oprot.writeFieldBegin(CAMERA_MODEL_FIELD_DESC);
      oprot.writeString(this.cameraModel);
      oprot.writeFieldEnd();
    }
    if (isSetFileName()) {
      oprot.writeFieldBegin(FILE_NAME_FIELD_DESC);
      oprot.writeString(this.fileName);
      oprot.writeFieldEnd();
    }
    if (isSetAttachment()) {
      oprot.writeFieldBegin(ATTACHMENT_FIELD_DESC);
      oprot.writeBool(this.attachment);
      oprot.writeFieldEnd();
    }
    if (isSetApplicationData()) {
      oprot.writeFieldBegin(APPLICATION_DATA_FIELD_DESC);
      // The nested map writes its own struct framing between this field's begin and end.
      this.applicationData.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetRecoType()) {
      oprot.writeFieldBegin(RECO_TYPE_FIELD_DESC);
      oprot.writeString(this.recoType);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
