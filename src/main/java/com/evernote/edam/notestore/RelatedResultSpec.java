/*
 * Holds the limits and switches of a related-content request (two int limits, two boolean switches
 * and a set of RelatedContentType values) and moves them to and from a Thrift protocol stream. The
 * four primitive fields cannot be null, so their presence lives in __isset_vector at indexes 0 to
 * 3; each setter marks its flag, and read marks it when the value arrives. The set counts as
 * present when non-null and travels as a Thrift set of I32 codes, produced with getValue and
 * mapped back with findByValue. write sends only present fields under ids 1 to 5, and equals
 * compares presence before value.
 */
package com.evernote.edam.notestore;

import com.evernote.edam.type.RelatedContentType;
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
 * How many and which related items findRelated returns.
 */
public class RelatedResultSpec implements TBase<RelatedResultSpec> {
  public static final TStruct STRUCT_DESC = new TStruct("RelatedResultSpec");
  /**
   * Ids 1 to 5 here must match the case labels in read, or fields would be skipped on arrival.
   */
  public static final TField MAX_NOTES_FIELD_DESC = new TField("maxNotes", TType.I32, (short)1);
  public static final TField WRITABLE_NOTEBOOKS_ONLY_FIELD_DESC = new TField("writableNotebooksOnly", TType.BOOL, (short)2);
  public static final TField INCLUDE_DEBUG_INFO_FIELD_DESC = new TField("includeDebugInfo", TType.BOOL, (short)3);
  public static final TField MAX_RELATED_CONTENT_FIELD_DESC = new TField("maxRelatedContent", TType.I32, (short)4);
  public static final TField RELATED_CONTENT_TYPES_FIELD_DESC = new TField("relatedContentTypes", TType.SET, (short)5);

  private int maxNotes;
  private boolean writableNotebooksOnly;
  private boolean includeDebugInfo;
  private int maxRelatedContent;
  private Set<RelatedContentType> relatedContentTypes;

  /**
   * Each primitive field owns one slot in __isset_vector; the array has length 4, so another
   * primitive field would need a new index and a longer array.
   */
  public static final int __MAXNOTES_ISSET_ID = 0;
  public static final int __WRITABLENOTEBOOKSONLY_ISSET_ID = 1;
  public static final int __INCLUDEDEBUGINFO_ISSET_ID = 2;
  public static final int __MAXRELATEDCONTENT_ISSET_ID = 3;
  private boolean[] __isset_vector = new boolean[4];

  public RelatedResultSpec() {
  }

  public int getMaxNotes() {
    // Returns 0 when never set; isSetMaxNotes tells an explicit 0 from absence, and only the
    // explicit case is written.
    return this.maxNotes;
  }

  public void setMaxNotes(int maxNotes) {
    // Marks the flag for any value, including 0 or a negative number, since the code applies no
    // range check.
    this.maxNotes = maxNotes;
    setMaxNotesIsSet(true);
  }

  /** Returns true if field maxNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetMaxNotes() {
    return __isset_vector[__MAXNOTES_ISSET_ID];
  }

  public void setMaxNotesIsSet(boolean value) {
    // Clearing the flag keeps the stored int, but write then omits it and equals ignores it.
    __isset_vector[__MAXNOTES_ISSET_ID] = value;
  }

  public boolean isWritableNotebooksOnly() {
    // Returns false both when explicitly set to false and when never set; only the explicit case
    // is written, since write checks the flag, not the value.
    return this.writableNotebooksOnly;
  }

  public void setWritableNotebooksOnly(boolean writableNotebooksOnly) {
    this.writableNotebooksOnly = writableNotebooksOnly;
    setWritableNotebooksOnlyIsSet(true);
  }

  /** Returns true if field writableNotebooksOnly is set (has been assigned a value) and false otherwise */
  public boolean isSetWritableNotebooksOnly() {
    return __isset_vector[__WRITABLENOTEBOOKSONLY_ISSET_ID];
  }

  public void setWritableNotebooksOnlyIsSet(boolean value) {
    __isset_vector[__WRITABLENOTEBOOKSONLY_ISSET_ID] = value;
  }

  public boolean isIncludeDebugInfo() {
    return this.includeDebugInfo;
  }

  public void setIncludeDebugInfo(boolean includeDebugInfo) {
    // Marks the flag even for false, so an explicit false is still sent as field 3.
    this.includeDebugInfo = includeDebugInfo;
    setIncludeDebugInfoIsSet(true);
  }

  /** Returns true if field includeDebugInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetIncludeDebugInfo() {
    return __isset_vector[__INCLUDEDEBUGINFO_ISSET_ID];
  }

  public void setIncludeDebugInfoIsSet(boolean value) {
    __isset_vector[__INCLUDEDEBUGINFO_ISSET_ID] = value;
  }

  public int getMaxRelatedContent() {
    return this.maxRelatedContent;
  }

  public void setMaxRelatedContent(int maxRelatedContent) {
    // Marks the flag for any value, so even 0 is sent as field 4.
    this.maxRelatedContent = maxRelatedContent;
    setMaxRelatedContentIsSet(true);
  }

  /** Returns true if field maxRelatedContent is set (has been assigned a value) and false otherwise */
  public boolean isSetMaxRelatedContent() {
    return __isset_vector[__MAXRELATEDCONTENT_ISSET_ID];
  }

  public void setMaxRelatedContentIsSet(boolean value) {
    __isset_vector[__MAXRELATEDCONTENT_ISSET_ID] = value;
  }

  public int getRelatedContentTypesSize() {
    // Reports 0 for a null set as well as for an empty one.
    return (this.relatedContentTypes == null) ? 0 : this.relatedContentTypes.size();
  }

  public void addToRelatedContentTypes(RelatedContentType elem) {
    // Creates a HashSet on the first add, so duplicates collapse: adding the same type twice
    // leaves the size at 1.
    if (this.relatedContentTypes == null) {
      this.relatedContentTypes = new HashSet<RelatedContentType>();
    }
    this.relatedContentTypes.add(elem);
  }

  public Set<RelatedContentType> getRelatedContentTypes() {
    // Returns the live set or null, and edits through it change what write sends.
    return this.relatedContentTypes;
  }

  public void setRelatedContentTypes(Set<RelatedContentType> relatedContentTypes) {
    this.relatedContentTypes = relatedContentTypes;
  }

  /** Returns true if field relatedContentTypes is set (has been assigned a value) and false otherwise */
  public boolean isSetRelatedContentTypes() {
    return this.relatedContentTypes != null;
  }

  public void setRelatedContentTypesIsSet(boolean value) {
    // Only false has an effect, dropping the set; true does nothing because presence is the set
    // being non-null.
    if (!value) {
      this.relatedContentTypes = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof RelatedResultSpec)
      return this.equals((RelatedResultSpec)that);
    return false;
  }

  /**
   * Every field follows the same rule: both unset counts as equal, and only one set gives false.
   * For example, setMaxNotes(0) against a fresh instance gives false although both hold 0. The set
   * comparison uses Set.equals, which ignores order.
   */
  public boolean equals(RelatedResultSpec that) {
    if (that == null)
      return false;

    boolean this_present_maxNotes = true && this.isSetMaxNotes();
    boolean that_present_maxNotes = true && that.isSetMaxNotes();
    if (this_present_maxNotes || that_present_maxNotes) {
      if (!(this_present_maxNotes && that_present_maxNotes))
        return false;
      if (this.maxNotes != that.maxNotes)
        return false;
    }

    boolean this_present_writableNotebooksOnly = true && this.isSetWritableNotebooksOnly();
    boolean that_present_writableNotebooksOnly = true && that.isSetWritableNotebooksOnly();
    if (this_present_writableNotebooksOnly || that_present_writableNotebooksOnly) {
      if (!(this_present_writableNotebooksOnly && that_present_writableNotebooksOnly))
        return false;
      if (this.writableNotebooksOnly != that.writableNotebooksOnly)
        return false;
    }

    boolean this_present_includeDebugInfo = true && this.isSetIncludeDebugInfo();
    boolean that_present_includeDebugInfo = true && that.isSetIncludeDebugInfo();
    if (this_present_includeDebugInfo || that_present_includeDebugInfo) {
      if (!(this_present_includeDebugInfo && that_present_includeDebugInfo))
        return false;
      if (this.includeDebugInfo != that.includeDebugInfo)
        return false;
    }

    boolean this_present_maxRelatedContent = true && this.isSetMaxRelatedContent();
    boolean that_present_maxRelatedContent = true && that.isSetMaxRelatedContent();
    if (this_present_maxRelatedContent || that_present_maxRelatedContent) {
      if (!(this_present_maxRelatedContent && that_present_maxRelatedContent))
        return false;
      if (this.maxRelatedContent != that.maxRelatedContent)
        return false;
    }

    boolean this_present_relatedContentTypes = true && this.isSetRelatedContentTypes();
    boolean that_present_relatedContentTypes = true && that.isSetRelatedContentTypes();
    if (this_present_relatedContentTypes || that_present_relatedContentTypes) {
      if (!(this_present_relatedContentTypes && that_present_relatedContentTypes))
        return false;
      if (!this.relatedContentTypes.equals(that.relatedContentTypes))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals regardless of which flags are set.
    return 0;
  }

  /**
   * Nothing is cleared before reading, so flags and values not present in the stream keep what
   * this object already held.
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
      // An unknown id, or a known id carrying an unexpected type, is skipped so that the next
      // field header is read from the right place.
      switch (field.id)
      {
        case 1: // MAX_NOTES
          if (field.type == TType.I32) {
            this.maxNotes = iprot.readI32();
            setMaxNotesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // WRITABLE_NOTEBOOKS_ONLY
          if (field.type == TType.BOOL) {
            this.writableNotebooksOnly = iprot.readBool();
            setWritableNotebooksOnlyIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // INCLUDE_DEBUG_INFO
          if (field.type == TType.BOOL) {
            this.includeDebugInfo = iprot.readBool();
            setIncludeDebugInfoIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // MAX_RELATED_CONTENT
          if (field.type == TType.I32) {
            this.maxRelatedContent = iprot.readI32();
            setMaxRelatedContentIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // RELATED_CONTENT_TYPES
          if (field.type == TType.SET) {
            {
              TSet _set1 = iprot.readSetBegin();
              // A received set replaces any earlier one; the declared count sets the initial
              // capacity and the number of I32 codes read, each mapped through findByValue.
              this.relatedContentTypes = new HashSet<RelatedContentType>(_set1.size);
              for (int _i2 = 0; _i2 < _set1.size; ++_i2)
              {
                RelatedContentType _elem3 = RelatedContentType.findByValue(iprot.readI32());
                this.relatedContentTypes.add(_elem3);
              }
              iprot.readSetEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Runs before the struct begins, so a failing check writes nothing.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Only flagged primitives are written, so an unset maxNotes is left out instead of being sent
    // as 0.
    if (isSetMaxNotes()) {
      oprot.writeFieldBegin(MAX_NOTES_FIELD_DESC);
      oprot.writeI32(this.maxNotes);
      oprot.writeFieldEnd();
    }
    if (isSetWritableNotebooksOnly()) {
      oprot.writeFieldBegin(WRITABLE_NOTEBOOKS_ONLY_FIELD_DESC);
      oprot.writeBool(this.writableNotebooksOnly);
      oprot.writeFieldEnd();
    }
    if (isSetIncludeDebugInfo()) {
      oprot.writeFieldBegin(INCLUDE_DEBUG_INFO_FIELD_DESC);
      oprot.writeBool(this.includeDebugInfo);
      oprot.writeFieldEnd();
    }
    if (isSetMaxRelatedContent()) {
      oprot.writeFieldBegin(MAX_RELATED_CONTENT_FIELD_DESC);
      oprot.writeI32(this.maxRelatedContent);
      oprot.writeFieldEnd();
    }
    if (isSetRelatedContentTypes()) {
      oprot.writeFieldBegin(RELATED_CONTENT_TYPES_FIELD_DESC);
      {
        // The header declares I32 elements and the set size; values go out in the set's iteration
        // order, which a HashSet does not fix.
        oprot.writeSetBegin(new TSet(TType.I32, this.relatedContentTypes.size()));
        for (RelatedContentType _iter4 : this.relatedContentTypes)
        {
          // Each element is sent as its numeric code from getValue, which read turns back into a
          // type through findByValue.
          oprot.writeI32(_iter4.getValue());
        }
        oprot.writeSetEnd();
      }
      oprot.writeFieldEnd();
    }
    // The stop marker ends the field sequence that read loops over.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
