/*
 * Describes one failed notebook in a move between accounts, with an optional notebook GUID, error
 * code and free-text parameter, each unset while null. write emits the non-null fields in id order
 * 1, 2, 3, then a stop marker. read consumes fields until that marker, matching each by id and
 * expected wire type. The error code travels as a 32-bit integer: it is converted with getValue on
 * write and with EDAMErrorCode.findByValue on read. MoveNotebooksBetweenAccountsResult reads and
 * writes lists of these as nested structs.
 */
package com.evernote.edam.utility;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MoveNotebooksBetweenAccountsError implements TBase<MoveNotebooksBetweenAccountsError>
{

    /**
     * Compares the three fields in turn and returns false at the first mismatch. A field unset on
     * both sides counts as matching; a field set on only one side does not. For example, two
     * errors with the same GUID and code, where only one has a parameter, are unequal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof MoveNotebooksBetweenAccountsError)) {
            return false;
        }
        if (this == obj) {
            return true;
        } else {
            MoveNotebooksBetweenAccountsError that = (MoveNotebooksBetweenAccountsError) obj;
            boolean l1 = this.isSetNotebookGuid();
            boolean l2 = that.isSetNotebookGuid();
            if (l1 || l2) {
                if (!l1 || !l2 || !this.notebookGuid.equals(that.notebookGuid)) {
                    return false;
                }
            }
            l1 = this.isSetErrorCode();
            l2 = that.isSetErrorCode();
            if (l1 || l2) {
                if (!l1 || !l2 || !this.errorCode.equals(that.errorCode)) {
                    return false;
                }
            }
            l1 = this.isSetParameter();
            l2 = that.isSetParameter();
            if (l1 || l2) {
                if (!l1 || !l2 || !this.parameter.equals(that.parameter)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public int hashCode()
    {
        // A constant hash keeps the equals contract, since equal instances always share it.
        return 0;
    }

    public EDAMErrorCode getErrorCode()
    {
        return errorCode;
    }

    public String getNotebookGuid()
    {
        return notebookGuid;
    }

    public String getParameter()
    {
        return parameter;
    }

    public boolean isSetErrorCode()
    {
        return errorCode != null;
    }

    public boolean isSetNotebookGuid()
    {
        return notebookGuid != null;
    }

    public boolean isSetParameter()
    {
        return parameter != null;
    }

    public void read(TProtocol protocol)
        throws TException
    {
        protocol.readStructBegin();
        TField field;
        // Fields absent from the stream keep their current values, because read does not reset
        // anything first.
        while (true) {
            field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // The header id selects the target field. Ids other than 1 to 3, and known ids with an
            // unexpected type, are skipped so the remaining fields are still read from the right
            // position.
            switch (field.id) {
            case 1:
                if (field.type == TType.STRING) {
                    notebookGuid = protocol.readString();
                } else {
                    TProtocolUtil.skip(protocol, field.type);
                }
                break;
            case 2:
                if (field.type == TType.I32) {
                    // The raw integer is mapped to an EDAMErrorCode constant, and errorCode holds
                    // whatever findByValue returns for it.
                    errorCode = EDAMErrorCode.findByValue(protocol.readI32());
                } else {
                    TProtocolUtil.skip(protocol, field.type);
                }
                break;
            case 3:
                if (field.type == TType.STRING) {
                    parameter = protocol.readString();
                } else {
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

    public void setErrorCode(EDAMErrorCode edamerrorcode)
    {
        errorCode = edamerrorcode;
    }

    /**
     * Only false has an effect, clearing the code; true leaves the current value as it is.
     */
    public void setErrorCodeIsSet(boolean flag)
    {
        if (!flag) {
            errorCode = null;
        }
    }

    public void setNotebookGuid(String s)
    {
        notebookGuid = s;
    }

    /**
     * As with the other IsSet setters, only false clears the GUID.
     */
    public void setNotebookGuidIsSet(boolean flag)
    {
        if (!flag) {
            notebookGuid = null;
        }
    }

    public void setParameter(String s)
    {
        parameter = s;
    }

    public void setParameterIsSet(boolean flag)
    {
        if (!flag) {
            parameter = null;
        }
    }

    public void write(TProtocol protocol)
        throws TException
    {
        protocol.writeStructBegin(STRUCT_DESC);
        if (isSetNotebookGuid()) {
            protocol.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            protocol.writeString(notebookGuid);
            protocol.writeFieldEnd();
        }
        // getValue is called on errorCode here, so this isSet check is what keeps a null code from
        // being dereferenced.
        if (isSetErrorCode()) {
            protocol.writeFieldBegin(ERROR_CODE_FIELD_DESC);
            protocol.writeI32(errorCode.getValue());
            protocol.writeFieldEnd();
        }
        if (isSetParameter()) {
            protocol.writeFieldBegin(PARAMETER_FIELD_DESC);
            protocol.writeString(parameter);
            protocol.writeFieldEnd();
        }
        // The stop marker follows whichever fields were written. With all three unset, the output
        // is an empty struct.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

    public static final TStruct STRUCT_DESC = new TStruct("MoveNotebooksBetweenAccountsError");
    public static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short)1);
    public static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short)2);
    public static final TField PARAMETER_FIELD_DESC = new TField("parameter", TType.STRING, (short)3);
    private String notebookGuid;
    private EDAMErrorCode errorCode;
    private String parameter;

}
