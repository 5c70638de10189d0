/*
 * Holds two lists of nested records (carousel panes and slotted tiles), an int auto-advance
 * interval, and country, language and global tile style strings, and moves them to and from a
 * Thrift protocol. read fills the fields from a stream of id-tagged fields until a stop marker,
 * and write emits only the fields that are present. equals compares presence as well as value.
 * Object fields count as present when non-null, while the single int keeps its presence in a
 * boolean array that the setters, read and the copy constructor update together with the value.
 * Nested panes and tiles are read, written and copied by their own classes.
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

public class ShopWindow implements TBase<ShopWindow> {
    public static final TStruct STRUCT_DESC = new TStruct("ShopWindow");
    /**
     * The short in each descriptor is the field id written on the wire and matched by the switch
     * in read; declaration order here differs from id order, and write emits fields in id order 1
     * to 6.
     */
    public static final TField CAROUSEL_PANES_FIELD_DESC = new TField("carouselPanes", TType.LIST, (short) 1);
    public static final TField COUNTRY_FIELD_DESC = new TField("country", TType.STRING, (short) 5);
    public static final TField LANGUAGE_FIELD_DESC = new TField("language", TType.STRING, (short) 6);
    public static final TField CAROUSEL_AUTO_ADVANCE_INTERVAL_FIELD_DESC = new TField("carouselAutoAdvanceInterval", TType.I32, (short) 2);
    public static final TField SLOTTED_TILES_GLOBAL_STYLE_FIELD_DESC = new TField("slottedTilesGlobalStyle", TType.STRING, (short) 3);
    public static final TField SLOTTED_TILES_FIELD_DESC = new TField("slottedTiles", TType.LIST, (short) 4);
    /**
     * Index of the interval flag in __isset_vector; isSetCarouselAutoAdvanceInterval and
     * setCarouselAutoAdvanceIntervalIsSet use the literal 0, so the two must stay equal.
     */
    public static final int __CAROUSELAUTOADVANCEINTERVAL_ISSET_ID = 0;
    private List<CarouselPane> carouselPanes;
    private String country;
    private String language;
    /**
     * An int cannot be null, so whether it was set is kept in __isset_vector rather than read from
     * the value; a stored 0 counts as present only if its flag is true.
     */
    private int carouselAutoAdvanceInterval;
    private String slottedTilesGlobalStyle;
    private List<SlottedTile> slottedTiles;
    /**
     * One slot per primitive field; object fields need no slot because null marks them absent.
     */
    private boolean[] __isset_vector = new boolean[1];

    public ShopWindow() {
    }

    /**
     * Copies the presence flags first, then deep-copies each list element through its own copy
     * constructor, so the new lists share no panes or tiles with other. Strings are shared because
     * they are immutable. The interval is copied without a check because the already-copied flag
     * decides whether it counts.
     */
    public ShopWindow(ShopWindow other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetCarouselPanes()) {
            List<CarouselPane> __this__carouselPanes = new ArrayList<>();
            for (CarouselPane other_element : other.carouselPanes) {
                __this__carouselPanes.add(new CarouselPane(other_element));
            }
            this.carouselPanes = __this__carouselPanes;
        }
        if (other.isSetCountry()) {
            this.country = other.country;
        }
        if (other.isSetLanguage()) {
            this.language = other.language;
        }
        this.carouselAutoAdvanceInterval = other.carouselAutoAdvanceInterval;
        if (other.isSetSlottedTilesGlobalStyle()) {
            this.slottedTilesGlobalStyle = other.slottedTilesGlobalStyle;
        }
        if (other.isSetSlottedTiles()) {
            List<SlottedTile> __this__slottedTiles = new ArrayList<>();
            for (SlottedTile other_element : other.slottedTiles) {
                __this__slottedTiles.add(new SlottedTile(other_element));
            }
            this.slottedTiles = __this__slottedTiles;
        }
    }

    /**
     * Creates the list on first use, so adding to an absent list makes the field present: one call
     * on a fresh object gives a one-element list, and isSetCarouselPanes() then returns true.
     */
    public void addToCarouselPanes(CarouselPane elem) {
        if (this.carouselPanes == null) {
            this.carouselPanes = new ArrayList();
        }
        this.carouselPanes.add(elem);
    }

    public void addToSlottedTiles(SlottedTile elem) {
        if (this.slottedTiles == null) {
            this.slottedTiles = new ArrayList();
        }
        this.slottedTiles.add(elem);
    }

    /**
     * Two windows are equal when, for every field, both lack it or both have it with equal values;
     * a field present on only one side makes them unequal. Lists compare element by element
     * through the element classes' equals.
     */
    public boolean equals(Object that) {
        if (that == null || !(that instanceof ShopWindow)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        ShopWindow otherWindow = (ShopWindow) that;
        boolean thiscarouselPanes = isSetCarouselPanes();
        boolean thatcarouselPanes = otherWindow.isSetCarouselPanes();
        if ((thiscarouselPanes || thatcarouselPanes) && (!thiscarouselPanes || !thatcarouselPanes || !this.carouselPanes.equals(otherWindow.carouselPanes))) {
            return false;
        }
        boolean thiscountry = isSetCountry();
        boolean thatcountry = otherWindow.isSetCountry();
        if ((thiscountry || thatcountry) && (!thiscountry || !thatcountry || !this.country.equals(otherWindow.country))) {
            return false;
        }
        boolean thislanguage = isSetLanguage();
        boolean thatlanguage = otherWindow.isSetLanguage();
        if ((thislanguage || thatlanguage) && (!thislanguage || !thatlanguage || !this.language.equals(otherWindow.language))) {
            return false;
        }
        boolean thiscarouselAutoAdvanceInterval = isSetCarouselAutoAdvanceInterval();
        boolean that_present_carouselAutoAdvanceInterval = otherWindow.isSetCarouselAutoAdvanceInterval();
        // Compares the flags as well as the values, so an interval set to 0 differs from one never
        // set, even though both fields hold 0.
        if ((thiscarouselAutoAdvanceInterval || that_present_carouselAutoAdvanceInterval) && (!thiscarouselAutoAdvanceInterval || !that_present_carouselAutoAdvanceInterval || this.carouselAutoAdvanceInterval != otherWindow.carouselAutoAdvanceInterval)) {
            return false;
        }
        boolean thisslottedTilesGlobalStyle = isSetSlottedTilesGlobalStyle();
        boolean thatslottedTilesGlobalStyle = otherWindow.isSetSlottedTilesGlobalStyle();
        if ((thisslottedTilesGlobalStyle || thatslottedTilesGlobalStyle) && (!thisslottedTilesGlobalStyle || !thatslottedTilesGlobalStyle || !this.slottedTilesGlobalStyle.equals(otherWindow.slottedTilesGlobalStyle))) {
            return false;
        }
        boolean thisslottedTiles = isSetSlottedTiles();
        boolean thatslottedTiles = otherWindow.isSetSlottedTiles();
        if ((thisslottedTiles || thatslottedTiles) && (!thisslottedTiles || !thatslottedTiles || !this.slottedTiles.equals(otherWindow.slottedTiles))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the same constant for every instance, which stays consistent with equals whatever
     * the field values are.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public int getCarouselAutoAdvanceInterval() {
        return this.carouselAutoAdvanceInterval;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object and in what write sends.
     */
    public List<CarouselPane> getCarouselPanes() {
        return this.carouselPanes;
    }

    public String getCountry() {
        return this.country;
    }

    public String getLanguage() {
        return this.language;
    }

    public List<SlottedTile> getSlottedTiles() {
        return this.slottedTiles;
    }

    public String getSlottedTilesGlobalStyle() {
        return this.slottedTilesGlobalStyle;
    }

    public boolean isSetCarouselAutoAdvanceInterval() {
        return this.__isset_vector[0];
    }

    public boolean isSetCarouselPanes() {
        return this.carouselPanes != null;
    }

    public boolean isSetCountry() {
        return this.country != null;
    }

    public boolean isSetLanguage() {
        return this.language != null;
    }

    public boolean isSetSlottedTiles() {
        return this.slottedTiles != null;
    }

    public boolean isSetSlottedTilesGlobalStyle() {
        return this.slottedTilesGlobalStyle != null;
    }

    /**
     * Reads fields until the protocol reports STOP. Each field is dispatched by id. A known id
     * with an unexpected type, or an unknown id, is passed over with TProtocolUtil.skip, so the
     * stream stays aligned for the next field. Fields missing from the input keep whatever values
     * the object held before, since nothing is cleared first.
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
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        TList list = iprot.readListBegin();
                        // The list is sized from the header count, and the loop reads exactly
                        // list.size panes, each consuming its own nested struct from the stream.
                        this.carouselPanes = new ArrayList(list.size);
                        int i = 0;
                        while (i < list.size) {
                            CarouselPane pane = new CarouselPane();
                            pane.read(iprot);
                            this.carouselPanes.add(pane);
                            i++;
                        }
                        iprot.readListEnd();
                        break;
                    }
                case 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.carouselAutoAdvanceInterval = iprot.readI32();
                        // Raising the flag after the read is what makes write and equals treat the
                        // interval as present; without it the value would be dropped on the next
                        // write.
                        setCarouselAutoAdvanceIntervalIsSet(true);
                        break;
                    }
                case 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // String presence follows from non-null, so no flag is needed here.
                        this.slottedTilesGlobalStyle = iprot.readString();
                        break;
                    }
                case 4:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        TList list = iprot.readListBegin();
                        this.slottedTiles = new ArrayList(list.size);
                        int i = 0;
                        while (i < list.size) {
                            SlottedTile tile = new SlottedTile();
                            tile.read(iprot);
                            this.slottedTiles.add(tile);
                            i++;
                        }
                        iprot.readListEnd();
                        break;
                    }
                case 5:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.country = iprot.readString();
                        break;
                    }
                case 6:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.language = iprot.readString();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Every field is closed here, including skipped ones, before the next readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    public void setCarouselAutoAdvanceInterval(int carouselAutoAdvanceInterval) {
        this.carouselAutoAdvanceInterval = carouselAutoAdvanceInterval;
        setCarouselAutoAdvanceIntervalIsSet(true);
    }

    /**
     * Touches only the flag. Clearing it keeps the stored int, but write then omits it and equals
     * ignores it.
     */
    public void setCarouselAutoAdvanceIntervalIsSet(boolean __value) {
        this.__isset_vector[0] = __value;
    }

    public void setCarouselPanes(List<CarouselPane> carouselPanes) {
        this.carouselPanes = carouselPanes;
    }

    /**
     * Passing true has no effect, because presence of this field is only its being non-null;
     * passing false drops the list.
     */
    public void setCarouselPanesIsSet(boolean value) {
        if (!value) {
            this.carouselPanes = null;
        }
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryIsSet(boolean value) {
        if (!value) {
            this.country = null;
        }
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLanguageIsSet(boolean value) {
        if (!value) {
            this.language = null;
        }
    }

    public void setSlottedTiles(List<SlottedTile> slottedTiles) {
        this.slottedTiles = slottedTiles;
    }

    public void setSlottedTilesGlobalStyle(String slottedTilesGlobalStyle) {
        this.slottedTilesGlobalStyle = slottedTilesGlobalStyle;
    }

    public void setSlottedTilesGlobalStyleIsSet(boolean value) {
        if (!value) {
            this.slottedTilesGlobalStyle = null;
        }
    }

    public void setSlottedTilesIsSet(boolean value) {
        if (!value) {
            this.slottedTiles = null;
        }
    }

    /**
     * Writes each present field with its descriptor, in id order 1 to 6, then a stop marker. Lists
     * are written as a header giving STRUCT elements and the current size, followed by each
     * element's own write. Absent fields are left out entirely.
     */
    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetCarouselPanes()) {
            oprot.writeFieldBegin(CAROUSEL_PANES_FIELD_DESC);
            // The count in the header must match the elements that follow, because read loops
            // exactly that many times.
            oprot.writeListBegin(new TList(TType.STRUCT, this.carouselPanes.size()));
            for (CarouselPane pane : this.carouselPanes) {
                pane.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetCarouselAutoAdvanceInterval()) {
            oprot.writeFieldBegin(CAROUSEL_AUTO_ADVANCE_INTERVAL_FIELD_DESC);
            oprot.writeI32(this.carouselAutoAdvanceInterval);
            oprot.writeFieldEnd();
        }
        if (isSetSlottedTilesGlobalStyle()) {
            oprot.writeFieldBegin(SLOTTED_TILES_GLOBAL_STYLE_FIELD_DESC);
            oprot.writeString(this.slottedTilesGlobalStyle);
            oprot.writeFieldEnd();
        }
        if (isSetSlottedTiles()) {
            oprot.writeFieldBegin(SLOTTED_TILES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.slottedTiles.size()));
            for (SlottedTile tile : this.slottedTiles) {
                tile.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (isSetCountry()) {
            oprot.writeFieldBegin(COUNTRY_FIELD_DESC);
            oprot.writeString(this.country);
            oprot.writeFieldEnd();
        }
        if (isSetLanguage()) {
            oprot.writeFieldBegin(LANGUAGE_FIELD_DESC);
            oprot.writeString(this.language);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends the reading loop on the other side.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
