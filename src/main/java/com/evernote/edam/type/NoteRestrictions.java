/*
 * Holds five optional boolean restrictions for a note and moves them to and from a Thrift protocol
 * stream. Each primitive flag has a matching entry in a presence array, so a field that was never
 * assigned is told apart from one assigned false. Setters mark a field present, write emits only
 * present fields in field-id order, and read sets the value and its presence together for each
 * field it finds. Equality first checks that presence matches, then compares values only where
 * both sides hold the field.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * What the current user may not do with a note.
 */
public class NoteRestrictions implements TBase<NoteRestrictions> {
  /**
   * Struct name that write passes to writeStructBegin at the start of every serialized instance.
   */
  public static final TStruct STRUCT_DESC = new TStruct("NoteRestrictions");

  /**
   * Each descriptor pairs a wire name with a type and a numeric id. The case labels in read
   * dispatch on these same ids 1 to 5, so changing an id here without changing the matching case
   * breaks round trips.
   */
  public static final TField NO_UPDATE_TITLE_FIELD_DESC = new TField("noUpdateTitle", TType.BOOL, (short) 1);
  public static final TField NO_UPDATE_CONTENT_FIELD_DESC = new TField("noUpdateContent", TType.BOOL, (short) 2);
  public static final TField NO_EMAIL_FIELD_DESC = new TField("noEmail", TType.BOOL, (short) 3);
  public static final TField NO_SHARE_FIELD_DESC = new TField("noShare", TType.BOOL, (short) 4);
  public static final TField NO_SHARE_PUBLICLY_FIELD_DESC = new TField("noSharePublicly", TType.BOOL, (short) 5);

  /**
   * Raw values, meaningful only while their presence entry is true; clearing presence leaves the
   * old value in place.
   */
  private boolean noUpdateTitle;
  private boolean noUpdateContent;
  private boolean noEmail;
  private boolean noShare;
  private boolean noSharePublicly;

  // isset id assignments
  private static final int __NOUPDATETITLE_ISSET_ID = 0;
  private static final int __NOUPDATECONTENT_ISSET_ID = 1;
  private static final int __NOEMAIL_ISSET_ID = 2;
  private static final int __NOSHARE_ISSET_ID = 3;
  private static final int __NOSHAREPUBLICLY_ISSET_ID = 4;
  /**
   * One presence flag per boolean field, indexed by the constants above. A new field needs a new
   * index and a longer array, or its index would run past the end.
   */
  private boolean[] __isset_vector = new boolean[5];

  public NoteRestrictions() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public NoteRestrictions(NoteRestrictions other) {
    // Presence flags are copied first so the copy reports the same fields as set; the values below
    // are copied whether or not they are marked present.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.noUpdateTitle = other.noUpdateTitle;
    this.noUpdateContent = other.noUpdateContent;
    this.noEmail = other.noEmail;
    this.noShare = other.noShare;
    this.noSharePublicly = other.noSharePublicly;
  }

  public boolean isNoUpdateTitle() {
    return this.noUpdateTitle;
  }

  /**
   * Assigning any value, including false, marks the field present, so write and equals will then
   * take it into account.
   */
  public void setNoUpdateTitle(boolean noUpdateTitle) {
    this.noUpdateTitle = noUpdateTitle;
    setNoUpdateTitleIsSet(true);
  }

  /** Returns true if field noUpdateTitle is set (has been assigned a value) and false otherwise */
  public boolean isSetNoUpdateTitle() {
    return __isset_vector[__NOUPDATETITLE_ISSET_ID];
  }

  /**
   * Passing false only hides the value from write and equals. The stored boolean is kept and shows
   * again if presence is set back to true.
   */
  public void setNoUpdateTitleIsSet(boolean value) {
    __isset_vector[__NOUPDATETITLE_ISSET_ID] = value;
  }

  public boolean isNoUpdateContent() {
    return this.noUpdateContent;
  }

  public void setNoUpdateContent(boolean noUpdateContent) {
    this.noUpdateContent = noUpdateContent;
    setNoUpdateContentIsSet(true);
  }

  /** Returns true if field noUpdateContent is set (has been assigned a value) and false otherwise */
  public boolean isSetNoUpdateContent() {
    return __isset_vector[__NOUPDATECONTENT_ISSET_ID];
  }

  public void setNoUpdateContentIsSet(boolean value) {
    __isset_vector[__NOUPDATECONTENT_ISSET_ID] = value;
  }

  public boolean isNoEmail() {
    return this.noEmail;
  }

  public void setNoEmail(boolean noEmail) {
    this.noEmail = noEmail;
    setNoEmailIsSet(true);
  }

  /** Returns true if field noEmail is set (has been assigned a value) and false otherwise */
  public boolean isSetNoEmail() {
    return __isset_vector[__NOEMAIL_ISSET_ID];
  }

  public void setNoEmailIsSet(boolean value) {
    __isset_vector[__NOEMAIL_ISSET_ID] = value;
  }

  public boolean isNoShare() {
    return this.noShare;
  }

  public void setNoShare(boolean noShare) {
    this.noShare = noShare;
    setNoShareIsSet(true);
  }

  /** Returns true if field noShare is set (has been assigned a value) and false otherwise */
  public boolean isSetNoShare() {
    return __isset_vector[__NOSHARE_ISSET_ID];
  }

  public void setNoShareIsSet(boolean value) {
    __isset_vector[__NOSHARE_ISSET_ID] = value;
  }

  public boolean isNoSharePublicly() {
    return this.noSharePublicly;
  }

  public void setNoSharePublicly(boolean noSharePublicly) {
    this.noSharePublicly = noSharePublicly;
    setNoSharePubliclyIsSet(true);
  }

  /** Returns true if field noSharePublicly is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSharePublicly() {
    return __isset_vector[__NOSHAREPUBLICLY_ISSET_ID];
  }

  public void setNoSharePubliclyIsSet(boolean value) {
    __isset_vector[__NOSHAREPUBLICLY_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof NoteRestrictions)
      return this.equals((NoteRestrictions) that);
    return false;
  }

  /**
   * For each field, presence must match on both sides before values are compared, and fields
   * absent on both sides are skipped. Example: an instance with noEmail set to false and one with
   * noEmail never set are unequal. Two instances whose noEmail was cleared through
   * setNoEmailIsSet(false) are equal even if their stored values differ.
   */
  public boolean equals(NoteRestrictions that) {
    if (that == null)
      return false;

    boolean this_present_noUpdateTitle = this.isSetNoUpdateTitle();
    boolean that_present_noUpdateTitle = that.isSetNoUpdateTitle();
    if (this_present_noUpdateTitle || that_present_noUpdateTitle) {
      if (!(this_present_noUpdateTitle && that_present_noUpdateTitle))
        return false;
      if (this.noUpdateTitle != that.noUpdateTitle)
        return false;
    }

    boolean this_present_noUpdateContent = this.isSetNoUpdateContent();
    boolean that_present_noUpdateContent = that.isSetNoUpdateContent();
    if (this_present_noUpdateContent || that_present_noUpdateContent) {
      if (!(this_present_noUpdateContent && that_present_noUpdateContent))
        return false;
      if (this.noUpdateContent != that.noUpdateContent)
        return false;
    }

    boolean this_present_noEmail = this.isSetNoEmail();
    boolean that_present_noEmail = that.isSetNoEmail();
    if (this_present_noEmail || that_present_noEmail) {
      if (!(this_present_noEmail && that_present_noEmail))
        return false;
      if (this.noEmail != that.noEmail)
        return false;
    }

    boolean this_present_noShare = this.isSetNoShare();
    boolean that_present_noShare = that.isSetNoShare();
    if (this_present_noShare || that_present_noShare) {
      if (!(this_present_noShare && that_present_noShare))
        return false;
      if (this.noShare != that.noShare)
        return false;
    }

    boolean this_present_noSharePublicly = this.isSetNoSharePublicly();
    boolean that_present_noSharePublicly = that.isSetNoSharePublicly();
    if (this_present_noSharePublicly || that_present_noSharePublicly) {
      if (!(this_present_noSharePublicly && that_present_noSharePublicly))
        return false;
      if (this.noSharePublicly != that.noSharePublicly)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same value for every instance, which stays consistent with equals whatever the
    // fields hold.
    return 0;
  }

  /**
   * Reads fields in whatever order they arrive until a STOP marker. Values already held but
   * missing from the stream are left as they were, so read into a fresh instance to get only the
   * stream's contents.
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
      switch (field.id) {
        case 1: // NO_UPDATE_TITLE
          // A known id with an unexpected wire type is skipped rather than rejected, and that
          // field's value and presence stay unchanged.
          if (field.type == TType.BOOL) {
            this.noUpdateTitle = iprot.readBool();
            setNoUpdateTitleIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // NO_UPDATE_CONTENT
          if (field.type == TType.BOOL) {
            this.noUpdateContent = iprot.readBool();
            setNoUpdateContentIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // NO_EMAIL
          if (field.type == TType.BOOL) {
            this.noEmail = iprot.readBool();
            setNoEmailIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // NO_SHARE
          if (field.type == TType.BOOL) {
            this.noShare = iprot.readBool();
            setNoShareIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // NO_SHARE_PUBLICLY
          if (field.type == TType.BOOL) {
            this.noSharePublicly = iprot.readBool();
            setNoSharePubliclyIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids this class does not define are skipped by type, so a stream carrying extra fields
        // still reads.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Emits only present fields, in ascending id order, then a STOP marker that read relies on to
   * end its loop. An instance with no flags set writes just the struct framing and STOP.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetNoUpdateTitle()) {
      oprot.writeFieldBegin(NO_UPDATE_TITLE_FIELD_DESC);
      oprot.writeBool(this.noUpdateTitle);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateContent()) {
      oprot.writeFieldBegin(NO_UPDATE_CONTENT_FIELD_DESC);
      oprot.writeBool(this.noUpdateContent);
      oprot.writeFieldEnd();
    }
    if (isSetNoEmail()) {
      oprot.writeFieldBegin(NO_EMAIL_FIELD_DESC);
      oprot.writeBool(this.noEmail);
      oprot.writeFieldEnd();
    }
    if (isSetNoShare()) {
      oprot.writeFieldBegin(NO_SHARE_FIELD_DESC);
      oprot.writeBool(this.noShare);
      oprot.writeFieldEnd();
    }
    if (isSetNoSharePublicly()) {
      oprot.writeFieldBegin(NO_SHARE_PUBLICLY_FIELD_DESC);
      oprot.writeBool(this.noSharePublicly);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
