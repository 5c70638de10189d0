/*
 * Holds a country filter made of a list type and a list of country code strings, and moves it to
 * and from a Thrift protocol stream. The list is sent as a Thrift LIST of strings: write emits the
 * element type and count and then each string, and read rebuilds a new ArrayList from them. Both
 * fields are objects, so presence simply means non-null, and equals and write skip whatever is
 * null.
 */
package com.evernote.edam.commerce;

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

public class ShippingCountryListFilter implements TBase<ShippingCountryListFilter> {
    public static final TStruct STRUCT_DESC = new TStruct("ShippingCountryListFilter");
    public static final TField COUNTRY_CODE_LIST_FIELD_DESC = new TField("countryCodeList", TType.LIST, (short) 2);
    public static final TField FILTER_LIST_TYPE_FIELD_DESC = new TField("filterListType", TType.I32, (short) 1);
    /**
     * Insertion order is kept, and duplicates are allowed; both matter to equals, which compares
     * lists element by element.
     */
    private List<String> countryCodeList;
    private FilterListType filterListType;

    public ShippingCountryListFilter() {
    }

    /**
     * Creates the list on first use, so adding one element to an unset filter makes the list
     * present with size 1.
     */
    public void addToCountryCodeList(String elem) {
        if (this.countryCodeList == null) {
            this.countryCodeList = new ArrayList<>();
        }
        this.countryCodeList.add(elem);
    }

    /**
     * The same constant for every instance; this stays consistent with equals, but all instances
     * share one hash bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ShippingCountryListFilter)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        ShippingCountryListFilter rhs = (ShippingCountryListFilter) o;
        boolean this_present_filterListType = isSetFilterListType();
        boolean that_present_filterListType = rhs.isSetFilterListType();
        if (this_present_filterListType || that_present_filterListType) {
            // The short-circuit order matters: the presence test fails first when only one side is
            // set, so equals is called only when both values are non-null.
            if (!(this_present_filterListType && that_present_filterListType) || !this.filterListType.equals(rhs.filterListType)) {
                return false;
            }
        }
        boolean this_present_countryCodeList = isSetCountryCodeList();
        boolean that_present_countryCodeList = rhs.isSetCountryCodeList();
        if (this_present_countryCodeList || that_present_countryCodeList) {
            // Relies on List.equals, which is order-sensitive: lists holding the same codes in a
            // different order compare unequal.
            if (!(this_present_countryCodeList && that_present_countryCodeList) || !this.countryCodeList.equals(rhs.countryCodeList)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes through it change this
     * filter.
     */
    public List<String> getCountryCodeList() {
        return this.countryCodeList;
    }

    public FilterListType getFilterListType() {
        return this.filterListType;
    }

    public boolean isSetCountryCodeList() {
        return this.countryCodeList != null;
    }

    public boolean isSetFilterListType() {
        return this.filterListType != null;
    }

    /**
     * The stream is read in whatever field order it arrives. Fields absent from the stream keep
     * their prior values, and unknown ids or mismatched types are skipped.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            TList list;
            switch (field.id) {
                case (short) 1:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.filterListType = FilterListType.findByValue(iprot.readI32());
                    break;
                case (short) 2:
                    if (field.type != TType.LIST) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The list header gives the element count, and exactly that many strings are
                    // then read. A count of 0 produces a present but empty list.
                    list = iprot.readListBegin();
                    // Replaces any existing list instead of appending to it, so reading twice does
                    // not pile up codes.
                    this.countryCodeList = new ArrayList<>(list.size);
                    for (int i = 0; i < list.size; i++) {
                        String elem;
                        elem = iprot.readString();
                        this.countryCodeList.add(elem);
                    }
                    iprot.readListEnd();
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Stores the caller's list by reference; passing null marks the field unset.
     */
    public void setCountryCodeList(List<String> countryCodeList) {
        this.countryCodeList = countryCodeList;
    }

    /**
     * Only false has any effect, and it drops the list reference. Passing true does not create an
     * empty list.
     */
    public void setCountryCodeListIsSet(boolean value) {
        if (!value) {
            this.countryCodeList = null;
        }
    }

    public void setFilterListType(FilterListType filterListType) {
        this.filterListType = filterListType;
    }

    public void setFilterListTypeIsSet(boolean value) {
        if (!value) {
            this.filterListType = null;
        }
    }

    /**
     * Writes the list type as its integer value, then the list header with the current size, then
     * one string per element. The header count is taken from size() just before iterating, so the
     * list must not change during write.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetFilterListType()) {
            oprot.writeFieldBegin(FILTER_LIST_TYPE_FIELD_DESC);
            oprot.writeI32(this.filterListType.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetCountryCodeList()) {
            oprot.writeFieldBegin(COUNTRY_CODE_LIST_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRING, this.countryCodeList.size()));
            for (String countryCode : this.countryCodeList) {
                oprot.writeString(countryCode);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * The list is copied into a new ArrayList, so adding to or removing from either filter's list
     * afterwards does not affect the other. The strings and the enum are shared, since both are
     * immutable.
     */
    public ShippingCountryListFilter(ShippingCountryListFilter other) {
        if (other.isSetFilterListType()) {
            this.filterListType = other.filterListType;
        }
        if (other.isSetCountryCodeList()) {
            List<String> __this__countryCodeList = new ArrayList<>();
            for (String other_element : other.countryCodeList) {
                __this__countryCodeList.add(other_element);
            }
            this.countryCodeList = __this__countryCodeList;
        }
    }
}
