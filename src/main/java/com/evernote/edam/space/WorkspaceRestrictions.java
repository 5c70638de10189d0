/*
 * Holds six boolean restriction flags for a workspace and converts them to and from a Thrift
 * protocol. For each flag it records, separately from its true/false value, whether the flag has
 * been given a value. Each setter, and each field decoded by read, stores the value and marks the
 * flag's slot in __isset_vector. write emits only the marked flags. equals treats a flag as
 * matching only when it is unmarked on both sides, or marked on both sides with the same value. So
 * an unset flag reads as false through its getter, yet write leaves it out and equals counts it as
 * different from an explicit false.
 */
package com.evernote.edam.space;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class WorkspaceRestrictions implements TBase<WorkspaceRestrictions>  {
  public static final TStruct STRUCT_DESC = new TStruct("WorkspaceRestrictions");

  /**
   * The field ids are 1, 3, 6, 7, 8 and 9, which are not consecutive. read matches on these
   * numbers and write uses these descriptors, so changing an id means changing both places, or the
   * two sides of the wire format will disagree.
   */
  public static final TField NO_UPDATE_NAME_FIELD_DESC = new TField("noUpdateName", TType.BOOL, (short)1);
  public static final TField NO_CREATE_NOTEBOOKS_FIELD_DESC = new TField("noCreateNotebooks", TType.BOOL, (short)3);
  public static final TField NO_MANAGE_SHARES_FIELD_DESC = new TField("noManageShares", TType.BOOL, (short)6);
  public static final TField NO_CAN_MOVE_NOTEBOOK_FIELD_DESC = new TField("noCanMoveNotebook", TType.BOOL, (short)7);
  public static final TField NO_UPDATE_TYPE_FIELD_DESC = new TField("noUpdateType", TType.BOOL, (short)8);
  public static final TField NO_UPDATE_DESCRIPTION_FIELD_DESC = new TField("noUpdateDescription", TType.BOOL, (short)9);

  /**
   * These primitive flags start as false. Whether a flag was actually given a value is tracked in
   * __isset_vector, not here.
   */
  private boolean noUpdateName;
  private boolean noCreateNotebooks;
  private boolean noManageShares;
  private boolean noCanMoveNotebook;
  private boolean noUpdateType;
  private boolean noUpdateDescription;

  /**
   * Has one slot per flag, indexed by the __..._ISSET_ID constants below. Its length of 6 must
   * equal the number of flags. A new flag needs a new index and a longer array, or marking it
   * throws ArrayIndexOutOfBoundsException.
   */
  private boolean[] __isset_vector = new boolean[6];
  public static final int __NOUPDATENAME_ISSET_ID = 0;
  public static final int __NOCREATENOTEBOOKS_ISSET_ID = 1;
  public static final int __NOMANAGESHARES_ISSET_ID = 2;
  public static final int __NOCANMOVENOTEBOOK_ISSET_ID = 3;
  public static final int __NOUPDATETYPE_ISSET_ID = 4;
  public static final int __NOUPDATEDESCRIPTION_ISSET_ID = 5;

  public boolean isSetNoUpdateName() {
    return __isset_vector[__NOUPDATENAME_ISSET_ID];
  }

  /**
   * Passing false leaves the stored boolean as it is, but write and equals then treat the flag as
   * absent.
   */
  public void setNoUpdateNameIsSet(boolean value) {
    __isset_vector[__NOUPDATENAME_ISSET_ID] = value;
  }

  public boolean isSetNoCreateNotebooks() {
    return __isset_vector[__NOCREATENOTEBOOKS_ISSET_ID];
  }

  public void setNoCreateNotebooksIsSet(boolean value) {
    __isset_vector[__NOCREATENOTEBOOKS_ISSET_ID] = value;
  }

  public boolean isSetNoManageShares() {
    return __isset_vector[__NOMANAGESHARES_ISSET_ID];
  }

  public void setNoManageSharesIsSet(boolean value) {
    __isset_vector[__NOMANAGESHARES_ISSET_ID] = value;
  }

  public boolean isSetNoCanMoveNotebook() {
    return __isset_vector[__NOCANMOVENOTEBOOK_ISSET_ID];
  }

  public void setNoCanMoveNotebookIsSet(boolean value) {
    __isset_vector[__NOCANMOVENOTEBOOK_ISSET_ID] = value;
  }

  public boolean isSetNoUpdateType() {
    return __isset_vector[__NOUPDATETYPE_ISSET_ID];
  }

  public void setNoUpdateTypeIsSet(boolean value) {
    __isset_vector[__NOUPDATETYPE_ISSET_ID] = value;
  }

  public boolean isSetNoUpdateDescription() {
    return __isset_vector[__NOUPDATEDESCRIPTION_ISSET_ID];
  }

  public void setNoUpdateDescriptionIsSet(boolean value) {
    __isset_vector[__NOUPDATEDESCRIPTION_ISSET_ID] = value;
  }

  public boolean isNoUpdateName() {
    return this.noUpdateName;
  }
  
  /**
   * Setting a flag also marks it present. So even setNoUpdateName(false) makes write emit field 1
   * and makes equals tell this instance apart from an untouched one.
   */
  public void setNoUpdateName(boolean noUpdateName) {
    this.noUpdateName = noUpdateName;
    setNoUpdateNameIsSet(true);
  }

  public boolean isNoCreateNotebooks() {
    return this.noCreateNotebooks;
  }
  
  public void setNoCreateNotebooks(boolean noCreateNotebooks) {
    this.noCreateNotebooks = noCreateNotebooks;
    setNoCreateNotebooksIsSet(true);
  }

  public boolean isNoManageShares() {
    return this.noManageShares;
  }
  
  public void setNoManageShares(boolean noManageShares) {
    this.noManageShares = noManageShares;
    setNoManageSharesIsSet(true);
  }

  public boolean isNoCanMoveNotebook() {
    return this.noCanMoveNotebook;
  }
  
  public void setNoCanMoveNotebook(boolean noCanMoveNotebook) {
    this.noCanMoveNotebook = noCanMoveNotebook;
    setNoCanMoveNotebookIsSet(true);
  }

  public boolean isNoUpdateType() {
    return this.noUpdateType;
  }
  
  public void setNoUpdateType(boolean noUpdateType) {
    this.noUpdateType = noUpdateType;
    setNoUpdateTypeIsSet(true);
  }

  public boolean isNoUpdateDescription() {
    return this.noUpdateDescription;
  }
  
  public void setNoUpdateDescription(boolean noUpdateDescription) {
    this.noUpdateDescription = noUpdateDescription;
    setNoUpdateDescriptionIsSet(true);
  }

  /**
   * All six flags start unmarked, so write on a fresh instance emits an empty struct with only the
   * STOP marker.
   */
  public WorkspaceRestrictions() {
  }

  /**
   * Reads fields in whatever order they arrive until the STOP marker. A known id with a type other
   * than BOOL is skipped, and so is any unknown id, so input with extra fields still decodes. A
   * flag missing from the input keeps its current value and mark, so reading into a reused
   * instance does not reset earlier flags.
   */
  public void read(TProtocol iprot) throws TException {
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) { 
        break;
      }
      switch (__field.id)
      {
        // For example, id 1 with type BOOL sets noUpdateName and marks slot 0. Id 1 with type I32
        // is skipped, and noUpdateName keeps whatever value and mark it had before.
        case 1:
          if (__field.type == TType.BOOL) {
            this.noUpdateName = iprot.readBool();
            setNoUpdateNameIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          if (__field.type == TType.BOOL) {
            this.noCreateNotebooks = iprot.readBool();
            setNoCreateNotebooksIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 6:
          if (__field.type == TType.BOOL) {
            this.noManageShares = iprot.readBool();
            setNoManageSharesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 7:
          if (__field.type == TType.BOOL) {
            this.noCanMoveNotebook = iprot.readBool();
            setNoCanMoveNotebookIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 8:
          if (__field.type == TType.BOOL) {
            this.noUpdateType = iprot.readBool();
            setNoUpdateTypeIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 9:
          if (__field.type == TType.BOOL) {
            this.noUpdateDescription = iprot.readBool();
            setNoUpdateDescriptionIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        // Skipping consumes the whole value of an unknown field, so the next readFieldBegin starts
        // at the following field header.
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      // Runs after every field except STOP, including skipped ones, so the protocol stays in step
      // with the field structure.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Writes the marked flags in ascending id order, then the STOP marker that read relies on to end
   * its loop. A flag that was never set is not written at all.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetNoUpdateName()) {
      oprot.writeFieldBegin(NO_UPDATE_NAME_FIELD_DESC);
      oprot.writeBool(this.noUpdateName);
      oprot.writeFieldEnd();
    }
    if (isSetNoCreateNotebooks()) {
      oprot.writeFieldBegin(NO_CREATE_NOTEBOOKS_FIELD_DESC);
      oprot.writeBool(this.noCreateNotebooks);
      oprot.writeFieldEnd();
    }
    if (isSetNoManageShares()) {
      oprot.writeFieldBegin(NO_MANAGE_SHARES_FIELD_DESC);
      oprot.writeBool(this.noManageShares);
      oprot.writeFieldEnd();
    }
    if (isSetNoCanMoveNotebook()) {
      oprot.writeFieldBegin(NO_CAN_MOVE_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.noCanMoveNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateType()) {
      oprot.writeFieldBegin(NO_UPDATE_TYPE_FIELD_DESC);
      oprot.writeBool(this.noUpdateType);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateDescription()) {
      oprot.writeFieldBegin(NO_UPDATE_DESCRIPTION_FIELD_DESC);
      oprot.writeBool(this.noUpdateDescription);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * For example, an instance where only setNoUpdateName(false) was called is not equal to a fresh
   * instance, because one side is marked and the other is not. Two fresh instances are equal. The
   * instanceof check also returns false for null.
   */
  public boolean equals(Object other)
  {
    if(!(other instanceof WorkspaceRestrictions)) {
      return false;
    }
    if(this == other) {
      return true;
    }
    WorkspaceRestrictions _that = (WorkspaceRestrictions)other;
    boolean present_noUpdateName = true && isSetNoUpdateName();
    boolean present__that_noUpdateName = true && _that.isSetNoUpdateName();
    // If the flag is present on only one side, the objects are unequal. If it is present on both,
    // the booleans must match. If it is absent on both, the stored booleans are not compared.
    if(present_noUpdateName || present__that_noUpdateName) {
      if(!(present_noUpdateName && present__that_noUpdateName)) {
        return false;
      }
      if(noUpdateName != _that.noUpdateName) {
        return false;
      }
    }
    boolean present_noCreateNotebooks = true && isSetNoCreateNotebooks();
    boolean present__that_noCreateNotebooks = true && _that.isSetNoCreateNotebooks();
    if(present_noCreateNotebooks || present__that_noCreateNotebooks) {
      if(!(present_noCreateNotebooks && present__that_noCreateNotebooks)) {
        return false;
      }
      if(noCreateNotebooks != _that.noCreateNotebooks) {
        return false;
      }
    }
    boolean present_noManageShares = true && isSetNoManageShares();
    boolean present__that_noManageShares = true && _that.isSetNoManageShares();
    if(present_noManageShares || present__that_noManageShares) {
      if(!(present_noManageShares && present__that_noManageShares)) {
        return false;
      }
      if(noManageShares != _that.noManageShares) {
        return false;
      }
    }
    boolean present_noCanMoveNotebook = true && isSetNoCanMoveNotebook();
    boolean present__that_noCanMoveNotebook = true && _that.isSetNoCanMoveNotebook();
    if(present_noCanMoveNotebook || present__that_noCanMoveNotebook) {
      if(!(present_noCanMoveNotebook && present__that_noCanMoveNotebook)) {
        return false;
      }
      if(noCanMoveNotebook != _that.noCanMoveNotebook) {
        return false;
      }
    }
    boolean present_noUpdateType = true && isSetNoUpdateType();
    boolean present__that_noUpdateType = true && _that.isSetNoUpdateType();
    if(present_noUpdateType || present__that_noUpdateType) {
      if(!(present_noUpdateType && present__that_noUpdateType)) {
        return false;
      }
      if(noUpdateType != _that.noUpdateType) {
        return false;
      }
    }
    boolean present_noUpdateDescription = true && isSetNoUpdateDescription();
    boolean present__that_noUpdateDescription = true && _that.isSetNoUpdateDescription();
    if(present_noUpdateDescription || present__that_noUpdateDescription) {
      if(!(present_noUpdateDescription && present__that_noUpdateDescription)) {
        return false;
      }
      if(noUpdateDescription != _that.noUpdateDescription) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns 0 for every instance. This stays consistent with equals, because equal objects always
   * get the same hash, but every instance lands in the same hash bucket.
   */
  @Override
  public int hashCode() {
    return 0;
  }

}
