/*
 * Holds an optional name and value, both strings, and moves them to and from a Thrift protocol. A
 * field counts as present exactly when it is non-null. read fills the fields from the stream, and
 * write sends only the present ones. equals treats two instances as equal when each field is
 * absent in both or equal in both.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class CustomAttribute implements TBase<CustomAttribute> {
    /**
     * These are the wire descriptors: field id 1 for name and id 2 for value, both of string type.
     * read switches on these same ids, and write uses these descriptors for its field headers.
     */
    public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);
    public static final TStruct STRUCT_DESC = new TStruct("CustomAttribute");
    public static final TField VALUE_FIELD_DESC = new TField("value", TType.STRING, (short) 2);
    private String name;
    private String value;

    /**
     * Returns false for null or for any other class before the identity test. Otherwise each field
     * must be unset on both sides, or set and equal on both, so an unset name never equals a set
     * one.
     */
    public boolean equals(Object that) {
        if (!(that instanceof CustomAttribute)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        CustomAttribute customAttribute = (CustomAttribute) that;
        boolean isSetName = isSetName();
        boolean otherIsSetName = customAttribute.isSetName();
        if (!isSetName && !otherIsSetName) {
            // The flag is reused here to mean the name check passed, and every path that reaches
            // the value check leaves it true.
            isSetName = true;
        } else if (!isSetName || !otherIsSetName || !this.name.equals(customAttribute.name)) {
            return false;
        } else {
            isSetName = true;
        }
        boolean isSetValue = isSetValue();
        boolean otherIsSetValue = customAttribute.isSetValue();
        if (!isSetValue && !otherIsSetValue) {
            return isSetName;
        }
        if (isSetValue && otherIsSetValue && this.value.equals(customAttribute.value)) {
            return isSetName;
        }
        return false;
    }

    /**
     * Every instance returns the same hash, so equal objects always hash alike whatever their
     * fields hold.
     */
    public int hashCode() {
        return 0;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Passing true changes nothing, because presence is just the name being non-null; only false
     * has an effect, and it clears the name.
     */
    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * As with name, only false has an effect, and it clears the value.
     */
    public void setValueIsSet(boolean value) {
        if (!value) {
            this.value = null;
        }
    }

    public boolean isSetValue() {
        return this.value != null;
    }

    /**
     * Reads fields until the STOP marker. Fields absent from the stream keep their current values.
     * An unknown id, or a known id with an unexpected type, is skipped so the rest of the struct
     * still parses.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    if (field.type == TType.STRING) {
                        this.name = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                case (short) 2:
                    if (field.type == TType.STRING) {
                        this.value = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes only non-null fields, name before value, then the stop marker; a fresh instance
     * writes just an empty struct.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.name != null && isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        if (this.value != null && isSetValue()) {
            oprot.writeFieldBegin(VALUE_FIELD_DESC);
            oprot.writeString(this.value);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
