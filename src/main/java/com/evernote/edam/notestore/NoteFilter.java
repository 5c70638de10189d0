/*
 * Holds twelve optional search settings as Thrift fields 1 to 12: sort order and direction, words,
 * a notebook guid, tag guids, a time zone, an inactive flag, emphasized text, two workspace flags,
 * opaque search context bytes and a source application. Reference fields count as set when
 * non-null, while the five primitive fields keep their presence in __isset_vector because an int
 * or boolean has no null. Setters, read and equals all consult that presence: read marks a
 * primitive set only when it decodes it, write sends only set fields in id order, and equals
 * ignores the values of unset fields.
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

/**
 * Which notes a search or count covers.
 */
public class NoteFilter implements TBase<NoteFilter> {
  /**
   * Field ids 1 to 12 here must match the case labels in read; the name and type are what write
   * puts in each field header.
   */
  public static final TStruct STRUCT_DESC = new TStruct("NoteFilter");
  public static final TField ORDER_FIELD_DESC = new TField("order", TType.I32, (short)1);
  public static final TField ASCENDING_FIELD_DESC = new TField("ascending", TType.BOOL, (short)2);
  public static final TField WORDS_FIELD_DESC = new TField("words", TType.STRING, (short)3);
  public static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short)4);
  public static final TField TAG_GUIDS_FIELD_DESC = new TField("tagGuids", TType.LIST, (short)5);
  public static final TField TIME_ZONE_FIELD_DESC = new TField("timeZone", TType.STRING, (short)6);
  public static final TField INACTIVE_FIELD_DESC = new TField("inactive", TType.BOOL, (short)7);
  public static final TField EMPHASIZED_FIELD_DESC = new TField("emphasized", TType.STRING, (short)8);
  public static final TField INCLUDE_ALL_READABLE_WORKSPACES_FIELD_DESC = new TField("includeAllReadableWorkspaces", TType.BOOL, (short)9);
  public static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", TType.STRING, (short)10);
  public static final TField SHOW_NOTES_IN_CO_SPACE_FIELD_DESC = new TField("showNotesInCoSpace", TType.BOOL, (short)11);
  public static final TField SOURCE_APPLICATION_FIELD_DESC = new TField("sourceApplication", TType.STRING, (short)12);

  /**
   * order, ascending, inactive, includeAllReadableWorkspaces and showNotesInCoSpace start at 0 or
   * false, and those defaults are never sent unless the matching presence bit is set.
   */
  private int order;
  private boolean ascending;
  private String words;
  private String notebookGuid;
  private List<String> tagGuids;
  private String timeZone;
  private boolean inactive;
  private String emphasized;
  private boolean includeAllReadableWorkspaces;
  /**
   * Stored by reference; the getter and setter pass this array itself, and presence is non-null,
   * so a zero-length array still counts as set.
   */
  private byte[] searchContextBytes;
  private boolean showNotesInCoSpace;
  private String sourceApplication;

  /**
   * Index into __isset_vector for each primitive field; the five ids 0 to 4 must stay distinct and
   * below the array length.
   */
  public static final int __ORDER_ISSET_ID = 0;
  public static final int __ASCENDING_ISSET_ID = 1;
  public static final int __INACTIVE_ISSET_ID = 2;
  public static final int __INCLUDEALLREADABLEWORKSPACES_ISSET_ID = 3;
  public static final int __SHOWNOTESINCOSPACE_ISSET_ID = 4;
  /**
   * One presence bit per primitive field, all false for a new filter; clearing a bit leaves the
   * stored value alone, so the getter still returns it.
   */
  private boolean[] __isset_vector = new boolean[5];

  public NoteFilter() {
  }

  public int getOrder() {
    return this.order;
  }

  /**
   * Setting a primitive also raises its presence bit, so setOrder(0) is sent as 0 rather than
   * treated as absent.
   */
  public void setOrder(int order) {
    this.order = order;
    setOrderIsSet(true);
  }

  /** Returns true if field order is set (has been assigned a value) and false otherwise */
  public boolean isSetOrder() {
    return __isset_vector[__ORDER_ISSET_ID];
  }

  /**
   * Unlike the reference fields, true here does mark order as set, and write would then send
   * whatever order holds, 0 for a new filter.
   */
  public void setOrderIsSet(boolean value) {
    __isset_vector[__ORDER_ISSET_ID] = value;
  }

  public boolean isAscending() {
    return this.ascending;
  }

  public void setAscending(boolean ascending) {
    // Raises bit 1 so write sends ascending even when it is false.
    this.ascending = ascending;
    setAscendingIsSet(true);
  }

  /** Returns true if field ascending is set (has been assigned a value) and false otherwise */
  public boolean isSetAscending() {
    return __isset_vector[__ASCENDING_ISSET_ID];
  }

  public void setAscendingIsSet(boolean value) {
    __isset_vector[__ASCENDING_ISSET_ID] = value;
  }

  public String getWords() {
    return this.words;
  }

  /**
   * Presence follows nullness: setWords(null) unsets the field, while any non-null string keeps it
   * set.
   */
  public void setWords(String words) {
    this.words = words;
  }

  /** Returns true if field words is set (has been assigned a value) and false otherwise */
  public boolean isSetWords() {
    return this.words != null;
  }

  /**
   * Only false has an effect, clearing words; the same holds for every reference field below.
   */
  public void setWordsIsSet(boolean value) {
    if (!value) {
      this.words = null;
    }
  }

  public String getNotebookGuid() {
    return this.notebookGuid;
  }

  public void setNotebookGuid(String notebookGuid) {
    this.notebookGuid = notebookGuid;
  }

  /** Returns true if field notebookGuid is set (has been assigned a value) and false otherwise */
  public boolean isSetNotebookGuid() {
    return this.notebookGuid != null;
  }

  public void setNotebookGuidIsSet(boolean value) {
    if (!value) {
      this.notebookGuid = null;
    }
  }

  /**
   * Gives 0 both for an unset list and an empty one; use isSetTagGuids to tell them apart.
   */
  public int getTagGuidsSize() {
    return (this.tagGuids == null) ? 0 : this.tagGuids.size();
  }

  /**
   * Creates the list on first add, so one call makes tagGuids set; repeated guids are all kept.
   */
  public void addToTagGuids(String elem) {
    if (this.tagGuids == null) {
      this.tagGuids = new ArrayList<String>();
    }
    this.tagGuids.add(elem);
  }

  /**
   * Returns the stored list itself, so a caller's edits change what equals sees and write sends.
   */
  public List<String> getTagGuids() {
    return this.tagGuids;
  }

  public void setTagGuids(List<String> tagGuids) {
    this.tagGuids = tagGuids;
  }

  /** Returns true if field tagGuids is set (has been assigned a value) and false otherwise */
  public boolean isSetTagGuids() {
    return this.tagGuids != null;
  }

  public void setTagGuidsIsSet(boolean value) {
    if (!value) {
      this.tagGuids = null;
    }
  }

  public String getTimeZone() {
    return this.timeZone;
  }

  public void setTimeZone(String timeZone) {
    // The time zone string is stored and sent as given; nothing here parses it.
    this.timeZone = timeZone;
  }

  /** Returns true if field timeZone is set (has been assigned a value) and false otherwise */
  public boolean isSetTimeZone() {
    return this.timeZone != null;
  }

  public void setTimeZoneIsSet(boolean value) {
    if (!value) {
      this.timeZone = null;
    }
  }

  public boolean isInactive() {
    return this.inactive;
  }

  /**
   * Stores the value and raises bit 2 of __isset_vector together.
   */
  public void setInactive(boolean inactive) {
    this.inactive = inactive;
    setInactiveIsSet(true);
  }

  /** Returns true if field inactive is set (has been assigned a value) and false otherwise */
  public boolean isSetInactive() {
    return __isset_vector[__INACTIVE_ISSET_ID];
  }

  public void setInactiveIsSet(boolean value) {
    __isset_vector[__INACTIVE_ISSET_ID] = value;
  }

  public String getEmphasized() {
    return this.emphasized;
  }

  public void setEmphasized(String emphasized) {
    this.emphasized = emphasized;
  }

  /** Returns true if field emphasized is set (has been assigned a value) and false otherwise */
  public boolean isSetEmphasized() {
    return this.emphasized != null;
  }

  public void setEmphasizedIsSet(boolean value) {
    if (!value) {
      this.emphasized = null;
    }
  }

  public boolean isIncludeAllReadableWorkspaces() {
    return this.includeAllReadableWorkspaces;
  }

  /**
   * Raises bit 3 along with the value, so a false setting is still sent and compared.
   */
  public void setIncludeAllReadableWorkspaces(boolean includeAllReadableWorkspaces) {
    this.includeAllReadableWorkspaces = includeAllReadableWorkspaces;
    setIncludeAllReadableWorkspacesIsSet(true);
  }

  /** Returns true if field includeAllReadableWorkspaces is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeAllReadableWorkspaces() {
    return __isset_vector[__INCLUDEALLREADABLEWORKSPACES_ISSET_ID];
  }

  public void setIncludeAllReadableWorkspacesIsSet(boolean value) {
    __isset_vector[__INCLUDEALLREADABLEWORKSPACES_ISSET_ID] = value;
  }

  public byte[] getSearchContextBytes() {
    return this.searchContextBytes;
  }

  /**
   * Passing null unsets the field; any array, even a zero-length one, makes it set and is sent.
   */
  public void setSearchContextBytes(byte[] searchContextBytes) {
    this.searchContextBytes = searchContextBytes;
  }

  /** Returns true if field searchContextBytes is set (has been assigned a value) and false otherwise */
  public boolean isSetSearchContextBytes() {
    return this.searchContextBytes != null;
  }

  public void setSearchContextBytesIsSet(boolean value) {
    if (!value) {
      this.searchContextBytes = null;
    }
  }

  public boolean isShowNotesInCoSpace() {
    return this.showNotesInCoSpace;
  }

  /**
   * Raises bit 4 with the value; clearing that bit later hides the field from write and equals but
   * keeps the value.
   */
  public void setShowNotesInCoSpace(boolean showNotesInCoSpace) {
    this.showNotesInCoSpace = showNotesInCoSpace;
    setShowNotesInCoSpaceIsSet(true);
  }

  /** Returns true if field showNotesInCoSpace is set (has been assigned a value) and false otherwise */
  public boolean isSetShowNotesInCoSpace() {
    return __isset_vector[__SHOWNOTESINCOSPACE_ISSET_ID];
  }

  /**
   * Bit 4 is the last slot of __isset_vector; another primitive field would need a new id and a
   * larger array.
   */
  public void setShowNotesInCoSpaceIsSet(boolean value) {
    __isset_vector[__SHOWNOTESINCOSPACE_ISSET_ID] = value;
  }

  public String getSourceApplication() {
    return this.sourceApplication;
  }

  public void setSourceApplication(String sourceApplication) {
    this.sourceApplication = sourceApplication;
  }

  /** Returns true if field sourceApplication is set (has been assigned a value) and false otherwise */
  public boolean isSetSourceApplication() {
    return this.sourceApplication != null;
  }

  public void setSourceApplicationIsSet(boolean value) {
    if (!value) {
      this.sourceApplication = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof NoteFilter)
      return this.equals((NoteFilter)that);
    return false;
  }

  /**
   * Fields are compared in id order, stopping at the first difference: both unset is a match,
   * exactly one set is a mismatch, and both set compares values. For primitives presence comes
   * from the bits, so a filter whose order holds 5 but is unset equals one whose order holds 0 and
   * is unset, while a set order of 0 differs from an unset one.
   */
  public boolean equals(NoteFilter that) {
    if (that == null)
      return false;

    boolean this_present_order = true && this.isSetOrder();
    boolean that_present_order = true && that.isSetOrder();
    if (this_present_order || that_present_order) {
      if (!(this_present_order && that_present_order))
        return false;
      // Only reached when both filters have order set, so unset values never take part.
      if (this.order != that.order)
        return false;
    }

    boolean this_present_ascending = true && this.isSetAscending();
    boolean that_present_ascending = true && that.isSetAscending();
    if (this_present_ascending || that_present_ascending) {
      if (!(this_present_ascending && that_present_ascending))
        return false;
      if (this.ascending != that.ascending)
        return false;
    }

    boolean this_present_words = true && this.isSetWords();
    boolean that_present_words = true && that.isSetWords();
    if (this_present_words || that_present_words) {
      if (!(this_present_words && that_present_words))
        return false;
      if (!this.words.equals(that.words))
        return false;
    }

    boolean this_present_notebookGuid = true && this.isSetNotebookGuid();
    boolean that_present_notebookGuid = true && that.isSetNotebookGuid();
    if (this_present_notebookGuid || that_present_notebookGuid) {
      if (!(this_present_notebookGuid && that_present_notebookGuid))
        return false;
      if (!this.notebookGuid.equals(that.notebookGuid))
        return false;
    }

    boolean this_present_tagGuids = true && this.isSetTagGuids();
    boolean that_present_tagGuids = true && that.isSetTagGuids();
    if (this_present_tagGuids || that_present_tagGuids) {
      if (!(this_present_tagGuids && that_present_tagGuids))
        return false;
      // List.equals compares element by element in order, so the same tag guids in a different
      // order make filters unequal.
      if (!this.tagGuids.equals(that.tagGuids))
        return false;
    }

    boolean this_present_timeZone = true && this.isSetTimeZone();
    boolean that_present_timeZone = true && that.isSetTimeZone();
    if (this_present_timeZone || that_present_timeZone) {
      if (!(this_present_timeZone && that_present_timeZone))
        return false;
      if (!this.timeZone.equals(that.timeZone))
        return false;
    }

    boolean this_present_inactive = true && this.isSetInactive();
    boolean that_present_inactive = true && that.isSetInactive();
    if (this_present_inactive || that_present_inactive) {
      if (!(this_present_inactive && that_present_inactive))
        return false;
      if (this.inactive != that.inactive)
        return false;
    }

    boolean this_present_emphasized = true && this.isSetEmphasized();
    boolean that_present_emphasized = true && that.isSetEmphasized();
    if (this_present_emphasized || that_present_emphasized) {
      if (!(this_present_emphasized && that_present_emphasized))
        return false;
      if (!this.emphasized.equals(that.emphasized))
        return false;
    }

    boolean this_present_includeAllReadableWorkspaces = true && this.isSetIncludeAllReadableWorkspaces();
    boolean that_present_includeAllReadableWorkspaces = true && that.isSetIncludeAllReadableWorkspaces();
    if (this_present_includeAllReadableWorkspaces || that_present_includeAllReadableWorkspaces) {
      if (!(this_present_includeAllReadableWorkspaces && that_present_includeAllReadableWorkspaces))
        return false;
      if (this.includeAllReadableWorkspaces != that.includeAllReadableWorkspaces)
        return false;
    }

    boolean this_present_searchContextBytes = true && this.isSetSearchContextBytes();
    boolean that_present_searchContextBytes = true && that.isSetSearchContextBytes();
    if (this_present_searchContextBytes || that_present_searchContextBytes) {
      if (!(this_present_searchContextBytes && that_present_searchContextBytes))
        return false;
      // The arrays are compared by content through TBaseHelper.compareTo, where 0 means equal, so
      // two distinct arrays with the same bytes match; plain equals on arrays would compare
      // references.
      if (TBaseHelper.compareTo(this.searchContextBytes, that.searchContextBytes) != 0)
        return false;
    }

    boolean this_present_showNotesInCoSpace = true && this.isSetShowNotesInCoSpace();
    boolean that_present_showNotesInCoSpace = true && that.isSetShowNotesInCoSpace();
    if (this_present_showNotesInCoSpace || that_present_showNotesInCoSpace) {
      if (!(this_present_showNotesInCoSpace && that_present_showNotesInCoSpace))
        return false;
      if (this.showNotesInCoSpace != that.showNotesInCoSpace)
        return false;
    }

    boolean this_present_sourceApplication = true && this.isSetSourceApplication();
    boolean that_present_sourceApplication = true && that.isSetSourceApplication();
    if (this_present_sourceApplication || that_present_sourceApplication) {
      if (!(this_present_sourceApplication && that_present_sourceApplication))
        return false;
      if (!this.sourceApplication.equals(that.sourceApplication))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // The same constant for every filter, so it agrees with equals whatever the fields and
    // presence bits hold.
    return 0;
  }

  /**
   * Decodes field headers until STOP, taking each known id only when its wire type matches and
   * skipping anything else, including ids above 12. Nothing is reset first, so fields absent from
   * the input, and presence bits already set, carry over from before the call.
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
        case 1: // ORDER
          if (field.type == TType.I32) {
            // A primitive's presence bit is raised only after its value is read, so an ORDER field
            // of the wrong type is skipped and leaves order unset unless it was set before.
            this.order = iprot.readI32();
            setOrderIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // ASCENDING
          if (field.type == TType.BOOL) {
            this.ascending = iprot.readBool();
            setAscendingIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // WORDS
          if (field.type == TType.STRING) {
            this.words = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // NOTEBOOK_GUID
          if (field.type == TType.STRING) {
            this.notebookGuid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // TAG_GUIDS
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // A new list replaces any earlier tagGuids, sized to the announced count; exactly
              // that many strings are read before readListEnd.
              this.tagGuids = new ArrayList<String>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                String _elem3 = iprot.readString();
                this.tagGuids.add(_elem3);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // TIME_ZONE
          if (field.type == TType.STRING) {
            this.timeZone = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // INACTIVE
          if (field.type == TType.BOOL) {
            this.inactive = iprot.readBool();
            setInactiveIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // EMPHASIZED
          if (field.type == TType.STRING) {
            this.emphasized = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // INCLUDE_ALL_READABLE_WORKSPACES
          if (field.type == TType.BOOL) {
            // Sets bit 3 right after the read, so a false value from the wire is still marked
            // present.
            this.includeAllReadableWorkspaces = iprot.readBool();
            setIncludeAllReadableWorkspacesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // SEARCH_CONTEXT_BYTES
          if (field.type == TType.STRING) {
            // Taken as raw bytes although the wire type is STRING, matching writeBinary in write.
            this.searchContextBytes = iprot.readBytes();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // SHOW_NOTES_IN_CO_SPACE
          if (field.type == TType.BOOL) {
            this.showNotesInCoSpace = iprot.readBool();
            setShowNotesInCoSpaceIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12: // SOURCE_APPLICATION
          if (field.type == TType.STRING) {
            this.sourceApplication = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped by their declared type, so the loop stays aligned with the
          // stream.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // validate runs after readStructEnd, once the whole struct has been consumed.
    validate();
  }

  /**
   * Checks with validate first, then writes each set field as header, value and end in id order
   * from 1 to 12; unset fields produce no bytes, and writeFieldStop ends the struct for the
   * reader's loop.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // For primitives the test is the presence bit, not the value, so an unset order is omitted
    // even if it holds a non-zero value.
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
    if (isSetWords()) {
      oprot.writeFieldBegin(WORDS_FIELD_DESC);
      oprot.writeString(this.words);
      oprot.writeFieldEnd();
    }
    if (isSetNotebookGuid()) {
      oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
      oprot.writeString(this.notebookGuid);
      oprot.writeFieldEnd();
    }
    if (isSetTagGuids()) {
      oprot.writeFieldBegin(TAG_GUIDS_FIELD_DESC);
      {
        // The header fixes the element type as STRING and the count as the list's current size,
        // which the loop must match.
        oprot.writeListBegin(new TList(TType.STRING, this.tagGuids.size()));
        for (String _iter4 : this.tagGuids)
        {
          oprot.writeString(_iter4);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetTimeZone()) {
      oprot.writeFieldBegin(TIME_ZONE_FIELD_DESC);
      oprot.writeString(this.timeZone);
      oprot.writeFieldEnd();
    }
    // inactive is written whenever bit 2 is set, even when its value is false, so a reader sees an
    // explicit false.
    if (isSetInactive()) {
      oprot.writeFieldBegin(INACTIVE_FIELD_DESC);
      oprot.writeBool(this.inactive);
      oprot.writeFieldEnd();
    }
    if (isSetEmphasized()) {
      oprot.writeFieldBegin(EMPHASIZED_FIELD_DESC);
      oprot.writeString(this.emphasized);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeAllReadableWorkspaces()) {
      oprot.writeFieldBegin(INCLUDE_ALL_READABLE_WORKSPACES_FIELD_DESC);
      oprot.writeBool(this.includeAllReadableWorkspaces);
      oprot.writeFieldEnd();
    }
    if (isSetSearchContextBytes()) {
      oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
      // Sent with writeBinary so the bytes go out as they are, paired with readBytes in read.
      oprot.writeBinary(this.searchContextBytes);
      oprot.writeFieldEnd();
    }
    if (isSetShowNotesInCoSpace()) {
      oprot.writeFieldBegin(SHOW_NOTES_IN_CO_SPACE_FIELD_DESC);
      oprot.writeBool(this.showNotesInCoSpace);
      oprot.writeFieldEnd();
    }
    if (isSetSourceApplication()) {
      oprot.writeFieldBegin(SOURCE_APPLICATION_FIELD_DESC);
      oprot.writeString(this.sourceApplication);
      oprot.writeFieldEnd();
    }
    // The STOP marker is what ends the read loop on the other side; without it a reader would keep
    // taking field headers.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
