/*
 * Represents a named catalog collection of item variants and moves it to and from a Thrift
 * protocol stream. All six fields are objects, so presence is simply non-null and no bit vector is
 * kept. read rebuilds the default variant and each list element by calling CatalogItemVariant.read
 * on a new instance. write mirrors this by calling each variant's write, and the copy constructor
 * builds new variants through the CatalogItemVariant copy constructor. Variants can also be
 * collected one at a time with addToVariants before a write.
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

/**
 * A collection of related catalog item variants, with a name, a title, a
 * default variant, a featurette URL and a display price range.
 */
@SuppressWarnings({ "unused" })
public class CatalogCollection implements TBase<CatalogCollection> {

  public static final TStruct STRUCT_DESC = new TStruct("CatalogCollection");

  // Field ids 1 to 6 are what read switches on; defaultVariant is sent as a nested struct and
  // variants as a list of structs.
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);

  public static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short) 2);

  public static final TField DEFAULT_VARIANT_FIELD_DESC = new TField("defaultVariant", TType.STRUCT, (short) 3);

  public static final TField VARIANTS_FIELD_DESC = new TField("variants", TType.LIST, (short) 4);

  public static final TField FEATURETTE_URL_FIELD_DESC = new TField("featuretteURL", TType.STRING, (short) 5);

  public static final TField DISPLAY_PRICE_RANGE_FIELD_DESC = new TField("displayPriceRange", TType.STRING, (short) 6);

  private String name;

  private String title;

  private CatalogItemVariant defaultVariant;

  // Null means unset, while an empty list counts as set, so write still sends it as a zero-length
  // list.
  private List<CatalogItemVariant> variants;

  private String featuretteURL;

  private String displayPriceRange;

  public CatalogCollection() {
  }

  // The list is created on first use, so one call on a fresh object turns variants from unset to
  // set; two calls leave both elements in call order.
  public void addToVariants(CatalogItemVariant elem) {
    if (this.variants == null) {
      this.variants = new ArrayList<CatalogItemVariant>();
    }
    this.variants.add(elem);
  }

  // Each field counts only when set on at least one side, and then it must be set on both with
  // equal values.
  public boolean equals(Object obj) {
    if (!(obj instanceof CatalogCollection)) return false;
    if (this == obj) return true;
    CatalogCollection that = (CatalogCollection) obj;

    boolean this_present_name = true && (this.name != null);
    boolean that_present_name = true && (that.name != null);
    if (this_present_name || that_present_name) {
      if (!(this_present_name && that_present_name)) return false;
      if (!(this.name.equals(that.name))) return false;
    }

    boolean this_present_title = true && (this.title != null);
    boolean that_present_title = true && (that.title != null);
    if (this_present_title || that_present_title) {
      if (!(this_present_title && that_present_title)) return false;
      if (!(this.title.equals(that.title))) return false;
    }

    boolean this_present_defaultVariant = true && (this.defaultVariant != null);
    boolean that_present_defaultVariant = true && (that.defaultVariant != null);
    if (this_present_defaultVariant || that_present_defaultVariant) {
      if (!(this_present_defaultVariant && that_present_defaultVariant)) return false;
      if (!(this.defaultVariant.equals(that.defaultVariant))) return false;
    }

    boolean this_present_variants = true && (this.variants != null);
    boolean that_present_variants = true && (that.variants != null);
    if (this_present_variants || that_present_variants) {
      if (!(this_present_variants && that_present_variants)) return false;
      // List.equals needs the same size and equal elements position by position, so the same
      // variants in a different order make the collections unequal.
      if (!(this.variants.equals(that.variants))) return false;
    }

    boolean this_present_featuretteURL = true && (this.featuretteURL != null);
    boolean that_present_featuretteURL = true && (that.featuretteURL != null);
    if (this_present_featuretteURL || that_present_featuretteURL) {
      if (!(this_present_featuretteURL && that_present_featuretteURL)) return false;
      if (!(this.featuretteURL.equals(that.featuretteURL))) return false;
    }

    boolean this_present_displayPriceRange = true && (this.displayPriceRange != null);
    boolean that_present_displayPriceRange = true && (that.displayPriceRange != null);
    if (this_present_displayPriceRange || that_present_displayPriceRange) {
      if (!(this_present_displayPriceRange && that_present_displayPriceRange)) return false;
      if (!(this.displayPriceRange.equals(that.displayPriceRange))) return false;
    }

    return true;
  }

  // A constant hash stays consistent with equals for any field values.
  public int hashCode() {
    return 0;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** Returns true if field name is set (has been assigned a value) and false otherwise */
  public boolean isSetName() {
    return this.name != null;
  }

  public void setNameIsSet(boolean value) {
    if (!value) {
      this.name = null;
    }
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /** Returns true if field title is set (has been assigned a value) and false otherwise */
  public boolean isSetTitle() {
    return this.title != null;
  }

  public void setTitleIsSet(boolean value) {
    if (!value) {
      this.title = null;
    }
  }

  public CatalogItemVariant getDefaultVariant() {
    return this.defaultVariant;
  }

  public void setDefaultVariant(CatalogItemVariant defaultVariant) {
    this.defaultVariant = defaultVariant;
  }

  /** Returns true if field defaultVariant is set (has been assigned a value) and false otherwise */
  public boolean isSetDefaultVariant() {
    return this.defaultVariant != null;
  }

  public void setDefaultVariantIsSet(boolean value) {
    if (!value) {
      this.defaultVariant = null;
    }
  }

  // Returns the stored list itself, so changes made through it show up in this object and in the
  // next write.
  public List<CatalogItemVariant> getVariants() {
    return this.variants;
  }

  // Keeps the given list reference without copying it; passing null unsets the field.
  public void setVariants(List<CatalogItemVariant> variants) {
    this.variants = variants;
  }

  /** Returns true if field variants is set (has been assigned a value) and false otherwise */
  public boolean isSetVariants() {
    return this.variants != null;
  }

  // Passing true has no effect; only false changes state, by dropping the list reference.
  public void setVariantsIsSet(boolean value) {
    if (!value) {
      this.variants = null;
    }
  }

  public String getFeaturetteURL() {
    return this.featuretteURL;
  }

  public void setFeaturetteURL(String featuretteURL) {
    this.featuretteURL = featuretteURL;
  }

  /** Returns true if field featuretteURL is set (has been assigned a value) and false otherwise */
  public boolean isSetFeaturetteURL() {
    return this.featuretteURL != null;
  }

  public void setFeaturetteURLIsSet(boolean value) {
    if (!value) {
      this.featuretteURL = null;
    }
  }

  public String getDisplayPriceRange() {
    return this.displayPriceRange;
  }

  public void setDisplayPriceRange(String displayPriceRange) {
    this.displayPriceRange = displayPriceRange;
  }

  /** Returns true if field displayPriceRange is set (has been assigned a value) and false otherwise */
  public boolean isSetDisplayPriceRange() {
    return this.displayPriceRange != null;
  }

  public void setDisplayPriceRangeIsSet(boolean value) {
    if (!value) {
      this.displayPriceRange = null;
    }
  }

  // Fields missing from the stream keep their current values, and unknown ids or mismatched wire
  // types are skipped.
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1:
          if (field.type == TType.STRING) {
            this.name = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            this.title = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.STRUCT) {
            // A fresh variant is created before reading, so any earlier default variant is
            // replaced rather than merged.
            this.defaultVariant = new CatalogItemVariant();
            this.defaultVariant.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.LIST) {
            {
              // The header's size sets both the initial capacity and the loop count. For example,
              // a header of 3 reads three nested variants in stream order and replaces any
              // existing list instead of appending to it.
              TList list = iprot.readListBegin();
              this.variants = new ArrayList<CatalogItemVariant>(list.size);
              for (int i = 0; i < list.size; ++i)
              {
                CatalogItemVariant elem;                           
                elem = new CatalogItemVariant();
                elem.read(iprot);
                this.variants.add(elem);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.STRING) {
            this.featuretteURL = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6:
          if (field.type == TType.STRING) {
            this.displayPriceRange = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  // Writes only non-null fields in field-id order, then the stop marker that read relies on to end
  // its loop.
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetTitle()) {
      oprot.writeFieldBegin(TITLE_FIELD_DESC);
      oprot.writeString(this.title);
      oprot.writeFieldEnd();
    }
    if (isSetDefaultVariant()) {
      oprot.writeFieldBegin(DEFAULT_VARIANT_FIELD_DESC);
      this.defaultVariant.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetVariants()) {
      oprot.writeFieldBegin(VARIANTS_FIELD_DESC);
      {
        // The list header declares STRUCT elements and the current size, which read uses to parse
        // each element with CatalogItemVariant.read.
        oprot.writeListBegin(new TList(TType.STRUCT, this.variants.size()));
        for (CatalogItemVariant variant : this.variants)        {
          variant.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetFeaturetteURL()) {
      oprot.writeFieldBegin(FEATURETTE_URL_FIELD_DESC);
      oprot.writeString(this.featuretteURL);
      oprot.writeFieldEnd();
    }
    if (isSetDisplayPriceRange()) {
      oprot.writeFieldBegin(DISPLAY_PRICE_RANGE_FIELD_DESC);
      oprot.writeString(this.displayPriceRange);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Deep copy constructor
   */
  public CatalogCollection(CatalogCollection other) {
    // Strings are immutable, so sharing them by reference does not tie the two objects together.
    if (other.isSetName()) {
      this.name = other.name;
    }


    if (other.isSetTitle()) {
      this.title = other.title;
    }


    if (other.isSetDefaultVariant()) {
      // The default variant is rebuilt through CatalogItemVariant's copy constructor, so the new
      // collection holds its own variant object.
      this.defaultVariant = new CatalogItemVariant(other.defaultVariant);
    }


    if (other.isSetVariants()) {
      // A new ArrayList keeps element order while keeping later adds or removals on either
      // collection's list away from the other.
      List<CatalogItemVariant> __this__variants = new ArrayList<CatalogItemVariant>();
      for (CatalogItemVariant other_element : other.variants) {
        __this__variants.add(new CatalogItemVariant(other_element));
      }
      this.variants = __this__variants;
    }


    if (other.isSetFeaturetteURL()) {
      this.featuretteURL = other.featuretteURL;
    }


    if (other.isSetDisplayPriceRange()) {
      this.displayPriceRange = other.displayPriceRange;
    }

  }

}
