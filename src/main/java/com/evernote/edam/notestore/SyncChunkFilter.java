/*
 * Holds a group of on/off sync options and two optional sets of GUID strings, and converts them to
 * and from a Thrift protocol stream. Each boolean option is paired with a presence flag in one
 * shared array. Each set counts as present when it is non-null. Setters, read, equals and write
 * all go by that presence state rather than by the raw values. read takes fields until a stop
 * marker and marks every field it accepts as present. write emits only present fields in ascending
 * id order, so a filter written and read back keeps the same presence pattern. Both read and write
 * pass through validate.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashSet;
import java.util.Set;

/**
 * Which kinds of data a filtered sync chunk contains.
 */
public class SyncChunkFilter implements TBase<SyncChunkFilter> {
  /**
   * Struct descriptor handed to writeStructBegin at the start of write.
   */
  public static final TStruct STRUCT_DESC = new TStruct("SyncChunkFilter");
  /**
   * Each descriptor pairs a field name with its wire type and numeric id. read matches on the id
   * in its switch, and write hands the descriptor to writeFieldBegin. The ids 1 to 18 must
   * therefore match whatever peer reads or writes this struct; renumbering one makes that field
   * land in the wrong slot or be skipped.
   */
  public static final TField INCLUDE_NOTES_FIELD_DESC = new TField("includeNotes", TType.BOOL, (short)1);
  public static final TField INCLUDE_NOTE_RESOURCES_FIELD_DESC = new TField("includeNoteResources", TType.BOOL, (short)2);
  public static final TField INCLUDE_NOTE_ATTRIBUTES_FIELD_DESC = new TField("includeNoteAttributes", TType.BOOL, (short)3);
  public static final TField INCLUDE_NOTEBOOKS_FIELD_DESC = new TField("includeNotebooks", TType.BOOL, (short)4);
  public static final TField INCLUDE_TAGS_FIELD_DESC = new TField("includeTags", TType.BOOL, (short)5);
  public static final TField INCLUDE_SEARCHES_FIELD_DESC = new TField("includeSearches", TType.BOOL, (short)6);
  public static final TField INCLUDE_RESOURCES_FIELD_DESC = new TField("includeResources", TType.BOOL, (short)7);
  public static final TField INCLUDE_LINKED_NOTEBOOKS_FIELD_DESC = new TField("includeLinkedNotebooks", TType.BOOL, (short)8);
  public static final TField INCLUDE_EXPUNGED_FIELD_DESC = new TField("includeExpunged", TType.BOOL, (short)9);
  public static final TField INCLUDE_NOTE_APPLICATION_DATA_FULL_MAP_FIELD_DESC = new TField("includeNoteApplicationDataFullMap", TType.BOOL, (short)10);
  public static final TField INCLUDE_NOTE_RESOURCE_APPLICATION_DATA_FULL_MAP_FIELD_DESC = new TField("includeNoteResourceApplicationDataFullMap", TType.BOOL, (short)11);
  public static final TField INCLUDE_PREFERENCES_FIELD_DESC = new TField("includePreferences", TType.BOOL, (short)12);
  public static final TField INCLUDE_SHARED_NOTES_FIELD_DESC = new TField("includeSharedNotes", TType.BOOL, (short)13);
  public static final TField INCLUDE_CO_SPACE_NOTEBOOK_FIELD_DESC = new TField("includeCoSpaceNotebook", TType.BOOL, (short)14);
  public static final TField INCLUDE_WORKSPACES_FIELD_DESC = new TField("includeWorkspaces", TType.BOOL, (short)15);
  /**
   * Ids 16 and 17 are the only SET fields. Their element type, STRING, is given separately when
   * write builds the TSet header.
   */
  public static final TField WORKSPACE_GUIDS_FIELD_DESC = new TField("workspaceGuids", TType.SET, (short)16);
  public static final TField NOTEBOOK_GUIDS_FIELD_DESC = new TField("notebookGuids", TType.SET, (short)17);
  public static final TField INCLUDE_WORKSPACES_CONTENT_FIELD_DESC = new TField("includeWorkspacesContent", TType.BOOL, (short)18);

  /**
   * Primitive booleans default to false and can't be null. Whether an option was supplied is
   * therefore tracked in __isset_vector, not in the field itself.
   */
  private boolean includeNotes;
  private boolean includeNoteResources;
  private boolean includeNoteAttributes;
  private boolean includeNotebooks;
  private boolean includeTags;
  private boolean includeSearches;
  private boolean includeResources;
  private boolean includeLinkedNotebooks;
  private boolean includeExpunged;
  private boolean includeNoteApplicationDataFullMap;
  private boolean includeNoteResourceApplicationDataFullMap;
  private boolean includePreferences;
  private boolean includeSharedNotes;
  private boolean includeCoSpaceNotebook;
  private boolean includeWorkspaces;
  /**
   * The GUID sets use null to mean absent and have no slot in __isset_vector. An empty but
   * non-null set still counts as present and is written as a zero-length set.
   */
  private Set<String> workspaceGuids;
  private Set<String> notebookGuids;
  private boolean includeWorkspacesContent;

  /**
   * Indices into __isset_vector, one per boolean field. They skip the two set fields, so
   * includeWorkspacesContent (field id 18) uses index 15, not 17.
   */
  public static final int __INCLUDENOTES_ISSET_ID = 0;
  public static final int __INCLUDENOTERESOURCES_ISSET_ID = 1;
  public static final int __INCLUDENOTEATTRIBUTES_ISSET_ID = 2;
  public static final int __INCLUDENOTEBOOKS_ISSET_ID = 3;
  public static final int __INCLUDETAGS_ISSET_ID = 4;
  public static final int __INCLUDESEARCHES_ISSET_ID = 5;
  public static final int __INCLUDERESOURCES_ISSET_ID = 6;
  public static final int __INCLUDELINKEDNOTEBOOKS_ISSET_ID = 7;
  public static final int __INCLUDEEXPUNGED_ISSET_ID = 8;
  public static final int __INCLUDENOTEAPPLICATIONDATAFULLMAP_ISSET_ID = 9;
  public static final int __INCLUDENOTERESOURCEAPPLICATIONDATAFULLMAP_ISSET_ID = 10;
  public static final int __INCLUDEPREFERENCES_ISSET_ID = 11;
  public static final int __INCLUDESHAREDNOTES_ISSET_ID = 12;
  public static final int __INCLUDECOSPACENOTEBOOK_ISSET_ID = 13;
  public static final int __INCLUDEWORKSPACES_ISSET_ID = 14;
  public static final int __INCLUDEWORKSPACESCONTENT_ISSET_ID = 15;
  /**
   * Sixteen slots, matching indices 0 to 15 above. All start false, so a freshly built filter
   * reports every boolean option as unset.
   */
  private boolean[] __isset_vector = new boolean[16];

  /**
   * Leaves every option unset and both sets null. Calling write on a new instance emits only the
   * struct frame and the stop marker.
   */
  public SyncChunkFilter() {
  }

  /**
   * Returns the stored value whether or not it was set, so an unset option reads as false. Use
   * isSetIncludeNotes to tell "unset" apart from "set to false".
   */
  public boolean isIncludeNotes() {
    return this.includeNotes;
  }

  /**
   * Marks the option present even when the value is false. The option will then be written and
   * will take part in equals.
   */
  public void setIncludeNotes(boolean includeNotes) {
    this.includeNotes = includeNotes;
    setIncludeNotesIsSet(true);
  }

  /** Returns true if field includeNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeNotes() {
    return __isset_vector[__INCLUDENOTES_ISSET_ID];
  }

  /**
   * Passing false hides the option from write and equals but keeps the stored value. Passing true
   * makes the current value, false by default, count as supplied.
   */
  public void setIncludeNotesIsSet(boolean value) {
    __isset_vector[__INCLUDENOTES_ISSET_ID] = value;
  }

  public boolean isIncludeNoteResources() {
    return this.includeNoteResources;
  }

  /**
   * Like every boolean setter here, this assigns the value before raising the presence flag; both
   * steps are needed for the value to be written.
   */
  public void setIncludeNoteResources(boolean includeNoteResources) {
    this.includeNoteResources = includeNoteResources;
    setIncludeNoteResourcesIsSet(true);
  }

  /** Returns true if field includeNoteResources is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeNoteResources() {
    return __isset_vector[__INCLUDENOTERESOURCES_ISSET_ID];
  }

  /**
   * Flips only slot 1 of __isset_vector; the other options' presence is untouched.
   */
  public void setIncludeNoteResourcesIsSet(boolean value) {
    __isset_vector[__INCLUDENOTERESOURCES_ISSET_ID] = value;
  }

  public boolean isIncludeNoteAttributes() {
    return this.includeNoteAttributes;
  }

  public void setIncludeNoteAttributes(boolean includeNoteAttributes) {
    this.includeNoteAttributes = includeNoteAttributes;
    setIncludeNoteAttributesIsSet(true);
  }

  /** Returns true if field includeNoteAttributes is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeNoteAttributes() {
    return __isset_vector[__INCLUDENOTEATTRIBUTES_ISSET_ID];
  }

  public void setIncludeNoteAttributesIsSet(boolean value) {
    __isset_vector[__INCLUDENOTEATTRIBUTES_ISSET_ID] = value;
  }

  public boolean isIncludeNotebooks() {
    return this.includeNotebooks;
  }

  /**
   * After this call isSetIncludeNotebooks returns true until setIncludeNotebooksIsSet(false) is
   * called; read can also set it again.
   */
  public void setIncludeNotebooks(boolean includeNotebooks) {
    this.includeNotebooks = includeNotebooks;
    setIncludeNotebooksIsSet(true);
  }

  /** Returns true if field includeNotebooks is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeNotebooks() {
    return __isset_vector[__INCLUDENOTEBOOKS_ISSET_ID];
  }

  public void setIncludeNotebooksIsSet(boolean value) {
    __isset_vector[__INCLUDENOTEBOOKS_ISSET_ID] = value;
  }

  public boolean isIncludeTags() {
    return this.includeTags;
  }

  public void setIncludeTags(boolean includeTags) {
    this.includeTags = includeTags;
    setIncludeTagsIsSet(true);
  }

  /** Returns true if field includeTags is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeTags() {
    return __isset_vector[__INCLUDETAGS_ISSET_ID];
  }

  public void setIncludeTagsIsSet(boolean value) {
    __isset_vector[__INCLUDETAGS_ISSET_ID] = value;
  }

  public boolean isIncludeSearches() {
    return this.includeSearches;
  }

  public void setIncludeSearches(boolean includeSearches) {
    this.includeSearches = includeSearches;
    setIncludeSearchesIsSet(true);
  }

  /** Returns true if field includeSearches is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeSearches() {
    return __isset_vector[__INCLUDESEARCHES_ISSET_ID];
  }

  public void setIncludeSearchesIsSet(boolean value) {
    __isset_vector[__INCLUDESEARCHES_ISSET_ID] = value;
  }

  public boolean isIncludeResources() {
    return this.includeResources;
  }

  public void setIncludeResources(boolean includeResources) {
    this.includeResources = includeResources;
    setIncludeResourcesIsSet(true);
  }

  /** Returns true if field includeResources is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeResources() {
    return __isset_vector[__INCLUDERESOURCES_ISSET_ID];
  }

  public void setIncludeResourcesIsSet(boolean value) {
    __isset_vector[__INCLUDERESOURCES_ISSET_ID] = value;
  }

  public boolean isIncludeLinkedNotebooks() {
    return this.includeLinkedNotebooks;
  }

  public void setIncludeLinkedNotebooks(boolean includeLinkedNotebooks) {
    this.includeLinkedNotebooks = includeLinkedNotebooks;
    setIncludeLinkedNotebooksIsSet(true);
  }

  /** Returns true if field includeLinkedNotebooks is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeLinkedNotebooks() {
    return __isset_vector[__INCLUDELINKEDNOTEBOOKS_ISSET_ID];
  }

  public void setIncludeLinkedNotebooksIsSet(boolean value) {
    __isset_vector[__INCLUDELINKEDNOTEBOOKS_ISSET_ID] = value;
  }

  public boolean isIncludeExpunged() {
    return this.includeExpunged;
  }

  /**
   * Setting includeExpunged to false still writes field 9 as false, which differs on the wire from
   * leaving it unset.
   */
  public void setIncludeExpunged(boolean includeExpunged) {
    this.includeExpunged = includeExpunged;
    setIncludeExpungedIsSet(true);
  }

  /** Returns true if field includeExpunged is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeExpunged() {
    return __isset_vector[__INCLUDEEXPUNGED_ISSET_ID];
  }

  public void setIncludeExpungedIsSet(boolean value) {
    __isset_vector[__INCLUDEEXPUNGED_ISSET_ID] = value;
  }

  public boolean isIncludeNoteApplicationDataFullMap() {
    return this.includeNoteApplicationDataFullMap;
  }

  public void setIncludeNoteApplicationDataFullMap(boolean includeNoteApplicationDataFullMap) {
    this.includeNoteApplicationDataFullMap = includeNoteApplicationDataFullMap;
    setIncludeNoteApplicationDataFullMapIsSet(true);
  }

  /** Returns true if field includeNoteApplicationDataFullMap is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeNoteApplicationDataFullMap() {
    return __isset_vector[__INCLUDENOTEAPPLICATIONDATAFULLMAP_ISSET_ID];
  }

  public void setIncludeNoteApplicationDataFullMapIsSet(boolean value) {
    __isset_vector[__INCLUDENOTEAPPLICATIONDATAFULLMAP_ISSET_ID] = value;
  }

  public boolean isIncludeNoteResourceApplicationDataFullMap() {
    return this.includeNoteResourceApplicationDataFullMap;
  }

  /**
   * The long name matches field id 11; the presence slot is index 10.
   */
  public void setIncludeNoteResourceApplicationDataFullMap(boolean includeNoteResourceApplicationDataFullMap) {
    this.includeNoteResourceApplicationDataFullMap = includeNoteResourceApplicationDataFullMap;
    setIncludeNoteResourceApplicationDataFullMapIsSet(true);
  }

  /** Returns true if field includeNoteResourceApplicationDataFullMap is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeNoteResourceApplicationDataFullMap() {
    return __isset_vector[__INCLUDENOTERESOURCEAPPLICATIONDATAFULLMAP_ISSET_ID];
  }

  public void setIncludeNoteResourceApplicationDataFullMapIsSet(boolean value) {
    __isset_vector[__INCLUDENOTERESOURCEAPPLICATIONDATAFULLMAP_ISSET_ID] = value;
  }

  public boolean isIncludePreferences() {
    return this.includePreferences;
  }

  public void setIncludePreferences(boolean includePreferences) {
    this.includePreferences = includePreferences;
    setIncludePreferencesIsSet(true);
  }

  /** Returns true if field includePreferences is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludePreferences() {
    return __isset_vector[__INCLUDEPREFERENCES_ISSET_ID];
  }

  public void setIncludePreferencesIsSet(boolean value) {
    __isset_vector[__INCLUDEPREFERENCES_ISSET_ID] = value;
  }

  public boolean isIncludeSharedNotes() {
    return this.includeSharedNotes;
  }

  public void setIncludeSharedNotes(boolean includeSharedNotes) {
    this.includeSharedNotes = includeSharedNotes;
    setIncludeSharedNotesIsSet(true);
  }

  /** Returns true if field includeSharedNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeSharedNotes() {
    return __isset_vector[__INCLUDESHAREDNOTES_ISSET_ID];
  }

  public void setIncludeSharedNotesIsSet(boolean value) {
    __isset_vector[__INCLUDESHAREDNOTES_ISSET_ID] = value;
  }

  public boolean isIncludeCoSpaceNotebook() {
    return this.includeCoSpaceNotebook;
  }

  public void setIncludeCoSpaceNotebook(boolean includeCoSpaceNotebook) {
    this.includeCoSpaceNotebook = includeCoSpaceNotebook;
    setIncludeCoSpaceNotebookIsSet(true);
  }

  /** Returns true if field includeCoSpaceNotebook is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeCoSpaceNotebook() {
    return __isset_vector[__INCLUDECOSPACENOTEBOOK_ISSET_ID];
  }

  public void setIncludeCoSpaceNotebookIsSet(boolean value) {
    __isset_vector[__INCLUDECOSPACENOTEBOOK_ISSET_ID] = value;
  }

  public boolean isIncludeWorkspaces() {
    return this.includeWorkspaces;
  }

  public void setIncludeWorkspaces(boolean includeWorkspaces) {
    this.includeWorkspaces = includeWorkspaces;
    setIncludeWorkspacesIsSet(true);
  }

  /** Returns true if field includeWorkspaces is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeWorkspaces() {
    return __isset_vector[__INCLUDEWORKSPACES_ISSET_ID];
  }

  /**
   * Clearing with false leaves includeWorkspaces at its last value, which isIncludeWorkspaces
   * still returns.
   */
  public void setIncludeWorkspacesIsSet(boolean value) {
    __isset_vector[__INCLUDEWORKSPACES_ISSET_ID] = value;
  }

  /**
   * Reports 0 for a null set, so the size can't tell an absent set from an empty one;
   * isSetWorkspaceGuids does that.
   */
  public int getWorkspaceGuidsSize() {
    return (this.workspaceGuids == null) ? 0 : this.workspaceGuids.size();
  }

  /**
   * Creates the HashSet on first use, which also makes the field present. Adding a GUID already
   * held leaves the size unchanged; for example, adding "a" twice gives size 1.
   */
  public void addToWorkspaceGuids(String elem) {
    if (this.workspaceGuids == null) {
      this.workspaceGuids = new HashSet<String>();
    }
    this.workspaceGuids.add(elem);
  }

  /**
   * Returns the held set itself, or null when absent. Changes made through the returned set show
   * up in later equals and write calls.
   */
  public Set<String> getWorkspaceGuids() {
    return this.workspaceGuids;
  }

  /**
   * Stores the given reference as is. Passing null makes the field absent. After this call,
   * addToWorkspaceGuids modifies the caller's set.
   */
  public void setWorkspaceGuids(Set<String> workspaceGuids) {
    this.workspaceGuids = workspaceGuids;
  }

  /** Returns true if field workspaceGuids is set (has been assigned a value) and false otherwise */
  public boolean isSetWorkspaceGuids() {
    return this.workspaceGuids != null;
  }

  /**
   * Only false has an effect, and it drops the set. True can't create a set, so presence comes
   * back only by assigning a non-null set or adding an element.
   */
  public void setWorkspaceGuidsIsSet(boolean value) {
    if (!value) {
      this.workspaceGuids = null;
    }
  }

  /**
   * As with the workspace set, 0 covers both a null and an empty notebookGuids.
   */
  public int getNotebookGuidsSize() {
    return (this.notebookGuids == null) ? 0 : this.notebookGuids.size();
  }

  /**
   * Lazily creates the set on the first add, turning field 17 present. Repeated GUIDs collapse
   * into one entry.
   */
  public void addToNotebookGuids(String elem) {
    if (this.notebookGuids == null) {
      this.notebookGuids = new HashSet<String>();
    }
    this.notebookGuids.add(elem);
  }

  /**
   * May return null; callers iterating the result must check isSetNotebookGuids or handle null.
   */
  public Set<String> getNotebookGuids() {
    return this.notebookGuids;
  }

  /**
   * Keeps the caller's set without copying it; null makes field 17 absent, so write omits it.
   */
  public void setNotebookGuids(Set<String> notebookGuids) {
    this.notebookGuids = notebookGuids;
  }

  /** Returns true if field notebookGuids is set (has been assigned a value) and false otherwise */
  public boolean isSetNotebookGuids() {
    return this.notebookGuids != null;
  }

  /**
   * A true argument is ignored; only false clears the set.
   */
  public void setNotebookGuidsIsSet(boolean value) {
    if (!value) {
      this.notebookGuids = null;
    }
  }

  public boolean isIncludeWorkspacesContent() {
    return this.includeWorkspacesContent;
  }

  /**
   * Uses presence slot 15, the last one in __isset_vector, even though its field id is 18.
   */
  public void setIncludeWorkspacesContent(boolean includeWorkspacesContent) {
    this.includeWorkspacesContent = includeWorkspacesContent;
    setIncludeWorkspacesContentIsSet(true);
  }

  /** Returns true if field includeWorkspacesContent is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeWorkspacesContent() {
    return __isset_vector[__INCLUDEWORKSPACESCONTENT_ISSET_ID];
  }

  /**
   * Because this slot is separate from includeWorkspaces, the two workspace options can be present
   * independently of each other.
   */
  public void setIncludeWorkspacesContentIsSet(boolean value) {
    __isset_vector[__INCLUDEWORKSPACESCONTENT_ISSET_ID] = value;
  }

  /**
   * Sends any SyncChunkFilter to the typed overload; null and objects of other types are never
   * equal.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SyncChunkFilter)
      return this.equals((SyncChunkFilter)that);
    return false;
  }

  /**
   * Compares fields in id order and returns false at the first difference. For each field,
   * presence must match first: a new filter and one given setIncludeNotes(false) differ even
   * though both report false. Values are compared only when both sides have the field.
   */
  public boolean equals(SyncChunkFilter that) {
    if (that == null)
      return false;

    // The leading true leaves the result equal to isSetIncludeNotes(); each block below follows
    // the same presence-then-value pattern.
    boolean this_present_includeNotes = true && this.isSetIncludeNotes();
    boolean that_present_includeNotes = true && that.isSetIncludeNotes();
    if (this_present_includeNotes || that_present_includeNotes) {
      if (!(this_present_includeNotes && that_present_includeNotes))
        return false;
      // Reached only when both sides have includeNotes set, so stored values of unset options
      // never affect the result.
      if (this.includeNotes != that.includeNotes)
        return false;
    }

    boolean this_present_includeNoteResources = true && this.isSetIncludeNoteResources();
    boolean that_present_includeNoteResources = true && that.isSetIncludeNoteResources();
    if (this_present_includeNoteResources || that_present_includeNoteResources) {
      if (!(this_present_includeNoteResources && that_present_includeNoteResources))
        return false;
      if (this.includeNoteResources != that.includeNoteResources)
        return false;
    }

    boolean this_present_includeNoteAttributes = true && this.isSetIncludeNoteAttributes();
    boolean that_present_includeNoteAttributes = true && that.isSetIncludeNoteAttributes();
    if (this_present_includeNoteAttributes || that_present_includeNoteAttributes) {
      if (!(this_present_includeNoteAttributes && that_present_includeNoteAttributes))
        return false;
      if (this.includeNoteAttributes != that.includeNoteAttributes)
        return false;
    }

    boolean this_present_includeNotebooks = true && this.isSetIncludeNotebooks();
    boolean that_present_includeNotebooks = true && that.isSetIncludeNotebooks();
    if (this_present_includeNotebooks || that_present_includeNotebooks) {
      if (!(this_present_includeNotebooks && that_present_includeNotebooks))
        return false;
      if (this.includeNotebooks != that.includeNotebooks)
        return false;
    }

    boolean this_present_includeTags = true && this.isSetIncludeTags();
    boolean that_present_includeTags = true && that.isSetIncludeTags();
    if (this_present_includeTags || that_present_includeTags) {
      if (!(this_present_includeTags && that_present_includeTags))
        return false;
      if (this.includeTags != that.includeTags)
        return false;
    }

    boolean this_present_includeSearches = true && this.isSetIncludeSearches();
    boolean that_present_includeSearches = true && that.isSetIncludeSearches();
    if (this_present_includeSearches || that_present_includeSearches) {
      if (!(this_present_includeSearches && that_present_includeSearches))
        return false;
      if (this.includeSearches != that.includeSearches)
        return false;
    }

    boolean this_present_includeResources = true && this.isSetIncludeResources();
    boolean that_present_includeResources = true && that.isSetIncludeResources();
    if (this_present_includeResources || that_present_includeResources) {
      if (!(this_present_includeResources && that_present_includeResources))
        return false;
      if (this.includeResources != that.includeResources)
        return false;
    }

    boolean this_present_includeLinkedNotebooks = true && this.isSetIncludeLinkedNotebooks();
    boolean that_present_includeLinkedNotebooks = true && that.isSetIncludeLinkedNotebooks();
    if (this_present_includeLinkedNotebooks || that_present_includeLinkedNotebooks) {
      if (!(this_present_includeLinkedNotebooks && that_present_includeLinkedNotebooks))
        return false;
      if (this.includeLinkedNotebooks != that.includeLinkedNotebooks)
        return false;
    }

    boolean this_present_includeExpunged = true && this.isSetIncludeExpunged();
    boolean that_present_includeExpunged = true && that.isSetIncludeExpunged();
    if (this_present_includeExpunged || that_present_includeExpunged) {
      if (!(this_present_includeExpunged && that_present_includeExpunged))
        return false;
      if (this.includeExpunged != that.includeExpunged)
        return false;
    }

    boolean this_present_includeNoteApplicationDataFullMap = true && this.isSetIncludeNoteApplicationDataFullMap();
    boolean that_present_includeNoteApplicationDataFullMap = true && that.isSetIncludeNoteApplicationDataFullMap();
    if (this_present_includeNoteApplicationDataFullMap || that_present_includeNoteApplicationDataFullMap) {
      if (!(this_present_includeNoteApplicationDataFullMap && that_present_includeNoteApplicationDataFullMap))
        return false;
      if (this.includeNoteApplicationDataFullMap != that.includeNoteApplicationDataFullMap)
        return false;
    }

    boolean this_present_includeNoteResourceApplicationDataFullMap = true && this.isSetIncludeNoteResourceApplicationDataFullMap();
    boolean that_present_includeNoteResourceApplicationDataFullMap = true && that.isSetIncludeNoteResourceApplicationDataFullMap();
    if (this_present_includeNoteResourceApplicationDataFullMap || that_present_includeNoteResourceApplicationDataFullMap) {
      if (!(this_present_includeNoteResourceApplicationDataFullMap && that_present_includeNoteResourceApplicationDataFullMap))
        return false;
      if (this.includeNoteResourceApplicationDataFullMap != that.includeNoteResourceApplicationDataFullMap)
        return false;
    }

    boolean this_present_includePreferences = true && this.isSetIncludePreferences();
    boolean that_present_includePreferences = true && that.isSetIncludePreferences();
    if (this_present_includePreferences || that_present_includePreferences) {
      if (!(this_present_includePreferences && that_present_includePreferences))
        return false;
      if (this.includePreferences != that.includePreferences)
        return false;
    }

    boolean this_present_includeSharedNotes = true && this.isSetIncludeSharedNotes();
    boolean that_present_includeSharedNotes = true && that.isSetIncludeSharedNotes();
    if (this_present_includeSharedNotes || that_present_includeSharedNotes) {
      if (!(this_present_includeSharedNotes && that_present_includeSharedNotes))
        return false;
      if (this.includeSharedNotes != that.includeSharedNotes)
        return false;
    }

    boolean this_present_includeCoSpaceNotebook = true && this.isSetIncludeCoSpaceNotebook();
    boolean that_present_includeCoSpaceNotebook = true && that.isSetIncludeCoSpaceNotebook();
    if (this_present_includeCoSpaceNotebook || that_present_includeCoSpaceNotebook) {
      if (!(this_present_includeCoSpaceNotebook && that_present_includeCoSpaceNotebook))
        return false;
      if (this.includeCoSpaceNotebook != that.includeCoSpaceNotebook)
        return false;
    }

    boolean this_present_includeWorkspaces = true && this.isSetIncludeWorkspaces();
    boolean that_present_includeWorkspaces = true && that.isSetIncludeWorkspaces();
    if (this_present_includeWorkspaces || that_present_includeWorkspaces) {
      if (!(this_present_includeWorkspaces && that_present_includeWorkspaces))
        return false;
      if (this.includeWorkspaces != that.includeWorkspaces)
        return false;
    }

    // For the sets, present means non-null, so an empty set and a null set compare unequal. Two
    // sets holding the same GUIDs in any order compare equal through Set.equals.
    boolean this_present_workspaceGuids = true && this.isSetWorkspaceGuids();
    boolean that_present_workspaceGuids = true && that.isSetWorkspaceGuids();
    if (this_present_workspaceGuids || that_present_workspaceGuids) {
      if (!(this_present_workspaceGuids && that_present_workspaceGuids))
        return false;
      // Both sets are known to be non-null here, so this call can't throw on a missing set.
      if (!this.workspaceGuids.equals(that.workspaceGuids))
        return false;
    }

    boolean this_present_notebookGuids = true && this.isSetNotebookGuids();
    boolean that_present_notebookGuids = true && that.isSetNotebookGuids();
    if (this_present_notebookGuids || that_present_notebookGuids) {
      if (!(this_present_notebookGuids && that_present_notebookGuids))
        return false;
      // Element-wise set comparison: {"a","b"} equals {"b","a"}, but {"a"} differs from {"a","b"}.
      if (!this.notebookGuids.equals(that.notebookGuids))
        return false;
    }

    // Last field checked; its presence comes from slot 15 of each side's vector.
    boolean this_present_includeWorkspacesContent = true && this.isSetIncludeWorkspacesContent();
    boolean that_present_includeWorkspacesContent = true && that.isSetIncludeWorkspacesContent();
    if (this_present_includeWorkspacesContent || that_present_includeWorkspacesContent) {
      if (!(this_present_includeWorkspacesContent && that_present_includeWorkspacesContent))
        return false;
      if (this.includeWorkspacesContent != that.includeWorkspacesContent)
        return false;
    }

    // All 18 fields matched on presence and, where present, on value.
    return true;
  }

  /**
   * Returns the same value for every instance, so equal filters always share a hash code, as
   * equals requires.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Fills this object in place. Fields missing from the stream keep whatever value and presence
   * they already had, so reading into a reused instance can carry earlier options over.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    // Must be paired with readStructEnd after the loop. Fields arrive in any order, each with its
    // id and wire type.
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP type marks the end of the field list, and the loop exits here.
      if (field.type == TType.STOP) { 
        break;
      }
      // Dispatches on the numeric id, not on the field name; the trailing labels name the matching
      // descriptor constant.
      switch (field.id)
      {
        case 1: // INCLUDE_NOTES
          // A known id that arrives with an unexpected wire type is skipped whole. The current
          // value and presence stay untouched, and the stream stays aligned for the next field.
          if (field.type == TType.BOOL) {
            // Value and presence are set together, so any option received here is written back by
            // the next write.
            this.includeNotes = iprot.readBool();
            setIncludeNotesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // INCLUDE_NOTE_RESOURCES
          if (field.type == TType.BOOL) {
            this.includeNoteResources = iprot.readBool();
            setIncludeNoteResourcesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // INCLUDE_NOTE_ATTRIBUTES
          if (field.type == TType.BOOL) {
            this.includeNoteAttributes = iprot.readBool();
            setIncludeNoteAttributesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // INCLUDE_NOTEBOOKS
          if (field.type == TType.BOOL) {
            this.includeNotebooks = iprot.readBool();
            setIncludeNotebooksIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // INCLUDE_TAGS
          if (field.type == TType.BOOL) {
            this.includeTags = iprot.readBool();
            setIncludeTagsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // INCLUDE_SEARCHES
          if (field.type == TType.BOOL) {
            this.includeSearches = iprot.readBool();
            setIncludeSearchesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // INCLUDE_RESOURCES
          if (field.type == TType.BOOL) {
            this.includeResources = iprot.readBool();
            setIncludeResourcesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // INCLUDE_LINKED_NOTEBOOKS
          if (field.type == TType.BOOL) {
            this.includeLinkedNotebooks = iprot.readBool();
            setIncludeLinkedNotebooksIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // INCLUDE_EXPUNGED
          if (field.type == TType.BOOL) {
            this.includeExpunged = iprot.readBool();
            setIncludeExpungedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // INCLUDE_NOTE_APPLICATION_DATA_FULL_MAP
          if (field.type == TType.BOOL) {
            this.includeNoteApplicationDataFullMap = iprot.readBool();
            setIncludeNoteApplicationDataFullMapIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // INCLUDE_NOTE_RESOURCE_APPLICATION_DATA_FULL_MAP
          if (field.type == TType.BOOL) {
            this.includeNoteResourceApplicationDataFullMap = iprot.readBool();
            setIncludeNoteResourceApplicationDataFullMapIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12: // INCLUDE_PREFERENCES
          if (field.type == TType.BOOL) {
            this.includePreferences = iprot.readBool();
            setIncludePreferencesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 13: // INCLUDE_SHARED_NOTES
          if (field.type == TType.BOOL) {
            this.includeSharedNotes = iprot.readBool();
            setIncludeSharedNotesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 14: // INCLUDE_CO_SPACE_NOTEBOOK
          if (field.type == TType.BOOL) {
            this.includeCoSpaceNotebook = iprot.readBool();
            setIncludeCoSpaceNotebookIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 15: // INCLUDE_WORKSPACES
          if (field.type == TType.BOOL) {
            this.includeWorkspaces = iprot.readBool();
            setIncludeWorkspacesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 16: // WORKSPACE_GUIDS
          // The SET header gives the element count, and exactly that many strings are read before
          // readSetEnd.
          if (field.type == TType.SET) {
            {
              TSet _set1 = iprot.readSetBegin();
              // Sized from the header count. Duplicates on the wire collapse, so a header size of
              // 3 carrying "a","a","b" yields a set of size 2.
              this.workspaceGuids = new HashSet<String>(_set1.size);
              for (int _i2 = 0; _i2 < _set1.size; ++_i2)
              {
                String _elem3 = iprot.readString();
                this.workspaceGuids.add(_elem3);
              }
              // Closes the set frame; skipping it would misalign the protocol for the field end
              // that follows.
              iprot.readSetEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 17: // NOTEBOOK_GUIDS
          if (field.type == TType.SET) {
            {
              TSet _set4 = iprot.readSetBegin();
              // Replaces any earlier notebookGuids outright rather than merging into it.
              this.notebookGuids = new HashSet<String>(_set4.size);
              for (int _i5 = 0; _i5 < _set4.size; ++_i5)
              {
                String _elem6 = iprot.readString();
                this.notebookGuids.add(_elem6);
              }
              iprot.readSetEnd();
            }
          } else { 
            // A non-SET value under id 17 is discarded, and any set already held is kept.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 18: // INCLUDE_WORKSPACES_CONTENT
          if (field.type == TType.BOOL) {
            // Field 18 is the highest known id, and its presence lands in slot 15.
            this.includeWorkspacesContent = iprot.readBool();
            setIncludeWorkspacesContentIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids outside 1 to 18 are skipped whole, so a stream carrying extra fields still reads.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // Each field, whether read or skipped, is closed before the next readFieldBegin.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // Runs only after the whole struct has been consumed, so validation sees every field the
    // stream supplied.
    validate();
  }

  /**
   * validate runs before anything is written, so a failing check leaves nothing half-written on
   * the stream.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Only present options are written. A value stored but marked unset, for example after
    // setIncludeNotesIsSet(false), is left out.
    if (isSetIncludeNotes()) {
      oprot.writeFieldBegin(INCLUDE_NOTES_FIELD_DESC);
      oprot.writeBool(this.includeNotes);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeNoteResources()) {
      oprot.writeFieldBegin(INCLUDE_NOTE_RESOURCES_FIELD_DESC);
      oprot.writeBool(this.includeNoteResources);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeNoteAttributes()) {
      oprot.writeFieldBegin(INCLUDE_NOTE_ATTRIBUTES_FIELD_DESC);
      oprot.writeBool(this.includeNoteAttributes);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeNotebooks()) {
      oprot.writeFieldBegin(INCLUDE_NOTEBOOKS_FIELD_DESC);
      oprot.writeBool(this.includeNotebooks);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeTags()) {
      oprot.writeFieldBegin(INCLUDE_TAGS_FIELD_DESC);
      oprot.writeBool(this.includeTags);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeSearches()) {
      oprot.writeFieldBegin(INCLUDE_SEARCHES_FIELD_DESC);
      oprot.writeBool(this.includeSearches);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeResources()) {
      oprot.writeFieldBegin(INCLUDE_RESOURCES_FIELD_DESC);
      oprot.writeBool(this.includeResources);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeLinkedNotebooks()) {
      oprot.writeFieldBegin(INCLUDE_LINKED_NOTEBOOKS_FIELD_DESC);
      oprot.writeBool(this.includeLinkedNotebooks);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeExpunged()) {
      oprot.writeFieldBegin(INCLUDE_EXPUNGED_FIELD_DESC);
      oprot.writeBool(this.includeExpunged);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeNoteApplicationDataFullMap()) {
      oprot.writeFieldBegin(INCLUDE_NOTE_APPLICATION_DATA_FULL_MAP_FIELD_DESC);
      oprot.writeBool(this.includeNoteApplicationDataFullMap);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeNoteResourceApplicationDataFullMap()) {
      oprot.writeFieldBegin(INCLUDE_NOTE_RESOURCE_APPLICATION_DATA_FULL_MAP_FIELD_DESC);
      oprot.writeBool(this.includeNoteResourceApplicationDataFullMap);
      oprot.writeFieldEnd();
    }
    if (isSetIncludePreferences()) {
      oprot.writeFieldBegin(INCLUDE_PREFERENCES_FIELD_DESC);
      oprot.writeBool(this.includePreferences);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeSharedNotes()) {
      oprot.writeFieldBegin(INCLUDE_SHARED_NOTES_FIELD_DESC);
      oprot.writeBool(this.includeSharedNotes);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeCoSpaceNotebook()) {
      oprot.writeFieldBegin(INCLUDE_CO_SPACE_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.includeCoSpaceNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeWorkspaces()) {
      oprot.writeFieldBegin(INCLUDE_WORKSPACES_FIELD_DESC);
      oprot.writeBool(this.includeWorkspaces);
      oprot.writeFieldEnd();
    }
    if (isSetWorkspaceGuids()) {
      oprot.writeFieldBegin(WORKSPACE_GUIDS_FIELD_DESC);
      {
        // The header count comes from the current size, and the loop below must write that many
        // strings. Changing the set during this loop would make HashSet iteration fail with
        // ConcurrentModificationException.
        oprot.writeSetBegin(new TSet(TType.STRING, this.workspaceGuids.size()));
        // HashSet iteration order is unspecified, so GUIDs may go out in any order; read rebuilds
        // a set, so order carries no meaning.
        for (String _iter7 : this.workspaceGuids)
        {
          oprot.writeString(_iter7);
        }
        oprot.writeSetEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetNotebookGuids()) {
      oprot.writeFieldBegin(NOTEBOOK_GUIDS_FIELD_DESC);
      {
        // An empty but non-null notebookGuids is written as a zero-length set and reads back as
        // present.
        oprot.writeSetBegin(new TSet(TType.STRING, this.notebookGuids.size()));
        for (String _iter8 : this.notebookGuids)
        {
          oprot.writeString(_iter8);
        }
        oprot.writeSetEnd();
      }
      oprot.writeFieldEnd();
    }
    // Written last because its id, 18, is the highest; fields go out in ascending id order.
    if (isSetIncludeWorkspacesContent()) {
      oprot.writeFieldBegin(INCLUDE_WORKSPACES_CONTENT_FIELD_DESC);
      oprot.writeBool(this.includeWorkspacesContent);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the field list, and read's loop breaks on it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Called at the end of read and at the start of write. Its body holds no statements, so it never
   * throws here, and any check added later would run on both paths.
   */
  public void validate() throws TException {
    // check for required fields
  }

}
