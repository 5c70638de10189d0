/*
 * Holds one account record as a Thrift struct with nineteen numbered fields and moves it to and
 * from a TProtocol. The String and enum fields count as present when non-null. Each primitive
 * field has a flag in __isset_vector that its setter raises. read, write, equals and the copy
 * constructor all consult that same presence state. read fills fields from the stream and calls
 * validate at the end, while write calls validate before emitting anything, so id, provider and
 * userId must be set on both paths.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class SuperAccount implements TBase<SuperAccount> {
    /**
     * STRUCT_DESC is handed to writeStructBegin. Each field descriptor pairs a wire name, a Thrift
     * type and the numeric id that the switch in read matches on.
     */
    public static final TStruct STRUCT_DESC = new TStruct("SuperAccount");
    /**
     * The id and type in each descriptor must agree with the matching case in read. If a stream
     * carries a field under a type different from the one declared here, read skips it rather than
     * storing it.
     */
    public static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short) 1);
    public static final TField PROVIDER_FIELD_DESC = new TField("provider", TType.I32, (short) 2);
    public static final TField USER_ID_FIELD_DESC = new TField("userId", TType.I32, (short) 3);
    public static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short) 4);
    public static final TField UPDATED_FIELD_DESC = new TField("updated", TType.I64, (short) 5);
    public static final TField UPLOAD_LIMIT_FIELD_DESC = new TField("uploadLimit", TType.I64, (short) 6);
    public static final TField UPLOAD_LIMIT_END_FIELD_DESC = new TField("uploadLimitEnd", TType.I64, (short) 7);
    public static final TField UPLOAD_LIMIT_NEXT_MONTH_FIELD_DESC = new TField("uploadLimitNextMonth", TType.I64, (short) 8);
    public static final TField UPLOADED_FIELD_DESC = new TField("uploaded", TType.I64, (short) 9);
    public static final TField STATUS_FIELD_DESC = new TField("status", TType.I32, (short) 10);
    public static final TField SERVICE_START_FIELD_DESC = new TField("serviceStart", TType.I64, (short) 11);
    public static final TField NEXT_PAYMENT_DUE_FIELD_DESC = new TField("nextPaymentDue", TType.I64, (short) 12);
    public static final TField CURRENCY_FIELD_DESC = new TField("currency", TType.STRING, (short) 13);
    public static final TField NOTE_SIZE_MAX_FIELD_DESC = new TField("noteSizeMax", TType.I64, (short) 14);
    public static final TField NPD_TIME_DIFF_IN_MILLIS_FIELD_DESC = new TField("npdTimeDiffInMillis", TType.I64, (short) 15);
    public static final TField COMMERCE_SERVICE_FIELD_DESC = new TField("commerceService", TType.STRING, (short) 16);
    public static final TField UNIT_PRICE_FIELD_DESC = new TField("unitPrice", TType.I32, (short) 17);
    public static final TField CHARGED_PRICE_FIELD_DESC = new TField("chargedPrice", TType.I32, (short) 18);
    public static final TField ORDER_NUMBER_FIELD_DESC = new TField("orderNumber", TType.STRING, (short) 19);
    /**
     * Flags are numbered in the order the primitive fields appear by field id: userId (id 3) is 0,
     * created (id 4) is 1, and so on to chargedPrice (id 18) at 12. The accessors below index the
     * array with the same numbers written as literals, so moving a constant means editing its
     * accessors too.
     */
    public static final int __UPDATED_ISSET_ID = 2;
    public static final int __UNITPRICE_ISSET_ID = 11;
    public static final int __UPLOADLIMITEND_ISSET_ID = 4;
    public static final int __SERVICESTART_ISSET_ID = 7;
    public static final int __NPDTIMEDIFFINMILLIS_ISSET_ID = 10;
    public static final int __UPLOADLIMIT_ISSET_ID = 3;
    public static final int __NEXTPAYMENTDUE_ISSET_ID = 8;
    public static final int __UPLOADLIMITNEXTMONTH_ISSET_ID = 5;
    public static final int __CREATED_ISSET_ID = 1;
    public static final int __CHARGEDPRICE_ISSET_ID = 12;
    public static final int __USERID_ISSET_ID = 0;
    public static final int __NOTESIZEMAX_ISSET_ID = 9;
    public static final int __UPLOADED_ISSET_ID = 6;
    /**
     * Primitive fields default to 0 and can't show absence by themselves, so their presence lives
     * in __isset_vector. The String and enum fields use null for absent instead.
     */
    private int chargedPrice;
    private String commerceService;
    private long created;
    private String currency;
    private String id;
    private long nextPaymentDue;
    private long noteSizeMax;
    private long npdTimeDiffInMillis;
    private String orderNumber;
    /**
     * provider and status hold enum constants. On the wire they travel as the I32 from getValue()
     * and come back through findByValue in read.
     */
    private Provider provider;
    private long serviceStart;
    private SuperAccountStatus status;
    private int unitPrice;
    private long updated;
    private long uploadLimit;
    private long uploadLimitEnd;
    private long uploadLimitNextMonth;
    private long uploaded;
    private int userId;
    // Set-flags for primitive fields, indexed by the __*_ISSET_ID constants.
    private boolean[] __isset_vector = new boolean[13];

    /**
     * Leaves strings and enums null and primitives zero with every flag false. Until id, provider
     * and userId are assigned, validate and therefore write throw on such an instance.
     */
    public SuperAccount() {
    }

    @Override
    public int hashCode() {
        // Every instance gives the same value, so any two objects that equals calls equal also
        // share a hash, whatever fields they hold.
        return 0;
    }

    public int getChargedPrice() {
        return this.chargedPrice;
    }

    public void setChargedPrice(int chargedPrice) {
        this.chargedPrice = chargedPrice;
        // Raising the flag is what makes write emit field 18 and equals compare it. Assigning the
        // field without the flag would leave the price counted as absent.
        setChargedPriceIsSet(true);
    }

    public boolean isSetChargedPrice() {
        return this.__isset_vector[12];
    }

    /**
     * Passing false only lowers the flag; the stored number stays. Example: setChargedPrice(500)
     * then setChargedPriceIsSet(false) leaves getChargedPrice() at 500 while isSetChargedPrice()
     * is false, so write omits field 18 and equals ignores it.
     */
    public void setChargedPriceIsSet(boolean value) {
        this.__isset_vector[12] = value;
    }

    public String getCommerceService() {
        return this.commerceService;
    }

    /**
     * A String field's presence is its nullness, so this setter touches no flag. Passing null
     * makes the field absent and write will skip it.
     */
    public void setCommerceService(String commerceService) {
        this.commerceService = commerceService;
    }

    public boolean isSetCommerceService() {
        return this.commerceService != null;
    }

    /**
     * Only false has an effect, which nulls the value. True can't create a value, so it does
     * nothing; the field becomes present only through the setter or read.
     */
    public void setCommerceServiceIsSet(boolean value) {
        if (!value) {
            this.commerceService = null;
        }
    }

    public long getCreated() {
        return this.created;
    }

    public void setCreated(long created) {
        this.created = created;
        setCreatedIsSet(true);
    }

    /**
     * Reads flag 1, which setCreated, read and the copy constructor raise. Nothing else changes it
     * except setCreatedIsSet.
     */
    public boolean isSetCreated() {
        return this.__isset_vector[1];
    }

    public void setCreatedIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * currency is optional: write sends field 13 only while this is true, and equals treats two
     * null currencies as matching.
     */
    public boolean isSetCurrency() {
        return this.currency != null;
    }

    public void setCurrencyIsSet(boolean value) {
        if (!value) {
            this.currency = null;
        }
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * id is the first field validate demands. Clearing it through setIdIsSet(false) makes the next
     * write throw before any bytes are sent.
     */
    public boolean isSetId() {
        return this.id != null;
    }

    public void setIdIsSet(boolean value) {
        if (!value) {
            this.id = null;
        }
    }

    public long getNextPaymentDue() {
        return this.nextPaymentDue;
    }

    public void setNextPaymentDue(long nextPaymentDue) {
        this.nextPaymentDue = nextPaymentDue;
        setNextPaymentDueIsSet(true);
    }

    /**
     * Flag 8 governs field 12. A nextPaymentDue of 0 that was set explicitly is still written,
     * while the default 0 on an unset field is not.
     */
    public boolean isSetNextPaymentDue() {
        return this.__isset_vector[8];
    }

    public void setNextPaymentDueIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    public long getNoteSizeMax() {
        return this.noteSizeMax;
    }

    public void setNoteSizeMax(long noteSizeMax) {
        this.noteSizeMax = noteSizeMax;
        setNoteSizeMaxIsSet(true);
    }

    public boolean isSetNoteSizeMax() {
        return this.__isset_vector[9];
    }

    public void setNoteSizeMaxIsSet(boolean value) {
        this.__isset_vector[9] = value;
    }

    /**
     * npdTimeDiffInMillis is a plain long. No sign or range is checked, and any 64-bit value
     * round-trips through writeI64 and readI64.
     */
    public long getNpdTimeDiffInMillis() {
        return this.npdTimeDiffInMillis;
    }

    public void setNpdTimeDiffInMillis(long npdTimeDiffInMillis) {
        this.npdTimeDiffInMillis = npdTimeDiffInMillis;
        setNpdTimeDiffInMillisIsSet(true);
    }

    public boolean isSetNpdTimeDiffInMillis() {
        return this.__isset_vector[10];
    }

    public void setNpdTimeDiffInMillisIsSet(boolean value) {
        this.__isset_vector[10] = value;
    }

    public String getOrderNumber() {
        return this.orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public boolean isSetOrderNumber() {
        return this.orderNumber != null;
    }

    public void setOrderNumberIsSet(boolean value) {
        if (!value) {
            this.orderNumber = null;
        }
    }

    public Provider getProvider() {
        return this.provider;
    }

    /**
     * provider is a required field, so a null here is accepted by the setter but rejected by
     * validate on the next read or write.
     */
    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    public boolean isSetProvider() {
        return this.provider != null;
    }

    /**
     * Lowering presence nulls the enum, which write then refuses in validate. A present provider
     * is only restored by setProvider or read.
     */
    public void setProviderIsSet(boolean value) {
        if (!value) {
            this.provider = null;
        }
    }

    /**
     * serviceStart uses flag 7 and goes out as field 11, just after status (field 10), keeping
     * write in ascending id order.
     */
    public long getServiceStart() {
        return this.serviceStart;
    }

    public void setServiceStart(long serviceStart) {
        this.serviceStart = serviceStart;
        setServiceStartIsSet(true);
    }

    public boolean isSetServiceStart() {
        return this.__isset_vector[7];
    }

    public void setServiceStartIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    public SuperAccountStatus getStatus() {
        return this.status;
    }

    public void setStatus(SuperAccountStatus status) {
        this.status = status;
    }

    /**
     * status is optional; write sends status.getValue() only while this returns true, so a null
     * status never reaches getValue.
     */
    public boolean isSetStatus() {
        return this.status != null;
    }

    public void setStatusIsSet(boolean value) {
        if (!value) {
            this.status = null;
        }
    }

    public int getUnitPrice() {
        return this.unitPrice;
    }

    /**
     * unitPrice travels as an I32, so it spans the full int range, and read stores whatever 32-bit
     * value arrives.
     */
    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
        setUnitPriceIsSet(true);
    }

    public boolean isSetUnitPrice() {
        return this.__isset_vector[11];
    }

    public void setUnitPriceIsSet(boolean value) {
        this.__isset_vector[11] = value;
    }

    public long getUpdated() {
        return this.updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
        setUpdatedIsSet(true);
    }

    public boolean isSetUpdated() {
        return this.__isset_vector[2];
    }

    public void setUpdatedIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public long getUploadLimit() {
        return this.uploadLimit;
    }

    /**
     * uploadLimit and the three I64 counters after it share one pattern: a value plus its own
     * flag, 3 through 6, written as field ids 6 through 9.
     */
    public void setUploadLimit(long uploadLimit) {
        this.uploadLimit = uploadLimit;
        setUploadLimitIsSet(true);
    }

    public boolean isSetUploadLimit() {
        return this.__isset_vector[3];
    }

    public void setUploadLimitIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public long getUploadLimitEnd() {
        return this.uploadLimitEnd;
    }

    /**
     * Setting uploadLimitEnd raises flag 4 only. Its value is not tied to uploadLimit or any other
     * field by this code.
     */
    public void setUploadLimitEnd(long uploadLimitEnd) {
        this.uploadLimitEnd = uploadLimitEnd;
        setUploadLimitEndIsSet(true);
    }

    public boolean isSetUploadLimitEnd() {
        return this.__isset_vector[4];
    }

    public void setUploadLimitEndIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public long getUploadLimitNextMonth() {
        return this.uploadLimitNextMonth;
    }

    public void setUploadLimitNextMonth(long uploadLimitNextMonth) {
        this.uploadLimitNextMonth = uploadLimitNextMonth;
        setUploadLimitNextMonthIsSet(true);
    }

    public boolean isSetUploadLimitNextMonth() {
        return this.__isset_vector[5];
    }

    public void setUploadLimitNextMonthIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public long getUploaded() {
        return this.uploaded;
    }

    /**
     * uploaded is stored and sent as given. Nothing compares it against uploadLimit here.
     */
    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
        setUploadedIsSet(true);
    }

    public boolean isSetUploaded() {
        return this.__isset_vector[6];
    }

    public void setUploadedIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    public int getUserId() {
        return this.userId;
    }

    /**
     * userId is the third required field. Setting it is enough for validate to pass on that check,
     * even with the value 0.
     */
    public void setUserId(int userId) {
        this.userId = userId;
        setUserIdIsSet(true);
    }

    public boolean isSetUserId() {
        // Unlike the other primitives, write sends userId without testing this flag. It relies on
        // validate having already thrown when the flag is false.
        return this.__isset_vector[0];
    }

    public void setUserIdIsSet(boolean value) {
        // Lowering this flag leaves the stored userId but makes validate, and therefore both read
        // and write, throw.
        this.__isset_vector[0] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // The STOP marker ends the struct and has no payload, so the loop exits before
            // readFieldEnd.
            if (field.type == TType.STOP) {
                break;
            }
            // Each case checks the wire type against the field's declared type. On a mismatch,
            // TProtocolUtil.skip consumes the value so the stream stays aligned on the next field
            // instead of misreading bytes.
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // String fields need no flag; the non-null string itself marks presence.
                        this.id = iprot.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // The I32 is turned into a Provider through findByValue and stored as
                        // returned. validate at the end then checks that provider is non-null.
                        this.provider = Provider.findByValue(iprot.readI32());
                        break;
                    }
                case 3:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.userId = iprot.readI32();
                        // Primitive reads must raise their flag, or write would drop the value and
                        // validate would report userId unset.
                        setUserIdIsSet(true);
                        break;
                    }
                case 4:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.created = iprot.readI64();
                        setCreatedIsSet(true);
                        break;
                    }
                case 5:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.updated = iprot.readI64();
                        setUpdatedIsSet(true);
                        break;
                    }
                case 6:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.uploadLimit = iprot.readI64();
                        setUploadLimitIsSet(true);
                        break;
                    }
                case 7:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.uploadLimitEnd = iprot.readI64();
                        setUploadLimitEndIsSet(true);
                        break;
                    }
                case 8:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.uploadLimitNextMonth = iprot.readI64();
                        setUploadLimitNextMonthIsSet(true);
                        break;
                    }
                case 9:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.uploaded = iprot.readI64();
                        setUploadedIsSet(true);
                        break;
                    }
                case 10:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // Mirrors provider: the I32 from the stream is mapped to a
                        // SuperAccountStatus and stored. Presence is judged by nullness
                        // afterwards.
                        this.status = SuperAccountStatus.findByValue(iprot.readI32());
                        break;
                    }
                case 11:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.serviceStart = iprot.readI64();
                        setServiceStartIsSet(true);
                        break;
                    }
                case 12:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.nextPaymentDue = iprot.readI64();
                        setNextPaymentDueIsSet(true);
                        break;
                    }
                case 13:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.currency = iprot.readString();
                        break;
                    }
                case 14:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.noteSizeMax = iprot.readI64();
                        setNoteSizeMaxIsSet(true);
                        break;
                    }
                case 15:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.npdTimeDiffInMillis = iprot.readI64();
                        setNpdTimeDiffInMillisIsSet(true);
                        break;
                    }
                case 16:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.commerceService = iprot.readString();
                        break;
                    }
                case 17:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.unitPrice = iprot.readI32();
                        setUnitPriceIsSet(true);
                        break;
                    }
                case 18:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.chargedPrice = iprot.readI32();
                        setChargedPriceIsSet(true);
                        break;
                    }
                case 19:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.orderNumber = iprot.readString();
                        break;
                    }
                // Ids this struct doesn't know are skipped, so a stream carrying extra fields
                // still parses. Those values are discarded and will not be written back.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Called after every field, including skipped ones, so the protocol's field framing
            // stays balanced.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        // Runs after readStructEnd, so the whole struct is consumed from the stream even when the
        // required-field check fails.
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Checking first means an invalid instance throws before writeStructBegin, and no partial
        // struct reaches the protocol.
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // validate has already guaranteed id and provider are non-null. These tests keep the same
        // shape as the optional String and enum fields below.
        if (this.id != null) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeString(this.id);
            oprot.writeFieldEnd();
        }
        if (this.provider != null) {
            oprot.writeFieldBegin(PROVIDER_FIELD_DESC);
            oprot.writeI32(this.provider.getValue());
            oprot.writeFieldEnd();
        }
        // userId goes out without a flag test. validate has just confirmed its flag, so an unset
        // default is never sent.
        oprot.writeFieldBegin(USER_ID_FIELD_DESC);
        oprot.writeI32(this.userId);
        oprot.writeFieldEnd();
        // Optional primitives are written only with their flag up. Example: after setCreated(0),
        // field 4 is written with value 0; on a fresh instance it is omitted entirely.
        if (isSetCreated()) {
            oprot.writeFieldBegin(CREATED_FIELD_DESC);
            oprot.writeI64(this.created);
            oprot.writeFieldEnd();
        }
        if (isSetUpdated()) {
            oprot.writeFieldBegin(UPDATED_FIELD_DESC);
            oprot.writeI64(this.updated);
            oprot.writeFieldEnd();
        }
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
        if (isSetUploaded()) {
            oprot.writeFieldBegin(UPLOADED_FIELD_DESC);
            oprot.writeI64(this.uploaded);
            oprot.writeFieldEnd();
        }
        if (isSetStatus()) {
            oprot.writeFieldBegin(STATUS_FIELD_DESC);
            // Sends the enum as its numeric value, which read maps back through
            // SuperAccountStatus.findByValue.
            oprot.writeI32(this.status.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetServiceStart()) {
            oprot.writeFieldBegin(SERVICE_START_FIELD_DESC);
            oprot.writeI64(this.serviceStart);
            oprot.writeFieldEnd();
        }
        if (isSetNextPaymentDue()) {
            oprot.writeFieldBegin(NEXT_PAYMENT_DUE_FIELD_DESC);
            oprot.writeI64(this.nextPaymentDue);
            oprot.writeFieldEnd();
        }
        if (isSetCurrency()) {
            oprot.writeFieldBegin(CURRENCY_FIELD_DESC);
            oprot.writeString(this.currency);
            oprot.writeFieldEnd();
        }
        if (isSetNoteSizeMax()) {
            oprot.writeFieldBegin(NOTE_SIZE_MAX_FIELD_DESC);
            oprot.writeI64(this.noteSizeMax);
            oprot.writeFieldEnd();
        }
        if (isSetNpdTimeDiffInMillis()) {
            oprot.writeFieldBegin(NPD_TIME_DIFF_IN_MILLIS_FIELD_DESC);
            oprot.writeI64(this.npdTimeDiffInMillis);
            oprot.writeFieldEnd();
        }
        if (isSetCommerceService()) {
            oprot.writeFieldBegin(COMMERCE_SERVICE_FIELD_DESC);
            oprot.writeString(this.commerceService);
            oprot.writeFieldEnd();
        }
        if (isSetUnitPrice()) {
            oprot.writeFieldBegin(UNIT_PRICE_FIELD_DESC);
            oprot.writeI32(this.unitPrice);
            oprot.writeFieldEnd();
        }
        if (isSetChargedPrice()) {
            oprot.writeFieldBegin(CHARGED_PRICE_FIELD_DESC);
            oprot.writeI32(this.chargedPrice);
            oprot.writeFieldEnd();
        }
        if (isSetOrderNumber()) {
            oprot.writeFieldBegin(ORDER_NUMBER_FIELD_DESC);
            oprot.writeString(this.orderNumber);
            oprot.writeFieldEnd();
        }
        // The stop marker is what read's STOP check waits for; without it a reader would keep
        // looking for fields past this struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null || !(that instanceof SuperAccount)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        SuperAccount thatfield = (SuperAccount) that;
        boolean this_present_id = isSetId();
        boolean that_present_id = thatfield.isSetId();
        // An optional field matches when it is absent on both sides, or present on both with equal
        // values; present on one side only is a mismatch. Example: id null versus "a" gives false,
        // while null versus null moves on to provider.
        if ((this_present_id || that_present_id) && (!this_present_id || !that_present_id || !this.id.equals(thatfield.id))) {
            return false;
        }
        boolean this_present_provider = isSetProvider();
        boolean that_present_provider = thatfield.isSetProvider();
        if ((this_present_provider || that_present_provider) && (!this_present_provider || !that_present_provider || !this.provider.equals(thatfield.provider))) {
            return false;
        }
        // userId is compared by value alone, without its flag. Two instances that both lack userId
        // but hold different raw values are unequal.
        if (this.userId != thatfield.userId) {
            return false;
        }
        boolean this_present_created = isSetCreated();
        boolean that_present_created = thatfield.isSetCreated();
        // For flagged primitives, only present values take part. An instance with created 5 and
        // its flag lowered equals one that never set created, since both count as absent.
        if ((this_present_created || that_present_created) && (!this_present_created || !that_present_created || this.created != thatfield.created)) {
            return false;
        }
        boolean this_present_updated = isSetUpdated();
        boolean that_present_updated = thatfield.isSetUpdated();
        if ((this_present_updated || that_present_updated) && (!this_present_updated || !that_present_updated || this.updated != thatfield.updated)) {
            return false;
        }
        boolean this_present_uploadLimit = isSetUploadLimit();
        boolean that_present_uploadLimit = thatfield.isSetUploadLimit();
        if ((this_present_uploadLimit || that_present_uploadLimit) && (!this_present_uploadLimit || !that_present_uploadLimit || this.uploadLimit != thatfield.uploadLimit)) {
            return false;
        }
        boolean this_present_uploadLimitEnd = isSetUploadLimitEnd();
        boolean that_present_uploadLimitEnd = thatfield.isSetUploadLimitEnd();
        if ((this_present_uploadLimitEnd || that_present_uploadLimitEnd) && (!this_present_uploadLimitEnd || !that_present_uploadLimitEnd || this.uploadLimitEnd != thatfield.uploadLimitEnd)) {
            return false;
        }
        boolean this_present_uploadLimitNextMonth = isSetUploadLimitNextMonth();
        boolean that_present_uploadLimitNextMonth = thatfield.isSetUploadLimitNextMonth();
        if ((this_present_uploadLimitNextMonth || that_present_uploadLimitNextMonth) && (!this_present_uploadLimitNextMonth || !that_present_uploadLimitNextMonth || this.uploadLimitNextMonth != thatfield.uploadLimitNextMonth)) {
            return false;
        }
        boolean this_present_uploaded = isSetUploaded();
        boolean that_present_uploaded = thatfield.isSetUploaded();
        if ((this_present_uploaded || that_present_uploaded) && (!this_present_uploaded || !that_present_uploaded || this.uploaded != thatfield.uploaded)) {
            return false;
        }
        boolean this_present_status = isSetStatus();
        boolean that_present_status = thatfield.isSetStatus();
        // status holds enum constants, so equals here matches only the same constant on both
        // sides.
        if ((this_present_status || that_present_status) && (!this_present_status || !that_present_status || !this.status.equals(thatfield.status))) {
            return false;
        }
        boolean this_present_serviceStart = isSetServiceStart();
        boolean that_present_serviceStart = thatfield.isSetServiceStart();
        if ((this_present_serviceStart || that_present_serviceStart) && (!this_present_serviceStart || !that_present_serviceStart || this.serviceStart != thatfield.serviceStart)) {
            return false;
        }
        boolean this_present_nextPaymentDue = isSetNextPaymentDue();
        boolean that_present_nextPaymentDue = thatfield.isSetNextPaymentDue();
        if ((this_present_nextPaymentDue || that_present_nextPaymentDue) && (!this_present_nextPaymentDue || !that_present_nextPaymentDue || this.nextPaymentDue != thatfield.nextPaymentDue)) {
            return false;
        }
        boolean this_present_currency = isSetCurrency();
        boolean that_present_currency = thatfield.isSetCurrency();
        if ((this_present_currency || that_present_currency) && (!this_present_currency || !that_present_currency || !this.currency.equals(thatfield.currency))) {
            return false;
        }
        boolean this_present_noteSizeMax = isSetNoteSizeMax();
        boolean that_present_noteSizeMax = thatfield.isSetNoteSizeMax();
        if ((this_present_noteSizeMax || that_present_noteSizeMax) && (!this_present_noteSizeMax || !that_present_noteSizeMax || this.noteSizeMax != thatfield.noteSizeMax)) {
            return false;
        }
        boolean this_present_npdTimeDiffInMillis = isSetNpdTimeDiffInMillis();
        boolean that_present_npdTimeDiffInMillis = thatfield.isSetNpdTimeDiffInMillis();
        if ((this_present_npdTimeDiffInMillis || that_present_npdTimeDiffInMillis) && (!this_present_npdTimeDiffInMillis || !that_present_npdTimeDiffInMillis || this.npdTimeDiffInMillis != thatfield.npdTimeDiffInMillis)) {
            return false;
        }
        boolean this_present_commerceService = isSetCommerceService();
        boolean that_present_commerceService = thatfield.isSetCommerceService();
        if ((this_present_commerceService || that_present_commerceService) && (!this_present_commerceService || !that_present_commerceService || !this.commerceService.equals(thatfield.commerceService))) {
            return false;
        }
        boolean this_present_unitPrice = isSetUnitPrice();
        boolean that_present_unitPrice = thatfield.isSetUnitPrice();
        if ((this_present_unitPrice || that_present_unitPrice) && (!this_present_unitPrice || !that_present_unitPrice || this.unitPrice != thatfield.unitPrice)) {
            return false;
        }
        boolean this_present_chargedPrice = isSetChargedPrice();
        boolean that_present_chargedPrice = thatfield.isSetChargedPrice();
        if ((this_present_chargedPrice || that_present_chargedPrice) && (!this_present_chargedPrice || !that_present_chargedPrice || this.chargedPrice != thatfield.chargedPrice)) {
            return false;
        }
        boolean this_present_orderNumber = isSetOrderNumber();
        boolean that_present_orderNumber = thatfield.isSetOrderNumber();
        if ((this_present_orderNumber || that_present_orderNumber) && (!this_present_orderNumber || !that_present_orderNumber || !this.orderNumber.equals(thatfield.orderNumber))) {
            return false;
        }
        // Reached only when every field matched under the rules above.
        return true;
    }

    /**
     * Checks the three required fields in the order id, provider, userId and throws
     * TProtocolException naming the first one missing. The remaining fields are never checked, and
     * optional fields may all be absent.
     */
    public void validate() throws TException {
        if (this.id == null) {
            // SuperAccount does not override toString, so Object's version supplies the class
            // name, '@' and the hex of hashCode. Here that is always 0, so the message shows no
            // field values.
            throw new TProtocolException("Required field 'id' is unset! Struct:" + toString());
        } else if (this.provider == null) {
            throw new TProtocolException("Required field 'provider' is unset! Struct:" + toString());
        } else if (!isSetUserId()) {
            throw new TProtocolException("Required field 'userId' is unset! Struct:" + toString());
        }
    }

    /**
     * Fills the three required fields and raises userId's flag. id and provider are not checked
     * for null here, so a null argument surfaces only when validate runs.
     */
    public SuperAccount(String id, Provider provider, int userId) {
        this();
        this.id = id;
        this.provider = provider;
        this.userId = userId;
        setUserIdIsSet(true);
    }

    /**
     * Makes a copy whose presence state matches the source. other must be non-null, or the
     * arraycopy throws NullPointerException. String and enum fields share the same object
     * references as the source.
     */
    public SuperAccount(SuperAccount other) {
        // Copying the flags first lets the unconditional primitive copies below keep exactly the
        // source's set or unset status. The length is 13 on both sides.
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        // Non-null references are copied; an absent one stays null in the copy.
        if (other.isSetId()) {
            this.id = other.id;
        }
        if (other.isSetProvider()) {
            this.provider = other.provider;
        }
        // Primitive values are copied even when unset. Their copied flags decide whether write and
        // equals treat them as present.
        this.userId = other.userId;
        this.created = other.created;
        this.updated = other.updated;
        this.uploadLimit = other.uploadLimit;
        this.uploadLimitEnd = other.uploadLimitEnd;
        this.uploadLimitNextMonth = other.uploadLimitNextMonth;
        this.uploaded = other.uploaded;
        if (other.isSetStatus()) {
            this.status = other.status;
        }
        this.serviceStart = other.serviceStart;
        this.nextPaymentDue = other.nextPaymentDue;
        if (other.isSetCurrency()) {
            this.currency = other.currency;
        }
        this.noteSizeMax = other.noteSizeMax;
        this.npdTimeDiffInMillis = other.npdTimeDiffInMillis;
        if (other.isSetCommerceService()) {
            this.commerceService = other.commerceService;
        }
        this.unitPrice = other.unitPrice;
        this.chargedPrice = other.chargedPrice;
        // orderNumber is the last optional field. After this, every field and flag of the copy
        // reflects the source, so equals between the two returns true.
        if (other.isSetOrderNumber()) {
            this.orderNumber = other.orderNumber;
        }
    }
}
