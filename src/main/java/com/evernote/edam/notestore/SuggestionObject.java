/*
 * Holds one suggestion record of five optional fields, three strings, a double score and a GUID
 * string, and converts it to and from a Thrift protocol stream. read fills the fields from a
 * struct whose fields carry ids 1 to 5, and write emits only the fields that are present, so
 * reading back what was written restores the same values and the same presence. A string field
 * counts as present when it is non-null. The score keeps its presence in a separate flag, because
 * a double cannot be null. equals and write both go through the isSet methods, so the score flag
 * must stay in step with the score for either to behave as expected.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class SuggestionObject implements TBase<SuggestionObject> {
   /**
    * Index of the score's presence flag within __isset_vector.
    */
   public static final int __SCORE_ISSET_ID = 0;
   public static final TStruct STRUCT_DESC = new TStruct("SuggestionObject");
   /**
    * Each descriptor pairs a field name with its wire type and id; read matches incoming fields by
    * the same ids, so changing an id here also needs the matching case in read changed.
    */
   public static final TField TYPE_FIELD_DESC = new TField("type", TType.STRING, (short)1);
   public static final TField VALUE_FIELD_DESC = new TField("value", TType.STRING, (short)2);
   public static final TField DISPLAY_VALUE_FIELD_DESC = new TField("displayValue", TType.STRING, (short)3);
   public static final TField SCORE_FIELD_DESC = new TField("score", TType.DOUBLE, (short)4);
   public static final TField OBJECT_GUID_FIELD_DESC = new TField("objectGuid", TType.STRING, (short)5);
   private String type;
   private String value;
   private String displayValue;
   private double score;
   private String objectGuid;
   /**
    * One presence flag per primitive field; only the score is primitive, so the array has a single
    * slot at index __SCORE_ISSET_ID.
    */
   private boolean[] __isset_vector = new boolean[1];

   /**
    * Two objects are equal when each field is either absent in both or present in both with equal
    * values; a field present on one side only makes them unequal.
    */
   public boolean equals(Object that) {
      if (!(that instanceof SuggestionObject)) {
         return false;
      } else if (this == that) {
         return true;
      } else {
         SuggestionObject that1 = (SuggestionObject)that;
         boolean this_present_type = this.isSetType();
         boolean that_present_type = that1.isSetType();
         if (this_present_type || that_present_type) {
            if (!this_present_type || !that_present_type) {
               return false;
            }

            if (!this.type.equals(that1.type)) {
               return false;
            }
         }

         boolean this_present_value = this.isSetValue();
         boolean that_present_value = that1.isSetValue();
         if (this_present_value || that_present_value) {
            if (!this_present_value || !that_present_value) {
               return false;
            }

            if (!this.value.equals(that1.value)) {
               return false;
            }
         }

         boolean this_present_displayValue = this.isSetDisplayValue();
         boolean that_present_displayValue = that1.isSetDisplayValue();
         if (this_present_displayValue || that_present_displayValue) {
            if (!this_present_displayValue || !that_present_displayValue) {
               return false;
            }

            if (!this.displayValue.equals(that1.displayValue)) {
               return false;
            }
         }

         // The score values are compared only when both flags are set, so a value left behind
         // after setScoreIsSet(false) is ignored: two objects with cleared flags and scores of 1.0
         // and 2.0 still compare equal.
         boolean this_present_score = this.isSetScore();
         boolean that_present_score = that1.isSetScore();
         if (this_present_score || that_present_score) {
            if (!this_present_score || !that_present_score) {
               return false;
            }

            if (this.score != that1.score) {
               return false;
            }
         }

         boolean this_present_objectGuid = this.isSetObjectGuid();
         boolean that_present_objectGuid = that1.isSetObjectGuid();
         if (this_present_objectGuid || that_present_objectGuid) {
            if (!this_present_objectGuid || !that_present_objectGuid) {
               return false;
            }

            if (!this.objectGuid.equals(that1.objectGuid)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Returns the same constant for every instance, which keeps it consistent with equals.
    */
   public int hashCode() {
      return 0;
   }

   public String getDisplayValue() {
      return this.displayValue;
   }

   public String getObjectGuid() {
      return this.objectGuid;
   }

   public double getScore() {
      return this.score;
   }

   public String getType() {
      return this.type;
   }

   public String getValue() {
      return this.value;
   }

   public boolean isSetDisplayValue() {
      return this.displayValue != null;
   }

   public boolean isSetObjectGuid() {
      return this.objectGuid != null;
   }

   /**
    * Reads the flag rather than the value, since 0.0 is both the default and a legal score.
    */
   public boolean isSetScore() {
      return this.__isset_vector[0];
   }

   public boolean isSetType() {
      return this.type != null;
   }

   public boolean isSetValue() {
      return this.value != null;
   }

   /**
    * Reads fields until the STOP marker and assigns each by its id. An unknown id, or a known id
    * with an unexpected wire type, is skipped with TProtocolUtil.skip so the stream stays aligned
    * for the next field. Fields missing from the stream keep whatever value the object already
    * held.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      TField field = iprot.readFieldBegin();

      while(true) {
         while(field.type != TType.STOP) {
            switch(field.id) {
            case 1:
               if (field.type == TType.STRING) {
                  this.type = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 2:
               if (field.type == TType.STRING) {
                  this.value = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 3:
               if (field.type == TType.STRING) {
                  this.displayValue = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 4:
               if (field.type == TType.DOUBLE) {
                  this.score = iprot.readDouble();
                  // Marks the score present so that write and equals treat it as received.
                  this.setScoreIsSet(true);
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            case 5:
               if (field.type == TType.STRING) {
                  this.objectGuid = iprot.readString();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               TProtocolUtil.skip(iprot, field.type);
            }

            // Each field is closed before the next header is read; the loop ends once
            // readFieldBegin returns a STOP field.
            iprot.readFieldEnd();
            field = iprot.readFieldBegin();
         }

         iprot.readStructEnd();
         return;
      }
   }

   public void setDisplayValue(String displayValue) {
      this.displayValue = displayValue;
   }

   /**
    * Passing false clears the field to null; passing true changes nothing, because a string
    * field's presence follows only from its being non-null.
    */
   public void setDisplayValueIsSet(boolean value) {
      if (!value) {
         this.displayValue = null;
      }

   }

   public void setObjectGuid(String objectGuid) {
      this.objectGuid = objectGuid;
   }

   public void setObjectGuidIsSet(boolean value) {
      if (!value) {
         this.objectGuid = null;
      }

   }

   /**
    * Setting a score always marks it present, including a value of 0.0.
    */
   public void setScore(double score) {
      this.score = score;
      this.setScoreIsSet(true);
   }

   /**
    * Clearing the flag hides the score from write and equals without resetting the stored value.
    */
   public void setScoreIsSet(boolean value) {
      this.__isset_vector[0] = value;
   }

   public void setType(String type) {
      this.type = type;
   }

   public void setTypeIsSet(boolean value) {
      if (!value) {
         this.type = null;
      }

   }

   public void setValue(String value) {
      this.value = value;
   }

   public void setValueIsSet(boolean value) {
      if (!value) {
         this.value = null;
      }

   }

   /**
    * Emits the present fields in id order 1 to 5, then the STOP marker that read waits for; a null
    * string or a cleared score flag leaves that field out of the stream entirely.
    */
   public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);
      if (this.isSetType()) {
         oprot.writeFieldBegin(TYPE_FIELD_DESC);
         oprot.writeString(this.type);
         oprot.writeFieldEnd();
      }

      if (this.isSetValue()) {
         oprot.writeFieldBegin(VALUE_FIELD_DESC);
         oprot.writeString(this.value);
         oprot.writeFieldEnd();
      }

      if (this.isSetDisplayValue()) {
         oprot.writeFieldBegin(DISPLAY_VALUE_FIELD_DESC);
         oprot.writeString(this.displayValue);
         oprot.writeFieldEnd();
      }

      if (this.isSetScore()) {
         oprot.writeFieldBegin(SCORE_FIELD_DESC);
         oprot.writeDouble(this.score);
         oprot.writeFieldEnd();
      }

      if (this.isSetObjectGuid()) {
         oprot.writeFieldBegin(OBJECT_GUID_FIELD_DESC);
         oprot.writeString(this.objectGuid);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}
