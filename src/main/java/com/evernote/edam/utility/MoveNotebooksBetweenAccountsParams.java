/*
 * Carries the list of notebook GUIDs to move between accounts as one optional Thrift list field
 * with id 1. The list can be built one element at a time with addToSourceNotebookGuids, which
 * creates it on first use, or replaced whole with the setter. A null list means unset, and nothing
 * is written for it. read rebuilds the list from the stream in wire order, and write sends the
 * current size followed by each element in iteration order.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

public class MoveNotebooksBetweenAccountsParams implements TBase<MoveNotebooksBetweenAccountsParams>
{

    /**
     * Lists are compared with List.equals, so order and duplicates matter. For example, [a, b] and
     * [b, a] are unequal, while two unset lists match.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof MoveNotebooksBetweenAccountsParams)) {
            return false;
        }
        if (this == obj) {
            return true;
        } else {
            MoveNotebooksBetweenAccountsParams that = (MoveNotebooksBetweenAccountsParams) obj;
            boolean l1 = this.isSetSourceNotebookGuids();
            boolean l2 = that.isSetSourceNotebookGuids();
            if (l1 || l2) {
                if (!l1 || !l2 || !this.sourceNotebookGuids.equals(that.sourceNotebookGuids)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public int hashCode()
    {
        return 0;
    }

    /**
     * The first call allocates the list, which also marks the field set. Duplicate GUIDs are
     * appended again rather than merged.
     */
    public void addToSourceNotebookGuids(String s)
    {
        if (sourceNotebookGuids == null) {
            sourceNotebookGuids = new ArrayList<String>();
        }
        sourceNotebookGuids.add(s);
    }

    /**
     * Returns the stored list itself, so changes made through it alter what write later sends.
     */
    public List<String> getSourceNotebookGuids()
    {
        return sourceNotebookGuids;
    }

    public boolean isSetSourceNotebookGuids()
    {
        return sourceNotebookGuids != null;
    }

    public void read(TProtocol protocol)
        throws TException
    {
        protocol.readStructBegin();
        TField field;
        while (true) {
            field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
            case 1:
                if (field.type == TType.LIST) {
                    TList list = protocol.readListBegin();
                    // A fresh list replaces any earlier one, including GUIDs added before read.
                    // Its capacity comes from the size in the list header, and the loop reads
                    // exactly that many strings. For example, a header size of 3 reads three
                    // strings in wire order.
                    sourceNotebookGuids = new ArrayList<String>(list.size);
                    for (int i = 0; i < list.size; i++) {
                        String guid = protocol.readString();
                        sourceNotebookGuids.add(guid);
                    }
                    protocol.readListEnd();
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

    /**
     * Stores the given reference, so later changes the caller makes to that list are serialized
     * too. Passing null marks the field unset.
     */
    public void setSourceNotebookGuids(List<String> list)
    {
        sourceNotebookGuids = list;
    }

    public void setSourceNotebookGuidsIsSet(boolean flag)
    {
        if (!flag) {
            sourceNotebookGuids = null;
        }
    }

    public void write(TProtocol protocol)
        throws TException
    {
        protocol.writeStructBegin(STRUCT_DESC);
        if (isSetSourceNotebookGuids()) {
            protocol.writeFieldBegin(SOURCE_NOTEBOOK_GUIDS_FIELD_DESC);
            // The header count is taken from the list before its elements are written, so the list
            // must not change during write, or the count and the elements sent will disagree.
            protocol.writeListBegin(new TList(TType.STRING, sourceNotebookGuids.size()));
            for (String guid : sourceNotebookGuids) {
                protocol.writeString(guid);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
        }
        // The stop marker ends the struct even when the list is unset. An empty but non-null list
        // is still written, with a header count of 0.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

    public static final TStruct STRUCT_DESC = new TStruct("MoveNotebooksBetweenAccountsParams");
    public static final TField SOURCE_NOTEBOOK_GUIDS_FIELD_DESC = new TField("sourceNotebookGuids", TType.LIST, (short)1);
    private List<String> sourceNotebookGuids;

}
