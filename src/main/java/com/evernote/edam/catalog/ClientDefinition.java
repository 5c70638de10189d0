/*
 * Holds a client's platform and its request country and language as a Thrift struct, and moves it
 * to and from a TProtocol stream. A field counts as present exactly when it is non-null, and the
 * isSet checks drive write, the copy constructor and equals alike. write emits only present fields
 * under ids 1 to 3 and ends with a stop marker. read loops over incoming fields until that marker,
 * filling those it recognizes by id and wire type and skipping the rest. The static descriptors at
 * the bottom give write each field's name, wire type and id.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class ClientDefinition implements TBase<ClientDefinition> {


    /**
     * Field 1 is kept as the enum in memory but goes over the wire as its 32-bit integer value.
     */
    private PlatformType platform;

    public PlatformType getPlatform() {
        return this.platform;
    }

    public void setPlatform(PlatformType platform) {
        this.platform = platform;
    }

    public boolean isSetPlatform() {
        return this.platform != null;
    }

    /**
     * Only false has an effect, nulling the field; true leaves it unchanged because presence is
     * nothing more than a non-null value.
     */
    public void setPlatformIsSet(boolean value) {
        if (!value) {
            this.platform = null;
        }
    }


    private String requestCountry;

    public String getRequestCountry() {
        return this.requestCountry;
    }

    public void setRequestCountry(String requestCountry) {
        this.requestCountry = requestCountry;
    }

    public boolean isSetRequestCountry() {
        return this.requestCountry != null;
    }

    public void setRequestCountryIsSet(boolean value) {
        if (!value) {
            this.requestCountry = null;
        }
    }


    private String requestLanguage;

    public String getRequestLanguage() {
        return this.requestLanguage;
    }

    public void setRequestLanguage(String requestLanguage) {
        this.requestLanguage = requestLanguage;
    }

    public boolean isSetRequestLanguage() {
        return this.requestLanguage != null;
    }

    public void setRequestLanguageIsSet(boolean value) {
        if (!value) {
            this.requestLanguage = null;
        }
    }

    /**
     * Fields the stream does not carry keep whatever value they already had, so reading into a
     * reused object can mix old and new data.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }

            // A field is taken only when both its id and its wire type match. A known id with the
            // wrong type, or an unknown id such as 4, is passed to TProtocolUtil.skip so the
            // stream stays aligned for the next field header.
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        this.platform = PlatformType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.requestCountry = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.requestLanguage = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every field, skipped ones included, to close it before the loop reads the
            // next header.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        // Null fields are left out entirely, so a reader sees them as absent rather than as empty
        // values.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetPlatform()) {
            oprot.writeFieldBegin(PLATFORM_FIELD_DESC);
            oprot.writeI32(platform.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetRequestCountry()) {
            oprot.writeFieldBegin(REQUEST_COUNTRY_FIELD_DESC);
            oprot.writeString(requestCountry);
            oprot.writeFieldEnd();
        }
        if (isSetRequestLanguage()) {
            oprot.writeFieldBegin(REQUEST_LANGUAGE_FIELD_DESC);
            oprot.writeString(requestLanguage);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends the reading loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public ClientDefinition() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public ClientDefinition(ClientDefinition other) {
        // Copies field by field, sharing the enum and string references; unset fields stay null.
        if (other.isSetPlatform()) {
            this.platform = other.platform;
        }
        if (other.isSetRequestCountry()) {
            this.requestCountry = other.requestCountry;
        }
        if (other.isSetRequestLanguage()) {
            this.requestLanguage = other.requestLanguage;
        }
    }

    @Override
    public boolean equals(Object that) {
        // A null argument fails this instanceof test, so the method returns false before any field
        // is touched.
        if (!(that instanceof ClientDefinition)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        ClientDefinition typedThat = (ClientDefinition) that;

        boolean this_present_platform = isSetPlatform();
        boolean that_present_platform = typedThat.isSetPlatform();
        // For each field, absent on both sides counts as a match, present on only one side is a
        // mismatch, and present on both defers to the values' equals.
        if (this_present_platform || that_present_platform) {
            if (!(this_present_platform && that_present_platform)) {
                return false;
            }
            if (!this.platform.equals(typedThat.platform)) {
                return false;
            }
        }

        boolean this_present_requestCountry = isSetRequestCountry();
        boolean that_present_requestCountry = typedThat.isSetRequestCountry();
        if (this_present_requestCountry || that_present_requestCountry) {
            if (!(this_present_requestCountry && that_present_requestCountry)) {
                return false;
            }
            if (!this.requestCountry.equals(typedThat.requestCountry)) {
                return false;
            }
        }

        boolean this_present_requestLanguage = isSetRequestLanguage();
        boolean that_present_requestLanguage = typedThat.isSetRequestLanguage();
        if (this_present_requestLanguage || that_present_requestLanguage) {
            if (!(this_present_requestLanguage && that_present_requestLanguage)) {
                return false;
            }
            if (!this.requestLanguage.equals(typedThat.requestLanguage)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Every instance gets the same hash, so objects that equals treats as equal always agree
        // on it.
        return 0;
    }

    public static final TStruct STRUCT_DESC = new TStruct("ClientDefinition");

    /**
     * Ids 1 to 3 and their wire types line up with the case labels and type checks in read.
     */
    public static final TField PLATFORM_FIELD_DESC = new TField("platform", TType.I32, (short) 1);
    public static final TField REQUEST_COUNTRY_FIELD_DESC = new TField("requestCountry", TType.STRING, (short) 2);
    public static final TField REQUEST_LANGUAGE_FIELD_DESC = new TField("requestLanguage", TType.STRING, (short) 3);

}
