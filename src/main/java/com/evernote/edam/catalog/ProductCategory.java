/*
 * Holds a named group of catalog item variants and moves it to and from a Thrift protocol. read
 * fills the name and variants from incoming fields, write emits only the fields that are set, and
 * the copy constructor duplicates each variant. A field counts as set when it is non-null, a test
 * that equals, write and copying all share.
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
import java.util.Iterator;
import java.util.List;

public class ProductCategory
  implements TBase<ProductCategory>
{
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);
  /**
   * Ids 1 and 3 are what read switches on; an incoming field with id 2 falls to the default case
   * and is skipped.
   */
  public static final TField VARIANTS_FIELD_DESC = new TField("variants", TType.LIST, (short) 3);
  public static final TStruct STRUCT_DESC = new TStruct("ProductCategory");
  private String name;
  private List<CatalogItemVariant> variants;
  
  /**
   * Creates the list on first use, so after one call isSetVariants is true even if variants was
   * null before.
   */
  public void addToVariants(CatalogItemVariant variant)
  {
    if (this.variants == null) {
      this.variants = new ArrayList<CatalogItemVariant>();
    }
    this.variants.add(variant);
  }
  
  /**
   * Null or a non-ProductCategory gives false through the instanceof test. A field matches when
   * unset on both sides or set on both with equal values; set on one side only gives false, so a
   * null variants list differs from an empty one.
   */
  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof ProductCategory)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    ProductCategory category = (ProductCategory)other;
    boolean thisSet = isSetName();
    boolean otherSet = category.isSetName();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!this.name.equals(category.name)) {
        return false;
      }
    }
    thisSet = isSetVariants();
    otherSet = category.isSetVariants();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!this.variants.equals(category.variants)) {
        return false;
      }
    }
    return true;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public List<CatalogItemVariant> getVariants()
  {
    return this.variants;
  }
  
  /**
   * Every instance hashes to 0, which keeps equal objects at equal hashes but puts all instances
   * in one bucket of a hash-based collection.
   */
  @Override
  public int hashCode()
  {
    return 0;
  }
  
  public boolean isSetName()
  {
    return this.name != null;
  }
  
  public boolean isSetVariants()
  {
    return this.variants != null;
  }
  
  /**
   * Reads until STOP; a known id with an unexpected type, or an unknown id, is skipped whole so
   * later fields stay aligned. Fields absent from the input keep their earlier values.
   */
  @Override
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
      case 1: 
        if (field.type == TType.STRING) {
          this.name = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3: 
        if (field.type == TType.LIST)
        {
          TList list = protocol.readListBegin();
          // Replaces any list already held, sized from the header's element count.
          this.variants = new ArrayList<CatalogItemVariant>(list.size);
          for (int i = 0; i < list.size; i++)
          {
            CatalogItemVariant variant = new CatalogItemVariant();
            variant.read(protocol);
            this.variants.add(variant);
          }
          protocol.readListEnd();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      default: 
        TProtocolUtil.skip(protocol, field.type);
        break;
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public void setNameIsSet(boolean isSet)
  {
    if (!isSet) {
      this.name = null;
    }
  }
  
  public void setVariants(List<CatalogItemVariant> variants)
  {
    this.variants = variants;
  }
  
  public void setVariantsIsSet(boolean isSet)
  {
    if (!isSet) {
      this.variants = null;
    }
  }
  
  @Override
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetName())
    {
      protocol.writeFieldBegin(NAME_FIELD_DESC);
      protocol.writeString(this.name);
      protocol.writeFieldEnd();
    }
    if (isSetVariants())
    {
      protocol.writeFieldBegin(VARIANTS_FIELD_DESC);
      // The element count goes out before the elements, matching the order read consumes them in.
      protocol.writeListBegin(new TList(TType.STRUCT, this.variants.size()));
      Iterator<CatalogItemVariant> iterator = this.variants.iterator();
      while (iterator.hasNext()) {
        iterator.next().write(protocol);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
    }
    // The stop marker is what ends read's field loop.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
  
  public ProductCategory() {}
  
  /**
   * other must be non-null. The name String is shared, while each variant goes through its own
   * copy constructor into a new list, so adding to or removing from other's list does not reach
   * this copy.
   */
  public ProductCategory(ProductCategory other)
  {
    if (other.isSetName()) {
      this.name = other.name;
    }
    if (other.isSetVariants())
    {
      ArrayList<CatalogItemVariant> list = new ArrayList<CatalogItemVariant>();
      Iterator<CatalogItemVariant> iterator = other.variants.iterator();
      while (iterator.hasNext()) {
        list.add(new CatalogItemVariant(iterator.next()));
      }
      this.variants = list;
    }
  }
}
