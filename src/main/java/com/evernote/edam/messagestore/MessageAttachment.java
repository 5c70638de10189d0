/*
 * Holds one message attachment record and moves it to and from a Thrift protocol stream as struct
 * fields 1 to 8. Seven fields are object references that count as present when non-null, while
 * userId is a primitive int whose presence lives in a one-slot flag array; the isSet methods hide
 * that difference from read, write and equals. read fills fields from whatever ids arrive and
 * skips the rest, write emits only present fields, and equals compares only present fields.
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MessageAttachment implements TBase<MessageAttachment>
{
  /**
   * The struct and field descriptors supply the name, wire type and id that write sends for each
   * field; read matches incoming fields only by id and wire type, so the names here never affect
   * decoding.
   */
  public static final TStruct STRUCT_DESC = new TStruct("MessageAttachment");
  public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short)1);
  public static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short)2);
  public static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short)3);
  public static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short)4);
  public static final TField SNIPPET_FIELD_DESC = new TField("snippet", TType.STRING, (short)5);
  public static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short)6);
  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)7);
  public static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short)8);
  private String guid;
  private String shardId;
  /**
   * Held as the enum but sent on the wire as its I32 value from getValue.
   */
  private MessageAttachmentType type;
  private String title;
  private String snippet;
  private String noteStoreUrl;
  /**
   * Defaults to 0, and a stored 0 counts as present only when __isset_vector[0] is true.
   */
  private int userId;
  private String webApiUrlPrefix;
  /**
   * Index of userId's flag in __isset_vector; the accessors use the literal 0, so they agree with
   * this constant only while it stays 0.
   */
  public static final int __USERID_ISSET_ID = 0;
  /**
   * One presence flag per primitive field; userId is the only one here, hence length 1.
   */
  private boolean[] __isset_vector = new boolean[1];

  public String getGuid()
  {
    return this.guid;
  }

  public void setGuid(String guid)
  {
    this.guid = guid;
  }

  public boolean isSetGuid() {
    return this.guid != null;
  }

  /**
   * Passing false clears guid to null; passing true leaves it unchanged, because a non-null guid
   * is what makes it present. The other reference fields' IsSet setters behave the same way.
   */
  public void setGuidIsSet(boolean value) {
    if (!value)
      this.guid = null;
  }

  public String getShardId()
  {
    return this.shardId;
  }

  public void setShardId(String shardId)
  {
    this.shardId = shardId;
  }

  public boolean isSetShardId() {
    return this.shardId != null;
  }

  public void setShardIdIsSet(boolean value) {
    if (!value)
      this.shardId = null;
  }

  public MessageAttachmentType getType()
  {
    return this.type;
  }

  public void setType(MessageAttachmentType type)
  {
    this.type = type;
  }

  public boolean isSetType() {
    return this.type != null;
  }

  public void setTypeIsSet(boolean value) {
    if (!value)
      this.type = null;
  }

  public String getTitle()
  {
    return this.title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public boolean isSetTitle() {
    return this.title != null;
  }

  public void setTitleIsSet(boolean value) {
    if (!value)
      this.title = null;
  }

  public String getSnippet()
  {
    return this.snippet;
  }

  public void setSnippet(String snippet)
  {
    this.snippet = snippet;
  }

  public boolean isSetSnippet() {
    return this.snippet != null;
  }

  public void setSnippetIsSet(boolean value) {
    if (!value)
      this.snippet = null;
  }

  public String getNoteStoreUrl()
  {
    return this.noteStoreUrl;
  }

  public void setNoteStoreUrl(String noteStoreUrl)
  {
    this.noteStoreUrl = noteStoreUrl;
  }

  public boolean isSetNoteStoreUrl() {
    return this.noteStoreUrl != null;
  }

  public void setNoteStoreUrlIsSet(boolean value) {
    if (!value)
      this.noteStoreUrl = null;
  }

  public int getUserId()
  {
    return this.userId;
  }

  /**
   * Any value, including 0, marks userId as present, so write will send it.
   */
  public void setUserId(int userId)
  {
    this.userId = userId;

    setUserIdIsSet(true);
  }

  public boolean isSetUserId() {
    return this.__isset_vector[0];
  }

  /**
   * Clearing the flag keeps the stored number, which getUserId still returns, but write and equals
   * then ignore it.
   */
  public void setUserIdIsSet(boolean value)
  {
    this.__isset_vector[0] = value;
  }

  public String getWebApiUrlPrefix()
  {
    return this.webApiUrlPrefix;
  }

  public void setWebApiUrlPrefix(String webApiUrlPrefix)
  {
    this.webApiUrlPrefix = webApiUrlPrefix;
  }

  public boolean isSetWebApiUrlPrefix() {
    return this.webApiUrlPrefix != null;
  }

  public void setWebApiUrlPrefixIsSet(boolean value) {
    if (!value)
      this.webApiUrlPrefix = null;
  }

  /**
   * Loops over fields until the STOP marker, dispatching on field id; a known id with the wrong
   * wire type, or an id this class does not know, is skipped instead of failing. Fields missing
   * from the stream keep their current values, so reading into a reused object can mix old and new
   * data.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      // a field of type 0 (STOP) ends the struct
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
      case 1:
        if (field.type == TType.STRING)
        {
          this.guid = protocol.readString();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2:
        if (field.type == TType.STRING)
        {
          this.shardId = protocol.readString();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3:
        if (field.type == TType.I32)
        {
          // findByValue returns null for any number other than 1 or 2, so such input clears type,
          // and write will then leave it out.
          this.type = MessageAttachmentType.findByValue(protocol.readI32());
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 4:
        if (field.type == TType.STRING)
        {
          this.title = protocol.readString();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 5:
        if (field.type == TType.STRING)
        {
          this.snippet = protocol.readString();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 6:
        if (field.type == TType.STRING)
        {
          this.noteStoreUrl = protocol.readString();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 7:
        if (field.type == TType.I32)
        {
          this.userId = protocol.readI32();
          // Needed because the primitive field alone cannot show that a 0 was received.
          setUserIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 8:
        if (field.type == TType.STRING)
        {
          this.webApiUrlPrefix = protocol.readString();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(protocol, field.type);
      }
      // Runs after every field, whether it was parsed or skipped.
      protocol.readFieldEnd();
    }

    protocol.readStructEnd();
  }

  /**
   * Writes fields in ascending id order, each only when its isSet check passes, and ends with the
   * STOP marker that read relies on to leave its loop. A fresh object has no present fields, so it
   * writes an empty struct.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetGuid()) {
      protocol.writeFieldBegin(GUID_FIELD_DESC);
      protocol.writeString(this.guid);
      protocol.writeFieldEnd();
    }
    if (isSetShardId()) {
      protocol.writeFieldBegin(SHARD_ID_FIELD_DESC);
      protocol.writeString(this.shardId);
      protocol.writeFieldEnd();
    }
    if (isSetType()) {
      protocol.writeFieldBegin(TYPE_FIELD_DESC);
      // For example NOTEBOOK goes on the wire as 2.
      protocol.writeI32(this.type.getValue());
      protocol.writeFieldEnd();
    }
    if (isSetTitle()) {
      protocol.writeFieldBegin(TITLE_FIELD_DESC);
      protocol.writeString(this.title);
      protocol.writeFieldEnd();
    }
    if (isSetSnippet()) {
      protocol.writeFieldBegin(SNIPPET_FIELD_DESC);
      protocol.writeString(this.snippet);
      protocol.writeFieldEnd();
    }
    if (isSetNoteStoreUrl()) {
      protocol.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
      protocol.writeString(this.noteStoreUrl);
      protocol.writeFieldEnd();
    }
    if (isSetUserId()) {
      protocol.writeFieldBegin(USER_ID_FIELD_DESC);
      protocol.writeI32(this.userId);
      protocol.writeFieldEnd();
    }
    if (isSetWebApiUrlPrefix()) {
      protocol.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
      protocol.writeString(this.webApiUrlPrefix);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  /**
   * Two objects are equal when every field is either absent in both or present in both with equal
   * values; a field present in only one makes them unequal. A null argument fails the instanceof
   * test and yields false. Example: two objects with guid "a" and the userId flag off are equal
   * even if their stored userId numbers differ.
   */
  public boolean equals(Object other)
  {
    if (!(other instanceof MessageAttachment))
      return false;
    if (this == other) {
      return true;
    }
    MessageAttachment that = (MessageAttachment)other;
    boolean thisIsSet = isSetGuid();
    boolean thatIsSet = that.isSetGuid();
    if ((thisIsSet) || (thatIsSet)) {
      if ((!thisIsSet) || (!thatIsSet)) return false;
      if (!this.guid.equals(that.guid)) return false;
    }
    thisIsSet = isSetShardId();
    thatIsSet = that.isSetShardId();
    if ((thisIsSet) || (thatIsSet)) {
      if ((!thisIsSet) || (!thatIsSet)) return false;
      if (!this.shardId.equals(that.shardId)) return false;
    }
    thisIsSet = isSetType();
    thatIsSet = that.isSetType();
    if ((thisIsSet) || (thatIsSet)) {
      if ((!thisIsSet) || (!thatIsSet)) return false;
      if (!this.type.equals(that.type)) return false;
    }
    thisIsSet = isSetTitle();
    thatIsSet = that.isSetTitle();
    if ((thisIsSet) || (thatIsSet)) {
      if ((!thisIsSet) || (!thatIsSet)) return false;
      if (!this.title.equals(that.title)) return false;
    }
    thisIsSet = isSetSnippet();
    thatIsSet = that.isSetSnippet();
    if ((thisIsSet) || (thatIsSet)) {
      if ((!thisIsSet) || (!thatIsSet)) return false;
      if (!this.snippet.equals(that.snippet)) return false;
    }
    thisIsSet = isSetNoteStoreUrl();
    thatIsSet = that.isSetNoteStoreUrl();
    if ((thisIsSet) || (thatIsSet)) {
      if ((!thisIsSet) || (!thatIsSet)) return false;
      if (!this.noteStoreUrl.equals(that.noteStoreUrl)) return false;
    }
    thisIsSet = isSetUserId();
    thatIsSet = that.isSetUserId();
    if ((thisIsSet) || (thatIsSet)) {
      if ((!thisIsSet) || (!thatIsSet)) return false;
      if (this.userId != that.userId) return false;
    }
    thisIsSet = isSetWebApiUrlPrefix();
    thatIsSet = that.isSetWebApiUrlPrefix();
    if ((thisIsSet) || (thatIsSet)) {
      if ((!thisIsSet) || (!thatIsSet)) return false;
      if (!this.webApiUrlPrefix.equals(that.webApiUrlPrefix)) return false;
    }
    return true;
  }

  public int hashCode()
  {
    return 0;
  }
}
