/*
 * Holds four optional yes/no flags, one per privilege level, and moves them to and from a Thrift
 * protocol stream. The flags are primitive booleans, so a separate set-mark array records which
 * ones have been assigned, and the setters, read, write and equals all consult it. write emits
 * only the assigned flags, and read marks each flag it decodes as assigned. equals treats an
 * unassigned flag as different from one assigned false.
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
 * Privileges the current user may not give on a notebook share.
 */
public class ShareRelationshipRestrictions implements TBase<ShareRelationshipRestrictions> {
  /**
   * Each descriptor pairs a wire name and type with a field id; read matches incoming fields by id
   * alone, so each id here must stay equal to the matching case label in read.
   */
  public static final TStruct STRUCT_DESC = new TStruct("ShareRelationshipRestrictions");
  public static final TField NO_SET_READ_NOTEBOOK_FIELD_DESC = new TField("noSetReadNotebook", TType.BOOL, (short)1);
  public static final TField NO_SET_READ_PLUS_ACTIVITY_FIELD_DESC = new TField("noSetReadPlusActivity", TType.BOOL, (short)2);
  public static final TField NO_SET_MODIFY_FIELD_DESC = new TField("noSetModify", TType.BOOL, (short)3);
  public static final TField NO_SET_FULL_ACCESS_FIELD_DESC = new TField("noSetFullAccess", TType.BOOL, (short)4);

  /**
   * A false value alone can't tell "not given" from "given as false"; the entry at the matching
   * index in __isset_vector makes that distinction for each of these four flags.
   */
  private boolean noSetReadNotebook;
  private boolean noSetReadPlusActivity;
  private boolean noSetModify;
  private boolean noSetFullAccess;

  /**
   * Indexes into __isset_vector, one per flag; the array length of 4 must cover the largest index,
   * 3, and must grow if a flag is added.
   */
  public static final int __NOSETREADNOTEBOOK_ISSET_ID = 0;
  public static final int __NOSETREADPLUSACTIVITY_ISSET_ID = 1;
  public static final int __NOSETMODIFY_ISSET_ID = 2;
  public static final int __NOSETFULLACCESS_ISSET_ID = 3;
  private boolean[] __isset_vector = new boolean[4];

  public ShareRelationshipRestrictions() {
  }

  public boolean isNoSetReadNotebook() {
    return this.noSetReadNotebook;
  }

  /**
   * The setter always marks the flag as set, so even setNoSetReadNotebook(false) causes field 1 to
   * be written with the value false.
   */
  public void setNoSetReadNotebook(boolean noSetReadNotebook) {
    this.noSetReadNotebook = noSetReadNotebook;
    setNoSetReadNotebookIsSet(true);
  }

  /** Returns true if field noSetReadNotebook is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSetReadNotebook() {
    return __isset_vector[__NOSETREADNOTEBOOK_ISSET_ID];
  }

  /**
   * Clearing the mark with false leaves the stored boolean as it was; write and equals then ignore
   * the flag, but isNoSetReadNotebook still returns the old value.
   */
  public void setNoSetReadNotebookIsSet(boolean value) {
    __isset_vector[__NOSETREADNOTEBOOK_ISSET_ID] = value;
  }

  public boolean isNoSetReadPlusActivity() {
    return this.noSetReadPlusActivity;
  }

  public void setNoSetReadPlusActivity(boolean noSetReadPlusActivity) {
    this.noSetReadPlusActivity = noSetReadPlusActivity;
    setNoSetReadPlusActivityIsSet(true);
  }

  /** Returns true if field noSetReadPlusActivity is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSetReadPlusActivity() {
    return __isset_vector[__NOSETREADPLUSACTIVITY_ISSET_ID];
  }

  public void setNoSetReadPlusActivityIsSet(boolean value) {
    __isset_vector[__NOSETREADPLUSACTIVITY_ISSET_ID] = value;
  }

  public boolean isNoSetModify() {
    return this.noSetModify;
  }

  public void setNoSetModify(boolean noSetModify) {
    this.noSetModify = noSetModify;
    setNoSetModifyIsSet(true);
  }

  /** Returns true if field noSetModify is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSetModify() {
    return __isset_vector[__NOSETMODIFY_ISSET_ID];
  }

  public void setNoSetModifyIsSet(boolean value) {
    __isset_vector[__NOSETMODIFY_ISSET_ID] = value;
  }

  public boolean isNoSetFullAccess() {
    return this.noSetFullAccess;
  }

  public void setNoSetFullAccess(boolean noSetFullAccess) {
    this.noSetFullAccess = noSetFullAccess;
    setNoSetFullAccessIsSet(true);
  }

  /** Returns true if field noSetFullAccess is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSetFullAccess() {
    return __isset_vector[__NOSETFULLACCESS_ISSET_ID];
  }

  public void setNoSetFullAccessIsSet(boolean value) {
    __isset_vector[__NOSETFULLACCESS_ISSET_ID] = value;
  }

  /**
   * Anything that is not a ShareRelationshipRestrictions, including null, compares unequal;
   * otherwise the typed overload decides.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ShareRelationshipRestrictions)
      return this.equals((ShareRelationshipRestrictions)that);
    return false;
  }

  public boolean equals(ShareRelationshipRestrictions that) {
    if (that == null)
      return false;

    boolean this_present_noSetReadNotebook = true && this.isSetNoSetReadNotebook();
    boolean that_present_noSetReadNotebook = true && that.isSetNoSetReadNotebook();
    // A flag is compared only if at least one side has set it; if just one side has, the objects
    // differ, and if both have, the values must match. Example: a new object and one after
    // setNoSetModify(false) both hold false in noSetModify, yet they compare unequal.
    if (this_present_noSetReadNotebook || that_present_noSetReadNotebook) {
      if (!(this_present_noSetReadNotebook && that_present_noSetReadNotebook))
        return false;
      if (this.noSetReadNotebook != that.noSetReadNotebook)
        return false;
    }

    boolean this_present_noSetReadPlusActivity = true && this.isSetNoSetReadPlusActivity();
    boolean that_present_noSetReadPlusActivity = true && that.isSetNoSetReadPlusActivity();
    if (this_present_noSetReadPlusActivity || that_present_noSetReadPlusActivity) {
      if (!(this_present_noSetReadPlusActivity && that_present_noSetReadPlusActivity))
        return false;
      if (this.noSetReadPlusActivity != that.noSetReadPlusActivity)
        return false;
    }

    boolean this_present_noSetModify = true && this.isSetNoSetModify();
    boolean that_present_noSetModify = true && that.isSetNoSetModify();
    if (this_present_noSetModify || that_present_noSetModify) {
      if (!(this_present_noSetModify && that_present_noSetModify))
        return false;
      if (this.noSetModify != that.noSetModify)
        return false;
    }

    boolean this_present_noSetFullAccess = true && this.isSetNoSetFullAccess();
    boolean that_present_noSetFullAccess = true && that.isSetNoSetFullAccess();
    if (this_present_noSetFullAccess || that_present_noSetFullAccess) {
      if (!(this_present_noSetFullAccess && that_present_noSetFullAccess))
        return false;
      if (this.noSetFullAccess != that.noSetFullAccess)
        return false;
    }

    // Reached only when every flag agrees in both presence and value, so two freshly built objects
    // are equal.
    return true;
  }

  /**
   * Every instance hashes to 0, which stays consistent with equals whatever the set marks are.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields in whatever order they arrive until the STOP marker. Marks already set before the
   * call stay set if the stream omits that field, so reading into a reused object can keep its old
   * flags.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // STOP ends the struct; the test comes before the switch, since a STOP marker carries no
      // usable id.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // NO_SET_READ_NOTEBOOK
          // A field with the right id but a type other than BOOL is skipped rather than read, and
          // the flag and its mark stay untouched.
          if (field.type == TType.BOOL) {
            this.noSetReadNotebook = iprot.readBool();
            setNoSetReadNotebookIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // NO_SET_READ_PLUS_ACTIVITY
          if (field.type == TType.BOOL) {
            this.noSetReadPlusActivity = iprot.readBool();
            setNoSetReadPlusActivityIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // NO_SET_MODIFY
          if (field.type == TType.BOOL) {
            this.noSetModify = iprot.readBool();
            setNoSetModifyIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // NO_SET_FULL_ACCESS
          if (field.type == TType.BOOL) {
            this.noSetFullAccess = iprot.readBool();
            setNoSetFullAccessIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids this class doesn't know are skipped whole, so a stream that carries extra fields
        // still decodes.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // readFieldEnd pairs with readFieldBegin for every field, whether it was read or skipped.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // Runs after the whole struct is consumed; its body checks nothing, so it never throws here.
    validate();
  }

  /**
   * Writes the set flags in id order 1 to 4 and then the STOP marker that read waits for. A flag
   * whose mark is clear is left out entirely, so the reader sees it as never set.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetNoSetReadNotebook()) {
      oprot.writeFieldBegin(NO_SET_READ_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.noSetReadNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetReadPlusActivity()) {
      oprot.writeFieldBegin(NO_SET_READ_PLUS_ACTIVITY_FIELD_DESC);
      oprot.writeBool(this.noSetReadPlusActivity);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetModify()) {
      oprot.writeFieldBegin(NO_SET_MODIFY_FIELD_DESC);
      oprot.writeBool(this.noSetModify);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetFullAccess()) {
      oprot.writeFieldBegin(NO_SET_FULL_ACCESS_FIELD_DESC);
      oprot.writeBool(this.noSetFullAccess);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
