/*
 * Holds the reply to a create-or-get request for an internal invitation: an optional invitation
 * struct and a created flag, moved over a Thrift protocol by read and write. The invitation counts
 * as present when it is non-null. The primitive flag needs its own entry in __isset_vector,
 * because false alone cannot show that it is absent. read, write and equals all use the same isSet
 * checks.
 */
package com.evernote.edam.membership;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class CreateOrGetInternalInvitationResponse implements TBase<CreateOrGetInternalInvitationResponse>
{
  public static final TStruct STRUCT_DESC = new TStruct("CreateOrGetInternalInvitationResponse");
  public static final TField INVITATION_FIELD_DESC = new TField("invitation", TType.STRUCT, (short)1);
  public static final TField CREATED_FIELD_DESC = new TField("created", TType.BOOL, (short)2);

  private InternalInvitation invitation;

  private boolean created;
  /**
   * Slot 0, named by __CREATED_ISSET_ID, is set by setCreated and read; setCreatedIsSet(false)
   * clears it but leaves created as it was.
   */
  private boolean[] __isset_vector = new boolean[1];
  public static final int __CREATED_ISSET_ID = 0;

  public InternalInvitation getInvitation()
  {
    return this.invitation;
  }

  public boolean isCreated()
  {
    return this.created;
  }

  public boolean isSetCreated()
  {
    return this.__isset_vector[0];
  }

  public boolean isSetInvitation()
  {
    return this.invitation != null;
  }

  /**
   * Reads until the STOP marker. Unknown ids and mismatched wire types are skipped, and fields
   * absent from the stream keep their earlier values.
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
          this.invitation = new InternalInvitation();
          this.invitation.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 2:
        if (field.type == TType.BOOL) {
          this.created = iprot.readBool();
          setCreatedIsSet(true);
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

  public void setCreated(boolean created)
  {
    this.created = created;
    setCreatedIsSet(true);
  }

  public void setCreatedIsSet(boolean __value)
  {
    this.__isset_vector[0] = __value;
  }

  public void setInvitation(InternalInvitation invitation)
  {
    this.invitation = invitation;
  }

  /**
   * Only false has an effect, dropping the reference; true changes nothing.
   */
  public void setInvitationIsSet(boolean __value)
  {
    if (!__value)
      this.invitation = null;
  }

  /**
   * Writes present fields in id order, so an unset created flag is omitted; the field stop ends
   * the reader's loop.
   */
  public void write(TProtocol oprot)
    throws TException
  {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetInvitation()) {
      oprot.writeFieldBegin(INVITATION_FIELD_DESC);
      this.invitation.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetCreated()) {
      oprot.writeFieldBegin(CREATED_FIELD_DESC);
      oprot.writeBool(this.created);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Each field must be absent on both sides or present on both with equal values; e.g. created
   * unset on one side and false on the other is unequal.
   */
  public boolean equals(Object that)
  {
    if (!(that instanceof CreateOrGetInternalInvitationResponse)) return false;
    if (this == that) return true;
    CreateOrGetInternalInvitationResponse that_val = (CreateOrGetInternalInvitationResponse)that;

    boolean this_present_invitation = isSetInvitation();
    boolean that_present_invitation = that_val.isSetInvitation();
    if ((this_present_invitation) || (that_present_invitation)) {
      if (!this_present_invitation) return false;
      if (!that_present_invitation) return false;
      if (!this.invitation.equals(that_val.invitation)) return false;
    }
    boolean this_present_created = isSetCreated();
    boolean that_present_created = that_val.isSetCreated();
    if ((this_present_created) || (that_present_created)) {
      if (!this_present_created) return false;
      if (!that_present_created) return false;
      if (this.created != that_val.created) return false;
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
