/*
 * Holds a request that may carry an authentication struct, a ping struct, both or neither, and
 * converts it to and from a Thrift protocol. A field counts as set when it is non-null. write
 * sends the set fields in id order followed by a stop marker, and read fills fields by id until
 * that marker, skipping anything else. equals compares the two fields under the same set rule.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class RealTimeRequest implements TBase<RealTimeRequest>
{
    public static final TStruct STRUCT_DESC;
    public static final TField REAL_TIME_AUTHENTICATION_FIELD_DESC;
    public static final TField REAL_TIME_PING_FIELD_DESC;
    private RealTimeAuthentication realTimeAuthentication;
    private RealTimePing realTimePing;
    
    public RealTimeRequest() {
    }
    
    @Override
    public boolean equals(final Object o) {
        // Returns false for null as well, since instanceof fails on null.
        if (!(o instanceof RealTimeRequest)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        final RealTimeRequest realTimeRequest = (RealTimeRequest)o;
        // Both unset, or both set and equal, lets the check pass, while one set and one unset
        // returns false. For example, a request with only a ping set does not equal a new empty
        // request.
        checkRealTimeAuthentication: {
            if (!this.isSetRealTimeAuthentication() && !realTimeRequest.isSetRealTimeAuthentication()) {
                break checkRealTimeAuthentication;
            }
            if (this.isSetRealTimeAuthentication() && realTimeRequest.isSetRealTimeAuthentication()) {
                if (this.realTimeAuthentication.equals(realTimeRequest.realTimeAuthentication)) {
                    break checkRealTimeAuthentication;
                }
            }
            return false;
        }
        checkRealTimePing: {
            if (!this.isSetRealTimePing() && !realTimeRequest.isSetRealTimePing()) {
                break checkRealTimePing;
            }
            if (this.isSetRealTimePing() && realTimeRequest.isSetRealTimePing()) {
                if (this.realTimePing.equals(realTimeRequest.realTimePing)) {
                    break checkRealTimePing;
                }
            }
            return false;
        }
        return true;
    }
    
    public RealTimeAuthentication getRealTimeAuthentication() {
        return this.realTimeAuthentication;
    }
    
    public RealTimePing getRealTimePing() {
        return this.realTimePing;
    }
    
    @Override
    public int hashCode() {
        // Same value for all instances, which agrees with equals because equal requests always
        // share it.
        return 0;
    }
    
    public boolean isSetRealTimeAuthentication() {
        return this.realTimeAuthentication != null;
    }
    
    public boolean isSetRealTimePing() {
        return this.realTimePing != null;
    }
    
    @Override
    public void read(final TProtocol tProtocol) throws TException {
        // read only overwrites the fields it finds, so a reused object keeps its values for ids
        // missing from the input.
        tProtocol.readStructBegin();
        while (true) {
            final TField fieldBegin = tProtocol.readFieldBegin();
            if (fieldBegin.type == TType.STOP) {
                break;
            }
            // Ids other than 1 and 2 are skipped, so input holding more fields than this class
            // knows still decodes.
            switch (fieldBegin.id) {
                default:
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 1:
                    // Id 1 is accepted only with struct type; any other type is skipped and
                    // realTimeAuthentication is left unchanged.
                    if (fieldBegin.type == TType.STRUCT) {
                        (this.realTimeAuthentication = new RealTimeAuthentication()).read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 2:
                    if (fieldBegin.type == TType.STRUCT) {
                        (this.realTimePing = new RealTimePing()).read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
        tProtocol.readStructEnd();
    }
    
    public void setRealTimeAuthentication(final RealTimeAuthentication realTimeAuthentication) {
        this.realTimeAuthentication = realTimeAuthentication;
    }
    
    /**
     * Only false has an effect, clearing the field to null; true leaves it untouched because set
     * simply means non-null.
     */
    public void setRealTimeAuthenticationIsSet(final boolean b) {
        if (!b) {
            this.realTimeAuthentication = null;
        }
    }
    
    public void setRealTimePing(final RealTimePing realTimePing) {
        this.realTimePing = realTimePing;
    }
    
    public void setRealTimePingIsSet(final boolean b) {
        if (!b) {
            this.realTimePing = null;
        }
    }
    
    @Override
    public void write(final TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(RealTimeRequest.STRUCT_DESC);
        // Unset fields are omitted rather than written as defaults.
        if (this.isSetRealTimeAuthentication()) {
            tProtocol.writeFieldBegin(RealTimeRequest.REAL_TIME_AUTHENTICATION_FIELD_DESC);
            this.realTimeAuthentication.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetRealTimePing()) {
            tProtocol.writeFieldBegin(RealTimeRequest.REAL_TIME_PING_FIELD_DESC);
            this.realTimePing.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        // This marker ends the field loop in read.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
    
    static {
        STRUCT_DESC = new TStruct("RealTimeRequest");
        // These ids, 1 and 2, must agree with the case labels in read for written data to
        // round-trip.
        REAL_TIME_AUTHENTICATION_FIELD_DESC = new TField("realTimeAuthentication", TType.STRUCT, (short)1);
        REAL_TIME_PING_FIELD_DESC = new TField("realTimePing", TType.STRUCT, (short)2);
    }
}
