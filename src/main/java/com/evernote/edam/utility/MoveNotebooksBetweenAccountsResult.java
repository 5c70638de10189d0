/*
 * Reports the outcome of moving notebooks between accounts. Field 1 lists the Notebook objects
 * that were created, and field 2 lists MoveNotebooksBetweenAccountsError entries for failures.
 * Either list may be null, which means unset, and a null list is omitted from the stream. Both
 * lists hold nested structs, so read and write delegate each element to that element's own read or
 * write, framed by a list header that carries the element count. The lists can be grown with the
 * addTo methods, which create them on first use, or replaced with the setters.
 */
package com.evernote.edam.utility;

import com.evernote.edam.type.Notebook;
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

public class MoveNotebooksBetweenAccountsResult implements TBase<MoveNotebooksBetweenAccountsResult>
{

    /**
     * Checks createdNotebooks and then failures with List.equals, which depends on element order
     * and on the element classes' equals. An empty list and an unset one are unequal, since only
     * null counts as unset.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof MoveNotebooksBetweenAccountsResult)) {
            return false;
        }
        if (this == obj) {
            return true;
        } else {
            MoveNotebooksBetweenAccountsResult that = (MoveNotebooksBetweenAccountsResult) obj;
            boolean l1 = this.isSetCreatedNotebooks();
            boolean l2 = that.isSetCreatedNotebooks();
            if (l1 || l2) {
                if (!l1 || !l2 || !this.createdNotebooks.equals(that.createdNotebooks)) {
                    return false;
                }
            }
            l1 = this.isSetFailures();
            l2 = that.isSetFailures();
            if (l1 || l2) {
                if (!l1 || !l2 || !this.failures.equals(that.failures)) {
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
     * The first call creates the list and so marks the field set. A later read replaces this list
     * entirely instead of appending to it.
     */
    public void addToCreatedNotebooks(Notebook notebook)
    {
        if (createdNotebooks == null) {
            createdNotebooks = new ArrayList<Notebook>();
        }
        createdNotebooks.add(notebook);
    }

    /**
     * Lazily creates the failures list in the same way; errors are appended in call order.
     */
    public void addToFailures(MoveNotebooksBetweenAccountsError error)
    {
        if (failures == null) {
            failures = new ArrayList<MoveNotebooksBetweenAccountsError>();
        }
        failures.add(error);
    }

    /**
     * Returns the stored list, not a copy, so edits made through it show up in write.
     */
    public List<Notebook> getCreatedNotebooks()
    {
        return createdNotebooks;
    }

    public List<MoveNotebooksBetweenAccountsError> getFailures()
    {
        return failures;
    }

    public boolean isSetCreatedNotebooks()
    {
        return createdNotebooks != null;
    }

    public boolean isSetFailures()
    {
        return failures != null;
    }

    public void read(TProtocol protocol)
        throws TException
    {
        protocol.readStructBegin();
        TField field;
        // Any field missing from the stream keeps its current list, since nothing is cleared
        // before the loop.
        while (true) {
            field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
            case 1:
                if (field.type == TType.LIST) {
                    TList notebookList = protocol.readListBegin();
                    // A new list replaces any previous one, and the loop reads exactly the count
                    // given in the header. Each element is a full nested struct: a fresh Notebook
                    // reads its own fields before the loop moves on. For example, a header size of
                    // 2 yields two Notebook reads in wire order.
                    createdNotebooks = new ArrayList<Notebook>(notebookList.size);
                    for (int i = 0; i < notebookList.size; i++) {
                        Notebook notebook = new Notebook();
                        notebook.read(protocol);
                        createdNotebooks.add(notebook);
                    }
                    protocol.readListEnd();
                } else {
                    TProtocolUtil.skip(protocol, field.type);
                }
                break;
            case 2:
                if (field.type == TType.LIST) {
                    TList failureList = protocol.readListBegin();
                    // Failures are decoded the same way, each element going into a fresh error
                    // object whose read consumes fields up to that element's own stop marker.
                    failures = new ArrayList<MoveNotebooksBetweenAccountsError>(failureList.size);
                    for (int i = 0; i < failureList.size; i++) {
                        MoveNotebooksBetweenAccountsError error = new MoveNotebooksBetweenAccountsError();
                        error.read(protocol);
                        failures.add(error);
                    }
                    protocol.readListEnd();
                } else {
                    // A field 2 that is not a list is skipped, which leaves failures as it was.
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
     * Stores the given list reference as is; null marks the field unset.
     */
    public void setCreatedNotebooks(List<Notebook> list)
    {
        createdNotebooks = list;
    }

    public void setCreatedNotebooksIsSet(boolean flag)
    {
        if (!flag) {
            createdNotebooks = null;
        }
    }

    public void setFailures(List<MoveNotebooksBetweenAccountsError> list)
    {
        failures = list;
    }

    public void setFailuresIsSet(boolean flag)
    {
        if (!flag) {
            failures = null;
        }
    }

    public void write(TProtocol protocol)
        throws TException
    {
        protocol.writeStructBegin(STRUCT_DESC);
        if (isSetCreatedNotebooks()) {
            protocol.writeFieldBegin(CREATED_NOTEBOOKS_FIELD_DESC);
            // The header records STRUCT as the element type plus the current size, so a reader
            // knows how many nested structs follow. A non-null empty list writes a count of 0 and
            // no elements.
            protocol.writeListBegin(new TList(TType.STRUCT, createdNotebooks.size()));
            for (Notebook notebook : createdNotebooks) {
                notebook.write(protocol);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
        }
        if (isSetFailures()) {
            protocol.writeFieldBegin(FAILURES_FIELD_DESC);
            protocol.writeListBegin(new TList(TType.STRUCT, failures.size()));
            for (MoveNotebooksBetweenAccountsError error : failures) {
                // Each error writes its own fields and its own stop marker, so elements stay
                // delimited inside the list.
                error.write(protocol);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
        }
        // This stop closes the outer struct after both optional lists.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }

    public static final TStruct STRUCT_DESC = new TStruct("MoveNotebooksBetweenAccountsResult");
    public static final TField CREATED_NOTEBOOKS_FIELD_DESC = new TField("createdNotebooks", TType.LIST, (short)1);
    public static final TField FAILURES_FIELD_DESC = new TField("failures", TType.LIST, (short)2);
    private List<Notebook> createdNotebooks;
    private List<MoveNotebooksBetweenAccountsError> failures;

}
