/*
 * Holds a query result of four optional fields (a count, a map of per-notebook counts, and two
 * lists of nested structs) and converts it to and from a Thrift protocol stream. Only the int
 * count tracks presence in a boolean array. The map and lists count as present whenever they are
 * non-null, including when empty. The add and put helpers create their collection on first use.
 * write emits the present fields in id order and then a stop marker. read rebuilds each collection
 * from its wire header and the elements that follow. equals compares only the fields present on
 * both sides.
 */
package com.evernote.edam.notestore;

import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.UserProfile;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessQueryResult implements TBase<BusinessQueryResult>  {

  // Constants
  public static final TStruct STRUCT_DESC = new TStruct("BusinessQueryResult");


  /**
   * The ids and types here must match read's switch. For example, a field with id 2 that arrives
   * as anything other than MAP is skipped.
   */
  public static final TField TOTAL_NOTEBOOKS_FIELD_DESC      = new TField("totalNotebooks",       TType.I32,   (short)1);
  public static final TField TOTAL_NOTES_BY_NOTEBOOK_FIELD_DESC = new TField("totalNotesByNotebook", TType.MAP, (short)2);
  public static final TField EXPERTS_FIELD_DESC              = new TField("experts",              TType.LIST,  (short)3);
  public static final TField MATCHING_NOTEBOOKS_FIELD_DESC = new TField("matchingNotebooks",  TType.LIST,      (short)4);

  // Member Variables
  private int                     totalNotebooks;

  /**
   * Null means absent. An empty map is present and is written with size 0.
   */
  private Map<String,Integer>     totalNotesByNotebook;

  private List<UserProfile>       experts;

  private List<Notebook>      matchingNotebooks;


  /**
   * Only totalNotebooks is primitive and needs a presence slot.
   */
  private boolean[] __isset_vector = new boolean[1];
  public static final int __TOTALNOTEBOOKS_ISSET_ID          = 0;

  // Constructors
  public BusinessQueryResult() {
  }

  // Accessors
  public int                          getTotalNotebooks() { return totalNotebooks; }
  public Map<String,Integer>          getTotalNotesByNotebook() { return totalNotesByNotebook; }
  public List<UserProfile>                getExperts() { return experts; }
  public List<Notebook>               getMatchingNotebooks() { return matchingNotebooks; }

  // Modifiers
  public void setTotalNotebooks(int totalNotebooks_) {
    // Presence is marked even for 0, so a zero count is still written.
    this.totalNotebooks = totalNotebooks_;
    setTotalNotebooksIsSet(true);
  }
  public void setTotalNotesByNotebook(Map<String,Integer> totalNotesByNotebook_) { this.totalNotesByNotebook = totalNotesByNotebook_; }
  public void setExperts(List<UserProfile> experts_) { this.experts = experts_; }
  public void setMatchingNotebooks(List<Notebook> matchingNotebooks_) { this.matchingNotebooks = matchingNotebooks_; }

  // Presence checks
  public boolean isSetTotalNotebooks() { return __isset_vector[__TOTALNOTEBOOKS_ISSET_ID]; }
  public boolean isSetTotalNotesByNotebook() { return this.totalNotesByNotebook != null; }
  public boolean isSetExperts() { return this.experts != null; }
  public boolean isSetMatchingNotebooks() { return this.matchingNotebooks != null; }

  // Presence setters
  public void setTotalNotebooksIsSet(boolean set) {
    this.__isset_vector[__TOTALNOTEBOOKS_ISSET_ID] = set;
  }
  public void setTotalNotesByNotebookIsSet(boolean set) {
    // This setter can only clear. Passing true leaves the map as it is, and the same holds for the
    // two list setters below.
    if (!set) { this.totalNotesByNotebook = null; }
  }
  public void setExpertsIsSet(boolean set) {
    if (!set) { this.experts = null; }
  }
  public void setMatchingNotebooksIsSet(boolean set) {
    if (!set) { this.matchingNotebooks = null; }
  }

  /**
   * Creates the list on first use, so one add to an absent list makes the field present with size
   * 1.
   */
  public void addToExperts(UserProfile elem) {
    if(experts == null) {
      experts = new ArrayList<UserProfile>();
    }
    experts.add(elem);
  }
  public void addToMatchingNotebooks(Notebook elem) {
    if(matchingNotebooks == null) {
      matchingNotebooks= new ArrayList<Notebook>();
    }
    matchingNotebooks.add(elem);
  }
  /**
   * Creates a HashMap on first use. Putting a key that already exists replaces its count.
   */
  public void putToTotalNotesByNotebook(String key, int val) {
    if(totalNotesByNotebook == null) {
      totalNotesByNotebook = new HashMap<String,Integer>();
    }
    totalNotesByNotebook.put(key, val);
  }

  @Override
  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }

    if (that instanceof BusinessQueryResult == false) {
      return false;
    }

    if (this == that) {
      return true;
    }

    BusinessQueryResult result = (BusinessQueryResult) that;

    boolean this_present_totalNotebooks = true && this.isSetTotalNotebooks();
    boolean that_present_totalNotebooks = true && result.isSetTotalNotebooks();
    if (this_present_totalNotebooks || that_present_totalNotebooks) {
      if (!(this_present_totalNotebooks && that_present_totalNotebooks)) {
        return false;
      }
      if (this.totalNotebooks != result.totalNotebooks) {
        return false;
      }
    }

    boolean this_present_totalNotesByNotebook = true && this.isSetTotalNotesByNotebook();
    boolean that_present_totalNotesByNotebook = true && result.isSetTotalNotesByNotebook();
    if (this_present_totalNotesByNotebook || that_present_totalNotesByNotebook) {
      if (!(this_present_totalNotesByNotebook && that_present_totalNotesByNotebook)) {
        return false;
      }
      // Map equality ignores entry order, so maps holding the same keys and counts match however
      // they were filled.
      if (!this.totalNotesByNotebook.equals(result.totalNotesByNotebook)) {
        return false;
      }
    }

    boolean this_present_experts = true && this.isSetExperts();
    boolean that_present_experts = true && result.isSetExperts();
    if (this_present_experts || that_present_experts) {
      if (!(this_present_experts && that_present_experts)) {
        return false;
      }
      // List equality depends on order and on UserProfile's equals, so the same profiles in a
      // different order do not match.
      if (!this.experts.equals(result.experts)) {
        return false;
      }
    }

    boolean this_present_matchingNotebooks = true && this.isSetMatchingNotebooks();
    boolean that_present_matchingNotebooks = true && result.isSetMatchingNotebooks();
    if (this_present_matchingNotebooks || that_present_matchingNotebooks) {
      if (!(this_present_matchingNotebooks && that_present_matchingNotebooks)) {
        return false;
      }
      if (!this.matchingNotebooks.equals(result.matchingNotebooks)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same value for every instance, so it agrees with equals.
    return 0;
  }

  /**
   * Fields are not reset first. A field missing from the stream keeps its earlier value and
   * presence.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // type 0 marks the end of the struct
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
        case 1: // TOTAL_NOTEBOOKS
          if (field.type == TType.I32) {
            this.totalNotebooks = iprot.readI32();
            setTotalNotebooksIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // TOTAL_NOTES_BY_NOTEBOOK
          if (field.type == TType.MAP) {
            {
              TMap map = iprot.readMapBegin();
              // Sizes the map at twice the entry count so filling it never triggers a resize. For
              // example, 6 entries give capacity 12, which HashMap rounds to 16 with a threshold
              // of 12.
              this.totalNotesByNotebook = new HashMap<String,Integer>(2*map.size);
              for (int i = 0; i < map.size; ++i)
              {
                String key;
                int val;
                // Each entry is read key first and then value, the same order write uses.
                key = iprot.readString();
                val = iprot.readI32();
                this.totalNotesByNotebook.put(key, val);
              }
              iprot.readMapEnd();
            }
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // EXPERTS
          if (field.type == TType.LIST) {
            {
              TList list = iprot.readListBegin();
              // The list header's size presizes the list and fixes how many elements the loop
              // reads.
              this.experts = new ArrayList<UserProfile>(list.size);
              for (int i = 0; i < list.size; ++i)
              {
                UserProfile profile;
                // Each element is a new UserProfile that reads its own nested struct from the
                // stream.
                profile = new UserProfile();
                profile.read(iprot);
                this.experts.add(profile);
              }
              iprot.readListEnd();
            }
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // MATCHING_NOTEBOOKS
          if (field.type == TType.LIST) {
            {
              TList list = iprot.readListBegin();
              // Replaces any earlier list outright rather than appending to it.
              this.matchingNotebooks = new ArrayList<Notebook>(list.size);
              for (int i = 0; i < list.size; ++i)
              {
                Notebook notebook;
                notebook = new Notebook();
                notebook.read(iprot);
                this.matchingNotebooks.add(notebook);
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
  }

  /**
   * Present fields are written in id order 1 to 4. An absent field writes nothing, not even its
   * header.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetTotalNotebooks()) {
      oprot.writeFieldBegin(TOTAL_NOTEBOOKS_FIELD_DESC);
      oprot.writeI32(this.totalNotebooks);
      oprot.writeFieldEnd();
    }
    if (this.isSetTotalNotesByNotebook()) {
      oprot.writeFieldBegin(TOTAL_NOTES_BY_NOTEBOOK_FIELD_DESC);
      {
        // The header declares string keys, i32 values and the entry count before any entry. The
        // count comes from size(), which matches the loop below.
        oprot.writeMapBegin(new TMap(TType.STRING, TType.I32, this.totalNotesByNotebook.size()));
        for (Map.Entry<String, Integer> entry : this.totalNotesByNotebook.entrySet())
        {
          oprot.writeString(entry.getKey());
          // Each value is unboxed here, so a null count in a map given to setTotalNotesByNotebook
          // would throw.
          oprot.writeI32(entry.getValue());
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    if (this.isSetExperts()) {
      oprot.writeFieldBegin(EXPERTS_FIELD_DESC);
      {
        // Elements are declared as STRUCT. Each list element has write called on it, so none may
        // be null.
        oprot.writeListBegin(new TList(TType.STRUCT, this.experts.size()));
        for (UserProfile profile : this.experts)
        {
          profile.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (this.isSetMatchingNotebooks()) {
      oprot.writeFieldBegin(MATCHING_NOTEBOOKS_FIELD_DESC);
      {
        oprot.writeListBegin(new TList(TType.STRUCT, this.matchingNotebooks.size()));
        for (Notebook notebook : this.matchingNotebooks)
        {
          notebook.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    // The stop marker ends the reader's field loop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
