/*
 * Carries two optional strings, an authentication token and a note GUID, and converts them to and
 * from a Thrift protocol. A field counts as present exactly when it is non-null: the isSet methods
 * test for null, and setXIsSet(false) clears the value to null. write emits only non-null fields,
 * and equals compares presence first, then string content.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class AuthNoteForRtesRequest implements TBase<AuthNoteForRtesRequest>  {
  public static final TStruct STRUCT_DESC = new TStruct("AuthNoteForRtesRequest");

  public static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  public static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short)2);

  private String authenticationToken;
  private String noteGuid;

  public String getAuthenticationToken() {
    return this.authenticationToken;
  }
  
  /**
   * Passing null makes the field count as unset, so write leaves it out and equals treats it as
   * absent.
   */
  public void setAuthenticationToken(String authenticationToken) {
    this.authenticationToken = authenticationToken;
  }
  
  /**
   * Only false has any effect here. True does not bring back a value that was cleared.
   */
  public void setAuthenticationTokenIsSet(boolean value) {
    if (!value) {
      this.authenticationToken = null;
    }
  }

  public String getNoteGuid() {
    return this.noteGuid;
  }
  
  public void setNoteGuid(String noteGuid) {
    this.noteGuid = noteGuid;
  }
  
  public void setNoteGuidIsSet(boolean value) {
    if (!value) {
      this.noteGuid = null;
    }
  }


  public AuthNoteForRtesRequest() {
  }

  /**
   * Copies the string references from fields. A null source field leaves the new one null as well.
   * Passing a null fields argument throws NullPointerException.
   */
  public AuthNoteForRtesRequest(AuthNoteForRtesRequest fields) {
    if (fields.isSetAuthenticationToken()) {
      this.authenticationToken = fields.authenticationToken;
    }
    if (fields.isSetNoteGuid()) {
      this.noteGuid = fields.noteGuid;
    }
  }

  public boolean isSetAuthenticationToken() {
    return this.authenticationToken != null;
  }
  
  public boolean isSetNoteGuid() {
    return this.noteGuid != null;
  }


  /**
   * Reads until the STOP marker. Ids 1 and 2 with STRING type fill the token and the GUID, and
   * anything else is skipped. A field missing from the input keeps its current value.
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
      switch (field.id)
      {
        case 1:
          if (field.type == TType.STRING) {
            this.authenticationToken = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            this.noteGuid = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * A null field is left out entirely, so a reader sees it as absent. The STOP marker then ends
   * the struct.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.authenticationToken != null) {
      if (isSetAuthenticationToken()) {
        oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
        oprot.writeString(this.authenticationToken);
        oprot.writeFieldEnd();
      }
    }
    if (this.noteGuid != null) {
      if (isSetNoteGuid()) {
        oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
        oprot.writeString(this.noteGuid);
        oprot.writeFieldEnd();
      }
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }


  /**
   * Compares strings by their contents, so two distinct String objects with the same characters
   * match. A value on one side and null on the other makes the objects unequal.
   */
  public boolean equals(Object other)
  {
    if (!(other instanceof AuthNoteForRtesRequest)) {
      return false;
    }
    if(this == other) {
      return true;
    }
    AuthNoteForRtesRequest _that = (AuthNoteForRtesRequest)other;
    boolean present_authenticationToken = true && isSetAuthenticationToken();
    boolean present__that_authenticationToken = true && _that.isSetAuthenticationToken();
    if(present_authenticationToken || present__that_authenticationToken) {
      if(!(present_authenticationToken && present__that_authenticationToken)) {
        return false;
      }
      if(!this.authenticationToken.equals(_that.authenticationToken)) {
        return false;
      }
    }
    boolean present_noteGuid = true && isSetNoteGuid();
    boolean present__that_noteGuid = true && _that.isSetNoteGuid();
    if(present_noteGuid || present__that_noteGuid) {
      if(!(present_noteGuid && present__that_noteGuid)) {
        return false;
      }
      if(!this.noteGuid.equals(_that.noteGuid)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns a constant 0, which stays consistent with equals for every pair of instances.
   */
  @Override
  public int hashCode() {
    return 0;
  }

}
