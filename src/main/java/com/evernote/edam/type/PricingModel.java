/*
 * Carries two booleans and a 64-bit start value as a Thrift struct in which every field is
 * optional. None of the fields can be null, so a three-slot boolean array records which were
 * assigned. Setters and read set a slot, the setXIsSet methods can also clear it, and write and
 * equals consult those slots rather than the values. Type codes in the descriptors and in read are
 * raw bytes, and read accepts each field only with the code its descriptor declares.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

public class PricingModel implements TBase<PricingModel> {
    public static final int __GNOMEACTIVE_ISSET_ID = 0;
    public static final int __GNOMEWARMINGPERIOD_ISSET_ID = 1;
    public static final int __PRICINGMODELSTART_ISSET_ID = 2;
    public static final TStruct STRUCT_DESC = new TStruct("PricingModel");
    public static final TField GNOME_ACTIVE_FIELD_DESC = new TField("gnomeActive", (byte) 2, (short) 1);
    public static final TField GNOME_WARMING_PERIOD_FIELD_DESC = new TField("gnomeWarmingPeriod", (byte) 2, (short) 2);
    public static final TField PRICING_MODEL_START_FIELD_DESC = new TField("pricingModelStart", (byte) 10, (short) 3);
    /**
     * Slots 0, 1 and 2 match __GNOMEACTIVE_ISSET_ID, __GNOMEWARMINGPERIOD_ISSET_ID and
     * __PRICINGMODELSTART_ISSET_ID; both constructors allocate it with length 3.
     */
    private boolean[] __isset_vector;
    private boolean gnomeActive;
    private boolean gnomeWarmingPeriod;
    private long pricingModelStart;

    public PricingModel() {
        this.__isset_vector = new boolean[3];
    }

    /**
     * Copies the presence slots as well as the values, so the copy writes and compares exactly
     * like the source. Every field is a primitive and the slot array is new, so the copy shares no
     * state with the source.
     */
    public PricingModel(PricingModel other) {
        this.__isset_vector = new boolean[3];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.gnomeActive = other.gnomeActive;
        this.gnomeWarmingPeriod = other.gnomeWarmingPeriod;
        this.pricingModelStart = other.pricingModelStart;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof PricingModel)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        PricingModel other = (PricingModel) that;
        boolean this_present_gnomeActive = isSetGnomeActive();
        boolean that_present_gnomeActive = other.isSetGnomeActive();
        if ((this_present_gnomeActive || that_present_gnomeActive) && (!this_present_gnomeActive || !that_present_gnomeActive || this.gnomeActive != other.gnomeActive)) {
            return false;
        }
        boolean this_present_gnomeWarmingPeriod = isSetGnomeWarmingPeriod();
        boolean that_present_gnomeWarmingPeriod = other.isSetGnomeWarmingPeriod();
        if ((this_present_gnomeWarmingPeriod || that_present_gnomeWarmingPeriod) && (!this_present_gnomeWarmingPeriod || !that_present_gnomeWarmingPeriod || this.gnomeWarmingPeriod != other.gnomeWarmingPeriod)) {
            return false;
        }
        boolean this_present_pricingModelStart = isSetPricingModelStart();
        boolean that_present_pricingModelStart = other.isSetPricingModelStart();
        if (!this_present_pricingModelStart && !that_present_pricingModelStart) {
            return true;
        }
        if (!this_present_pricingModelStart || !that_present_pricingModelStart || this.pricingModelStart != other.pricingModelStart) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when the value was never set, so call isSetPricingModelStart to tell that case
     * from a real 0.
     */
    public long getPricingModelStart() {
        return this.pricingModelStart;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isGnomeActive() {
        return this.gnomeActive;
    }

    public boolean isGnomeWarmingPeriod() {
        return this.gnomeWarmingPeriod;
    }

    public boolean isSetGnomeActive() {
        return this.__isset_vector[0];
    }

    public boolean isSetGnomeWarmingPeriod() {
        return this.__isset_vector[1];
    }

    public boolean isSetPricingModelStart() {
        return this.__isset_vector[2];
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != 2) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.gnomeActive = iprot.readBool();
                        setGnomeActiveIsSet(true);
                        break;
                    }
                case 2:
                    if (field.type != 2) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.gnomeWarmingPeriod = iprot.readBool();
                        setGnomeWarmingPeriodIsSet(true);
                        break;
                    }
                case 3:
                    if (field.type != 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.pricingModelStart = iprot.readI64();
                        setPricingModelStartIsSet(true);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setGnomeActive(boolean gnomeActive) {
        this.gnomeActive = gnomeActive;
        setGnomeActiveIsSet(true);
    }

    /**
     * Clearing the slot keeps the stored boolean, but write and equals ignore it until it is set
     * again.
     */
    public void setGnomeActiveIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setGnomeWarmingPeriod(boolean gnomeWarmingPeriod) {
        this.gnomeWarmingPeriod = gnomeWarmingPeriod;
        setGnomeWarmingPeriodIsSet(true);
    }

    public void setGnomeWarmingPeriodIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setPricingModelStart(long pricingModelStart) {
        this.pricingModelStart = pricingModelStart;
        setPricingModelStartIsSet(true);
    }

    public void setPricingModelStartIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetGnomeActive()) {
            oprot.writeFieldBegin(GNOME_ACTIVE_FIELD_DESC);
            oprot.writeBool(this.gnomeActive);
            oprot.writeFieldEnd();
        }
        if (isSetGnomeWarmingPeriod()) {
            oprot.writeFieldBegin(GNOME_WARMING_PERIOD_FIELD_DESC);
            oprot.writeBool(this.gnomeWarmingPeriod);
            oprot.writeFieldEnd();
        }
        if (isSetPricingModelStart()) {
            oprot.writeFieldBegin(PRICING_MODEL_START_FIELD_DESC);
            oprot.writeI64(this.pricingModelStart);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
