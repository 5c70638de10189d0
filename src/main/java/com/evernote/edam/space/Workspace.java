/*
 * Holds a workspace record as a Thrift struct and moves it to and from a TProtocol stream. Each
 * field pairs a descriptor constant, giving its wire name, type and id, with a private value.
 * String and enum fields count as present when non-null, while primitive fields keep their
 * presence in a boolean vector. read fills fields from the stream and sets presence flags, write
 * emits only present fields in ascending id order, and equals treats presence as part of the
 * value. A field must be set or read before it will be written.
 */
package com.evernote.edam.space;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class Workspace
  implements TBase<Workspace>
{
  /**
   * Indexes into __isset_vector for the seven primitive fields. Each isSet and setIsSet pair below
   * uses the same index as a literal, so changing a constant here does not move its flag.
   */
  public static final int __CONTACTID_ISSET_ID = 0;
  public static final int __SAMPLE_ISSET_ID = 6;
  public static final int __SERVICECREATED_ISSET_ID = 1;
  public static final int __SERVICEUPDATED_ISSET_ID = 2;
  public static final int __SHARINGUPDATECOUNTER_ISSET_ID = 5;
  public static final int __UPDATESEQUENCENUM_ISSET_ID = 4;
  public static final int __USERID_ISSET_ID = 3;
  /**
   * Each field descriptor carries the wire name, Thrift type and field id. write passes it to
   * writeFieldBegin, and read matches incoming ids against the same numbers in its switch. No
   * descriptor uses id 4, so read skips that id.
   */
  public static final TField BACKING_NOTEBOOK_GUID_FIELD_DESC = new TField("backingNotebookGuid", TType.STRING, (short)5);
  public static final TField CONTACT_ID_FIELD_DESC = new TField("contactId", TType.I32, (short)2);
  public static final TField DEFAULT_PRIVILEGE_LEVEL_FIELD_DESC = new TField("defaultPrivilegeLevel", TType.I32, (short)13);
  public static final TField DESCRIPTION_TEXT_FIELD_DESC = new TField("descriptionText", TType.STRING, (short)11);
  public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short)1);
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short)3);
  public static final TField SAMPLE_FIELD_DESC = new TField("sample", TType.BOOL, (short)14);
  public static final TField SERVICE_CREATED_FIELD_DESC = new TField("serviceCreated", TType.I64, (short)6);
  public static final TField SERVICE_UPDATED_FIELD_DESC = new TField("serviceUpdated", TType.I64, (short)7);
  public static final TField SHARING_UPDATE_COUNTER_FIELD_DESC = new TField("sharingUpdateCounter", TType.I32, (short)10);
  public static final TStruct STRUCT_DESC = new TStruct("Workspace");
  public static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short)9);
  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)8);
  public static final TField WORKSPACE_TYPE_FIELD_DESC = new TField("workspaceType", TType.I32, (short)12);
  private String backingNotebookGuid;
  /**
   * Primitive fields default to zero or false, so their presence comes from __isset_vector rather
   * than from the value.
   */
  private int contactId;
  /**
   * Enum fields are present when non-null and go over the wire as their getValue integer.
   */
  private WorkspacePrivilegeLevel defaultPrivilegeLevel;
  private String descriptionText;
  private String guid;
  private String name;
  private boolean sample;
  private long serviceCreated;
  private long serviceUpdated;
  private int sharingUpdateCounter;
  private int updateSequenceNum;
  private int userId;
  private WorkspaceType workspaceType;
  // Tracks which primitive fields have been set, indexed by the __*_ISSET_ID constants
  private boolean[] __isset_vector = new boolean[7];
  
  public Workspace() {}
  
  /**
   * Compares field by field in id order, treating presence as part of the value. For each field
   * both sides must agree on whether it is set, and values are compared only when both are set. A
   * null argument fails the instanceof test and yields false. Example: if one object had
   * setContactId(0) and the other never set it, getContactId returns 0 for both, yet equals
   * returns false.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof Workspace)) {
      return false;
    }
    if (this == o) {
      return true;
    }
    Workspace other = (Workspace)o;
    boolean thisSet = isSetGuid();
    boolean otherSet = other.isSetGuid();
    // Unset strings are null, so the equals call is reached only when both sides are non-null.
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (!guid.equals(other.guid)))) {
      return false;
    }
    thisSet = isSetContactId();
    otherSet = other.isSetContactId();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (contactId != other.contactId))) {
      return false;
    }
    thisSet = isSetName();
    otherSet = other.isSetName();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (!name.equals(other.name)))) {
      return false;
    }
    thisSet = isSetBackingNotebookGuid();
    otherSet = other.isSetBackingNotebookGuid();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (!backingNotebookGuid.equals(other.backingNotebookGuid)))) {
      return false;
    }
    thisSet = isSetServiceCreated();
    otherSet = other.isSetServiceCreated();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (serviceCreated != other.serviceCreated))) {
      return false;
    }
    thisSet = isSetServiceUpdated();
    otherSet = other.isSetServiceUpdated();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (serviceUpdated != other.serviceUpdated))) {
      return false;
    }
    thisSet = isSetUserId();
    otherSet = other.isSetUserId();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (userId != other.userId))) {
      return false;
    }
    thisSet = isSetUpdateSequenceNum();
    otherSet = other.isSetUpdateSequenceNum();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (updateSequenceNum != other.updateSequenceNum))) {
      return false;
    }
    thisSet = isSetSharingUpdateCounter();
    otherSet = other.isSetSharingUpdateCounter();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (sharingUpdateCounter != other.sharingUpdateCounter))) {
      return false;
    }
    thisSet = isSetDescriptionText();
    otherSet = other.isSetDescriptionText();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (!descriptionText.equals(other.descriptionText)))) {
      return false;
    }
    thisSet = isSetWorkspaceType();
    otherSet = other.isSetWorkspaceType();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (!workspaceType.equals(other.workspaceType)))) {
      return false;
    }
    thisSet = isSetDefaultPrivilegeLevel();
    otherSet = other.isSetDefaultPrivilegeLevel();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (!defaultPrivilegeLevel.equals(other.defaultPrivilegeLevel)))) {
      return false;
    }
    thisSet = isSetSample();
    otherSet = other.isSetSample();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (sample != other.sample))) {
      return false;
    }
    return true;
  }
  
  public String getBackingNotebookGuid()
  {
    return backingNotebookGuid;
  }
  
  public int getContactId()
  {
    return contactId;
  }
  
  public WorkspacePrivilegeLevel getDefaultPrivilegeLevel()
  {
    return defaultPrivilegeLevel;
  }
  
  public String getDescriptionText()
  {
    return descriptionText;
  }
  
  public String getGuid()
  {
    return guid;
  }
  
  public String getName()
  {
    return name;
  }
  
  public long getServiceCreated()
  {
    return serviceCreated;
  }
  
  public long getServiceUpdated()
  {
    return serviceUpdated;
  }
  
  public int getSharingUpdateCounter()
  {
    return sharingUpdateCounter;
  }
  
  public int getUpdateSequenceNum()
  {
    return updateSequenceNum;
  }
  
  public int getUserId()
  {
    return userId;
  }
  
  public WorkspaceType getWorkspaceType()
  {
    return workspaceType;
  }
  
  /**
   * Returns the same value for every instance, which keeps the contract with equals because any
   * two equal objects share it.
   */
  public int hashCode()
  {
    return 0;
  }
  
  public boolean isSample()
  {
    return sample;
  }
  
  /**
   * Presence for string and enum fields is plain nullness; no flag exists for them.
   */
  public boolean isSetBackingNotebookGuid()
  {
    return backingNotebookGuid != null;
  }
  
  /**
   * Reads the flag at index 0, matching __CONTACTID_ISSET_ID; the other primitive checks below
   * follow the same pattern.
   */
  public boolean isSetContactId()
  {
    return __isset_vector[0];
  }
  
  public boolean isSetDefaultPrivilegeLevel()
  {
    return defaultPrivilegeLevel != null;
  }
  
  public boolean isSetDescriptionText()
  {
    return descriptionText != null;
  }
  
  public boolean isSetGuid()
  {
    return guid != null;
  }
  
  public boolean isSetName()
  {
    return name != null;
  }
  
  public boolean isSetSample()
  {
    return __isset_vector[6];
  }
  
  public boolean isSetServiceCreated()
  {
    return __isset_vector[1];
  }
  
  public boolean isSetServiceUpdated()
  {
    return __isset_vector[2];
  }
  
  public boolean isSetSharingUpdateCounter()
  {
    return __isset_vector[5];
  }
  
  public boolean isSetUpdateSequenceNum()
  {
    return __isset_vector[4];
  }
  
  public boolean isSetUserId()
  {
    return __isset_vector[3];
  }
  
  public boolean isSetWorkspaceType()
  {
    return workspaceType != null;
  }
  
  /**
   * Reads fields until a STOP marker, in whatever order they arrive. Fields are not cleared first,
   * so anything absent from the stream keeps its prior value and flag. An unknown id, or a known
   * id with the wrong wire type, is passed to TProtocolUtil.skip, which consumes its bytes so the
   * next readFieldBegin stays aligned.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      byte type = field.type;
      if (type == TType.STOP) {
        break;
      }
      // The default case sits first, but each case ends in break, so the order of the cases has no
      // effect.
      switch (field.id)
      {
      default: 
        TProtocolUtil.skip(protocol, type);
        break;
      case 1: 
        if (type == TType.STRING) {
          guid = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 2: 
        if (type == TType.I32)
        {
          contactId = protocol.readI32();
          // Primitive reads must set their presence flag; without it, write and equals would treat
          // the value just read as absent.
          setContactIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 3: 
        if (type == TType.STRING) {
          name = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 5: 
        if (type == TType.STRING) {
          backingNotebookGuid = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 6: 
        if (type == TType.I64)
        {
          serviceCreated = protocol.readI64();
          setServiceCreatedIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 7: 
        if (type == TType.I64)
        {
          serviceUpdated = protocol.readI64();
          setServiceUpdatedIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 8: 
        if (type == TType.I32)
        {
          userId = protocol.readI32();
          setUserIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 9: 
        if (type == TType.I32)
        {
          updateSequenceNum = protocol.readI32();
          setUpdateSequenceNumIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 10: 
        if (type == TType.I32)
        {
          sharingUpdateCounter = protocol.readI32();
          setSharingUpdateCounterIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 11: 
        if (type == TType.STRING) {
          descriptionText = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 12: 
        if (type == TType.I32) {
          // The wire integer is mapped to an enum constant through findByValue, and presence then
          // follows from whether that result is non-null.
          workspaceType = WorkspaceType.findByValue(protocol.readI32());
        } else {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 13: 
        if (type == TType.I32) {
          defaultPrivilegeLevel = WorkspacePrivilegeLevel.findByValue(protocol.readI32());
        } else {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 14: 
        if (type == TType.BOOL)
        {
          sample = protocol.readBool();
          setSampleIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      }
      // readFieldEnd runs after every field, whether it was read or skipped.
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }
  
  public void setBackingNotebookGuid(String backingNotebookGuid)
  {
    this.backingNotebookGuid = backingNotebookGuid;
  }
  
  /**
   * Passing false clears the value to null. Passing true changes nothing, since presence for this
   * field is only non-null, so a value has to come through the setter. The other string and enum
   * IsSet methods below behave the same way.
   */
  public void setBackingNotebookGuidIsSet(boolean value)
  {
    if (!value) {
      backingNotebookGuid = null;
    }
  }
  
  /**
   * Setting a primitive always marks it present, even when the value is 0.
   */
  public void setContactId(int contactId)
  {
    this.contactId = contactId;
    setContactIdIsSet(true);
  }
  
  /**
   * Clearing the flag leaves the stored number in place; write and equals then ignore that number.
   */
  public void setContactIdIsSet(boolean value)
  {
    __isset_vector[0] = value;
  }
  
  /**
   * Passing null here leaves the field unset, as with the other string and enum setters.
   */
  public void setDefaultPrivilegeLevel(WorkspacePrivilegeLevel defaultPrivilegeLevel)
  {
    this.defaultPrivilegeLevel = defaultPrivilegeLevel;
  }
  
  public void setDefaultPrivilegeLevelIsSet(boolean value)
  {
    if (!value) {
      defaultPrivilegeLevel = null;
    }
  }
  
  public void setDescriptionText(String descriptionText)
  {
    this.descriptionText = descriptionText;
  }
  
  public void setDescriptionTextIsSet(boolean value)
  {
    if (!value) {
      descriptionText = null;
    }
  }
  
  public void setGuid(String guid)
  {
    this.guid = guid;
  }
  
  public void setGuidIsSet(boolean value)
  {
    if (!value) {
      guid = null;
    }
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setNameIsSet(boolean value)
  {
    if (!value) {
      name = null;
    }
  }
  
  public void setSample(boolean sample)
  {
    this.sample = sample;
    setSampleIsSet(true);
  }
  
  public void setSampleIsSet(boolean value)
  {
    __isset_vector[6] = value;
  }
  
  public void setServiceCreated(long serviceCreated)
  {
    this.serviceCreated = serviceCreated;
    setServiceCreatedIsSet(true);
  }
  
  public void setServiceCreatedIsSet(boolean value)
  {
    __isset_vector[1] = value;
  }
  
  public void setServiceUpdated(long serviceUpdated)
  {
    this.serviceUpdated = serviceUpdated;
    setServiceUpdatedIsSet(true);
  }
  
  public void setServiceUpdatedIsSet(boolean value)
  {
    __isset_vector[2] = value;
  }
  
  public void setSharingUpdateCounter(int sharingUpdateCounter)
  {
    this.sharingUpdateCounter = sharingUpdateCounter;
    setSharingUpdateCounterIsSet(true);
  }
  
  public void setSharingUpdateCounterIsSet(boolean value)
  {
    __isset_vector[5] = value;
  }
  
  public void setUpdateSequenceNum(int updateSequenceNum)
  {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }
  
  public void setUpdateSequenceNumIsSet(boolean value)
  {
    __isset_vector[4] = value;
  }
  
  public void setUserId(int userId)
  {
    this.userId = userId;
    setUserIdIsSet(true);
  }
  
  public void setUserIdIsSet(boolean value)
  {
    __isset_vector[3] = value;
  }
  
  public void setWorkspaceType(WorkspaceType workspaceType)
  {
    this.workspaceType = workspaceType;
  }
  
  public void setWorkspaceTypeIsSet(boolean value)
  {
    if (!value) {
      workspaceType = null;
    }
  }
  
  /**
   * Emits each present field in ascending id order and skips absent ones entirely, then writes a
   * field stop. Example: with only guid set and setSample(false) called, the output holds field 1
   * as a string and field 14 as a bool. sample is written even though it is false, because its
   * flag decides, not its value.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetGuid())
    {
      protocol.writeFieldBegin(GUID_FIELD_DESC);
      protocol.writeString(guid);
      protocol.writeFieldEnd();
    }
    if (isSetContactId())
    {
      protocol.writeFieldBegin(CONTACT_ID_FIELD_DESC);
      protocol.writeI32(contactId);
      protocol.writeFieldEnd();
    }
    if (isSetName())
    {
      protocol.writeFieldBegin(NAME_FIELD_DESC);
      protocol.writeString(name);
      protocol.writeFieldEnd();
    }
    if (isSetBackingNotebookGuid())
    {
      protocol.writeFieldBegin(BACKING_NOTEBOOK_GUID_FIELD_DESC);
      protocol.writeString(backingNotebookGuid);
      protocol.writeFieldEnd();
    }
    if (isSetServiceCreated())
    {
      protocol.writeFieldBegin(SERVICE_CREATED_FIELD_DESC);
      protocol.writeI64(serviceCreated);
      protocol.writeFieldEnd();
    }
    if (isSetServiceUpdated())
    {
      protocol.writeFieldBegin(SERVICE_UPDATED_FIELD_DESC);
      protocol.writeI64(serviceUpdated);
      protocol.writeFieldEnd();
    }
    if (isSetUserId())
    {
      protocol.writeFieldBegin(USER_ID_FIELD_DESC);
      protocol.writeI32(userId);
      protocol.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum())
    {
      protocol.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
      protocol.writeI32(updateSequenceNum);
      protocol.writeFieldEnd();
    }
    if (isSetSharingUpdateCounter())
    {
      protocol.writeFieldBegin(SHARING_UPDATE_COUNTER_FIELD_DESC);
      protocol.writeI32(sharingUpdateCounter);
      protocol.writeFieldEnd();
    }
    if (isSetDescriptionText())
    {
      protocol.writeFieldBegin(DESCRIPTION_TEXT_FIELD_DESC);
      protocol.writeString(descriptionText);
      protocol.writeFieldEnd();
    }
    if (isSetWorkspaceType())
    {
      protocol.writeFieldBegin(WORKSPACE_TYPE_FIELD_DESC);
      // Enums go out as their integer value, which read maps back with findByValue.
      protocol.writeI32(workspaceType.getValue());
      protocol.writeFieldEnd();
    }
    if (isSetDefaultPrivilegeLevel())
    {
      protocol.writeFieldBegin(DEFAULT_PRIVILEGE_LEVEL_FIELD_DESC);
      protocol.writeI32(defaultPrivilegeLevel.getValue());
      protocol.writeFieldEnd();
    }
    if (isSetSample())
    {
      protocol.writeFieldBegin(SAMPLE_FIELD_DESC);
      protocol.writeBool(sample);
      protocol.writeFieldEnd();
    }
    // The stop marker is what ends the loop in read.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
