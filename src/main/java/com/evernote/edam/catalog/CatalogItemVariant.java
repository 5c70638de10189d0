/*
 * Holds one catalog variant as a Thrift struct of fourteen optional fields and converts it to and
 * from a TProtocol stream. Presence is tracked in two ways: a reference field counts as set when
 * it is non-null, while price, canPreorder and estimatedAvailableDate each use a flag in
 * __isset_vector that their setters and read turn on. read fills in whichever known field ids
 * arrive and skips everything else. write emits only set fields, in ascending id order, then a
 * stop marker, and equals compares only the fields set on either side. The copy constructor builds
 * a new attribute map and a new image list made of Image copies.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "serial", "rawtypes", "unused"})
public class CatalogItemVariant implements TBase<CatalogItemVariant> {
    // Struct name passed to writeStructBegin at the start of every write.
    public static final TStruct STRUCT_DESC = new TStruct("CatalogItemVariant");
    // Each descriptor pairs a field name with its wire type and numeric id; write uses the
    // descriptors, while read matches the same ids and type codes with literal case labels, so the
    // two must be kept in step.
    public static final TField SKU_FIELD_DESC = new TField("sku", TType.STRING, (short) 1);
    public static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short) 2);
    public static final TField ACTION_URL_FIELD_DESC = new TField("actionURL", TType.STRING, (short) 3);
    // Currency carries id 11 even though it is declared fourth, and write places it by id, after
    // estimatedAvailableDate (id 10).
    public static final TField CURRENCY_FIELD_DESC = new TField("currency", TType.STRING, (short) 11);
    public static final TField PRICE_FIELD_DESC = new TField("price", TType.I32, (short) 4);
    public static final TField DISPLAY_PRICE_FIELD_DESC = new TField("displayPrice", TType.STRING, (short) 12);
    public static final TField STATUS_FIELD_DESC = new TField("status", TType.I32, (short) 5);
    public static final TField FEATURETTE_URL_FIELD_DESC = new TField("featuretteURL", TType.STRING, (short) 6);
    public static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", TType.MAP, (short) 7);
    public static final TField IMAGES_FIELD_DESC = new TField("images", TType.LIST, (short) 8);
    public static final TField CAN_PREORDER_FIELD_DESC = new TField("canPreorder", TType.BOOL, (short) 9);
    public static final TField ESTIMATED_AVAILABLE_DATE_FIELD_DESC = new TField("estimatedAvailableDate", TType.I64, (short) 10);
    public static final TField LOCALIZED_ESTIMATED_AVAILABLE_DATE_FIELD_DESC = new TField("localizedEstimatedAvailableDate", TType.STRING, (short) 13);
    public static final TField STORE_FIELD_DESC = new TField("store", TType.I32, (short) 14);
    // Indexes into __isset_vector for the three primitive fields; the accessors below use the
    // literals 0, 1 and 2, which match these constants.
    public static final int __PRICE_ISSET_ID = 0;
    public static final int __CANPREORDER_ISSET_ID = 1;
    public static final int __ESTIMATEDAVAILABLEDATE_ISSET_ID = 2;
    // Presence flags for price, canPreorder and estimatedAvailableDate; a primitive cannot be
    // null, so a flag is the only way to tell an unset 0 or false from a sent one.
    private boolean[] __isset_vector;
    private String actionURL;
    // Null means absent; once created, the map is filled by putToAttributes, setAttributes or
    // read.
    private Map<String, String> attributes;
    private boolean canPreorder;
    private String currency;
    private String displayPrice;
    private long estimatedAvailableDate;
    private String featuretteURL;
    private List<Image> images;
    private String localizedEstimatedAvailableDate;
    private int price;
    private String sku;
    // Stored as an enum, but written and read on the wire as its i32 value.
    private CatalogItemStatus status;
    private MarketStore store;
    private String title;

    // All references start null and all flags start false, so a fresh instance has no field set
    // and writes only the stop marker.
    public CatalogItemVariant() {
        this.__isset_vector = new boolean[3];
    }

    // Shares immutable Strings and enum constants with other, but copies the map and the Image
    // elements so that changing one object's collections does not affect the other.
    public CatalogItemVariant(CatalogItemVariant other) {
        this.__isset_vector = new boolean[3];
        // Copies all three presence flags, so the unconditional copies of the primitive values
        // further down keep the same set or unset state as in other.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetSku()) {
            this.sku = other.sku;
        }
        if (other.isSetTitle()) {
            this.title = other.title;
        }
        if (other.isSetActionURL()) {
            this.actionURL = other.actionURL;
        }
        if (other.isSetCurrency()) {
            this.currency = other.currency;
        }
        // Copied whether or not it is set; the flag copied above decides whether the value counts
        // for equals and write.
        this.price = other.price;
        if (other.isSetDisplayPrice()) {
            this.displayPrice = other.displayPrice;
        }
        if (other.isSetStatus()) {
            this.status = other.status;
        }
        if (other.isSetFeaturetteURL()) {
            this.featuretteURL = other.featuretteURL;
        }
        if (other.isSetAttributes()) {
            // A new map receives every entry, so later puts on either object stay separate; keys
            // and values are Strings and are shared.
            Map<String, String> __this__attributes = new HashMap<>();
            for (Map.Entry<String, String> other_element : other.attributes.entrySet()) {
                __this__attributes.put(other_element.getKey(), other_element.getValue());
            }
            this.attributes = __this__attributes;
        }
        if (other.isSetImages()) {
            List<Image> __this__images = new ArrayList<>();
            for (Image other_element2 : other.images) {
                // Each Image goes through its copy constructor, so the two lists share no Image
                // objects.
                __this__images.add(new Image(other_element2));
            }
            this.images = __this__images;
        }
        // As with price, these are copied unconditionally and rely on the copied flags for
        // presence.
        this.canPreorder = other.canPreorder;
        this.estimatedAvailableDate = other.estimatedAvailableDate;
        if (other.isSetLocalizedEstimatedAvailableDate()) {
            this.localizedEstimatedAvailableDate = other.localizedEstimatedAvailableDate;
        }
        if (other.isSetStore()) {
            this.store = other.store;
        }
    }

    // Creates the list on first use, so calling this on a fresh instance makes images set with one
    // element.
    public void addToImages(Image elem) {
        if (this.images == null) {
            this.images = new ArrayList();
        }
        this.images.add(elem);
    }

    // For reference fields, being set simply means being non-null.
    public boolean isSetTitle() {
        return this.title != null;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Only false has an effect here, because it nulls the field; passing true cannot mark a null
    // title as set, and the same holds for every reference field's IsSet setter below.
    public void setTitleIsSet(boolean value) {
        if (!value) {
            this.title = null;
        }
    }

    public boolean isSetActionURL() {
        return this.actionURL != null;
    }

    public String getActionURL() {
        return this.actionURL;
    }

    public void setActionURL(String actionURL) {
        this.actionURL = actionURL;
    }

    public void setActionURLIsSet(boolean value) {
        if (!value) {
            this.actionURL = null;
        }
    }

    public boolean isSetCurrency() {
        return this.currency != null;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencyIsSet(boolean value) {
        if (!value) {
            this.currency = null;
        }
    }

    // Reads flag 0 rather than the value, so a price of 0 can be either set or unset.
    public boolean isSetPrice() {
        return this.__isset_vector[0];
    }

    // Returns 0 when price was never set, so check isSetPrice when 0 is a meaningful price.
    public int getPrice() {
        return this.price;
    }

    public void setPrice(int price) {
        this.price = price;
        // Setting the value also raises its flag; without this, write and equals would ignore the
        // new price.
        setPriceIsSet(true);
    }

    public void setPriceIsSet(boolean value) {
        // Clearing the flag leaves the stored int untouched, but write then omits it and equals
        // skips it.
        this.__isset_vector[0] = value;
    }

    public boolean isSetDisplayPrice() {
        return this.displayPrice != null;
    }

    public String getDisplayPrice() {
        return this.displayPrice;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public void setDisplayPriceIsSet(boolean value) {
        if (!value) {
            this.displayPrice = null;
        }
    }

    public boolean isSetStatus() {
        return this.status != null;
    }

    public CatalogItemStatus getStatus() {
        return this.status;
    }

    public void setStatus(CatalogItemStatus status) {
        this.status = status;
    }

    public void setStatusIsSet(boolean value) {
        if (!value) {
            this.status = null;
        }
    }

    public boolean isSetFeaturetteURL() {
        return this.featuretteURL != null;
    }

    public String getFeaturetteURL() {
        return this.featuretteURL;
    }

    public void setFeaturetteURL(String featuretteURL) {
        this.featuretteURL = featuretteURL;
    }

    public void setFeaturetteURLIsSet(boolean value) {
        if (!value) {
            this.featuretteURL = null;
        }
    }

    public boolean isSetAttributes() {
        return this.attributes != null;
    }

    // Creates a HashMap on first use; a repeated key replaces the earlier value, as Map.put does.
    public void putToAttributes(String key, String val) {
        if (this.attributes == null) {
            this.attributes = new HashMap();
        }
        this.attributes.put(key, val);
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        // Keeps the caller's map itself, so the caller's later changes show up here; passing null
        // unsets the field.
        this.attributes = attributes;
    }

    public void setAttributesIsSet(boolean value) {
        if (!value) {
            this.attributes = null;
        }
    }

    public boolean isSetImages() {
        return this.images != null;
    }

    public List<Image> getImages() {
        return this.images;
    }

    public void setImages(List<Image> images) {
        // Keeps the caller's list itself, with the same sharing as setAttributes; null unsets the
        // field.
        this.images = images;
    }

    public void setImagesIsSet(boolean value) {
        if (!value) {
            this.images = null;
        }
    }

    public boolean isSetCanPreorder() {
        // Flag 1 tracks presence, because false is both the default and a valid value.
        return this.__isset_vector[1];
    }

    public boolean isCanPreorder() {
        // Returns false both when false was set and when nothing was set; isSetCanPreorder tells
        // the two apart.
        return this.canPreorder;
    }

    public void setCanPreorder(boolean canPreorder) {
        this.canPreorder = canPreorder;
        setCanPreorderIsSet(true);
    }

    public void setCanPreorderIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isSetEstimatedAvailableDate() {
        // Flag 2 tracks presence, so an unset date and a date of 0 can be distinguished.
        return this.__isset_vector[2];
    }

    public long getEstimatedAvailableDate() {
        return this.estimatedAvailableDate;
    }

    public void setEstimatedAvailableDate(long estimatedAvailableDate) {
        this.estimatedAvailableDate = estimatedAvailableDate;
        // Raises flag 2 so that write emits the value as field 10.
        setEstimatedAvailableDateIsSet(true);
    }

    public void setEstimatedAvailableDateIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public boolean isSetLocalizedEstimatedAvailableDate() {
        return this.localizedEstimatedAvailableDate != null;
    }

    public String getLocalizedEstimatedAvailableDate() {
        return this.localizedEstimatedAvailableDate;
    }

    public void setLocalizedEstimatedAvailableDate(String localizedEstimatedAvailableDate) {
        this.localizedEstimatedAvailableDate = localizedEstimatedAvailableDate;
    }

    public void setLocalizedEstimatedAvailableDateIsSet(boolean value) {
        if (!value) {
            this.localizedEstimatedAvailableDate = null;
        }
    }

    public boolean isSetStore() {
        return this.store != null;
    }

    public MarketStore getStore() {
        return this.store;
    }

    public void setStore(MarketStore store) {
        this.store = store;
    }

    public void setStoreIsSet(boolean value) {
        if (!value) {
            this.store = null;
        }
    }

    public boolean isSetSku() {
        return this.sku != null;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSkuIsSet(boolean value) {
        if (!value) {
            this.sku = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null, before the identity shortcut below.
        if (!(o instanceof CatalogItemVariant)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        CatalogItemVariant that = (CatalogItemVariant) o;
        boolean this_present_sku = isSetSku();
        boolean that_present_sku = that.isSetSku();
        // Each field passes when both sides are unset, or when both are set and equal; it fails
        // when only one side is set, for example when one side has sku "A" and the other has no
        // sku.
        if ((this_present_sku || that_present_sku) && !(this_present_sku && that_present_sku && this.sku.equals(that.sku))) {
            return false;
        }
        boolean this_present_title = isSetTitle();
        boolean that_present_title = that.isSetTitle();
        if ((this_present_title || that_present_title) && !(this_present_title && that_present_title && this.title.equals(that.title))) {
            return false;
        }
        boolean this_present_actionURL = isSetActionURL();
        boolean that_present_actionURL = that.isSetActionURL();
        if ((this_present_actionURL || that_present_actionURL) && !(this_present_actionURL && that_present_actionURL && this.actionURL.equals(that.actionURL))) {
            return false;
        }
        boolean this_present_currency = isSetCurrency();
        boolean that_present_currency = that.isSetCurrency();
        if ((this_present_currency || that_present_currency) && !(this_present_currency && that_present_currency && this.currency.equals(that.currency))) {
            return false;
        }
        boolean this_present_price = isSetPrice();
        boolean that_present_price = that.isSetPrice();
        // Presence comes from the flags, so two objects whose unset prices hold different stale
        // ints (say 5 and 7) still compare equal.
        if ((this_present_price || that_present_price) && !(this_present_price && that_present_price && this.price == that.price)) {
            return false;
        }
        boolean this_present_displayPrice = isSetDisplayPrice();
        boolean that_present_displayPrice = that.isSetDisplayPrice();
        if ((this_present_displayPrice || that_present_displayPrice) && !(this_present_displayPrice && that_present_displayPrice && this.displayPrice.equals(that.displayPrice))) {
            return false;
        }
        boolean this_present_status = isSetStatus();
        boolean that_present_status = that.isSetStatus();
        if ((this_present_status || that_present_status) && !(this_present_status && that_present_status && this.status.equals(that.status))) {
            return false;
        }
        boolean this_present_featuretteURL = isSetFeaturetteURL();
        boolean that_present_featuretteURL = that.isSetFeaturetteURL();
        if ((this_present_featuretteURL || that_present_featuretteURL) && !(this_present_featuretteURL && that_present_featuretteURL && this.featuretteURL.equals(that.featuretteURL))) {
            return false;
        }
        boolean this_present_attributes = isSetAttributes();
        boolean that_present_attributes = that.isSetAttributes();
        // Map.equals ignores entry order, so maps filled in different orders with the same pairs
        // are equal.
        if ((this_present_attributes || that_present_attributes) && !(this_present_attributes && that_present_attributes && this.attributes.equals(that.attributes))) {
            return false;
        }
        boolean this_present_images = isSetImages();
        boolean that_present_images = that.isSetImages();
        // List.equals compares elements in order using Image.equals, so the same images in a
        // different order are not equal.
        if ((this_present_images || that_present_images) && !(this_present_images && that_present_images && this.images.equals(that.images))) {
            return false;
        }
        boolean this_present_canPreorder = isSetCanPreorder();
        boolean that_present_canPreorder = that.isSetCanPreorder();
        // Compares the flags first, so a set false does not equal an unset false.
        if ((this_present_canPreorder || that_present_canPreorder) && !(this_present_canPreorder && that_present_canPreorder && this.canPreorder == that.canPreorder)) {
            return false;
        }
        boolean this_present_estimatedAvailableDate = isSetEstimatedAvailableDate();
        boolean that_present_estimatedAvailableDate = that.isSetEstimatedAvailableDate();
        if ((this_present_estimatedAvailableDate || that_present_estimatedAvailableDate) && !(this_present_estimatedAvailableDate && that_present_estimatedAvailableDate && this.estimatedAvailableDate == that.estimatedAvailableDate)) {
            return false;
        }
        boolean this_present_localizedEstimatedAvailableDate = isSetLocalizedEstimatedAvailableDate();
        boolean that_present_localizedEstimatedAvailableDate = that.isSetLocalizedEstimatedAvailableDate();
        if ((this_present_localizedEstimatedAvailableDate || that_present_localizedEstimatedAvailableDate) && !(this_present_localizedEstimatedAvailableDate && that_present_localizedEstimatedAvailableDate && this.localizedEstimatedAvailableDate.equals(that.localizedEstimatedAvailableDate))) {
            return false;
        }
        boolean this_present_store = isSetStore();
        boolean that_present_store = that.isSetStore();
        if ((this_present_store || that_present_store) && !(this_present_store && that_present_store && this.store.equals(that.store))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Returns the same value for every instance, which keeps it consistent with equals
        // whatever fields are set.
        return 0;
    }

    // Fields are not cleared before reading, so any field missing from the stream keeps the value
    // it already had; call this on a fresh instance to get exactly the decoded fields.
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            // A STOP field marks the end of the struct; write emits one through writeFieldStop.
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A known id that arrives with the wrong wire type is skipped, and the field
                    // keeps its previous value and presence.
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.sku = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.title = iprot.readString();
                        break;
                    }
                case 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.actionURL = iprot.readString();
                        break;
                    }
                case 4:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.price = iprot.readI32();
                        // The flag is raised only after a successful I32 read; if the read throws,
                        // price stays unset.
                        setPriceIsSet(true);
                        break;
                    }
                case 5:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // The raw i32 is mapped back to an enum constant, the inverse of the
                        // getValue call in write.
                        this.status = CatalogItemStatus.findByValue(iprot.readI32());
                        break;
                    }
                case 6:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.featuretteURL = iprot.readString();
                        break;
                    }
                case 7:
                    if (field.type != TType.MAP) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        TMap attributesMap = iprot.readMapBegin();
                        // The capacity is twice the declared entry count, for example 6 for a
                        // 3-entry map, so filling the map does not trigger a resize.
                        this.attributes = new HashMap(attributesMap.size * 2);
                        for (int i = 0; i < attributesMap.size; i++) {
                            // Key and value are read alternately, matching the key-then-value
                            // order used in write.
                            String key = iprot.readString();
                            String val = iprot.readString();
                            this.attributes.put(key, val);
                        }
                        iprot.readMapEnd();
                        break;
                    }
                case 8:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        TList imagesList = iprot.readListBegin();
                        // Replaces any existing list, rather than adding to it, with one sized to
                        // the declared element count.
                        this.images = new ArrayList(imagesList.size);
                        for (int i = 0; i < imagesList.size; i++) {
                            Image elem = new Image();
                            // Each Image decodes its own nested struct from the same stream, so
                            // the stream position moves past that image before the next one is
                            // read.
                            elem.read(iprot);
                            this.images.add(elem);
                        }
                        iprot.readListEnd();
                        break;
                    }
                case 9:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.canPreorder = iprot.readBool();
                        setCanPreorderIsSet(true);
                        break;
                    }
                case 10:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.estimatedAvailableDate = iprot.readI64();
                        setEstimatedAvailableDateIsSet(true);
                        break;
                    }
                case 11:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.currency = iprot.readString();
                        break;
                    }
                case 12:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.displayPrice = iprot.readString();
                        break;
                    }
                case 13:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.localizedEstimatedAvailableDate = iprot.readString();
                        break;
                    }
                case 14:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.store = MarketStore.findByValue(iprot.readI32());
                        break;
                    }
                default:
                    // Fields with ids this class does not handle are skipped by type, so the rest
                    // of the struct can still be read.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Called after every field, including skipped ones, to keep the protocol's field
            // framing balanced.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Only non-null reference fields are written, so absent fields take no space and read
        // leaves them untouched on the other side.
        if (this.sku != null && isSetSku()) {
            oprot.writeFieldBegin(SKU_FIELD_DESC);
            oprot.writeString(this.sku);
            oprot.writeFieldEnd();
        }
        if (this.title != null && isSetTitle()) {
            oprot.writeFieldBegin(TITLE_FIELD_DESC);
            oprot.writeString(this.title);
            oprot.writeFieldEnd();
        }
        if (this.actionURL != null && isSetActionURL()) {
            oprot.writeFieldBegin(ACTION_URL_FIELD_DESC);
            oprot.writeString(this.actionURL);
            oprot.writeFieldEnd();
        }
        // Primitives are written according to their flags, so an explicitly set 0 is sent, while
        // an unset one is not.
        if (isSetPrice()) {
            oprot.writeFieldBegin(PRICE_FIELD_DESC);
            oprot.writeI32(this.price);
            oprot.writeFieldEnd();
        }
        if (this.status != null && isSetStatus()) {
            oprot.writeFieldBegin(STATUS_FIELD_DESC);
            // The enum is sent as its int value, which read turns back into a constant with
            // findByValue.
            oprot.writeI32(this.status.getValue());
            oprot.writeFieldEnd();
        }
        if (this.featuretteURL != null && isSetFeaturetteURL()) {
            oprot.writeFieldBegin(FEATURETTE_URL_FIELD_DESC);
            oprot.writeString(this.featuretteURL);
            oprot.writeFieldEnd();
        }
        if (this.attributes != null && isSetAttributes()) {
            oprot.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
            // The header declares string keys and values and the entry count, and the loop below
            // must write exactly that many pairs.
            oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.attributes.size()));
            for (Map.Entry<String, String> entry : this.attributes.entrySet()) {
                oprot.writeString(entry.getKey());
                oprot.writeString(entry.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (this.images != null && isSetImages()) {
            oprot.writeFieldBegin(IMAGES_FIELD_DESC);
            // The header declares STRUCT elements and the list size; each Image then writes its
            // own nested struct.
            oprot.writeListBegin(new TList(TType.STRUCT, this.images.size()));
            for (Image image : this.images) {
                image.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetCanPreorder()) {
            oprot.writeFieldBegin(CAN_PREORDER_FIELD_DESC);
            oprot.writeBool(this.canPreorder);
            oprot.writeFieldEnd();
        }
        if (isSetEstimatedAvailableDate()) {
            oprot.writeFieldBegin(ESTIMATED_AVAILABLE_DATE_FIELD_DESC);
            oprot.writeI64(this.estimatedAvailableDate);
            oprot.writeFieldEnd();
        }
        // Currency (id 11), displayPrice (12), localizedEstimatedAvailableDate (13) and store (14)
        // follow field 10, so every field goes out in ascending id order.
        if (this.currency != null && isSetCurrency()) {
            oprot.writeFieldBegin(CURRENCY_FIELD_DESC);
            oprot.writeString(this.currency);
            oprot.writeFieldEnd();
        }
        if (this.displayPrice != null && isSetDisplayPrice()) {
            oprot.writeFieldBegin(DISPLAY_PRICE_FIELD_DESC);
            oprot.writeString(this.displayPrice);
            oprot.writeFieldEnd();
        }
        if (this.localizedEstimatedAvailableDate != null && isSetLocalizedEstimatedAvailableDate()) {
            oprot.writeFieldBegin(LOCALIZED_ESTIMATED_AVAILABLE_DATE_FIELD_DESC);
            oprot.writeString(this.localizedEstimatedAvailableDate);
            oprot.writeFieldEnd();
        }
        if (this.store != null && isSetStore()) {
            oprot.writeFieldBegin(STORE_FIELD_DESC);
            oprot.writeI32(this.store.getValue());
            oprot.writeFieldEnd();
        }
        // The stop marker ends the struct and is what ends the field loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
