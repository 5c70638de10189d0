/*
 * Holds a paging request of a starting message id and a direction, and reads and writes it as a
 * two-field Thrift struct. startMessageId is a primitive long whose presence lives in a one-slot
 * flag array, while direction counts as present when non-null. read fills only the fields it
 * receives and skips unknown ids or mismatched wire types, write sends only present fields, and
 * equals compares only present fields.
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MessageFilter implements TBase<MessageFilter>
{
  public static final TStruct STRUCT_DESC = new TStruct("MessageFilter");
  public static final TField START_MESSAGE_ID_FIELD_DESC = new TField("startMessageId", TType.I64, (short)1);
  public static final TField DIRECTION_FIELD_DESC = new TField("direction", TType.I32, (short)2);

  /**
   * Defaults to 0, which counts as present only after setStartMessageId or read sets the flag.
   */
  private long startMessageId;
  private PaginationDirection direction;
  /**
   * Index of startMessageId's flag; the accessors use the literal 0, matching this value.
   */
  public static final int __STARTMESSAGEID_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public long getStartMessageId()
  {
    return this.startMessageId;
  }

  public void setStartMessageId(long startMessageId)
  {
    this.startMessageId = startMessageId;

    setStartMessageIdIsSet(true);
  }

  public boolean isSetStartMessageId() {
    return this.__isset_vector[0];
  }

  /**
   * Clearing the flag keeps the stored number, but write and equals then treat the id as absent.
   */
  public void setStartMessageIdIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }

  public PaginationDirection getDirection()
  {
    return this.direction;
  }

  public void setDirection(PaginationDirection direction)
  {
    this.direction = direction;
  }

  public boolean isSetDirection() {
    return this.direction != null;
  }

  /**
   * Passing false clears direction to null; passing true changes nothing, since presence is just
   * non-null.
   */
  public void setDirectionIsSet(boolean value) {
    if (!value)
      this.direction = null;
  }

  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      // a field of type 0 (STOP) ends the struct
      if (field.type == TType.STOP) {
        break;
      }
      // Fields missing from the stream keep their earlier values, so a reused filter can carry
      // over an old id or direction.
      switch (field.id)
      {
      case 1:
        if (field.type == TType.I64)
        {
          this.startMessageId = protocol.readI64();
          setStartMessageIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2:
        if (field.type == TType.I32)
        {
          this.direction = PaginationDirection.findByValue(protocol.readI32());
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(protocol, field.type);
      }
      protocol.readFieldEnd();
    }

    protocol.readStructEnd();
  }

  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    // Fields go out in id order, each guarded by its isSet check, followed by the STOP marker read
    // waits for.
    if (isSetStartMessageId()) {
      protocol.writeFieldBegin(START_MESSAGE_ID_FIELD_DESC);
      protocol.writeI64(this.startMessageId);
      protocol.writeFieldEnd();
    }
    if (isSetDirection()) {
      protocol.writeFieldBegin(DIRECTION_FIELD_DESC);
      protocol.writeI32(this.direction.getValue());
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  /**
   * A field present in only one filter makes them unequal, and fields absent in both are ignored,
   * so two fresh filters are equal.
   */
  public boolean equals(Object other)
  {
    if (!(other instanceof MessageFilter))
      return false;
    if (this == other) {
      return true;
    }
    MessageFilter that = (MessageFilter)other;
    boolean thisIsSet = isSetStartMessageId();
    boolean thatIsSet = that.isSetStartMessageId();
    if ((thisIsSet) || (thatIsSet)) {
      if ((!thisIsSet) || (!thatIsSet)) return false;
      if (this.startMessageId != that.startMessageId) return false;
    }
    thisIsSet = isSetDirection();
    thatIsSet = that.isSetDirection();
    if ((thisIsSet) || (thatIsSet)) {
      if ((!thisIsSet) || (!thatIsSet)) return false;
      if (!this.direction.equals(that.direction)) return false;
    }
    return true;
  }

  public int hashCode()
  {
    return 0;
  }
}
