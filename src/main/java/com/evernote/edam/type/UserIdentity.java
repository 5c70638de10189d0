/*
 * Represents a user identity as a kind from UserIdentityType plus a string and a long identifier,
 * and reads and writes it over a Thrift protocol. The enum and the string are present when
 * non-null. The long's presence is tracked by slot 0 of a boolean vector that setLongIdentifier
 * and read set. On the wire the enum travels as its int value: write sends getValue() and read
 * maps the int back through findByValue.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class UserIdentity implements TBase<UserIdentity>
{
    /**
     * Assigned in the static block at the end; the ids there match read's case labels.
     */
    public static final TStruct STRUCT_DESC;
    public static final TField TYPE_FIELD_DESC;
    public static final TField STRING_IDENTIFIER_FIELD_DESC;
    public static final TField LONG_IDENTIFIER_FIELD_DESC;
    public static final int __LONGIDENTIFIER_ISSET_ID = 0;
    /**
     * Presence flags for primitives; only longIdentifier needs one, in slot 0.
     */
    private boolean[] __isset_vector;
    private UserIdentityType type;
    private String stringIdentifier;
    private long longIdentifier;
    
    public UserIdentity() {
        this.__isset_vector = new boolean[1];
    }
    
    /**
     * The enum constant and the string are shared rather than duplicated. The long and its flag
     * are copied, so an unset long in the source stays unset here.
     */
    public UserIdentity(final UserIdentity other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetType()) {
            this.type = other.type;
        }
        if (other.isSetStringIdentifier()) {
            this.stringIdentifier = other.stringIdentifier;
        }
        this.longIdentifier = other.longIdentifier;
    }
    
    public UserIdentityType getType() {
        return this.type;
    }
    
    public void setType(final UserIdentityType type) {
        this.type = type;
    }
    
    /**
     * Only false acts, nulling the type; true is ignored because presence follows from being
     * non-null.
     */
    public void setTypeIsSet(final boolean __value) {
        if (!__value) {
            this.type = null;
        }
    }
    
    public boolean isSetType() {
        return this.type != null;
    }
    
    public String getStringIdentifier() {
        return this.stringIdentifier;
    }
    
    public void setStringIdentifier(final String stringIdentifier) {
        this.stringIdentifier = stringIdentifier;
    }
    
    public void setStringIdentifierIsSet(final boolean __value) {
        if (!__value) {
            this.stringIdentifier = null;
        }
    }
    
    public boolean isSetStringIdentifier() {
        return this.stringIdentifier != null;
    }
    
    public long getLongIdentifier() {
        return this.longIdentifier;
    }
    
    /**
     * Marks the value present, so a 0 set this way is still sent on the wire.
     */
    public void setLongIdentifier(final long longIdentifier) {
        this.longIdentifier = longIdentifier;
        this.setLongIdentifierIsSet(true);
    }
    
    public boolean isSetLongIdentifier() {
        return this.__isset_vector[0];
    }
    
    /**
     * Clearing the flag keeps the long value but makes write drop it and equals skip it.
     */
    public void setLongIdentifierIsSet(final boolean __value) {
        this.__isset_vector[0] = __value;
    }
    
    /**
     * Reads fields until STOP, in whatever order they arrive. Unknown ids and fields whose wire
     * type does not match are skipped, and absent fields keep their prior values.
     */
    public void read(final TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            final TField __field = iprot.readFieldBegin();
            if (__field.type == TType.STOP) {
                break;
            }
            switch (__field.id) {
                case 1: {
                    if (__field.type == TType.I32) {
                        // The int read here is converted by findByValue, the counterpart of the
                        // getValue call in write.
                        this.type = UserIdentityType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                }
                case 2: {
                    if (__field.type == TType.STRING) {
                        this.stringIdentifier = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                }
                case 3: {
                    if (__field.type == TType.I64) {
                        this.longIdentifier = iprot.readI64();
                        this.setLongIdentifierIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                    }
                    break;
                }
                default: {
                    TProtocolUtil.skip(iprot, __field.type);
                    break;
                }
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
    
    public void write(final TProtocol oprot) throws TException {
        oprot.writeStructBegin(UserIdentity.STRUCT_DESC);
        // Writes the enum as its int value via getValue, matching the findByValue lookup in read.
        if (this.type != null && this.isSetType()) {
            oprot.writeFieldBegin(UserIdentity.TYPE_FIELD_DESC);
            oprot.writeI32(this.type.getValue());
            oprot.writeFieldEnd();
        }
        if (this.stringIdentifier != null && this.isSetStringIdentifier()) {
            oprot.writeFieldBegin(UserIdentity.STRING_IDENTIFIER_FIELD_DESC);
            oprot.writeString(this.stringIdentifier);
            oprot.writeFieldEnd();
        }
        // Sent only when flagged, so an identity whose long was never set omits field 3.
        if (this.isSetLongIdentifier()) {
            oprot.writeFieldBegin(UserIdentity.LONG_IDENTIFIER_FIELD_DESC);
            oprot.writeI64(this.longIdentifier);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    @Override
    public boolean equals(final Object object) {
        if (!(object instanceof UserIdentity)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        final UserIdentity that = (UserIdentity)object;
        final boolean this_present_type = this.isSetType();
        final boolean that_present_type = that.isSetType();
        if (this_present_type || that_present_type) {
            if (!this_present_type || !that_present_type) {
                return false;
            }
            if (!this.type.equals(that.type)) {
                return false;
            }
        }
        final boolean this_present_stringIdentifier = this.isSetStringIdentifier();
        final boolean that_present_stringIdentifier = that.isSetStringIdentifier();
        if (this_present_stringIdentifier || that_present_stringIdentifier) {
            if (!this_present_stringIdentifier || !that_present_stringIdentifier) {
                return false;
            }
            if (!this.stringIdentifier.equals(that.stringIdentifier)) {
                return false;
            }
        }
        final boolean this_present_longIdentifier = this.isSetLongIdentifier();
        final boolean that_present_longIdentifier = that.isSetLongIdentifier();
        // The long is compared only if both sides flag it; e.g. two unset identities holding 0 and
        // 42 are still equal.
        if (this_present_longIdentifier || that_present_longIdentifier) {
            if (!this_present_longIdentifier || !that_present_longIdentifier) {
                return false;
            }
            if (this.longIdentifier != that.longIdentifier) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns the same constant for every instance, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }
    
    static {
        // Ids 1, 2 and 3 with types I32, STRING and I64 must line up with the type checks in read.
        STRUCT_DESC = new TStruct("UserIdentity");
        TYPE_FIELD_DESC = new TField("type", TType.I32, (short)1);
        STRING_IDENTIFIER_FIELD_DESC = new TField("stringIdentifier", TType.STRING, (short)2);
        LONG_IDENTIFIER_FIELD_DESC = new TField("longIdentifier", TType.I64, (short)3);
    }
}
