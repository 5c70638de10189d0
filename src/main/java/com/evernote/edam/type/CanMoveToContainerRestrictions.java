/*
 * Wraps one optional CanMoveToContainerStatus as a Thrift struct, carried on the wire as the
 * status's integer. Presence means the field is non-null, so there is no flag array. read decodes
 * the integer with findByValue and write encodes it with getValue. An integer the enum does not
 * know becomes null on read, so the field ends up unset and a later write omits it.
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
 * Whether an entity can be moved to another container.
 */
public class CanMoveToContainerRestrictions implements TBase<CanMoveToContainerRestrictions> {
  public static final TStruct STRUCT_DESC = new TStruct("CanMoveToContainerRestrictions");

  public static final TField CAN_MOVE_TO_CONTAINER_FIELD_DESC = new TField("canMoveToContainer", TType.I32, (short) 1);

  private CanMoveToContainerStatus canMoveToContainer;

  public CanMoveToContainerRestrictions() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public CanMoveToContainerRestrictions(CanMoveToContainerRestrictions other) {
    // The enum constant is shared rather than copied, because each enum constant exists only once.
    if (other.isSetCanMoveToContainer()) {
      this.canMoveToContainer = other.canMoveToContainer;
    }
  }

  public CanMoveToContainerStatus getCanMoveToContainer() {
    return this.canMoveToContainer;
  }

  public void setCanMoveToContainer(CanMoveToContainerStatus canMoveToContainer) {
    this.canMoveToContainer = canMoveToContainer;
  }

  /** Returns true if field canMoveToContainer is set (has been assigned a value) and false otherwise */
  public boolean isSetCanMoveToContainer() {
    return this.canMoveToContainer != null;
  }

  /**
   * Passing true does nothing; presence can only come from assigning a non-null status.
   */
  public void setCanMoveToContainerIsSet(boolean value) {
    if (!value) {
      this.canMoveToContainer = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof CanMoveToContainerRestrictions)
      return this.equals((CanMoveToContainerRestrictions) that);
    return false;
  }

  public boolean equals(CanMoveToContainerRestrictions that) {
    if (that == null)
      return false;

    boolean this_present_canMoveToContainer = this.isSetCanMoveToContainer();
    boolean that_present_canMoveToContainer = that.isSetCanMoveToContainer();
    if (this_present_canMoveToContainer || that_present_canMoveToContainer) {
      if (!(this_present_canMoveToContainer && that_present_canMoveToContainer))
        return false;
      // Both sides must hold the same status constant; the presence checks above keep this call
      // off a null field.
      if (!this.canMoveToContainer.equals(that.canMoveToContainer))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads until the STOP marker; unknown field ids are skipped, so a sender with extra fields can
   * still be decoded.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // CAN_MOVE_TO_CONTAINER
          if (field.type == TType.I32) {
            // Example: wire value 2 gives INSUFFICIENT_ENTITY_PRIVILEGE, while wire value 9 gives
            // null and replaces any status read before.
            this.canMoveToContainer = CanMoveToContainerStatus.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    // The presence guard keeps getValue from being called on a null status.
    if (isSetCanMoveToContainer()) {
      oprot.writeFieldBegin(CAN_MOVE_TO_CONTAINER_FIELD_DESC);
      oprot.writeI32(this.canMoveToContainer.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
