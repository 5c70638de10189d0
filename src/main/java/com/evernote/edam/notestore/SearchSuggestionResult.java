/*
 * Holds an optional list of SearchSuggestion entries and moves it over a Thrift protocol. The list
 * counts as set while non-null. addToTypeAheadSuggestions creates it on first use, read replaces
 * it with a list built from the stream, and write sends it in order as a list of structs. equals
 * treats two null lists as equal and otherwise compares the lists element by element.
 */
package com.evernote.edam.notestore;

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
 * Type-ahead suggestions for a prefix.
 */
public class SearchSuggestionResult implements TBase<SearchSuggestionResult> {
  public static final TStruct STRUCT_DESC = new TStruct("SearchSuggestionResult");
  public static final TField TYPE_AHEAD_SUGGESTIONS_FIELD_DESC = new TField("typeAheadSuggestions", TType.LIST, (short)1);

  private List<SearchSuggestion> typeAheadSuggestions;

  public SearchSuggestionResult() {
  }

  /**
   * Returns 0 both for a null list and for an empty one. isSetTypeAheadSuggestions tells the two
   * apart, and only the empty list is written.
   */
  public int getTypeAheadSuggestionsSize() {
    return (this.typeAheadSuggestions == null) ? 0 : this.typeAheadSuggestions.size();
  }

  /**
   * The first call creates an ArrayList, so a result built only through this method always has the
   * field set.
   */
  public void addToTypeAheadSuggestions(SearchSuggestion elem) {
    if (this.typeAheadSuggestions == null) {
      this.typeAheadSuggestions = new ArrayList<SearchSuggestion>();
    }
    this.typeAheadSuggestions.add(elem);
  }

  /**
   * Returns the stored list itself, so changes made through it show up in this result and in what
   * write sends.
   */
  public List<SearchSuggestion> getTypeAheadSuggestions() {
    return this.typeAheadSuggestions;
  }

  public void setTypeAheadSuggestions(List<SearchSuggestion> typeAheadSuggestions) {
    this.typeAheadSuggestions = typeAheadSuggestions;
  }

  /** Returns true if field typeAheadSuggestions is set (has been assigned a value) and false otherwise */
  public boolean isSetTypeAheadSuggestions() {
    return this.typeAheadSuggestions != null;
  }

  public void setTypeAheadSuggestionsIsSet(boolean value) {
    if (!value) {
      this.typeAheadSuggestions = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SearchSuggestionResult)
      return this.equals((SearchSuggestionResult)that);
    return false;
  }

  public boolean equals(SearchSuggestionResult that) {
    if (that == null)
      return false;

    boolean this_present_typeAheadSuggestions = true && this.isSetTypeAheadSuggestions();
    boolean that_present_typeAheadSuggestions = true && that.isSetTypeAheadSuggestions();
    if (this_present_typeAheadSuggestions || that_present_typeAheadSuggestions) {
      if (!(this_present_typeAheadSuggestions && that_present_typeAheadSuggestions))
        return false;
      // List.equals compares sizes and then each pair of elements with SearchSuggestion.equals, so
      // order matters.
      if (!this.typeAheadSuggestions.equals(that.typeAheadSuggestions))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which stays consistent with equals.
    return 0;
  }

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
        case 1: // TYPE_AHEAD_SUGGESTIONS
          if (field.type == TType.LIST) {
            {
              // The list header gives the element type and count. The ArrayList is sized to that
              // count and filled by that many nested SearchSuggestion reads. A count of 0 yields
              // an empty but set list.
              TList _list1 = iprot.readListBegin();
              this.typeAheadSuggestions = new ArrayList<SearchSuggestion>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                SearchSuggestion _elem3 = new SearchSuggestion();
                _elem3.read(iprot);
                this.typeAheadSuggestions.add(_elem3);
              }
              iprot.readListEnd();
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
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetTypeAheadSuggestions()) {
      oprot.writeFieldBegin(TYPE_AHEAD_SUGGESTIONS_FIELD_DESC);
      {
        // The header declares STRUCT elements and the current size, which must match the number of
        // elements then written for read to stay aligned.
        oprot.writeListBegin(new TList(TType.STRUCT, this.typeAheadSuggestions.size()));
        for (SearchSuggestion _iter4 : this.typeAheadSuggestions)
        {
          _iter4.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * No checks, so an absent list is accepted on both read and write.
   */
  public void validate() throws TException {
    // check for required fields
  }

}
