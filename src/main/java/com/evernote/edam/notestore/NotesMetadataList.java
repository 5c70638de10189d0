/*
 * Holds one page of note metadata from a search, together with the total match count, the words
 * the search used and a byte blob, and moves it to and from a Thrift protocol stream. Callers fill
 * it through setters or addTo methods. write then streams only the fields that are set, each
 * tagged with the id from its descriptor, and read walks the incoming fields by id until the stop
 * marker and fills the same members. totalNotes keeps its presence in a separate flag array
 * because an int cannot be null, while the other three fields count as present when non-null.
 * validate runs at the end of read and at the start of write.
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
 * One page of a notes search, with the total number of matching notes.
 */
public class NotesMetadataList implements TBase<NotesMetadataList> {
  /**
   * The field descriptors give each field its wire id and type, and read matches on the same ids 1
   * to 4 in its switch, so an id changed here must be changed there too.
   */
  public static final TStruct STRUCT_DESC = new TStruct("NotesMetadataList");
  public static final TField TOTAL_NOTES_FIELD_DESC = new TField("totalNotes", TType.I32, (short)1);
  public static final TField NOTES_FIELD_DESC = new TField("notes", TType.LIST, (short)2);
  public static final TField SEARCHED_WORDS_FIELD_DESC = new TField("searchedWords", TType.LIST, (short)3);
  /**
   * searchContextBytes travels as the STRING wire type, read with readBytes and written with
   * writeBinary.
   */
  public static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", TType.STRING, (short)4);

  private int totalNotes;
  private List<NoteMetadata> notes;
  private List<String> searchedWords;
  /**
   * The getter hands back this stored array itself, so a caller's later edits to it show up here
   * and in what write sends.
   */
  private byte[] searchContextBytes;

  /**
   * Index of the totalNotes flag in __isset_vector; the array has a single slot, so another
   * primitive field would need a new index and a longer array.
   */
  public static final int __TOTALNOTES_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public NotesMetadataList() {
  }

  /**
   * Returns 0 on a fresh instance even though the field is unset; isSetTotalNotes is the only way
   * to tell an explicit 0 from an absent value.
   */
  public int getTotalNotes() {
    return this.totalNotes;
  }

  /**
   * Any value, 0 included, marks the field present, so write will emit field 1 and equals will
   * compare it.
   */
  public void setTotalNotes(int totalNotes) {
    this.totalNotes = totalNotes;
    setTotalNotesIsSet(true);
  }

  /** Returns true if field totalNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetTotalNotes() {
    return __isset_vector[__TOTALNOTES_ISSET_ID];
  }

  public void setTotalNotesIsSet(boolean value) {
    // Clearing the flag keeps the stored int, but write then omits the field and equals ignores
    // it.
    __isset_vector[__TOTALNOTES_ISSET_ID] = value;
  }

  public int getNotesSize() {
    // A null list reports size 0, the same as an empty one, so use isSetNotes to tell them apart.
    return (this.notes == null) ? 0 : this.notes.size();
  }

  public void addToNotes(NoteMetadata elem) {
    // The list is created lazily on the first add, which also makes isSetNotes return true.
    if (this.notes == null) {
      this.notes = new ArrayList<NoteMetadata>();
    }
    this.notes.add(elem);
  }

  public List<NoteMetadata> getNotes() {
    // Returns the live list or null, and edits made through it change what write sends.
    return this.notes;
  }

  public void setNotes(List<NoteMetadata> notes) {
    this.notes = notes;
  }

  /** Returns true if field notes is set (has been assigned a value) and false otherwise */
  public boolean isSetNotes() {
    return this.notes != null;
  }

  public void setNotesIsSet(boolean value) {
    // Only false has an effect, dropping the list; true does nothing because presence follows from
    // the list being non-null.
    if (!value) {
      this.notes = null;
    }
  }

  public int getSearchedWordsSize() {
    return (this.searchedWords == null) ? 0 : this.searchedWords.size();
  }

  public void addToSearchedWords(String elem) {
    if (this.searchedWords == null) {
      this.searchedWords = new ArrayList<String>();
    }
    this.searchedWords.add(elem);
  }

  public List<String> getSearchedWords() {
    return this.searchedWords;
  }

  public void setSearchedWords(List<String> searchedWords) {
    this.searchedWords = searchedWords;
  }

  /** Returns true if field searchedWords is set (has been assigned a value) and false otherwise */
  public boolean isSetSearchedWords() {
    return this.searchedWords != null;
  }

  public void setSearchedWordsIsSet(boolean value) {
    if (!value) {
      this.searchedWords = null;
    }
  }

  public byte[] getSearchContextBytes() {
    return this.searchContextBytes;
  }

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

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof NotesMetadataList)
      return this.equals((NotesMetadataList)that);
    return false;
  }

  /**
   * Each field is compared only when it is set on either side: unset on both counts as equal, and
   * set on just one gives false. For example, a fresh instance and one after setTotalNotes(0) are
   * not equal, although both hold 0.
   */
  public boolean equals(NotesMetadataList that) {
    if (that == null)
      return false;

    boolean this_present_totalNotes = true && this.isSetTotalNotes();
    boolean that_present_totalNotes = true && that.isSetTotalNotes();
    if (this_present_totalNotes || that_present_totalNotes) {
      if (!(this_present_totalNotes && that_present_totalNotes))
        return false;
      if (this.totalNotes != that.totalNotes)
        return false;
    }

    boolean this_present_notes = true && this.isSetNotes();
    boolean that_present_notes = true && that.isSetNotes();
    if (this_present_notes || that_present_notes) {
      if (!(this_present_notes && that_present_notes))
        return false;
      if (!this.notes.equals(that.notes))
        return false;
    }

    boolean this_present_searchedWords = true && this.isSetSearchedWords();
    boolean that_present_searchedWords = true && that.isSetSearchedWords();
    if (this_present_searchedWords || that_present_searchedWords) {
      if (!(this_present_searchedWords && that_present_searchedWords))
        return false;
      if (!this.searchedWords.equals(that.searchedWords))
        return false;
    }

    boolean this_present_searchContextBytes = true && this.isSetSearchContextBytes();
    boolean that_present_searchContextBytes = true && that.isSetSearchContextBytes();
    if (this_present_searchContextBytes || that_present_searchContextBytes) {
      if (!(this_present_searchContextBytes && that_present_searchContextBytes))
        return false;
      // The byte arrays are compared by content through TBaseHelper, not by reference, so two
      // separate arrays with the same bytes match.
      if (TBaseHelper.compareTo(this.searchContextBytes, that.searchContextBytes) != 0)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals whatever fields are set.
    return 0;
  }

  /**
   * Nothing is reset first, so a field absent from the stream keeps whatever value this object
   * already held.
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
      // An unknown id, or a known id carrying an unexpected type, is passed to TProtocolUtil.skip
      // so that the stream stays aligned on the next field header.
      switch (field.id)
      {
        case 1: // TOTAL_NOTES
          if (field.type == TType.I32) {
            this.totalNotes = iprot.readI32();
            setTotalNotesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // NOTES
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // A received list replaces any existing one, and the declared count both sizes it
              // and fixes how many elements are read.
              this.notes = new ArrayList<NoteMetadata>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                NoteMetadata _elem3 = new NoteMetadata();
                // Each element reads its own nested struct from the same stream before the loop
                // moves on.
                _elem3.read(iprot);
                this.notes.add(_elem3);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // SEARCHED_WORDS
          if (field.type == TType.LIST) {
            {
              TList _list4 = iprot.readListBegin();
              this.searchedWords = new ArrayList<String>(_list4.size);
              for (int _i5 = 0; _i5 < _list4.size; ++_i5)
              {
                String _elem6 = iprot.readString();
                this.searchedWords.add(_elem6);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // SEARCH_CONTEXT_BYTES
          if (field.type == TType.STRING) {
            this.searchContextBytes = iprot.readBytes();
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
    // Runs only after the stop marker and the struct end have been consumed.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Runs before any bytes are written, so a failing check leaves the output stream untouched.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Only set fields are written, so an unset totalNotes is left out rather than sent as 0.
    if (isSetTotalNotes()) {
      oprot.writeFieldBegin(TOTAL_NOTES_FIELD_DESC);
      oprot.writeI32(this.totalNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNotes()) {
      oprot.writeFieldBegin(NOTES_FIELD_DESC);
      {
        // The list header records STRUCT elements and the count from size(), and then each element
        // writes itself in list order, so every entry must be non-null.
        oprot.writeListBegin(new TList(TType.STRUCT, this.notes.size()));
        for (NoteMetadata _iter7 : this.notes)
        {
          _iter7.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetSearchedWords()) {
      oprot.writeFieldBegin(SEARCHED_WORDS_FIELD_DESC);
      {
        oprot.writeListBegin(new TList(TType.STRING, this.searchedWords.size()));
        for (String _iter8 : this.searchedWords)
        {
          oprot.writeString(_iter8);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetSearchContextBytes()) {
      oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
      oprot.writeBinary(this.searchContextBytes);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the field sequence, and read loops until it sees it.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
