/*
 * Holds a name and a list of product categories and converts them to and from a Thrift struct.
 * Both fields count as present when non-null, so there is no flag array. write emits the present
 * fields with ids 1 and 3, and read fills them back and skips anything else. The copy constructor
 * deep-copies the list through each category's own copy constructor.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

public class TopLevelCategory implements TBase<TopLevelCategory> {
    public static final TStruct STRUCT_DESC = new TStruct("TopLevelCategory");
    public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);
    /**
     * The list uses id 3 and no field here has id 2, so an incoming id 2 reaches the default
     * branch in read and is skipped.
     */
    public static final TField CATEGORIES_FIELD_DESC = new TField("categories", TType.LIST, (short) 3);
    private String name;
    private List<ProductCategory> categories;

    public TopLevelCategory() {
    }

    /**
     * Copies the name by reference, since strings are immutable, and builds a new list of copied
     * categories, so changing one object's categories does not affect the other.
     */
    public TopLevelCategory(TopLevelCategory other) {
        if (other.isSetName()) {
            this.name = other.name;
        }
        if (other.isSetCategories()) {
            List<ProductCategory> __this__categories = new ArrayList<>();
            for (ProductCategory other_element : other.categories) {
                __this__categories.add(new ProductCategory(other_element));
            }
            this.categories = __this__categories;
        }
    }

    /**
     * Creates the list on first use, so one call on a fresh object makes isSetCategories() true
     * with a single element.
     */
    public void addToCategories(ProductCategory elem) {
        if (this.categories == null) {
            this.categories = new ArrayList();
        }
        this.categories.add(elem);
    }

    /**
     * Equal when each field is absent on both sides or present on both with equal values; list
     * equality relies on the element class's equals.
     */
    public boolean equals(Object that) {
        if (that == null || !(that instanceof TopLevelCategory)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        TopLevelCategory otherCategory = (TopLevelCategory) that;
        boolean thisname = isSetName();
        boolean thatname = otherCategory.isSetName();
        if ((thisname || thatname) && (!thisname || !thatname || !this.name.equals(otherCategory.name))) {
            return false;
        }
        boolean thiscategories = isSetCategories();
        boolean thatcategories = otherCategory.isSetCategories();
        if ((thiscategories || thatcategories) && (!thiscategories || !thatcategories || !this.categories.equals(otherCategory.categories))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the same constant for every instance, which stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Returns the stored list itself, so callers changing it change this object.
     */
    public List<ProductCategory> getCategories() {
        return this.categories;
    }

    public String getName() {
        return this.name;
    }

    public boolean isSetCategories() {
        return this.categories != null;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    /**
     * Reads fields until STOP, dispatching on id. A mismatched type or unknown id is skipped so
     * that the stream stays aligned, and fields missing from the input keep their earlier values.
     */
    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.name = iprot.readString();
                        break;
                    }
                case 3:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        TList list = iprot.readListBegin();
                        // Presized from the header; exactly list.size nested categories are then
                        // read, each by its own read.
                        this.categories = new ArrayList(list.size);
                        int i = 0;
                        while (i < list.size) {
                            ProductCategory category = new ProductCategory();
                            category.read(iprot);
                            this.categories.add(category);
                            i++;
                        }
                        iprot.readListEnd();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setCategories(List<ProductCategory> categories) {
        this.categories = categories;
    }

    /**
     * Passing true has no effect; only false changes anything, by dropping the list.
     */
    public void setCategoriesIsSet(boolean value) {
        if (!value) {
            this.categories = null;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameIsSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    /**
     * Emits the name, then the category list as a STRUCT list header with the current size
     * followed by each element, then the stop marker; absent fields are omitted.
     */
    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        if (isSetCategories()) {
            oprot.writeFieldBegin(CATEGORIES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.categories.size()));
            for (ProductCategory category : this.categories) {
                category.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
