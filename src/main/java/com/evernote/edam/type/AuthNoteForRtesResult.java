/*
 * Carries six optional values (two enum codes, two strings and two ints) as a Thrift struct:
 * read() fills it from a TProtocol stream, and write() sends it to one. An object field counts as
 * set when it is non-null. The two int fields cannot be null, so they keep their set state in a
 * two-slot boolean array indexed by the __*_ISSET_ID constants. The isSet methods control the
 * rest: write() sends only set fields, equals() treats an unset field as different from any set
 * one, and the copy constructor copies the set fields and the flags. read() resets nothing first,
 * so fields absent from the stream keep whatever the object held before.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class AuthNoteForRtesResult implements TBase<AuthNoteForRtesResult>  {
  /**
   * These are the slots in __isset_vector for the two int fields; the array length of 2 has to
   * match the number of these ids.
   */
  public static final int __CLIENTUSERID_ISSET_ID = 0;
  public static final int __OWNERUSERID_ISSET_ID = 1;
  public static final TStruct STRUCT_DESC = new TStruct("AuthNoteForRtesResult");
  /**
   * The numeric ids 1 to 6 are what read() switches on and what write() puts on the wire; data
   * arriving under any other id falls into read()'s default branch and is skipped.
   */
  public static final TField AUTH_NOTE_PERMISSION_FIELD_DESC = new TField("authNotePermission", TType.I32, (short)1);
  public static final TField AUTH_NOTE_SCENE_FIELD_DESC = new TField("authNoteScene", TType.I32, (short)2);
  public static final TField NOTE_AUTH_TOKEN_FIELD_DESC = new TField("noteAuthToken", TType.STRING, (short)3);
  public static final TField CLIENT_USER_ID_FIELD_DESC = new TField("clientUserId", TType.I32, (short)4);
  public static final TField OWNER_USER_ID_FIELD_DESC = new TField("ownerUserId", TType.I32, (short)5);
  public static final TField CONSUMER_KEY_FIELD_DESC = new TField("consumerKey", TType.STRING, (short)6);

  /**
   * Set flags exist only for clientUserId (slot 0) and ownerUserId (slot 1), because a stored 0
   * cannot otherwise be told apart from a value that was never assigned.
   */
  private boolean[] __isset_vector = new boolean[2];
  private AuthNotePermission authNotePermission;
  private AuthNoteScene authNoteScene;
  private String noteAuthToken;
  private int clientUserId;
  private int ownerUserId;
  private String consumerKey;

  public AuthNotePermission getAuthNotePermission() {
    return this.authNotePermission;
  }


  public void setAuthNotePermission(AuthNotePermission authNotePermission) {
    this.authNotePermission = authNotePermission;
  }


  public boolean isSetAuthNotePermission() {
    return this.authNotePermission != null;
  }


  /**
   * Passing true does nothing; only false clears the value, because an object field's set state is
   * just whether it is non-null.
   */
  public void setAuthNotePermissionIsSet(boolean __value) {
    if (!__value) {
      this.authNotePermission = null;
    }
  }

  public AuthNoteScene getAuthNoteScene() {
    return this.authNoteScene;
  }


  public void setAuthNoteScene(AuthNoteScene authNoteScene) {
    this.authNoteScene = authNoteScene;
  }


  public boolean isSetAuthNoteScene() {
    return this.authNoteScene != null;
  }


  public void setAuthNoteSceneIsSet(boolean __value) {
    if (!__value) {
      this.authNoteScene = null;
    }
  }

  public String getNoteAuthToken() {
    return this.noteAuthToken;
  }


  public void setNoteAuthToken(String noteAuthToken) {
    this.noteAuthToken = noteAuthToken;
  }


  public boolean isSetNoteAuthToken() {
    return this.noteAuthToken != null;
  }


  public void setNoteAuthTokenIsSet(boolean __value) {
    if (!__value) {
      this.noteAuthToken = null;
    }
  }

  public int getClientUserId() {
    return this.clientUserId;
  }


  /**
   * This also raises the flag, so even setClientUserId(0) makes the field count as set, be written
   * and be compared.
   */
  public void setClientUserId(int clientUserId) {
    this.clientUserId = clientUserId;
    setClientUserIdIsSet(true);
  }


  public boolean isSetClientUserId() {
    return this.__isset_vector[__CLIENTUSERID_ISSET_ID];
  }


  /**
   * Clearing the flag leaves the stored int in place: getClientUserId() still returns the old
   * number, but write() and equals() ignore it.
   */
  public void setClientUserIdIsSet(boolean __value) {
    this.__isset_vector[__CLIENTUSERID_ISSET_ID] = __value;
  }

  public int getOwnerUserId() {
    return this.ownerUserId;
  }


  public void setOwnerUserId(int ownerUserId) {
    this.ownerUserId = ownerUserId;
    setOwnerUserIdIsSet(true);
  }


  public boolean isSetOwnerUserId() {
    return this.__isset_vector[__OWNERUSERID_ISSET_ID];
  }


  public void setOwnerUserIdIsSet(boolean __value) {
    this.__isset_vector[__OWNERUSERID_ISSET_ID] = __value;
  }

  public String getConsumerKey() {
    return this.consumerKey;
  }


  public void setConsumerKey(String consumerKey) {
    this.consumerKey = consumerKey;
  }


  public boolean isSetConsumerKey() {
    return this.consumerKey != null;
  }


  public void setConsumerKeyIsSet(boolean __value) {
    if (!__value) {
      this.consumerKey = null;
    }
  }

  public AuthNoteForRtesResult() {
  }


  /**
   * The flags are copied first, then the set object references (shared, not duplicated), then both
   * ints unconditionally; an int whose flag is false comes along but stays unset.
   */
  public AuthNoteForRtesResult(AuthNoteForRtesResult other) {
    boolean[] other__isset_vector = other.__isset_vector;
    System.arraycopy(other__isset_vector, 0, this.__isset_vector, 0,
      other__isset_vector.length);
    if (other.isSetAuthNotePermission()) {
      this.authNotePermission = other.authNotePermission;
    }
    if (other.isSetAuthNoteScene()) {
      this.authNoteScene = other.authNoteScene;
    }
    if (other.isSetNoteAuthToken()) {
      this.noteAuthToken = other.noteAuthToken;
    }
    this.clientUserId = other.clientUserId;
    this.ownerUserId = other.ownerUserId;
    if (other.isSetConsumerKey()) {
      this.consumerKey = other.consumerKey;
    }
  }

  @Override
  public boolean equals(Object _that) {
    boolean flag = _that instanceof AuthNoteForRtesResult;
    if (!flag) {
      return false;
    }
    if (this == _that) {
      return true;
    }
    AuthNoteForRtesResult other = (AuthNoteForRtesResult) _that;
    // Every field follows the same pattern: both unset is a match, exactly one set returns false,
    // and both set compares the values. For example, a.setClientUserId(0) against a fresh b gives
    // false, since both hold 0 but only a's flag is true.
    boolean isSetAuthNotePermission = isSetAuthNotePermission();
    flag = other.isSetAuthNotePermission();
    if (isSetAuthNotePermission || flag) {
      if (!isSetAuthNotePermission || !flag) {
      return false;
    }

      // Both sides are non-null at this point, as the isSet checks above have just shown.
      flag = authNotePermission.equals(other.authNotePermission);
      if (!flag) {
        return false;
      }
    }

    boolean isSetAuthNoteScene = isSetAuthNoteScene();
    flag = other.isSetAuthNoteScene();
    if (isSetAuthNoteScene || flag) {
      if (!isSetAuthNoteScene || !flag) {
      return false;
    }

      flag = authNoteScene.equals(other.authNoteScene);
      if (!flag) {
        return false;
      }
    }

    boolean isSetNoteAuthToken = isSetNoteAuthToken();
    flag = other.isSetNoteAuthToken();
    if (isSetNoteAuthToken || flag) {
      if (!isSetNoteAuthToken || !flag) {
      return false;
    }

      flag = noteAuthToken.equals(other.noteAuthToken);
      if (!flag) {
        return false;
      }
    }

    boolean isSetClientUserId = isSetClientUserId();
    flag = other.isSetClientUserId();
    if (isSetClientUserId || flag) {
      if (!isSetClientUserId || !flag) {
      return false;
    }

      // The ints are compared by value only once both flags are known to be true.
      flag = clientUserId == other.clientUserId;
      if (!flag) {
        return false;
      }
    }

    boolean isSetOwnerUserId = isSetOwnerUserId();
    flag = other.isSetOwnerUserId();
    if (isSetOwnerUserId || flag) {
      if (!isSetOwnerUserId || !flag) {
      return false;
    }

      flag = ownerUserId == other.ownerUserId;
      if (!flag) {
        return false;
      }
    }

    boolean isSetConsumerKey = isSetConsumerKey();
    flag = other.isSetConsumerKey();
    if (isSetConsumerKey || flag) {
      if (!isSetConsumerKey || !flag) {
      return false;
    }

      flag = consumerKey.equals(other.consumerKey);
      if (!flag) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    TField field;

    iprot.readStructBegin();


    while (true) {
      field = iprot.readFieldBegin();
      // type 0 marks the end of the struct
      if (field.type == TType.STOP) {
        break;
      }
      // Dispatch is by numeric id, not by name. A known id arriving with an unexpected wire type
      // is skipped rather than read, which leaves that field as it was.
      int n = field.id;
      switch (n) {
          case 1:
            if (field.type == TType.I32) {
              this.authNotePermission = AuthNotePermission.findByValue(iprot.readI32());
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 2:
            if (field.type == TType.I32) {
              // AuthNoteScene.findByValue returns null for codes outside 1 to 8, so an unknown
              // scene leaves the field unset, and write() will then omit it.
              this.authNoteScene = AuthNoteScene.findByValue(iprot.readI32());
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 3:
            if (field.type == TType.STRING) {
              this.noteAuthToken = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 4:
            if (field.type == TType.I32) {
              this.clientUserId = iprot.readI32();
              // Storing the int alone would not make it count as set; the flag must be raised too.
              setClientUserIdIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 5:
            if (field.type == TType.I32) {
              this.ownerUserId = iprot.readI32();
              setOwnerUserIdIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
          case 6:
            if (field.type == TType.STRING) {
              this.consumerKey = iprot.readString();
            } else {
              TProtocolUtil.skip(iprot, field.type);
            }
            break;
        // Ids this class does not know are read past and discarded, so the next readFieldBegin
        // starts at a field header.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // Fields go out in id order 1 to 6, and only when set. For example, with only
    // setClientUserId(42) called, the stream holds struct begin, field 4 as I32 42, the stop
    // marker and struct end.
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetAuthNotePermission()) {
      oprot.writeFieldBegin(AUTH_NOTE_PERMISSION_FIELD_DESC);
      // Enums are sent as their integer code from getValue(), which read() turns back into a
      // constant with findByValue.
      oprot.writeI32(authNotePermission.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetAuthNoteScene()) {
      oprot.writeFieldBegin(AUTH_NOTE_SCENE_FIELD_DESC);
      oprot.writeI32(authNoteScene.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetNoteAuthToken()) {
      oprot.writeFieldBegin(NOTE_AUTH_TOKEN_FIELD_DESC);
      oprot.writeString(noteAuthToken);
      oprot.writeFieldEnd();
    }
    if (isSetClientUserId()) {
      oprot.writeFieldBegin(CLIENT_USER_ID_FIELD_DESC);
      oprot.writeI32(clientUserId);
      oprot.writeFieldEnd();
    }
    if (isSetOwnerUserId()) {
      oprot.writeFieldBegin(OWNER_USER_ID_FIELD_DESC);
      oprot.writeI32(ownerUserId);
      oprot.writeFieldEnd();
    }
    if (isSetConsumerKey()) {
      oprot.writeFieldBegin(CONSUMER_KEY_FIELD_DESC);
      oprot.writeString(consumerKey);
      oprot.writeFieldEnd();
    }
    // The stop marker is what ends the reader's loop; without it, the reader would parse the
    // following bytes as another field header.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
