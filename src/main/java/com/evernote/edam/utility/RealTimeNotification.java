/*
 * Holds a notification struct with up to three optional nested structs (an authentication result,
 * a message notification and a ping) and converts it to and from a Thrift protocol. Each field
 * counts as set when it is non-null, and any combination may be present, including none or all.
 * write emits only the set fields, in id order 1 to 3, then a stop marker; read fills fields by id
 * until it meets that marker. equals compares field by field under the same set rule, and the
 * static descriptors built at class load give write the names, types and ids it sends.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class RealTimeNotification implements TBase<RealTimeNotification>
{
    /**
     * Filled once in the static block at the bottom; write passes these to the protocol so each
     * field goes out under its fixed id.
     */
    public static final TStruct STRUCT_DESC;
    public static final TField AUTHENTICATION_RESULT_FIELD_DESC;
    public static final TField MESSAGE_NOTIFICATION_FIELD_DESC;
    public static final TField REAL_TIME_PING_FIELD_DESC;
    private RealTimeAuthenticationResult authenticationResult;
    private MessageNotification messageNotification;
    private RealTimePing realTimePing;
    
    public RealTimeNotification() {
    }
    
    @Override
    public boolean equals(final Object o) {
        // A null argument fails this instanceof test, so equals(null) returns false before the
        // cast below.
        if (!(o instanceof RealTimeNotification)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        final RealTimeNotification realTimeNotification = (RealTimeNotification)o;
        // Each labeled block breaks out when the field is unset on both sides, or set on both with
        // equal values. Any other case, such as set here but null on the other object, falls
        // through to return false.
        checkAuthenticationResult: {
            if (!this.isSetAuthenticationResult() && !realTimeNotification.isSetAuthenticationResult()) {
                break checkAuthenticationResult;
            }
            if (this.isSetAuthenticationResult() && realTimeNotification.isSetAuthenticationResult()) {
                if (this.authenticationResult.equals(realTimeNotification.authenticationResult)) {
                    break checkAuthenticationResult;
                }
            }
            return false;
        }
        checkMessageNotification: {
            if (!this.isSetMessageNotification() && !realTimeNotification.isSetMessageNotification()) {
                break checkMessageNotification;
            }
            if (this.isSetMessageNotification() && realTimeNotification.isSetMessageNotification()) {
                if (this.messageNotification.equals(realTimeNotification.messageNotification)) {
                    break checkMessageNotification;
                }
            }
            return false;
        }
        checkRealTimePing: {
            if (!this.isSetRealTimePing() && !realTimeNotification.isSetRealTimePing()) {
                break checkRealTimePing;
            }
            if (this.isSetRealTimePing() && realTimeNotification.isSetRealTimePing()) {
                if (this.realTimePing.equals(realTimeNotification.realTimePing)) {
                    break checkRealTimePing;
                }
            }
            return false;
        }
        return true;
    }
    
    public RealTimeAuthenticationResult getAuthenticationResult() {
        return this.authenticationResult;
    }
    
    public MessageNotification getMessageNotification() {
        return this.messageNotification;
    }
    
    public RealTimePing getRealTimePing() {
        return this.realTimePing;
    }
    
    @Override
    public int hashCode() {
        // Gives every instance the same value, which stays consistent with equals because equal
        // objects then always share a hash code.
        return 0;
    }
    
    public boolean isSetAuthenticationResult() {
        return this.authenticationResult != null;
    }
    
    public boolean isSetMessageNotification() {
        return this.messageNotification != null;
    }
    
    public boolean isSetRealTimePing() {
        return this.realTimePing != null;
    }
    
    @Override
    public void read(final TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            final TField fieldBegin = tProtocol.readFieldBegin();
            // The stop marker that write emits ends the field list, and the loop runs until it
            // appears.
            if (fieldBegin.type == TType.STOP) {
                break;
            }
            // Unknown ids are skipped so data carrying extra fields still decodes; for example, a
            // field with id 7 is consumed by skip and ignored.
            switch (fieldBegin.id) {
                default:
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 1:
                    // A fresh nested struct is built and reads its own bytes. If id 1 arrives with
                    // a non-struct type, such as a string, it is skipped and authenticationResult
                    // keeps its prior value.
                    if (fieldBegin.type == TType.STRUCT) {
                        (this.authenticationResult = new RealTimeAuthenticationResult()).read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 2:
                    if (fieldBegin.type == TType.STRUCT) {
                        (this.messageNotification = new MessageNotification()).read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
                case 3:
                    if (fieldBegin.type == TType.STRUCT) {
                        (this.realTimePing = new RealTimePing()).read(tProtocol);
                        break;
                    }
                    TProtocolUtil.skip(tProtocol, fieldBegin.type);
                    break;
            }
            // Called after every field, whether matched or skipped, to keep the protocol's field
            // framing balanced.
            tProtocol.readFieldEnd();
        }
        tProtocol.readStructEnd();
    }
    
    public void setAuthenticationResult(final RealTimeAuthenticationResult authenticationResult) {
        this.authenticationResult = authenticationResult;
    }
    
    /**
     * Passing false clears the field to null; passing true changes nothing, since being set here
     * only means being non-null.
     */
    public void setAuthenticationResultIsSet(final boolean b) {
        if (!b) {
            this.authenticationResult = null;
        }
    }
    
    public void setMessageNotification(final MessageNotification messageNotification) {
        this.messageNotification = messageNotification;
    }
    
    public void setMessageNotificationIsSet(final boolean b) {
        if (!b) {
            this.messageNotification = null;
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
        tProtocol.writeStructBegin(RealTimeNotification.STRUCT_DESC);
        // Unset fields are left out entirely rather than written as empty values, so a reader sees
        // them as absent.
        if (this.isSetAuthenticationResult()) {
            tProtocol.writeFieldBegin(RealTimeNotification.AUTHENTICATION_RESULT_FIELD_DESC);
            this.authenticationResult.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetMessageNotification()) {
            tProtocol.writeFieldBegin(RealTimeNotification.MESSAGE_NOTIFICATION_FIELD_DESC);
            this.messageNotification.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        if (this.isSetRealTimePing()) {
            tProtocol.writeFieldBegin(RealTimeNotification.REAL_TIME_PING_FIELD_DESC);
            this.realTimePing.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        // The stop marker is required, because read loops on field headers until it sees one.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
    
    static {
        // Ids 1, 2 and 3 must match the case labels in read, or written fields would be skipped
        // when read back.
        STRUCT_DESC = new TStruct("RealTimeNotification");
        AUTHENTICATION_RESULT_FIELD_DESC = new TField("authenticationResult", TType.STRUCT, (short)1);
        MESSAGE_NOTIFICATION_FIELD_DESC = new TField("messageNotification", TType.STRUCT, (short)2);
        REAL_TIME_PING_FIELD_DESC = new TField("realTimePing", TType.STRUCT, (short)3);
    }
}
