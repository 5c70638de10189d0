/*
 * Holds one feedback submission (an overall rating byte, an optional SupportTicket, a follow-up
 * flag and five category rating bytes) and moves it to and from a Thrift protocol. Each of the
 * seven primitive fields has a slot in a presence array that its setter marks, while the
 * SupportTicket counts as present whenever it is non-null. read fills fields by numeric id and
 * marks them present, and write emits only present fields. equals compares only fields present on
 * both sides, so presence rather than the raw value decides what travels and what matches.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Implements TBase so protocol code can drive read and write on it, the same way read and write
 * here drive the nested SupportTicket.
 */
public class AppFeedback implements TBase<AppFeedback>
{
  /**
   * Slot indexes into __isset_vector, one per primitive field in declaration order. The accessors
   * below use the literal indices 0 through 6 in this same order, so a new primitive field needs a
   * new constant, a new accessor index and a larger array.
   */
  public static final int __RATING_ISSET_ID = 0;
  public static final int __REQUESTFOLLOWUP_ISSET_ID = 1;
  public static final int __RATINGPERFORMANCE_ISSET_ID = 2;
  public static final int __RATINGFEATURES_ISSET_ID = 3;
  public static final int __RATINGSTABILITY_ISSET_ID = 4;
  public static final int __RATINGEASEOFUSE_ISSET_ID = 5;
  public static final int __RATINGTRANSLATION_ISSET_ID = 6;
  private byte rating;
  private SupportTicket feedback;
  private boolean requestFollowup;
  private byte ratingPerformance;
  private byte ratingFeatures;
  private byte ratingStability;
  private byte ratingEaseOfUse;
  private byte ratingTranslation;
  /**
   * Presence flags for the seven primitive fields, which cannot be null. All start false, so a new
   * object writes no primitive field until that field's setter or read runs.
   */
  private boolean[] __isset_vector = new boolean[7];
  /**
   * Wire descriptors. The ids 1 to 8 here are what write emits and what read's switch matches, so
   * renumbering one makes previously encoded data land in a different field or be skipped.
   */
  public static final TStruct STRUCT_DESC = new TStruct("AppFeedback");
  public static final TField RATING_FIELD_DESC = new TField("rating", TType.BYTE, (short)1);
  public static final TField FEEDBACK_FIELD_DESC = new TField("feedback", TType.STRUCT, (short)2);
  public static final TField REQUEST_FOLLOWUP_FIELD_DESC = new TField("requestFollowup", TType.BOOL, (short)3);
  public static final TField RATING_PERFORMANCE_FIELD_DESC = new TField("ratingPerformance", TType.BYTE, (short)4);
  public static final TField RATING_FEATURES_FIELD_DESC = new TField("ratingFeatures", TType.BYTE, (short)5);
  public static final TField RATING_STABILITY_FIELD_DESC = new TField("ratingStability", TType.BYTE, (short)6);
  public static final TField RATING_EASE_OF_USE_FIELD_DESC = new TField("ratingEaseOfUse", TType.BYTE, (short)7);
  public static final TField RATING_TRANSLATION_FIELD_DESC = new TField("ratingTranslation", TType.BYTE, (short)8);

  public byte getRating()
  {
    return this.rating;
  }

  /**
   * Also marks the field present, so a rating of 0 is still written and compared.
   */
  public void setRating(byte rating) {
    this.rating = rating;
    setRatingIsSet(true);
  }

  public boolean isSetRating() {
    return this.__isset_vector[0];
  }

  /**
   * Clearing the flag leaves the stored byte in place but hides it from write and equals, and
   * getRating still returns the old value.
   */
  public void setRatingIsSet(boolean __value) {
    this.__isset_vector[0] = __value;
  }

  public SupportTicket getFeedback() {
    return this.feedback;
  }

  /**
   * Passing null is how the ticket is made absent; this field has no separate presence flag.
   */
  public void setFeedback(SupportTicket feedback) {
    this.feedback = feedback;
  }

  public boolean isSetFeedback() {
    return this.feedback != null;
  }

  /**
   * Only false has an effect, nulling the ticket. True does nothing because presence here is
   * derived from a non-null value.
   */
  public void setFeedbackIsSet(boolean __value) {
    if (!__value)
      this.feedback = null;
  }

  public boolean isRequestFollowup()
  {
    return this.requestFollowup;
  }

  public void setRequestFollowup(boolean requestFollowup) {
    this.requestFollowup = requestFollowup;
    setRequestFollowupIsSet(true);
  }

  public boolean isSetRequestFollowup() {
    return this.__isset_vector[1];
  }

  public void setRequestFollowupIsSet(boolean __value) {
    this.__isset_vector[1] = __value;
  }

  public byte getRatingPerformance() {
    return this.ratingPerformance;
  }

  public void setRatingPerformance(byte ratingPerformance) {
    this.ratingPerformance = ratingPerformance;
    setRatingPerformanceIsSet(true);
  }

  public boolean isSetRatingPerformance() {
    return this.__isset_vector[2];
  }

  public void setRatingPerformanceIsSet(boolean __value) {
    this.__isset_vector[2] = __value;
  }

  public byte getRatingFeatures() {
    return this.ratingFeatures;
  }

  public void setRatingFeatures(byte ratingFeatures) {
    this.ratingFeatures = ratingFeatures;
    setRatingFeaturesIsSet(true);
  }

  public boolean isSetRatingFeatures() {
    return this.__isset_vector[3];
  }

  public void setRatingFeaturesIsSet(boolean __value) {
    this.__isset_vector[3] = __value;
  }

  public byte getRatingStability() {
    return this.ratingStability;
  }

  public void setRatingStability(byte ratingStability) {
    this.ratingStability = ratingStability;
    setRatingStabilityIsSet(true);
  }

  public boolean isSetRatingStability() {
    return this.__isset_vector[4];
  }

  public void setRatingStabilityIsSet(boolean __value) {
    this.__isset_vector[4] = __value;
  }

  public byte getRatingEaseOfUse() {
    return this.ratingEaseOfUse;
  }

  public void setRatingEaseOfUse(byte ratingEaseOfUse) {
    this.ratingEaseOfUse = ratingEaseOfUse;
    setRatingEaseOfUseIsSet(true);
  }

  public boolean isSetRatingEaseOfUse() {
    return this.__isset_vector[5];
  }

  public void setRatingEaseOfUseIsSet(boolean __value) {
    this.__isset_vector[5] = __value;
  }

  public byte getRatingTranslation() {
    return this.ratingTranslation;
  }

  public void setRatingTranslation(byte ratingTranslation) {
    this.ratingTranslation = ratingTranslation;
    setRatingTranslationIsSet(true);
  }

  public boolean isSetRatingTranslation() {
    return this.__isset_vector[6];
  }

  public void setRatingTranslationIsSet(boolean __value) {
    this.__isset_vector[6] = __value;
  }

  /**
   * Compares field by field. A field set on one side but not the other makes the objects unequal,
   * a field set on neither is skipped whatever its stored value, and a field set on both compares
   * by value. For example, two objects with rating 5 and nothing else set are equal even if one
   * still holds a ratingStability byte whose flag was cleared.
   */
  public boolean equals(Object object) {
    if (!(object instanceof AppFeedback)) {
      return false;
    }
    if (this == object) {
      return true;
    }
    AppFeedback that = (AppFeedback)object;

    boolean this_present_rating = isSetRating();
    boolean that_present_rating = that.isSetRating();
    if ((this_present_rating) || (that_present_rating)) {
      if (!this_present_rating) return false; if (!that_present_rating) return false; if (this.rating != that.rating) {
        return false;
      }
    }

    boolean this_present_feedback = isSetFeedback();
    boolean that_present_feedback = that.isSetFeedback();
    if ((this_present_feedback) || (that_present_feedback)) {
      // The nested ticket compares through SupportTicket.equals, so nested equality follows that
      // class's rules.
      if (!this_present_feedback) return false; if (!that_present_feedback) return false; if (!this.feedback.equals(that.feedback))
      {
        return false;
      }
    }
    boolean this_present_requestFollowup = isSetRequestFollowup();
    boolean that_present_requestFollowup = that.isSetRequestFollowup();
    if ((this_present_requestFollowup) || (that_present_requestFollowup)) {
      if (!this_present_requestFollowup) return false; if (!that_present_requestFollowup) return false; if (this.requestFollowup != that.requestFollowup)
      {
        return false;
      }
    }

    boolean this_present_ratingPerformance = isSetRatingPerformance();
    boolean that_present_ratingPerformance = that.isSetRatingPerformance();
    if ((this_present_ratingPerformance) || (that_present_ratingPerformance)) {
      if (!this_present_ratingPerformance) return false; if (!that_present_ratingPerformance) return false; if (this.ratingPerformance != that.ratingPerformance)
      {
        return false;
      }
    }

    boolean this_present_ratingFeatures = isSetRatingFeatures();
    boolean that_present_ratingFeatures = that.isSetRatingFeatures();
    if ((this_present_ratingFeatures) || (that_present_ratingFeatures)) {
      if (!this_present_ratingFeatures) return false; if (!that_present_ratingFeatures) return false; if (this.ratingFeatures != that.ratingFeatures)
      {
        return false;
      }
    }

    boolean this_present_ratingStability = isSetRatingStability();
    boolean that_present_ratingStability = that.isSetRatingStability();
    if ((this_present_ratingStability) || (that_present_ratingStability)) {
      if (!this_present_ratingStability) return false; if (!that_present_ratingStability) return false; if (this.ratingStability != that.ratingStability)
      {
        return false;
      }
    }

    boolean this_present_ratingEaseOfUse = isSetRatingEaseOfUse();
    boolean that_present_ratingEaseOfUse = that.isSetRatingEaseOfUse();
    if ((this_present_ratingEaseOfUse) || (that_present_ratingEaseOfUse)) {
      if (!this_present_ratingEaseOfUse) return false; if (!that_present_ratingEaseOfUse) return false; if (this.ratingEaseOfUse != that.ratingEaseOfUse)
      {
        return false;
      }
    }

    boolean this_present_ratingTranslation = isSetRatingTranslation();
    boolean that_present_ratingTranslation = that.isSetRatingTranslation();
    if ((this_present_ratingTranslation) || (that_present_ratingTranslation)) {
      if (!this_present_ratingTranslation) return false; if (!that_present_ratingTranslation) return false; if (this.ratingTranslation != that.ratingTranslation)
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns 0 for every instance, which keeps it consistent with equals because equal objects
   * always share a hash.
   */
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields until a STOP marker and dispatches on field id. A known id with the wrong wire
   * type, or an unknown id, is skipped rather than failing, so input carrying extra or retyped
   * fields still loads. Fields absent from the input keep whatever value and flag they held
   * before, so reading into a reused object mixes old and new data. If an id repeats, the last
   * occurrence wins.
   */
  public void read(TProtocol iprot)
    throws TException
  {
    iprot.readStructBegin();
    TField field = iprot.readFieldBegin();

    while (field.type != TType.STOP) {
      switch (field.id) {
      case 1:
        if (field.type == TType.BYTE) {
          this.rating = iprot.readByte();
          setRatingIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 2:
        if (field.type == TType.STRUCT) {
          // A fresh SupportTicket is built each time field 2 arrives, so the nested read never
          // merges into an earlier ticket.
          this.feedback = new SupportTicket();
          this.feedback.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 3:
        if (field.type == TType.BOOL) {
          this.requestFollowup = iprot.readBool();
          setRequestFollowupIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 4:
        if (field.type == TType.BYTE) {
          this.ratingPerformance = iprot.readByte();
          setRatingPerformanceIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 5:
        if (field.type == TType.BYTE) {
          this.ratingFeatures = iprot.readByte();
          setRatingFeaturesIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 6:
        if (field.type == TType.BYTE) {
          this.ratingStability = iprot.readByte();
          setRatingStabilityIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 7:
        if (field.type == TType.BYTE) {
          this.ratingEaseOfUse = iprot.readByte();
          setRatingEaseOfUseIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      case 8:
        if (field.type == TType.BYTE) {
          this.ratingTranslation = iprot.readByte();
          setRatingTranslationIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }break;
      default:
        TProtocolUtil.skip(iprot, field.type);
      }
      // Each field is closed with readFieldEnd before the next header is read, pairing the
      // protocol's begin and end calls.
      iprot.readFieldEnd();
      field = iprot.readFieldBegin();
    }
    iprot.readStructEnd();
  }

  /**
   * Writes present fields in id order 1 to 8 and then a field STOP, which is what ends read's loop
   * on the other side. An object with nothing set writes only the struct begin, the stop and the
   * struct end.
   */
  public void write(TProtocol oprot)
    throws TException
  {
    oprot.writeStructBegin(STRUCT_DESC);

    if (isSetRating()) {
      oprot.writeFieldBegin(RATING_FIELD_DESC);
      oprot.writeByte(this.rating);
      oprot.writeFieldEnd();
    }
    if (isSetFeedback()) {
      oprot.writeFieldBegin(FEEDBACK_FIELD_DESC);
      this.feedback.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetRequestFollowup()) {
      oprot.writeFieldBegin(REQUEST_FOLLOWUP_FIELD_DESC);
      oprot.writeBool(this.requestFollowup);
      oprot.writeFieldEnd();
    }
    if (isSetRatingPerformance()) {
      oprot.writeFieldBegin(RATING_PERFORMANCE_FIELD_DESC);
      oprot.writeByte(this.ratingPerformance);
      oprot.writeFieldEnd();
    }
    if (isSetRatingFeatures()) {
      oprot.writeFieldBegin(RATING_FEATURES_FIELD_DESC);
      oprot.writeByte(this.ratingFeatures);
      oprot.writeFieldEnd();
    }
    if (isSetRatingStability()) {
      oprot.writeFieldBegin(RATING_STABILITY_FIELD_DESC);
      oprot.writeByte(this.ratingStability);
      oprot.writeFieldEnd();
    }
    if (isSetRatingEaseOfUse()) {
      oprot.writeFieldBegin(RATING_EASE_OF_USE_FIELD_DESC);
      oprot.writeByte(this.ratingEaseOfUse);
      oprot.writeFieldEnd();
    }
    if (isSetRatingTranslation()) {
      oprot.writeFieldBegin(RATING_TRANSLATION_FIELD_DESC);
      oprot.writeByte(this.ratingTranslation);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
