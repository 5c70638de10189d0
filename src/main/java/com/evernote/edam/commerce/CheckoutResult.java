/*
 * Wraps one optional Order struct as Thrift field 1. It counts as present when non-null, and read,
 * write, equals and the copy constructor all follow that test.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class CheckoutResult
  implements TBase<CheckoutResult>
{
  public static final TStruct STRUCT_DESC;
  public static final TField ORDER_FIELD_DESC;
  private Order order;

  static
  {
    STRUCT_DESC = new TStruct("CheckoutResult");
    ORDER_FIELD_DESC = new TField("order", TType.STRUCT, (short)1);
  }

  public CheckoutResult()
  {
  }

  /**
   * The order is rebuilt through Order's copy constructor instead of sharing the reference. A null
   * order stays null.
   */
  public CheckoutResult(CheckoutResult other)
  {
    if (other.isSetOrder())
      this.order = new Order(other.order);
  }

  /**
   * Equal when both orders are absent, or both present and equal by Order.equals. Exactly one
   * absent returns false.
   */
  public boolean equals(Object object)
  {
    if (!(object instanceof CheckoutResult))
      return false;
    if (this == object)
      return true;
    CheckoutResult that = (CheckoutResult)object;
    boolean thisPresent = isSetOrder();
    boolean thatPresent = that.isSetOrder();
    if (thisPresent || thatPresent)
    {
      if (!thisPresent || !thatPresent)
        return false;
      if (!this.order.equals(that.order))
        return false;
    }
    return true;
  }

  public Order getOrder()
  {
    return this.order;
  }

  /**
   * Returns a fixed 0 for every instance, which matches equals.
   */
  public int hashCode()
  {
    return 0;
  }

  public boolean isSetOrder()
  {
    return this.order != null;
  }

  /**
   * A previously held order is kept if the input lacks field 1. Fields with other ids, or field 1
   * with a non-struct type, are skipped.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP)
        break;
      switch (field.id)
      {
      default:
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 1:
        if (field.type == TType.STRUCT)
        {
          this.order = new Order();
          this.order.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }

  public void setOrder(Order order)
  {
    this.order = order;
  }

  /**
   * Only false changes state, by nulling the order; true does nothing.
   */
  public void setOrderIsSet(boolean value)
  {
    if (!value)
      this.order = null;
  }

  /**
   * The order field is emitted only when non-null, followed by the stop marker that ends read's
   * loop.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetOrder())
    {
      protocol.writeFieldBegin(ORDER_FIELD_DESC);
      this.order.write(protocol);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
