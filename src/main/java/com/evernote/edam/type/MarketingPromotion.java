/*
 * Holds one marketing promotion record and converts it to and from the Thrift wire format through
 * read and write. Primitive fields record whether they are present in the shared __isset_vector,
 * one slot per field, while object fields count as present whenever they are non-null. Every isSet
 * method, setter, the copy constructor, equals and write all consult that same presence state.
 * read fills fields by field id and then calls validate, and write calls validate before emitting
 * anything, so promotionId, online and status must be set before a write can succeed.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A Thrift struct with 43 fields. Three fields are checked as required by validate; all others are
 * optional and are written only when present. Presence of primitive fields lives in the boolean
 * vector; presence of reference fields is simply a non-null value.
 */
public class MarketingPromotion implements TBase<MarketingPromotion> {
    /**
     * Each descriptor pairs a field name with its wire type and Thrift field id. write hands it to
     * writeFieldBegin, and the switch in read matches the same ids, for example 36 for batchId.
     * Changing an id here without changing the matching case in read breaks round trips.
     */
    public static final TField BATCH_ID_FIELD_DESC = new TField("batchId", TType.I32, (short) 36);
    /**
     * The declarations are sorted by name, not by id. write emits fields in ascending id order,
     * from promotionId (1) up to darkModeListBackgroundColor (43), so this listing order has no
     * effect on the wire.
     */
    public static final TField BLACK_MODE_FIELD_DESC = new TField("blackMode", TType.BOOL, (short) 26);
    public static final TField CARD_BACKGROUND_COLOR_FIELD_DESC = new TField("cardBackgroundColor", TType.STRING, (short) 20);
    public static final TField CARD_BANNER_PIC_URL_FIELD_DESC = new TField("cardBannerPicUrl", TType.STRING, (short) 3);
    public static final TField CARD_BANNER_PIC_X2_URL_FIELD_DESC = new TField("cardBannerPicX2Url", TType.STRING, (short) 5);
    public static final TField CODE_FIELD_DESC = new TField("code", TType.STRING, (short) 15);
    /**
     * Field 11 is a nested struct, so write delegates to the component's own write between
     * writeFieldBegin and writeFieldEnd, and read builds a fresh component and lets it consume its
     * own fields.
     */
    public static final TField COMPONENT_FIELD_DESC = new TField("component", TType.STRUCT, (short) 11);
    public static final TField DARK_MODE_CARD_BACKGROUND_COLOR_FIELD_DESC = new TField("darkModeCardBackgroundColor", TType.STRING, (short) 42);
    public static final TField DARK_MODE_CARD_BANNER_PIC_URL_FIELD_DESC = new TField("darkModeCardBannerPicUrl", TType.STRING, (short) 39);
    public static final TField DARK_MODE_CARD_BANNER_PIC_X2_URL_FIELD_DESC = new TField("darkModeCardBannerPicX2Url", TType.STRING, (short) 41);
    public static final TField DARK_MODE_LIST_BACKGROUND_COLOR_FIELD_DESC = new TField("darkModeListBackgroundColor", TType.STRING, (short) 43);
    public static final TField DARK_MODE_LIST_PAGE_BANNER_URL_FIELD_DESC = new TField("darkModeListPageBannerUrl", TType.STRING, (short) 38);
    public static final TField DARK_MODE_LIST_PAGE_BANNER_X2_URL_FIELD_DESC = new TField("darkModeListPageBannerX2Url", TType.STRING, (short) 40);
    public static final TField DEVICE_LIMIT_FIELD_DESC = new TField("deviceLimit", TType.BOOL, (short) 30);
    public static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", TType.STRING, (short) 7);
    public static final TField EVENT_ACTION_FIELD_DESC = new TField("eventAction", TType.STRING, (short) 16);
    public static final TField EVENT_LABEL_FIELD_DESC = new TField("eventLabel", TType.STRING, (short) 17);
    /**
     * Declared as I32 on the wire, but the Java field is an enum. write sends getValue() and read
     * maps the integer back through findByValue; the same applies to promotionType (6), status
     * (14) and userLimitTimeUnit (23).
     */
    public static final TField GIFT_TYPE_FIELD_DESC = new TField("giftType", TType.I32, (short) 24);
    public static final TField INNER_NAME_FIELD_DESC = new TField("innerName", TType.STRING, (short) 28);
    public static final TField IS_TEST_GROUP_FIELD_DESC = new TField("isTestGroup", TType.BOOL, (short) 34);
    public static final TField LIMIT_COUNT_FIELD_DESC = new TField("limitCount", TType.I32, (short) 29);
    public static final TField LIST_BACKGROUND_COLOR_FIELD_DESC = new TField("listBackgroundColor", TType.STRING, (short) 19);
    public static final TField LIST_PAGE_BANNER_URL_FIELD_DESC = new TField("listPageBannerUrl", TType.STRING, (short) 2);
    public static final TField LIST_PAGE_BANNER_X2_URL_FIELD_DESC = new TField("listPageBannerX2Url", TType.STRING, (short) 4);
    public static final TField ONLINE_FIELD_DESC = new TField("online", TType.BOOL, (short) 12);
    public static final TField PAGE_LINK_FIELD_DESC = new TField("pageLink", TType.STRING, (short) 31);
    public static final TField PRIORITY_FIELD_DESC = new TField("priority", TType.I32, (short) 37);
    public static final TField PROBABILITY_FIELD_DESC = new TField("probability", TType.I32, (short) 35);
    /**
     * The three I64 time fields (8, 9 and 10) are primitive longs, so their presence comes from
     * vector slots 1, 2 and 3 rather than from a null check.
     */
    public static final TField PROMOTION_END_TIME_FIELD_DESC = new TField("promotionEndTime", TType.I64, (short) 10);
    public static final TField PROMOTION_ID_FIELD_DESC = new TField("promotionId", TType.I32, (short) 1);
    public static final TField PROMOTION_START_TIME_FIELD_DESC = new TField("promotionStartTime", TType.I64, (short) 9);
    public static final TField PROMOTION_TYPE_FIELD_DESC = new TField("promotionType", TType.I32, (short) 6);
    public static final TField SHOW_BUTTON_FIELD_DESC = new TField("showButton", TType.BOOL, (short) 13);
    public static final TField SKU_FIELD_DESC = new TField("sku", TType.STRING, (short) 27);
    public static final TField STATUS_FIELD_DESC = new TField("status", TType.I32, (short) 14);
    /**
     * Struct descriptor passed to writeStructBegin at the start of write; it carries only the
     * struct name.
     */
    public static final TStruct STRUCT_DESC = new TStruct("MarketingPromotion");
    /**
     * Field 32 is a set whose elements are written as I32 enum values; see the TSet header built
     * in write.
     */
    public static final TField USER_AGENT_FIELD_DESC = new TField("userAgent", TType.SET, (short) 32);
    public static final TField USER_LIMIT_COUNT_FIELD_DESC = new TField("userLimitCount", TType.I32, (short) 22);
    public static final TField USER_LIMIT_TIME_UNIT_FIELD_DESC = new TField("userLimitTimeUnit", TType.I32, (short) 23);
    /**
     * Field 21 is also a set of I32 enum values, read into a HashSet and written element by
     * element.
     */
    public static final TField USER_LIMIT_TYPE_FIELD_DESC = new TField("userLimitType", TType.SET, (short) 21);
    /**
     * Field 33 is a map from I32 keys to STRING values; write announces both element types and the
     * entry count in a TMap header before the pairs.
     */
    public static final TField VERSION_LIMITS_FIELD_DESC = new TField("versionLimits", TType.MAP, (short) 33);
    public static final TField VIEW_TYPE_FIELD_DESC = new TField("viewType", TType.STRING, (short) 18);
    public static final TField WARMUP_START_TIME_FIELD_DESC = new TField("warmupStartTime", TType.I64, (short) 8);
    public static final TField WHITE_MODE_FIELD_DESC = new TField("whiteMode", TType.BOOL, (short) 25);
    /**
     * Slot indexes into __isset_vector, one for each of the 15 primitive fields. The accessors use
     * literal indexes that equal these constants, for example setBatchIdIsSet writes slot 13 and
     * setPromotionIdIsSet writes slot 0. Adding a primitive field needs a new slot and a larger
     * vector.
     */
    public static final int __BATCHID_ISSET_ID = 13;
    public static final int __BLACKMODE_ISSET_ID = 8;
    public static final int __DEVICELIMIT_ISSET_ID = 10;
    public static final int __ISTESTGROUP_ISSET_ID = 11;
    public static final int __LIMITCOUNT_ISSET_ID = 9;
    public static final int __ONLINE_ISSET_ID = 4;
    public static final int __PRIORITY_ISSET_ID = 14;
    public static final int __PROBABILITY_ISSET_ID = 12;
    public static final int __PROMOTIONENDTIME_ISSET_ID = 3;
    /**
     * Slot 0 belongs to promotionId. validate checks this slot first, so an object whose
     * promotionId was never assigned fails before online or status are examined.
     */
    public static final int __PROMOTIONID_ISSET_ID = 0;
    public static final int __PROMOTIONSTARTTIME_ISSET_ID = 2;
    public static final int __SHOWBUTTON_ISSET_ID = 5;
    public static final int __USERLIMITCOUNT_ISSET_ID = 6;
    public static final int __WARMUPSTARTTIME_ISSET_ID = 1;
    public static final int __WHITEMODE_ISSET_ID = 7;
    /**
     * Primitive fields start at the Java defaults of false, 0 or 0L. A default value alone does
     * not make a field present; only its vector slot does.
     */
    private boolean blackMode;
    /**
     * Reference fields have no separate flag. null means absent, and any non-null value, including
     * an empty string, counts as present and is written.
     */
    private String cardBackgroundColor;
    private String cardBannerPicUrl;
    private String cardBannerPicX2Url;
    private String code;
    /**
     * Nested struct value. The copy constructor builds a new component from the other one rather
     * than sharing the reference.
     */
    private MarketingPromotionStatusComponent component;
    private String darkModeCardBackgroundColor;
    private String darkModeCardBannerPicUrl;
    private String darkModeCardBannerPicX2Url;
    private String darkModeListBackgroundColor;
    private String darkModeListPageBannerUrl;
    private String darkModeListPageBannerX2Url;
    private String displayName;
    private String eventAction;
    private String eventLabel;
    /**
     * Enum-typed fields hold whatever findByValue returned during read, or whatever a caller set
     * directly.
     */
    private MarketingPromotionGiftType giftType;
    private String innerName;
    private String listBackgroundColor;
    private String listPageBannerUrl;
    private String listPageBannerX2Url;
    private boolean online;
    private String pageLink;
    private long promotionEndTime;
    private int promotionId;
    private long promotionStartTime;
    private MarketingPromotionType promotionType;
    private boolean showButton;
    private String sku;
    private MarketingPromotionStatus status;
    /**
     * Set fields are HashSets when built by read, by the copy constructor or by the addTo methods.
     * A caller-supplied set is stored by reference through the setter.
     */
    private Set<MarketingPromotionUserAgent> userAgent;
    private int userLimitCount;
    private MarketingPromotionLimitTimeUnit userLimitTimeUnit;
    private Set<MarketingPromotionUserLimitType> userLimitType;
    /**
     * Map from integer key to string value. It is created lazily by putToVersionLimits or replaced
     * wholesale by read and by setVersionLimits.
     */
    private Map<Integer, String> versionLimits;
    private String viewType;
    private long warmupStartTime;
    private boolean whiteMode;
    /**
     * These initializers equal the Java defaults anyway. They give the value that the getters
     * return before any read or setter call, while the matching vector slots stay false, so write
     * still skips these fields.
     */
    private int limitCount = 0;
    private boolean deviceLimit = false;
    private boolean isTestGroup = false;
    private int probability = 0;
    private int batchId = 0;
    private int priority = 0;

    /**
     * Presence flags for the 15 primitive fields, indexed by the __*_ISSET_ID constants. The copy
     * constructor copies it whole, and write and equals read it through the isSet methods.
     */
    private boolean[] __isset_vector = new boolean[15];

    /**
     * Creates an empty record. No field is present, so validate and write fail until promotionId,
     * online and status are set.
     */
    public MarketingPromotion() {
    }

    /**
     * Fills the three fields that validate requires. promotionId and online also get their
     * presence slots (0 and 4) marked, while status counts as present only if the argument is
     * non-null; passing null still leaves validate failing on status.
     */
    public MarketingPromotion(int promotionId, boolean online, MarketingPromotionStatus status) {
        this();
        this.promotionId = promotionId;
        setPromotionIdIsSet(true);
        this.online = online;
        setOnlineIsSet(true);
        this.status = status;
    }

    /**
     * Copies another record field by field. Strings and enum values are shared, since they are
     * immutable references; the component, the sets and the map get new containers, so later
     * changes to the source's collections do not show through.
     */
    public MarketingPromotion(MarketingPromotion other) {
        boolean[] otherIsset = other.__isset_vector;
        // Copying the whole presence vector first means the primitive assignments below, which run
        // unconditionally, carry the source's set or unset state with them. For example, an unset
        // priority is copied as 0 with slot 14 false.
        System.arraycopy(otherIsset, 0, this.__isset_vector, 0, otherIsset.length);
        this.promotionId = other.promotionId;
        // Reference fields are copied only when present in the source. Otherwise they stay null
        // here, which keeps them absent in the copy.
        if (other.isSetListPageBannerUrl()) {
            this.listPageBannerUrl = other.listPageBannerUrl;
        }
        if (other.isSetCardBannerPicUrl()) {
            this.cardBannerPicUrl = other.cardBannerPicUrl;
        }
        if (other.isSetListPageBannerX2Url()) {
            this.listPageBannerX2Url = other.listPageBannerX2Url;
        }
        if (other.isSetCardBannerPicX2Url()) {
            this.cardBannerPicX2Url = other.cardBannerPicX2Url;
        }
        if (other.isSetPromotionType()) {
            this.promotionType = other.promotionType;
        }
        if (other.isSetDisplayName()) {
            this.displayName = other.displayName;
        }
        // Primitive values are copied regardless of presence; whether they count as set was
        // already decided by the vector copy above.
        this.warmupStartTime = other.warmupStartTime;
        this.promotionStartTime = other.promotionStartTime;
        this.promotionEndTime = other.promotionEndTime;
        if (other.isSetComponent()) {
            // Builds a new component from the source's component, so mutating one record's
            // component does not affect the other.
            this.component = new MarketingPromotionStatusComponent(other.component);
        }
        this.online = other.online;
        this.showButton = other.showButton;
        if (other.isSetStatus()) {
            this.status = other.status;
        }
        if (other.isSetCode()) {
            this.code = other.code;
        }
        if (other.isSetEventAction()) {
            this.eventAction = other.eventAction;
        }
        if (other.isSetEventLabel()) {
            this.eventLabel = other.eventLabel;
        }
        if (other.isSetViewType()) {
            this.viewType = other.viewType;
        }
        if (other.isSetListBackgroundColor()) {
            this.listBackgroundColor = other.listBackgroundColor;
        }
        if (other.isSetCardBackgroundColor()) {
            this.cardBackgroundColor = other.cardBackgroundColor;
        }
        if (other.isSetUserLimitType()) {
            // Rebuilds the set element by element into a new HashSet. The enum elements themselves
            // are shared, but adding or removing elements on either record leaves the other
            // untouched.
            HashSet<MarketingPromotionUserLimitType> limitTypes = new HashSet<>();
            for (MarketingPromotionUserLimitType limitType : other.userLimitType) {
                limitTypes.add(limitType);
            }
            this.userLimitType = limitTypes;
        }
        // userLimitCount is copied unconditionally; its presence came from slot 6 of the copied
        // vector.
        this.userLimitCount = other.userLimitCount;
        if (other.isSetUserLimitTimeUnit()) {
            this.userLimitTimeUnit = other.userLimitTimeUnit;
        }
        if (other.isSetGiftType()) {
            this.giftType = other.giftType;
        }
        this.whiteMode = other.whiteMode;
        this.blackMode = other.blackMode;
        if (other.isSetSku()) {
            this.sku = other.sku;
        }
        if (other.isSetInnerName()) {
            this.innerName = other.innerName;
        }
        // limitCount and deviceLimit are copied as plain values; their slots 9 and 10 arrived with
        // the vector copy.
        this.limitCount = other.limitCount;
        this.deviceLimit = other.deviceLimit;
        if (other.isSetPageLink()) {
            this.pageLink = other.pageLink;
        }
        if (other.isSetUserAgent()) {
            // Same element-by-element copy as for userLimitType, giving this record its own
            // HashSet of user agents.
            HashSet<MarketingPromotionUserAgent> agents = new HashSet<>();
            for (MarketingPromotionUserAgent agent : other.userAgent) {
                agents.add(agent);
            }
            this.userAgent = agents;
        }
        if (other.isSetVersionLimits()) {
            // Copies every entry into a new HashMap. Integer keys and String values are shared,
            // since both are immutable.
            HashMap<Integer, String> limits = new HashMap<>();
            for (Map.Entry<Integer, String> entry : other.versionLimits.entrySet()) {
                limits.put(entry.getKey(), entry.getValue());
            }
            this.versionLimits = limits;
        }
        // The last four primitives take their presence from slots 11 to 14 of the copied vector.
        this.isTestGroup = other.isTestGroup;
        this.probability = other.probability;
        this.batchId = other.batchId;
        this.priority = other.priority;
        // The six dark-mode strings follow the same rule as the other strings: copied only when
        // non-null in the source.
        if (other.isSetDarkModeListPageBannerUrl()) {
            this.darkModeListPageBannerUrl = other.darkModeListPageBannerUrl;
        }
        if (other.isSetDarkModeCardBannerPicUrl()) {
            this.darkModeCardBannerPicUrl = other.darkModeCardBannerPicUrl;
        }
        if (other.isSetDarkModeListPageBannerX2Url()) {
            this.darkModeListPageBannerX2Url = other.darkModeListPageBannerX2Url;
        }
        if (other.isSetDarkModeCardBannerPicX2Url()) {
            this.darkModeCardBannerPicX2Url = other.darkModeCardBannerPicX2Url;
        }
        if (other.isSetDarkModeCardBackgroundColor()) {
            this.darkModeCardBackgroundColor = other.darkModeCardBackgroundColor;
        }
        if (other.isSetDarkModeListBackgroundColor()) {
            this.darkModeListBackgroundColor = other.darkModeListBackgroundColor;
        }
    }

    /**
     * Returns the stored value even when the field is unset, in which case it is 0; check
     * isSetPromotionId to tell a real 0 from an absent one.
     */
    public int getPromotionId() {
        return this.promotionId;
    }

    /**
     * Assigning any value, including 0, marks slot 0 present, so the field is then written and
     * passes validate.
     */
    public void setPromotionId(int promotionId) {
        this.promotionId = promotionId;
        setPromotionIdIsSet(true);
    }

    public boolean isSetPromotionId() {
        return this.__isset_vector[0];
    }

    /**
     * Passing false unmarks presence but leaves the old number in place; write then fails in
     * validate until the field is set again.
     */
    public void setPromotionIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Returns null when the field is absent; for reference fields null and absent are the same
     * state.
     */
    public String getListPageBannerUrl() {
        return this.listPageBannerUrl;
    }

    /**
     * There is no separate flag; passing null here unsets the field, and passing any non-null
     * string, even an empty one, makes write emit it.
     */
    public void setListPageBannerUrl(String listPageBannerUrl) {
        this.listPageBannerUrl = listPageBannerUrl;
    }

    public boolean isSetListPageBannerUrl() {
        return this.listPageBannerUrl != null;
    }

    /**
     * Only false has an effect, by clearing the reference. true cannot make a reference field
     * present on its own, because presence is defined by the non-null check in isSet.
     */
    public void setListPageBannerUrlIsSet(boolean value) {
        if (!value) {
            this.listPageBannerUrl = null;
        }
    }

    public String getCardBannerPicUrl() {
        return this.cardBannerPicUrl;
    }

    public void setCardBannerPicUrl(String cardBannerPicUrl) {
        this.cardBannerPicUrl = cardBannerPicUrl;
    }

    public boolean isSetCardBannerPicUrl() {
        return this.cardBannerPicUrl != null;
    }

    /**
     * Same rule as the other reference fields: false clears the value, true does nothing.
     */
    public void setCardBannerPicUrlIsSet(boolean value) {
        if (!value) {
            this.cardBannerPicUrl = null;
        }
    }

    public String getListPageBannerX2Url() {
        return this.listPageBannerX2Url;
    }

    public void setListPageBannerX2Url(String listPageBannerX2Url) {
        this.listPageBannerX2Url = listPageBannerX2Url;
    }

    public boolean isSetListPageBannerX2Url() {
        return this.listPageBannerX2Url != null;
    }

    public void setListPageBannerX2UrlIsSet(boolean value) {
        if (!value) {
            this.listPageBannerX2Url = null;
        }
    }

    public String getCardBannerPicX2Url() {
        return this.cardBannerPicX2Url;
    }

    public void setCardBannerPicX2Url(String cardBannerPicX2Url) {
        this.cardBannerPicX2Url = cardBannerPicX2Url;
    }

    public boolean isSetCardBannerPicX2Url() {
        return this.cardBannerPicX2Url != null;
    }

    public void setCardBannerPicX2UrlIsSet(boolean value) {
        if (!value) {
            this.cardBannerPicX2Url = null;
        }
    }

    /**
     * Returns the enum value stored by the setter, copied from another record, or produced by
     * findByValue in read.
     */
    public MarketingPromotionType getPromotionType() {
        return this.promotionType;
    }

    /**
     * Passing null removes the field from the next write, because write requires both a non-null
     * value and isSetPromotionType.
     */
    public void setPromotionType(MarketingPromotionType promotionType) {
        this.promotionType = promotionType;
    }

    public boolean isSetPromotionType() {
        return this.promotionType != null;
    }

    public void setPromotionTypeIsSet(boolean value) {
        if (!value) {
            this.promotionType = null;
        }
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isSetDisplayName() {
        return this.displayName != null;
    }

    public void setDisplayNameIsSet(boolean value) {
        if (!value) {
            this.displayName = null;
        }
    }

    /**
     * Returns 0 while slot 1 is false; that 0 is never written, because write checks
     * isSetWarmupStartTime first.
     */
    public long getWarmupStartTime() {
        return this.warmupStartTime;
    }

    /**
     * Any value, even 0L, marks slot 1, so a zero timestamp set through here is still sent.
     */
    public void setWarmupStartTime(long warmupStartTime) {
        this.warmupStartTime = warmupStartTime;
        setWarmupStartTimeIsSet(true);
    }

    public boolean isSetWarmupStartTime() {
        return this.__isset_vector[1];
    }

    public void setWarmupStartTimeIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Works like the warm-up time but uses slot 2.
     */
    public long getPromotionStartTime() {
        return this.promotionStartTime;
    }

    public void setPromotionStartTime(long promotionStartTime) {
        this.promotionStartTime = promotionStartTime;
        setPromotionStartTimeIsSet(true);
    }

    public boolean isSetPromotionStartTime() {
        return this.__isset_vector[2];
    }

    public void setPromotionStartTimeIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public long getPromotionEndTime() {
        return this.promotionEndTime;
    }

    /**
     * Marks slot 3 together with the value. read takes the same path for id 10, so a value read
     * from the wire is present as well.
     */
    public void setPromotionEndTime(long promotionEndTime) {
        this.promotionEndTime = promotionEndTime;
        setPromotionEndTimeIsSet(true);
    }

    public boolean isSetPromotionEndTime() {
        return this.__isset_vector[3];
    }

    public void setPromotionEndTimeIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    /**
     * Returns the stored component itself, not a copy, so changes made through the returned object
     * are changes to this record.
     */
    public MarketingPromotionStatusComponent getComponent() {
        return this.component;
    }

    /**
     * Stores the caller's component by reference. null makes the field absent and skips id 11 in
     * write.
     */
    public void setComponent(MarketingPromotionStatusComponent component) {
        this.component = component;
    }

    public boolean isSetComponent() {
        return this.component != null;
    }

    /**
     * false drops the component; true is ignored, as with every reference field.
     */
    public void setComponentIsSet(boolean value) {
        if (!value) {
            this.component = null;
        }
    }

    /**
     * Holds a required flag. Unlike the optional booleans, write always emits it once validate has
     * passed.
     */
    public boolean isOnline() {
        return this.online;
    }

    /**
     * Marks slot 4, which validate checks second, after promotionId.
     */
    public void setOnline(boolean online) {
        this.online = online;
        setOnlineIsSet(true);
    }

    public boolean isSetOnline() {
        return this.__isset_vector[4];
    }

    /**
     * Clearing slot 4 makes validate throw with the 'online' message, as long as promotionId is
     * still present.
     */
    public void setOnlineIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public boolean isShowButton() {
        return this.showButton;
    }

    /**
     * Marks slot 5. An unset showButton is omitted from write even though the getter reports
     * false.
     */
    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
        setShowButtonIsSet(true);
    }

    public boolean isSetShowButton() {
        return this.__isset_vector[5];
    }

    public void setShowButtonIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    /**
     * Required field. Because presence is non-null, a record whose status is null fails validate
     * with the 'status' message.
     */
    public MarketingPromotionStatus getStatus() {
        return this.status;
    }

    /**
     * Setting null here is enough to make the next write throw in validate, provided promotionId
     * and online are set.
     */
    public void setStatus(MarketingPromotionStatus status) {
        this.status = status;
    }

    public boolean isSetStatus() {
        return this.status != null;
    }

    /**
     * false clears status and so makes the record invalid for write until a new status is
     * assigned.
     */
    public void setStatusIsSet(boolean value) {
        if (!value) {
            this.status = null;
        }
    }

    /**
     * Reference string field; absent means null, and write omits id 15 in that case.
     */
    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSetCode() {
        return this.code != null;
    }

    public void setCodeIsSet(boolean value) {
        if (!value) {
            this.code = null;
        }
    }

    public String getEventAction() {
        return this.eventAction;
    }

    /**
     * Same pattern as code: a non-null value means present, and null means id 16 is omitted on
     * write.
     */
    public void setEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    public boolean isSetEventAction() {
        return this.eventAction != null;
    }

    public void setEventActionIsSet(boolean value) {
        if (!value) {
            this.eventAction = null;
        }
    }

    public String getEventLabel() {
        return this.eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public boolean isSetEventLabel() {
        return this.eventLabel != null;
    }

    public void setEventLabelIsSet(boolean value) {
        if (!value) {
            this.eventLabel = null;
        }
    }

    public String getViewType() {
        return this.viewType;
    }

    /**
     * Stored as a free-form string; no value checks are made here or in validate.
     */
    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public boolean isSetViewType() {
        return this.viewType != null;
    }

    public void setViewTypeIsSet(boolean value) {
        if (!value) {
            this.viewType = null;
        }
    }

    public String getListBackgroundColor() {
        return this.listBackgroundColor;
    }

    /**
     * Like every string field, it is stored as given, with no format checks on the color text.
     */
    public void setListBackgroundColor(String listBackgroundColor) {
        this.listBackgroundColor = listBackgroundColor;
    }

    public boolean isSetListBackgroundColor() {
        return this.listBackgroundColor != null;
    }

    public void setListBackgroundColorIsSet(boolean value) {
        if (!value) {
            this.listBackgroundColor = null;
        }
    }

    public String getCardBackgroundColor() {
        return this.cardBackgroundColor;
    }

    public void setCardBackgroundColor(String cardBackgroundColor) {
        this.cardBackgroundColor = cardBackgroundColor;
    }

    public boolean isSetCardBackgroundColor() {
        return this.cardBackgroundColor != null;
    }

    public void setCardBackgroundColorIsSet(boolean value) {
        if (!value) {
            this.cardBackgroundColor = null;
        }
    }

    /**
     * Creates the set on first use, so this works on a fresh record. A duplicate element is
     * dropped by the HashSet, so adding the same type twice leaves one entry.
     */
    public void addToUserLimitType(MarketingPromotionUserLimitType elem) {
        if (this.userLimitType == null) {
            this.userLimitType = new HashSet<>();
        }
        this.userLimitType.add(elem);
    }

    /**
     * Returns the live set, or null when absent. Adding to the returned set changes what write
     * sends.
     */
    public Set<MarketingPromotionUserLimitType> getUserLimitType() {
        return this.userLimitType;
    }

    /**
     * Stores the caller's set by reference, without copying. An empty set is still present and is
     * written as a set with zero elements.
     */
    public void setUserLimitType(Set<MarketingPromotionUserLimitType> userLimitType) {
        this.userLimitType = userLimitType;
    }

    public boolean isSetUserLimitType() {
        return this.userLimitType != null;
    }

    /**
     * false discards the whole set, which removes id 21 from write and makes equals treat the
     * field as absent.
     */
    public void setUserLimitTypeIsSet(boolean value) {
        if (!value) {
            this.userLimitType = null;
        }
    }

    /**
     * Returns 0 while slot 6 is unset.
     */
    public int getUserLimitCount() {
        return this.userLimitCount;
    }

    /**
     * Marks slot 6, so even a count of 0 is written with id 22.
     */
    public void setUserLimitCount(int userLimitCount) {
        this.userLimitCount = userLimitCount;
        setUserLimitCountIsSet(true);
    }

    public boolean isSetUserLimitCount() {
        return this.__isset_vector[6];
    }

    public void setUserLimitCountIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    /**
     * The time unit travels as an I32 enum value under id 23.
     */
    public MarketingPromotionLimitTimeUnit getUserLimitTimeUnit() {
        return this.userLimitTimeUnit;
    }

    /**
     * null unsets; a non-null unit is written as its getValue() integer.
     */
    public void setUserLimitTimeUnit(MarketingPromotionLimitTimeUnit userLimitTimeUnit) {
        this.userLimitTimeUnit = userLimitTimeUnit;
    }

    public boolean isSetUserLimitTimeUnit() {
        return this.userLimitTimeUnit != null;
    }

    public void setUserLimitTimeUnitIsSet(boolean value) {
        if (!value) {
            this.userLimitTimeUnit = null;
        }
    }

    /**
     * Returns the gift type, or null when absent.
     */
    public MarketingPromotionGiftType getGiftType() {
        return this.giftType;
    }

    public void setGiftType(MarketingPromotionGiftType giftType) {
        this.giftType = giftType;
    }

    public boolean isSetGiftType() {
        return this.giftType != null;
    }

    public void setGiftTypeIsSet(boolean value) {
        if (!value) {
            this.giftType = null;
        }
    }

    /**
     * Returns false both when the flag is false and when it was never set; isSetWhiteMode (slot 7)
     * tells them apart.
     */
    public boolean isWhiteMode() {
        return this.whiteMode;
    }

    /**
     * Marks slot 7; from then on write sends id 25 whatever the boolean is.
     */
    public void setWhiteMode(boolean whiteMode) {
        this.whiteMode = whiteMode;
        setWhiteModeIsSet(true);
    }

    public boolean isSetWhiteMode() {
        return this.__isset_vector[7];
    }

    public void setWhiteModeIsSet(boolean value) {
        this.__isset_vector[7] = value;
    }

    /**
     * Same behavior as whiteMode, but backed by slot 8 and field id 26.
     */
    public boolean isBlackMode() {
        return this.blackMode;
    }

    /**
     * Marks slot 8 along with the value.
     */
    public void setBlackMode(boolean blackMode) {
        this.blackMode = blackMode;
        setBlackModeIsSet(true);
    }

    public boolean isSetBlackMode() {
        return this.__isset_vector[8];
    }

    public void setBlackModeIsSet(boolean value) {
        this.__isset_vector[8] = value;
    }

    /**
     * Optional string; null means id 27 is not written.
     */
    public String getSku() {
        return this.sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public boolean isSetSku() {
        return this.sku != null;
    }

    public void setSkuIsSet(boolean value) {
        if (!value) {
            this.sku = null;
        }
    }

    /**
     * Optional string under id 28, present exactly when non-null.
     */
    public String getInnerName() {
        return this.innerName;
    }

    public void setInnerName(String innerName) {
        this.innerName = innerName;
    }

    public boolean isSetInnerName() {
        return this.innerName != null;
    }

    public void setInnerNameIsSet(boolean value) {
        if (!value) {
            this.innerName = null;
        }
    }

    /**
     * Returns the initializer value 0 until set. The slot stays false until then, so a default 0
     * is never sent.
     */
    public int getLimitCount() {
        return this.limitCount;
    }

    /**
     * Marks slot 9; a limitCount set explicitly to 0 is then written, unlike the default 0.
     */
    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
        setLimitCountIsSet(true);
    }

    public boolean isSetLimitCount() {
        return this.__isset_vector[9];
    }

    public void setLimitCountIsSet(boolean value) {
        this.__isset_vector[9] = value;
    }

    /**
     * Returns false until a value arrives; presence lives in slot 10.
     */
    public boolean isDeviceLimit() {
        return this.deviceLimit;
    }

    /**
     * Marks slot 10 so write includes id 30.
     */
    public void setDeviceLimit(boolean deviceLimit) {
        this.deviceLimit = deviceLimit;
        setDeviceLimitIsSet(true);
    }

    public boolean isSetDeviceLimit() {
        return this.__isset_vector[10];
    }

    public void setDeviceLimitIsSet(boolean value) {
        this.__isset_vector[10] = value;
    }

    /**
     * Optional string under id 31, present when non-null.
     */
    public String getPageLink() {
        return this.pageLink;
    }

    public void setPageLink(String pageLink) {
        this.pageLink = pageLink;
    }

    public boolean isSetPageLink() {
        return this.pageLink != null;
    }

    public void setPageLinkIsSet(boolean value) {
        if (!value) {
            this.pageLink = null;
        }
    }

    /**
     * Creates the HashSet on first use. Adding an element that is already there has no effect, so
     * the count written by write counts distinct agents.
     */
    public void addToUserAgent(MarketingPromotionUserAgent elem) {
        if (this.userAgent == null) {
            this.userAgent = new HashSet<>();
        }
        this.userAgent.add(elem);
    }

    /**
     * Returns the live set or null; changes to it show up in later writes and equals.
     */
    public Set<MarketingPromotionUserAgent> getUserAgent() {
        return this.userAgent;
    }

    /**
     * Stores the given set by reference. Passing an empty set keeps the field present, so write
     * emits an empty set rather than omitting id 32.
     */
    public void setUserAgent(Set<MarketingPromotionUserAgent> userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isSetUserAgent() {
        return this.userAgent != null;
    }

    public void setUserAgentIsSet(boolean value) {
        if (!value) {
            this.userAgent = null;
        }
    }

    /**
     * Creates the map on first use and boxes the key. A key that already exists has its value
     * replaced, so calling put for key 3 twice leaves one entry holding the second value.
     */
    public void putToVersionLimits(int key, String val) {
        if (this.versionLimits == null) {
            this.versionLimits = new HashMap<>();
        }
        this.versionLimits.put(Integer.valueOf(key), val);
    }

    /**
     * Returns the live map or null; the map is not copied here.
     */
    public Map<Integer, String> getVersionLimits() {
        return this.versionLimits;
    }

    /**
     * Stores the caller's map by reference; null unsets id 33.
     */
    public void setVersionLimits(Map<Integer, String> versionLimits) {
        this.versionLimits = versionLimits;
    }

    public boolean isSetVersionLimits() {
        return this.versionLimits != null;
    }

    public void setVersionLimitsIsSet(boolean value) {
        if (!value) {
            this.versionLimits = null;
        }
    }

    /**
     * Returns false until read or setIsTestGroup assigns a value; presence lives in slot 11.
     */
    public boolean isIsTestGroup() {
        return this.isTestGroup;
    }

    /**
     * Marks slot 11 with the value.
     */
    public void setIsTestGroup(boolean isTestGroup) {
        this.isTestGroup = isTestGroup;
        setIsTestGroupIsSet(true);
    }

    public boolean isSetIsTestGroup() {
        return this.__isset_vector[11];
    }

    public void setIsTestGroupIsSet(boolean value) {
        this.__isset_vector[11] = value;
    }

    /**
     * Returns 0 until set; presence lives in slot 12.
     */
    public int getProbability() {
        return this.probability;
    }

    /**
     * Marks slot 12, so the value is sent under id 35. The number is stored as given with no range
     * check.
     */
    public void setProbability(int probability) {
        this.probability = probability;
        setProbabilityIsSet(true);
    }

    public boolean isSetProbability() {
        return this.__isset_vector[12];
    }

    public void setProbabilityIsSet(boolean value) {
        this.__isset_vector[12] = value;
    }

    /**
     * Returns 0 until set; slot 13 records whether it is present.
     */
    public int getBatchId() {
        return this.batchId;
    }

    /**
     * Marks slot 13 so id 36 is written.
     */
    public void setBatchId(int batchId) {
        this.batchId = batchId;
        setBatchIdIsSet(true);
    }

    public boolean isSetBatchId() {
        return this.__isset_vector[13];
    }

    public void setBatchIdIsSet(boolean value) {
        this.__isset_vector[13] = value;
    }

    /**
     * Returns 0 until set; slot 14 is the last slot of the 15-entry vector.
     */
    public int getPriority() {
        return this.priority;
    }

    /**
     * Marks slot 14 so id 37 is written.
     */
    public void setPriority(int priority) {
        this.priority = priority;
        setPriorityIsSet(true);
    }

    public boolean isSetPriority() {
        return this.__isset_vector[14];
    }

    public void setPriorityIsSet(boolean value) {
        this.__isset_vector[14] = value;
    }

    /**
     * The six dark-mode strings (ids 38 to 43) follow the plain reference rule: non-null means
     * present and written.
     */
    public String getDarkModeListPageBannerUrl() {
        return this.darkModeListPageBannerUrl;
    }

    public void setDarkModeListPageBannerUrl(String darkModeListPageBannerUrl) {
        this.darkModeListPageBannerUrl = darkModeListPageBannerUrl;
    }

    public boolean isSetDarkModeListPageBannerUrl() {
        return this.darkModeListPageBannerUrl != null;
    }

    /**
     * false clears the dark-mode list banner; true is ignored.
     */
    public void setDarkModeListPageBannerUrlIsSet(boolean value) {
        if (!value) {
            this.darkModeListPageBannerUrl = null;
        }
    }

    public String getDarkModeCardBannerPicUrl() {
        return this.darkModeCardBannerPicUrl;
    }

    public void setDarkModeCardBannerPicUrl(String darkModeCardBannerPicUrl) {
        this.darkModeCardBannerPicUrl = darkModeCardBannerPicUrl;
    }

    public boolean isSetDarkModeCardBannerPicUrl() {
        return this.darkModeCardBannerPicUrl != null;
    }

    public void setDarkModeCardBannerPicUrlIsSet(boolean value) {
        if (!value) {
            this.darkModeCardBannerPicUrl = null;
        }
    }

    /**
     * Read from id 40 and written under the same descriptor.
     */
    public String getDarkModeListPageBannerX2Url() {
        return this.darkModeListPageBannerX2Url;
    }

    public void setDarkModeListPageBannerX2Url(String darkModeListPageBannerX2Url) {
        this.darkModeListPageBannerX2Url = darkModeListPageBannerX2Url;
    }

    public boolean isSetDarkModeListPageBannerX2Url() {
        return this.darkModeListPageBannerX2Url != null;
    }

    public void setDarkModeListPageBannerX2UrlIsSet(boolean value) {
        if (!value) {
            this.darkModeListPageBannerX2Url = null;
        }
    }

    public String getDarkModeCardBannerPicX2Url() {
        return this.darkModeCardBannerPicX2Url;
    }

    public void setDarkModeCardBannerPicX2Url(String darkModeCardBannerPicX2Url) {
        this.darkModeCardBannerPicX2Url = darkModeCardBannerPicX2Url;
    }

    public boolean isSetDarkModeCardBannerPicX2Url() {
        return this.darkModeCardBannerPicX2Url != null;
    }

    public void setDarkModeCardBannerPicX2UrlIsSet(boolean value) {
        if (!value) {
            this.darkModeCardBannerPicX2Url = null;
        }
    }

    public String getDarkModeCardBackgroundColor() {
        return this.darkModeCardBackgroundColor;
    }

    /**
     * null unsets; any non-null string is sent under id 42.
     */
    public void setDarkModeCardBackgroundColor(String darkModeCardBackgroundColor) {
        this.darkModeCardBackgroundColor = darkModeCardBackgroundColor;
    }

    public boolean isSetDarkModeCardBackgroundColor() {
        return this.darkModeCardBackgroundColor != null;
    }

    public void setDarkModeCardBackgroundColorIsSet(boolean value) {
        if (!value) {
            this.darkModeCardBackgroundColor = null;
        }
    }

    public String getDarkModeListBackgroundColor() {
        return this.darkModeListBackgroundColor;
    }

    /**
     * The last field by id (43), written just before the stop marker.
     */
    public void setDarkModeListBackgroundColor(String darkModeListBackgroundColor) {
        this.darkModeListBackgroundColor = darkModeListBackgroundColor;
    }

    public boolean isSetDarkModeListBackgroundColor() {
        return this.darkModeListBackgroundColor != null;
    }

    public void setDarkModeListBackgroundColorIsSet(boolean value) {
        if (!value) {
            this.darkModeListBackgroundColor = null;
        }
    }

    /**
     * Reads fields in whatever order the stream delivers them, until the STOP marker. Fields
     * missing from the stream keep the values this object already held, since nothing is reset
     * first. Ids outside 1 to 43, and known ids arriving with an unexpected wire type, are skipped
     * rather than rejected.
     */
    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        // The struct begin and end calls bracket the field loop so the protocol can track nesting,
        // which matters when this struct is itself nested inside another.
        iprot.readStructBegin();
        while (true) {
            // Each pass reads one field header, which carries the type and id that the switch
            // below uses.
            TField __field = iprot.readFieldBegin();
            // STOP ends the struct. Validation runs only after all fields are consumed, so
            // required fields may arrive in any order, but a stream without promotionId, online or
            // status ends in a TProtocolException.
            if (__field.type == TType.STOP) {
                iprot.readStructEnd();
                validate();
                return;
            }
            // Dispatch is by numeric field id, not by name, so renamed fields still decode as long
            // as the ids stay the same.
            switch (__field.id) {
                case 1:
                    // The wire type must match the declared type. For example, if id 1 arrives as
                    // a STRING, the value is skipped and promotionId stays as it was.
                    if (__field.type == TType.I32) {
                        this.promotionId = iprot.readI32();
                        // Primitive reads mark their slot just as the setters do, so a value read
                        // from the wire is present for write, equals and validate.
                        setPromotionIdIsSet(true);
                        break;
                    } else {
                        // skip consumes the whole value of the given type, including nested
                        // containers, keeping the stream aligned for the next field header.
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 2:
                    if (__field.type == TType.STRING) {
                        // String fields become present simply by being assigned a non-null value;
                        // no flag is touched.
                        this.listPageBannerUrl = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 3:
                    if (__field.type == TType.STRING) {
                        this.cardBannerPicUrl = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 4:
                    if (__field.type == TType.STRING) {
                        this.listPageBannerX2Url = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 5:
                    if (__field.type == TType.STRING) {
                        this.cardBannerPicX2Url = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 6:
                    if (__field.type == TType.I32) {
                        // Converts the raw integer into the enum through findByValue; the result
                        // is stored as returned.
                        this.promotionType = MarketingPromotionType.findByValue(iprot.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 7:
                    if (__field.type == TType.STRING) {
                        this.displayName = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 8:
                    if (__field.type == TType.I64) {
                        this.warmupStartTime = iprot.readI64();
                        setWarmupStartTimeIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 9:
                    if (__field.type == TType.I64) {
                        this.promotionStartTime = iprot.readI64();
                        setPromotionStartTimeIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 10:
                    if (__field.type == TType.I64) {
                        this.promotionEndTime = iprot.readI64();
                        setPromotionEndTimeIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 11:
                    if (__field.type == TType.STRUCT) {
                        // Builds a fresh component and lets it read its own nested fields up to
                        // its own STOP marker. This replaces any component that was there before.
                        this.component = new MarketingPromotionStatusComponent();
                        this.component.read(iprot);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 12:
                    if (__field.type == TType.BOOL) {
                        // Required field 12; marking slot 4 is what lets validate pass the online
                        // check.
                        this.online = iprot.readBool();
                        setOnlineIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 13:
                    if (__field.type == TType.BOOL) {
                        this.showButton = iprot.readBool();
                        setShowButtonIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 14:
                    if (__field.type == TType.I32) {
                        // Required field 14; status becomes present only if findByValue returns
                        // non-null.
                        this.status = MarketingPromotionStatus.findByValue(iprot.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 15:
                    if (__field.type == TType.STRING) {
                        this.code = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 16:
                    if (__field.type == TType.STRING) {
                        this.eventAction = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 17:
                    if (__field.type == TType.STRING) {
                        this.eventLabel = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 18:
                    if (__field.type == TType.STRING) {
                        this.viewType = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 19:
                    if (__field.type == TType.STRING) {
                        this.listBackgroundColor = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 20:
                    if (__field.type == TType.STRING) {
                        this.cardBackgroundColor = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 21:
                    if (__field.type == TType.SET) {
                        // The set header gives the element count. The loop then reads exactly that
                        // many I32 values, converting each to an enum.
                        TSet _set0 = iprot.readSetBegin();
                        // Sizes the new HashSet at twice the announced count; for a header of size
                        // 3 the capacity is 6. The set replaces any earlier one instead of merging
                        // with it.
                        this.userLimitType = new HashSet<>(_set0.size * 2);
                        for (int _i1 = 0; _i1 < _set0.size; _i1++) {
                            // Elements go through a HashSet, so repeated values on the wire
                            // collapse; a wire set of [2, 2, 5] yields two elements.
                            this.userLimitType.add(MarketingPromotionUserLimitType.findByValue(iprot.readI32()));
                        }
                        // Closes the set so the protocol moves back to field level before
                        // readFieldEnd.
                        iprot.readSetEnd();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 22:
                    if (__field.type == TType.I32) {
                        // Marks slot 6 together with the value.
                        this.userLimitCount = iprot.readI32();
                        setUserLimitCountIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 23:
                    if (__field.type == TType.I32) {
                        this.userLimitTimeUnit = MarketingPromotionLimitTimeUnit.findByValue(iprot.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 24:
                    if (__field.type == TType.I32) {
                        this.giftType = MarketingPromotionGiftType.findByValue(iprot.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 25:
                    if (__field.type == TType.BOOL) {
                        this.whiteMode = iprot.readBool();
                        setWhiteModeIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 26:
                    if (__field.type == TType.BOOL) {
                        // Mirrors the whiteMode case but sets slot 8.
                        this.blackMode = iprot.readBool();
                        setBlackModeIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 27:
                    if (__field.type == TType.STRING) {
                        this.sku = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 28:
                    if (__field.type == TType.STRING) {
                        this.innerName = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 29:
                    if (__field.type == TType.I32) {
                        // Reading id 29 marks slot 9, so the value read, even 0, is written again
                        // on the next write.
                        this.limitCount = iprot.readI32();
                        setLimitCountIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 30:
                    if (__field.type == TType.BOOL) {
                        this.deviceLimit = iprot.readBool();
                        setDeviceLimitIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 31:
                    if (__field.type == TType.STRING) {
                        this.pageLink = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 32:
                    if (__field.type == TType.SET) {
                        TSet _set2 = iprot.readSetBegin();
                        // Same container pattern as id 21: the announced size drives the loop and
                        // doubles as the capacity hint.
                        this.userAgent = new HashSet<>(_set2.size * 2);
                        for (int _i3 = 0; _i3 < _set2.size; _i3++) {
                            this.userAgent.add(MarketingPromotionUserAgent.findByValue(iprot.readI32()));
                        }
                        iprot.readSetEnd();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 33:
                    if (__field.type == TType.MAP) {
                        // The map header carries the entry count; each entry is read as a key and
                        // then its value.
                        TMap _map4 = iprot.readMapBegin();
                        this.versionLimits = new HashMap<>(_map4.size * 2);
                        for (int _i5 = 0; _i5 < _map4.size; _i5++) {
                            // The key must be read before the value, because the protocol delivers
                            // them in that order; for two entries the sequence is key, value, key,
                            // value. A repeated key keeps only its last value.
                            int _key6 = iprot.readI32();
                            this.versionLimits.put(Integer.valueOf(_key6), iprot.readString());
                        }
                        // Closes the map container before the field ends.
                        iprot.readMapEnd();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 34:
                    if (__field.type == TType.BOOL) {
                        this.isTestGroup = iprot.readBool();
                        // Marks slot 11; ids 34 to 37 fill slots 11 to 14 in the same order.
                        setIsTestGroupIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 35:
                    if (__field.type == TType.I32) {
                        this.probability = iprot.readI32();
                        setProbabilityIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 36:
                    if (__field.type == TType.I32) {
                        this.batchId = iprot.readI32();
                        setBatchIdIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 37:
                    if (__field.type == TType.I32) {
                        this.priority = iprot.readI32();
                        setPriorityIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 38:
                    if (__field.type == TType.STRING) {
                        // The dark-mode strings in ids 38 to 43 decode exactly like the other
                        // strings.
                        this.darkModeListPageBannerUrl = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 39:
                    if (__field.type == TType.STRING) {
                        this.darkModeCardBannerPicUrl = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 40:
                    if (__field.type == TType.STRING) {
                        this.darkModeListPageBannerX2Url = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 41:
                    if (__field.type == TType.STRING) {
                        this.darkModeCardBannerPicX2Url = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 42:
                    if (__field.type == TType.STRING) {
                        this.darkModeCardBackgroundColor = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                case 43:
                    if (__field.type == TType.STRING) {
                        this.darkModeListBackgroundColor = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, __field.type);
                        break;
                    }
                // Unknown ids are skipped so that data containing fields this class does not
                // declare can still be read.
                default:
                    TProtocolUtil.skip(iprot, __field.type);
                    break;
            }
            // Runs after every field, whether it was stored or skipped, so each readFieldBegin is
            // paired with a readFieldEnd.
            iprot.readFieldEnd();
        }
    }

    /**
     * Emits fields in ascending id order, then a STOP marker. Optional fields are written only
     * when present, and required fields are guarded by validate up front.
     */
    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        // validate runs before any byte is written, so a record missing a required field throws
        // without leaving a half-written struct in the output.
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        // promotionId is written without any presence check; validate has already confirmed it is
        // set.
        oprot.writeFieldBegin(PROMOTION_ID_FIELD_DESC);
        oprot.writeI32(this.promotionId);
        oprot.writeFieldEnd();
        // For reference fields the null test and isSet express the same condition, since isSet is
        // itself a null check.
        if (this.listPageBannerUrl != null && isSetListPageBannerUrl()) {
            oprot.writeFieldBegin(LIST_PAGE_BANNER_URL_FIELD_DESC);
            oprot.writeString(this.listPageBannerUrl);
            oprot.writeFieldEnd();
        }
        if (this.cardBannerPicUrl != null && isSetCardBannerPicUrl()) {
            oprot.writeFieldBegin(CARD_BANNER_PIC_URL_FIELD_DESC);
            oprot.writeString(this.cardBannerPicUrl);
            oprot.writeFieldEnd();
        }
        if (this.listPageBannerX2Url != null && isSetListPageBannerX2Url()) {
            oprot.writeFieldBegin(LIST_PAGE_BANNER_X2_URL_FIELD_DESC);
            oprot.writeString(this.listPageBannerX2Url);
            oprot.writeFieldEnd();
        }
        if (this.cardBannerPicX2Url != null && isSetCardBannerPicX2Url()) {
            oprot.writeFieldBegin(CARD_BANNER_PIC_X2_URL_FIELD_DESC);
            oprot.writeString(this.cardBannerPicX2Url);
            oprot.writeFieldEnd();
        }
        if (this.promotionType != null && isSetPromotionType()) {
            oprot.writeFieldBegin(PROMOTION_TYPE_FIELD_DESC);
            // Enums go out as their integer getValue(), matching the I32 type in the descriptor
            // and the findByValue conversion in read.
            oprot.writeI32(this.promotionType.getValue());
            oprot.writeFieldEnd();
        }
        if (this.displayName != null && isSetDisplayName()) {
            oprot.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
            oprot.writeString(this.displayName);
            oprot.writeFieldEnd();
        }
        // Primitive optionals rely only on their slot. An unset warmupStartTime is left out even
        // though the field holds 0.
        if (isSetWarmupStartTime()) {
            oprot.writeFieldBegin(WARMUP_START_TIME_FIELD_DESC);
            oprot.writeI64(this.warmupStartTime);
            oprot.writeFieldEnd();
        }
        if (isSetPromotionStartTime()) {
            oprot.writeFieldBegin(PROMOTION_START_TIME_FIELD_DESC);
            oprot.writeI64(this.promotionStartTime);
            oprot.writeFieldEnd();
        }
        if (isSetPromotionEndTime()) {
            oprot.writeFieldBegin(PROMOTION_END_TIME_FIELD_DESC);
            oprot.writeI64(this.promotionEndTime);
            oprot.writeFieldEnd();
        }
        if (this.component != null && isSetComponent()) {
            oprot.writeFieldBegin(COMPONENT_FIELD_DESC);
            // The component writes its own field list and STOP marker inside this field's begin
            // and end calls.
            this.component.write(oprot);
            oprot.writeFieldEnd();
        }
        // online is always written, for the same reason as promotionId.
        oprot.writeFieldBegin(ONLINE_FIELD_DESC);
        oprot.writeBool(this.online);
        oprot.writeFieldEnd();
        if (isSetShowButton()) {
            oprot.writeFieldBegin(SHOW_BUTTON_FIELD_DESC);
            oprot.writeBool(this.showButton);
            oprot.writeFieldEnd();
        }
        // Only a null check here; validate has already thrown if status was null, so in practice
        // status is always written.
        if (this.status != null) {
            oprot.writeFieldBegin(STATUS_FIELD_DESC);
            oprot.writeI32(this.status.getValue());
            oprot.writeFieldEnd();
        }
        if (this.code != null && isSetCode()) {
            oprot.writeFieldBegin(CODE_FIELD_DESC);
            oprot.writeString(this.code);
            oprot.writeFieldEnd();
        }
        if (this.eventAction != null && isSetEventAction()) {
            oprot.writeFieldBegin(EVENT_ACTION_FIELD_DESC);
            oprot.writeString(this.eventAction);
            oprot.writeFieldEnd();
        }
        if (this.eventLabel != null && isSetEventLabel()) {
            oprot.writeFieldBegin(EVENT_LABEL_FIELD_DESC);
            oprot.writeString(this.eventLabel);
            oprot.writeFieldEnd();
        }
        if (this.viewType != null && isSetViewType()) {
            oprot.writeFieldBegin(VIEW_TYPE_FIELD_DESC);
            oprot.writeString(this.viewType);
            oprot.writeFieldEnd();
        }
        if (this.listBackgroundColor != null && isSetListBackgroundColor()) {
            oprot.writeFieldBegin(LIST_BACKGROUND_COLOR_FIELD_DESC);
            oprot.writeString(this.listBackgroundColor);
            oprot.writeFieldEnd();
        }
        if (this.cardBackgroundColor != null && isSetCardBackgroundColor()) {
            oprot.writeFieldBegin(CARD_BACKGROUND_COLOR_FIELD_DESC);
            oprot.writeString(this.cardBackgroundColor);
            oprot.writeFieldEnd();
        }
        if (this.userLimitType != null && isSetUserLimitType()) {
            oprot.writeFieldBegin(USER_LIMIT_TYPE_FIELD_DESC);
            // The set header announces I32 elements and the current size; the loop must then write
            // exactly that many values. For a set of two types, the header says 2 and two integers
            // follow.
            oprot.writeSetBegin(new TSet(TType.I32, this.userLimitType.size()));
            for (MarketingPromotionUserLimitType _iter7 : this.userLimitType) {
                oprot.writeI32(_iter7.getValue());
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        if (isSetUserLimitCount()) {
            oprot.writeFieldBegin(USER_LIMIT_COUNT_FIELD_DESC);
            oprot.writeI32(this.userLimitCount);
            oprot.writeFieldEnd();
        }
        if (this.userLimitTimeUnit != null && isSetUserLimitTimeUnit()) {
            oprot.writeFieldBegin(USER_LIMIT_TIME_UNIT_FIELD_DESC);
            oprot.writeI32(this.userLimitTimeUnit.getValue());
            oprot.writeFieldEnd();
        }
        if (this.giftType != null && isSetGiftType()) {
            oprot.writeFieldBegin(GIFT_TYPE_FIELD_DESC);
            oprot.writeI32(this.giftType.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetWhiteMode()) {
            oprot.writeFieldBegin(WHITE_MODE_FIELD_DESC);
            oprot.writeBool(this.whiteMode);
            oprot.writeFieldEnd();
        }
        if (isSetBlackMode()) {
            oprot.writeFieldBegin(BLACK_MODE_FIELD_DESC);
            oprot.writeBool(this.blackMode);
            oprot.writeFieldEnd();
        }
        if (this.sku != null && isSetSku()) {
            oprot.writeFieldBegin(SKU_FIELD_DESC);
            oprot.writeString(this.sku);
            oprot.writeFieldEnd();
        }
        if (this.innerName != null && isSetInnerName()) {
            oprot.writeFieldBegin(INNER_NAME_FIELD_DESC);
            oprot.writeString(this.innerName);
            oprot.writeFieldEnd();
        }
        if (isSetLimitCount()) {
            oprot.writeFieldBegin(LIMIT_COUNT_FIELD_DESC);
            oprot.writeI32(this.limitCount);
            oprot.writeFieldEnd();
        }
        if (isSetDeviceLimit()) {
            oprot.writeFieldBegin(DEVICE_LIMIT_FIELD_DESC);
            oprot.writeBool(this.deviceLimit);
            oprot.writeFieldEnd();
        }
        if (this.pageLink != null && isSetPageLink()) {
            oprot.writeFieldBegin(PAGE_LINK_FIELD_DESC);
            oprot.writeString(this.pageLink);
            oprot.writeFieldEnd();
        }
        if (this.userAgent != null && isSetUserAgent()) {
            oprot.writeFieldBegin(USER_AGENT_FIELD_DESC);
            // Same header-then-elements layout as userLimitType. An empty but non-null set
            // produces a header with size 0 and no elements.
            oprot.writeSetBegin(new TSet(TType.I32, this.userAgent.size()));
            for (MarketingPromotionUserAgent _iter8 : this.userAgent) {
                oprot.writeI32(_iter8.getValue());
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        if (this.versionLimits != null && isSetVersionLimits()) {
            oprot.writeFieldBegin(VERSION_LIMITS_FIELD_DESC);
            // The map header declares I32 keys, STRING values and the entry count; each entry is
            // written as its key followed by its value, which is the order read expects.
            oprot.writeMapBegin(new TMap(TType.I32, TType.STRING, this.versionLimits.size()));
            for (Map.Entry<Integer, String> _iter9 : this.versionLimits.entrySet()) {
                // Unboxes the Integer key before writing.
                oprot.writeI32(_iter9.getKey().intValue());
                oprot.writeString(_iter9.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (isSetIsTestGroup()) {
            oprot.writeFieldBegin(IS_TEST_GROUP_FIELD_DESC);
            oprot.writeBool(this.isTestGroup);
            oprot.writeFieldEnd();
        }
        if (isSetProbability()) {
            oprot.writeFieldBegin(PROBABILITY_FIELD_DESC);
            oprot.writeI32(this.probability);
            oprot.writeFieldEnd();
        }
        if (isSetBatchId()) {
            oprot.writeFieldBegin(BATCH_ID_FIELD_DESC);
            oprot.writeI32(this.batchId);
            oprot.writeFieldEnd();
        }
        if (isSetPriority()) {
            oprot.writeFieldBegin(PRIORITY_FIELD_DESC);
            oprot.writeI32(this.priority);
            oprot.writeFieldEnd();
        }
        if (this.darkModeListPageBannerUrl != null && isSetDarkModeListPageBannerUrl()) {
            oprot.writeFieldBegin(DARK_MODE_LIST_PAGE_BANNER_URL_FIELD_DESC);
            oprot.writeString(this.darkModeListPageBannerUrl);
            oprot.writeFieldEnd();
        }
        if (this.darkModeCardBannerPicUrl != null && isSetDarkModeCardBannerPicUrl()) {
            oprot.writeFieldBegin(DARK_MODE_CARD_BANNER_PIC_URL_FIELD_DESC);
            oprot.writeString(this.darkModeCardBannerPicUrl);
            oprot.writeFieldEnd();
        }
        if (this.darkModeListPageBannerX2Url != null && isSetDarkModeListPageBannerX2Url()) {
            oprot.writeFieldBegin(DARK_MODE_LIST_PAGE_BANNER_X2_URL_FIELD_DESC);
            oprot.writeString(this.darkModeListPageBannerX2Url);
            oprot.writeFieldEnd();
        }
        if (this.darkModeCardBannerPicX2Url != null && isSetDarkModeCardBannerPicX2Url()) {
            oprot.writeFieldBegin(DARK_MODE_CARD_BANNER_PIC_X2_URL_FIELD_DESC);
            oprot.writeString(this.darkModeCardBannerPicX2Url);
            oprot.writeFieldEnd();
        }
        if (this.darkModeCardBackgroundColor != null && isSetDarkModeCardBackgroundColor()) {
            oprot.writeFieldBegin(DARK_MODE_CARD_BACKGROUND_COLOR_FIELD_DESC);
            oprot.writeString(this.darkModeCardBackgroundColor);
            oprot.writeFieldEnd();
        }
        if (this.darkModeListBackgroundColor != null && isSetDarkModeListBackgroundColor()) {
            oprot.writeFieldBegin(DARK_MODE_LIST_BACKGROUND_COLOR_FIELD_DESC);
            oprot.writeString(this.darkModeListBackgroundColor);
            oprot.writeFieldEnd();
        }
        // The STOP marker is what ends the field loop in read; without it a reader would treat the
        // following bytes as another field header.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Checks only the three required fields, in a fixed order: promotionId, then online, then
     * status. It throws on the first one missing, so the message names just that field.
     */
    public void validate() throws TException {
        if (!isSetPromotionId()) {
            // The message appends toString() so the exception shows the record that failed.
            throw new TProtocolException("Required field 'promotionId' is unset! Struct:" + toString());
        } else if (!isSetOnline()) {
            throw new TProtocolException("Required field 'online' is unset! Struct:" + toString());
        } else if (!isSetStatus()) {
            throw new TProtocolException("Required field 'status' is unset! Struct:" + toString());
        }
    }

    /**
     * Compares two records field by field. For optional fields, two absent values are equal, one
     * present and one absent are unequal, and two present values are compared by value.
     */
    @Override
    public boolean equals(Object object) {
        // instanceof also rejects null, so equals(null) returns false without reaching the field
        // comparisons.
        if (!(object instanceof MarketingPromotion)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        MarketingPromotion that = (MarketingPromotion) object;
        // promotionId is compared as a raw value without looking at presence, so an unset 0 and an
        // explicitly set 0 match here.
        if (this.promotionId != that.promotionId) {
            return false;
        }
        boolean this_present_listPageBannerUrl = isSetListPageBannerUrl();
        boolean that_present_listPageBannerUrl = that.isSetListPageBannerUrl();
        // Presence comes first: if neither side has the field, the check is skipped; if only one
        // has it, the result is false; if both have it, the strings are compared. For example,
        // null against "a" gives false, and "a" against "a" continues.
        if ((this_present_listPageBannerUrl || that_present_listPageBannerUrl) && (!this_present_listPageBannerUrl || !that_present_listPageBannerUrl || !this.listPageBannerUrl.equals(that.listPageBannerUrl))) {
            return false;
        }
        boolean this_present_cardBannerPicUrl = isSetCardBannerPicUrl();
        boolean that_present_cardBannerPicUrl = that.isSetCardBannerPicUrl();
        if ((this_present_cardBannerPicUrl || that_present_cardBannerPicUrl) && (!this_present_cardBannerPicUrl || !that_present_cardBannerPicUrl || !this.cardBannerPicUrl.equals(that.cardBannerPicUrl))) {
            return false;
        }
        boolean this_present_listPageBannerX2Url = isSetListPageBannerX2Url();
        boolean that_present_listPageBannerX2Url = that.isSetListPageBannerX2Url();
        if ((this_present_listPageBannerX2Url || that_present_listPageBannerX2Url) && (!this_present_listPageBannerX2Url || !that_present_listPageBannerX2Url || !this.listPageBannerX2Url.equals(that.listPageBannerX2Url))) {
            return false;
        }
        boolean this_present_cardBannerPicX2Url = isSetCardBannerPicX2Url();
        boolean that_present_cardBannerPicX2Url = that.isSetCardBannerPicX2Url();
        if ((this_present_cardBannerPicX2Url || that_present_cardBannerPicX2Url) && (!this_present_cardBannerPicX2Url || !that_present_cardBannerPicX2Url || !this.cardBannerPicX2Url.equals(that.cardBannerPicX2Url))) {
            return false;
        }
        boolean this_present_promotionType = isSetPromotionType();
        boolean that_present_promotionType = that.isSetPromotionType();
        if ((this_present_promotionType || that_present_promotionType) && (!this_present_promotionType || !that_present_promotionType || !this.promotionType.equals(that.promotionType))) {
            return false;
        }
        boolean this_present_displayName = isSetDisplayName();
        boolean that_present_displayName = that.isSetDisplayName();
        if ((this_present_displayName || that_present_displayName) && (!this_present_displayName || !that_present_displayName || !this.displayName.equals(that.displayName))) {
            return false;
        }
        boolean this_present_warmupStartTime = isSetWarmupStartTime();
        boolean that_present_warmupStartTime = that.isSetWarmupStartTime();
        // Primitive optionals compare presence slots first, so an unset time of 0 differs from a
        // time explicitly set to 0.
        if ((this_present_warmupStartTime || that_present_warmupStartTime) && (!this_present_warmupStartTime || !that_present_warmupStartTime || this.warmupStartTime != that.warmupStartTime)) {
            return false;
        }
        boolean this_present_promotionStartTime = isSetPromotionStartTime();
        boolean that_present_promotionStartTime = that.isSetPromotionStartTime();
        if ((this_present_promotionStartTime || that_present_promotionStartTime) && (!this_present_promotionStartTime || !that_present_promotionStartTime || this.promotionStartTime != that.promotionStartTime)) {
            return false;
        }
        boolean this_present_promotionEndTime = isSetPromotionEndTime();
        boolean that_present_promotionEndTime = that.isSetPromotionEndTime();
        if ((this_present_promotionEndTime || that_present_promotionEndTime) && (!this_present_promotionEndTime || !that_present_promotionEndTime || this.promotionEndTime != that.promotionEndTime)) {
            return false;
        }
        boolean this_present_component = isSetComponent();
        boolean that_present_component = that.isSetComponent();
        // Delegates to the component's own equals once both sides hold one.
        if ((this_present_component || that_present_component) && (!this_present_component || !that_present_component || !this.component.equals(that.component))) {
            return false;
        }
        // Like promotionId, online is compared directly with no presence check.
        if (this.online != that.online) {
            return false;
        }
        boolean this_present_showButton = isSetShowButton();
        boolean that_present_showButton = that.isSetShowButton();
        if ((this_present_showButton || that_present_showButton) && (!this_present_showButton || !that_present_showButton || this.showButton != that.showButton)) {
            return false;
        }
        boolean this_present_status = isSetStatus();
        boolean that_present_status = that.isSetStatus();
        // status goes through the same presence pattern even though it is required, because equals
        // can run on records that have not passed validate.
        if ((this_present_status || that_present_status) && (!this_present_status || !that_present_status || !this.status.equals(that.status))) {
            return false;
        }
        boolean this_present_code = isSetCode();
        boolean that_present_code = that.isSetCode();
        if ((this_present_code || that_present_code) && (!this_present_code || !that_present_code || !this.code.equals(that.code))) {
            return false;
        }
        boolean this_present_eventAction = isSetEventAction();
        boolean that_present_eventAction = that.isSetEventAction();
        if ((this_present_eventAction || that_present_eventAction) && (!this_present_eventAction || !that_present_eventAction || !this.eventAction.equals(that.eventAction))) {
            return false;
        }
        boolean this_present_eventLabel = isSetEventLabel();
        boolean that_present_eventLabel = that.isSetEventLabel();
        if ((this_present_eventLabel || that_present_eventLabel) && (!this_present_eventLabel || !that_present_eventLabel || !this.eventLabel.equals(that.eventLabel))) {
            return false;
        }
        boolean this_present_viewType = isSetViewType();
        boolean that_present_viewType = that.isSetViewType();
        if ((this_present_viewType || that_present_viewType) && (!this_present_viewType || !that_present_viewType || !this.viewType.equals(that.viewType))) {
            return false;
        }
        boolean this_present_listBackgroundColor = isSetListBackgroundColor();
        boolean that_present_listBackgroundColor = that.isSetListBackgroundColor();
        if ((this_present_listBackgroundColor || that_present_listBackgroundColor) && (!this_present_listBackgroundColor || !that_present_listBackgroundColor || !this.listBackgroundColor.equals(that.listBackgroundColor))) {
            return false;
        }
        boolean this_present_cardBackgroundColor = isSetCardBackgroundColor();
        boolean that_present_cardBackgroundColor = that.isSetCardBackgroundColor();
        if ((this_present_cardBackgroundColor || that_present_cardBackgroundColor) && (!this_present_cardBackgroundColor || !that_present_cardBackgroundColor || !this.cardBackgroundColor.equals(that.cardBackgroundColor))) {
            return false;
        }
        boolean this_present_userLimitType = isSetUserLimitType();
        boolean that_present_userLimitType = that.isSetUserLimitType();
        // Set equality ignores order, so records built by adding the same types in a different
        // order compare equal.
        if ((this_present_userLimitType || that_present_userLimitType) && (!this_present_userLimitType || !that_present_userLimitType || !this.userLimitType.equals(that.userLimitType))) {
            return false;
        }
        boolean this_present_userLimitCount = isSetUserLimitCount();
        boolean that_present_userLimitCount = that.isSetUserLimitCount();
        if ((this_present_userLimitCount || that_present_userLimitCount) && (!this_present_userLimitCount || !that_present_userLimitCount || this.userLimitCount != that.userLimitCount)) {
            return false;
        }
        boolean this_present_userLimitTimeUnit = isSetUserLimitTimeUnit();
        boolean that_present_userLimitTimeUnit = that.isSetUserLimitTimeUnit();
        if ((this_present_userLimitTimeUnit || that_present_userLimitTimeUnit) && (!this_present_userLimitTimeUnit || !that_present_userLimitTimeUnit || !this.userLimitTimeUnit.equals(that.userLimitTimeUnit))) {
            return false;
        }
        boolean this_present_giftType = isSetGiftType();
        boolean that_present_giftType = that.isSetGiftType();
        if ((this_present_giftType || that_present_giftType) && (!this_present_giftType || !that_present_giftType || !this.giftType.equals(that.giftType))) {
            return false;
        }
        boolean this_present_whiteMode = isSetWhiteMode();
        boolean that_present_whiteMode = that.isSetWhiteMode();
        if ((this_present_whiteMode || that_present_whiteMode) && (!this_present_whiteMode || !that_present_whiteMode || this.whiteMode != that.whiteMode)) {
            return false;
        }
        boolean this_present_blackMode = isSetBlackMode();
        boolean that_present_blackMode = that.isSetBlackMode();
        if ((this_present_blackMode || that_present_blackMode) && (!this_present_blackMode || !that_present_blackMode || this.blackMode != that.blackMode)) {
            return false;
        }
        boolean this_present_sku = isSetSku();
        boolean that_present_sku = that.isSetSku();
        if ((this_present_sku || that_present_sku) && (!this_present_sku || !that_present_sku || !this.sku.equals(that.sku))) {
            return false;
        }
        boolean this_present_innerName = isSetInnerName();
        boolean that_present_innerName = that.isSetInnerName();
        if ((this_present_innerName || that_present_innerName) && (!this_present_innerName || !that_present_innerName || !this.innerName.equals(that.innerName))) {
            return false;
        }
        boolean this_present_limitCount = isSetLimitCount();
        boolean that_present_limitCount = that.isSetLimitCount();
        if ((this_present_limitCount || that_present_limitCount) && (!this_present_limitCount || !that_present_limitCount || this.limitCount != that.limitCount)) {
            return false;
        }
        boolean this_present_deviceLimit = isSetDeviceLimit();
        boolean that_present_deviceLimit = that.isSetDeviceLimit();
        if ((this_present_deviceLimit || that_present_deviceLimit) && (!this_present_deviceLimit || !that_present_deviceLimit || this.deviceLimit != that.deviceLimit)) {
            return false;
        }
        boolean this_present_pageLink = isSetPageLink();
        boolean that_present_pageLink = that.isSetPageLink();
        if ((this_present_pageLink || that_present_pageLink) && (!this_present_pageLink || !that_present_pageLink || !this.pageLink.equals(that.pageLink))) {
            return false;
        }
        boolean this_present_userAgent = isSetUserAgent();
        boolean that_present_userAgent = that.isSetUserAgent();
        if ((this_present_userAgent || that_present_userAgent) && (!this_present_userAgent || !that_present_userAgent || !this.userAgent.equals(that.userAgent))) {
            return false;
        }
        boolean this_present_versionLimits = isSetVersionLimits();
        boolean that_present_versionLimits = that.isSetVersionLimits();
        // Map equality compares every key and value pair; the same pairs inserted in any order
        // compare equal.
        if ((this_present_versionLimits || that_present_versionLimits) && (!this_present_versionLimits || !that_present_versionLimits || !this.versionLimits.equals(that.versionLimits))) {
            return false;
        }
        boolean this_present_isTestGroup = isSetIsTestGroup();
        boolean that_present_isTestGroup = that.isSetIsTestGroup();
        if ((this_present_isTestGroup || that_present_isTestGroup) && (!this_present_isTestGroup || !that_present_isTestGroup || this.isTestGroup != that.isTestGroup)) {
            return false;
        }
        boolean this_present_probability = isSetProbability();
        boolean that_present_probability = that.isSetProbability();
        if ((this_present_probability || that_present_probability) && (!this_present_probability || !that_present_probability || this.probability != that.probability)) {
            return false;
        }
        boolean this_present_batchId = isSetBatchId();
        boolean that_present_batchId = that.isSetBatchId();
        if ((this_present_batchId || that_present_batchId) && (!this_present_batchId || !that_present_batchId || this.batchId != that.batchId)) {
            return false;
        }
        boolean this_present_priority = isSetPriority();
        boolean that_present_priority = that.isSetPriority();
        if ((this_present_priority || that_present_priority) && (!this_present_priority || !that_present_priority || this.priority != that.priority)) {
            return false;
        }
        boolean this_present_darkModeListPageBannerUrl = isSetDarkModeListPageBannerUrl();
        boolean that_present_darkModeListPageBannerUrl = that.isSetDarkModeListPageBannerUrl();
        if ((this_present_darkModeListPageBannerUrl || that_present_darkModeListPageBannerUrl) && (!this_present_darkModeListPageBannerUrl || !that_present_darkModeListPageBannerUrl || !this.darkModeListPageBannerUrl.equals(that.darkModeListPageBannerUrl))) {
            return false;
        }
        boolean this_present_darkModeCardBannerPicUrl = isSetDarkModeCardBannerPicUrl();
        boolean that_present_darkModeCardBannerPicUrl = that.isSetDarkModeCardBannerPicUrl();
        if ((this_present_darkModeCardBannerPicUrl || that_present_darkModeCardBannerPicUrl) && (!this_present_darkModeCardBannerPicUrl || !that_present_darkModeCardBannerPicUrl || !this.darkModeCardBannerPicUrl.equals(that.darkModeCardBannerPicUrl))) {
            return false;
        }
        boolean this_present_darkModeListPageBannerX2Url = isSetDarkModeListPageBannerX2Url();
        boolean that_present_darkModeListPageBannerX2Url = that.isSetDarkModeListPageBannerX2Url();
        if ((this_present_darkModeListPageBannerX2Url || that_present_darkModeListPageBannerX2Url) && (!this_present_darkModeListPageBannerX2Url || !that_present_darkModeListPageBannerX2Url || !this.darkModeListPageBannerX2Url.equals(that.darkModeListPageBannerX2Url))) {
            return false;
        }
        boolean this_present_darkModeCardBannerPicX2Url = isSetDarkModeCardBannerPicX2Url();
        boolean that_present_darkModeCardBannerPicX2Url = that.isSetDarkModeCardBannerPicX2Url();
        if ((this_present_darkModeCardBannerPicX2Url || that_present_darkModeCardBannerPicX2Url) && (!this_present_darkModeCardBannerPicX2Url || !that_present_darkModeCardBannerPicX2Url || !this.darkModeCardBannerPicX2Url.equals(that.darkModeCardBannerPicX2Url))) {
            return false;
        }
        boolean this_present_darkModeCardBackgroundColor = isSetDarkModeCardBackgroundColor();
        boolean that_present_darkModeCardBackgroundColor = that.isSetDarkModeCardBackgroundColor();
        if ((this_present_darkModeCardBackgroundColor || that_present_darkModeCardBackgroundColor) && (!this_present_darkModeCardBackgroundColor || !that_present_darkModeCardBackgroundColor || !this.darkModeCardBackgroundColor.equals(that.darkModeCardBackgroundColor))) {
            return false;
        }
        boolean this_present_darkModeListBackgroundColor = isSetDarkModeListBackgroundColor();
        boolean that_present_darkModeListBackgroundColor = that.isSetDarkModeListBackgroundColor();
        if ((this_present_darkModeListBackgroundColor || that_present_darkModeListBackgroundColor) && (!this_present_darkModeListBackgroundColor || !that_present_darkModeListBackgroundColor || !this.darkModeListBackgroundColor.equals(that.darkModeListBackgroundColor))) {
            return false;
        }
        // Reached only when all 43 fields passed their checks.
        return true;
    }

    /**
     * Every instance returns the same constant 0, so any two records that equals accepts as equal
     * also have equal hash codes.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
