/*
 * Holds a named product taxonomy made of a list of top-level categories and a list of catalog
 * collections, and moves it to and from a Thrift protocol. read fills fields by id, write emits
 * only the non-null fields followed by a stop marker, and the copy constructor rebuilds both lists
 * from per-element copies. Whether a field is set is always its non-null test, which equals, write
 * and copying share.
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

public class ProductTaxonomy
  implements TBase<ProductTaxonomy>
{
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);
  public static final TField CATEGORIES_FIELD_DESC = new TField("categories", TType.LIST, (short) 2);
  /**
   * Ids 1, 2 and 3 match the cases in read; changing an id here without changing read makes that
   * field fall to the default case and be skipped when read back.
   */
  public static final TField COLLECTIONS_FIELD_DESC = new TField("collections", TType.LIST, (short) 3);
  public static final TStruct STRUCT_DESC = new TStruct("ProductTaxonomy");
  private String name;
  private List<TopLevelCategory> categories;
  private List<CatalogCollection> collections;
  
  /**
   * Lazily creates the categories list, so the first add also makes isSetCategories true.
   */
  public void addToCategories(TopLevelCategory category)
  {
    if (this.categories == null) {
      this.categories = new ArrayList<TopLevelCategory>();
    }
    this.categories.add(category);
  }
  
  public void addToCollections(CatalogCollection collection)
  {
    if (this.collections == null) {
      this.collections = new ArrayList<CatalogCollection>();
    }
    this.collections.add(collection);
  }
  
  /**
   * Compares name, categories and collections in that order, returning false at the first
   * mismatch. A field set on one side only is a mismatch, so a null list differs from an empty
   * one; lists are compared with List.equals, element by element in order.
   */
  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof ProductTaxonomy)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    ProductTaxonomy taxonomy = (ProductTaxonomy)other;
    boolean thisSet = isSetName();
    boolean otherSet = taxonomy.isSetName();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!this.name.equals(taxonomy.name)) {
        return false;
      }
    }
    thisSet = isSetCategories();
    otherSet = taxonomy.isSetCategories();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!this.categories.equals(taxonomy.categories)) {
        return false;
      }
    }
    thisSet = isSetCollections();
    otherSet = taxonomy.isSetCollections();
    if ((thisSet) || (otherSet))
    {
      if ((!thisSet) || (!otherSet)) {
        return false;
      }
      if (!this.collections.equals(taxonomy.collections)) {
        return false;
      }
    }
    return true;
  }
  
  public List<TopLevelCategory> getCategories()
  {
    return this.categories;
  }
  
  public List<CatalogCollection> getCollections()
  {
    return this.collections;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  /**
   * Constant 0 for every instance: consistent with equals, since equal objects share a hash,
   * though hash-based collections then hold all instances in one bucket.
   */
  @Override
  public int hashCode()
  {
    return 0;
  }
  
  public boolean isSetCategories()
  {
    return this.categories != null;
  }
  
  public boolean isSetCollections()
  {
    return this.collections != null;
  }
  
  public boolean isSetName()
  {
    return this.name != null;
  }
  
  /**
   * Loops until STOP. Each case checks the wire type first, and a mismatch or an unknown id is
   * skipped whole, so later fields still line up. Nothing is reset beforehand, so fields missing
   * from the input keep their earlier values.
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
      case 2: 
        if (field.type == TType.LIST)
        {
          TList list = protocol.readListBegin();
          // Sized from the header's count, with each element reading its whole nested struct
          // before the next; a header of 3 gives three TopLevelCategory reads, then readListEnd.
          this.categories = new ArrayList<TopLevelCategory>(list.size);
          for (int i = 0; i < list.size; i++)
          {
            TopLevelCategory category = new TopLevelCategory();
            category.read(protocol);
            this.categories.add(category);
          }
          protocol.readListEnd();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3: 
        if (field.type == TType.LIST)
        {
          TList list = protocol.readListBegin();
          // Replaces any collections list already held rather than appending to it.
          this.collections = new ArrayList<CatalogCollection>(list.size);
          for (int i = 0; i < list.size; i++)
          {
            CatalogCollection collection = new CatalogCollection();
            collection.read(protocol);
            this.collections.add(collection);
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
  
  /**
   * Stores the caller's list itself, so later changes to that list show up in this object and in
   * what write emits.
   */
  public void setCategories(List<TopLevelCategory> categories)
  {
    this.categories = categories;
  }
  
  public void setCategoriesIsSet(boolean isSet)
  {
    if (!isSet) {
      this.categories = null;
    }
  }
  
  public void setCollections(List<CatalogCollection> collections)
  {
    this.collections = collections;
  }
  
  public void setCollectionsIsSet(boolean isSet)
  {
    if (!isSet) {
      this.collections = null;
    }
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
    if (isSetCategories())
    {
      protocol.writeFieldBegin(CATEGORIES_FIELD_DESC);
      // The element type is STRUCT and the count is the list's current size, written before the
      // elements so read knows how many to consume.
      protocol.writeListBegin(new TList(TType.STRUCT, this.categories.size()));
      Iterator<TopLevelCategory> categoryIterator = this.categories.iterator();
      while (categoryIterator.hasNext()) {
        categoryIterator.next().write(protocol);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
    }
    if (isSetCollections())
    {
      protocol.writeFieldBegin(COLLECTIONS_FIELD_DESC);
      protocol.writeListBegin(new TList(TType.STRUCT, this.collections.size()));
      Iterator<CatalogCollection> collectionIterator = this.collections.iterator();
      while (collectionIterator.hasNext()) {
        collectionIterator.next().write(protocol);
      }
      protocol.writeListEnd();
      protocol.writeFieldEnd();
    }
    // Ends the field sequence; without it read's loop would not reach STOP.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
  
  public ProductTaxonomy() {}
  
  /**
   * other must be non-null. name is shared as is; each category and collection is copied through
   * its own copy constructor into new ArrayLists, so adding or removing entries in either object's
   * lists leaves the other unchanged.
   */
  public ProductTaxonomy(ProductTaxonomy other)
  {
    if (other.isSetName()) {
      this.name = other.name;
    }
    if (other.isSetCategories())
    {
      ArrayList<TopLevelCategory> categoryList = new ArrayList<TopLevelCategory>();
      Iterator<TopLevelCategory> categoryIterator = other.categories.iterator();
      while (categoryIterator.hasNext()) {
        categoryList.add(new TopLevelCategory(categoryIterator.next()));
      }
      this.categories = categoryList;
    }
    if (other.isSetCollections())
    {
      ArrayList<CatalogCollection> collectionList = new ArrayList<CatalogCollection>();
      Iterator<CatalogCollection> collectionIterator = other.collections.iterator();
      while (collectionIterator.hasNext()) {
        collectionList.add(new CatalogCollection(collectionIterator.next()));
      }
      this.collections = collectionList;
    }
  }
}
