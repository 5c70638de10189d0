/*
 * Holds eight optional string URLs for one user and converts them to and from the protocol's
 * struct encoding. Each field has a fixed wire id from 1 to 8, given by its TField constant; read
 * matches incoming ids against those numbers, and write emits the fields in that order. A field
 * counts as present exactly when it is non-null, so the isSet methods, equals and write all treat
 * null as absent. read and write both call validate, which checks nothing, so any field may be
 * missing.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Service URLs of a user.
 */
public class UserUrls implements TBase<UserUrls> {
  /**
   * Name passed to writeStructBegin; read ignores what readStructBegin returns, so the incoming
   * struct name is not checked.
   */
  public static final TStruct STRUCT_DESC = new TStruct("UserUrls");
  /**
   * Each descriptor pairs a field name with its type and wire id. write sends these, and the case
   * labels in read must use the same ids; for example, id 1 is always noteStoreUrl.
   */
  public static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short)1);
  public static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short)2);
  public static final TField USER_STORE_URL_FIELD_DESC = new TField("userStoreUrl", TType.STRING, (short)3);
  public static final TField UTILITY_URL_FIELD_DESC = new TField("utilityUrl", TType.STRING, (short)4);
  public static final TField MESSAGE_STORE_URL_FIELD_DESC = new TField("messageStoreUrl", TType.STRING, (short)5);
  public static final TField USER_WEB_SOCKET_URL_FIELD_DESC = new TField("userWebSocketUrl", TType.STRING, (short)6);
  public static final TField COMMUNICATION_ENGINE_URL_FIELD_DESC = new TField("communicationEngineUrl", TType.STRING, (short)7);
  public static final TField WORKSPACE_DASHBOARD_URL_FIELD_DESC = new TField("workspaceDashboardUrl", TType.STRING, (short)8);

  /**
   * Every field starts null, meaning not set, so a new UserUrls writes as a struct holding only
   * the stop marker.
   */
  private String noteStoreUrl;
  private String webApiUrlPrefix;
  private String userStoreUrl;
  private String utilityUrl;
  private String messageStoreUrl;
  private String userWebSocketUrl;
  private String communicationEngineUrl;
  private String workspaceDashboardUrl;

  public UserUrls() {
  }

  public String getNoteStoreUrl() {
    return this.noteStoreUrl;
  }

  public void setNoteStoreUrl(String noteStoreUrl) {
    // Assigning null here has the same effect as clearing the field.
    this.noteStoreUrl = noteStoreUrl;
  }

  /** Returns true if field noteStoreUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetNoteStoreUrl() {
    return this.noteStoreUrl != null;
  }

  public void setNoteStoreUrlIsSet(boolean value) {
    // Only false has an effect, clearing the value; true leaves the field as it is, because
    // presence is just a non-null value. The same holds for every setXIsSet method below.
    if (!value) {
      this.noteStoreUrl = null;
    }
  }

  public String getWebApiUrlPrefix() {
    return this.webApiUrlPrefix;
  }

  public void setWebApiUrlPrefix(String webApiUrlPrefix) {
    this.webApiUrlPrefix = webApiUrlPrefix;
  }

  /** Returns true if field webApiUrlPrefix is set (has been assigned a value) and false otherwise */
  public boolean isSetWebApiUrlPrefix() {
    return this.webApiUrlPrefix != null;
  }

  public void setWebApiUrlPrefixIsSet(boolean value) {
    // Clears only on false, as with setNoteStoreUrlIsSet.
    if (!value) {
      this.webApiUrlPrefix = null;
    }
  }

  public String getUserStoreUrl() {
    return this.userStoreUrl;
  }

  public void setUserStoreUrl(String userStoreUrl) {
    this.userStoreUrl = userStoreUrl;
  }

  /** Returns true if field userStoreUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetUserStoreUrl() {
    return this.userStoreUrl != null;
  }

  public void setUserStoreUrlIsSet(boolean value) {
    if (!value) {
      this.userStoreUrl = null;
    }
  }

  public String getUtilityUrl() {
    return this.utilityUrl;
  }

  public void setUtilityUrl(String utilityUrl) {
    this.utilityUrl = utilityUrl;
  }

  /** Returns true if field utilityUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetUtilityUrl() {
    return this.utilityUrl != null;
  }

  public void setUtilityUrlIsSet(boolean value) {
    if (!value) {
      this.utilityUrl = null;
    }
  }

  public String getMessageStoreUrl() {
    return this.messageStoreUrl;
  }

  public void setMessageStoreUrl(String messageStoreUrl) {
    this.messageStoreUrl = messageStoreUrl;
  }

  /** Returns true if field messageStoreUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetMessageStoreUrl() {
    return this.messageStoreUrl != null;
  }

  public void setMessageStoreUrlIsSet(boolean value) {
    if (!value) {
      this.messageStoreUrl = null;
    }
  }

  public String getUserWebSocketUrl() {
    return this.userWebSocketUrl;
  }

  public void setUserWebSocketUrl(String userWebSocketUrl) {
    this.userWebSocketUrl = userWebSocketUrl;
  }

  /** Returns true if field userWebSocketUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetUserWebSocketUrl() {
    return this.userWebSocketUrl != null;
  }

  public void setUserWebSocketUrlIsSet(boolean value) {
    if (!value) {
      this.userWebSocketUrl = null;
    }
  }

  public String getCommunicationEngineUrl() {
    return this.communicationEngineUrl;
  }

  public void setCommunicationEngineUrl(String communicationEngineUrl) {
    this.communicationEngineUrl = communicationEngineUrl;
  }

  /** Returns true if field communicationEngineUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetCommunicationEngineUrl() {
    return this.communicationEngineUrl != null;
  }

  public void setCommunicationEngineUrlIsSet(boolean value) {
    if (!value) {
      this.communicationEngineUrl = null;
    }
  }

  public String getWorkspaceDashboardUrl() {
    return this.workspaceDashboardUrl;
  }

  public void setWorkspaceDashboardUrl(String workspaceDashboardUrl) {
    this.workspaceDashboardUrl = workspaceDashboardUrl;
  }

  /** Returns true if field workspaceDashboardUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetWorkspaceDashboardUrl() {
    return this.workspaceDashboardUrl != null;
  }

  public void setWorkspaceDashboardUrlIsSet(boolean value) {
    if (!value) {
      this.workspaceDashboardUrl = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // Any other type is unequal; a UserUrls goes to the typed overload below.
    if (that instanceof UserUrls)
      return this.equals((UserUrls)that);
    return false;
  }

  /**
   * Compares field by field in wire-id order. A field set on one side only makes the objects
   * unequal, two unset fields count as equal, and two set fields must match by String.equals. The
   * presence checks come first so that equals is never called on a null value.
   */
  public boolean equals(UserUrls that) {
    if (that == null)
      return false;

    // The leading true && has no effect; the value is just isSetNoteStoreUrl().
    boolean this_present_noteStoreUrl = true && this.isSetNoteStoreUrl();
    boolean that_present_noteStoreUrl = true && that.isSetNoteStoreUrl();
    if (this_present_noteStoreUrl || that_present_noteStoreUrl) {
      if (!(this_present_noteStoreUrl && that_present_noteStoreUrl))
        return false;
      if (!this.noteStoreUrl.equals(that.noteStoreUrl))
        return false;
    }

    // The same rule applies to webApiUrlPrefix and the six fields after it; the first mismatch
    // returns false at once.
    boolean this_present_webApiUrlPrefix = true && this.isSetWebApiUrlPrefix();
    boolean that_present_webApiUrlPrefix = true && that.isSetWebApiUrlPrefix();
    if (this_present_webApiUrlPrefix || that_present_webApiUrlPrefix) {
      if (!(this_present_webApiUrlPrefix && that_present_webApiUrlPrefix))
        return false;
      if (!this.webApiUrlPrefix.equals(that.webApiUrlPrefix))
        return false;
    }

    boolean this_present_userStoreUrl = true && this.isSetUserStoreUrl();
    boolean that_present_userStoreUrl = true && that.isSetUserStoreUrl();
    if (this_present_userStoreUrl || that_present_userStoreUrl) {
      if (!(this_present_userStoreUrl && that_present_userStoreUrl))
        return false;
      if (!this.userStoreUrl.equals(that.userStoreUrl))
        return false;
    }

    boolean this_present_utilityUrl = true && this.isSetUtilityUrl();
    boolean that_present_utilityUrl = true && that.isSetUtilityUrl();
    if (this_present_utilityUrl || that_present_utilityUrl) {
      if (!(this_present_utilityUrl && that_present_utilityUrl))
        return false;
      if (!this.utilityUrl.equals(that.utilityUrl))
        return false;
    }

    boolean this_present_messageStoreUrl = true && this.isSetMessageStoreUrl();
    boolean that_present_messageStoreUrl = true && that.isSetMessageStoreUrl();
    if (this_present_messageStoreUrl || that_present_messageStoreUrl) {
      if (!(this_present_messageStoreUrl && that_present_messageStoreUrl))
        return false;
      if (!this.messageStoreUrl.equals(that.messageStoreUrl))
        return false;
    }

    boolean this_present_userWebSocketUrl = true && this.isSetUserWebSocketUrl();
    boolean that_present_userWebSocketUrl = true && that.isSetUserWebSocketUrl();
    if (this_present_userWebSocketUrl || that_present_userWebSocketUrl) {
      if (!(this_present_userWebSocketUrl && that_present_userWebSocketUrl))
        return false;
      if (!this.userWebSocketUrl.equals(that.userWebSocketUrl))
        return false;
    }

    boolean this_present_communicationEngineUrl = true && this.isSetCommunicationEngineUrl();
    boolean that_present_communicationEngineUrl = true && that.isSetCommunicationEngineUrl();
    if (this_present_communicationEngineUrl || that_present_communicationEngineUrl) {
      if (!(this_present_communicationEngineUrl && that_present_communicationEngineUrl))
        return false;
      if (!this.communicationEngineUrl.equals(that.communicationEngineUrl))
        return false;
    }

    boolean this_present_workspaceDashboardUrl = true && this.isSetWorkspaceDashboardUrl();
    boolean that_present_workspaceDashboardUrl = true && that.isSetWorkspaceDashboardUrl();
    if (this_present_workspaceDashboardUrl || that_present_workspaceDashboardUrl) {
      if (!(this_present_workspaceDashboardUrl && that_present_workspaceDashboardUrl))
        return false;
      // Reached only when both sides hold a workspaceDashboardUrl.
      if (!this.workspaceDashboardUrl.equals(that.workspaceDashboardUrl))
        return false;
    }

    // Reached only when all eight fields pass both the presence check and the value check.
    return true;
  }

  @Override
  public int hashCode() {
    // Always 0, which keeps it consistent with equals: equal objects get equal hashes whatever
    // their fields hold.
    return 0;
  }

  /**
   * Reads fields in whatever order they arrive until the STOP marker. Fields absent from the input
   * keep the values this object already had, so reading into a reused instance can mix old and new
   * URLs.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // STOP ends the struct; without this check the loop would never end.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // NOTE_STORE_URL
          // A known id with an unexpected type is skipped instead of failing, and the field keeps
          // its previous value.
          if (field.type == TType.STRING) {
            this.noteStoreUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // WEB_API_URL_PREFIX
          if (field.type == TType.STRING) {
            this.webApiUrlPrefix = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // USER_STORE_URL
          if (field.type == TType.STRING) {
            this.userStoreUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // UTILITY_URL
          if (field.type == TType.STRING) {
            this.utilityUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // MESSAGE_STORE_URL
          if (field.type == TType.STRING) {
            this.messageStoreUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // USER_WEB_SOCKET_URL
          if (field.type == TType.STRING) {
            this.userWebSocketUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // COMMUNICATION_ENGINE_URL
          if (field.type == TType.STRING) {
            this.communicationEngineUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // WORKSPACE_DASHBOARD_URL
          if (field.type == TType.STRING) {
            this.workspaceDashboardUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids, for example 9, are skipped along with their payload, so decoding goes on.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // readFieldEnd runs after every field, including skipped ones, to keep the protocol in step.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    // validate runs only after the whole struct has been read.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // Validation comes before any output, so a failing check would leave nothing partly written.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Unset fields are left out entirely. With only userStoreUrl set, for example, the output is
    // field 3 followed by the stop marker.
    if (isSetNoteStoreUrl()) {
      oprot.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
      oprot.writeString(this.noteStoreUrl);
      oprot.writeFieldEnd();
    }
    if (isSetWebApiUrlPrefix()) {
      oprot.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
      oprot.writeString(this.webApiUrlPrefix);
      oprot.writeFieldEnd();
    }
    if (isSetUserStoreUrl()) {
      oprot.writeFieldBegin(USER_STORE_URL_FIELD_DESC);
      oprot.writeString(this.userStoreUrl);
      oprot.writeFieldEnd();
    }
    if (isSetUtilityUrl()) {
      oprot.writeFieldBegin(UTILITY_URL_FIELD_DESC);
      oprot.writeString(this.utilityUrl);
      oprot.writeFieldEnd();
    }
    if (isSetMessageStoreUrl()) {
      oprot.writeFieldBegin(MESSAGE_STORE_URL_FIELD_DESC);
      oprot.writeString(this.messageStoreUrl);
      oprot.writeFieldEnd();
    }
    if (isSetUserWebSocketUrl()) {
      oprot.writeFieldBegin(USER_WEB_SOCKET_URL_FIELD_DESC);
      oprot.writeString(this.userWebSocketUrl);
      oprot.writeFieldEnd();
    }
    if (isSetCommunicationEngineUrl()) {
      oprot.writeFieldBegin(COMMUNICATION_ENGINE_URL_FIELD_DESC);
      oprot.writeString(this.communicationEngineUrl);
      oprot.writeFieldEnd();
    }
    if (isSetWorkspaceDashboardUrl()) {
      oprot.writeFieldBegin(WORKSPACE_DASHBOARD_URL_FIELD_DESC);
      oprot.writeString(this.workspaceDashboardUrl);
      oprot.writeFieldEnd();
    }
    // The stop marker is always written, even when no field is set, so a reader knows where the
    // struct ends.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * The body is empty: no field is required, so read and write accept any mix of set and unset
   * URLs.
   */
  public void validate() throws TException {
    // check for required fields
  }

}
