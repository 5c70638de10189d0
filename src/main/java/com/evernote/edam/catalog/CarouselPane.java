/*
 * Holds one carousel pane as a Thrift struct: text, image lists, a layout, text styles, cart-link
 * colours, an optional catalog item id, a url and flat content, each of which may be present or
 * absent. An object field counts as present when it is non-null, while the one primitive field,
 * catalogItemId, keeps its presence in a separate flag array. read fills the fields from a
 * TProtocol stream by field id, and write emits only the present fields, so an instance survives a
 * round trip with absent fields still absent. equals and the copy constructor both follow the same
 * per-field presence checks.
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
 * Both read and write delegate nested values to Image and CarouselTextStyle, so those types must
 * be readable and writable on the same protocol instance in the middle of this struct's field
 * sequence.
 */
public class CarouselPane implements TBase<CarouselPane>
{
    /**
     * The descriptors below carry the wire name, Thrift type and field id that write emits; read
     * matches on the numeric id and type alone, not on the name.
     */
    public static final TStruct STRUCT_DESC = new TStruct("CarouselPane");
    /**
     * Ids 1 through 18 are used here without gaps; changing an id breaks compatibility with data
     * written under the old id, because read would then skip it as unknown.
     */
    public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short)1);
    /**
     * Declared as TType.LIST, but write also emits a list header whose element type is
     * TType.STRUCT, since each element is an Image struct.
     */
    public static final TField MAIN_FIELD_DESC = new TField("main", TType.LIST, (short)2);
    public static final TField TITLE_FIELD_DESC = new TField("title", TType.LIST, (short)3);
    public static final TField BACKGROUND_FIELD_DESC = new TField("background", TType.LIST, (short)4);
    public static final TField BODY_TEXT_FIELD_DESC = new TField("bodyText", TType.STRING, (short)5);
    public static final TField LINK_TEXT_FIELD_DESC = new TField("linkText", TType.STRING, (short)6);
    public static final TField LAYOUT_FIELD_DESC = new TField("layout", TType.I32, (short)7);
    public static final TField BODY_STYLE_FIELD_DESC = new TField("bodyStyle", TType.STRUCT, (short)8);
    public static final TField LINK_STYLE_FIELD_DESC = new TField("linkStyle", TType.STRUCT, (short)9);
    public static final TField PRICE_STYLE_FIELD_DESC = new TField("priceStyle", TType.STRUCT, (short)10);
    public static final TField TITLE_STYLE_FIELD_DESC = new TField("titleStyle", TType.STRUCT, (short)11);
    public static final TField SUBTITLE_STYLE_FIELD_DESC = new TField("subtitleStyle", TType.STRUCT, (short)12);
    public static final TField CART_LINK_STYLE_FIELD_DESC = new TField("cartLinkStyle", TType.STRUCT, (short)13);
    public static final TField CART_LINK_START_COLOR_FIELD_DESC = new TField("cartLinkStartColor", TType.STRING, (short)14);
    public static final TField CART_LINK_END_COLOR_FIELD_DESC = new TField("cartLinkEndColor", TType.STRING, (short)15);
    /**
     * Ids 17 and 18 are declared before id 16 here, but write still emits 16 first, so the
     * declaration order has no effect on the output.
     */
    public static final TField CATALOG_ITEM_ID_FIELD_DESC = new TField("catalogItemId", TType.I32, (short)17);
    public static final TField URL_FIELD_DESC = new TField("url", TType.STRING, (short)18);
    public static final TField FLAT_CONTENT_FIELD_DESC = new TField("flatContent", TType.STRING, (short)16);
    /**
     * Index of catalogItemId's flag inside __isset_vector; isSetCatalogItemId and
     * setCatalogItemIdIsSet use the literal 0, which equals this constant.
     */
    public static final int __CATALOGITEMID_ISSET_ID = 0;
    /**
     * One slot because catalogItemId is the only primitive field; an int cannot be null, so its
     * presence must be tracked outside the value itself.
     */
    private boolean[] __isset_vector = new boolean[1];
    private String name;
    private List<Image> main;
    private List<Image> title;
    private List<Image> background;
    private String bodyText;
    private String linkText;
    private CarouselPaneLayout layout;
    private CarouselTextStyle bodyStyle;
    private CarouselTextStyle linkStyle;
    private CarouselTextStyle priceStyle;
    private CarouselTextStyle titleStyle;
    private CarouselTextStyle subtitleStyle;
    private CarouselTextStyle cartLinkStyle;
    private String cartLinkStartColor;
    private String cartLinkEndColor;
    /**
     * Defaults to 0 whether or not it was ever set; only the flag at __isset_vector[0] tells an
     * explicit 0 apart from an absent id.
     */
    private int catalogItemId;
    private String url;
    private String flatContent;
    
    public String getName() {
        return this.name;
    }
    
    /**
     * Passing null makes the field absent, exactly as setNameIsSet(false) does.
     */
    public void setName(final String name) {
        this.name = name;
    }
    
    public boolean isSetName() {
        return this.name != null;
    }
    
    /**
     * Passing true does nothing, because presence follows from a non-null value; only false
     * changes state, by clearing the field. The same rule holds for every other object field's
     * setter of this kind below.
     */
    public void setNameIsSet(final boolean value) {
        if (!value) {
            this.name = null;
        }
    }
    
    /**
     * Creates the list on first use, so calling this on a fresh pane makes main present with one
     * element. If setMain stored a caller's list, the element is appended to that same list
     * object.
     */
    public void addToMain(final Image elem) {
        if (this.main == null) {
            this.main = new ArrayList<Image>();
        }
        this.main.add(elem);
    }
    
    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in later
     * equals and write calls.
     */
    public List<Image> getMain() {
        return this.main;
    }
    
    /**
     * Stores the reference as given; null makes main absent, while an empty list counts as present
     * and is written as a zero-length list.
     */
    public void setMain(final List<Image> main) {
        this.main = main;
    }
    
    public boolean isSetMain() {
        return this.main != null;
    }
    
    public void setMainIsSet(final boolean value) {
        if (!value) {
            this.main = null;
        }
    }
    
    /**
     * Same lazy creation as addToMain, applied to the title list.
     */
    public void addToTitle(final Image elem) {
        if (this.title == null) {
            this.title = new ArrayList<Image>();
        }
        this.title.add(elem);
    }
    
    public List<Image> getTitle() {
        return this.title;
    }
    
    public void setTitle(final List<Image> title) {
        this.title = title;
    }
    
    public boolean isSetTitle() {
        return this.title != null;
    }
    
    public void setTitleIsSet(final boolean value) {
        if (!value) {
            this.title = null;
        }
    }
    
    /**
     * Same lazy creation as addToMain, applied to the background list.
     */
    public void addToBackground(final Image elem) {
        if (this.background == null) {
            this.background = new ArrayList<Image>();
        }
        this.background.add(elem);
    }
    
    public List<Image> getBackground() {
        return this.background;
    }
    
    public void setBackground(final List<Image> background) {
        this.background = background;
    }
    
    public boolean isSetBackground() {
        return this.background != null;
    }
    
    public void setBackgroundIsSet(final boolean value) {
        if (!value) {
            this.background = null;
        }
    }
    
    public String getBodyText() {
        return this.bodyText;
    }
    
    public void setBodyText(final String bodyText) {
        this.bodyText = bodyText;
    }
    
    public boolean isSetBodyText() {
        return this.bodyText != null;
    }
    
    public void setBodyTextIsSet(final boolean value) {
        if (!value) {
            this.bodyText = null;
        }
    }
    
    public String getLinkText() {
        return this.linkText;
    }
    
    public void setLinkText(final String linkText) {
        this.linkText = linkText;
    }
    
    public boolean isSetLinkText() {
        return this.linkText != null;
    }
    
    public void setLinkTextIsSet(final boolean value) {
        if (!value) {
            this.linkText = null;
        }
    }
    
    /**
     * May be null either because it was never set or because read stored a null result from
     * CarouselPaneLayout.findByValue.
     */
    public CarouselPaneLayout getLayout() {
        return this.layout;
    }
    
    public void setLayout(final CarouselPaneLayout layout) {
        this.layout = layout;
    }
    
    public boolean isSetLayout() {
        return this.layout != null;
    }
    
    public void setLayoutIsSet(final boolean value) {
        if (!value) {
            this.layout = null;
        }
    }
    
    public CarouselTextStyle getBodyStyle() {
        return this.bodyStyle;
    }
    
    public void setBodyStyle(final CarouselTextStyle bodyStyle) {
        this.bodyStyle = bodyStyle;
    }
    
    public boolean isSetBodyStyle() {
        return this.bodyStyle != null;
    }
    
    public void setBodyStyleIsSet(final boolean value) {
        if (!value) {
            this.bodyStyle = null;
        }
    }
    
    public CarouselTextStyle getLinkStyle() {
        return this.linkStyle;
    }
    
    public void setLinkStyle(final CarouselTextStyle linkStyle) {
        this.linkStyle = linkStyle;
    }
    
    public boolean isSetLinkStyle() {
        return this.linkStyle != null;
    }
    
    public void setLinkStyleIsSet(final boolean value) {
        if (!value) {
            this.linkStyle = null;
        }
    }
    
    public CarouselTextStyle getPriceStyle() {
        return this.priceStyle;
    }
    
    public void setPriceStyle(final CarouselTextStyle priceStyle) {
        this.priceStyle = priceStyle;
    }
    
    public boolean isSetPriceStyle() {
        return this.priceStyle != null;
    }
    
    public void setPriceStyleIsSet(final boolean value) {
        if (!value) {
            this.priceStyle = null;
        }
    }
    
    public CarouselTextStyle getTitleStyle() {
        return this.titleStyle;
    }
    
    public void setTitleStyle(final CarouselTextStyle titleStyle) {
        this.titleStyle = titleStyle;
    }
    
    public boolean isSetTitleStyle() {
        return this.titleStyle != null;
    }
    
    public void setTitleStyleIsSet(final boolean value) {
        if (!value) {
            this.titleStyle = null;
        }
    }
    
    public CarouselTextStyle getSubtitleStyle() {
        return this.subtitleStyle;
    }
    
    public void setSubtitleStyle(final CarouselTextStyle subtitleStyle) {
        this.subtitleStyle = subtitleStyle;
    }
    
    public boolean isSetSubtitleStyle() {
        return this.subtitleStyle != null;
    }
    
    public void setSubtitleStyleIsSet(final boolean value) {
        if (!value) {
            this.subtitleStyle = null;
        }
    }
    
    public CarouselTextStyle getCartLinkStyle() {
        return this.cartLinkStyle;
    }
    
    public void setCartLinkStyle(final CarouselTextStyle cartLinkStyle) {
        this.cartLinkStyle = cartLinkStyle;
    }
    
    public boolean isSetCartLinkStyle() {
        return this.cartLinkStyle != null;
    }
    
    public void setCartLinkStyleIsSet(final boolean value) {
        if (!value) {
            this.cartLinkStyle = null;
        }
    }
    
    public String getCartLinkStartColor() {
        return this.cartLinkStartColor;
    }
    
    public void setCartLinkStartColor(final String cartLinkStartColor) {
        this.cartLinkStartColor = cartLinkStartColor;
    }
    
    public boolean isSetCartLinkStartColor() {
        return this.cartLinkStartColor != null;
    }
    
    public void setCartLinkStartColorIsSet(final boolean value) {
        if (!value) {
            this.cartLinkStartColor = null;
        }
    }
    
    public String getCartLinkEndColor() {
        return this.cartLinkEndColor;
    }
    
    public void setCartLinkEndColor(final String cartLinkEndColor) {
        this.cartLinkEndColor = cartLinkEndColor;
    }
    
    public boolean isSetCartLinkEndColor() {
        return this.cartLinkEndColor != null;
    }
    
    public void setCartLinkEndColorIsSet(final boolean value) {
        if (!value) {
            this.cartLinkEndColor = null;
        }
    }
    
    /**
     * Returns 0 when the id was never set; check isSetCatalogItemId to tell that case apart from a
     * real 0.
     */
    public int getCatalogItemId() {
        return this.catalogItemId;
    }
    
    /**
     * Setting the value also raises the presence flag, so setCatalogItemId(0) makes the field
     * present and write will emit it.
     */
    public void setCatalogItemId(final int catalogItemId) {
        this.catalogItemId = catalogItemId;
        this.setCatalogItemIdIsSet(true);
    }
    
    public boolean isSetCatalogItemId() {
        return this.__isset_vector[0];
    }
    
    /**
     * Clearing the flag leaves the stored int unchanged; it is then ignored by write and equals
     * but still returned by getCatalogItemId.
     */
    public void setCatalogItemIdIsSet(final boolean value) {
        this.__isset_vector[0] = value;
    }
    
    public String getUrl() {
        return this.url;
    }
    
    public void setUrl(final String url) {
        this.url = url;
    }
    
    public boolean isSetUrl() {
        return this.url != null;
    }
    
    public void setUrlIsSet(final boolean value) {
        if (!value) {
            this.url = null;
        }
    }
    
    public String getFlatContent() {
        return this.flatContent;
    }
    
    public void setFlatContent(final String flatContent) {
        this.flatContent = flatContent;
    }
    
    public boolean isSetFlatContent() {
        return this.flatContent != null;
    }
    
    public void setFlatContentIsSet(final boolean value) {
        if (!value) {
            this.flatContent = null;
        }
    }
    
    /**
     * Leaves every field absent: object fields null, catalogItemId 0 and its flag false.
     */
    public CarouselPane() {
    }
    
    /**
     * Two panes are equal when, for each field, both have it absent or both have it present with
     * equal values; values of absent fields are never compared.
     */
    @Override
    public boolean equals(final Object that) {
        // The instanceof test also returns false for null, so the casts and field reads below
        // never see a null argument.
        if (!(that instanceof CarouselPane)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        final CarouselPane other = (CarouselPane)that;
        // Presence is checked before calling equals on the value, which keeps the dereference of
        // this.name and other.name from running when either side is null.
        final boolean this_present_name = this.isSetName();
        final boolean that_present_name = other.isSetName();
        if (this_present_name || that_present_name) {
            if (!this_present_name || !that_present_name) {
                return false;
            }
            if (!this.name.equals(other.name)) {
                return false;
            }
        }
        // Lists are compared with List.equals, so order matters and each element pair is compared
        // through Image's equals.
        final boolean this_present_main = this.isSetMain();
        final boolean that_present_main = other.isSetMain();
        if (this_present_main || that_present_main) {
            if (!this_present_main || !that_present_main) {
                return false;
            }
            if (!this.main.equals(other.main)) {
                return false;
            }
        }
        final boolean this_present_title = this.isSetTitle();
        final boolean that_present_title = other.isSetTitle();
        if (this_present_title || that_present_title) {
            if (!this_present_title || !that_present_title) {
                return false;
            }
            if (!this.title.equals(other.title)) {
                return false;
            }
        }
        final boolean this_present_background = this.isSetBackground();
        final boolean that_present_background = other.isSetBackground();
        if (this_present_background || that_present_background) {
            if (!this_present_background || !that_present_background) {
                return false;
            }
            if (!this.background.equals(other.background)) {
                return false;
            }
        }
        final boolean this_present_bodyText = this.isSetBodyText();
        final boolean that_present_bodyText = other.isSetBodyText();
        if (this_present_bodyText || that_present_bodyText) {
            if (!this_present_bodyText || !that_present_bodyText) {
                return false;
            }
            if (!this.bodyText.equals(other.bodyText)) {
                return false;
            }
        }
        final boolean this_present_linkText = this.isSetLinkText();
        final boolean that_present_linkText = other.isSetLinkText();
        if (this_present_linkText || that_present_linkText) {
            if (!this_present_linkText || !that_present_linkText) {
                return false;
            }
            if (!this.linkText.equals(other.linkText)) {
                return false;
            }
        }
        final boolean this_present_layout = this.isSetLayout();
        final boolean that_present_layout = other.isSetLayout();
        if (this_present_layout || that_present_layout) {
            if (!this_present_layout || !that_present_layout) {
                return false;
            }
            if (!this.layout.equals(other.layout)) {
                return false;
            }
        }
        // Nested styles are compared through CarouselTextStyle's equals, so their own rules decide
        // the result here.
        final boolean this_present_bodyStyle = this.isSetBodyStyle();
        final boolean that_present_bodyStyle = other.isSetBodyStyle();
        if (this_present_bodyStyle || that_present_bodyStyle) {
            if (!this_present_bodyStyle || !that_present_bodyStyle) {
                return false;
            }
            if (!this.bodyStyle.equals(other.bodyStyle)) {
                return false;
            }
        }
        final boolean this_present_linkStyle = this.isSetLinkStyle();
        final boolean that_present_linkStyle = other.isSetLinkStyle();
        if (this_present_linkStyle || that_present_linkStyle) {
            if (!this_present_linkStyle || !that_present_linkStyle) {
                return false;
            }
            if (!this.linkStyle.equals(other.linkStyle)) {
                return false;
            }
        }
        final boolean this_present_priceStyle = this.isSetPriceStyle();
        final boolean that_present_priceStyle = other.isSetPriceStyle();
        if (this_present_priceStyle || that_present_priceStyle) {
            if (!this_present_priceStyle || !that_present_priceStyle) {
                return false;
            }
            if (!this.priceStyle.equals(other.priceStyle)) {
                return false;
            }
        }
        final boolean this_present_titleStyle = this.isSetTitleStyle();
        final boolean that_present_titleStyle = other.isSetTitleStyle();
        if (this_present_titleStyle || that_present_titleStyle) {
            if (!this_present_titleStyle || !that_present_titleStyle) {
                return false;
            }
            if (!this.titleStyle.equals(other.titleStyle)) {
                return false;
            }
        }
        final boolean this_present_subtitleStyle = this.isSetSubtitleStyle();
        final boolean that_present_subtitleStyle = other.isSetSubtitleStyle();
        if (this_present_subtitleStyle || that_present_subtitleStyle) {
            if (!this_present_subtitleStyle || !that_present_subtitleStyle) {
                return false;
            }
            if (!this.subtitleStyle.equals(other.subtitleStyle)) {
                return false;
            }
        }
        final boolean this_present_cartLinkStyle = this.isSetCartLinkStyle();
        final boolean that_present_cartLinkStyle = other.isSetCartLinkStyle();
        if (this_present_cartLinkStyle || that_present_cartLinkStyle) {
            if (!this_present_cartLinkStyle || !that_present_cartLinkStyle) {
                return false;
            }
            if (!this.cartLinkStyle.equals(other.cartLinkStyle)) {
                return false;
            }
        }
        final boolean this_present_cartLinkStartColor = this.isSetCartLinkStartColor();
        final boolean that_present_cartLinkStartColor = other.isSetCartLinkStartColor();
        if (this_present_cartLinkStartColor || that_present_cartLinkStartColor) {
            if (!this_present_cartLinkStartColor || !that_present_cartLinkStartColor) {
                return false;
            }
            if (!this.cartLinkStartColor.equals(other.cartLinkStartColor)) {
                return false;
            }
        }
        final boolean this_present_cartLinkEndColor = this.isSetCartLinkEndColor();
        final boolean that_present_cartLinkEndColor = other.isSetCartLinkEndColor();
        if (this_present_cartLinkEndColor || that_present_cartLinkEndColor) {
            if (!this_present_cartLinkEndColor || !that_present_cartLinkEndColor) {
                return false;
            }
            if (!this.cartLinkEndColor.equals(other.cartLinkEndColor)) {
                return false;
            }
        }
        // Example: a pane after setCatalogItemId(0) and a fresh pane both hold catalogItemId 0,
        // but only the first has the flag raised, so this check returns false for the pair.
        final boolean this_present_catalogItemId = this.isSetCatalogItemId();
        final boolean that_present_catalogItemId = other.isSetCatalogItemId();
        if (this_present_catalogItemId || that_present_catalogItemId) {
            if (!this_present_catalogItemId || !that_present_catalogItemId) {
                return false;
            }
            // Compared with != because the field is a primitive int.
            if (this.catalogItemId != other.catalogItemId) {
                return false;
            }
        }
        final boolean this_present_url = this.isSetUrl();
        final boolean that_present_url = other.isSetUrl();
        if (this_present_url || that_present_url) {
            if (!this_present_url || !that_present_url) {
                return false;
            }
            if (!this.url.equals(other.url)) {
                return false;
            }
        }
        final boolean this_present_flatContent = this.isSetFlatContent();
        final boolean that_present_flatContent = other.isSetFlatContent();
        if (this_present_flatContent || that_present_flatContent) {
            if (!this_present_flatContent || !that_present_flatContent) {
                return false;
            }
            if (!this.flatContent.equals(other.flatContent)) {
                return false;
            }
        }
        // Reached only when all eighteen fields passed their presence and value checks.
        return true;
    }
    
    /**
     * Returns the same value for every instance, which keeps any two equal panes hashing alike
     * whatever their field values.
     */
    @Override
    public int hashCode() {
        return 0;
    }
    
    /**
     * Fields are assigned only when their id appears in the stream; nothing is reset first, so
     * reading into a pane that already holds data keeps any field the stream leaves out.
     */
    @Override
    public void read(final TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            // Each loop reads one field header; the stream must end the struct with a STOP field,
            // or the loop keeps reading.
            final TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A field is stored only when both its id and its wire type match; a known id with the
            // wrong type, or an unknown id, is skipped with TProtocolUtil.skip so the stream stays
            // aligned for the next header.
            switch (field.id) {
                case 1: {
                    if (field.type == TType.STRING) {
                        this.name = iprot.readString();
                        break;
                    }
                    // Example: id 1 arriving as an I32 instead of a STRING falls through to here,
                    // its value is consumed and discarded, and name keeps its earlier value.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 2: {
                    // A list field replaces any existing list rather than appending to it; a
                    // repeated id in the stream means the last occurrence wins.
                    if (field.type == TType.LIST) {
                        final TList list = iprot.readListBegin();
                        // The size from the list header presizes the ArrayList and bounds the
                        // loop, so exactly that many Image structs are read before readListEnd.
                        this.main = new ArrayList<Image>(list.size);
                        for (int i = 0; i < list.size; ++i) {
                            final Image image = new Image();
                            // Each element is read as a full nested struct, which consumes
                            // everything up to that struct's own end marker before the next
                            // element starts.
                            image.read(iprot);
                            this.main.add(image);
                        }
                        iprot.readListEnd();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 3: {
                    if (field.type == TType.LIST) {
                        final TList list = iprot.readListBegin();
                        this.title = new ArrayList<Image>(list.size);
                        for (int i = 0; i < list.size; ++i) {
                            final Image image = new Image();
                            image.read(iprot);
                            this.title.add(image);
                        }
                        iprot.readListEnd();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 4: {
                    if (field.type == TType.LIST) {
                        final TList list = iprot.readListBegin();
                        this.background = new ArrayList<Image>(list.size);
                        for (int i = 0; i < list.size; ++i) {
                            final Image image = new Image();
                            image.read(iprot);
                            this.background.add(image);
                        }
                        iprot.readListEnd();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 5: {
                    if (field.type == TType.STRING) {
                        this.bodyText = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        this.linkText = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 7: {
                    if (field.type == TType.I32) {
                        // The wire value is an int; whatever findByValue returns is stored, and if
                        // that is null the layout reads back as absent.
                        this.layout = CarouselPaneLayout.findByValue(iprot.readI32());
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                // A fresh CarouselTextStyle is built and read in place, replacing any previous
                // bodyStyle object rather than merging into it.
                case 8: {
                    if (field.type == TType.STRUCT) {
                        (this.bodyStyle = new CarouselTextStyle()).read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 9: {
                    if (field.type == TType.STRUCT) {
                        (this.linkStyle = new CarouselTextStyle()).read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 10: {
                    if (field.type == TType.STRUCT) {
                        (this.priceStyle = new CarouselTextStyle()).read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 11: {
                    if (field.type == TType.STRUCT) {
                        (this.titleStyle = new CarouselTextStyle()).read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 12: {
                    if (field.type == TType.STRUCT) {
                        (this.subtitleStyle = new CarouselTextStyle()).read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 13: {
                    if (field.type == TType.STRUCT) {
                        (this.cartLinkStyle = new CarouselTextStyle()).read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 14: {
                    if (field.type == TType.STRING) {
                        this.cartLinkStartColor = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 15: {
                    if (field.type == TType.STRING) {
                        this.cartLinkEndColor = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                // Case order in the switch has no effect; ids 17, 18 and 16 are matched by value.
                case 17: {
                    if (field.type == TType.I32) {
                        this.catalogItemId = iprot.readI32();
                        // The flag must be raised by hand here because the assignment above
                        // bypasses setCatalogItemId.
                        this.setCatalogItemIdIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 18: {
                    if (field.type == TType.STRING) {
                        this.url = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                case 16: {
                    if (field.type == TType.STRING) {
                        this.flatContent = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
                // Ids not handled above are skipped, so data carrying extra fields can still be
                // read.
                default: {
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                }
            }
            // Closes every field, whether it was stored or skipped, before the next header is
            // read.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
    
    /**
     * Emits only present fields, in ascending id order from 1 to 18, then a STOP field; absent
     * fields produce no bytes at all.
     */
    @Override
    public void write(final TProtocol oprot) throws TException {
        oprot.writeStructBegin(CarouselPane.STRUCT_DESC);
        if (this.isSetName()) {
            oprot.writeFieldBegin(CarouselPane.NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        if (this.isSetMain()) {
            oprot.writeFieldBegin(CarouselPane.MAIN_FIELD_DESC);
            // The header gives STRUCT as the element type and the list's current size, and the
            // loop must then write exactly that many elements.
            oprot.writeListBegin(new TList(TType.STRUCT, this.main.size()));
            // Each element must be non-null, since its own write method is called on it.
            for (final Image image : this.main) {
                image.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.isSetTitle()) {
            oprot.writeFieldBegin(CarouselPane.TITLE_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.title.size()));
            for (final Image image : this.title) {
                image.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.isSetBackground()) {
            oprot.writeFieldBegin(CarouselPane.BACKGROUND_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.background.size()));
            for (final Image image : this.background) {
                image.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.isSetBodyText()) {
            oprot.writeFieldBegin(CarouselPane.BODY_TEXT_FIELD_DESC);
            oprot.writeString(this.bodyText);
            oprot.writeFieldEnd();
        }
        if (this.isSetLinkText()) {
            oprot.writeFieldBegin(CarouselPane.LINK_TEXT_FIELD_DESC);
            oprot.writeString(this.linkText);
            oprot.writeFieldEnd();
        }
        if (this.isSetLayout()) {
            oprot.writeFieldBegin(CarouselPane.LAYOUT_FIELD_DESC);
            // Writes the integer from getValue, which read later maps back through findByValue.
            oprot.writeI32(this.layout.getValue());
            oprot.writeFieldEnd();
        }
        if (this.isSetBodyStyle()) {
            oprot.writeFieldBegin(CarouselPane.BODY_STYLE_FIELD_DESC);
            this.bodyStyle.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.isSetLinkStyle()) {
            oprot.writeFieldBegin(CarouselPane.LINK_STYLE_FIELD_DESC);
            this.linkStyle.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.isSetPriceStyle()) {
            oprot.writeFieldBegin(CarouselPane.PRICE_STYLE_FIELD_DESC);
            this.priceStyle.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.isSetTitleStyle()) {
            oprot.writeFieldBegin(CarouselPane.TITLE_STYLE_FIELD_DESC);
            this.titleStyle.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.isSetSubtitleStyle()) {
            oprot.writeFieldBegin(CarouselPane.SUBTITLE_STYLE_FIELD_DESC);
            this.subtitleStyle.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.isSetCartLinkStyle()) {
            oprot.writeFieldBegin(CarouselPane.CART_LINK_STYLE_FIELD_DESC);
            this.cartLinkStyle.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.isSetCartLinkStartColor()) {
            oprot.writeFieldBegin(CarouselPane.CART_LINK_START_COLOR_FIELD_DESC);
            oprot.writeString(this.cartLinkStartColor);
            oprot.writeFieldEnd();
        }
        if (this.isSetCartLinkEndColor()) {
            oprot.writeFieldBegin(CarouselPane.CART_LINK_END_COLOR_FIELD_DESC);
            oprot.writeString(this.cartLinkEndColor);
            oprot.writeFieldEnd();
        }
        // Written here, before catalogItemId and url, because its id 16 comes before 17 and 18
        // even though its descriptor is declared after them.
        if (this.isSetFlatContent()) {
            oprot.writeFieldBegin(CarouselPane.FLAT_CONTENT_FIELD_DESC);
            oprot.writeString(this.flatContent);
            oprot.writeFieldEnd();
        }
        // Uses the flag rather than the value, so an explicitly set 0 is written and an unset id
        // is not, even if a nonzero value is stored.
        if (this.isSetCatalogItemId()) {
            oprot.writeFieldBegin(CarouselPane.CATALOG_ITEM_ID_FIELD_DESC);
            oprot.writeI32(this.catalogItemId);
            oprot.writeFieldEnd();
        }
        if (this.isSetUrl()) {
            oprot.writeFieldBegin(CarouselPane.URL_FIELD_DESC);
            oprot.writeString(this.url);
            oprot.writeFieldEnd();
        }
        // The STOP marker is what ends the field loop in read; without it a reader would keep
        // consuming the bytes that follow.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
    
    /**
     * Builds a copy whose lists and style objects are new instances, so changing them on the copy
     * does not touch the source; other must be non-null, since its flag array is read first.
     */
    public CarouselPane(final CarouselPane other) {
        final boolean[] newIssetVector = new boolean[1];
        // Copies the flag array into a new one so that later flag changes on either pane stay
        // separate.
        System.arraycopy(other.__isset_vector, 0, newIssetVector, 0, other.__isset_vector.length);
        this.__isset_vector = newIssetVector;
        final String otherName = other.name;
        if (other.isSetName()) {
            this.name = otherName;
        }
        final List<Image> otherMain = other.main;
        if (other.isSetMain()) {
            // Each Image is copied through its own copy constructor; the new list is a fresh
            // ArrayList even if the source stored another List type.
            final List<Image> mainCopy = new ArrayList<Image>();
            for (final Image image : otherMain) {
                mainCopy.add(new Image(image));
            }
            this.main = mainCopy;
        }
        final List<Image> otherTitle = other.title;
        if (other.isSetTitle()) {
            final List<Image> titleCopy = new ArrayList<Image>();
            for (final Image image : otherTitle) {
                titleCopy.add(new Image(image));
            }
            this.title = titleCopy;
        }
        final List<Image> otherBackground = other.background;
        if (other.isSetBackground()) {
            final List<Image> backgroundCopy = new ArrayList<Image>();
            for (final Image image : otherBackground) {
                backgroundCopy.add(new Image(image));
            }
            this.background = backgroundCopy;
        }
        final String otherBodyText = other.bodyText;
        if (other.isSetBodyText()) {
            this.bodyText = otherBodyText;
        }
        final String otherLinkText = other.linkText;
        if (other.isSetLinkText()) {
            this.linkText = otherLinkText;
        }
        final CarouselPaneLayout otherLayout = other.layout;
        if (other.isSetLayout()) {
            this.layout = otherLayout;
        }
        final CarouselTextStyle otherBodyStyle = other.bodyStyle;
        if (other.isSetBodyStyle()) {
            // Styles are copied through CarouselTextStyle's copy constructor rather than shared by
            // reference.
            this.bodyStyle = new CarouselTextStyle(otherBodyStyle);
        }
        final CarouselTextStyle otherLinkStyle = other.linkStyle;
        if (other.isSetLinkStyle()) {
            this.linkStyle = new CarouselTextStyle(otherLinkStyle);
        }
        final CarouselTextStyle otherPriceStyle = other.priceStyle;
        if (other.isSetPriceStyle()) {
            this.priceStyle = new CarouselTextStyle(otherPriceStyle);
        }
        final CarouselTextStyle otherTitleStyle = other.titleStyle;
        if (other.isSetTitleStyle()) {
            this.titleStyle = new CarouselTextStyle(otherTitleStyle);
        }
        final CarouselTextStyle otherSubtitleStyle = other.subtitleStyle;
        if (other.isSetSubtitleStyle()) {
            this.subtitleStyle = new CarouselTextStyle(otherSubtitleStyle);
        }
        final CarouselTextStyle otherCartLinkStyle = other.cartLinkStyle;
        if (other.isSetCartLinkStyle()) {
            this.cartLinkStyle = new CarouselTextStyle(otherCartLinkStyle);
        }
        final String otherCartLinkStartColor = other.cartLinkStartColor;
        if (other.isSetCartLinkStartColor()) {
            this.cartLinkStartColor = otherCartLinkStartColor;
        }
        final String otherCartLinkEndColor = other.cartLinkEndColor;
        if (other.isSetCartLinkEndColor()) {
            this.cartLinkEndColor = otherCartLinkEndColor;
        }
        // The value is copied whether or not it is present; its presence comes from the flag array
        // copied above, so an absent id stays absent on the copy.
        this.catalogItemId = other.catalogItemId;
        final String otherUrl = other.url;
        if (other.isSetUrl()) {
            this.url = otherUrl;
        }
        // Strings are assigned by reference, which is enough because Java strings are immutable.
        final String otherFlatContent = other.flatContent;
        if (other.isSetFlatContent()) {
            this.flatContent = otherFlatContent;
        }
    }
}
