/*
 * Holds seat-level billing and accounting data for a business as a Thrift struct, and moves it to
 * and from a TProtocol stream. Each of the thirty fields has a getter, a setter and an isSet
 * check. Presence is tracked two ways: long and int fields use a shared boolean array, while
 * string, enum and nested-struct fields count as present when non-null. read fills fields by
 * numeric id and marks the primitive ones present, and write emits only present fields in
 * ascending id order. equals treats a field as matching only when it is absent on both sides, or
 * present on both with equal values.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;

/**
 * Implements TBase so generic Thrift code can drive read and write on it. No method takes a lock,
 * so one instance shared across threads while being read or modified needs synchronization from
 * the caller.
 */
public class BusinessSeatAccounting implements TBase<BusinessSeatAccounting> {
    /**
     * Struct descriptor handed to writeStructBegin at the start of write; read never consults it.
     */
    public static final TStruct STRUCT_DESC = new TStruct("BusinessSeatAccounting");

    /**
     * Each descriptor carries the field name, the Thrift wire type code and the field id. The
     * codes are the standard Thrift types: 10 is i64, 8 is i32, 11 is string and 12 is struct.
     * Only the id and type travel in a field header that read switches on, so changing either
     * breaks agreement with peers that encode this struct.
     */
    public static final TField UPLOAD_LIMIT_FIELD_DESC = new TField("uploadLimit", (byte) 10, (short) 1);
    public static final TField UPLOAD_LIMIT_END_FIELD_DESC = new TField("uploadLimitEnd", (byte) 10, (short) 2);
    public static final TField UPLOAD_LIMIT_NEXT_MONTH_FIELD_DESC = new TField("uploadLimitNextMonth", (byte) 10, (short) 3);
    /**
     * Enum-typed fields use wire type 8 because their values are sent as i32 numbers obtained
     * through getValue.
     */
    public static final TField PREMIUM_SERVICE_STATUS_FIELD_DESC = new TField("premiumServiceStatus", (byte) 8, (short) 4);
    public static final TField PREMIUM_ORDER_NUMBER_FIELD_DESC = new TField("premiumOrderNumber", (byte) 11, (short) 5);
    public static final TField PREMIUM_COMMERCE_SERVICE_FIELD_DESC = new TField("premiumCommerceService", (byte) 11, (short) 6);
    public static final TField PREMIUM_SERVICE_START_FIELD_DESC = new TField("premiumServiceStart", (byte) 10, (short) 7);
    public static final TField PREMIUM_SERVICE_SKU_FIELD_DESC = new TField("premiumServiceSKU", (byte) 11, (short) 8);
    public static final TField LAST_SUCCESSFUL_CHARGE_FIELD_DESC = new TField("lastSuccessfulCharge", (byte) 10, (short) 9);
    public static final TField LAST_FAILED_CHARGE_FIELD_DESC = new TField("lastFailedCharge", (byte) 10, (short) 10);
    public static final TField LAST_FAILED_CHARGE_REASON_FIELD_DESC = new TField("lastFailedChargeReason", (byte) 11, (short) 11);
    public static final TField NEXT_PAYMENT_DUE_FIELD_DESC = new TField("nextPaymentDue", (byte) 10, (short) 12);
    public static final TField PREMIUM_LOCK_UNTIL_FIELD_DESC = new TField("premiumLockUntil", (byte) 10, (short) 13);
    public static final TField UPDATED_FIELD_DESC = new TField("updated", (byte) 10, (short) 14);
    /**
     * Ids jump from 14 to 16 here; no field has id 15, so a field arriving with that id reaches
     * the default branch of read and is skipped.
     */
    public static final TField PREMIUM_SUBSCRIPTION_NUMBER_FIELD_DESC = new TField("premiumSubscriptionNumber", (byte) 11, (short) 16);
    public static final TField LAST_REQUESTED_CHARGE_FIELD_DESC = new TField("lastRequestedCharge", (byte) 10, (short) 17);
    public static final TField CURRENCY_FIELD_DESC = new TField("currency", (byte) 11, (short) 18);
    public static final TField UNIT_PRICE_FIELD_DESC = new TField("unitPrice", (byte) 8, (short) 19);
    public static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", (byte) 8, (short) 20);
    public static final TField BUSINESS_NAME_FIELD_DESC = new TField("businessName", (byte) 11, (short) 21);
    public static final TField BUSINESS_ROLE_FIELD_DESC = new TField("businessRole", (byte) 8, (short) 22);
    public static final TField UNIT_DISCOUNT_FIELD_DESC = new TField("unitDiscount", (byte) 8, (short) 23);
    public static final TField NEXT_CHARGE_DATE_FIELD_DESC = new TField("nextChargeDate", (byte) 10, (short) 24);
    public static final TField AVAILABLE_POINTS_FIELD_DESC = new TField("availablePoints", (byte) 8, (short) 25);
    /**
     * The only nested struct field; its wire type 12 makes read delegate to BackupPaymentInfo.read
     * instead of reading a scalar.
     */
    public static final TField BACKUP_PAYMENT_INFO_FIELD_DESC = new TField("backupPaymentInfo", (byte) 12, (short) 26);
    public static final TField CHARGED_PRICE_FIELD_DESC = new TField("chargedPrice", (byte) 8, (short) 27);
    public static final TField PROMOTION_FIELD_DESC = new TField("promotion", (byte) 8, (short) 28);
    public static final TField PROMOTION_STATUS_FIELD_DESC = new TField("promotionStatus", (byte) 8, (short) 29);
    public static final TField SERVICE_LEVEL_FIELD_DESC = new TField("serviceLevel", (byte) 8, (short) 30);
    public static final TField ID_FIELD_DESC = new TField("id", (byte) 10, (short) 31);
    /**
     * Index constants into __isset_vector, one for each long or int field, numbered 0 through 16
     * with no gaps. Reference-typed fields have no index because null already means absent.
     */
    public static final int __UPLOADLIMIT_ISSET_ID = 0;
    public static final int __UPLOADLIMITEND_ISSET_ID = 1;
    public static final int __UPLOADLIMITNEXTMONTH_ISSET_ID = 2;
    public static final int __PREMIUMSERVICESTART_ISSET_ID = 3;
    public static final int __LASTSUCCESSFULCHARGE_ISSET_ID = 4;
    public static final int __LASTFAILEDCHARGE_ISSET_ID = 5;
    public static final int __NEXTPAYMENTDUE_ISSET_ID = 6;
    public static final int __PREMIUMLOCKUNTIL_ISSET_ID = 7;
    public static final int __UPDATED_ISSET_ID = 8;
    public static final int __LASTREQUESTEDCHARGE_ISSET_ID = 9;
    public static final int __UNITPRICE_ISSET_ID = 10;
    public static final int __BUSINESSID_ISSET_ID = 11;
    public static final int __UNITDISCOUNT_ISSET_ID = 12;
    public static final int __NEXTCHARGEDATE_ISSET_ID = 13;
    public static final int __AVAILABLEPOINTS_ISSET_ID = 14;
    public static final int __CHARGEDPRICE_ISSET_ID = 15;
    public static final int __ID_ISSET_ID = 16;
    /**
     * Presence flags for the primitive fields, all false at construction. The length 17 must stay
     * larger than the highest index, 16; a new primitive field needs a new index and a longer
     * array, or its flag access throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] __isset_vector = new boolean[17];
    /**
     * Primitive fields default to 0, and their getters return that 0 when unset, so callers must
     * ask isSet to tell a stored zero from an absent value.
     */
    private int availablePoints;
    /**
     * Reference fields start as null, which the matching isSet methods report as absent and write
     * omits.
     */
    private BackupPaymentInfo backupPaymentInfo;
    private int businessId;
    private String businessName;
    private BusinessUserRole businessRole;
    private int chargedPrice;
    private String currency;
    private long id;
    private long lastFailedCharge;
    private String lastFailedChargeReason;
    private long lastRequestedCharge;
    private long lastSuccessfulCharge;
    private long nextChargeDate;
    private long nextPaymentDue;
    private String premiumCommerceService;
    private long premiumLockUntil;
    private String premiumOrderNumber;
    private String premiumServiceSKU;
    private long premiumServiceStart;
    private PremiumOrderStatus premiumServiceStatus;
    private String premiumSubscriptionNumber;
    private IncentivePromotion promotion;
    private OrderPromotionStatus promotionStatus;
    private ServiceLevel serviceLevel;
    private int unitDiscount;
    private int unitPrice;
    private long updated;
    private long uploadLimit;
    private long uploadLimitEnd;
    private long uploadLimitNextMonth;

    /**
     * Leaves every flag false and every reference null, so writing a fresh instance emits only the
     * struct begin, the stop marker and the struct end.
     */
    public BusinessSeatAccounting() {
    }

    /**
     * Builds an independent instance whose presence state and values match other. A null argument
     * throws NullPointerException on the first access to its flag array.
     */
    public BusinessSeatAccounting(BusinessSeatAccounting other) {
        // Copies the whole flag array at once: the offset constant is 0 and the length is other's
        // array length, 17, which equals this array's length. Copying the flags before the values
        // is harmless because nothing here reads them until the constructor returns.
        System.arraycopy(other.__isset_vector, __UPLOADLIMIT_ISSET_ID, this.__isset_vector, __UPLOADLIMIT_ISSET_ID, other.__isset_vector.length);
        // Primitive values are copied whether or not they are set. An unset value carries over as
        // a stale number, but the flags copied above keep it hidden from write and equals.
        this.uploadLimit = other.uploadLimit;
        this.uploadLimitEnd = other.uploadLimitEnd;
        this.uploadLimitNextMonth = other.uploadLimitNextMonth;
        // Reference fields are copied only when present; when absent, this field simply stays at
        // its default null, giving the same result. Strings are immutable and enum constants are
        // singletons, so sharing the reference cannot let one copy change the other.
        if (other.isSetPremiumServiceStatus()) {
            this.premiumServiceStatus = other.premiumServiceStatus;
        }
        if (other.isSetPremiumOrderNumber()) {
            this.premiumOrderNumber = other.premiumOrderNumber;
        }
        if (other.isSetPremiumCommerceService()) {
            this.premiumCommerceService = other.premiumCommerceService;
        }
        this.premiumServiceStart = other.premiumServiceStart;
        if (other.isSetPremiumServiceSKU()) {
            this.premiumServiceSKU = other.premiumServiceSKU;
        }
        this.lastSuccessfulCharge = other.lastSuccessfulCharge;
        this.lastFailedCharge = other.lastFailedCharge;
        if (other.isSetLastFailedChargeReason()) {
            this.lastFailedChargeReason = other.lastFailedChargeReason;
        }
        this.nextPaymentDue = other.nextPaymentDue;
        this.premiumLockUntil = other.premiumLockUntil;
        this.updated = other.updated;
        if (other.isSetPremiumSubscriptionNumber()) {
            this.premiumSubscriptionNumber = other.premiumSubscriptionNumber;
        }
        this.lastRequestedCharge = other.lastRequestedCharge;
        if (other.isSetCurrency()) {
            this.currency = other.currency;
        }
        this.unitPrice = other.unitPrice;
        this.businessId = other.businessId;
        if (other.isSetBusinessName()) {
            this.businessName = other.businessName;
        }
        if (other.isSetBusinessRole()) {
            this.businessRole = other.businessRole;
        }
        this.unitDiscount = other.unitDiscount;
        this.nextChargeDate = other.nextChargeDate;
        this.availablePoints = other.availablePoints;
        if (other.isSetBackupPaymentInfo()) {
            // The nested struct is the only field given a new object, built by BackupPaymentInfo's
            // constructor from the other instance's value, so the two outer objects never hold the
            // same BackupPaymentInfo reference.
            this.backupPaymentInfo = new BackupPaymentInfo(other.backupPaymentInfo);
        }
        this.chargedPrice = other.chargedPrice;
        if (other.isSetPromotion()) {
            this.promotion = other.promotion;
        }
        if (other.isSetPromotionStatus()) {
            this.promotionStatus = other.promotionStatus;
        }
        if (other.isSetServiceLevel()) {
            this.serviceLevel = other.serviceLevel;
        }
        // Copying id last is arbitrary; no step here depends on the order of the assignments.
        this.id = other.id;
    }

    /**
     * Like every primitive getter, returns the stored int with no presence check; after
     * setAvailablePointsIsSet(false) it still returns the old number.
     */
    public int getAvailablePoints() {
        return this.availablePoints;
    }

    /**
     * Returns the live nested object, not a copy, so changes made through it show up in this
     * struct's write and equals.
     */
    public BackupPaymentInfo getBackupPaymentInfo() {
        return this.backupPaymentInfo;
    }

    public int getBusinessId() {
        return this.businessId;
    }

    public String getBusinessName() {
        return this.businessName;
    }

    /**
     * Enum getters return null when the field is absent, which includes a read whose findByValue
     * call produced null.
     */
    public BusinessUserRole getBusinessRole() {
        return this.businessRole;
    }

    public int getChargedPrice() {
        return this.chargedPrice;
    }

    public String getCurrency() {
        return this.currency;
    }

    public long getId() {
        return this.id;
    }

    /**
     * The long getters for charge, due, lock and update values return the raw number; what unit
     * those numbers use is not fixed by this class.
     */
    public long getLastFailedCharge() {
        return this.lastFailedCharge;
    }

    public String getLastFailedChargeReason() {
        return this.lastFailedChargeReason;
    }

    public long getLastRequestedCharge() {
        return this.lastRequestedCharge;
    }

    public long getLastSuccessfulCharge() {
        return this.lastSuccessfulCharge;
    }

    public long getNextChargeDate() {
        return this.nextChargeDate;
    }

    public long getNextPaymentDue() {
        return this.nextPaymentDue;
    }

    public String getPremiumCommerceService() {
        return this.premiumCommerceService;
    }

    public long getPremiumLockUntil() {
        return this.premiumLockUntil;
    }

    public String getPremiumOrderNumber() {
        return this.premiumOrderNumber;
    }

    public String getPremiumServiceSKU() {
        return this.premiumServiceSKU;
    }

    public long getPremiumServiceStart() {
        return this.premiumServiceStart;
    }

    public PremiumOrderStatus getPremiumServiceStatus() {
        return this.premiumServiceStatus;
    }

    public String getPremiumSubscriptionNumber() {
        return this.premiumSubscriptionNumber;
    }

    public IncentivePromotion getPromotion() {
        return this.promotion;
    }

    public OrderPromotionStatus getPromotionStatus() {
        return this.promotionStatus;
    }

    public ServiceLevel getServiceLevel() {
        return this.serviceLevel;
    }

    public int getUnitDiscount() {
        return this.unitDiscount;
    }

    public int getUnitPrice() {
        return this.unitPrice;
    }

    public long getUpdated() {
        return this.updated;
    }

    /**
     * Returns the stored value even when isSetUploadLimit is false, in which case it is 0 for a
     * fresh instance or whatever value was last stored.
     */
    public long getUploadLimit() {
        return this.uploadLimit;
    }

    public long getUploadLimitEnd() {
        return this.uploadLimitEnd;
    }

    public long getUploadLimitNextMonth() {
        return this.uploadLimitNextMonth;
    }

    /**
     * Primitive isSet checks read the flag array and never look at the value itself, so a
     * deliberately stored 0 still counts as present.
     */
    public boolean isSetAvailablePoints() {
        return this.__isset_vector[__AVAILABLEPOINTS_ISSET_ID];
    }

    /**
     * Reference isSet checks are plain null tests; there is no separate flag, so setting the field
     * to null is the same as clearing it.
     */
    public boolean isSetBackupPaymentInfo() {
        return this.backupPaymentInfo != null;
    }

    public boolean isSetBusinessId() {
        return this.__isset_vector[__BUSINESSID_ISSET_ID];
    }

    public boolean isSetBusinessName() {
        return this.businessName != null;
    }

    public boolean isSetBusinessRole() {
        return this.businessRole != null;
    }

    public boolean isSetChargedPrice() {
        return this.__isset_vector[__CHARGEDPRICE_ISSET_ID];
    }

    public boolean isSetCurrency() {
        return this.currency != null;
    }

    public boolean isSetId() {
        return this.__isset_vector[__ID_ISSET_ID];
    }

    public boolean isSetLastFailedCharge() {
        return this.__isset_vector[__LASTFAILEDCHARGE_ISSET_ID];
    }

    public boolean isSetLastFailedChargeReason() {
        return this.lastFailedChargeReason != null;
    }

    public boolean isSetLastRequestedCharge() {
        return this.__isset_vector[__LASTREQUESTEDCHARGE_ISSET_ID];
    }

    public boolean isSetLastSuccessfulCharge() {
        return this.__isset_vector[__LASTSUCCESSFULCHARGE_ISSET_ID];
    }

    public boolean isSetNextChargeDate() {
        return this.__isset_vector[__NEXTCHARGEDATE_ISSET_ID];
    }

    public boolean isSetNextPaymentDue() {
        return this.__isset_vector[__NEXTPAYMENTDUE_ISSET_ID];
    }

    public boolean isSetPremiumCommerceService() {
        return this.premiumCommerceService != null;
    }

    public boolean isSetPremiumLockUntil() {
        return this.__isset_vector[__PREMIUMLOCKUNTIL_ISSET_ID];
    }

    public boolean isSetPremiumOrderNumber() {
        return this.premiumOrderNumber != null;
    }

    public boolean isSetPremiumServiceSKU() {
        return this.premiumServiceSKU != null;
    }

    public boolean isSetPremiumServiceStart() {
        return this.__isset_vector[__PREMIUMSERVICESTART_ISSET_ID];
    }

    public boolean isSetPremiumServiceStatus() {
        return this.premiumServiceStatus != null;
    }

    public boolean isSetPremiumSubscriptionNumber() {
        return this.premiumSubscriptionNumber != null;
    }

    public boolean isSetPromotion() {
        return this.promotion != null;
    }

    public boolean isSetPromotionStatus() {
        return this.promotionStatus != null;
    }

    public boolean isSetServiceLevel() {
        return this.serviceLevel != null;
    }

    public boolean isSetUnitDiscount() {
        return this.__isset_vector[__UNITDISCOUNT_ISSET_ID];
    }

    public boolean isSetUnitPrice() {
        return this.__isset_vector[__UNITPRICE_ISSET_ID];
    }

    public boolean isSetUpdated() {
        return this.__isset_vector[__UPDATED_ISSET_ID];
    }

    public boolean isSetUploadLimit() {
        return this.__isset_vector[__UPLOADLIMIT_ISSET_ID];
    }

    public boolean isSetUploadLimitEnd() {
        return this.__isset_vector[__UPLOADLIMITEND_ISSET_ID];
    }

    public boolean isSetUploadLimitNextMonth() {
        return this.__isset_vector[__UPLOADLIMITNEXTMONTH_ISSET_ID];
    }

    /**
     * Decodes one struct from iprot into this instance, field by field, until the stop marker.
     * Flags and fields are not cleared first, so any field missing from the stream keeps its
     * previous value and presence. When an id appears twice, the later value wins. Protocol errors
     * surface as TException and may leave the object partly updated.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            // Every loop pass reads one field header, which carries the wire type and the numeric
            // id that select the case below.
            TField field = iprot.readFieldBegin();
            // Type 0 is the Thrift stop marker written last by write. Returning here is the only
            // normal exit from the loop, and no field is checked for being required.
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            // Cases match on the field id. Each case first compares the wire type with the
            // expected one and, on a mismatch, skips the encoded value and leaves the field
            // untouched. For example, id 1 arriving as a string is consumed and discarded while
            // uploadLimit keeps its old value.
            switch (field.id) {
                case 1:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The value is assigned before its flag is raised, so if readI64 throws, the
                    // flag stays at its earlier state and the field is not newly marked present.
                    this.uploadLimit = iprot.readI64();
                    setUploadLimitIsSet(true);
                    break;
                case 2:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.uploadLimitEnd = iprot.readI64();
                    setUploadLimitEndIsSet(true);
                    break;
                case 3:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.uploadLimitNextMonth = iprot.readI64();
                    setUploadLimitNextMonthIsSet(true);
                    break;
                case 4:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Enum fields arrive as i32 and are mapped through findByValue. No flag is
                    // raised; presence afterwards depends only on whether the returned reference
                    // is null.
                    this.premiumServiceStatus = PremiumOrderStatus.findByValue(iprot.readI32());
                    break;
                case 5:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // String fields carry no flag either; a successful readString makes the field
                    // present through its non-null value.
                    this.premiumOrderNumber = iprot.readString();
                    break;
                case 6:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.premiumCommerceService = iprot.readString();
                    break;
                case 7:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Same pattern as the other i64 fields: store the decoded value, then mark it
                    // present so write will emit it again.
                    this.premiumServiceStart = iprot.readI64();
                    setPremiumServiceStartIsSet(true);
                    break;
                case 8:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.premiumServiceSKU = iprot.readString();
                    break;
                case 9:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.lastSuccessfulCharge = iprot.readI64();
                    setLastSuccessfulChargeIsSet(true);
                    break;
                case 10:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.lastFailedCharge = iprot.readI64();
                    setLastFailedChargeIsSet(true);
                    break;
                case 11:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.lastFailedChargeReason = iprot.readString();
                    break;
                case 12:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.nextPaymentDue = iprot.readI64();
                    setNextPaymentDueIsSet(true);
                    break;
                case 13:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.premiumLockUntil = iprot.readI64();
                    setPremiumLockUntilIsSet(true);
                    break;
                case 14:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.updated = iprot.readI64();
                    setUpdatedIsSet(true);
                    break;
                case 16:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.premiumSubscriptionNumber = iprot.readString();
                    break;
                case 17:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.lastRequestedCharge = iprot.readI64();
                    setLastRequestedChargeIsSet(true);
                    break;
                case 18:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.currency = iprot.readString();
                    break;
                case 19:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The int fields at ids 19, 20, 23, 25 and 27 follow the i64 pattern but read
                    // i32, matching the wire type 8 in their descriptors.
                    this.unitPrice = iprot.readI32();
                    setUnitPriceIsSet(true);
                    break;
                case 20:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.businessId = iprot.readI32();
                    setBusinessIdIsSet(true);
                    break;
                case 21:
                    if (field.type != (byte) 11) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.businessName = iprot.readString();
                    break;
                case 22:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.businessRole = BusinessUserRole.findByValue(iprot.readI32());
                    break;
                case 23:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.unitDiscount = iprot.readI32();
                    setUnitDiscountIsSet(true);
                    break;
                case 24:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.nextChargeDate = iprot.readI64();
                    setNextChargeDateIsSet(true);
                    break;
                case 25:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.availablePoints = iprot.readI32();
                    setAvailablePointsIsSet(true);
                    break;
                case 26:
                    if (field.type != (byte) 12) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // A fresh BackupPaymentInfo replaces any previous one before its own read
                    // consumes the nested fields. If that nested read throws, this field already
                    // refers to the new, partly filled object.
                    this.backupPaymentInfo = new BackupPaymentInfo();
                    this.backupPaymentInfo.read(iprot);
                    break;
                case 27:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.chargedPrice = iprot.readI32();
                    setChargedPriceIsSet(true);
                    break;
                case 28:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Promotion, promotion status and service level are also enums read as i32
                    // values, so they follow the same null-based presence rule as the other enum
                    // fields.
                    this.promotion = IncentivePromotion.findByValue(iprot.readI32());
                    break;
                case 29:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.promotionStatus = OrderPromotionStatus.findByValue(iprot.readI32());
                    break;
                case 30:
                    if (field.type != (byte) 8) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.serviceLevel = ServiceLevel.findByValue(iprot.readI32());
                    break;
                case 31:
                    if (field.type != (byte) 10) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Id 31 is the highest id the loop recognizes; everything above it, and id 15,
                    // reaches the default branch.
                    this.id = iprot.readI64();
                    setIdIsSet(true);
                    break;
                // Unknown ids are skipped by type, which lets this code read data carrying fields
                // it does not declare without failing.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Closes every field, including skipped and mismatched ones, so the protocol stays in
            // step before the next header is read.
            iprot.readFieldEnd();
        }
    }

    /**
     * Primitive setters store the value and raise its flag together. Calling setAvailablePoints(0)
     * therefore makes the field present with value 0, and write will emit it.
     */
    public void setAvailablePoints(int availablePoints) {
        this.availablePoints = availablePoints;
        setAvailablePointsIsSet(true);
    }

    /**
     * Passing false hides the field from write and equals but leaves the number in place, so the
     * getter still returns it; passing true exposes whatever value is stored.
     */
    public void setAvailablePointsIsSet(boolean set) {
        this.__isset_vector[__AVAILABLEPOINTS_ISSET_ID] = set;
    }

    /**
     * Reference setters keep no flag: a non-null argument makes the field present, and null makes
     * it absent.
     */
    public void setBackupPaymentInfo(BackupPaymentInfo backupPaymentInfo) {
        this.backupPaymentInfo = backupPaymentInfo;
    }

    /**
     * Only false has an effect, and it nulls the field. Passing true cannot make a null field
     * present, because presence for this field is just a non-null reference.
     */
    public void setBackupPaymentInfoIsSet(boolean set) {
        if (!set) {
            this.backupPaymentInfo = null;
        }
    }

    /**
     * Sets the business id and flags it, so write emits it under field id 20.
     */
    public void setBusinessId(int businessId) {
        this.businessId = businessId;
        setBusinessIdIsSet(true);
    }

    /**
     * Clearing leaves businessId's stored number intact; only the flag used by isSetBusinessId,
     * write and equals changes.
     */
    public void setBusinessIdIsSet(boolean set) {
        this.__isset_vector[__BUSINESSID_ISSET_ID] = set;
    }

    /**
     * Stores the string as given; an empty string counts as present, while null counts as absent.
     */
    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setBusinessNameIsSet(boolean set) {
        if (!set) {
            this.businessName = null;
        }
    }

    /**
     * Storing null here removes the role from write output and makes equals treat it as absent.
     */
    public void setBusinessRole(BusinessUserRole businessRole) {
        this.businessRole = businessRole;
    }

    public void setBusinessRoleIsSet(boolean set) {
        if (!set) {
            this.businessRole = null;
        }
    }

    /**
     * Same store-then-flag pattern as the other int setters; there is no range check, so any int,
     * including a negative one, is accepted.
     */
    public void setChargedPrice(int chargedPrice) {
        this.chargedPrice = chargedPrice;
        setChargedPriceIsSet(true);
    }

    public void setChargedPriceIsSet(boolean set) {
        this.__isset_vector[__CHARGEDPRICE_ISSET_ID] = set;
    }

    /**
     * The currency string is stored unvalidated; its format is whatever the caller supplies.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCurrencyIsSet(boolean set) {
        if (!set) {
            this.currency = null;
        }
    }

    /**
     * Sets the long id and marks it present, so write ends its field list with id 31.
     */
    public void setId(long id) {
        this.id = id;
        setIdIsSet(true);
    }

    /**
     * Flag index 16 is the last slot of the flag array.
     */
    public void setIdIsSet(boolean set) {
        this.__isset_vector[__ID_ISSET_ID] = set;
    }

    /**
     * Stores a long and flags it; this and the other long setters accept any value, including 0
     * and negative numbers.
     */
    public void setLastFailedCharge(long lastFailedCharge) {
        this.lastFailedCharge = lastFailedCharge;
        setLastFailedChargeIsSet(true);
    }

    public void setLastFailedChargeIsSet(boolean set) {
        this.__isset_vector[__LASTFAILEDCHARGE_ISSET_ID] = set;
    }

    /**
     * Null clears the reason, which then disappears from write and from equality checks.
     */
    public void setLastFailedChargeReason(String lastFailedChargeReason) {
        this.lastFailedChargeReason = lastFailedChargeReason;
    }

    public void setLastFailedChargeReasonIsSet(boolean set) {
        if (!set) {
            this.lastFailedChargeReason = null;
        }
    }

    /**
     * Like setLastFailedCharge, pairs the value with its flag so that a later write emits field
     * 17.
     */
    public void setLastRequestedCharge(long lastRequestedCharge) {
        this.lastRequestedCharge = lastRequestedCharge;
        setLastRequestedChargeIsSet(true);
    }

    public void setLastRequestedChargeIsSet(boolean set) {
        this.__isset_vector[__LASTREQUESTEDCHARGE_ISSET_ID] = set;
    }

    public void setLastSuccessfulCharge(long lastSuccessfulCharge) {
        this.lastSuccessfulCharge = lastSuccessfulCharge;
        setLastSuccessfulChargeIsSet(true);
    }

    public void setLastSuccessfulChargeIsSet(boolean set) {
        this.__isset_vector[__LASTSUCCESSFULCHARGE_ISSET_ID] = set;
    }

    /**
     * Marks nextChargeDate present along with its value; clearing it later does not reset the
     * number.
     */
    public void setNextChargeDate(long nextChargeDate) {
        this.nextChargeDate = nextChargeDate;
        setNextChargeDateIsSet(true);
    }

    public void setNextChargeDateIsSet(boolean set) {
        this.__isset_vector[__NEXTCHARGEDATE_ISSET_ID] = set;
    }

    public void setNextPaymentDue(long nextPaymentDue) {
        this.nextPaymentDue = nextPaymentDue;
        setNextPaymentDueIsSet(true);
    }

    public void setNextPaymentDueIsSet(boolean set) {
        this.__isset_vector[__NEXTPAYMENTDUE_ISSET_ID] = set;
    }

    /**
     * No flag is kept for this string; presence is the non-null test in
     * isSetPremiumCommerceService.
     */
    public void setPremiumCommerceService(String premiumCommerceService) {
        this.premiumCommerceService = premiumCommerceService;
    }

    public void setPremiumCommerceServiceIsSet(boolean set) {
        if (!set) {
            this.premiumCommerceService = null;
        }
    }

    /**
     * Sets the lock value and its flag at index 7.
     */
    public void setPremiumLockUntil(long premiumLockUntil) {
        this.premiumLockUntil = premiumLockUntil;
        setPremiumLockUntilIsSet(true);
    }

    public void setPremiumLockUntilIsSet(boolean set) {
        this.__isset_vector[__PREMIUMLOCKUNTIL_ISSET_ID] = set;
    }

    public void setPremiumOrderNumber(String premiumOrderNumber) {
        this.premiumOrderNumber = premiumOrderNumber;
    }

    public void setPremiumOrderNumberIsSet(boolean set) {
        if (!set) {
            this.premiumOrderNumber = null;
        }
    }

    /**
     * Stores the SKU string; null makes the field absent.
     */
    public void setPremiumServiceSKU(String premiumServiceSKU) {
        this.premiumServiceSKU = premiumServiceSKU;
    }

    public void setPremiumServiceSKUIsSet(boolean set) {
        if (!set) {
            this.premiumServiceSKU = null;
        }
    }

    /**
     * Pairs the start value with its flag at index 3, which the copy constructor also carries
     * over.
     */
    public void setPremiumServiceStart(long premiumServiceStart) {
        this.premiumServiceStart = premiumServiceStart;
        setPremiumServiceStartIsSet(true);
    }

    public void setPremiumServiceStartIsSet(boolean set) {
        this.__isset_vector[__PREMIUMSERVICESTART_ISSET_ID] = set;
    }

    /**
     * Enum setter; a null argument clears the field exactly as setPremiumServiceStatusIsSet(false)
     * would.
     */
    public void setPremiumServiceStatus(PremiumOrderStatus premiumServiceStatus) {
        this.premiumServiceStatus = premiumServiceStatus;
    }

    public void setPremiumServiceStatusIsSet(boolean set) {
        if (!set) {
            this.premiumServiceStatus = null;
        }
    }

    public void setPremiumSubscriptionNumber(String premiumSubscriptionNumber) {
        this.premiumSubscriptionNumber = premiumSubscriptionNumber;
    }

    public void setPremiumSubscriptionNumberIsSet(boolean set) {
        if (!set) {
            this.premiumSubscriptionNumber = null;
        }
    }

    /**
     * Passing null clears the promotion so write omits field 28.
     */
    public void setPromotion(IncentivePromotion promotion) {
        this.promotion = promotion;
    }

    public void setPromotionIsSet(boolean set) {
        if (!set) {
            this.promotion = null;
        }
    }

    public void setPromotionStatus(OrderPromotionStatus promotionStatus) {
        this.promotionStatus = promotionStatus;
    }

    public void setPromotionStatusIsSet(boolean set) {
        if (!set) {
            this.promotionStatus = null;
        }
    }

    /**
     * Same null-as-absent rule as the other enum fields.
     */
    public void setServiceLevel(ServiceLevel serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public void setServiceLevelIsSet(boolean set) {
        if (!set) {
            this.serviceLevel = null;
        }
    }

    /**
     * Stores the discount and sets flag index 12; no relation to unitPrice or chargedPrice is
     * enforced here.
     */
    public void setUnitDiscount(int unitDiscount) {
        this.unitDiscount = unitDiscount;
        setUnitDiscountIsSet(true);
    }

    public void setUnitDiscountIsSet(boolean set) {
        this.__isset_vector[__UNITDISCOUNT_ISSET_ID] = set;
    }

    /**
     * Stores the unit price and sets flag index 10.
     */
    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
        setUnitPriceIsSet(true);
    }

    public void setUnitPriceIsSet(boolean set) {
        this.__isset_vector[__UNITPRICE_ISSET_ID] = set;
    }

    /**
     * Flags the updated value at index 8 so it is written under field id 14.
     */
    public void setUpdated(long updated) {
        this.updated = updated;
        setUpdatedIsSet(true);
    }

    public void setUpdatedIsSet(boolean set) {
        this.__isset_vector[__UPDATED_ISSET_ID] = set;
    }

    /**
     * The upload limit setters share the store-then-flag pattern, using flag indices 0, 1 and 2
     * for the three upload fields.
     */
    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
        setUploadLimitIsSet(true);
    }

    public void setUploadLimitEnd(long uploadLimitEnd) {
        this.uploadLimitEnd = uploadLimitEnd;
        setUploadLimitEndIsSet(true);
    }

    public void setUploadLimitEndIsSet(boolean set) {
        this.__isset_vector[__UPLOADLIMITEND_ISSET_ID] = set;
    }

    /**
     * Placed after setUploadLimitEnd but manages flag index 0, the one for uploadLimit.
     */
    public void setUploadLimitIsSet(boolean set) {
        this.__isset_vector[__UPLOADLIMIT_ISSET_ID] = set;
    }

    public void setUploadLimitNextMonth(long uploadLimitNextMonth) {
        this.uploadLimitNextMonth = uploadLimitNextMonth;
        setUploadLimitNextMonthIsSet(true);
    }

    public void setUploadLimitNextMonthIsSet(boolean set) {
        this.__isset_vector[__UPLOADLIMITNEXTMONTH_ISSET_ID] = set;
    }

    /**
     * Encodes this instance onto oprot. Every field is guarded by its isSet method, so absent
     * fields produce no bytes at all. Fields are emitted in ascending id order, matching the
     * descriptors, and the stop marker follows the last one.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // For example, an instance with only setUploadLimit(5) and setCurrency("USD") writes field
        // 1 as i64 5, then field 18 as a string, then the stop marker.
        if (isSetUploadLimit()) {
            oprot.writeFieldBegin(UPLOAD_LIMIT_FIELD_DESC);
            oprot.writeI64(this.uploadLimit);
            oprot.writeFieldEnd();
        }
        if (isSetUploadLimitEnd()) {
            oprot.writeFieldBegin(UPLOAD_LIMIT_END_FIELD_DESC);
            oprot.writeI64(this.uploadLimitEnd);
            oprot.writeFieldEnd();
        }
        if (isSetUploadLimitNextMonth()) {
            oprot.writeFieldBegin(UPLOAD_LIMIT_NEXT_MONTH_FIELD_DESC);
            oprot.writeI64(this.uploadLimitNextMonth);
            oprot.writeFieldEnd();
        }
        if (isSetPremiumServiceStatus()) {
            oprot.writeFieldBegin(PREMIUM_SERVICE_STATUS_FIELD_DESC);
            // Enums are written as their numeric getValue result in an i32, which read maps back
            // through findByValue.
            oprot.writeI32(this.premiumServiceStatus.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetPremiumOrderNumber()) {
            oprot.writeFieldBegin(PREMIUM_ORDER_NUMBER_FIELD_DESC);
            // The string is written as-is; isSetPremiumOrderNumber has already ruled out null,
            // which writeString would otherwise receive.
            oprot.writeString(this.premiumOrderNumber);
            oprot.writeFieldEnd();
        }
        if (isSetPremiumCommerceService()) {
            oprot.writeFieldBegin(PREMIUM_COMMERCE_SERVICE_FIELD_DESC);
            oprot.writeString(this.premiumCommerceService);
            oprot.writeFieldEnd();
        }
        if (isSetPremiumServiceStart()) {
            oprot.writeFieldBegin(PREMIUM_SERVICE_START_FIELD_DESC);
            oprot.writeI64(this.premiumServiceStart);
            oprot.writeFieldEnd();
        }
        if (isSetPremiumServiceSKU()) {
            oprot.writeFieldBegin(PREMIUM_SERVICE_SKU_FIELD_DESC);
            oprot.writeString(this.premiumServiceSKU);
            oprot.writeFieldEnd();
        }
        if (isSetLastSuccessfulCharge()) {
            oprot.writeFieldBegin(LAST_SUCCESSFUL_CHARGE_FIELD_DESC);
            oprot.writeI64(this.lastSuccessfulCharge);
            oprot.writeFieldEnd();
        }
        if (isSetLastFailedCharge()) {
            oprot.writeFieldBegin(LAST_FAILED_CHARGE_FIELD_DESC);
            oprot.writeI64(this.lastFailedCharge);
            oprot.writeFieldEnd();
        }
        if (isSetLastFailedChargeReason()) {
            oprot.writeFieldBegin(LAST_FAILED_CHARGE_REASON_FIELD_DESC);
            oprot.writeString(this.lastFailedChargeReason);
            oprot.writeFieldEnd();
        }
        if (isSetNextPaymentDue()) {
            oprot.writeFieldBegin(NEXT_PAYMENT_DUE_FIELD_DESC);
            oprot.writeI64(this.nextPaymentDue);
            oprot.writeFieldEnd();
        }
        if (isSetPremiumLockUntil()) {
            oprot.writeFieldBegin(PREMIUM_LOCK_UNTIL_FIELD_DESC);
            oprot.writeI64(this.premiumLockUntil);
            oprot.writeFieldEnd();
        }
        if (isSetUpdated()) {
            oprot.writeFieldBegin(UPDATED_FIELD_DESC);
            oprot.writeI64(this.updated);
            oprot.writeFieldEnd();
        }
        if (isSetPremiumSubscriptionNumber()) {
            oprot.writeFieldBegin(PREMIUM_SUBSCRIPTION_NUMBER_FIELD_DESC);
            oprot.writeString(this.premiumSubscriptionNumber);
            oprot.writeFieldEnd();
        }
        if (isSetLastRequestedCharge()) {
            oprot.writeFieldBegin(LAST_REQUESTED_CHARGE_FIELD_DESC);
            oprot.writeI64(this.lastRequestedCharge);
            oprot.writeFieldEnd();
        }
        if (isSetCurrency()) {
            oprot.writeFieldBegin(CURRENCY_FIELD_DESC);
            oprot.writeString(this.currency);
            oprot.writeFieldEnd();
        }
        if (isSetUnitPrice()) {
            oprot.writeFieldBegin(UNIT_PRICE_FIELD_DESC);
            // The i32 fields use writeI32, matching the type code 8 in their descriptors so that
            // read's type check accepts them.
            oprot.writeI32(this.unitPrice);
            oprot.writeFieldEnd();
        }
        if (isSetBusinessId()) {
            oprot.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
            oprot.writeI32(this.businessId);
            oprot.writeFieldEnd();
        }
        if (isSetBusinessName()) {
            oprot.writeFieldBegin(BUSINESS_NAME_FIELD_DESC);
            oprot.writeString(this.businessName);
            oprot.writeFieldEnd();
        }
        if (isSetBusinessRole()) {
            oprot.writeFieldBegin(BUSINESS_ROLE_FIELD_DESC);
            oprot.writeI32(this.businessRole.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetUnitDiscount()) {
            oprot.writeFieldBegin(UNIT_DISCOUNT_FIELD_DESC);
            oprot.writeI32(this.unitDiscount);
            oprot.writeFieldEnd();
        }
        if (isSetNextChargeDate()) {
            oprot.writeFieldBegin(NEXT_CHARGE_DATE_FIELD_DESC);
            oprot.writeI64(this.nextChargeDate);
            oprot.writeFieldEnd();
        }
        if (isSetAvailablePoints()) {
            oprot.writeFieldBegin(AVAILABLE_POINTS_FIELD_DESC);
            oprot.writeI32(this.availablePoints);
            oprot.writeFieldEnd();
        }
        // The nested struct writes its own fields and stop marker between this field's begin and
        // end calls.
        if (isSetBackupPaymentInfo()) {
            oprot.writeFieldBegin(BACKUP_PAYMENT_INFO_FIELD_DESC);
            // Delegates encoding to BackupPaymentInfo.write, so whatever presence rules that class
            // keeps decide which nested fields appear.
            this.backupPaymentInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetChargedPrice()) {
            oprot.writeFieldBegin(CHARGED_PRICE_FIELD_DESC);
            oprot.writeI32(this.chargedPrice);
            oprot.writeFieldEnd();
        }
        if (isSetPromotion()) {
            oprot.writeFieldBegin(PROMOTION_FIELD_DESC);
            oprot.writeI32(this.promotion.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetPromotionStatus()) {
            oprot.writeFieldBegin(PROMOTION_STATUS_FIELD_DESC);
            oprot.writeI32(this.promotionStatus.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetServiceLevel()) {
            oprot.writeFieldBegin(SERVICE_LEVEL_FIELD_DESC);
            oprot.writeI32(this.serviceLevel.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            // The id field is written last because it has the highest field id, 31.
            oprot.writeI64(this.id);
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends the field loop in read; without it a reader would try to
        // parse the next bytes as another field header.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Compares presence and value for every field. Values of absent primitive fields are ignored,
     * so two instances whose uploadLimit flags are both false are equal even if the stored numbers
     * differ.
     */
    public boolean equals(Object that) {
        // The instanceof test rejects null and other types before the cast below; it also accepts
        // subclasses.
        if (!(that instanceof BusinessSeatAccounting)) {
            return false;
        }
        // Identity shortcut; the field-by-field checks would give the same answer more slowly.
        if (this == that) {
            return true;
        }
        BusinessSeatAccounting tpIn = (BusinessSeatAccounting) that;
        boolean this_present_uploadLimit = isSetUploadLimit();
        boolean that_present_uploadLimit = tpIn.isSetUploadLimit();
        // Fails when either side has the field and the two do not match. Trace: this set to 5 and
        // that unset makes the first group true and !that_present true, so it returns false. Both
        // unset makes the first group false, so the check passes regardless of the stored numbers.
        // Both set to 5 passes because every term in the second group is false.
        if ((this_present_uploadLimit || that_present_uploadLimit) && (!this_present_uploadLimit || !that_present_uploadLimit || this.uploadLimit != tpIn.uploadLimit)) {
            return false;
        }
        boolean this_present_uploadLimitEnd = isSetUploadLimitEnd();
        boolean that_present_uploadLimitEnd = tpIn.isSetUploadLimitEnd();
        if ((this_present_uploadLimitEnd || that_present_uploadLimitEnd) && (!this_present_uploadLimitEnd || !that_present_uploadLimitEnd || this.uploadLimitEnd != tpIn.uploadLimitEnd)) {
            return false;
        }
        boolean this_present_uploadLimitNextMonth = isSetUploadLimitNextMonth();
        boolean that_present_uploadLimitNextMonth = tpIn.isSetUploadLimitNextMonth();
        if ((this_present_uploadLimitNextMonth || that_present_uploadLimitNextMonth) && (!this_present_uploadLimitNextMonth || !that_present_uploadLimitNextMonth || this.uploadLimitNextMonth != tpIn.uploadLimitNextMonth)) {
            return false;
        }
        boolean this_present_premiumServiceStatus = isSetPremiumServiceStatus();
        boolean that_present_premiumServiceStatus = tpIn.isSetPremiumServiceStatus();
        // Reference fields use equals, which cannot throw here: this branch reaches equals only
        // after both presence flags are true, meaning both references are non-null.
        if ((this_present_premiumServiceStatus || that_present_premiumServiceStatus) && (!this_present_premiumServiceStatus || !that_present_premiumServiceStatus || !this.premiumServiceStatus.equals(tpIn.premiumServiceStatus))) {
            return false;
        }
        boolean this_present_premiumOrderNumber = isSetPremiumOrderNumber();
        boolean that_present_premiumOrderNumber = tpIn.isSetPremiumOrderNumber();
        // String comparison is case-sensitive, so order numbers that differ only in letter case
        // are unequal.
        if ((this_present_premiumOrderNumber || that_present_premiumOrderNumber) && (!this_present_premiumOrderNumber || !that_present_premiumOrderNumber || !this.premiumOrderNumber.equals(tpIn.premiumOrderNumber))) {
            return false;
        }
        boolean this_present_premiumCommerceService = isSetPremiumCommerceService();
        boolean that_present_premiumCommerceService = tpIn.isSetPremiumCommerceService();
        if ((this_present_premiumCommerceService || that_present_premiumCommerceService) && (!this_present_premiumCommerceService || !that_present_premiumCommerceService || !this.premiumCommerceService.equals(tpIn.premiumCommerceService))) {
            return false;
        }
        boolean this_present_premiumServiceStart = isSetPremiumServiceStart();
        boolean that_present_premiumServiceStart = tpIn.isSetPremiumServiceStart();
        if ((this_present_premiumServiceStart || that_present_premiumServiceStart) && (!this_present_premiumServiceStart || !that_present_premiumServiceStart || this.premiumServiceStart != tpIn.premiumServiceStart)) {
            return false;
        }
        boolean this_present_premiumServiceSKU = isSetPremiumServiceSKU();
        boolean that_present_premiumServiceSKU = tpIn.isSetPremiumServiceSKU();
        if ((this_present_premiumServiceSKU || that_present_premiumServiceSKU) && (!this_present_premiumServiceSKU || !that_present_premiumServiceSKU || !this.premiumServiceSKU.equals(tpIn.premiumServiceSKU))) {
            return false;
        }
        boolean this_present_lastSuccessfulCharge = isSetLastSuccessfulCharge();
        boolean that_present_lastSuccessfulCharge = tpIn.isSetLastSuccessfulCharge();
        if ((this_present_lastSuccessfulCharge || that_present_lastSuccessfulCharge) && (!this_present_lastSuccessfulCharge || !that_present_lastSuccessfulCharge || this.lastSuccessfulCharge != tpIn.lastSuccessfulCharge)) {
            return false;
        }
        boolean this_present_lastFailedCharge = isSetLastFailedCharge();
        boolean that_present_lastFailedCharge = tpIn.isSetLastFailedCharge();
        if ((this_present_lastFailedCharge || that_present_lastFailedCharge) && (!this_present_lastFailedCharge || !that_present_lastFailedCharge || this.lastFailedCharge != tpIn.lastFailedCharge)) {
            return false;
        }
        boolean this_present_lastFailedChargeReason = isSetLastFailedChargeReason();
        boolean that_present_lastFailedChargeReason = tpIn.isSetLastFailedChargeReason();
        if ((this_present_lastFailedChargeReason || that_present_lastFailedChargeReason) && (!this_present_lastFailedChargeReason || !that_present_lastFailedChargeReason || !this.lastFailedChargeReason.equals(tpIn.lastFailedChargeReason))) {
            return false;
        }
        boolean this_present_nextPaymentDue = isSetNextPaymentDue();
        boolean that_present_nextPaymentDue = tpIn.isSetNextPaymentDue();
        if ((this_present_nextPaymentDue || that_present_nextPaymentDue) && (!this_present_nextPaymentDue || !that_present_nextPaymentDue || this.nextPaymentDue != tpIn.nextPaymentDue)) {
            return false;
        }
        boolean this_present_premiumLockUntil = isSetPremiumLockUntil();
        boolean that_present_premiumLockUntil = tpIn.isSetPremiumLockUntil();
        if ((this_present_premiumLockUntil || that_present_premiumLockUntil) && (!this_present_premiumLockUntil || !that_present_premiumLockUntil || this.premiumLockUntil != tpIn.premiumLockUntil)) {
            return false;
        }
        boolean this_present_updated = isSetUpdated();
        boolean that_present_updated = tpIn.isSetUpdated();
        if ((this_present_updated || that_present_updated) && (!this_present_updated || !that_present_updated || this.updated != tpIn.updated)) {
            return false;
        }
        boolean this_present_premiumSubscriptionNumber = isSetPremiumSubscriptionNumber();
        boolean that_present_premiumSubscriptionNumber = tpIn.isSetPremiumSubscriptionNumber();
        if ((this_present_premiumSubscriptionNumber || that_present_premiumSubscriptionNumber) && (!this_present_premiumSubscriptionNumber || !that_present_premiumSubscriptionNumber || !this.premiumSubscriptionNumber.equals(tpIn.premiumSubscriptionNumber))) {
            return false;
        }
        boolean this_present_lastRequestedCharge = isSetLastRequestedCharge();
        boolean that_present_lastRequestedCharge = tpIn.isSetLastRequestedCharge();
        if ((this_present_lastRequestedCharge || that_present_lastRequestedCharge) && (!this_present_lastRequestedCharge || !that_present_lastRequestedCharge || this.lastRequestedCharge != tpIn.lastRequestedCharge)) {
            return false;
        }
        boolean this_present_currency = isSetCurrency();
        boolean that_present_currency = tpIn.isSetCurrency();
        // Currency strings compare by exact content; no normalization such as trimming or case
        // folding is done.
        if ((this_present_currency || that_present_currency) && (!this_present_currency || !that_present_currency || !this.currency.equals(tpIn.currency))) {
            return false;
        }
        boolean this_present_unitPrice = isSetUnitPrice();
        boolean that_present_unitPrice = tpIn.isSetUnitPrice();
        if ((this_present_unitPrice || that_present_unitPrice) && (!this_present_unitPrice || !that_present_unitPrice || this.unitPrice != tpIn.unitPrice)) {
            return false;
        }
        boolean this_present_businessId = isSetBusinessId();
        boolean that_present_businessId = tpIn.isSetBusinessId();
        if ((this_present_businessId || that_present_businessId) && (!this_present_businessId || !that_present_businessId || this.businessId != tpIn.businessId)) {
            return false;
        }
        boolean this_present_businessName = isSetBusinessName();
        boolean that_present_businessName = tpIn.isSetBusinessName();
        if ((this_present_businessName || that_present_businessName) && (!this_present_businessName || !that_present_businessName || !this.businessName.equals(tpIn.businessName))) {
            return false;
        }
        boolean this_present_businessRole = isSetBusinessRole();
        boolean that_present_businessRole = tpIn.isSetBusinessRole();
        if ((this_present_businessRole || that_present_businessRole) && (!this_present_businessRole || !that_present_businessRole || !this.businessRole.equals(tpIn.businessRole))) {
            return false;
        }
        boolean this_present_unitDiscount = isSetUnitDiscount();
        boolean that_present_unitDiscount = tpIn.isSetUnitDiscount();
        if ((this_present_unitDiscount || that_present_unitDiscount) && (!this_present_unitDiscount || !that_present_unitDiscount || this.unitDiscount != tpIn.unitDiscount)) {
            return false;
        }
        boolean this_present_nextChargeDate = isSetNextChargeDate();
        boolean that_present_nextChargeDate = tpIn.isSetNextChargeDate();
        if ((this_present_nextChargeDate || that_present_nextChargeDate) && (!this_present_nextChargeDate || !that_present_nextChargeDate || this.nextChargeDate != tpIn.nextChargeDate)) {
            return false;
        }
        boolean this_present_availablePoints = isSetAvailablePoints();
        boolean that_present_availablePoints = tpIn.isSetAvailablePoints();
        if ((this_present_availablePoints || that_present_availablePoints) && (!this_present_availablePoints || !that_present_availablePoints || this.availablePoints != tpIn.availablePoints)) {
            return false;
        }
        boolean this_present_backupPaymentInfo = isSetBackupPaymentInfo();
        boolean that_present_backupPaymentInfo = tpIn.isSetBackupPaymentInfo();
        // Nested equality is delegated to BackupPaymentInfo.equals, so its own rules decide
        // whether two backup entries match.
        if ((this_present_backupPaymentInfo || that_present_backupPaymentInfo) && (!this_present_backupPaymentInfo || !that_present_backupPaymentInfo || !this.backupPaymentInfo.equals(tpIn.backupPaymentInfo))) {
            return false;
        }
        boolean this_present_chargedPrice = isSetChargedPrice();
        boolean that_present_chargedPrice = tpIn.isSetChargedPrice();
        if ((this_present_chargedPrice || that_present_chargedPrice) && (!this_present_chargedPrice || !that_present_chargedPrice || this.chargedPrice != tpIn.chargedPrice)) {
            return false;
        }
        boolean this_present_promotion = isSetPromotion();
        boolean that_present_promotion = tpIn.isSetPromotion();
        if ((this_present_promotion || that_present_promotion) && (!this_present_promotion || !that_present_promotion || !this.promotion.equals(tpIn.promotion))) {
            return false;
        }
        boolean this_present_promotionStatus = isSetPromotionStatus();
        boolean that_present_promotionStatus = tpIn.isSetPromotionStatus();
        if ((this_present_promotionStatus || that_present_promotionStatus) && (!this_present_promotionStatus || !that_present_promotionStatus || !this.promotionStatus.equals(tpIn.promotionStatus))) {
            return false;
        }
        boolean this_present_serviceLevel = isSetServiceLevel();
        boolean that_present_serviceLevel = tpIn.isSetServiceLevel();
        if ((this_present_serviceLevel || that_present_serviceLevel) && (!this_present_serviceLevel || !that_present_serviceLevel || !this.serviceLevel.equals(tpIn.serviceLevel))) {
            return false;
        }
        boolean this_present_id = isSetId();
        boolean that_present_id = tpIn.isSetId();
        // The id is compared like any other long field, not as a shortcut, so two instances with
        // the same id but different other fields are unequal.
        if ((this_present_id || that_present_id) && (!this_present_id || !that_present_id || this.id != tpIn.id)) {
            return false;
        }
        // Reached only after every field passes its presence-and-value check.
        return true;
    }

    /**
     * Returns zero for every instance, so equal instances always share a hash. Hash-based
     * collections then tell entries apart through equals alone.
     */
    public int hashCode() {
        return 0;
    }
}
