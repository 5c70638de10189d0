/*
 * Holds a token payload string and a service provider enum as a Thrift struct, and moves it to and
 * from a TProtocol. A field counts as present exactly when it is non-null, and read, write, equals
 * and the isSet methods all use that one rule. read fills fields by their wire ids, so the order
 * they arrive in does not matter. write emits tokenPayload (id 1) before serviceProvider (id 2).
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class OpenIdCredential implements TBase<OpenIdCredential> {
    public static final TStruct STRUCT_DESC = new TStruct("OpenIdCredential");
    public static final TField SERVICE_PROVIDER_FIELD_DESC = new TField("serviceProvider", TType.I32, (short) 2);
    public static final TField TOKEN_PAYLOAD_FIELD_DESC = new TField("tokenPayload", TType.STRING, (short) 1);
    private ServiceProvider serviceProvider;
    private String tokenPayload;

    public OpenIdCredential() {
    }

    /**
     * Both arguments are stored as given, so passing null leaves that field unset and write will
     * omit it.
     */
    public OpenIdCredential(String tokenPayload, ServiceProvider serviceProvider) {
        this();
        this.tokenPayload = tokenPayload;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof OpenIdCredential)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        OpenIdCredential other = (OpenIdCredential) that;
        boolean this_present_tokenPayload = isSetTokenPayload();
        boolean that_present_tokenPayload = other.isSetTokenPayload();
        if ((this_present_tokenPayload || that_present_tokenPayload)) {
            if (!this_present_tokenPayload || !that_present_tokenPayload) {
                return false;
            }
            if (!this.tokenPayload.equals(other.tokenPayload)) {
                return false;
            }
        }
        boolean this_present_serviceProvider = isSetServiceProvider();
        boolean that_present_serviceProvider = other.isSetServiceProvider();
        if ((this_present_serviceProvider || that_present_serviceProvider)) {
            if (!this_present_serviceProvider || !that_present_serviceProvider) {
                return false;
            }
            if (!this.serviceProvider.equals(other.serviceProvider)) {
                return false;
            }
        }
        return true;
    }

    public ServiceProvider getServiceProvider() {
        return this.serviceProvider;
    }

    public String getTokenPayload() {
        return this.tokenPayload;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetServiceProvider() {
        return this.serviceProvider != null;
    }

    public boolean isSetTokenPayload() {
        return this.tokenPayload != null;
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.tokenPayload = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.serviceProvider = ServiceProvider.findByValue(iprot.readI32());
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setServiceProvider(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * Only false has an effect, and it clears the field; true leaves the field unchanged because
     * presence comes from the value being non-null.
     */
    public void setServiceProviderIsSet(boolean value) {
        if (!value) {
            this.serviceProvider = null;
        }
    }

    public void setTokenPayload(String tokenPayload) {
        this.tokenPayload = tokenPayload;
    }

    public void setTokenPayloadIsSet(boolean value) {
        if (!value) {
            this.tokenPayload = null;
        }
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.tokenPayload != null) {
            oprot.writeFieldBegin(TOKEN_PAYLOAD_FIELD_DESC);
            oprot.writeString(this.tokenPayload);
            oprot.writeFieldEnd();
        }
        if (this.serviceProvider != null) {
            oprot.writeFieldBegin(SERVICE_PROVIDER_FIELD_DESC);
            oprot.writeI32(this.serviceProvider.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
