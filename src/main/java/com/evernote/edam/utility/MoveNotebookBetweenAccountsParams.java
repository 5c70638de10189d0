/*
 * Holds the one optional notebook GUID sent as parameters for a single-notebook move, and converts
 * it to and from a Thrift protocol stream. A null GUID means unset, and equals, write and
 * isSetSourceNotebookGuid all go by that null check. write emits field 1 only when the GUID is
 * non-null, and read takes field 1 only when it arrives as a string.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MoveNotebookBetweenAccountsParams implements TBase<MoveNotebookBetweenAccountsParams>
{

    /**
     * Null and objects of other types fail the instanceof test. Two instances are equal when both
     * GUIDs are unset, or when both are set and equal as strings.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof MoveNotebookBetweenAccountsParams)) {
            return false;
        }
        if (this == obj) {
            return true;
        } else {
            MoveNotebookBetweenAccountsParams that = (MoveNotebookBetweenAccountsParams) obj;
            boolean l1 = this.isSetSourceNotebookGuid();
            boolean l2 = that.isSetSourceNotebookGuid();
            if (l1 || l2) {
                if (!l1 || !l2 || !this.sourceNotebookGuid.equals(that.sourceNotebookGuid)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public int hashCode()
    {
        // A constant hash keeps the equals contract, since equal instances always get the same
        // value.
        return 0;
    }

    public String getSourceNotebookGuid()
    {
        return sourceNotebookGuid;
    }

    public boolean isSetSourceNotebookGuid()
    {
        return sourceNotebookGuid != null;
    }

    public void read(TProtocol protocol)
        throws TException
    {
        protocol.readStructBegin();
        TField field;
        // Reads field headers until STOP. Nothing is cleared before the loop, so if the stream has
        // no field 1 the GUID keeps its current value.
        while (true) {
            field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
            case 1:
                if (field.type == TType.STRING) {
                    sourceNotebookGuid = protocol.readString();
                } else {
                    // A field 1 of an unexpected type is skipped rather than read, which keeps the
                    // stream aligned and leaves the GUID unchanged.
                    TProtocolUtil.skip(protocol, field.type);
                }
                break;
            default:
                TProtocolUtil.skip(protocol, field.type);
                break;
            }
            protocol.readFieldEnd();
        }
        protocol.readStructEnd();
        return;
    }

    public void setSourceNotebookGuid(String s)
    {
        sourceNotebookGuid = s;
    }

    /**
     * Passing true changes nothing. Only false has an effect: it clears the GUID, so
     * isSetSourceNotebookGuid then returns false.
     */
    public void setSourceNotebookGuidIsSet(boolean flag)
    {
        if (!flag) {
            sourceNotebookGuid = null;
        }
    }

    public void write(TProtocol protocol)
        throws TException
    {
        protocol.writeStructBegin(STRUCT_DESC);
        if (isSetSourceNotebookGuid()) {
            protocol.writeFieldBegin(SOURCE_NOTEBOOK_GUID_FIELD_DESC);
            protocol.writeString(sourceNotebookGuid);
            protocol.writeFieldEnd();
        }
        // The stop marker is written even when the GUID is unset, so an empty instance serializes
        // as a struct with no fields.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

    public static final TStruct STRUCT_DESC = new TStruct("MoveNotebookBetweenAccountsParams");
    public static final TField SOURCE_NOTEBOOK_GUID_FIELD_DESC = new TField("sourceNotebookGuid", TType.STRING, (short)1);
    private String sourceNotebookGuid;

}
