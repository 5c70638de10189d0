/*
 * Carries three optional strings under field ids 1 to 3 and moves them to and from a Thrift
 * protocol stream. Each field counts as present exactly when it is non-null, so the setters, isSet
 * methods and setXIsSet(false) all work through that one null check. write() emits present fields
 * in id order followed by a stop marker, and read() fills matching string fields until it meets
 * that marker. equals() requires the same presence pattern and equal strings in every field.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * No constructor is declared, so a new instance starts with all three fields absent.
 */
public class ResultFilter implements TBase<ResultFilter> {

    public static final TStruct STRUCT_DESC = new TStruct("ResultFilter");
    public static final TField TYPE_FIELD_DESC = new TField("type", TType.STRING, (short) 1);
    public static final TField VALUE_FIELD_DESC = new TField("value", TType.STRING, (short) 2);
    public static final TField DISPLAY_VALUE_FIELD_DESC = new TField("displayValue", TType.STRING, (short) 3);
    private String type;
    private String value;
    private String displayValue;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResultFilter)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ResultFilter that = (ResultFilter) obj;
        boolean this_present_type = isSetType();
        boolean that_present_type = that.isSetType();
        // Presence must agree first: a filter with type set and one with type null differ even if
        // the other fields match.
        if (this_present_type || that_present_type) {
            if (!this_present_type || !that_present_type) {
                return false;
            }
            // String equals compares characters and is case-sensitive, so "Tag" and "tag" differ.
            if (!this.type.equals(that.type)) {
                return false;
            }
        }
        boolean this_present_value = isSetValue();
        boolean that_present_value = that.isSetValue();
        if (this_present_value || that_present_value) {
            if (!this_present_value || !that_present_value) {
                return false;
            }
            if (!this.value.equals(that.value)) {
                return false;
            }
        }
        boolean this_present_displayValue = isSetDisplayValue();
        boolean that_present_displayValue = that.isSetDisplayValue();
        if (this_present_displayValue || that_present_displayValue) {
            if (!this_present_displayValue || !that_present_displayValue) {
                return false;
            }
            if (!this.displayValue.equals(that.displayValue)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Returns one value for every instance, which stays consistent with equals for any field
        // contents.
        return 0;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        // Passing null here has the same effect as setTypeIsSet(false).
        this.type = type;
    }

    public boolean isSetType() {
        return this.type != null;
    }

    public void setTypeIsSet(boolean value) {
        // Only false has an effect; true cannot restore a value that was never set.
        if (!value) {
            this.type = null;
        }
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSetValue() {
        return this.value != null;
    }

    public void setValueIsSet(boolean value) {
        if (!value) {
            this.value = null;
        }
    }

    public String getDisplayValue() {
        return this.displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public boolean isSetDisplayValue() {
        return this.displayValue != null;
    }

    public void setDisplayValueIsSet(boolean value) {
        if (!value) {
            this.displayValue = null;
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            // Reading stops at the stop marker, so a reused instance keeps its earlier value for
            // any id missing from the stream.
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.type = iprot.readString();
                        break;
                    } else {
                        // A string id arriving with another wire type is skipped whole, leaving
                        // the field as it was.
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 2:
                    if (field.type == TType.STRING) {
                        this.value = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 3:
                    if (field.type == TType.STRING) {
                        this.displayValue = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                default:
                    // Unknown ids are skipped, so streams carrying extra fields still parse.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every field, including skipped ones, to keep the protocol positioned at
            // the next field header.
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Absent fields are left out entirely rather than written as empty strings.
        if (isSetType()) {
            oprot.writeFieldBegin(TYPE_FIELD_DESC);
            oprot.writeString(this.type);
            oprot.writeFieldEnd();
        }
        if (isSetValue()) {
            oprot.writeFieldBegin(VALUE_FIELD_DESC);
            oprot.writeString(this.value);
            oprot.writeFieldEnd();
        }
        if (isSetDisplayValue()) {
            oprot.writeFieldBegin(DISPLAY_VALUE_FIELD_DESC);
            oprot.writeString(this.displayValue);
            oprot.writeFieldEnd();
        }
        // read() relies on this stop marker to finish the struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
