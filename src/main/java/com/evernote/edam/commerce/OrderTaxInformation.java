/*
 * Wraps a single optional FapiaoDeliveryRecord as a Thrift struct under field id 1, and reads and
 * writes it over a TProtocol. The record counts as present exactly when the field is non-null, and
 * equals, the copy constructor and write all go through isSetFapiaoDeliveryRecord.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class OrderTaxInformation
    implements TBase<OrderTaxInformation>
{

    public OrderTaxInformation()
    {
    }

    public OrderTaxInformation(OrderTaxInformation ordertaxinformation)
    {
        // The record is rebuilt through FapiaoDeliveryRecord's copy constructor rather than
        // shared, so the two objects hold different record instances.
        if (ordertaxinformation.isSetFapiaoDeliveryRecord())
            fapiaoDeliveryRecord = new FapiaoDeliveryRecord(ordertaxinformation.fapiaoDeliveryRecord);
    }

    /**
     * Equal when the record is absent on both sides or present on both and equal by
     * FapiaoDeliveryRecord.equals; present on one side only gives false.
     */
    public boolean equals(Object obj)
    {
        boolean isTaxInformation = obj instanceof OrderTaxInformation;
        if (!isTaxInformation)
            return false;
        if (this == obj)
            return true;
        OrderTaxInformation ordertaxinformation = (OrderTaxInformation)obj;
        boolean thisRecordSet = isSetFapiaoDeliveryRecord();
        boolean thatRecordSet = ordertaxinformation.isSetFapiaoDeliveryRecord();
        if (thisRecordSet || thatRecordSet)
            if ((!thisRecordSet) || (!thatRecordSet) || (!fapiaoDeliveryRecord.equals(ordertaxinformation.fapiaoDeliveryRecord)))
                return false;
        return true;
    }

    public FapiaoDeliveryRecord getFapiaoDeliveryRecord()
    {
        return fapiaoDeliveryRecord;
    }

    /**
     * All instances hash to 0, so equal objects always share a hash.
     */
    public int hashCode()
    {
        return 0;
    }

    public boolean isSetFapiaoDeliveryRecord()
    {
        return fapiaoDeliveryRecord != null;
    }

    /**
     * Loops over fields until STOP; any id other than 1, and id 1 with a non-struct type, is
     * skipped by its wire type so later fields stay aligned.
     */
    public void read(TProtocol tprotocol)
        throws TException
    {
        tprotocol.readStructBegin();
        do
        {
            TField tfield = tprotocol.readFieldBegin();
            if (tfield.type == TType.STOP)
            {
                tprotocol.readStructEnd();
                break;
            }
            if (tfield.id != 1)
            {
                TProtocolUtil.skip(tprotocol, tfield.type);
            } else if (tfield.type == TType.STRUCT)
            {
                // A fresh record replaces any earlier one before the nested struct is read into
                // it.
                fapiaoDeliveryRecord = new FapiaoDeliveryRecord();
                fapiaoDeliveryRecord.read(tprotocol);
            } else
            {
                TProtocolUtil.skip(tprotocol, tfield.type);
            }
            tprotocol.readFieldEnd();
        } while (true);
    }

    public void setFapiaoDeliveryRecord(FapiaoDeliveryRecord fapiaodeliveryrecord)
    {
        fapiaoDeliveryRecord = fapiaodeliveryrecord;
    }

    /**
     * Passing true does nothing since presence is just non-null; false clears the record.
     */
    public void setFapiaoDeliveryRecordIsSet(boolean flag)
    {
        if (!flag)
            fapiaoDeliveryRecord = null;
    }

    /**
     * With no record, only the stop marker is written, which read takes as an empty struct.
     */
    public void write(TProtocol tprotocol)
        throws TException
    {
        tprotocol.writeStructBegin(STRUCT_DESC);
        if (isSetFapiaoDeliveryRecord())
        {
            tprotocol.writeFieldBegin(FAPIAO_DELIVERY_RECORD_FIELD_DESC);
            fapiaoDeliveryRecord.write(tprotocol);
            tprotocol.writeFieldEnd();
        }
        tprotocol.writeFieldStop();
        tprotocol.writeStructEnd();
    }

    public static final TStruct STRUCT_DESC = new TStruct("OrderTaxInformation");
    /**
     * Id 1 and type STRUCT here must match what read checks for, or a written record would be
     * skipped on reading.
     */
    public static final TField FAPIAO_DELIVERY_RECORD_FIELD_DESC = new TField("fapiaoDeliveryRecord", TType.STRUCT, (short)1);
    private FapiaoDeliveryRecord fapiaoDeliveryRecord;

}
