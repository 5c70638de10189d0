/*
 * Carries one internal membership as a Thrift struct: shared membership data, the type and id of
 * the entity it applies to, and its privilege values. It uses the same ids 1 to 4 as the
 * invitation struct but has no identity field. Object fields are present when non-null, while the
 * primitive entityId keeps its own flag in __isset_vector. read, write and equals all judge
 * presence through the isSet methods.
 */
package com.evernote.edam.membership;

import com.evernote.edam.type.EntityType;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class InternalMembership implements TBase<InternalMembership>
{
  public static final TStruct STRUCT_DESC = new TStruct("InternalMembership");
  public static final TField COMMON_FIELD_DESC = new TField("common", TType.STRUCT, (short)1);
  public static final TField ENTITY_TYPE_FIELD_DESC = new TField("entityType", TType.I32, (short)2);
  public static final TField ENTITY_ID_FIELD_DESC = new TField("entityId", TType.I64, (short)3);
  public static final TField PRIVILEGE_VALUES_FIELD_DESC = new TField("privilegeValues", TType.STRUCT, (short)4);

  private MembershipCommon common;

  private EntityType entityType;

  private long entityId;

  private PrivilegeValues privilegeValues;
  /**
   * Slot 0, named by __ENTITYID_ISSET_ID, tells whether entityId holds a real value, since a long
   * cannot be null.
   */
  private boolean[] __isset_vector = new boolean[1];
  public static final int __ENTITYID_ISSET_ID = 0;

  public MembershipCommon getCommon()
  {
    return this.common;
  }

  public long getEntityId()
  {
    return this.entityId;
  }

  public EntityType getEntityType()
  {
    return this.entityType;
  }

  public PrivilegeValues getPrivilegeValues()
  {
    return this.privilegeValues;
  }

  public boolean isSetCommon()
  {
    return this.common != null;
  }

  public boolean isSetEntityId()
  {
    return this.__isset_vector[0];
  }

  public boolean isSetEntityType()
  {
    return this.entityType != null;
  }

  public boolean isSetPrivilegeValues()
  {
    return this.privilegeValues != null;
  }

  /**
   * Decodes fields until STOP. Field ids other than 1 to 4, and known ids arriving with an
   * unexpected wire type, are skipped. Fields absent from the stream keep their prior values.
   */
  public void read(TProtocol iprot)
    throws TException
  {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) break;
      switch (field.id) {
      case 1:
        if (field.type == TType.STRUCT) {
          this.common = new MembershipCommon();
          this.common.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 2:
        if (field.type == TType.I32) {
          // An unrecognized code yields whatever EntityType.findByValue returns; a null leaves the
          // field reported as unset and omitted on write.
          this.entityType = EntityType.findByValue(iprot.readI32());
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 3:
        if (field.type == TType.I64) {
          this.entityId = iprot.readI64();
          // Without this flag, an entityId read as 0 would be dropped again by write.
          setEntityIdIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 4:
        if (field.type == TType.STRUCT) {
          this.privilegeValues = new PrivilegeValues();
          this.privilegeValues.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      default:
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void setCommon(MembershipCommon common)
  {
    this.common = common;
  }

  /**
   * false clears common; true has no effect, as presence is a non-null reference.
   */
  public void setCommonIsSet(boolean __value)
  {
    if (!__value)
      this.common = null;
  }

  public void setEntityId(long entityId)
  {
    this.entityId = entityId;
    setEntityIdIsSet(true);
  }

  /**
   * Toggles presence only; clearing keeps the stored long but hides it from write and equals.
   */
  public void setEntityIdIsSet(boolean __value)
  {
    this.__isset_vector[0] = __value;
  }

  public void setEntityType(EntityType entityType)
  {
    this.entityType = entityType;
  }

  public void setEntityTypeIsSet(boolean __value)
  {
    if (!__value)
      this.entityType = null;
  }

  public void setPrivilegeValues(PrivilegeValues privilegeValues)
  {
    this.privilegeValues = privilegeValues;
  }

  public void setPrivilegeValuesIsSet(boolean __value)
  {
    if (!__value)
      this.privilegeValues = null;
  }

  /**
   * Emits present fields in id order; e.g. a membership with only common and entityId set writes
   * fields 1 and 3, then the field stop.
   */
  public void write(TProtocol oprot)
    throws TException
  {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetCommon()) {
      oprot.writeFieldBegin(COMMON_FIELD_DESC);
      this.common.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetEntityType()) {
      oprot.writeFieldBegin(ENTITY_TYPE_FIELD_DESC);
      oprot.writeI32(this.entityType.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetEntityId()) {
      oprot.writeFieldBegin(ENTITY_ID_FIELD_DESC);
      oprot.writeI64(this.entityId);
      oprot.writeFieldEnd();
    }
    if (isSetPrivilegeValues()) {
      oprot.writeFieldBegin(PRIVILEGE_VALUES_FIELD_DESC);
      this.privilegeValues.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Fields compare equal when both are absent, or both are present with equal values; a field
   * present on one side only makes the objects unequal.
   */
  public boolean equals(Object that)
  {
    if (!(that instanceof InternalMembership)) return false;
    if (this == that) return true;
    InternalMembership that_val = (InternalMembership)that;

    boolean this_present_common = isSetCommon();
    boolean that_present_common = that_val.isSetCommon();
    if ((this_present_common) || (that_present_common)) {
      if (!this_present_common) return false;
      if (!that_present_common) return false;
      if (!this.common.equals(that_val.common)) return false;
    }
    boolean this_present_entityType = isSetEntityType();
    boolean that_present_entityType = that_val.isSetEntityType();
    if ((this_present_entityType) || (that_present_entityType)) {
      if (!this_present_entityType) return false;
      if (!that_present_entityType) return false;
      if (!this.entityType.equals(that_val.entityType)) return false;
    }
    boolean this_present_entityId = isSetEntityId();
    boolean that_present_entityId = that_val.isSetEntityId();
    if ((this_present_entityId) || (that_present_entityId)) {
      if (!this_present_entityId) return false;
      if (!that_present_entityId) return false;
      if (this.entityId != that_val.entityId) return false;
    }
    boolean this_present_privilegeValues = isSetPrivilegeValues();
    boolean that_present_privilegeValues = that_val.isSetPrivilegeValues();
    if ((this_present_privilegeValues) || (that_present_privilegeValues)) {
      if (!this_present_privilegeValues) return false;
      if (!that_present_privilegeValues) return false;
      if (!this.privilegeValues.equals(that_val.privilegeValues)) return false;
    }
    return true;
  }

  /**
   * Every instance hashes to 0, so equal objects always share a hash code.
   */
  public int hashCode()
  {
    return 0;
  }
}
