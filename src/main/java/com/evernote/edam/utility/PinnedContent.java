/*
 * Holds a record of eight optional fields (a workspace guid, an entity type, guid, uri, title and
 * parent guid, and two service timestamps) and serializes it over a Thrift TProtocol. read decodes
 * fields by id until a STOP marker. write emits only the present fields in id order, then a stop
 * marker. equals checks each field's presence first and its value second. The two long fields
 * record presence in __isset_vector, while the six object fields, including the PinnedEntityType
 * value, count as present when non-null.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class PinnedContent implements TBase<PinnedContent>
{
  /**
   * Names, wire types and ids used by write; read matches ids 1 to 8 through literal case labels,
   * so any change here needs the matching change there.
   */
  public static final TStruct STRUCT_DESC = new TStruct("PinnedContent");
  public static final TField WORKSPACE_GUID_FIELD_DESC = new TField("workspaceGuid", TType.STRING, (short)1);
  public static final TField ENTITY_TYPE_FIELD_DESC = new TField("entityType", TType.I32, (short)2);
  public static final TField ENTITY_GUID_FIELD_DESC = new TField("entityGuid", TType.STRING, (short)3);
  public static final TField ENTITY_URI_FIELD_DESC = new TField("entityUri", TType.STRING, (short)4);
  public static final TField ENTITY_TITLE_FIELD_DESC = new TField("entityTitle", TType.STRING, (short)5);
  public static final TField ENTITY_PARENT_GUID_FIELD_DESC = new TField("entityParentGuid", TType.STRING, (short)6);
  public static final TField SERVICE_CREATED_FIELD_DESC = new TField("serviceCreated", TType.I64, (short)7);
  public static final TField SERVICE_UPDATED_FIELD_DESC = new TField("serviceUpdated", TType.I64, (short)8);
  /**
   * Object-typed fields carry no flag: null means absent, and any non-null value, even an empty
   * string, is written.
   */
  private String workspaceGuid;
  private PinnedEntityType entityType;
  private String entityGuid;
  private String entityUri;
  private String entityTitle;
  private String entityParentGuid;
  /**
   * These default to 0 and their getters return 0 when unset, so isSetServiceCreated and
   * isSetServiceUpdated are the only way to distinguish absence.
   */
  private long serviceCreated;
  private long serviceUpdated;
  /**
   * Flag positions 0 and 1; the isSet and IsSet-setter methods use the literal indices rather than
   * these constants.
   */
  public static final int __SERVICECREATED_ISSET_ID = 0;
  public static final int __SERVICEUPDATED_ISSET_ID = 1;
  private boolean[] __isset_vector = new boolean[2];

  /**
   * Same rule for every field: both absent matches, one absent fails, and values are compared only
   * when both are present. For example, an instance with entityTitle "A" differs from one whose
   * title is null, while two instances with no title and equal other fields are equal. entityType
   * is compared with equals on the enum values.
   */
  public boolean equals(Object that)
  {
    if (!(that instanceof PinnedContent))
      return false;
    if (this == that)
      return true;
    PinnedContent that_PinnedContent = (PinnedContent)that;

    boolean this_present_workspaceGuid = isSetWorkspaceGuid();
    boolean that_present_workspaceGuid = that_PinnedContent.isSetWorkspaceGuid();
    if ((this_present_workspaceGuid) || (that_present_workspaceGuid)) {
      if ((!this_present_workspaceGuid) || (!that_present_workspaceGuid)) return false;
      if (!this.workspaceGuid.equals(that_PinnedContent.workspaceGuid)) return false;
    }

    boolean this_present_entityType = isSetEntityType();
    boolean that_present_entityType = that_PinnedContent.isSetEntityType();
    if ((this_present_entityType) || (that_present_entityType)) {
      if ((!this_present_entityType) || (!that_present_entityType)) return false;
      if (!this.entityType.equals(that_PinnedContent.entityType)) return false;
    }

    boolean this_present_entityGuid = isSetEntityGuid();
    boolean that_present_entityGuid = that_PinnedContent.isSetEntityGuid();
    if ((this_present_entityGuid) || (that_present_entityGuid)) {
      if ((!this_present_entityGuid) || (!that_present_entityGuid)) return false;
      if (!this.entityGuid.equals(that_PinnedContent.entityGuid)) return false;
    }

    boolean this_present_entityUri = isSetEntityUri();
    boolean that_present_entityUri = that_PinnedContent.isSetEntityUri();
    if ((this_present_entityUri) || (that_present_entityUri)) {
      if ((!this_present_entityUri) || (!that_present_entityUri)) return false;
      if (!this.entityUri.equals(that_PinnedContent.entityUri)) return false;
    }

    boolean this_present_entityTitle = isSetEntityTitle();
    boolean that_present_entityTitle = that_PinnedContent.isSetEntityTitle();
    if ((this_present_entityTitle) || (that_present_entityTitle)) {
      if ((!this_present_entityTitle) || (!that_present_entityTitle)) return false;
      if (!this.entityTitle.equals(that_PinnedContent.entityTitle)) return false;
    }

    boolean this_present_entityParentGuid = isSetEntityParentGuid();
    boolean that_present_entityParentGuid = that_PinnedContent.isSetEntityParentGuid();
    if ((this_present_entityParentGuid) || (that_present_entityParentGuid)) {
      if ((!this_present_entityParentGuid) || (!that_present_entityParentGuid)) return false;
      if (!this.entityParentGuid.equals(that_PinnedContent.entityParentGuid)) return false;
    }

    boolean this_present_serviceCreated = isSetServiceCreated();
    boolean that_present_serviceCreated = that_PinnedContent.isSetServiceCreated();
    if ((this_present_serviceCreated) || (that_present_serviceCreated)) {
      if ((!this_present_serviceCreated) || (!that_present_serviceCreated)) return false;
      if (this.serviceCreated != that_PinnedContent.serviceCreated) return false;
    }

    boolean this_present_serviceUpdated = isSetServiceUpdated();
    boolean that_present_serviceUpdated = that_PinnedContent.isSetServiceUpdated();
    if ((this_present_serviceUpdated) || (that_present_serviceUpdated)) {
      if ((!this_present_serviceUpdated) || (!that_present_serviceUpdated)) return false;
      if (this.serviceUpdated != that_PinnedContent.serviceUpdated) return false;
    }

    return true;
  }

  /**
   * Every instance gets the same hash, which cannot contradict equals.
   */
  public int hashCode()
  {
    return 0;
  }

  public String getEntityGuid() {
    return this.entityGuid;
  }

  public String getEntityParentGuid()
  {
    return this.entityParentGuid;
  }

  public String getEntityTitle()
  {
    return this.entityTitle;
  }

  public PinnedEntityType getEntityType()
  {
    return this.entityType;
  }

  public String getEntityUri()
  {
    return this.entityUri;
  }

  public long getServiceCreated()
  {
    return this.serviceCreated;
  }

  public long getServiceUpdated()
  {
    return this.serviceUpdated;
  }

  public String getWorkspaceGuid()
  {
    return this.workspaceGuid;
  }

  public boolean isSetEntityGuid()
  {
    return this.entityGuid != null;
  }

  public boolean isSetEntityParentGuid()
  {
    return this.entityParentGuid != null;
  }

  public boolean isSetEntityTitle()
  {
    return this.entityTitle != null;
  }

  /**
   * The enum field is present exactly when non-null; setEntityType(null) therefore unsets it.
   */
  public boolean isSetEntityType()
  {
    return this.entityType != null;
  }

  public boolean isSetEntityUri()
  {
    return this.entityUri != null;
  }

  /**
   * Reads flag 0, which only setServiceCreated, setServiceCreatedIsSet and read change.
   */
  public boolean isSetServiceCreated()
  {
    return this.__isset_vector[0];
  }

  public boolean isSetServiceUpdated()
  {
    return this.__isset_vector[1];
  }

  public boolean isSetWorkspaceGuid()
  {
    return this.workspaceGuid != null;
  }

  /**
   * Reads fields until STOP. For each known id the wire type must match, or the field is skipped;
   * unknown ids are skipped too. Fields not in the stream keep their earlier values and flags, so
   * a reused instance is not reset before reading.
   */
  public void read(TProtocol iprot)
    throws TException
  {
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
        if (field.type == TType.STRING) {
          this.workspaceGuid = iprot.readString(); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 2:
        if (field.type == TType.I32) {
          // The wire carries an i32 that PinnedEntityType.findByValue maps back to an enum value,
          // which is stored as returned; if that is null, the field stays unset and write will
          // omit it.
          this.entityType = PinnedEntityType.findByValue(iprot.readI32()); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 3:
        if (field.type == TType.STRING) {
          this.entityGuid = iprot.readString(); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 4:
        if (field.type == TType.STRING) {
          this.entityUri = iprot.readString(); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 5:
        if (field.type == TType.STRING) {
          this.entityTitle = iprot.readString(); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 6:
        if (field.type == TType.STRING) {
          this.entityParentGuid = iprot.readString(); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 7:
        if (field.type == TType.I64) {
          // Both the value and its flag are set; dropping the flag would make write skip the
          // timestamp.
          this.serviceCreated = iprot.readI64();
          setServiceCreatedIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 8:
        if (field.type == TType.I64) {
          this.serviceUpdated = iprot.readI64();
          setServiceUpdatedIsSet(true); } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      // Ids this struct does not define are skipped by wire type, so the stream stays aligned for
      // the next field.
      default:
        TProtocolUtil.skip(iprot, field.type);
      }

      // Runs for every field, including skipped ones, closing what readFieldBegin opened.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void setEntityGuid(String entityGuid)
  {
    this.entityGuid = entityGuid;
  }

  public void setEntityGuidIsSet(boolean __value) {
    if (!__value)
      this.entityGuid = null;
  }

  public void setEntityParentGuid(String entityParentGuid)
  {
    this.entityParentGuid = entityParentGuid;
  }

  public void setEntityParentGuidIsSet(boolean __value) {
    if (!__value)
      this.entityParentGuid = null;
  }

  public void setEntityTitle(String entityTitle)
  {
    this.entityTitle = entityTitle;
  }

  public void setEntityTitleIsSet(boolean __value) {
    if (!__value)
      this.entityTitle = null;
  }

  public void setEntityType(PinnedEntityType entityType)
  {
    this.entityType = entityType;
  }

  /**
   * Only false has an effect, nulling the enum; true cannot mark presence without a value.
   */
  public void setEntityTypeIsSet(boolean __value) {
    if (!__value)
      this.entityType = null;
  }

  public void setEntityUri(String entityUri)
  {
    this.entityUri = entityUri;
  }

  public void setEntityUriIsSet(boolean __value) {
    if (!__value)
      this.entityUri = null;
  }

  /**
   * Storing the timestamp also raises flag 0, so write and equals see it.
   */
  public void setServiceCreated(long serviceCreated)
  {
    this.serviceCreated = serviceCreated;
    setServiceCreatedIsSet(true);
  }

  /**
   * Clearing the flag leaves the old number readable through getServiceCreated, while write and
   * equals ignore it.
   */
  public void setServiceCreatedIsSet(boolean __value) {
    this.__isset_vector[0] = __value;
  }

  public void setServiceUpdated(long serviceUpdated)
  {
    this.serviceUpdated = serviceUpdated;
    setServiceUpdatedIsSet(true);
  }

  public void setServiceUpdatedIsSet(boolean __value) {
    this.__isset_vector[1] = __value;
  }

  public void setWorkspaceGuid(String workspaceGuid)
  {
    this.workspaceGuid = workspaceGuid;
  }

  public void setWorkspaceGuidIsSet(boolean __value) {
    if (!__value)
      this.workspaceGuid = null;
  }

  /**
   * Emits present fields in ascending id order from 1 to 8, each framed by writeFieldBegin and
   * writeFieldEnd; absent fields produce no output.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);

    if (isSetWorkspaceGuid()) {
      oprot.writeFieldBegin(WORKSPACE_GUID_FIELD_DESC);
      oprot.writeString(this.workspaceGuid);
      oprot.writeFieldEnd();
    }

    if (isSetEntityType()) {
      oprot.writeFieldBegin(ENTITY_TYPE_FIELD_DESC);
      // The enum travels as its getValue() integer, the same number read hands back to
      // findByValue.
      oprot.writeI32(this.entityType.getValue());
      oprot.writeFieldEnd();
    }

    if (isSetEntityGuid()) {
      oprot.writeFieldBegin(ENTITY_GUID_FIELD_DESC);
      oprot.writeString(this.entityGuid);
      oprot.writeFieldEnd();
    }

    if (isSetEntityUri()) {
      oprot.writeFieldBegin(ENTITY_URI_FIELD_DESC);
      oprot.writeString(this.entityUri);
      oprot.writeFieldEnd();
    }

    if (isSetEntityTitle()) {
      oprot.writeFieldBegin(ENTITY_TITLE_FIELD_DESC);
      oprot.writeString(this.entityTitle);
      oprot.writeFieldEnd();
    }

    if (isSetEntityParentGuid()) {
      oprot.writeFieldBegin(ENTITY_PARENT_GUID_FIELD_DESC);
      oprot.writeString(this.entityParentGuid);
      oprot.writeFieldEnd();
    }

    if (isSetServiceCreated()) {
      oprot.writeFieldBegin(SERVICE_CREATED_FIELD_DESC);
      oprot.writeI64(this.serviceCreated);
      oprot.writeFieldEnd();
    }

    if (isSetServiceUpdated()) {
      oprot.writeFieldBegin(SERVICE_UPDATED_FIELD_DESC);
      oprot.writeI64(this.serviceUpdated);
      oprot.writeFieldEnd();
    }
    // The stop marker ends read's field loop, so it must come after the last field and before
    // writeStructEnd.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
