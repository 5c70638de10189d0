/*
 * Carries a purchase-eligibility boolean, a text sku and two int counts, and converts them to and
 * from a Thrift protocol stream. The boolean and the two ints record presence in a three-slot flag
 * array, while sku counts as present when non-null. write sends only present fields, read sets
 * each flag as it decodes the matching field, and equals compares presence before value.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class TeamStarterPackResult implements TBase<TeamStarterPackResult> {
  public static final TStruct STRUCT_DESC = new TStruct("TeamStarterPackResult");
  public static final TField CAN_PURCHASE_TEAM_STARTER_PACK_FIELD_DESC = new TField("canPurchaseTeamStarterPack", TType.BOOL, (short)1);
  public static final TField SKU_FIELD_DESC = new TField("sku", TType.STRING, (short)2);
  public static final TField SEATS_FIELD_DESC = new TField("seats", TType.I32, (short)3);
  public static final TField MONTHS_FIELD_DESC = new TField("months", TType.I32, (short)4);
  /**
   * Slots in __isset_vector; the accessors use the same literal indexes 0, 1 and 2, so both must
   * change together.
   */
  public static final int __CANPURCHASETEAMSTARTERPACK_ISSET_ID = 0;
  public static final int __SEATS_ISSET_ID = 1;
  public static final int __MONTHS_ISSET_ID = 2;
  private boolean canPurchaseTeamStarterPack;
  private String sku;
  private int seats;
  private int months;
  /**
   * All flags start false. isCanPurchaseTeamStarterPack returns false both when the field is unset
   * and when it is set to false, so isSetCanPurchaseTeamStarterPack is needed to tell the two
   * apart.
   */
  private boolean[] __isset_vector = new boolean[3];

  public boolean isCanPurchaseTeamStarterPack()
  {
    return this.canPurchaseTeamStarterPack;
  }

  /**
   * Setting the value also marks it present, so false is still written.
   */
  public void setCanPurchaseTeamStarterPack(boolean canPurchaseTeamStarterPack)
  {
    this.canPurchaseTeamStarterPack = canPurchaseTeamStarterPack;
    setCanPurchaseTeamStarterPackIsSet(true);
  }

  public boolean isSetCanPurchaseTeamStarterPack() {
    return this.__isset_vector[0];
  }

  public void setCanPurchaseTeamStarterPackIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  public String getSku() {
    return this.sku;
  }

  /**
   * Passing null makes sku absent, since isSetSku checks for null.
   */
  public void setSku(String sku)
  {
    this.sku = sku;
  }

  public boolean isSetSku() {
    return this.sku != null;
  }

  public void setSkuIsSet(boolean value) {
    if (!value)
      this.sku = null;
  }

  public int getSeats() {
    return this.seats;
  }

  public void setSeats(int seats)
  {
    this.seats = seats;
    setSeatsIsSet(true);
  }

  public boolean isSetSeats() {
    return this.__isset_vector[1];
  }

  /**
   * Clearing the flag keeps the number in the field: getSeats still returns it, but write and
   * equals treat it as absent.
   */
  public void setSeatsIsSet(boolean value) {
    this.__isset_vector[1] = value;
  }

  public int getMonths() {
    return this.months;
  }

  public void setMonths(int months)
  {
    this.months = months;
    setMonthsIsSet(true);
  }

  public boolean isSetMonths() {
    return this.__isset_vector[2];
  }

  public void setMonthsIsSet(boolean value) {
    this.__isset_vector[2] = value;
  }

  /**
   * Loops over fields until STOP, skipping unknown ids and mismatched types; fields missing from
   * the stream keep their prior values and flags. For example, a stream holding only field 3 as
   * I32 5 sets seats to 5 and its flag and nothing else.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP)
      {
        protocol.readStructEnd();
        return;
      }

      switch (field.id)
      {
      case 1:
        // Only a BOOL under id 1 is taken; any other type is skipped and the flag is left as it
        // was.
        if (field.type == TType.BOOL)
        {
          this.canPurchaseTeamStarterPack = protocol.readBool();
          setCanPurchaseTeamStarterPackIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type); }
        break;
      case 2:
        if (field.type == TType.STRING)
          this.sku = protocol.readString();
        else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3:
        if (field.type == TType.I32)
        {
          this.seats = protocol.readI32();
          setSeatsIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type); }
        break;
      case 4:
        if (field.type == TType.I32)
        {
          this.months = protocol.readI32();
          setMonthsIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type); }
        break;
      default:
        TProtocolUtil.skip(protocol, field.type);
      }
      // Runs for every field, skipped ones included, so the begin and end calls stay paired.
      protocol.readFieldEnd();
    }
  }

  /**
   * Fields go out in id order 1 to 4, each only if present, followed by the stop marker that read
   * waits for.
   */
  public void write(TProtocol protocol) throws TException {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetCanPurchaseTeamStarterPack()) {
      protocol.writeFieldBegin(CAN_PURCHASE_TEAM_STARTER_PACK_FIELD_DESC);
      protocol.writeBool(this.canPurchaseTeamStarterPack);
      protocol.writeFieldEnd();
    }
    if (isSetSku()) {
      protocol.writeFieldBegin(SKU_FIELD_DESC);
      protocol.writeString(this.sku);
      protocol.writeFieldEnd();
    }
    if (isSetSeats()) {
      protocol.writeFieldBegin(SEATS_FIELD_DESC);
      protocol.writeI32(this.seats);
      protocol.writeFieldEnd();
    }
    if (isSetMonths()) {
      protocol.writeFieldBegin(MONTHS_FIELD_DESC);
      protocol.writeI32(this.months);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof TeamStarterPackResult))
      return false;
    if (this == other) {
      return true;
    }
    TeamStarterPackResult that = (TeamStarterPackResult)other;

    // Each block returns false when only one side has the field, or both have it with different
    // values; a field unset on both sides counts as equal.
    boolean thisSet = isSetCanPurchaseTeamStarterPack();
    boolean thatSet = that.isSetCanPurchaseTeamStarterPack();
    if ((thisSet || thatSet) && ((!thisSet) || (!thatSet) || (this.canPurchaseTeamStarterPack != that.canPurchaseTeamStarterPack)))
    {
      return false;
    }
    thisSet = isSetSku();
    thatSet = that.isSetSku();
    // sku.equals runs only once both sides are known to be non-null.
    if ((thisSet || thatSet) && ((!thisSet) || (!thatSet) || (!this.sku.equals(that.sku))))
    {
      return false;
    }
    thisSet = isSetSeats();
    thatSet = that.isSetSeats();
    if ((thisSet || thatSet) && ((!thisSet) || (!thatSet) || (this.seats != that.seats)))
    {
      return false;
    }
    thisSet = isSetMonths();
    thatSet = that.isSetMonths();
    if ((thisSet || thatSet) && ((!thisSet) || (!thatSet) || (this.months != that.months)))
    {
      return false;
    }
    return true;
  }

  /**
   * A constant keeps equal objects hashing alike, whatever they hold.
   */
  public int hashCode() {
    return 0;
  }
}
