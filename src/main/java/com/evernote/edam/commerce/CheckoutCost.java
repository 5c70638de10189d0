/*
 * Holds a checkout's cost breakdown as a Thrift struct and moves it to and from a TProtocol. It
 * carries integer amounts and their display strings, a currency, two calculation flags, a tax rate
 * and tax type, and a map of tax exemption reasons. read fills fields by id from the stream, and
 * write emits only present fields in ascending id order; both rely on the static TField
 * descriptors, so ids and wire types stay in step between them. Presence is tracked two ways: each
 * int and boolean field owns a slot in __isset_vector, while String, Map and TaxType fields count
 * as present when non-null. equals, the copy constructor and write all go through these isSet
 * checks, so a primitive whose flag is cleared behaves as absent even though its stored value
 * remains.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Map;

/**
 * Mutable and unsynchronized: setters, putToTaxExemptionReasonMap and read all change the instance
 * in place.
 */
public class CheckoutCost implements TBase<CheckoutCost> {
    /**
     * Struct name passed to writeStructBegin in write; read never checks it.
     */
    public static final TStruct STRUCT_DESC = new TStruct("CheckoutCost");
    /**
     * Each descriptor pairs a field name with its wire type and numeric id. write passes these to
     * writeFieldBegin, and read's switch must expect the same id and type, otherwise a written
     * field would be skipped when read back.
     */
    public static final TField BASE_COST_FIELD_DESC = new TField("baseCost", TType.I32, (short) 2);
    public static final TField BASE_TAX_COST_FIELD_DESC = new TField("baseTaxCost", TType.I32, (short) 21);
    public static final TField CASH_ON_DELIVERY_COST_FIELD_DESC = new TField("cashOnDeliveryCost", TType.I32, (short) 5);
    public static final TField CURRENCY_FIELD_DESC = new TField("currency", TType.STRING, (short) 1);
    public static final TField DISPLAY_BASE_COST_FIELD_DESC = new TField("displayBaseCost", TType.STRING, (short) 7);
    public static final TField DISPLAY_CASH_ON_DELIVERY_COST_FIELD_DESC = new TField("displayCashOnDeliveryCost", TType.STRING, (short) 10);
    public static final TField DISPLAY_IMPORT_COST_FIELD_DESC = new TField("displayImportCost", TType.STRING, (short) 13);
    public static final TField DISPLAY_SHIPPING_COST_FIELD_DESC = new TField("displayShippingCost", TType.STRING, (short) 8);
    public static final TField DISPLAY_SUBTOTAL_NON_TAXABLE_FIELD_DESC = new TField("displaySubtotalNonTaxable", TType.STRING, (short) 17);
    public static final TField DISPLAY_TAX_COST_FIELD_DESC = new TField("displayTaxCost", TType.STRING, (short) 9);
    public static final TField DISPLAY_TOTAL_COST_FIELD_DESC = new TField("displayTotalCost", TType.STRING, (short) 11);
    public static final TField IMPORT_COST_FIELD_DESC = new TField("importCost", TType.I32, (short) 12);
    public static final TField IMPORT_DUTY_CALCULATED_FIELD_DESC = new TField("importDutyCalculated", TType.BOOL, (short) 19);
    public static final TField SHIPPING_COST_FIELD_DESC = new TField("shippingCost", TType.I32, (short) 3);
    public static final TField SHIPPING_TAX_COST_FIELD_DESC = new TField("shippingTaxCost", TType.I32, (short) 22);
    public static final TField SUBTOTAL_NONTAXABLE_FIELD_DESC = new TField("subtotalNontaxable", TType.I32, (short) 14);
    public static final TField TAX_CALCULATED_FIELD_DESC = new TField("taxCalculated", TType.BOOL, (short) 20);
    public static final TField TAX_COST_FIELD_DESC = new TField("taxCost", TType.I32, (short) 4);
    /**
     * Declares only MAP as the outer type; write supplies the STRING key and value types in the
     * TMap header it builds.
     */
    public static final TField TAX_EXEMPTION_REASON_MAP_FIELD_DESC = new TField("taxExemptionReasonMap", TType.MAP, (short) 16);
    public static final TField TAX_RATE_FIELD_DESC = new TField("taxRate", TType.I32, (short) 15);
    /**
     * Sent as the integer from TaxType.getValue and turned back with TaxType.findByValue in read.
     */
    public static final TField TAX_TYPE_FIELD_DESC = new TField("taxType", TType.I32, (short) 18);
    public static final TField TOTAL_COST_FIELD_DESC = new TField("totalCost", TType.I32, (short) 6);
    /**
     * Slot numbers in __isset_vector for the twelve int and boolean fields. The isSet and setIsSet
     * methods index the array with the same numbers written as literals, so a change here must be
     * matched there.
     */
    public static final int __BASECOST_ISSET_ID = 0;
    public static final int __BASETAXCOST_ISSET_ID = 4;
    public static final int __CASHONDELIVERYCOST_ISSET_ID = 7;
    public static final int __IMPORTCOST_ISSET_ID = 8;
    public static final int __IMPORTDUTYCALCULATED_ISSET_ID = 10;
    public static final int __SHIPPINGCOST_ISSET_ID = 2;
    public static final int __SHIPPINGTAXCOST_ISSET_ID = 5;
    public static final int __SUBTOTALNONTAXABLE_ISSET_ID = 1;
    public static final int __TAXCALCULATED_ISSET_ID = 11;
    public static final int __TAXCOST_ISSET_ID = 3;
    public static final int __TAXRATE_ISSET_ID = 6;
    public static final int __TOTALCOST_ISSET_ID = 9;
    /**
     * Primitive fields cannot be null, so their presence lives in __isset_vector; a 0 here can
     * mean either an explicit 0 or a field never set.
     */
    private int baseCost;
    private int baseTaxCost;
    private int cashOnDeliveryCost;
    /**
     * Reference fields mark presence by being non-null and have no flag slot.
     */
    private String currency;
    private String displayBaseCost;
    private String displayCashOnDeliveryCost;
    private String displayImportCost;
    private String displayShippingCost;
    private String displaySubtotalNonTaxable;
    private String displayTaxCost;
    private String displayTotalCost;
    private int importCost;
    /**
     * For the two boolean fields, false alone says nothing; the flag decides whether the value is
     * present at all.
     */
    private boolean importDutyCalculated;
    private int shippingCost;
    private int shippingTaxCost;
    private int subtotalNontaxable;
    private boolean taxCalculated;
    private int taxCost;
    /**
     * Present whenever non-null, even if empty; an empty map is still written, as a zero-size map.
     */
    private Map<String, String> taxExemptionReasonMap;
    private int taxRate;
    /**
     * Null means absent; read sets it from TaxType.findByValue without touching any flag.
     */
    private TaxType taxType;
    private int totalCost;
    /**
     * One flag per primitive field, indices 0 to 11; all start false, so a new instance has no
     * primitive field present.
     */
    private boolean[] __isset_vector = new boolean[12];

    /**
     * Leaves every field absent: references null and all twelve flags false.
     */
    public CheckoutCost() {
    }

    /**
     * Builds an independent copy of other: flags are cloned, present references are carried over
     * and the map is rebuilt, so later changes to either instance do not reach the other.
     */
    public CheckoutCost(CheckoutCost other) {
        // Cloning gives the copy its own flag array; sharing the reference would let setXxxIsSet
        // on one instance change presence in the other.
        this.__isset_vector = other.__isset_vector.clone();
        if (other.isSetCurrency()) {
            this.currency = other.currency;
        }
        // Primitive values are copied whether or not their flag is set; the cloned flags alone
        // decide whether they count.
        this.baseCost = other.baseCost;
        this.subtotalNontaxable = other.subtotalNontaxable;
        this.shippingCost = other.shippingCost;
        this.taxCost = other.taxCost;
        this.baseTaxCost = other.baseTaxCost;
        this.shippingTaxCost = other.shippingTaxCost;
        this.taxRate = other.taxRate;
        // Entries go into a fresh HashMap, so later puts on either instance stay separate; keys
        // and values are the same String objects, which are immutable.
        if (other.isSetTaxExemptionReasonMap()) {
            Map<String, String> copiedMap = new HashMap();
            for (Map.Entry<String, String> entry : other.taxExemptionReasonMap.entrySet()) {
                copiedMap.put(entry.getKey(), entry.getValue());
            }
            this.taxExemptionReasonMap = copiedMap;
        }
        // TaxType is carried over by reference, like the strings.
        if (other.isSetTaxType()) {
            this.taxType = other.taxType;
        }
        this.cashOnDeliveryCost = other.cashOnDeliveryCost;
        this.importCost = other.importCost;
        this.totalCost = other.totalCost;
        this.importDutyCalculated = other.importDutyCalculated;
        this.taxCalculated = other.taxCalculated;
        if (other.isSetDisplayBaseCost()) {
            this.displayBaseCost = other.displayBaseCost;
        }
        if (other.isSetDisplaySubtotalNonTaxable()) {
            this.displaySubtotalNonTaxable = other.displaySubtotalNonTaxable;
        }
        if (other.isSetDisplayShippingCost()) {
            this.displayShippingCost = other.displayShippingCost;
        }
        if (other.isSetDisplayTaxCost()) {
            this.displayTaxCost = other.displayTaxCost;
        }
        if (other.isSetDisplayCashOnDeliveryCost()) {
            this.displayCashOnDeliveryCost = other.displayCashOnDeliveryCost;
        }
        if (other.isSetDisplayImportCost()) {
            this.displayImportCost = other.displayImportCost;
        }
        if (other.isSetDisplayTotalCost()) {
            this.displayTotalCost = other.displayTotalCost;
        }
    }

    /**
     * Rejects null and other types, returns true at once for the same reference, and otherwise
     * hands off to the field-by-field comparison.
     */
    public boolean equals(Object that) {
        if (that == null || !(that instanceof CheckoutCost)) {
            return false;
        }
        return this == that ? true : equals((CheckoutCost) that);
    }

    /**
     * Applies one rule to every field: if neither side has it present it is ignored, if only one
     * side has it the objects differ, and if both have it the values must match. Example: an
     * instance given setBaseCost(5) and then setBaseCostIsSet(false) equals a new instance,
     * because the leftover 5 is never compared.
     */
    private boolean equals(CheckoutCost that) {
        boolean this_present_currency = isSetCurrency();
        boolean that_present_currency = that.isSetCurrency();
        // The left group is true only if at least one side is present, and the right group reaches
        // currency.equals only after both presence checks pass, so the call never runs on a null
        // currency.
        if ((this_present_currency || that_present_currency) && (!this_present_currency || !that_present_currency || !this.currency.equals(that.currency))) {
            return false;
        }
        boolean this_present_baseCost = isSetBaseCost();
        boolean that_present_baseCost = that.isSetBaseCost();
        // Primitive values are compared with != only when both flags are set, so stale values
        // behind a cleared flag cannot cause a mismatch.
        if ((this_present_baseCost || that_present_baseCost) && (!this_present_baseCost || !that_present_baseCost || this.baseCost != that.baseCost)) {
            return false;
        }
        boolean this_present_subtotalNontaxable = isSetSubtotalNontaxable();
        boolean that_present_subtotalNontaxable = that.isSetSubtotalNontaxable();
        if ((this_present_subtotalNontaxable || that_present_subtotalNontaxable) && (!this_present_subtotalNontaxable || !that_present_subtotalNontaxable || this.subtotalNontaxable != that.subtotalNontaxable)) {
            return false;
        }
        boolean this_present_shippingCost = isSetShippingCost();
        boolean that_present_shippingCost = that.isSetShippingCost();
        if ((this_present_shippingCost || that_present_shippingCost) && (!this_present_shippingCost || !that_present_shippingCost || this.shippingCost != that.shippingCost)) {
            return false;
        }
        boolean this_present_taxCost = isSetTaxCost();
        boolean that_present_taxCost = that.isSetTaxCost();
        if ((this_present_taxCost || that_present_taxCost) && (!this_present_taxCost || !that_present_taxCost || this.taxCost != that.taxCost)) {
            return false;
        }
        boolean this_present_baseTaxCost = isSetBaseTaxCost();
        boolean that_present_baseTaxCost = that.isSetBaseTaxCost();
        if ((this_present_baseTaxCost || that_present_baseTaxCost) && (!this_present_baseTaxCost || !that_present_baseTaxCost || this.baseTaxCost != that.baseTaxCost)) {
            return false;
        }
        boolean this_present_shippingTaxCost = isSetShippingTaxCost();
        boolean that_present_shippingTaxCost = that.isSetShippingTaxCost();
        if ((this_present_shippingTaxCost || that_present_shippingTaxCost) && (!this_present_shippingTaxCost || !that_present_shippingTaxCost || this.shippingTaxCost != that.shippingTaxCost)) {
            return false;
        }
        boolean this_present_taxRate = isSetTaxRate();
        boolean that_present_taxRate = that.isSetTaxRate();
        if ((this_present_taxRate || that_present_taxRate) && (!this_present_taxRate || !that_present_taxRate || this.taxRate != that.taxRate)) {
            return false;
        }
        boolean this_present_taxExemptionReasonMap = isSetTaxExemptionReasonMap();
        boolean that_present_taxExemptionReasonMap = that.isSetTaxExemptionReasonMap();
        // Map equality compares entries, independent of insertion order or iteration order.
        if ((this_present_taxExemptionReasonMap || that_present_taxExemptionReasonMap) && (!this_present_taxExemptionReasonMap || !that_present_taxExemptionReasonMap || !this.taxExemptionReasonMap.equals(that.taxExemptionReasonMap))) {
            return false;
        }
        boolean this_present_taxType = isSetTaxType();
        boolean that_present_taxType = that.isSetTaxType();
        // Reached with both sides non-null, so this.taxType.equals cannot be called on null.
        if ((this_present_taxType || that_present_taxType) && (!this_present_taxType || !that_present_taxType || !this.taxType.equals(that.taxType))) {
            return false;
        }
        boolean this_present_cashOnDeliveryCost = isSetCashOnDeliveryCost();
        boolean that_present_cashOnDeliveryCost = that.isSetCashOnDeliveryCost();
        if ((this_present_cashOnDeliveryCost || that_present_cashOnDeliveryCost) && (!this_present_cashOnDeliveryCost || !that_present_cashOnDeliveryCost || this.cashOnDeliveryCost != that.cashOnDeliveryCost)) {
            return false;
        }
        boolean this_present_importCost = isSetImportCost();
        boolean that_present_importCost = that.isSetImportCost();
        if ((this_present_importCost || that_present_importCost) && (!this_present_importCost || !that_present_importCost || this.importCost != that.importCost)) {
            return false;
        }
        boolean this_present_totalCost = isSetTotalCost();
        boolean that_present_totalCost = that.isSetTotalCost();
        if ((this_present_totalCost || that_present_totalCost) && (!this_present_totalCost || !that_present_totalCost || this.totalCost != that.totalCost)) {
            return false;
        }
        boolean this_present_importDutyCalculated = isSetImportDutyCalculated();
        boolean that_present_importDutyCalculated = that.isSetImportDutyCalculated();
        // Presence and value are checked separately here, so a present false differs from an
        // absent field even though both hold false.
        if ((this_present_importDutyCalculated || that_present_importDutyCalculated) && (!this_present_importDutyCalculated || !that_present_importDutyCalculated || this.importDutyCalculated != that.importDutyCalculated)) {
            return false;
        }
        boolean this_present_taxCalculated = isSetTaxCalculated();
        boolean that_present_taxCalculated = that.isSetTaxCalculated();
        if ((this_present_taxCalculated || that_present_taxCalculated) && (!this_present_taxCalculated || !that_present_taxCalculated || this.taxCalculated != that.taxCalculated)) {
            return false;
        }
        boolean this_present_displayBaseCost = isSetDisplayBaseCost();
        boolean that_present_displayBaseCost = that.isSetDisplayBaseCost();
        // Display strings compare by content, so two separately built strings with the same text
        // are equal.
        if ((this_present_displayBaseCost || that_present_displayBaseCost) && (!this_present_displayBaseCost || !that_present_displayBaseCost || !this.displayBaseCost.equals(that.displayBaseCost))) {
            return false;
        }
        boolean this_present_displaySubtotalNonTaxable = isSetDisplaySubtotalNonTaxable();
        boolean that_present_displaySubtotalNonTaxable = that.isSetDisplaySubtotalNonTaxable();
        if ((this_present_displaySubtotalNonTaxable || that_present_displaySubtotalNonTaxable) && (!this_present_displaySubtotalNonTaxable || !that_present_displaySubtotalNonTaxable || !this.displaySubtotalNonTaxable.equals(that.displaySubtotalNonTaxable))) {
            return false;
        }
        boolean this_present_displayShippingCost = isSetDisplayShippingCost();
        boolean that_present_displayShippingCost = that.isSetDisplayShippingCost();
        if ((this_present_displayShippingCost || that_present_displayShippingCost) && (!this_present_displayShippingCost || !that_present_displayShippingCost || !this.displayShippingCost.equals(that.displayShippingCost))) {
            return false;
        }
        boolean this_present_displayTaxCost = isSetDisplayTaxCost();
        boolean that_present_displayTaxCost = that.isSetDisplayTaxCost();
        if ((this_present_displayTaxCost || that_present_displayTaxCost) && (!this_present_displayTaxCost || !that_present_displayTaxCost || !this.displayTaxCost.equals(that.displayTaxCost))) {
            return false;
        }
        boolean this_present_displayCashOnDeliveryCost = isSetDisplayCashOnDeliveryCost();
        boolean that_present_displayCashOnDeliveryCost = that.isSetDisplayCashOnDeliveryCost();
        if ((this_present_displayCashOnDeliveryCost || that_present_displayCashOnDeliveryCost) && (!this_present_displayCashOnDeliveryCost || !that_present_displayCashOnDeliveryCost || !this.displayCashOnDeliveryCost.equals(that.displayCashOnDeliveryCost))) {
            return false;
        }
        boolean this_present_displayImportCost = isSetDisplayImportCost();
        boolean that_present_displayImportCost = that.isSetDisplayImportCost();
        if ((this_present_displayImportCost || that_present_displayImportCost) && (!this_present_displayImportCost || !that_present_displayImportCost || !this.displayImportCost.equals(that.displayImportCost))) {
            return false;
        }
        boolean this_present_displayTotalCost = isSetDisplayTotalCost();
        boolean that_present_displayTotalCost = that.isSetDisplayTotalCost();
        if ((this_present_displayTotalCost || that_present_displayTotalCost) && (!this_present_displayTotalCost || !that_present_displayTotalCost || !this.displayTotalCost.equals(that.displayTotalCost))) {
            return false;
        }
        // Reached only when every field passed its presence and value check.
        return true;
    }

    /**
     * Returns the stored value even when isSetBaseCost is false, which is then 0 on a new instance
     * or whatever was last assigned.
     */
    public int getBaseCost() {
        return this.baseCost;
    }

    public int getBaseTaxCost() {
        return this.baseTaxCost;
    }

    public int getCashOnDeliveryCost() {
        return this.cashOnDeliveryCost;
    }

    /**
     * Null when currency is absent; an empty string counts as present.
     */
    public String getCurrency() {
        return this.currency;
    }

    public String getDisplayBaseCost() {
        return this.displayBaseCost;
    }

    public String getDisplayCashOnDeliveryCost() {
        return this.displayCashOnDeliveryCost;
    }

    public String getDisplayImportCost() {
        return this.displayImportCost;
    }

    public String getDisplayShippingCost() {
        return this.displayShippingCost;
    }

    public String getDisplaySubtotalNonTaxable() {
        return this.displaySubtotalNonTaxable;
    }

    public String getDisplayTaxCost() {
        return this.displayTaxCost;
    }

    public String getDisplayTotalCost() {
        return this.displayTotalCost;
    }

    /**
     * As with the other int getters, check isSetImportCost to tell an unset 0 from a real 0.
     */
    public int getImportCost() {
        return this.importCost;
    }

    public int getShippingCost() {
        return this.shippingCost;
    }

    public int getShippingTaxCost() {
        return this.shippingTaxCost;
    }

    public int getSubtotalNontaxable() {
        return this.subtotalNontaxable;
    }

    public int getTaxCost() {
        return this.taxCost;
    }

    /**
     * Returns the stored map itself, not a copy, so changes made through it show up in this
     * object, in equals and in write; null when absent.
     */
    public Map<String, String> getTaxExemptionReasonMap() {
        return this.taxExemptionReasonMap;
    }

    public int getTaxRate() {
        return this.taxRate;
    }

    /**
     * Null when absent, including after read received a value for which TaxType.findByValue
     * returned null.
     */
    public TaxType getTaxType() {
        return this.taxType;
    }

    public int getTotalCost() {
        return this.totalCost;
    }

    /**
     * Returns 0 for every instance, so any two objects that equals accepts always share a hash
     * code.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Gives false both for a present false and for an absent field; isSetImportDutyCalculated
     * tells them apart.
     */
    public boolean isImportDutyCalculated() {
        return this.importDutyCalculated;
    }

    /**
     * Reads slot 0, which setBaseCost, read and setBaseCostIsSet write.
     */
    public boolean isSetBaseCost() {
        return this.__isset_vector[0];
    }

    public boolean isSetBaseTaxCost() {
        return this.__isset_vector[4];
    }

    public boolean isSetCashOnDeliveryCost() {
        return this.__isset_vector[7];
    }

    /**
     * Presence of a reference field is exactly a non-null check, so there is no separate flag to
     * keep in sync.
     */
    public boolean isSetCurrency() {
        return this.currency != null;
    }

    public boolean isSetDisplayBaseCost() {
        return this.displayBaseCost != null;
    }

    public boolean isSetDisplayCashOnDeliveryCost() {
        return this.displayCashOnDeliveryCost != null;
    }

    public boolean isSetDisplayImportCost() {
        return this.displayImportCost != null;
    }

    public boolean isSetDisplayShippingCost() {
        return this.displayShippingCost != null;
    }

    public boolean isSetDisplaySubtotalNonTaxable() {
        return this.displaySubtotalNonTaxable != null;
    }

    public boolean isSetDisplayTaxCost() {
        return this.displayTaxCost != null;
    }

    public boolean isSetDisplayTotalCost() {
        return this.displayTotalCost != null;
    }

    public boolean isSetImportCost() {
        return this.__isset_vector[8];
    }

    /**
     * Slot 10 tracks whether importDutyCalculated was supplied, since its boolean value cannot
     * show that on its own.
     */
    public boolean isSetImportDutyCalculated() {
        return this.__isset_vector[10];
    }

    public boolean isSetShippingCost() {
        return this.__isset_vector[2];
    }

    public boolean isSetShippingTaxCost() {
        return this.__isset_vector[5];
    }

    public boolean isSetSubtotalNontaxable() {
        return this.__isset_vector[1];
    }

    public boolean isSetTaxCalculated() {
        return this.__isset_vector[11];
    }

    public boolean isSetTaxCost() {
        return this.__isset_vector[3];
    }

    /**
     * True for an empty map too; only null counts as absent.
     */
    public boolean isSetTaxExemptionReasonMap() {
        return this.taxExemptionReasonMap != null;
    }

    public boolean isSetTaxRate() {
        return this.__isset_vector[6];
    }

    /**
     * Depends only on the reference, so a taxType produced by read is present exactly when
     * findByValue returned a non-null value.
     */
    public boolean isSetTaxType() {
        return this.taxType != null;
    }

    public boolean isSetTotalCost() {
        return this.__isset_vector[9];
    }

    public boolean isTaxCalculated() {
        return this.taxCalculated;
    }

    /**
     * Creates the map on first use, which also makes the field present; a repeated key replaces
     * the reason stored earlier.
     */
    public void putToTaxExemptionReasonMap(String key, String val) {
        if (this.taxExemptionReasonMap == null) {
            this.taxExemptionReasonMap = new HashMap();
        }
        this.taxExemptionReasonMap.put(key, val);
    }

    /**
     * Reads fields until the STOP marker, matching each by id and wire type. Known fields with the
     * expected type are stored and primitive ones flagged; anything else is skipped. Nothing is
     * reset first, so fields missing from the stream keep whatever this instance already held.
     */
    public void read(TProtocol iProt) throws TException {
        iProt.readStructBegin();
        while (true) {
            TField field = iProt.readFieldBegin();
            // STOP marks the end of the struct; readStructEnd runs before returning so the begin
            // and end calls on the protocol stay paired.
            if (field.type == TType.STOP) {
                iProt.readStructEnd();
                return;
            }
            // Declared before the switch because all case labels share one scope; only id 16 uses
            // it.
            TMap map;
            switch (field.id) {
                case (short) 1:
                    // A known id arriving with another wire type is skipped rather than rejected,
                    // so currency keeps its prior value.
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.currency = iProt.readString();
                    break;
                case (short) 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.baseCost = iProt.readI32();
                    // The flag is raised only after the value was read, so a field missing from
                    // the stream keeps its earlier flag and value.
                    setBaseCostIsSet(true);
                    break;
                case (short) 3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.shippingCost = iProt.readI32();
                    setShippingCostIsSet(true);
                    break;
                case (short) 4:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.taxCost = iProt.readI32();
                    setTaxCostIsSet(true);
                    break;
                case (short) 5:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.cashOnDeliveryCost = iProt.readI32();
                    setCashOnDeliveryCostIsSet(true);
                    break;
                case (short) 6:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.totalCost = iProt.readI32();
                    setTotalCostIsSet(true);
                    break;
                case (short) 7:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.displayBaseCost = iProt.readString();
                    break;
                case (short) 8:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.displayShippingCost = iProt.readString();
                    break;
                case (short) 9:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.displayTaxCost = iProt.readString();
                    break;
                case (short) 10:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.displayCashOnDeliveryCost = iProt.readString();
                    break;
                case (short) 11:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.displayTotalCost = iProt.readString();
                    break;
                case (short) 12:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.importCost = iProt.readI32();
                    setImportCostIsSet(true);
                    break;
                case (short) 13:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.displayImportCost = iProt.readString();
                    break;
                case (short) 14:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.subtotalNontaxable = iProt.readI32();
                    setSubtotalNontaxableIsSet(true);
                    break;
                case (short) 15:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.taxRate = iProt.readI32();
                    setTaxRateIsSet(true);
                    break;
                case (short) 16:
                    if (field.type != TType.MAP) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    map = iProt.readMapBegin();
                    // Replaces any existing map instead of merging into it. Initial capacity is
                    // twice the entry count, for example 3 entries give 6. If a key repeats in the
                    // stream, the later value wins.
                    this.taxExemptionReasonMap = new HashMap(map.size * 2);
                    for (int i = 0; i < map.size; i++) {
                        // Each entry is a key string followed by its value string, consumed in
                        // that order.
                        String key = iProt.readString();
                        this.taxExemptionReasonMap.put(key, iProt.readString());
                    }
                    // readMapEnd closes the map after exactly map.size pairs, matching the count
                    // write put in the header.
                    iProt.readMapEnd();
                    break;
                case (short) 17:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.displaySubtotalNonTaxable = iProt.readString();
                    break;
                case (short) 18:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    // No flag is set here: presence follows from whether findByValue returned a
                    // non-null TaxType.
                    this.taxType = TaxType.findByValue(iProt.readI32());
                    break;
                case (short) 19:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    // Both boolean fields store the value and raise their own flag, so a received
                    // false still counts as present.
                    this.importDutyCalculated = iProt.readBool();
                    setImportDutyCalculatedIsSet(true);
                    break;
                case (short) 20:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.taxCalculated = iProt.readBool();
                    setTaxCalculatedIsSet(true);
                    break;
                case (short) 21:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.baseTaxCost = iProt.readI32();
                    setBaseTaxCostIsSet(true);
                    break;
                case (short) 22:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iProt, field.type);
                        break;
                    }
                    this.shippingTaxCost = iProt.readI32();
                    setShippingTaxCostIsSet(true);
                    break;
                // Ids with no case are skipped by wire type, so a stream carrying extra fields
                // still parses and those fields are dropped.
                default:
                    TProtocolUtil.skip(iProt, field.type);
                    break;
            }
            // Runs after every field, including skipped and mismatched ones, so each
            // readFieldBegin is paired with a readFieldEnd.
            iProt.readFieldEnd();
        }
    }

    /**
     * Stores the value and raises its flag, making it present for equals, write and the copy
     * constructor.
     */
    public void setBaseCost(int baseCost) {
        this.baseCost = baseCost;
        setBaseCostIsSet(true);
    }

    /**
     * Passing false hides the value from equals and write without changing the stored number; true
     * marks whatever value is stored, even 0, as present.
     */
    public void setBaseCostIsSet(boolean __value) {
        this.__isset_vector[0] = __value;
    }

    public void setBaseTaxCost(int baseTaxCost) {
        this.baseTaxCost = baseTaxCost;
        setBaseTaxCostIsSet(true);
    }

    public void setBaseTaxCostIsSet(boolean __value) {
        this.__isset_vector[4] = __value;
    }

    public void setCashOnDeliveryCost(int cashOnDeliveryCost) {
        this.cashOnDeliveryCost = cashOnDeliveryCost;
        setCashOnDeliveryCostIsSet(true);
    }

    public void setCashOnDeliveryCostIsSet(boolean __value) {
        this.__isset_vector[7] = __value;
    }

    /**
     * Presence follows the reference: null makes currency absent, any other string makes it
     * present.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Only false has an effect, clearing the string; true leaves a null field absent, because
     * presence is the non-null check.
     */
    public void setCurrencyIsSet(boolean __value) {
        if (!__value) {
            this.currency = null;
        }
    }

    public void setDisplayBaseCost(String displayBaseCost) {
        this.displayBaseCost = displayBaseCost;
    }

    public void setDisplayBaseCostIsSet(boolean __value) {
        if (!__value) {
            this.displayBaseCost = null;
        }
    }

    public void setDisplayCashOnDeliveryCost(String displayCashOnDeliveryCost) {
        this.displayCashOnDeliveryCost = displayCashOnDeliveryCost;
    }

    public void setDisplayCashOnDeliveryCostIsSet(boolean __value) {
        if (!__value) {
            this.displayCashOnDeliveryCost = null;
        }
    }

    public void setDisplayImportCost(String displayImportCost) {
        this.displayImportCost = displayImportCost;
    }

    public void setDisplayImportCostIsSet(boolean __value) {
        if (!__value) {
            this.displayImportCost = null;
        }
    }

    public void setDisplayShippingCost(String displayShippingCost) {
        this.displayShippingCost = displayShippingCost;
    }

    public void setDisplayShippingCostIsSet(boolean __value) {
        if (!__value) {
            this.displayShippingCost = null;
        }
    }

    public void setDisplaySubtotalNonTaxable(String displaySubtotalNonTaxable) {
        this.displaySubtotalNonTaxable = displaySubtotalNonTaxable;
    }

    public void setDisplaySubtotalNonTaxableIsSet(boolean __value) {
        if (!__value) {
            this.displaySubtotalNonTaxable = null;
        }
    }

    public void setDisplayTaxCost(String displayTaxCost) {
        this.displayTaxCost = displayTaxCost;
    }

    public void setDisplayTaxCostIsSet(boolean __value) {
        if (!__value) {
            this.displayTaxCost = null;
        }
    }

    public void setDisplayTotalCost(String displayTotalCost) {
        this.displayTotalCost = displayTotalCost;
    }

    public void setDisplayTotalCostIsSet(boolean __value) {
        if (!__value) {
            this.displayTotalCost = null;
        }
    }

    public void setImportCost(int importCost) {
        this.importCost = importCost;
        setImportCostIsSet(true);
    }

    public void setImportCostIsSet(boolean __value) {
        this.__isset_vector[8] = __value;
    }

    /**
     * Marks the field present even when false is passed, so write will send an explicit false.
     */
    public void setImportDutyCalculated(boolean importDutyCalculated) {
        this.importDutyCalculated = importDutyCalculated;
        setImportDutyCalculatedIsSet(true);
    }

    public void setImportDutyCalculatedIsSet(boolean __value) {
        this.__isset_vector[10] = __value;
    }

    public void setShippingCost(int shippingCost) {
        this.shippingCost = shippingCost;
        setShippingCostIsSet(true);
    }

    public void setShippingCostIsSet(boolean __value) {
        this.__isset_vector[2] = __value;
    }

    public void setShippingTaxCost(int shippingTaxCost) {
        this.shippingTaxCost = shippingTaxCost;
        setShippingTaxCostIsSet(true);
    }

    public void setShippingTaxCostIsSet(boolean __value) {
        this.__isset_vector[5] = __value;
    }

    public void setSubtotalNontaxable(int subtotalNontaxable) {
        this.subtotalNontaxable = subtotalNontaxable;
        setSubtotalNontaxableIsSet(true);
    }

    public void setSubtotalNontaxableIsSet(boolean __value) {
        this.__isset_vector[1] = __value;
    }

    public void setTaxCalculated(boolean taxCalculated) {
        this.taxCalculated = taxCalculated;
        setTaxCalculatedIsSet(true);
    }

    public void setTaxCalculatedIsSet(boolean __value) {
        this.__isset_vector[11] = __value;
    }

    public void setTaxCost(int taxCost) {
        this.taxCost = taxCost;
        setTaxCostIsSet(true);
    }

    public void setTaxCostIsSet(boolean __value) {
        this.__isset_vector[3] = __value;
    }

    /**
     * Keeps the caller's map by reference, so later changes the caller makes to it are seen here;
     * passing null makes the field absent.
     */
    public void setTaxExemptionReasonMap(Map<String, String> taxExemptionReasonMap) {
        this.taxExemptionReasonMap = taxExemptionReasonMap;
    }

    /**
     * Passing false drops the whole map, after which putToTaxExemptionReasonMap would start a new,
     * empty one.
     */
    public void setTaxExemptionReasonMapIsSet(boolean __value) {
        if (!__value) {
            this.taxExemptionReasonMap = null;
        }
    }

    public void setTaxRate(int taxRate) {
        this.taxRate = taxRate;
        setTaxRateIsSet(true);
    }

    public void setTaxRateIsSet(boolean __value) {
        this.__isset_vector[6] = __value;
    }

    /**
     * Null makes taxType absent; write calls getValue only on a non-null value.
     */
    public void setTaxType(TaxType taxType) {
        this.taxType = taxType;
    }

    public void setTaxTypeIsSet(boolean __value) {
        if (!__value) {
            this.taxType = null;
        }
    }

    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
        setTotalCostIsSet(true);
    }

    public void setTotalCostIsSet(boolean __value) {
        this.__isset_vector[9] = __value;
    }

    /**
     * Writes each present field between writeStructBegin and the STOP marker, in ascending id
     * order from 1 to 22. Absent fields are left out entirely rather than written as defaults, so
     * a reader keeps its own prior or default values for them.
     */
    public void write(TProtocol oProt) throws TException {
        oProt.writeStructBegin(STRUCT_DESC);
        // The same isSet check guards every field, so write sends exactly the fields that equals
        // would compare.
        if (isSetCurrency()) {
            oProt.writeFieldBegin(CURRENCY_FIELD_DESC);
            oProt.writeString(this.currency);
            oProt.writeFieldEnd();
        }
        if (isSetBaseCost()) {
            oProt.writeFieldBegin(BASE_COST_FIELD_DESC);
            oProt.writeI32(this.baseCost);
            oProt.writeFieldEnd();
        }
        if (isSetShippingCost()) {
            oProt.writeFieldBegin(SHIPPING_COST_FIELD_DESC);
            oProt.writeI32(this.shippingCost);
            oProt.writeFieldEnd();
        }
        if (isSetTaxCost()) {
            oProt.writeFieldBegin(TAX_COST_FIELD_DESC);
            oProt.writeI32(this.taxCost);
            oProt.writeFieldEnd();
        }
        if (isSetCashOnDeliveryCost()) {
            oProt.writeFieldBegin(CASH_ON_DELIVERY_COST_FIELD_DESC);
            oProt.writeI32(this.cashOnDeliveryCost);
            oProt.writeFieldEnd();
        }
        if (isSetTotalCost()) {
            oProt.writeFieldBegin(TOTAL_COST_FIELD_DESC);
            oProt.writeI32(this.totalCost);
            oProt.writeFieldEnd();
        }
        if (isSetDisplayBaseCost()) {
            oProt.writeFieldBegin(DISPLAY_BASE_COST_FIELD_DESC);
            oProt.writeString(this.displayBaseCost);
            oProt.writeFieldEnd();
        }
        if (isSetDisplayShippingCost()) {
            oProt.writeFieldBegin(DISPLAY_SHIPPING_COST_FIELD_DESC);
            oProt.writeString(this.displayShippingCost);
            oProt.writeFieldEnd();
        }
        if (isSetDisplayTaxCost()) {
            oProt.writeFieldBegin(DISPLAY_TAX_COST_FIELD_DESC);
            oProt.writeString(this.displayTaxCost);
            oProt.writeFieldEnd();
        }
        if (isSetDisplayCashOnDeliveryCost()) {
            oProt.writeFieldBegin(DISPLAY_CASH_ON_DELIVERY_COST_FIELD_DESC);
            oProt.writeString(this.displayCashOnDeliveryCost);
            oProt.writeFieldEnd();
        }
        if (isSetDisplayTotalCost()) {
            oProt.writeFieldBegin(DISPLAY_TOTAL_COST_FIELD_DESC);
            oProt.writeString(this.displayTotalCost);
            oProt.writeFieldEnd();
        }
        if (isSetImportCost()) {
            oProt.writeFieldBegin(IMPORT_COST_FIELD_DESC);
            oProt.writeI32(this.importCost);
            oProt.writeFieldEnd();
        }
        if (isSetDisplayImportCost()) {
            oProt.writeFieldBegin(DISPLAY_IMPORT_COST_FIELD_DESC);
            oProt.writeString(this.displayImportCost);
            oProt.writeFieldEnd();
        }
        if (isSetSubtotalNontaxable()) {
            oProt.writeFieldBegin(SUBTOTAL_NONTAXABLE_FIELD_DESC);
            oProt.writeI32(this.subtotalNontaxable);
            oProt.writeFieldEnd();
        }
        if (isSetTaxRate()) {
            oProt.writeFieldBegin(TAX_RATE_FIELD_DESC);
            oProt.writeI32(this.taxRate);
            oProt.writeFieldEnd();
        }
        if (isSetTaxExemptionReasonMap()) {
            oProt.writeFieldBegin(TAX_EXEMPTION_REASON_MAP_FIELD_DESC);
            // The header carries STRING key and value types and the current entry count; exactly
            // that many key-value pairs must follow for read's loop on the other side to stay
            // aligned.
            oProt.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.taxExemptionReasonMap.size()));
            for (Map.Entry<String, String> entry : this.taxExemptionReasonMap.entrySet()) {
                oProt.writeString(entry.getKey());
                oProt.writeString(entry.getValue());
            }
            oProt.writeMapEnd();
            oProt.writeFieldEnd();
        }
        if (isSetDisplaySubtotalNonTaxable()) {
            oProt.writeFieldBegin(DISPLAY_SUBTOTAL_NON_TAXABLE_FIELD_DESC);
            oProt.writeString(this.displaySubtotalNonTaxable);
            oProt.writeFieldEnd();
        }
        if (isSetTaxType()) {
            oProt.writeFieldBegin(TAX_TYPE_FIELD_DESC);
            // Sends the integer from getValue; read turns it back into a TaxType with findByValue.
            oProt.writeI32(this.taxType.getValue());
            oProt.writeFieldEnd();
        }
        if (isSetImportDutyCalculated()) {
            oProt.writeFieldBegin(IMPORT_DUTY_CALCULATED_FIELD_DESC);
            oProt.writeBool(this.importDutyCalculated);
            oProt.writeFieldEnd();
        }
        if (isSetTaxCalculated()) {
            oProt.writeFieldBegin(TAX_CALCULATED_FIELD_DESC);
            oProt.writeBool(this.taxCalculated);
            oProt.writeFieldEnd();
        }
        if (isSetBaseTaxCost()) {
            oProt.writeFieldBegin(BASE_TAX_COST_FIELD_DESC);
            oProt.writeI32(this.baseTaxCost);
            oProt.writeFieldEnd();
        }
        if (isSetShippingTaxCost()) {
            oProt.writeFieldBegin(SHIPPING_TAX_COST_FIELD_DESC);
            oProt.writeI32(this.shippingTaxCost);
            oProt.writeFieldEnd();
        }
        // The STOP field is what ends read's loop, and writeStructEnd pairs with the
        // writeStructBegin at the start.
        oProt.writeFieldStop();
        oProt.writeStructEnd();
    }
}
