/*
 * Holds one rating record (two int ids, two long timestamps, an int rating and a text comment) and
 * converts it to and from a Thrift protocol stream. The five primitive fields record whether they
 * hold a value in a shared boolean array, while the comment counts as present when it is non-null.
 * write emits only present fields, read marks each field present as it decodes it, and equals
 * compares presence before value, so an unset field and a field set to zero differ.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class SurveyItemRating implements TBase<SurveyItemRating> {
  public static final TStruct STRUCT_DESC = new TStruct("SurveyItemRating");
  /**
   * Field ids 1 to 6 and the wire types here must match what read checks in its switch; if they
   * disagree, read skips the field rather than failing.
   */
  public static final TField SURVEY_ITEM_ID_FIELD_DESC = new TField("surveyItemId", TType.I32, (short)1);
  public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short)2);
  public static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short)3);
  public static final TField UPDATED_FIELD_DESC = new TField("updated", TType.I64, (short)4);
  public static final TField RATING_FIELD_DESC = new TField("rating", TType.I32, (short)5);
  public static final TField COMMENT_FIELD_DESC = new TField("comment", TType.STRING, (short)6);
  /**
   * Indexes into __isset_vector for the primitive fields; the accessors use the same literal
   * indexes 0 to 4, so both must change together.
   */
  public static final int __SURVEYITEMID_ISSET_ID = 0;
  public static final int __USERID_ISSET_ID = 1;
  public static final int __CREATED_ISSET_ID = 2;
  public static final int __UPDATED_ISSET_ID = 3;
  public static final int __RATING_ISSET_ID = 4;
  private int surveyItemId;
  private int userId;
  private long created;
  private long updated;
  private int rating;
  private String comment;
  /**
   * One slot per primitive field, all false at first, so a new instance writes nothing but the
   * stop marker.
   */
  private boolean[] __isset_vector = new boolean[5];

  public int getSurveyItemId()
  {
    return this.surveyItemId;
  }

  /**
   * Setting a value also marks it present, so even 0 is written by write.
   */
  public void setSurveyItemId(int surveyItemId)
  {
    this.surveyItemId = surveyItemId;
    setSurveyItemIdIsSet(true);
  }

  public boolean isSetSurveyItemId() {
    return this.__isset_vector[0];
  }

  /**
   * Clearing the flag leaves the stored number in place: getSurveyItemId still returns it, but
   * write and equals treat it as absent.
   */
  public void setSurveyItemIdIsSet(boolean value) {
    this.__isset_vector[0] = value;
  }

  public int getUserId() {
    return this.userId;
  }

  public void setUserId(int userId)
  {
    this.userId = userId;
    setUserIdIsSet(true);
  }

  public boolean isSetUserId() {
    return this.__isset_vector[1];
  }

  public void setUserIdIsSet(boolean value) {
    this.__isset_vector[1] = value;
  }

  public long getCreated()
  {
    return this.created;
  }

  public void setCreated(long created)
  {
    this.created = created;
    setCreatedIsSet(true);
  }

  public boolean isSetCreated() {
    return this.__isset_vector[2];
  }

  public void setCreatedIsSet(boolean value) {
    this.__isset_vector[2] = value;
  }

  public long getUpdated()
  {
    return this.updated;
  }

  public void setUpdated(long updated)
  {
    this.updated = updated;
    setUpdatedIsSet(true);
  }

  public boolean isSetUpdated() {
    return this.__isset_vector[3];
  }

  public void setUpdatedIsSet(boolean value) {
    this.__isset_vector[3] = value;
  }

  public int getRating() {
    return this.rating;
  }

  public void setRating(int rating)
  {
    this.rating = rating;
    setRatingIsSet(true);
  }

  public boolean isSetRating() {
    return this.__isset_vector[4];
  }

  public void setRatingIsSet(boolean value) {
    this.__isset_vector[4] = value;
  }

  public String getComment() {
    return this.comment;
  }

  /**
   * Passing null makes the comment count as absent, since isSetComment tests for null.
   */
  public void setComment(String comment)
  {
    this.comment = comment;
  }

  public boolean isSetComment() {
    return this.comment != null;
  }

  /**
   * Only false has an effect; true cannot make a null comment present, so use setComment for that.
   */
  public void setCommentIsSet(boolean value) {
    if (!value)
      this.comment = null;
  }

  /**
   * Decodes fields in any order until the STOP marker, skipping unknown ids and mismatched wire
   * types so they don't stop the read. Fields missing from the stream keep whatever value and flag
   * this object already had; for example, a stream holding only field 5 as I32 7 sets rating to 7
   * and its flag and leaves the rest untouched.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      // STOP ends the struct, so readStructEnd runs here before returning.
      if (field.type == TType.STOP)
      {
        protocol.readStructEnd();
        return;
      }

      switch (field.id)
      {
      case 1:
        // A field with id 1 but another wire type is skipped, and its flag stays as it was.
        if (field.type == TType.I32)
        {
          this.surveyItemId = protocol.readI32();
          setSurveyItemIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type); }
        break;
      case 2:
        if (field.type == TType.I32)
        {
          this.userId = protocol.readI32();
          setUserIdIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type); }
        break;
      case 3:
        if (field.type == TType.I64)
        {
          this.created = protocol.readI64();
          setCreatedIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type); }
        break;
      case 4:
        if (field.type == TType.I64)
        {
          this.updated = protocol.readI64();
          setUpdatedIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type); }
        break;
      case 5:
        if (field.type == TType.I32)
        {
          this.rating = protocol.readI32();
          setRatingIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type); }
        break;
      // No flag to set: storing a non-null string is what makes the comment present.
      case 6:
        if (field.type == TType.STRING)
          this.comment = protocol.readString();
        else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(protocol, field.type);
      }
      // Runs after every field, skipped ones included, to keep the begin and end calls paired.
      protocol.readFieldEnd();
    }
  }

  /**
   * Writes fields in id order, omitting unset ones, then the stop marker that ends read's loop.
   */
  public void write(TProtocol protocol) throws TException {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetSurveyItemId()) {
      protocol.writeFieldBegin(SURVEY_ITEM_ID_FIELD_DESC);
      protocol.writeI32(this.surveyItemId);
      protocol.writeFieldEnd();
    }
    if (isSetUserId()) {
      protocol.writeFieldBegin(USER_ID_FIELD_DESC);
      protocol.writeI32(this.userId);
      protocol.writeFieldEnd();
    }
    if (isSetCreated()) {
      protocol.writeFieldBegin(CREATED_FIELD_DESC);
      protocol.writeI64(this.created);
      protocol.writeFieldEnd();
    }
    if (isSetUpdated()) {
      protocol.writeFieldBegin(UPDATED_FIELD_DESC);
      protocol.writeI64(this.updated);
      protocol.writeFieldEnd();
    }
    if (isSetRating()) {
      protocol.writeFieldBegin(RATING_FIELD_DESC);
      protocol.writeI32(this.rating);
      protocol.writeFieldEnd();
    }
    if (isSetComment()) {
      protocol.writeFieldBegin(COMMENT_FIELD_DESC);
      protocol.writeString(this.comment);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  /**
   * Equal when each field is unset on both sides or set on both with equal values; one object with
   * rating set to 0 and one with it unset are not equal, though getRating returns 0 for both.
   */
  public boolean equals(Object other)
  {
    if (!(other instanceof SurveyItemRating))
      return false;
    if (this == other) {
      return true;
    }
    SurveyItemRating that = (SurveyItemRating)other;

    boolean thisSet = isSetSurveyItemId();
    boolean thatSet = that.isSetSurveyItemId();
    if ((thisSet || thatSet) && ((!thisSet) || (!thatSet) || (this.surveyItemId != that.surveyItemId)))
    {
      return false;
    }
    thisSet = isSetUserId();
    thatSet = that.isSetUserId();
    if ((thisSet || thatSet) && ((!thisSet) || (!thatSet) || (this.userId != that.userId)))
    {
      return false;
    }
    thisSet = isSetCreated();
    thatSet = that.isSetCreated();
    if ((thisSet || thatSet) && ((!thisSet) || (!thatSet) || (this.created != that.created)))
    {
      return false;
    }
    thisSet = isSetUpdated();
    thatSet = that.isSetUpdated();
    if ((thisSet || thatSet) && ((!thisSet) || (!thatSet) || (this.updated != that.updated)))
    {
      return false;
    }
    thisSet = isSetRating();
    thatSet = that.isSetRating();
    if ((thisSet || thatSet) && ((!thisSet) || (!thatSet) || (this.rating != that.rating)))
    {
      return false;
    }
    thisSet = isSetComment();
    thatSet = that.isSetComment();
    // The comment is dereferenced only after both sides are known to be set, that is non-null.
    if ((thisSet || thatSet) && ((!thisSet) || (!thatSet) || (!this.comment.equals(that.comment))))
    {
      return false;
    }
    return true;
  }

  /**
   * A constant keeps equal objects hashing alike, whatever fields they hold.
   */
  public int hashCode() {
    return 0;
  }
}
