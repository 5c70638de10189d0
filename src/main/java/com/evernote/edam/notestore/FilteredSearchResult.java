/*
 * Holds one search result as a Thrift struct with eight optional fields and converts it to and
 * from a TProtocol stream. The byte array and the four lists count as present when they are
 * non-null. The three int fields use a boolean presence vector instead, because any int value,
 * zero included, is a legal value. read takes field headers until it meets STOP, dispatches each
 * one by id, and hands NoteMetadata and ResultFilter elements to their own read. write emits only
 * present fields in id order and then a STOP marker. equals checks presence first and compares
 * values only for fields present on both sides.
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

public class FilteredSearchResult implements TBase<FilteredSearchResult> {

    public static final TStruct STRUCT_DESC = new TStruct("FilteredSearchResult");
    /**
     * The ids 1 to 8 in these descriptors are what write puts on the wire, and they must stay in
     * step with the case labels in read; if only one side changes, that field is skipped on the
     * next read.
     */
    public static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", TType.STRING, (short) 1);
    public static final TField START_INDEX_FIELD_DESC = new TField("startIndex", TType.I32, (short) 2);
    public static final TField TOTAL_NOTES_FIELD_DESC = new TField("totalNotes", TType.I32, (short) 3);
    public static final TField NOTES_FIELD_DESC = new TField("notes", TType.LIST, (short) 4);
    public static final TField STOPPED_WORDS_FIELD_DESC = new TField("stoppedWords", TType.LIST, (short) 5);
    public static final TField SEARCHED_WORDS_FIELD_DESC = new TField("searchedWords", TType.LIST, (short) 6);
    public static final TField SUGGESTED_FILTERS_FIELD_DESC = new TField("suggestedFilters", TType.LIST, (short) 7);
    public static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", TType.I32, (short) 8);
    /**
     * These are the slots of __isset_vector for the three int fields. The isSet and setIsSet
     * methods index the vector with the literals 0, 1 and 2 rather than with these constants, so
     * the two must agree.
     */
    public static final int __STARTINDEX_ISSET_ID = 0;
    public static final int __TOTALNOTES_ISSET_ID = 1;
    public static final int __UPDATECOUNT_ISSET_ID = 2;
    private byte[] searchContextBytes;
    private int startIndex;
    private int totalNotes;
    private List<NoteMetadata> notes;
    private List<String> stoppedWords;
    private List<String> searchedWords;
    private List<ResultFilter> suggestedFilters;
    private int updateCount;
    /**
     * These are presence flags for the int fields, which cannot use null to mean absent, so a
     * startIndex set to 0 differs from one never set. The byte array and the lists need no slot
     * because null marks them absent.
     */
    private boolean[] __isset_vector = new boolean[3];

    /**
     * Creates the list on the first call, so a result with no notes reports isSetNotes as true
     * after one add. The other three add methods follow the same lazy pattern.
     */
    public void addToNotes(NoteMetadata value) {
        if (notes == null) {
            notes = new ArrayList<>();
        }
        notes.add(value);
    }

    public void addToSearchedWords(String value) {
        if (searchedWords == null) {
            searchedWords = new ArrayList<>();
        }
        searchedWords.add(value);
    }

    public void addToStoppedWords(String value) {
        if (stoppedWords == null) {
            stoppedWords = new ArrayList<>();
        }
        stoppedWords.add(value);
    }

    public void addToSuggestedFilters(ResultFilter value) {
        if (suggestedFilters == null) {
            suggestedFilters = new ArrayList<>();
        }
        suggestedFilters.add(value);
    }

    public boolean equals(Object that) {
        if (!(that instanceof FilteredSearchResult)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        FilteredSearchResult other = (FilteredSearchResult) that;
        // Each field follows the same rule: if either side has it present, both must have it and
        // the values must match; if neither has it, the stored values are not looked at. For
        // example, startIndex set to 0 on one object and unset on the other makes them unequal,
        // while two objects with startIndex unset compare equal whatever int each holds.
        boolean thisPresent = isSetSearchContextBytes();
        boolean thatPresent = other.isSetSearchContextBytes();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }
            // Byte arrays are compared by content through TBaseHelper, not by reference, so two
            // distinct arrays holding the same bytes count as equal here.
            if (TBaseHelper.compareTo(searchContextBytes, other.searchContextBytes) != 0) {
                return false;
            }
        }
        thisPresent = isSetStartIndex();
        thatPresent = other.isSetStartIndex();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }
            if (startIndex != other.startIndex) {
                return false;
            }
        }
        thisPresent = isSetTotalNotes();
        thatPresent = other.isSetTotalNotes();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }
            if (totalNotes != other.totalNotes) {
                return false;
            }
        }
        thisPresent = isSetNotes();
        thatPresent = other.isSetNotes();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }
            // List equality follows List.equals: same size and pairwise-equal elements in order,
            // so NoteMetadata's own equals decides whether elements match.
            if (!notes.equals(other.notes)) {
                return false;
            }
        }
        thisPresent = isSetStoppedWords();
        thatPresent = other.isSetStoppedWords();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }
            if (!stoppedWords.equals(other.stoppedWords)) {
                return false;
            }
        }
        thisPresent = isSetSearchedWords();
        thatPresent = other.isSetSearchedWords();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }
            if (!searchedWords.equals(other.searchedWords)) {
                return false;
            }
        }
        thisPresent = isSetSuggestedFilters();
        thatPresent = other.isSetSuggestedFilters();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }
            if (!suggestedFilters.equals(other.suggestedFilters)) {
                return false;
            }
        }
        thisPresent = isSetUpdateCount();
        thatPresent = other.isSetUpdateCount();
        if (thisPresent || thatPresent) {
            if (!thisPresent || !thatPresent) {
                return false;
            }
            if (updateCount != other.updateCount) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the stored list itself, so changes made through it change this result and what write
     * emits.
     */
    public List<NoteMetadata> getNotes() {
        return notes;
    }

    public byte[] getSearchContextBytes() {
        return searchContextBytes;
    }

    public List<String> getSearchedWords() {
        return searchedWords;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public List<String> getStoppedWords() {
        return stoppedWords;
    }

    public List<ResultFilter> getSuggestedFilters() {
        return suggestedFilters;
    }

    public int getTotalNotes() {
        return totalNotes;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    /**
     * Returns 0 for every instance, which meets the hashCode contract with equals for any pair of
     * objects.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Presence of a reference field is just a null check, so there is no separate flag to keep in
     * sync.
     */
    public boolean isSetNotes() {
        return notes != null;
    }

    public boolean isSetSearchContextBytes() {
        return searchContextBytes != null;
    }

    public boolean isSetSearchedWords() {
        return searchedWords != null;
    }

    /**
     * Presence of an int field comes from __isset_vector, not from its value, so a stored 0 can
     * still be reported as absent.
     */
    public boolean isSetStartIndex() {
        return __isset_vector[0];
    }

    public boolean isSetStoppedWords() {
        return stoppedWords != null;
    }

    public boolean isSetSuggestedFilters() {
        return suggestedFilters != null;
    }

    public boolean isSetTotalNotes() {
        return __isset_vector[1];
    }

    public boolean isSetUpdateCount() {
        return __isset_vector[2];
    }

    /**
     * Reads fields in whatever order the stream gives them until a STOP header. Fields not in the
     * stream keep what this object held before, so reading into a reused instance can mix old and
     * new values.
     */
    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();
        do {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                protocol.readStructEnd();
                return;
            }
            int i;
            int j;
            // An unknown id, or a known id arriving with an unexpected wire type, is skipped with
            // TProtocolUtil.skip instead of failing, so a stream with extra fields still reads.
            switch (field.id) {
                default:
                    TProtocolUtil.skip(protocol, field.type);
                    break;

                case 1:
                    if (field.type == TType.STRING) {
                        searchContextBytes = protocol.readBytes();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 2:
                    if (field.type == TType.I32) {
                        startIndex = protocol.readI32();
                        // The flag must be set along with the value; without it, write and equals
                        // would treat the field as absent even though it was read.
                        setStartIndexIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 3:
                    if (field.type == TType.I32) {
                        totalNotes = protocol.readI32();
                        setTotalNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 4:
                    if (field.type == TType.LIST) {
                        TList noteList = protocol.readListBegin();
                        // A fresh list sized from the header replaces any earlier list. Each
                        // element is read by its own NoteMetadata.read, which consumes that nested
                        // struct up to its STOP marker.
                        notes = new ArrayList<>(noteList.size);
                        i = 0;
                        while (i < noteList.size) {
                            NoteMetadata metadata = new NoteMetadata();
                            metadata.read(protocol);
                            notes.add(metadata);
                            i++;
                        }
                        protocol.readListEnd();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 5:
                    if (field.type == TType.LIST) {
                        TList stoppedList = protocol.readListBegin();
                        stoppedWords = new ArrayList<>(stoppedList.size);
                        j = 0;
                        while (j < stoppedList.size) {
                            String word = protocol.readString();
                            stoppedWords.add(word);
                            j++;
                        }
                        protocol.readListEnd();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 6:
                    if (field.type == TType.LIST) {
                        TList searchedList = protocol.readListBegin();
                        // The loop runs exactly the element count from the list header, reading
                        // one string per step.
                        searchedWords = new ArrayList<>(searchedList.size);
                        int k = 0;
                        while (k < searchedList.size) {
                            String word = protocol.readString();
                            searchedWords.add(word);
                            k++;
                        }
                        protocol.readListEnd();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 7:
                    if (field.type == TType.LIST) {
                        TList filterList = protocol.readListBegin();
                        suggestedFilters = new ArrayList<>(filterList.size);
                        int l = 0;
                        while (l < filterList.size) {
                            ResultFilter filter = new ResultFilter();
                            filter.read(protocol);
                            suggestedFilters.add(filter);
                            l++;
                        }
                        protocol.readListEnd();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 8:
                    if (field.type == TType.I32) {
                        updateCount = protocol.readI32();
                        setUpdateCountIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;
            }
            // Runs after every handled or skipped field, pairing with the readFieldBegin at the
            // top of the loop.
            protocol.readFieldEnd();
        } while (true);
    }

    public void setNotes(List<NoteMetadata> notes) {
        this.notes = notes;
    }

    /**
     * Passing true has no effect, since presence of notes is simply a non-null list; only false
     * changes state, by dropping the list.
     */
    public void setNotesIsSet(boolean value) {
        if (!value) {
            notes = null;
        }
    }

    /**
     * Stores the caller's array itself, so later writes to that array show through in this result.
     */
    public void setSearchContextBytes(byte[] searchContextBytes) {
        this.searchContextBytes = searchContextBytes;
    }

    public void setSearchContextBytesIsSet(boolean value) {
        if (!value) {
            searchContextBytes = null;
        }
    }

    public void setSearchedWords(List<String> searchedWords) {
        this.searchedWords = searchedWords;
    }

    public void setSearchedWordsIsSet(boolean value) {
        if (!value) {
            searchedWords = null;
        }
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
        setStartIndexIsSet(true);
    }

    /**
     * Changes only the flag. Clearing it leaves startIndex's value in place but makes write omit
     * the field and equals ignore it.
     */
    public void setStartIndexIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    public void setStoppedWords(List<String> stoppedWords) {
        this.stoppedWords = stoppedWords;
    }

    public void setStoppedWordsIsSet(boolean value) {
        if (!value) {
            stoppedWords = null;
        }
    }

    public void setSuggestedFilters(List<ResultFilter> suggestedFilters) {
        this.suggestedFilters = suggestedFilters;
    }

    public void setSuggestedFiltersIsSet(boolean value) {
        if (!value) {
            suggestedFilters = null;
        }
    }

    public void setTotalNotes(int totalNotes) {
        this.totalNotes = totalNotes;
        setTotalNotesIsSet(true);
    }

    public void setTotalNotesIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        setUpdateCountIsSet(true);
    }

    public void setUpdateCountIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    /**
     * Emits only present fields, in id order from 1 to 8, then a field STOP so the reader's loop
     * ends. An object with nothing set writes just the struct header and the STOP.
     */
    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(STRUCT_DESC);
        if (isSetSearchContextBytes()) {
            protocol.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
            protocol.writeBinary(searchContextBytes);
            protocol.writeFieldEnd();
        }
        if (isSetStartIndex()) {
            protocol.writeFieldBegin(START_INDEX_FIELD_DESC);
            protocol.writeI32(startIndex);
            protocol.writeFieldEnd();
        }
        if (isSetTotalNotes()) {
            protocol.writeFieldBegin(TOTAL_NOTES_FIELD_DESC);
            protocol.writeI32(totalNotes);
            protocol.writeFieldEnd();
        }
        if (isSetNotes()) {
            protocol.writeFieldBegin(NOTES_FIELD_DESC);
            // The list header declares STRUCT elements and the exact count, which the reader uses
            // to size its list and to know how many NoteMetadata reads to run.
            protocol.writeListBegin(new TList(TType.STRUCT, notes.size()));
            for (NoteMetadata metadata : notes) {
                metadata.write(protocol);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
        }
        if (isSetStoppedWords()) {
            protocol.writeFieldBegin(STOPPED_WORDS_FIELD_DESC);
            // Words are declared as STRING elements and each is written with writeString, which
            // matches readString in read's case 5.
            protocol.writeListBegin(new TList(TType.STRING, stoppedWords.size()));
            for (String word : stoppedWords) {
                protocol.writeString(word);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
        }
        if (isSetSearchedWords()) {
            protocol.writeFieldBegin(SEARCHED_WORDS_FIELD_DESC);
            protocol.writeListBegin(new TList(TType.STRING, searchedWords.size()));
            for (String word : searchedWords) {
                protocol.writeString(word);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
        }
        if (isSetSuggestedFilters()) {
            protocol.writeFieldBegin(SUGGESTED_FILTERS_FIELD_DESC);
            protocol.writeListBegin(new TList(TType.STRUCT, suggestedFilters.size()));
            for (ResultFilter filter : suggestedFilters) {
                filter.write(protocol);
            }
            protocol.writeListEnd();
            protocol.writeFieldEnd();
        }
        if (isSetUpdateCount()) {
            protocol.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
            protocol.writeI32(updateCount);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
