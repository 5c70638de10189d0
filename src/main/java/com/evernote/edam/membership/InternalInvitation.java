/*
 * Carries one internal invitation as a Thrift struct: shared invitation data, the type and id of
 * the entity invited to, its privilege values and the invited identity. read and write move the
 * five fields over a TProtocol by id, and equals compares them field by field. Object fields count
 * as present when non-null. entityId is a primitive long, so its presence lives in __isset_vector
 * instead. Every presence test in read, write and equals goes through the isSet methods.
 */
package com.evernote.edam.membership;

import com.evernote.edam.type.EntityType;
import com.evernote.edam.type.Identity;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class InternalInvitation implements TBase<InternalInvitation>
{
  public static final TStruct STRUCT_DESC = new TStruct("InternalInvitation");
  public static final TField COMMON_FIELD_DESC = new TField("common", TType.STRUCT, (short)1);
  public static final TField ENTITY_TYPE_FIELD_DESC = new TField("entityType", TType.I32, (short)2);
  public static final TField ENTITY_ID_FIELD_DESC = new TField("entityId", TType.I64, (short)3);
  public static final TField PRIVILEGE_VALUES_FIELD_DESC = new TField("privilegeValues", TType.STRUCT, (short)4);
  public static final TField IDENTITY_FIELD_DESC = new TField("identity", TType.STRUCT, (short)5);

  private InvitationCommon common;

  private EntityType entityType;

  private long entityId;

  private PrivilegeValues privilegeValues;

  private Identity identity;
  /**
   * Only entityId needs a flag here; slot 0 is the index __ENTITYID_ISSET_ID names. A value of 0
   * with the flag off is treated as absent.
   */
  private boolean[] __isset_vector = new boolean[1];
  public static final int __ENTITYID_ISSET_ID = 0;

  public InvitationCommon getCommon()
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

  public Identity getIdentity()
  {
    return this.identity;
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

  public boolean isSetIdentity()
  {
    return this.identity != null;
  }

  public boolean isSetPrivilegeValues()
  {
    return this.privilegeValues != null;
  }

  /**
   * Reads fields until STOP, matching on id and checking the wire type first. A mismatched type or
   * an unknown id is skipped, so extra fields do not break decoding. Fields missing from the
   * stream keep whatever this object held before.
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
          this.common = new InvitationCommon();
          this.common.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 2:
        if (field.type == TType.I32) {
          // The i32 code becomes an enum through EntityType.findByValue; if that yields null, the
          // field reads back as unset.
          this.entityType = EntityType.findByValue(iprot.readI32());
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 3:
        if (field.type == TType.I64) {
          this.entityId = iprot.readI64();
          // Marks presence explicitly, since an id of 0 is otherwise indistinguishable from never
          // set.
          setEntityIdIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 4:
        if (field.type == TType.STRUCT) {
          // Nested structs are built fresh and decode themselves from the same protocol position
          // before this loop continues.
          this.privilegeValues = new PrivilegeValues();
          this.privilegeValues.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 5:
        if (field.type == TType.STRUCT) {
          this.identity = new Identity();
          this.identity.read(iprot);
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

  public void setCommon(InvitationCommon common)
  {
    this.common = common;
  }

  /**
   * Passing false clears common; passing true does nothing, because presence is just a non-null
   * reference.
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
   * Clearing the flag keeps the stored long but makes write skip field 3 and equals ignore it.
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

  public void setIdentity(Identity identity)
  {
    this.identity = identity;
  }

  public void setIdentityIsSet(boolean __value)
  {
    if (!__value)
      this.identity = null;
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
   * Writes present fields in id order 1 to 5. entityType goes out as its integer code from
   * getValue, and the closing field stop lets a reader's loop end.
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
    if (isSetIdentity()) {
      oprot.writeFieldBegin(IDENTITY_FIELD_DESC);
      this.identity.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Requires the same presence pattern on both sides and equal values where present. E.g. two
   * invitations that differ only in an unset entityId compare equal, but one with entityId set and
   * one without do not.
   */
  public boolean equals(Object that)
  {
    if (!(that instanceof InternalInvitation)) return false;
    if (this == that) return true;
    InternalInvitation that_val = (InternalInvitation)that;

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
    boolean this_present_identity = isSetIdentity();
    boolean that_present_identity = that_val.isSetIdentity();
    if ((this_present_identity) || (that_present_identity)) {
      if (!this_present_identity) return false;
      if (!that_present_identity) return false;
      if (!this.identity.equals(that_val.identity)) return false;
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
