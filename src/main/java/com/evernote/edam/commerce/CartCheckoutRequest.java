/*
 * Wraps a single optional cart version id as a Thrift struct that can be written to and read from
 * a TProtocol stream. Presence is tracked with one flag, set by the setter or by read, and that
 * flag decides whether write emits field 1 and whether equals compares it.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class CartCheckoutRequest implements TBase<CartCheckoutRequest>{
  public static final TStruct STRUCT_DESC = new TStruct("CartCheckoutRequest");
  public static final TField CART_VERSION_ID_FIELD_DESC = new TField("cartVersionId", TType.I64, (short)1);

  private long cartVersionId;

  /**
   * Holds the single flag, index 0, for cartVersionId; it starts false, so a new request has the
   * field unset.
   */
  private boolean[] __isset_vector = new boolean[1];
  public static final int __CARTVERSIONID_ISSET_ID = 0;

  public CartCheckoutRequest() {
  }

  public long getCartVersionId() {
    return this.cartVersionId;
  }

  public void setCartVersionId(long cartVersionId) {
    this.cartVersionId = cartVersionId;
    setCartVersionIdIsSet(true);
  }

  public boolean isSetCartVersionId() {
    return __isset_vector[__CARTVERSIONID_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored value, which getCartVersionId still returns, but write and
   * equals then treat the field as absent.
   */
  public void setCartVersionIdIsSet(boolean value) {
    __isset_vector[__CARTVERSIONID_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof CartCheckoutRequest))
      return false;
    if (this == o)
      return true;
    CartCheckoutRequest that = (CartCheckoutRequest) o;

    boolean this_present_cartVersionId = true && this.isSetCartVersionId();
    boolean that_present_cartVersionId = true && that.isSetCartVersionId();
    if (this_present_cartVersionId || that_present_cartVersionId) {
      if (!(this_present_cartVersionId && that_present_cartVersionId))
        return false;
      if (this.cartVersionId != that.cartVersionId)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Accepts only id 1 with type I64 and skips any other field by its wire type. Reading into a
   * reused object keeps the old value when field 1 is missing from the stream.
   */
  @Override
  public void read(TProtocol iprot) throws TException {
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
          if (field.type == TType.I64) {
            this.cartVersionId = iprot.readI64();
            setCartVersionIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * When the id is unset, the output is just an empty struct holding the STOP marker.
   */
  @Override
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetCartVersionId()) {
      oprot.writeFieldBegin(CART_VERSION_ID_FIELD_DESC);
      oprot.writeI64(this.cartVersionId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }


  /**
   * Copies the flag and the value together, so an unset id stays unset in the copy.
   */
  public CartCheckoutRequest(CartCheckoutRequest other) {
    __isset_vector[0] = other.__isset_vector[0];
    this.cartVersionId = other.cartVersionId;
  }
}
