/*
 * Holds one marketing promotion card or list entry as a Thrift struct with an integer pid and nine
 * optional strings, and moves it to and from a TProtocol stream. read assigns fields by their id,
 * write emits the present ones in id order followed by a stop marker, and equals requires the same
 * set of present fields with equal values. pid is the only primitive, so it alone has a flag in
 * __isset_vector. Each string is present exactly when it is non-null, and that is the state the
 * isSet methods, write and equals all read.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MarketingPromotionCardOrListReturn implements TBase<MarketingPromotionCardOrListReturn> {
    /**
     * Slot of pid's presence flag. The code indexes __isset_vector with the literal 0, so this
     * constant and those uses must agree.
     */
    public static final int __PID_ISSET_ID = 0;
    private String backGroundColor;
    private String darkModePageBannerUrl;
    private String darkModePageBannerX2Url;
    private String darkModebackGroundColor;
    private String dueDate;
    private String eventLabel;
    private String pageBannerUrl;
    private String pageBannerX2Url;
    /**
     * An int defaults to 0, so the isset flag is what separates a real pid of 0 from a pid that
     * was never set or received.
     */
    private int pid;
    private String url;
    /**
     * Each descriptor gives a field's wire name, type and id. Ids 1 to 10 must agree with the case
     * labels in read and with the order write uses.
     */
    public static final TStruct STRUCT_DESC = new TStruct("MarketingPromotionCardOrListReturn");
    public static final TField PID_FIELD_DESC = new TField("pid", TType.I32, (short) 1);
    public static final TField URL_FIELD_DESC = new TField("url", TType.STRING, (short) 2);
    public static final TField DUE_DATE_FIELD_DESC = new TField("dueDate", TType.STRING, (short) 3);
    public static final TField PAGE_BANNER_URL_FIELD_DESC = new TField("pageBannerUrl", TType.STRING, (short) 4);
    public static final TField PAGE_BANNER_X2_URL_FIELD_DESC = new TField("pageBannerX2Url", TType.STRING, (short) 5);
    public static final TField BACK_GROUND_COLOR_FIELD_DESC = new TField("backGroundColor", TType.STRING, (short) 6);
    public static final TField EVENT_LABEL_FIELD_DESC = new TField("eventLabel", TType.STRING, (short) 7);
    public static final TField DARK_MODE_PAGE_BANNER_URL_FIELD_DESC = new TField("darkModePageBannerUrl", TType.STRING, (short) 8);
    public static final TField DARK_MODE_PAGE_BANNER_X2_URL_FIELD_DESC = new TField("darkModePageBannerX2Url", TType.STRING, (short) 9);
    public static final TField DARK_MODEBACK_GROUND_COLOR_FIELD_DESC = new TField("darkModebackGroundColor", TType.STRING, (short) 10);
    /**
     * Sized to one because pid is the only field needing a flag. It starts false, so a new
     * instance writes no pid until setPid or read marks it.
     */
    private boolean[] __isset_vector = new boolean[1];

    public int getPid() {
        return this.pid;
    }

    /**
     * Also marks pid as present, so write emits it even when the value is 0.
     */
    public void setPid(int pid) {
        this.pid = pid;
        setPidIsSet(true);
    }

    /**
     * Passing false hides pid from write and equals without changing the stored number, so getPid
     * still returns the old value.
     */
    public void setPidIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Storing null here is how url is made absent, since strings have no separate flag.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only false has an effect, clearing url to null. Passing true does nothing, so it cannot make
     * a null url present.
     */
    public void setUrlIsSet(boolean value) {
        if (!value) {
            this.url = null;
        }
    }

    /**
     * dueDate is carried as plain text; this class neither parses nor checks its format.
     */
    public String getDueDate() {
        return this.dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setDueDateIsSet(boolean value) {
        if (!value) {
            this.dueDate = null;
        }
    }

    public String getPageBannerUrl() {
        return this.pageBannerUrl;
    }

    public void setPageBannerUrl(String pageBannerUrl) {
        this.pageBannerUrl = pageBannerUrl;
    }

    public void setPageBannerUrlIsSet(boolean value) {
        if (!value) {
            this.pageBannerUrl = null;
        }
    }

    public String getPageBannerX2Url() {
        return this.pageBannerX2Url;
    }

    public void setPageBannerX2Url(String pageBannerX2Url) {
        this.pageBannerX2Url = pageBannerX2Url;
    }

    public void setPageBannerX2UrlIsSet(boolean value) {
        if (!value) {
            this.pageBannerX2Url = null;
        }
    }

    /**
     * The colour is returned as received, with no format check here.
     */
    public String getBackGroundColor() {
        return this.backGroundColor;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public void setBackGroundColorIsSet(boolean value) {
        if (!value) {
            this.backGroundColor = null;
        }
    }

    public String getEventLabel() {
        return this.eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public void setEventLabelIsSet(boolean value) {
        if (!value) {
            this.eventLabel = null;
        }
    }

    public String getDarkModePageBannerUrl() {
        return this.darkModePageBannerUrl;
    }

    public void setDarkModePageBannerUrl(String darkModePageBannerUrl) {
        this.darkModePageBannerUrl = darkModePageBannerUrl;
    }

    public void setDarkModePageBannerUrlIsSet(boolean value) {
        if (!value) {
            this.darkModePageBannerUrl = null;
        }
    }

    public String getDarkModePageBannerX2Url() {
        return this.darkModePageBannerX2Url;
    }

    public void setDarkModePageBannerX2Url(String darkModePageBannerX2Url) {
        this.darkModePageBannerX2Url = darkModePageBannerX2Url;
    }

    public void setDarkModePageBannerX2UrlIsSet(boolean value) {
        if (!value) {
            this.darkModePageBannerX2Url = null;
        }
    }

    public String getDarkModebackGroundColor() {
        return this.darkModebackGroundColor;
    }

    /**
     * The lowercase b in this field's name is used the same way in the getter, setter, descriptor
     * and wire name, so callers must spell it that way.
     */
    public void setDarkModebackGroundColor(String darkModebackGroundColor) {
        this.darkModebackGroundColor = darkModebackGroundColor;
    }

    public void setDarkModebackGroundColorIsSet(boolean value) {
        if (!value) {
            this.darkModebackGroundColor = null;
        }
    }

    /**
     * Reads pid's flag rather than its value, so a pid of 0 that was set still counts as present.
     */
    public boolean isSetPid() {
        return this.__isset_vector[0];
    }

    /**
     * Presence means non-null, so an empty string still counts as present and is written.
     */
    public boolean isSetUrl() {
        return this.url != null;
    }

    public boolean isSetDueDate() {
        return this.dueDate != null;
    }

    public boolean isSetPageBannerUrl() {
        return this.pageBannerUrl != null;
    }

    public boolean isSetPageBannerX2Url() {
        return this.pageBannerX2Url != null;
    }

    public boolean isSetBackGroundColor() {
        return this.backGroundColor != null;
    }

    public boolean isSetEventLabel() {
        return this.eventLabel != null;
    }

    public boolean isSetDarkModePageBannerUrl() {
        return this.darkModePageBannerUrl != null;
    }

    public boolean isSetDarkModePageBannerX2Url() {
        return this.darkModePageBannerX2Url != null;
    }

    public boolean isSetDarkModebackGroundColor() {
        return this.darkModebackGroundColor != null;
    }

    /**
     * Loops until a STOP field ends the struct. Nothing is cleared beforehand, so reading into a
     * used instance keeps any field the stream does not carry.
     */
    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            // For example, field 1 arriving as a STRING rather than an I32 is skipped, which
            // leaves pid and its flag untouched and lets the rest of the struct still be read.
            switch (field.id) {
                case 1:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.pid = iprot.readI32();
                        // The flag is set only on a matching I32, so a pid read from the stream is
                        // written back out by write.
                        setPidIsSet(true);
                        break;
                    }
                case 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // The new string replaces any earlier url outright, so if id 2 appears
                        // twice in the stream, the last value read is kept.
                        this.url = iprot.readString();
                        break;
                    }
                case 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.dueDate = iprot.readString();
                        break;
                    }
                case 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.pageBannerUrl = iprot.readString();
                        break;
                    }
                case 5:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.pageBannerX2Url = iprot.readString();
                        break;
                    }
                case 6:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.backGroundColor = iprot.readString();
                        break;
                    }
                case 7:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.eventLabel = iprot.readString();
                        break;
                    }
                case 8:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.darkModePageBannerUrl = iprot.readString();
                        break;
                    }
                case 9:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.darkModePageBannerX2Url = iprot.readString();
                        break;
                    }
                case 10:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.darkModebackGroundColor = iprot.readString();
                        break;
                    }
                // Any id outside 1 to 10 lands here, and its value is skipped whatever its type.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Each field is ended after its value is read or skipped, including skipped ones,
            // before the loop reads the next field header.
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes the present fields in id order from 1 to 10, then writeFieldStop, which read needs to
     * leave its loop. An instance with nothing set produces only the struct framing and the stop
     * marker.
     */
    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetPid()) {
            oprot.writeFieldBegin(PID_FIELD_DESC);
            oprot.writeI32(this.pid);
            oprot.writeFieldEnd();
        }
        if (isSetUrl()) {
            oprot.writeFieldBegin(URL_FIELD_DESC);
            oprot.writeString(this.url);
            oprot.writeFieldEnd();
        }
        if (isSetDueDate()) {
            oprot.writeFieldBegin(DUE_DATE_FIELD_DESC);
            oprot.writeString(this.dueDate);
            oprot.writeFieldEnd();
        }
        if (isSetPageBannerUrl()) {
            oprot.writeFieldBegin(PAGE_BANNER_URL_FIELD_DESC);
            oprot.writeString(this.pageBannerUrl);
            oprot.writeFieldEnd();
        }
        if (isSetPageBannerX2Url()) {
            oprot.writeFieldBegin(PAGE_BANNER_X2_URL_FIELD_DESC);
            oprot.writeString(this.pageBannerX2Url);
            oprot.writeFieldEnd();
        }
        if (isSetBackGroundColor()) {
            oprot.writeFieldBegin(BACK_GROUND_COLOR_FIELD_DESC);
            oprot.writeString(this.backGroundColor);
            oprot.writeFieldEnd();
        }
        if (isSetEventLabel()) {
            oprot.writeFieldBegin(EVENT_LABEL_FIELD_DESC);
            oprot.writeString(this.eventLabel);
            oprot.writeFieldEnd();
        }
        if (isSetDarkModePageBannerUrl()) {
            oprot.writeFieldBegin(DARK_MODE_PAGE_BANNER_URL_FIELD_DESC);
            oprot.writeString(this.darkModePageBannerUrl);
            oprot.writeFieldEnd();
        }
        if (isSetDarkModePageBannerX2Url()) {
            oprot.writeFieldBegin(DARK_MODE_PAGE_BANNER_X2_URL_FIELD_DESC);
            oprot.writeString(this.darkModePageBannerX2Url);
            oprot.writeFieldEnd();
        }
        if (isSetDarkModebackGroundColor()) {
            oprot.writeFieldBegin(DARK_MODEBACK_GROUND_COLOR_FIELD_DESC);
            oprot.writeString(this.darkModebackGroundColor);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Equal means the same fields are present on both sides and each present pair matches. Two
     * instances with no fields set are equal, while a pid of 0 that is set differs from an unset
     * pid.
     */
    public boolean equals(Object that) {
        if (!(that instanceof MarketingPromotionCardOrListReturn)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        MarketingPromotionCardOrListReturn thatSM = (MarketingPromotionCardOrListReturn) that;
        boolean this_present_pid = isSetPid();
        boolean that_present_pid = thatSM.isSetPid();
        // This condition is false when pid is absent on both sides, or when it is present on both
        // with the same number. Any other combination returns false.
        if ((this_present_pid || that_present_pid) && (!this_present_pid || !that_present_pid || this.pid != thatSM.pid)) {
            return false;
        }
        boolean this_present_url = isSetUrl();
        boolean that_present_url = thatSM.isSetUrl();
        // String values are compared with equals only after both presence checks pass, and those
        // checks keep this call from running on a null.
        if ((this_present_url || that_present_url) && (!this_present_url || !that_present_url || !this.url.equals(thatSM.url))) {
            return false;
        }
        boolean this_present_dueDate = isSetDueDate();
        boolean that_present_dueDate = thatSM.isSetDueDate();
        if ((this_present_dueDate || that_present_dueDate) && (!this_present_dueDate || !that_present_dueDate || !this.dueDate.equals(thatSM.dueDate))) {
            return false;
        }
        boolean this_present_pageBannerUrl = isSetPageBannerUrl();
        boolean that_present_pageBannerUrl = thatSM.isSetPageBannerUrl();
        if ((this_present_pageBannerUrl || that_present_pageBannerUrl) && (!this_present_pageBannerUrl || !that_present_pageBannerUrl || !this.pageBannerUrl.equals(thatSM.pageBannerUrl))) {
            return false;
        }
        boolean this_present_pageBannerX2Url = isSetPageBannerX2Url();
        boolean that_present_pageBannerX2Url = thatSM.isSetPageBannerX2Url();
        if ((this_present_pageBannerX2Url || that_present_pageBannerX2Url) && (!this_present_pageBannerX2Url || !that_present_pageBannerX2Url || !this.pageBannerX2Url.equals(thatSM.pageBannerX2Url))) {
            return false;
        }
        boolean this_present_backGroundColor = isSetBackGroundColor();
        boolean that_present_backGroundColor = thatSM.isSetBackGroundColor();
        if ((this_present_backGroundColor || that_present_backGroundColor) && (!this_present_backGroundColor || !that_present_backGroundColor || !this.backGroundColor.equals(thatSM.backGroundColor))) {
            return false;
        }
        boolean this_present_eventLabel = isSetEventLabel();
        boolean that_present_eventLabel = thatSM.isSetEventLabel();
        if ((this_present_eventLabel || that_present_eventLabel) && (!this_present_eventLabel || !that_present_eventLabel || !this.eventLabel.equals(thatSM.eventLabel))) {
            return false;
        }
        boolean this_present_darkModePageBannerUrl = isSetDarkModePageBannerUrl();
        boolean that_present_darkModePageBannerUrl = thatSM.isSetDarkModePageBannerUrl();
        if ((this_present_darkModePageBannerUrl || that_present_darkModePageBannerUrl) && (!this_present_darkModePageBannerUrl || !that_present_darkModePageBannerUrl || !this.darkModePageBannerUrl.equals(thatSM.darkModePageBannerUrl))) {
            return false;
        }
        boolean this_present_darkModePageBannerX2Url = isSetDarkModePageBannerX2Url();
        boolean that_present_darkModePageBannerX2Url = thatSM.isSetDarkModePageBannerX2Url();
        if ((this_present_darkModePageBannerX2Url || that_present_darkModePageBannerX2Url) && (!this_present_darkModePageBannerX2Url || !that_present_darkModePageBannerX2Url || !this.darkModePageBannerX2Url.equals(thatSM.darkModePageBannerX2Url))) {
            return false;
        }
        boolean this_present_darkModebackGroundColor = isSetDarkModebackGroundColor();
        boolean that_present_darkModebackGroundColor = thatSM.isSetDarkModebackGroundColor();
        // The final field returns its own result, because nothing follows it. If it is absent on
        // both sides, the method falls through to return true.
        if (this_present_darkModebackGroundColor || that_present_darkModebackGroundColor) {
            return this_present_darkModebackGroundColor && that_present_darkModebackGroundColor && this.darkModebackGroundColor.equals(thatSM.darkModebackGroundColor);
        }
        return true;
    }
}
