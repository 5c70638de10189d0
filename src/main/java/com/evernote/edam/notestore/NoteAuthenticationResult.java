/*
 * Carries an authentication token string, a shared notebook global id string and a NoteAccessType,
 * and moves them to and from a Thrift protocol as a struct with field ids 1 to 3. All three fields
 * use null to mean unset, so there is no flag array. read decodes whichever fields arrive, write
 * emits only the non-null ones in id order, and equals treats an unset field as matching only
 * another unset field.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class NoteAuthenticationResult implements TBase<NoteAuthenticationResult>   {
  public static final TStruct STRUCT_DESC = new TStruct("NoteAuthenticationResult");
  public static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  public static final TField SHARED_NOTEBOOK_GLOBAL_ID_FIELD_DESC = new TField("sharedNotebookGlobalId", TType.STRING, (short)2);
  /**
   * The access type goes on the wire as an I32 holding the enum's numeric value, not its name.
   */
  public static final TField NOTE_ACCESS_TYPE_FIELD_DESC = new TField("noteAccessType", TType.I32, (short)3);

  private String authenticationToken;
  private String sharedNotebookGlobalId;
  private NoteAccessType noteAccessType;

  public String getAuthenticationToken() {
    return this.authenticationToken;
  }

  /**
   * Passing null here unsets the field, which makes write omit it.
   */
  public void setAuthenticationToken(String authenticationToken) {
    this.authenticationToken = authenticationToken;
  }

  /** Returns true if field authenticationToken is set (has been assigned a value) and false otherwise */
  public boolean isSetAuthenticationToken() {
    return this.authenticationToken != null;
  }

  /**
   * Only false changes anything; true cannot supply a value, so a setter must be called to make
   * the field present.
   */
  public void setAuthenticationTokenIsSet(boolean value) {
    if (!value) {
      this.authenticationToken = null;
    }
  }

  public String getSharedNotebookGlobalId() {
    return this.sharedNotebookGlobalId;
  }

  public void setSharedNotebookGlobalId(String sharedNotebookGlobalId) {
    this.sharedNotebookGlobalId = sharedNotebookGlobalId;
  }

  /** Returns true if field sharedNotebookGlobalId is set (has been assigned a value) and false otherwise */
  public boolean isSetSharedNotebookGlobalId() {
    return this.sharedNotebookGlobalId != null;
  }

  public void setSharedNotebookGlobalIdIsSet(boolean value) {
    if (!value) {
      this.sharedNotebookGlobalId = null;
    }
  }

  public NoteAccessType getNoteAccessType() {
    return this.noteAccessType;
  }

  /**
   * A null argument clears the field the same way setNoteAccessTypeIsSet(false) does.
   */
  public void setNoteAccessType(NoteAccessType noteAccessType) {
    this.noteAccessType = noteAccessType;
  }

  /** Returns true if field noteAccessType is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteAccessType() {
    return this.noteAccessType != null;
  }

  public void setNoteAccessTypeIsSet(boolean value) {
    if (!value) {
      this.noteAccessType = null;
    }
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // Reading stops at the STOP marker; fields missing from the stream keep whatever value the
      // object already held.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1:
          if (field.type == TType.STRING) {
            this.authenticationToken = iprot.readString();
          } else { 
            // A wrong wire type for a known id is skipped, leaving the field unchanged.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            this.sharedNotebookGlobalId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            // The I32 is mapped back to the enum through findByValue; should that yield null, the
            // field reads as unset and a later write leaves it out.
            this.noteAccessType = NoteAccessType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown field ids are consumed and ignored so the reader stays in step with the
          // stream.
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    // Only non-null fields are written, so an object with all three fields null serializes as an
    // empty struct followed by the stop marker.
    if (isSetAuthenticationToken()) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (isSetSharedNotebookGlobalId()) {
      oprot.writeFieldBegin(SHARED_NOTEBOOK_GLOBAL_ID_FIELD_DESC);
      oprot.writeString(this.sharedNotebookGlobalId);
      oprot.writeFieldEnd();
    }
    if (isSetNoteAccessType()) {
      oprot.writeFieldBegin(NOTE_ACCESS_TYPE_FIELD_DESC);
      // getValue turns the enum back into the integer that read expects under id 3.
      oprot.writeI32(this.noteAccessType.getValue());
      oprot.writeFieldEnd();
    }
    // The stop marker ends the field list that read loops over.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public boolean equals(Object _that) {
    if (_that == null) {
      return false;
    }
    if (this == _that) {
      return true;
    }
    if (!(_that instanceof NoteAuthenticationResult)) {
      return false;
    }
    NoteAuthenticationResult that = (NoteAuthenticationResult)_that;

    // A field counts as equal when both sides are null or both hold equal values; for example, a
    // token set on one side and null on the other returns false.
    if (!(this.isSetAuthenticationToken() || that.isSetAuthenticationToken())) {
      if (this.isSetAuthenticationToken() || that.isSetAuthenticationToken()) {
        return false;
      }
    } else {
      if (!(this.isSetAuthenticationToken() && that.isSetAuthenticationToken())) {
        return false;
      }
      if (!(this.authenticationToken.equals(that.authenticationToken))) {
        return false;
      }
    }

    if (!(this.isSetSharedNotebookGlobalId() || that.isSetSharedNotebookGlobalId())) {
      if (this.isSetSharedNotebookGlobalId() || that.isSetSharedNotebookGlobalId()) {
        return false;
      }
    } else {
      if (!(this.isSetSharedNotebookGlobalId() && that.isSetSharedNotebookGlobalId())) {
        return false;
      }
      if (!(this.sharedNotebookGlobalId.equals(that.sharedNotebookGlobalId))) {
        return false;
      }
    }

    if (!(this.isSetNoteAccessType() || that.isSetNoteAccessType())) {
      if (this.isSetNoteAccessType() || that.isSetNoteAccessType()) {
        return false;
      }
    } else {
      if (!(this.isSetNoteAccessType() && that.isSetNoteAccessType())) {
        return false;
      }
      // Enum constants compare by identity through equals.
      if (!(this.noteAccessType.equals(that.noteAccessType))) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to the same constant, which keeps hashCode consistent with equals.
    return 0;
  }

}
