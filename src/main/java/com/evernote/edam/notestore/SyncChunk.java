/*
 * Holds one batch of synchronization data: three numeric fields (a 64-bit time, a high update
 * number and an update count), four lists of changed Note, Notebook, Tag and Resource objects, a
 * list of LinkedNotebook objects, and four lists of guid strings for expunged items. It encodes
 * and decodes them with a Thrift protocol under field ids 1 to 12. The numeric fields keep
 * presence in a three-slot set-mark array, while each list counts as present when non-null. read,
 * write and equals all go by these tests, so an absent field is neither sent nor compared. Object
 * lists delegate to each element's own read and write, while guid lists are plain strings.
 */
package com.evernote.edam.notestore;

import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.Tag;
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

/**
 * One chunk of the account's changes after a given update sequence number, as returned by
 * getFilteredSyncChunk and getLinkedNotebookSyncChunk: the changed objects, the guids expunged
 * since, the highest USN in the chunk and the account's current update count.
 */
public class SyncChunk implements TBase<SyncChunk> {
  /**
   * Ids 1 to 12 here are what write emits and what read switches on, so each must match its case
   * label; the LIST entries say nothing of the element type, which write states separately in each
   * list header.
   */
  public static final TStruct STRUCT_DESC = new TStruct("SyncChunk");
  public static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", TType.I64, (short)1);
  public static final TField CHUNK_HIGH_USN_FIELD_DESC = new TField("chunkHighUSN", TType.I32, (short)2);
  public static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", TType.I32, (short)3);
  public static final TField NOTES_FIELD_DESC = new TField("notes", TType.LIST, (short)4);
  public static final TField NOTEBOOKS_FIELD_DESC = new TField("notebooks", TType.LIST, (short)5);
  public static final TField TAGS_FIELD_DESC = new TField("tags", TType.LIST, (short)6);
  public static final TField RESOURCES_FIELD_DESC = new TField("resources", TType.LIST, (short)7);
  public static final TField EXPUNGED_NOTES_FIELD_DESC = new TField("expungedNotes", TType.LIST, (short)8);
  public static final TField EXPUNGED_NOTEBOOKS_FIELD_DESC = new TField("expungedNotebooks", TType.LIST, (short)9);
  public static final TField EXPUNGED_TAGS_FIELD_DESC = new TField("expungedTags", TType.LIST, (short)10);
  public static final TField LINKED_NOTEBOOKS_FIELD_DESC = new TField("linkedNotebooks", TType.LIST, (short)11);
  public static final TField EXPUNGED_LINKED_NOTEBOOKS_FIELD_DESC = new TField("expungedLinkedNotebooks", TType.LIST, (short)12);

  /**
   * Primitive fields share 0 as their default, so presence lives in __isset_vector and not in the
   * value.
   */
  private long currentTime;
  private int chunkHighUSN;
  private int updateCount;
  /**
   * Each list is absent when null; an empty list is present and is written with a count of 0.
   */
  private List<Note> notes;
  private List<Notebook> notebooks;
  private List<Tag> tags;
  private List<Resource> resources;
  /**
   * Guid strings only; these four lists never hold objects and are written with a STRING element
   * type.
   */
  private List<String> expungedNotes;
  private List<String> expungedNotebooks;
  private List<String> expungedTags;
  private List<LinkedNotebook> linkedNotebooks;
  private List<String> expungedLinkedNotebooks;

  /**
   * Indexes 0 to 2 into __isset_vector; the array length of 3 must grow if another primitive field
   * is added.
   */
  public static final int __CURRENTTIME_ISSET_ID = 0;
  public static final int __CHUNKHIGHUSN_ISSET_ID = 1;
  public static final int __UPDATECOUNT_ISSET_ID = 2;
  private boolean[] __isset_vector = new boolean[3];

  public SyncChunk() {
  }

  public long getCurrentTime() {
    return this.currentTime;
  }

  /**
   * Always marks the time as present, so setCurrentTime(0) sends a 0, while an untouched chunk
   * sends no field 1 at all.
   */
  public void setCurrentTime(long currentTime) {
    this.currentTime = currentTime;
    setCurrentTimeIsSet(true);
  }

  /** Returns true if field currentTime is set (has been assigned a value) and false otherwise */
  public boolean isSetCurrentTime() {
    return __isset_vector[__CURRENTTIME_ISSET_ID];
  }

  /**
   * Clearing the mark leaves the number in place; getCurrentTime keeps returning it though write
   * and equals ignore it.
   */
  public void setCurrentTimeIsSet(boolean value) {
    __isset_vector[__CURRENTTIME_ISSET_ID] = value;
  }

  /**
   * Returns 0 both when never set and when set to 0; isSetChunkHighUSN is the only way to tell the
   * two apart.
   */
  public int getChunkHighUSN() {
    return this.chunkHighUSN;
  }

  public void setChunkHighUSN(int chunkHighUSN) {
    this.chunkHighUSN = chunkHighUSN;
    setChunkHighUSNIsSet(true);
  }

  /** Returns true if field chunkHighUSN is set (has been assigned a value) and false otherwise */
  public boolean isSetChunkHighUSN() {
    return __isset_vector[__CHUNKHIGHUSN_ISSET_ID];
  }

  public void setChunkHighUSNIsSet(boolean value) {
    __isset_vector[__CHUNKHIGHUSN_ISSET_ID] = value;
  }

  public int getUpdateCount() {
    return this.updateCount;
  }

  /**
   * Like the other numeric setters, this stores the count and sets its mark at index 2 in one
   * step.
   */
  public void setUpdateCount(int updateCount) {
    this.updateCount = updateCount;
    setUpdateCountIsSet(true);
  }

  /** Returns true if field updateCount is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateCount() {
    return __isset_vector[__UPDATECOUNT_ISSET_ID];
  }

  public void setUpdateCountIsSet(boolean value) {
    __isset_vector[__UPDATECOUNT_ISSET_ID] = value;
  }

  /**
   * Gives 0 whether the list is absent or empty; isSetNotes separates the two, and only an empty
   * list is sent on the wire.
   */
  public int getNotesSize() {
    return (this.notes == null) ? 0 : this.notes.size();
  }

  /**
   * The first call creates an ArrayList and so makes notes present; later calls append, keeping
   * order.
   */
  public void addToNotes(Note elem) {
    if (this.notes == null) {
      this.notes = new ArrayList<Note>();
    }
    this.notes.add(elem);
  }

  /**
   * Returns the held list itself, not a copy: adding or removing through it changes this chunk and
   * what write sends.
   */
  public List<Note> getNotes() {
    return this.notes;
  }

  /**
   * Stores the reference as given, so a list shared with another chunk is changed for both;
   * passing null makes the field absent.
   */
  public void setNotes(List<Note> notes) {
    this.notes = notes;
  }

  /** Returns true if field notes is set (has been assigned a value) and false otherwise */
  public boolean isSetNotes() {
    return this.notes != null;
  }

  /**
   * Only false does anything, dropping the list; true can't make a null list present.
   */
  public void setNotesIsSet(boolean value) {
    if (!value) {
      this.notes = null;
    }
  }

  public int getNotebooksSize() {
    return (this.notebooks == null) ? 0 : this.notebooks.size();
  }

  public void addToNotebooks(Notebook elem) {
    if (this.notebooks == null) {
      this.notebooks = new ArrayList<Notebook>();
    }
    this.notebooks.add(elem);
  }

  public List<Notebook> getNotebooks() {
    return this.notebooks;
  }

  public void setNotebooks(List<Notebook> notebooks) {
    this.notebooks = notebooks;
  }

  /** Returns true if field notebooks is set (has been assigned a value) and false otherwise */
  public boolean isSetNotebooks() {
    return this.notebooks != null;
  }

  public void setNotebooksIsSet(boolean value) {
    if (!value) {
      this.notebooks = null;
    }
  }

  public int getTagsSize() {
    return (this.tags == null) ? 0 : this.tags.size();
  }

  public void addToTags(Tag elem) {
    if (this.tags == null) {
      this.tags = new ArrayList<Tag>();
    }
    this.tags.add(elem);
  }

  public List<Tag> getTags() {
    return this.tags;
  }

  public void setTags(List<Tag> tags) {
    this.tags = tags;
  }

  /** Returns true if field tags is set (has been assigned a value) and false otherwise */
  public boolean isSetTags() {
    return this.tags != null;
  }

  public void setTagsIsSet(boolean value) {
    if (!value) {
      this.tags = null;
    }
  }

  public int getResourcesSize() {
    return (this.resources == null) ? 0 : this.resources.size();
  }

  public void addToResources(Resource elem) {
    if (this.resources == null) {
      this.resources = new ArrayList<Resource>();
    }
    this.resources.add(elem);
  }

  public List<Resource> getResources() {
    return this.resources;
  }

  public void setResources(List<Resource> resources) {
    this.resources = resources;
  }

  /** Returns true if field resources is set (has been assigned a value) and false otherwise */
  public boolean isSetResources() {
    return this.resources != null;
  }

  public void setResourcesIsSet(boolean value) {
    if (!value) {
      this.resources = null;
    }
  }

  public int getExpungedNotesSize() {
    return (this.expungedNotes == null) ? 0 : this.expungedNotes.size();
  }

  /**
   * Adds one guid string; nothing checks for duplicates, so the same guid can appear twice and is
   * then written twice.
   */
  public void addToExpungedNotes(String elem) {
    if (this.expungedNotes == null) {
      this.expungedNotes = new ArrayList<String>();
    }
    this.expungedNotes.add(elem);
  }

  public List<String> getExpungedNotes() {
    return this.expungedNotes;
  }

  public void setExpungedNotes(List<String> expungedNotes) {
    this.expungedNotes = expungedNotes;
  }

  /** Returns true if field expungedNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetExpungedNotes() {
    return this.expungedNotes != null;
  }

  public void setExpungedNotesIsSet(boolean value) {
    if (!value) {
      this.expungedNotes = null;
    }
  }

  public int getExpungedNotebooksSize() {
    return (this.expungedNotebooks == null) ? 0 : this.expungedNotebooks.size();
  }

  public void addToExpungedNotebooks(String elem) {
    if (this.expungedNotebooks == null) {
      this.expungedNotebooks = new ArrayList<String>();
    }
    this.expungedNotebooks.add(elem);
  }

  public List<String> getExpungedNotebooks() {
    return this.expungedNotebooks;
  }

  public void setExpungedNotebooks(List<String> expungedNotebooks) {
    this.expungedNotebooks = expungedNotebooks;
  }

  /** Returns true if field expungedNotebooks is set (has been assigned a value) and false otherwise */
  public boolean isSetExpungedNotebooks() {
    return this.expungedNotebooks != null;
  }

  public void setExpungedNotebooksIsSet(boolean value) {
    if (!value) {
      this.expungedNotebooks = null;
    }
  }

  public int getExpungedTagsSize() {
    return (this.expungedTags == null) ? 0 : this.expungedTags.size();
  }

  public void addToExpungedTags(String elem) {
    if (this.expungedTags == null) {
      this.expungedTags = new ArrayList<String>();
    }
    this.expungedTags.add(elem);
  }

  public List<String> getExpungedTags() {
    return this.expungedTags;
  }

  public void setExpungedTags(List<String> expungedTags) {
    this.expungedTags = expungedTags;
  }

  /** Returns true if field expungedTags is set (has been assigned a value) and false otherwise */
  public boolean isSetExpungedTags() {
    return this.expungedTags != null;
  }

  public void setExpungedTagsIsSet(boolean value) {
    if (!value) {
      this.expungedTags = null;
    }
  }

  public int getLinkedNotebooksSize() {
    return (this.linkedNotebooks == null) ? 0 : this.linkedNotebooks.size();
  }

  /**
   * Same lazy creation as the other lists; the first LinkedNotebook added makes field 11 present.
   */
  public void addToLinkedNotebooks(LinkedNotebook elem) {
    if (this.linkedNotebooks == null) {
      this.linkedNotebooks = new ArrayList<LinkedNotebook>();
    }
    this.linkedNotebooks.add(elem);
  }

  public List<LinkedNotebook> getLinkedNotebooks() {
    return this.linkedNotebooks;
  }

  public void setLinkedNotebooks(List<LinkedNotebook> linkedNotebooks) {
    this.linkedNotebooks = linkedNotebooks;
  }

  /** Returns true if field linkedNotebooks is set (has been assigned a value) and false otherwise */
  public boolean isSetLinkedNotebooks() {
    return this.linkedNotebooks != null;
  }

  public void setLinkedNotebooksIsSet(boolean value) {
    if (!value) {
      this.linkedNotebooks = null;
    }
  }

  public int getExpungedLinkedNotebooksSize() {
    return (this.expungedLinkedNotebooks == null) ? 0 : this.expungedLinkedNotebooks.size();
  }

  /**
   * The first guid added makes field 12 present, even if no linked notebooks are held in field 11.
   */
  public void addToExpungedLinkedNotebooks(String elem) {
    if (this.expungedLinkedNotebooks == null) {
      this.expungedLinkedNotebooks = new ArrayList<String>();
    }
    this.expungedLinkedNotebooks.add(elem);
  }

  public List<String> getExpungedLinkedNotebooks() {
    return this.expungedLinkedNotebooks;
  }

  public void setExpungedLinkedNotebooks(List<String> expungedLinkedNotebooks) {
    this.expungedLinkedNotebooks = expungedLinkedNotebooks;
  }

  /** Returns true if field expungedLinkedNotebooks is set (has been assigned a value) and false otherwise */
  public boolean isSetExpungedLinkedNotebooks() {
    return this.expungedLinkedNotebooks != null;
  }

  public void setExpungedLinkedNotebooksIsSet(boolean value) {
    if (!value) {
      this.expungedLinkedNotebooks = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    // Null and objects of any other class compare unequal; otherwise the typed overload decides.
    if (that == null)
      return false;
    if (that instanceof SyncChunk)
      return this.equals((SyncChunk)that);
    return false;
  }

  public boolean equals(SyncChunk that) {
    if (that == null)
      return false;

    boolean this_present_currentTime = true && this.isSetCurrentTime();
    boolean that_present_currentTime = true && that.isSetCurrentTime();
    // Each field must have the same presence on both sides, and present values must match; a field
    // absent on both sides is passed over. Numbers compare with !=, lists with List.equals.
    if (this_present_currentTime || that_present_currentTime) {
      if (!(this_present_currentTime && that_present_currentTime))
        return false;
      if (this.currentTime != that.currentTime)
        return false;
    }

    boolean this_present_chunkHighUSN = true && this.isSetChunkHighUSN();
    boolean that_present_chunkHighUSN = true && that.isSetChunkHighUSN();
    if (this_present_chunkHighUSN || that_present_chunkHighUSN) {
      if (!(this_present_chunkHighUSN && that_present_chunkHighUSN))
        return false;
      if (this.chunkHighUSN != that.chunkHighUSN)
        return false;
    }

    boolean this_present_updateCount = true && this.isSetUpdateCount();
    boolean that_present_updateCount = true && that.isSetUpdateCount();
    if (this_present_updateCount || that_present_updateCount) {
      if (!(this_present_updateCount && that_present_updateCount))
        return false;
      if (this.updateCount != that.updateCount)
        return false;
    }

    boolean this_present_notes = true && this.isSetNotes();
    boolean that_present_notes = true && that.isSetNotes();
    if (this_present_notes || that_present_notes) {
      if (!(this_present_notes && that_present_notes))
        return false;
      // List.equals walks both lists in order calling each element's equals, so Note objects must
      // match pairwise and in the same order.
      if (!this.notes.equals(that.notes))
        return false;
    }

    boolean this_present_notebooks = true && this.isSetNotebooks();
    boolean that_present_notebooks = true && that.isSetNotebooks();
    if (this_present_notebooks || that_present_notebooks) {
      if (!(this_present_notebooks && that_present_notebooks))
        return false;
      if (!this.notebooks.equals(that.notebooks))
        return false;
    }

    boolean this_present_tags = true && this.isSetTags();
    boolean that_present_tags = true && that.isSetTags();
    if (this_present_tags || that_present_tags) {
      if (!(this_present_tags && that_present_tags))
        return false;
      if (!this.tags.equals(that.tags))
        return false;
    }

    boolean this_present_resources = true && this.isSetResources();
    boolean that_present_resources = true && that.isSetResources();
    if (this_present_resources || that_present_resources) {
      if (!(this_present_resources && that_present_resources))
        return false;
      if (!this.resources.equals(that.resources))
        return false;
    }

    boolean this_present_expungedNotes = true && this.isSetExpungedNotes();
    boolean that_present_expungedNotes = true && that.isSetExpungedNotes();
    if (this_present_expungedNotes || that_present_expungedNotes) {
      if (!(this_present_expungedNotes && that_present_expungedNotes))
        return false;
      // Guid lists compare as ordered string lists: ["x", "y"] and ["y", "x"] are unequal, and so
      // are an empty list and an absent one.
      if (!this.expungedNotes.equals(that.expungedNotes))
        return false;
    }

    boolean this_present_expungedNotebooks = true && this.isSetExpungedNotebooks();
    boolean that_present_expungedNotebooks = true && that.isSetExpungedNotebooks();
    if (this_present_expungedNotebooks || that_present_expungedNotebooks) {
      if (!(this_present_expungedNotebooks && that_present_expungedNotebooks))
        return false;
      if (!this.expungedNotebooks.equals(that.expungedNotebooks))
        return false;
    }

    boolean this_present_expungedTags = true && this.isSetExpungedTags();
    boolean that_present_expungedTags = true && that.isSetExpungedTags();
    if (this_present_expungedTags || that_present_expungedTags) {
      if (!(this_present_expungedTags && that_present_expungedTags))
        return false;
      if (!this.expungedTags.equals(that.expungedTags))
        return false;
    }

    boolean this_present_linkedNotebooks = true && this.isSetLinkedNotebooks();
    boolean that_present_linkedNotebooks = true && that.isSetLinkedNotebooks();
    if (this_present_linkedNotebooks || that_present_linkedNotebooks) {
      if (!(this_present_linkedNotebooks && that_present_linkedNotebooks))
        return false;
      if (!this.linkedNotebooks.equals(that.linkedNotebooks))
        return false;
    }

    boolean this_present_expungedLinkedNotebooks = true && this.isSetExpungedLinkedNotebooks();
    boolean that_present_expungedLinkedNotebooks = true && that.isSetExpungedLinkedNotebooks();
    if (this_present_expungedLinkedNotebooks || that_present_expungedLinkedNotebooks) {
      if (!(this_present_expungedLinkedNotebooks && that_present_expungedLinkedNotebooks))
        return false;
      if (!this.expungedLinkedNotebooks.equals(that.expungedLinkedNotebooks))
        return false;
    }

    // Reached only when all twelve fields agree, so two fresh chunks are equal, since nothing in
    // either is present.
    return true;
  }

  /**
   * All chunks hash to 0, which agrees with equals however the fields are set.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields in whatever order the stream gives until STOP. Fields absent from the stream keep
   * the values this object held before the call, so a reused chunk can carry over old data; a
   * field sent twice keeps the last copy.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // The STOP test comes before the switch, since a STOP marker carries no usable id.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // CURRENT_TIME
          // Field 1 must be typed I64; a mismatched type is skipped and the time and its mark stay
          // as they were.
          if (field.type == TType.I64) {
            this.currentTime = iprot.readI64();
            setCurrentTimeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // CHUNK_HIGH_USN
          // chunkHighUSN and updateCount both arrive as I32, and each read also sets its presence
          // mark.
          if (field.type == TType.I32) {
            this.chunkHighUSN = iprot.readI32();
            setChunkHighUSNIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // UPDATE_COUNT
          if (field.type == TType.I32) {
            this.updateCount = iprot.readI32();
            setUpdateCountIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // NOTES
          if (field.type == TType.LIST) {
            // The list header's size presizes a local list and bounds the loop. Elements are
            // collected locally and assigned to notes only after readListEnd, so if a Note fails
            // to decode partway the field keeps its previous value.
            TList _list4 = iprot.readListBegin();
            List<Note> _c4 = new ArrayList<Note>(_list4.size);
            for (int _i4 = 0; _i4 < _list4.size; ++_i4) {
              // Each Note reads its own nested struct from the same stream and must consume
              // exactly its bytes, or the next element would start at the wrong place.
              Note _e4 = new Note();
              _e4.read(iprot);
              _c4.add(_e4);
            }
            iprot.readListEnd();
            this.notes = _c4;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // NOTEBOOKS
          if (field.type == TType.LIST) {
            TList _list5 = iprot.readListBegin();
            List<Notebook> _c5 = new ArrayList<Notebook>(_list5.size);
            for (int _i5 = 0; _i5 < _list5.size; ++_i5) {
              Notebook _e5 = new Notebook();
              _e5.read(iprot);
              _c5.add(_e5);
            }
            iprot.readListEnd();
            this.notebooks = _c5;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // TAGS
          if (field.type == TType.LIST) {
            TList _list6 = iprot.readListBegin();
            List<Tag> _c6 = new ArrayList<Tag>(_list6.size);
            for (int _i6 = 0; _i6 < _list6.size; ++_i6) {
              Tag _e6 = new Tag();
              _e6.read(iprot);
              _c6.add(_e6);
            }
            iprot.readListEnd();
            this.tags = _c6;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // RESOURCES
          if (field.type == TType.LIST) {
            TList _list7 = iprot.readListBegin();
            List<Resource> _c7 = new ArrayList<Resource>(_list7.size);
            for (int _i7 = 0; _i7 < _list7.size; ++_i7) {
              Resource _e7 = new Resource();
              _e7.read(iprot);
              _c7.add(_e7);
            }
            iprot.readListEnd();
            this.resources = _c7;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // EXPUNGED_NOTES
          if (field.type == TType.LIST) {
            TList _list8 = iprot.readListBegin();
            // Guid lists take each element directly with readString; there is no nested struct to
            // decode.
            List<String> _c8 = new ArrayList<String>(_list8.size);
            for (int _i8 = 0; _i8 < _list8.size; ++_i8) {
              String _e8 = iprot.readString();
              _c8.add(_e8);
            }
            iprot.readListEnd();
            this.expungedNotes = _c8;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // EXPUNGED_NOTEBOOKS
          if (field.type == TType.LIST) {
            TList _list9 = iprot.readListBegin();
            List<String> _c9 = new ArrayList<String>(_list9.size);
            for (int _i9 = 0; _i9 < _list9.size; ++_i9) {
              String _e9 = iprot.readString();
              _c9.add(_e9);
            }
            iprot.readListEnd();
            this.expungedNotebooks = _c9;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // EXPUNGED_TAGS
          if (field.type == TType.LIST) {
            TList _list10 = iprot.readListBegin();
            List<String> _c10 = new ArrayList<String>(_list10.size);
            for (int _i10 = 0; _i10 < _list10.size; ++_i10) {
              String _e10 = iprot.readString();
              _c10.add(_e10);
            }
            iprot.readListEnd();
            this.expungedTags = _c10;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // LINKED_NOTEBOOKS
          if (field.type == TType.LIST) {
            TList _list11 = iprot.readListBegin();
            // Linked notebooks follow the same collect-then-assign pattern as the other object
            // lists.
            List<LinkedNotebook> _c11 = new ArrayList<LinkedNotebook>(_list11.size);
            for (int _i11 = 0; _i11 < _list11.size; ++_i11) {
              LinkedNotebook _e11 = new LinkedNotebook();
              _e11.read(iprot);
              _c11.add(_e11);
            }
            iprot.readListEnd();
            this.linkedNotebooks = _c11;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12: // EXPUNGED_LINKED_NOTEBOOKS
          if (field.type == TType.LIST) {
            TList _list12 = iprot.readListBegin();
            List<String> _c12 = new ArrayList<String>(_list12.size);
            for (int _i12 = 0; _i12 < _list12.size; ++_i12) {
              String _e12 = iprot.readString();
              _c12.add(_e12);
            }
            iprot.readListEnd();
            this.expungedLinkedNotebooks = _c12;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids are skipped whole, so a stream with fields this class doesn't know still
        // decodes.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // readFieldEnd pairs with readFieldBegin for every field, whether it was read or skipped.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // Runs once the struct is fully consumed; with an empty body it adds no check.
    validate();
  }

  /**
   * Writes the present fields in id order 1 to 12, then the STOP marker read waits for. Example: a
   * chunk with only setUpdateCount(5) and setNotes on an empty list writes field 3 as 5, field 4
   * as a STRUCT list of size 0, then STOP.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetCurrentTime()) {
      oprot.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
      oprot.writeI64(this.currentTime);
      oprot.writeFieldEnd();
    }
    if (isSetChunkHighUSN()) {
      oprot.writeFieldBegin(CHUNK_HIGH_USN_FIELD_DESC);
      oprot.writeI32(this.chunkHighUSN);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateCount()) {
      oprot.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
      oprot.writeI32(this.updateCount);
      oprot.writeFieldEnd();
    }
    if (isSetNotes()) {
      oprot.writeFieldBegin(NOTES_FIELD_DESC);
      // The header states STRUCT elements and the current size, then each Note writes itself; a
      // null element makes write throw a NullPointerException here.
      oprot.writeListBegin(new TList(TType.STRUCT, this.notes.size()));
      for (Note _w4 : this.notes) {
        _w4.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetNotebooks()) {
      oprot.writeFieldBegin(NOTEBOOKS_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, this.notebooks.size()));
      for (Notebook _w5 : this.notebooks) {
        _w5.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetTags()) {
      oprot.writeFieldBegin(TAGS_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, this.tags.size()));
      for (Tag _w6 : this.tags) {
        _w6.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetResources()) {
      oprot.writeFieldBegin(RESOURCES_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, this.resources.size()));
      for (Resource _w7 : this.resources) {
        _w7.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetExpungedNotes()) {
      oprot.writeFieldBegin(EXPUNGED_NOTES_FIELD_DESC);
      // Guid lists are declared with STRING elements and written one string at a time, matching
      // the readString calls in read.
      oprot.writeListBegin(new TList(TType.STRING, this.expungedNotes.size()));
      for (String _w8 : this.expungedNotes) {
        oprot.writeString(_w8);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetExpungedNotebooks()) {
      oprot.writeFieldBegin(EXPUNGED_NOTEBOOKS_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRING, this.expungedNotebooks.size()));
      for (String _w9 : this.expungedNotebooks) {
        oprot.writeString(_w9);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetExpungedTags()) {
      oprot.writeFieldBegin(EXPUNGED_TAGS_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRING, this.expungedTags.size()));
      for (String _w10 : this.expungedTags) {
        oprot.writeString(_w10);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetLinkedNotebooks()) {
      oprot.writeFieldBegin(LINKED_NOTEBOOKS_FIELD_DESC);
      // Linked notebooks go out as STRUCT elements, each writing its own nested struct.
      oprot.writeListBegin(new TList(TType.STRUCT, this.linkedNotebooks.size()));
      for (LinkedNotebook _w11 : this.linkedNotebooks) {
        _w11.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetExpungedLinkedNotebooks()) {
      oprot.writeFieldBegin(EXPUNGED_LINKED_NOTEBOOKS_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRING, this.expungedLinkedNotebooks.size()));
      for (String _w12 : this.expungedLinkedNotebooks) {
        oprot.writeString(_w12);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    // STOP ends the struct; without it, read would take the following bytes in the stream as more
    // fields.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
