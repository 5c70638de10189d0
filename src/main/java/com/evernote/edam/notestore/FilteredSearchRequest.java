/*
 * Carries the parameters of a search request and converts it to and from a Thrift protocol. The
 * parameters are a byte context, query strings, notebook and tag ids, a time zone, two flags,
 * paging, ordering and a list of ResultFilter structs. Object fields count as present when
 * non-null. The six primitive fields cannot be null, so they track presence in a boolean array
 * instead. Their setters and read raise the matching flag, and write and equals consult it, so a
 * primitive left at its default is neither sent nor compared unless it was set.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

public class FilteredSearchRequest implements TBase<FilteredSearchRequest> {
    /**
     * These are slot numbers in __isset_vector for the primitive fields. The accessors below index
     * the array with these same numbers, which must stay within the array's length of six.
     */
    public static final int __ASCENDING_ISSET_ID = 5;
    public static final int __INACTIVE_ISSET_ID = 0;
    public static final int __INCLUDEALLREADABLENOTEBOOKS_ISSET_ID = 1;
    public static final int __MAXRESULTS_ISSET_ID = 3;
    public static final int __OFFSET_ISSET_ID = 2;
    public static final int __ORDER_ISSET_ID = 4;
    /**
     * The short in each descriptor is the Thrift field id that read switches on, so ids 1 through
     * 13 here must match its cases. searchContextBytes is declared with the STRING type because
     * Thrift carries binary data under that type.
     */
    public static final TField ASCENDING_FIELD_DESC = new TField("ascending", TType.BOOL, (short) 13);
    public static final TField INACTIVE_FIELD_DESC = new TField("inactive", TType.BOOL, (short) 7);
    public static final TField INCLUDE_ALL_READABLE_NOTEBOOKS_FIELD_DESC = new TField("includeAllReadableNotebooks", TType.BOOL, (short) 8);
    public static final TField MAX_RESULTS_FIELD_DESC = new TField("maxResults", TType.I32, (short) 10);
    public static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 4);
    public static final TField OFFSET_FIELD_DESC = new TField("offset", TType.I32, (short) 9);
    public static final TField ORDER_FIELD_DESC = new TField("order", TType.I32, (short) 12);
    public static final TField PROCESSED_QUERY_FIELD_DESC = new TField("processedQuery", TType.STRING, (short) 2);
    public static final TField RAW_QUERY_FIELD_DESC = new TField("rawQuery", TType.STRING, (short) 3);
    public static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", TType.STRING, (short) 1);
    public static final TField SELECTED_FILTERS_FIELD_DESC = new TField("selectedFilters", TType.LIST, (short) 11);
    public static final TStruct STRUCT_DESC = new TStruct("FilteredSearchRequest");
    public static final TField TAG_GUIDS_FIELD_DESC = new TField("tagGuids", TType.LIST, (short) 5);
    public static final TField TIME_ZONE_FIELD_DESC = new TField("timeZone", TType.STRING, (short) 6);
    private boolean ascending;
    /**
     * Holds the presence flags for inactive, includeAllReadableNotebooks, offset, maxResults,
     * order and ascending, in slots 0 to 5. All flags start false.
     */
    private boolean[] __isset_vector = new boolean[6];
    private boolean inactive;
    private boolean includeAllReadableNotebooks;
    private int maxResults;
    private String notebookGuid;
    private int offset;
    private int order;
    private String processedQuery;
    private String rawQuery;
    private byte[] searchContextBytes;
    private List<ResultFilter> selectedFilters;
    private List<String> tagGuids;
    private String timeZone;

    /**
     * Creates the list on first use. Later calls append to whatever list is held, including one
     * passed to setSelectedFilters, so that caller's list object grows in place.
     */
    public void addToSelectedFilters(ResultFilter resultFilter) {
        if (this.selectedFilters == null) {
            this.selectedFilters = new ArrayList();
        }
        this.selectedFilters.add(resultFilter);
    }

    /**
     * Uses the same lazy creation as addToSelectedFilters, so after one call isSetTagGuids is
     * true.
     */
    public void addToTagGuids(String elem) {
        if (this.tagGuids == null) {
            this.tagGuids = new ArrayList();
        }
        this.tagGuids.add(elem);
    }

    /**
     * Checks fields in id order and returns false at the first one that is set on only one side,
     * or set on both with different values. A field unset on both sides matches. For example, a
     * request given setOffset(0) differs from one never given an offset, even though getOffset
     * returns 0 for both.
     */
    public boolean equals(Object that) {
        if (!(that instanceof FilteredSearchRequest)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        FilteredSearchRequest filteredSearchRequest = (FilteredSearchRequest) that;
        boolean isSetSearchContextBytes = isSetSearchContextBytes();
        boolean otherIsSetSearchContextBytes = filteredSearchRequest.isSetSearchContextBytes();
        if (isSetSearchContextBytes || otherIsSetSearchContextBytes) {
            // Compares the byte arrays by content through TBaseHelper.compareTo rather than by
            // reference, so two separate copies of the same bytes match.
            if (!isSetSearchContextBytes || !otherIsSetSearchContextBytes || TBaseHelper.compareTo(this.searchContextBytes, filteredSearchRequest.searchContextBytes) != 0) {
                return false;
            }
        }
        boolean isSetProcessedQuery = isSetProcessedQuery();
        boolean otherIsSetProcessedQuery = filteredSearchRequest.isSetProcessedQuery();
        if (isSetProcessedQuery || otherIsSetProcessedQuery) {
            if (!isSetProcessedQuery || !otherIsSetProcessedQuery || !this.processedQuery.equals(filteredSearchRequest.processedQuery)) {
                return false;
            }
        }
        boolean isSetRawQuery = isSetRawQuery();
        boolean otherIsSetRawQuery = filteredSearchRequest.isSetRawQuery();
        if (isSetRawQuery || otherIsSetRawQuery) {
            if (!isSetRawQuery || !otherIsSetRawQuery || !this.rawQuery.equals(filteredSearchRequest.rawQuery)) {
                return false;
            }
        }
        boolean isSetNotebookGuid = isSetNotebookGuid();
        boolean otherIsSetNotebookGuid = filteredSearchRequest.isSetNotebookGuid();
        if (isSetNotebookGuid || otherIsSetNotebookGuid) {
            if (!isSetNotebookGuid || !otherIsSetNotebookGuid || !this.notebookGuid.equals(filteredSearchRequest.notebookGuid)) {
                return false;
            }
        }
        boolean isSetTagGuids = isSetTagGuids();
        boolean otherIsSetTagGuids = filteredSearchRequest.isSetTagGuids();
        if (isSetTagGuids || otherIsSetTagGuids) {
            // List.equals compares elements pairwise in order, so the same tag ids in a different
            // order make the requests unequal.
            if (!isSetTagGuids || !otherIsSetTagGuids || !this.tagGuids.equals(filteredSearchRequest.tagGuids)) {
                return false;
            }
        }
        boolean isSetTimeZone = isSetTimeZone();
        boolean otherIsSetTimeZone = filteredSearchRequest.isSetTimeZone();
        if (isSetTimeZone || otherIsSetTimeZone) {
            if (!isSetTimeZone || !otherIsSetTimeZone || !this.timeZone.equals(filteredSearchRequest.timeZone)) {
                return false;
            }
        }
        boolean isSetInactive = isSetInactive();
        boolean otherIsSetInactive = filteredSearchRequest.isSetInactive();
        if (isSetInactive || otherIsSetInactive) {
            // Compares primitive values only once both flags are set; an unset primitive's stored
            // value never takes part.
            if (!isSetInactive || !otherIsSetInactive || this.inactive != filteredSearchRequest.inactive) {
                return false;
            }
        }
        boolean isSetIncludeAllReadableNotebooks = isSetIncludeAllReadableNotebooks();
        boolean otherIsSetIncludeAllReadableNotebooks = filteredSearchRequest.isSetIncludeAllReadableNotebooks();
        if (isSetIncludeAllReadableNotebooks || otherIsSetIncludeAllReadableNotebooks) {
            if (!isSetIncludeAllReadableNotebooks || !otherIsSetIncludeAllReadableNotebooks || this.includeAllReadableNotebooks != filteredSearchRequest.includeAllReadableNotebooks) {
                return false;
            }
        }
        boolean isSetOffset = isSetOffset();
        boolean otherIsSetOffset = filteredSearchRequest.isSetOffset();
        if (isSetOffset || otherIsSetOffset) {
            if (!isSetOffset || !otherIsSetOffset || this.offset != filteredSearchRequest.offset) {
                return false;
            }
        }
        boolean isSetMaxResults = isSetMaxResults();
        boolean otherIsSetMaxResults = filteredSearchRequest.isSetMaxResults();
        if (isSetMaxResults || otherIsSetMaxResults) {
            if (!isSetMaxResults || !otherIsSetMaxResults || this.maxResults != filteredSearchRequest.maxResults) {
                return false;
            }
        }
        boolean isSetSelectedFilters = isSetSelectedFilters();
        boolean otherIsSetSelectedFilters = filteredSearchRequest.isSetSelectedFilters();
        if (isSetSelectedFilters || otherIsSetSelectedFilters) {
            // Element comparison here relies on ResultFilter's own equals.
            if (!isSetSelectedFilters || !otherIsSetSelectedFilters || !this.selectedFilters.equals(filteredSearchRequest.selectedFilters)) {
                return false;
            }
        }
        boolean isSetOrder = isSetOrder();
        boolean otherIsSetOrder = filteredSearchRequest.isSetOrder();
        if (isSetOrder || otherIsSetOrder) {
            if (!isSetOrder || !otherIsSetOrder || this.order != filteredSearchRequest.order) {
                return false;
            }
        }
        boolean isSetAscending = isSetAscending();
        boolean otherIsSetAscending = filteredSearchRequest.isSetAscending();
        if (isSetAscending || otherIsSetAscending) {
            // The last field decides the result directly, because every earlier field has already
            // matched.
            return isSetAscending && otherIsSetAscending && this.ascending == filteredSearchRequest.ascending;
        } else {
            return true;
        }
    }

    /**
     * Every instance returns the same hash, which stays consistent with equals no matter which
     * fields are set.
     */
    public int hashCode() {
        return 0;
    }

    public int getMaxResults() {
        return this.maxResults;
    }

    /**
     * Also raises slot 3, so write sends field 10 even when the number is 0.
     */
    public void setMaxResults(int n) {
        this.maxResults = n;
        setMaxResultsIsSet(true);
    }

    /**
     * Passing false only lowers the flag. The stored number stays, and getMaxResults still returns
     * it, but write and equals then ignore it.
     */
    public void setMaxResultsIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public boolean isSetMaxResults() {
        return this.__isset_vector[3];
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    /**
     * Only false has an effect, and it clears the guid. True cannot mark a null guid present,
     * since presence here is just non-null.
     */
    public void setNotebookGuidIsSet(boolean value) {
        if (!value) {
            this.notebookGuid = null;
        }
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int n) {
        this.offset = n;
        setOffsetIsSet(true);
    }

    /**
     * Slot 2 decides whether field 9 is written and compared; lowering it leaves the stored offset
     * untouched.
     */
    public void setOffsetIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public boolean isSetOffset() {
        return this.__isset_vector[2];
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int n) {
        this.order = n;
        setOrderIsSet(true);
    }

    /**
     * Slot 4 governs field 12, order, in the same way as the other primitive flags.
     */
    public void setOrderIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public boolean isSetOrder() {
        return this.__isset_vector[4];
    }

    public String getProcessedQuery() {
        return this.processedQuery;
    }

    public void setProcessedQuery(String processedQuery) {
        this.processedQuery = processedQuery;
    }

    public void setProcessedQueryIsSet(boolean value) {
        if (!value) {
            this.processedQuery = null;
        }
    }

    public boolean isSetProcessedQuery() {
        return this.processedQuery != null;
    }

    public String getRawQuery() {
        return this.rawQuery;
    }

    public void setRawQuery(String rawQuery) {
        this.rawQuery = rawQuery;
    }

    public void setRawQueryIsSet(boolean value) {
        if (!value) {
            this.rawQuery = null;
        }
    }

    public boolean isSetRawQuery() {
        return this.rawQuery != null;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made to it show in later writes and
     * comparisons.
     */
    public byte[] getSearchContextBytes() {
        return this.searchContextBytes;
    }

    /**
     * Stores the caller's array reference; passing null makes the field absent.
     */
    public void setSearchContextBytes(byte[] bArr) {
        this.searchContextBytes = bArr;
    }

    public void setSearchContextBytesIsSet(boolean value) {
        if (!value) {
            this.searchContextBytes = null;
        }
    }

    public boolean isSetSearchContextBytes() {
        return this.searchContextBytes != null;
    }

    public List<ResultFilter> getSelectedFilters() {
        return this.selectedFilters;
    }

    public void setSelectedFilters(List<ResultFilter> selectedFilters) {
        // Stores the caller's list as is, and later addToSelectedFilters calls append to that same
        // list.
        this.selectedFilters = selectedFilters;
    }

    public void setSelectedFiltersIsSet(boolean value) {
        if (!value) {
            this.selectedFilters = null;
        }
    }

    public boolean isSetSelectedFilters() {
        return this.selectedFilters != null;
    }

    public List<String> getTagGuids() {
        return this.tagGuids;
    }

    public void setTagGuids(List<String> tagGuids) {
        this.tagGuids = tagGuids;
    }

    public void setTagGuidsIsSet(boolean value) {
        if (!value) {
            this.tagGuids = null;
        }
    }

    public boolean isSetTagGuids() {
        return this.tagGuids != null;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimeZoneIsSet(boolean value) {
        if (!value) {
            this.timeZone = null;
        }
    }

    public boolean isSetTimeZone() {
        return this.timeZone != null;
    }

    /**
     * Returns false both when the flag was never set and when it was set to false; isSetInactive
     * tells the two cases apart.
     */
    public boolean isInactive() {
        return this.inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
        setInactiveIsSet(true);
    }

    public void setInactiveIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isSetInactive() {
        return this.__isset_vector[0];
    }

    public boolean isIncludeAllReadableNotebooks() {
        return this.includeAllReadableNotebooks;
    }

    public void setIncludeAllReadableNotebooks(boolean includeAllReadableNotebooks) {
        this.includeAllReadableNotebooks = includeAllReadableNotebooks;
        setIncludeAllReadableNotebooksIsSet(true);
    }

    public void setIncludeAllReadableNotebooksIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isSetIncludeAllReadableNotebooks() {
        return this.__isset_vector[1];
    }

    public boolean isAscending() {
        return this.ascending;
    }

    /**
     * Sets the value and raises slot 5 together, so field 13 is sent even for false.
     */
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
        setAscendingIsSet(true);
    }

    public void setAscendingIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public boolean isSetAscending() {
        return this.__isset_vector[5];
    }

    /**
     * Loops over fields until STOP. Each known id is decoded only if its wire type matches. A
     * mismatched type or an unknown id is skipped, leaving that field as it was. Fields absent
     * from the stream keep whatever this object held before, so reading into a used instance can
     * mix old and new values.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            TList list;
            int i;
            switch (field.id) {
                case (short) 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Binary data arrives under the STRING type and is read as raw bytes.
                    this.searchContextBytes = iprot.readBytes();
                    break;
                case (short) 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.processedQuery = iprot.readString();
                    break;
                case (short) 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.rawQuery = iprot.readString();
                    break;
                case (short) 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.notebookGuid = iprot.readString();
                    break;
                case (short) 5:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Replaces any existing list with a new one, sized from the list header's
                    // count. The loop then reads exactly that many strings before closing the
                    // list.
                    list = iprot.readListBegin();
                    this.tagGuids = new ArrayList(list.size);
                    i = 0;
                    while (i < list.size) {
                        this.tagGuids.add(iprot.readString());
                        i++;
                    }
                    iprot.readListEnd();
                    break;
                case (short) 6:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.timeZone = iprot.readString();
                    break;
                case (short) 7:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.inactive = iprot.readBool();
                    // Primitives need their flag raised by hand, because the assignment alone
                    // leaves isSetInactive false and write would then drop the field.
                    setInactiveIsSet(true);
                    break;
                case (short) 8:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.includeAllReadableNotebooks = iprot.readBool();
                    setIncludeAllReadableNotebooksIsSet(true);
                    break;
                case (short) 9:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.offset = iprot.readI32();
                    // Raises slot 2 after reading, so a decoded offset of 0 still counts as
                    // present.
                    setOffsetIsSet(true);
                    break;
                case (short) 10:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.maxResults = iprot.readI32();
                    setMaxResultsIsSet(true);
                    break;
                case (short) 11:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    list = iprot.readListBegin();
                    // Drops any previously held filters and starts a list sized from the header.
                    this.selectedFilters = new ArrayList(list.size);
                    i = 0;
                    while (i < list.size) {
                        // Each element is a fresh ResultFilter filled by its own read from the
                        // same protocol.
                        ResultFilter resultFilter = new ResultFilter();
                        resultFilter.read(iprot);
                        this.selectedFilters.add(resultFilter);
                        i++;
                    }
                    iprot.readListEnd();
                    break;
                case (short) 12:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.order = iprot.readI32();
                    setOrderIsSet(true);
                    break;
                case (short) 13:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.ascending = iprot.readBool();
                    setAscendingIsSet(true);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Emits set fields in ascending id order, 1 to 13, then the stop marker. Object fields are
     * written when non-null, and primitive fields when their flag is set, whatever their value. A
     * new request given only setMaxResults(50) writes field 10 with the value 50, followed by the
     * stop marker.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.searchContextBytes != null && isSetSearchContextBytes()) {
            oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
            // Binary goes out through writeBinary under the STRING-typed descriptor, matching the
            // readBytes call in read.
            oprot.writeBinary(this.searchContextBytes);
            oprot.writeFieldEnd();
        }
        if (this.processedQuery != null && isSetProcessedQuery()) {
            oprot.writeFieldBegin(PROCESSED_QUERY_FIELD_DESC);
            oprot.writeString(this.processedQuery);
            oprot.writeFieldEnd();
        }
        if (this.rawQuery != null && isSetRawQuery()) {
            oprot.writeFieldBegin(RAW_QUERY_FIELD_DESC);
            oprot.writeString(this.rawQuery);
            oprot.writeFieldEnd();
        }
        if (this.notebookGuid != null && isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
            oprot.writeFieldEnd();
        }
        if (this.tagGuids != null && isSetTagGuids()) {
            oprot.writeFieldBegin(TAG_GUIDS_FIELD_DESC);
            // The list header records the element type and count before the elements, which lets
            // read preallocate and loop exactly that many times.
            oprot.writeListBegin(new TList(TType.STRING, this.tagGuids.size()));
            for (String tagGuid : this.tagGuids) {
                oprot.writeString(tagGuid);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.timeZone != null && isSetTimeZone()) {
            oprot.writeFieldBegin(TIME_ZONE_FIELD_DESC);
            oprot.writeString(this.timeZone);
            oprot.writeFieldEnd();
        }
        // No null check is needed for primitives; the flag alone decides whether the field is
        // written.
        if (isSetInactive()) {
            oprot.writeFieldBegin(INACTIVE_FIELD_DESC);
            oprot.writeBool(this.inactive);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeAllReadableNotebooks()) {
            oprot.writeFieldBegin(INCLUDE_ALL_READABLE_NOTEBOOKS_FIELD_DESC);
            oprot.writeBool(this.includeAllReadableNotebooks);
            oprot.writeFieldEnd();
        }
        if (isSetOffset()) {
            oprot.writeFieldBegin(OFFSET_FIELD_DESC);
            oprot.writeI32(this.offset);
            oprot.writeFieldEnd();
        }
        if (isSetMaxResults()) {
            oprot.writeFieldBegin(MAX_RESULTS_FIELD_DESC);
            oprot.writeI32(this.maxResults);
            oprot.writeFieldEnd();
        }
        if (this.selectedFilters != null && isSetSelectedFilters()) {
            oprot.writeFieldBegin(SELECTED_FILTERS_FIELD_DESC);
            // Declares STRUCT elements, and each ResultFilter then writes itself as a nested
            // struct.
            oprot.writeListBegin(new TList(TType.STRUCT, this.selectedFilters.size()));
            for (ResultFilter resultFilter : this.selectedFilters) {
                resultFilter.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetOrder()) {
            oprot.writeFieldBegin(ORDER_FIELD_DESC);
            oprot.writeI32(this.order);
            oprot.writeFieldEnd();
        }
        if (isSetAscending()) {
            oprot.writeFieldBegin(ASCENDING_FIELD_DESC);
            oprot.writeBool(this.ascending);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the field loop on the reading side; without it, read would keep
        // asking for fields.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
