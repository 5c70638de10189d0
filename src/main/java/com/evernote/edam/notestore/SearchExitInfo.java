/*
 * Carries an optional byte array and an optional 64-bit time value and moves them to and from a
 * Thrift protocol stream. The array counts as present when non-null, while the long, being
 * primitive, relies on a flag in __isset_vector that its setter raises. write() sends the bytes as
 * a binary value under the STRING wire type and the long as I64, then a stop marker; read()
 * reverses this, skipping ids or types it does not expect. equals() compares array contents, not
 * references, and requires matching presence for both fields.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class SearchExitInfo implements TBase<SearchExitInfo> {

    public static final TStruct STRUCT_DESC = new TStruct("SearchExitInfo");
    public static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", TType.STRING, (short) 1);
    public static final TField EXIT_TIME_FIELD_DESC = new TField("exitTime", TType.I64, (short) 2);
    private byte[] searchContextBytes;
    private long exitTime;

    public static final int __EXITTIME_ISSET_ID = 0;
    /**
     * Slot 0 tracks exitTime, so an unset time can be told apart from a stored 0.
     */
    private boolean[] __isset_vector = new boolean[1];

    public SearchExitInfo() {
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SearchExitInfo)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        SearchExitInfo that = (SearchExitInfo) obj;
        boolean this_present_searchContextBytes = isSetSearchContextBytes();
        boolean that_present_searchContextBytes = that.isSetSearchContextBytes();
        if (this_present_searchContextBytes || that_present_searchContextBytes) {
            if (!this_present_searchContextBytes || !that_present_searchContextBytes) {
                return false;
            }
            // TBaseHelper.compareTo compares the arrays by length and then byte by byte, so two
            // distinct arrays holding the same bytes count as equal.
            if (TBaseHelper.compareTo(this.searchContextBytes, that.searchContextBytes) != 0) {
                return false;
            }
        }
        boolean this_present_exitTime = isSetExitTime();
        boolean that_present_exitTime = that.isSetExitTime();
        if (this_present_exitTime || that_present_exitTime) {
            if (!this_present_exitTime || !that_present_exitTime) {
                return false;
            }
            // Unset times are not compared, so an instance whose flag was cleared after holding
            // 100 equals a fresh one.
            if (this.exitTime != that.exitTime) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public byte[] getSearchContextBytes() {
        return this.searchContextBytes;
    }

    public void setSearchContextBytes(byte[] searchContextBytes) {
        // The array is kept by reference; changing its bytes later changes what equals() and
        // write() see.
        this.searchContextBytes = searchContextBytes;
    }

    public boolean isSetSearchContextBytes() {
        return this.searchContextBytes != null;
    }

    public void setSearchContextBytesIsSet(boolean value) {
        if (!value) {
            this.searchContextBytes = null;
        }
    }

    public long getExitTime() {
        return this.exitTime;
    }

    public void setExitTime(long exitTime) {
        this.exitTime = exitTime;
        // Raising the flag is required for write() to include the time.
        setExitTimeIsSet(true);
    }

    public boolean isSetExitTime() {
        return this.__isset_vector[0];
    }

    public void setExitTimeIsSet(boolean value) {
        // Clearing the flag leaves the stored long in place.
        this.__isset_vector[0] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    // Bytes travel under the STRING wire type, so that is the type accepted for id
                    // 1.
                    if (field.type == TType.STRING) {
                        this.searchContextBytes = iprot.readBytes();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 2:
                    if (field.type == TType.I64) {
                        this.exitTime = iprot.readI64();
                        // Marks the time present so a later write() sends it back out.
                        setExitTimeIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                default:
                    // Unrecognised ids are skipped, so extra fields in the stream do not stop
                    // parsing.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetSearchContextBytes()) {
            oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
            oprot.writeBinary(this.searchContextBytes);
            oprot.writeFieldEnd();
        }
        if (isSetExitTime()) {
            oprot.writeFieldBegin(EXIT_TIME_FIELD_DESC);
            oprot.writeI64(this.exitTime);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
