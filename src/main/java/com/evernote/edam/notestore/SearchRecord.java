/*
 * Holds one logged search as eight optional fields and moves it to and from a Thrift protocol.
 * Object fields count as set while they are non-null. The four primitive fields each keep a flag
 * in __isset_vector, which their setters raise. read fills fields from a stream and write emits
 * only the set fields in id order; both call validate. equals compares set flags before values,
 * and hashCode gives the same value for every instance.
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
 * One logged search and the note the user opened from its results.
 */
public class SearchRecord implements TBase<SearchRecord> {
  /**
   * Wire descriptors: each pairs a field name with its Thrift type and numeric id. write passes
   * them to writeFieldBegin, and the switch in read matches on the same ids, 1 to 8.
   */
  public static final TStruct STRUCT_DESC = new TStruct("SearchRecord");
  public static final TField USER_QUERY_FIELD_DESC = new TField("userQuery", TType.STRING, (short)1);
  public static final TField NOTE_FILTER_FIELD_DESC = new TField("noteFilter", TType.STRUCT, (short)2);
  public static final TField SEARCH_SCOPE_FIELD_DESC = new TField("searchScope", TType.I32, (short)3);
  public static final TField SEARCH_TIME_FIELD_DESC = new TField("searchTime", TType.I64, (short)4);
  public static final TField NOTE_COUNT_FIELD_DESC = new TField("noteCount", TType.I32, (short)5);
  public static final TField SELECT_TIME_FIELD_DESC = new TField("selectTime", TType.I64, (short)6);
  public static final TField SELECTED_NOTE_GUID_FIELD_DESC = new TField("selectedNoteGUID", TType.STRING, (short)7);
  public static final TField NOTE_RANK_FIELD_DESC = new TField("noteRank", TType.I32, (short)8);

  /**
   * Object fields have no separate flag; they are unset exactly while null.
   */
  private String userQuery;
  private NoteFilter noteFilter;
  private SearchScope searchScope;
  /**
   * Primitive fields cannot be null, so their default 0 can be told apart from a deliberate 0 only
   * through __isset_vector.
   */
  private long searchTime;
  private int noteCount;
  private long selectTime;
  private String selectedNoteGUID;
  private int noteRank;

  /**
   * Indexes into __isset_vector, one per primitive field; the array length of 4 must match the
   * number of these constants.
   */
  public static final int __SEARCHTIME_ISSET_ID = 0;
  public static final int __NOTECOUNT_ISSET_ID = 1;
  public static final int __SELECTTIME_ISSET_ID = 2;
  public static final int __NOTERANK_ISSET_ID = 3;
  private boolean[] __isset_vector = new boolean[4];

  public SearchRecord() {
  }

  public String getUserQuery() {
    return this.userQuery;
  }

  public void setUserQuery(String userQuery) {
    this.userQuery = userQuery;
  }

  /** Returns true if field userQuery is set (has been assigned a value) and false otherwise */
  public boolean isSetUserQuery() {
    return this.userQuery != null;
  }

  /**
   * Passing true does nothing. A reference field becomes set only when a non-null value is
   * assigned through its setter; the same holds for the other object fields.
   */
  public void setUserQueryIsSet(boolean value) {
    if (!value) {
      this.userQuery = null;
    }
  }

  public NoteFilter getNoteFilter() {
    return this.noteFilter;
  }

  public void setNoteFilter(NoteFilter noteFilter) {
    this.noteFilter = noteFilter;
  }

  /** Returns true if field noteFilter is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteFilter() {
    return this.noteFilter != null;
  }

  public void setNoteFilterIsSet(boolean value) {
    if (!value) {
      this.noteFilter = null;
    }
  }

  /**
   * 
   * @see SearchScope
   */
  public SearchScope getSearchScope() {
    return this.searchScope;
  }

  public void setSearchScope(SearchScope searchScope) {
    this.searchScope = searchScope;
  }

  /** Returns true if field searchScope is set (has been assigned a value) and false otherwise */
  public boolean isSetSearchScope() {
    return this.searchScope != null;
  }

  public void setSearchScopeIsSet(boolean value) {
    if (!value) {
      this.searchScope = null;
    }
  }

  public long getSearchTime() {
    return this.searchTime;
  }

  /**
   * The setter also raises the flag. So setSearchTime(0) makes the field set and write will emit
   * 0, whereas a fresh record holding the same 0 emits no field.
   */
  public void setSearchTime(long searchTime) {
    this.searchTime = searchTime;
    setSearchTimeIsSet(true);
  }

  /** Returns true if field searchTime is set (has been assigned a value) and false otherwise */
  public boolean isSetSearchTime() {
    return __isset_vector[__SEARCHTIME_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored number in place: getSearchTime still returns it, but
   * isSetSearchTime, equals and write treat the field as absent.
   */
  public void setSearchTimeIsSet(boolean value) {
    __isset_vector[__SEARCHTIME_ISSET_ID] = value;
  }

  public int getNoteCount() {
    return this.noteCount;
  }

  public void setNoteCount(int noteCount) {
    this.noteCount = noteCount;
    setNoteCountIsSet(true);
  }

  /** Returns true if field noteCount is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteCount() {
    return __isset_vector[__NOTECOUNT_ISSET_ID];
  }

  public void setNoteCountIsSet(boolean value) {
    __isset_vector[__NOTECOUNT_ISSET_ID] = value;
  }

  public long getSelectTime() {
    return this.selectTime;
  }

  public void setSelectTime(long selectTime) {
    this.selectTime = selectTime;
    setSelectTimeIsSet(true);
  }

  /** Returns true if field selectTime is set (has been assigned a value) and false otherwise */
  public boolean isSetSelectTime() {
    return __isset_vector[__SELECTTIME_ISSET_ID];
  }

  public void setSelectTimeIsSet(boolean value) {
    __isset_vector[__SELECTTIME_ISSET_ID] = value;
  }

  public String getSelectedNoteGUID() {
    return this.selectedNoteGUID;
  }

  public void setSelectedNoteGUID(String selectedNoteGUID) {
    this.selectedNoteGUID = selectedNoteGUID;
  }

  /** Returns true if field selectedNoteGUID is set (has been assigned a value) and false otherwise */
  public boolean isSetSelectedNoteGUID() {
    return this.selectedNoteGUID != null;
  }

  public void setSelectedNoteGUIDIsSet(boolean value) {
    if (!value) {
      this.selectedNoteGUID = null;
    }
  }

  public int getNoteRank() {
    return this.noteRank;
  }

  public void setNoteRank(int noteRank) {
    this.noteRank = noteRank;
    setNoteRankIsSet(true);
  }

  /** Returns true if field noteRank is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteRank() {
    return __isset_vector[__NOTERANK_ISSET_ID];
  }

  public void setNoteRankIsSet(boolean value) {
    __isset_vector[__NOTERANK_ISSET_ID] = value;
  }

  /**
   * Only another SearchRecord can compare equal; null and every other type yield false.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SearchRecord)
      return this.equals((SearchRecord)that);
    return false;
  }

  /**
   * Fields are checked in id order. Absent on both sides passes, present on only one side fails,
   * and present on both compares the values. Example: A has noteRank unset and B had
   * setNoteRank(0); both getters return 0, yet equals returns false.
   */
  public boolean equals(SearchRecord that) {
    if (that == null)
      return false;

    boolean this_present_userQuery = true && this.isSetUserQuery();
    boolean that_present_userQuery = true && that.isSetUserQuery();
    if (this_present_userQuery || that_present_userQuery) {
      if (!(this_present_userQuery && that_present_userQuery))
        return false;
      if (!this.userQuery.equals(that.userQuery))
        return false;
    }

    boolean this_present_noteFilter = true && this.isSetNoteFilter();
    boolean that_present_noteFilter = true && that.isSetNoteFilter();
    if (this_present_noteFilter || that_present_noteFilter) {
      if (!(this_present_noteFilter && that_present_noteFilter))
        return false;
      // Value comparison is delegated to NoteFilter.equals.
      if (!this.noteFilter.equals(that.noteFilter))
        return false;
    }

    boolean this_present_searchScope = true && this.isSetSearchScope();
    boolean that_present_searchScope = true && that.isSetSearchScope();
    if (this_present_searchScope || that_present_searchScope) {
      if (!(this_present_searchScope && that_present_searchScope))
        return false;
      // Enum constants compare by identity, so equal wire numbers give equal scopes.
      if (!this.searchScope.equals(that.searchScope))
        return false;
    }

    boolean this_present_searchTime = true && this.isSetSearchTime();
    boolean that_present_searchTime = true && that.isSetSearchTime();
    if (this_present_searchTime || that_present_searchTime) {
      if (!(this_present_searchTime && that_present_searchTime))
        return false;
      if (this.searchTime != that.searchTime)
        return false;
    }

    boolean this_present_noteCount = true && this.isSetNoteCount();
    boolean that_present_noteCount = true && that.isSetNoteCount();
    if (this_present_noteCount || that_present_noteCount) {
      if (!(this_present_noteCount && that_present_noteCount))
        return false;
      if (this.noteCount != that.noteCount)
        return false;
    }

    boolean this_present_selectTime = true && this.isSetSelectTime();
    boolean that_present_selectTime = true && that.isSetSelectTime();
    if (this_present_selectTime || that_present_selectTime) {
      if (!(this_present_selectTime && that_present_selectTime))
        return false;
      if (this.selectTime != that.selectTime)
        return false;
    }

    boolean this_present_selectedNoteGUID = true && this.isSetSelectedNoteGUID();
    boolean that_present_selectedNoteGUID = true && that.isSetSelectedNoteGUID();
    if (this_present_selectedNoteGUID || that_present_selectedNoteGUID) {
      if (!(this_present_selectedNoteGUID && that_present_selectedNoteGUID))
        return false;
      if (!this.selectedNoteGUID.equals(that.selectedNoteGUID))
        return false;
    }

    boolean this_present_noteRank = true && this.isSetNoteRank();
    boolean that_present_noteRank = true && that.isSetNoteRank();
    if (this_present_noteRank || that_present_noteRank) {
      if (!(this_present_noteRank && that_present_noteRank))
        return false;
      if (this.noteRank != that.noteRank)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which stays consistent with equals however the fields are set;
    // hash-based collections then tell records apart through equals alone.
    return 0;
  }

  /**
   * Reads field headers until STOP and dispatches on the id. An unknown id, or a known id with an
   * unexpected type, is passed to TProtocolUtil.skip so the stream stays aligned. Fields are not
   * cleared first, so reading into a reused record keeps earlier values for any field the stream
   * omits.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // USER_QUERY
          if (field.type == TType.STRING) {
            this.userQuery = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // NOTE_FILTER
          if (field.type == TType.STRUCT) {
            // A fresh NoteFilter is built and fills itself from the same protocol, consuming the
            // nested struct up to its own STOP.
            this.noteFilter = new NoteFilter();
            this.noteFilter.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // SEARCH_SCOPE
          if (field.type == TType.I32) {
            // findByValue returns null for numbers other than 1 and 2. So a wire value of 3 leaves
            // searchScope unset, and write later omits it.
            this.searchScope = SearchScope.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // SEARCH_TIME
          if (field.type == TType.I64) {
            this.searchTime = iprot.readI64();
            // The field is assigned directly rather than through setSearchTime, so the flag must
            // be raised by hand; the other primitive cases do the same.
            setSearchTimeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // NOTE_COUNT
          if (field.type == TType.I32) {
            this.noteCount = iprot.readI32();
            setNoteCountIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // SELECT_TIME
          if (field.type == TType.I64) {
            this.selectTime = iprot.readI64();
            setSelectTimeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // SELECTED_NOTE_GUID
          if (field.type == TType.STRING) {
            this.selectedNoteGUID = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // NOTE_RANK
          if (field.type == TType.I32) {
            this.noteRank = iprot.readI32();
            setNoteRankIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Ids outside 1 to 8 are skipped whole, so data that carries extra fields can still be
          // read.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  /**
   * Writes only the set fields, in ascending id order, then a field stop so the loop in read knows
   * where the struct ends.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetUserQuery()) {
      oprot.writeFieldBegin(USER_QUERY_FIELD_DESC);
      oprot.writeString(this.userQuery);
      oprot.writeFieldEnd();
    }
    if (isSetNoteFilter()) {
      oprot.writeFieldBegin(NOTE_FILTER_FIELD_DESC);
      // The nested filter writes itself between the field header and the field end.
      this.noteFilter.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetSearchScope()) {
      oprot.writeFieldBegin(SEARCH_SCOPE_FIELD_DESC);
      // The enum goes out as its integer from getValue, the inverse of findByValue in read.
      oprot.writeI32(this.searchScope.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetSearchTime()) {
      oprot.writeFieldBegin(SEARCH_TIME_FIELD_DESC);
      oprot.writeI64(this.searchTime);
      oprot.writeFieldEnd();
    }
    if (isSetNoteCount()) {
      oprot.writeFieldBegin(NOTE_COUNT_FIELD_DESC);
      oprot.writeI32(this.noteCount);
      oprot.writeFieldEnd();
    }
    if (isSetSelectTime()) {
      oprot.writeFieldBegin(SELECT_TIME_FIELD_DESC);
      oprot.writeI64(this.selectTime);
      oprot.writeFieldEnd();
    }
    if (isSetSelectedNoteGUID()) {
      oprot.writeFieldBegin(SELECTED_NOTE_GUID_FIELD_DESC);
      oprot.writeString(this.selectedNoteGUID);
      oprot.writeFieldEnd();
    }
    if (isSetNoteRank()) {
      oprot.writeFieldBegin(NOTE_RANK_FIELD_DESC);
      oprot.writeI32(this.noteRank);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Has no checks, so read and write accept a record with any combination of fields unset.
   */
  public void validate() throws TException {
    // check for required fields
  }

}
