/*
 * Carries the two string arguments of a note move request, a source note guid and a target
 * notebook guid, and converts them to and from the Thrift wire format. Each field counts as
 * present when non-null, and equals, read and write all follow that rule. read fills fields by id
 * until a STOP marker, and write emits only the non-null fields in id order before its own STOP
 * marker.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MoveNoteBetweenAccountsParams implements TBase<MoveNoteBetweenAccountsParams> {
    public static final TField SOURCE_NOTE_GUID_FIELD_DESC;
    public static final TStruct STRUCT_DESC;
    public static final TField TARGET_NOTEBOOK_GUID_FIELD_DESC;
    /**
     * There is no separate flag array here; null alone marks either guid as absent.
     */
    private String sourceNoteGuid;
    private String targetNotebookGuid;

    public MoveNoteBetweenAccountsParams() {
    }

    public String getSourceNoteGuid() {
        return this.sourceNoteGuid;
    }

    public void setSourceNoteGuid(String sourceNoteGuid) {
        this.sourceNoteGuid = sourceNoteGuid;
    }

    public boolean isSetSourceNoteGuid() {
        return this.sourceNoteGuid != null;
    }

    /**
     * Only false has an effect, clearing the guid to null; true changes nothing, since presence
     * means non-null.
     */
    public void setSourceNoteGuidIsSet(boolean value) {
        if (!value) {
            this.sourceNoteGuid = null;
        }
    }

    public String getTargetNotebookGuid() {
        return this.targetNotebookGuid;
    }

    public void setTargetNotebookGuid(String targetNotebookGuid) {
        this.targetNotebookGuid = targetNotebookGuid;
    }

    public boolean isSetTargetNotebookGuid() {
        return this.targetNotebookGuid != null;
    }

    public void setTargetNotebookGuidIsSet(boolean value) {
        if (!value) {
            this.targetNotebookGuid = null;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof MoveNoteBetweenAccountsParams)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        MoveNoteBetweenAccountsParams that = (MoveNoteBetweenAccountsParams) object;
        boolean this_present_sourceNoteGuid = isSetSourceNoteGuid();
        boolean that_present_sourceNoteGuid = that.isSetSourceNoteGuid();
        // The guids match when both are null, or when both are non-null and equal strings; one
        // null and one set makes the objects unequal.
        if ((this_present_sourceNoteGuid || that_present_sourceNoteGuid) && !(this_present_sourceNoteGuid && that_present_sourceNoteGuid && this.sourceNoteGuid.equals(that.sourceNoteGuid))) {
            return false;
        }
        boolean this_present_targetNotebookGuid = isSetTargetNotebookGuid();
        boolean that_present_targetNotebookGuid = that.isSetTargetNotebookGuid();
        if ((this_present_targetNotebookGuid || that_present_targetNotebookGuid) && !(this_present_targetNotebookGuid && that_present_targetNotebookGuid && this.targetNotebookGuid.equals(that.targetNotebookGuid))) {
            return false;
        }
        return true;
    }

    /**
     * A constant hash keeps every instance consistent with equals, whatever the fields hold.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Fields not present in the stream keep their current values, and a wrongly typed or unknown
     * field is skipped while decoding continues.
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
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.sourceNoteGuid = iprot.readString();
                    break;
                case 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.targetNotebookGuid = iprot.readString();
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Closes each handled or skipped field before the next one is read.
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // A null guid is left out entirely, so a reader sees it as absent rather than empty.
        if (this.sourceNoteGuid != null && isSetSourceNoteGuid()) {
            oprot.writeFieldBegin(SOURCE_NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.sourceNoteGuid);
            oprot.writeFieldEnd();
        }
        if (this.targetNotebookGuid != null && isSetTargetNotebookGuid()) {
            oprot.writeFieldBegin(TARGET_NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.targetNotebookGuid);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    static {
        // The ids 1 and 2 and the STRING type here must match the case labels and type checks in
        // read.
        STRUCT_DESC = new TStruct("MoveNoteBetweenAccountsParams");
        SOURCE_NOTE_GUID_FIELD_DESC = new TField("sourceNoteGuid", TType.STRING, (short) 1);
        TARGET_NOTEBOOK_GUID_FIELD_DESC = new TField("targetNotebookGuid", TType.STRING, (short) 2);
    }
}
