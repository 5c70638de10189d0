/*
 * Holds one marketing promotion activity result as a Thrift struct of two booleans and four
 * strings, and converts it to and from a TProtocol stream. read fills the fields from the stream
 * by field id, write emits only the fields that count as present, and equals compares presence
 * before values. Presence is tracked in two ways: the booleans carry flags in __isset_vector,
 * while each string counts as present exactly when it is non-null. read, write and equals all
 * depend on those isSet checks staying in step with the setters.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MarketingPromotionActivityReturn implements TBase<MarketingPromotionActivityReturn> {
    /**
     * Indices into __isset_vector: isShow uses slot 0 and isNew uses slot 1. These match the
     * literals the setters and isSet methods use, so any change here must be matched there.
     */
    public static final int __ISNEW_ISSET_ID = 1;
    public static final int __ISSHOW_ISSET_ID = 0;
    private String eventLabel;
    private String icon;
    /**
     * Primitive booleans default to false, so without the isset flag a false value read from the
     * stream could not be told apart from a field that never arrived.
     */
    private boolean isNew;
    private boolean isShow;
    private String text;
    private String x2icon;
    /**
     * Each descriptor fixes the wire name, type and id of one field. Ids 1 to 6 must match the
     * case labels in read, or data written by write would be skipped when read back in.
     */
    public static final TStruct STRUCT_DESC = new TStruct("MarketingPromotionActivityReturn");
    public static final TField IS_SHOW_FIELD_DESC = new TField("isShow", TType.BOOL, (short) 1);
    public static final TField IS_NEW_FIELD_DESC = new TField("isNew", TType.BOOL, (short) 2);
    public static final TField TEXT_FIELD_DESC = new TField("text", TType.STRING, (short) 3);
    public static final TField ICON_FIELD_DESC = new TField("icon", TType.STRING, (short) 4);
    public static final TField X2ICON_FIELD_DESC = new TField("x2icon", TType.STRING, (short) 5);
    public static final TField EVENT_LABEL_FIELD_DESC = new TField("eventLabel", TType.STRING, (short) 6);
    /**
     * Holds one presence flag per primitive field. A new instance starts with both flags false, so
     * neither boolean is written until a setter or read marks it.
     */
    private boolean[] __isset_vector = new boolean[2];

    public boolean isIsShow() {
        return this.isShow;
    }

    /**
     * Setting the value also marks it present, so write emits it even when it is false.
     */
    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
        setIsShowIsSet(true);
    }

    public void setIsShowIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isIsNew() {
        return this.isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
        setIsNewIsSet(true);
    }

    public void setIsNewIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Only false has an effect: it clears text to null, which makes isSetText report it as absent.
     * Passing true leaves text unchanged and cannot mark a null string as present.
     */
    public void setTextIsSet(boolean value) {
        if (!value) {
            this.text = null;
        }
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconIsSet(boolean value) {
        if (!value) {
            this.icon = null;
        }
    }

    public String getX2icon() {
        return this.x2icon;
    }

    public void setX2icon(String x2icon) {
        this.x2icon = x2icon;
    }

    public void setX2iconIsSet(boolean value) {
        if (!value) {
            this.x2icon = null;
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

    public boolean isSetIsShow() {
        return this.__isset_vector[0];
    }

    public boolean isSetIsNew() {
        return this.__isset_vector[1];
    }

    /**
     * A string field counts as present when it is non-null, so both setText(null) and
     * setTextIsSet(false) drop it from write and equals.
     */
    public boolean isSetText() {
        return this.text != null;
    }

    public boolean isSetIcon() {
        return this.icon != null;
    }

    public boolean isSetX2icon() {
        return this.x2icon != null;
    }

    public boolean isSetEventLabel() {
        return this.eventLabel != null;
    }

    /**
     * Reads fields until the STOP marker, which ends the struct. Nothing is reset first, so any
     * field missing from the stream keeps whatever value this object already held.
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
            // A known id with the wrong wire type, or an unknown id, is passed to
            // TProtocolUtil.skip. This keeps the stream aligned for the next field instead of
            // failing.
            switch (field.id) {
                case 1:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.isShow = iprot.readBool();
                        // The flag is set only when the type is BOOL, so a mistyped field 1 leaves
                        // isShow and its presence flag as they were.
                        setIsShowIsSet(true);
                        break;
                    }
                case 2:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.isNew = iprot.readBool();
                        setIsNewIsSet(true);
                        break;
                    }
                case 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.text = iprot.readString();
                        break;
                    }
                case 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.icon = iprot.readString();
                        break;
                    }
                case 5:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.x2icon = iprot.readString();
                        break;
                    }
                case 6:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.eventLabel = iprot.readString();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes the present fields in id order, then the STOP marker that read relies on to end its
     * loop. An object with nothing set writes only the struct framing and the stop marker.
     */
    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetIsShow()) {
            oprot.writeFieldBegin(IS_SHOW_FIELD_DESC);
            oprot.writeBool(this.isShow);
            oprot.writeFieldEnd();
        }
        if (isSetIsNew()) {
            oprot.writeFieldBegin(IS_NEW_FIELD_DESC);
            oprot.writeBool(this.isNew);
            oprot.writeFieldEnd();
        }
        if (isSetText()) {
            oprot.writeFieldBegin(TEXT_FIELD_DESC);
            oprot.writeString(this.text);
            oprot.writeFieldEnd();
        }
        if (isSetIcon()) {
            oprot.writeFieldBegin(ICON_FIELD_DESC);
            oprot.writeString(this.icon);
            oprot.writeFieldEnd();
        }
        if (isSetX2icon()) {
            oprot.writeFieldBegin(X2ICON_FIELD_DESC);
            oprot.writeString(this.x2icon);
            oprot.writeFieldEnd();
        }
        if (isSetEventLabel()) {
            oprot.writeFieldBegin(EVENT_LABEL_FIELD_DESC);
            oprot.writeString(this.eventLabel);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Two objects are equal when each field is either absent on both sides or present on both with
     * equal values. For example, isShow set to false on one object and unset on the other makes
     * them unequal.
     */
    public boolean equals(Object that) {
        if (!(that instanceof MarketingPromotionActivityReturn)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        MarketingPromotionActivityReturn thatSM = (MarketingPromotionActivityReturn) that;
        boolean this_present_isShow = isSetIsShow();
        boolean that_present_isShow = thatSM.isSetIsShow();
        if ((this_present_isShow || that_present_isShow) && (!this_present_isShow || !that_present_isShow || this.isShow != thatSM.isShow)) {
            return false;
        }
        boolean this_present_isNew = isSetIsNew();
        boolean that_present_isNew = thatSM.isSetIsNew();
        if ((this_present_isNew || that_present_isNew) && (!this_present_isNew || !that_present_isNew || this.isNew != thatSM.isNew)) {
            return false;
        }
        boolean this_present_text = isSetText();
        boolean that_present_text = thatSM.isSetText();
        // Presence is checked before equals is called, so text is never dereferenced while it is
        // null.
        if ((this_present_text || that_present_text) && (!this_present_text || !that_present_text || !this.text.equals(thatSM.text))) {
            return false;
        }
        boolean this_present_icon = isSetIcon();
        boolean that_present_icon = thatSM.isSetIcon();
        if ((this_present_icon || that_present_icon) && (!this_present_icon || !that_present_icon || !this.icon.equals(thatSM.icon))) {
            return false;
        }
        boolean this_present_x2icon = isSetX2icon();
        boolean that_present_x2icon = thatSM.isSetX2icon();
        if ((this_present_x2icon || that_present_x2icon) && (!this_present_x2icon || !that_present_x2icon || !this.x2icon.equals(thatSM.x2icon))) {
            return false;
        }
        boolean this_present_eventLabel = isSetEventLabel();
        boolean that_present_eventLabel = thatSM.isSetEventLabel();
        // The last field returns its comparison directly instead of falling through, because no
        // field remains after it.
        if (this_present_eventLabel || that_present_eventLabel) {
            return this_present_eventLabel && that_present_eventLabel && this.eventLabel.equals(thatSM.eventLabel);
        }
        return true;
    }
}
