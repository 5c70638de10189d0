/*
 * Wraps an optional list of ThirdNoteMetadata elements and converts it to and from a Thrift
 * protocol stream as field id 2. read and write hand each element to that element's own read or
 * write, in list order, after a list header that carries the element count. The list counts as
 * present whenever it is non-null, even when it is empty. An empty list that is written out is
 * therefore read back as an empty list, not null.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThirdNoteMatedataList implements TBase<ThirdNoteMatedataList> {
   public static final TStruct STRUCT_DESC = new TStruct("ThirdNoteMatedataList");
   public static final TField DATA_FIELD_DESC = new TField("data", TType.LIST, (short)2);
   /**
    * Null means absent. getData and setData share this reference directly, so outside changes to
    * the list show up in equals and write.
    */
   private List<ThirdNoteMetadata> data;

   /**
    * Creates the list on first use, so adding to an absent list makes it present with one element.
    */
   public void addToData(ThirdNoteMetadata elem) {
      if (this.data == null) {
         this.data = new ArrayList<>();
      }

      this.data.add(elem);
   }

   /**
    * Absent on both sides counts as equal; otherwise both lists must be present and List.equals
    * must hold, which compares sizes and then the elements pairwise with their equals.
    */
   public boolean equals(Object that) {
      if (!(that instanceof ThirdNoteMatedataList)) {
         return false;
      } else if (this == that) {
         return true;
      } else {
         ThirdNoteMatedataList that1 = (ThirdNoteMatedataList)that;
         boolean this_present_data = this.isSetData();
         boolean that_present_data = that1.isSetData();
         if (this_present_data || that_present_data) {
            if (!this_present_data || !that_present_data) {
               return false;
            }

            if (!this.data.equals(that1.data)) {
               return false;
            }
         }

         return true;
      }
   }

   public int hashCode() {
      return 0;
   }

   public List<ThirdNoteMetadata> getData() {
      return this.data;
   }

   public boolean isSetData() {
      return this.data != null;
   }

   /**
    * Only id 2 with a LIST wire type is decoded; any other field is skipped. A decoded list
    * replaces any earlier one: with a header size of 3, a new ArrayList with capacity 3 is filled
    * by reading three elements in stream order.
    */
   public void read(TProtocol iprot) throws TException {
      iprot.readStructBegin();
      TField field = iprot.readFieldBegin();

      while(true) {
         while(field.type != TType.STOP) {
            switch(field.id) {
            case 2:
               if (field.type == TType.LIST) {
                  TList list = iprot.readListBegin();
                  this.data = new ArrayList<>(list.size);

                  for(int i = 0; i < list.size; ++i) {
                     ThirdNoteMetadata elem = new ThirdNoteMetadata();
                     elem.read(iprot);
                     this.data.add(elem);
                  }

                  iprot.readListEnd();
               } else {
                  TProtocolUtil.skip(iprot, field.type);
               }
               break;
            default:
               TProtocolUtil.skip(iprot, field.type);
            }

            iprot.readFieldEnd();
            field = iprot.readFieldBegin();
         }

         iprot.readStructEnd();
         return;
      }
   }

   public void setData(List<ThirdNoteMetadata> data) {
      this.data = data;
   }

   public void setDataIsSet(boolean value) {
      if (!value) {
         this.data = null;
      }

   }

   public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);
      if (this.isSetData()) {
         oprot.writeFieldBegin(DATA_FIELD_DESC);
         // The header records STRUCT as the element type and the current size, which read uses to
         // know how many elements to decode.
         oprot.writeListBegin(new TList(TType.STRUCT, this.data.size()));
         Iterator<ThirdNoteMetadata> iterator = this.data.iterator();

         while(iterator.hasNext()) {
            ThirdNoteMetadata elem = iterator.next();
            elem.write(oprot);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}
