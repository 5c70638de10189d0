/*
 * Carries two optional strings and converts them to and from a Thrift protocol stream. Each field
 * counts as present exactly when it is non-null, so there are no separate flags: write emits only
 * non-null fields, read stores whatever strings arrive, and equals treats a null field as equal
 * only to another null.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class TeamStarterPackRequest implements TBase<TeamStarterPackRequest> {
  public static final TStruct STRUCT_DESC = new TStruct("TeamStarterPackRequest");
  /**
   * read accepts only ids 1 and 2 with STRING type; changing either here without changing read
   * makes those fields be skipped on input.
   */
  public static final TField COMMERCE_SERVICE_FIELD_DESC = new TField("commerceService", TType.STRING, (short)1);
  public static final TField APP_STORE_LOCALE_FIELD_DESC = new TField("appStoreLocale", TType.STRING, (short)2);
  private String commerceService;
  private String appStoreLocale;

  public String getCommerceService()
  {
    return this.commerceService;
  }

  public void setCommerceService(String commerceService)
  {
    this.commerceService = commerceService;
  }

  public boolean isSetCommerceService() {
    return this.commerceService != null;
  }

  /**
   * Only false has an effect, clearing the field to null; true leaves a null field absent.
   */
  public void setCommerceServiceIsSet(boolean value) {
    if (!value)
      this.commerceService = null;
  }

  public String getAppStoreLocale()
  {
    return this.appStoreLocale;
  }

  public void setAppStoreLocale(String appStoreLocale)
  {
    this.appStoreLocale = appStoreLocale;
  }

  public boolean isSetAppStoreLocale() {
    return this.appStoreLocale != null;
  }

  public void setAppStoreLocaleIsSet(boolean value) {
    if (!value)
      this.appStoreLocale = null;
  }

  /**
   * Reads until the STOP marker, skipping unknown ids and wrong wire types; fields missing from
   * the stream keep their current values.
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
        // A STRING under id 1 is stored; the same id with another type is skipped, leaving the old
        // value.
        if (field.type == TType.STRING)
          this.commerceService = protocol.readString();
        else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2:
        if (field.type == TType.STRING)
          this.appStoreLocale = protocol.readString();
        else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(protocol, field.type);
      }
      // Called for every field, skipped or not, to pair with readFieldBegin.
      protocol.readFieldEnd();
    }
  }

  /**
   * With both fields null, the output is an empty struct holding only the stop marker.
   */
  public void write(TProtocol protocol) throws TException {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetCommerceService()) {
      protocol.writeFieldBegin(COMMERCE_SERVICE_FIELD_DESC);
      protocol.writeString(this.commerceService);
      protocol.writeFieldEnd();
    }
    if (isSetAppStoreLocale()) {
      protocol.writeFieldBegin(APP_STORE_LOCALE_FIELD_DESC);
      protocol.writeString(this.appStoreLocale);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof TeamStarterPackRequest))
      return false;
    if (this == other) {
      return true;
    }
    TeamStarterPackRequest that = (TeamStarterPackRequest)other;

    boolean thisSet = isSetCommerceService();
    boolean thatSet = that.isSetCommerceService();
    // The string comparison runs only after both sides are known to be non-null.
    if ((thisSet || thatSet) && ((!thisSet) || (!thatSet) || (!this.commerceService.equals(that.commerceService))))
    {
      return false;
    }
    thisSet = isSetAppStoreLocale();
    thatSet = that.isSetAppStoreLocale();
    if ((thisSet || thatSet) && ((!thisSet) || (!thatSet) || (!this.appStoreLocale.equals(that.appStoreLocale))))
    {
      return false;
    }
    return true;
  }

  /**
   * A constant stays consistent with equals for any field values.
   */
  public int hashCode() {
    return 0;
  }
}
