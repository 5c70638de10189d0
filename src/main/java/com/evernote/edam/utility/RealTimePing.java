/*
 * Models a ping as a Thrift struct with no fields. write emits only a struct start, a stop marker
 * and an end, and read consumes and discards any fields until the stop marker.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class RealTimePing implements TBase<RealTimePing>
{
    public static final TStruct STRUCT_DESC;
    
    public RealTimePing() {
    }
    
    @Override
    public boolean equals(final Object o) {
        // The struct has no fields, so all instances are equal
        return o instanceof RealTimePing;
    }
    
    @Override
    public int hashCode() {
        // Constant for every instance, matching equals, which treats all instances as equal.
        return 0;
    }
    
    @Override
    public void read(final TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            final byte type = tProtocol.readFieldBegin().type;
            if (type == TType.STOP) {
                break;
            }
            // Every field is skipped because none is defined, so a ping carrying extra fields
            // still decodes.
            TProtocolUtil.skip(tProtocol, type);
            tProtocol.readFieldEnd();
        }
        tProtocol.readStructEnd();
    }
    
    @Override
    public void write(final TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(RealTimePing.STRUCT_DESC);
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
    
    static {
        STRUCT_DESC = new TStruct("RealTimePing");
    }
}
