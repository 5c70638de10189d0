/*
 * Holds five optional text values for a note (guid, HTML, ENML and plain-text content, and a first
 * image resource link) and moves them to and from a Thrift protocol stream. A field counts as set
 * exactly when it is non-null. write emits only the non-null fields. read fills a field only when
 * both its id and its string type match. equals compares fields by the same set-or-unset rule. The
 * static descriptors carry the name, type and numeric id that tie each member to its slot in the
 * stream, so read and write must agree on them.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class NoteAdditionalInfo implements TBase<NoteAdditionalInfo> {
    /**
     * Passed to writeStructBegin when serializing; read never consults it.
     */
    public static final TStruct STRUCT_DESC = new TStruct("NoteAdditionalInfo");
    /**
     * Each descriptor pairs a stream name with type STRING and a field id from 1 to 5. read
     * switches on these same ids, so changing an id here makes data written earlier land in the
     * wrong member or be skipped.
     */
    public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    public static final TField HTML_CONTENT_FIELD_DESC = new TField("htmlContent", TType.STRING, (short) 2);
    public static final TField ENML_CONTENT_FIELD_DESC = new TField("enmlContent", TType.STRING, (short) 3);
    public static final TField CONTENT_PLAIN_TEXT_FIELD_DESC = new TField("contentPlainText", TType.STRING, (short) 4);
    public static final TField FIRST_IMAGE_RESOURCE_LINK_FIELD_DESC = new TField("firstImageResourceLink", TType.STRING, (short) 5);

    /**
     * There is no separate isSet flag. null means unset, and an empty string still counts as set.
     */
    private String guid;

    private String htmlContent;

    private String enmlContent;

    private String contentPlainText;

    private String firstImageResourceLink;

    public NoteAdditionalInfo() {
    }

    /**
     * Copies only the members that are set in other. Unset members are null on both sides anyway,
     * so the result matches other field for field. A null argument throws NullPointerException at
     * the first isSet call.
     */
    public NoteAdditionalInfo(NoteAdditionalInfo other) {
        if (other.isSetGuid()) {
            this.guid = other.guid;
        }
        if (other.isSetHtmlContent()) {
            this.htmlContent = other.htmlContent;
        }
        if (other.isSetEnmlContent()) {
            this.enmlContent = other.enmlContent;
        }
        if (other.isSetContentPlainText()) {
            this.contentPlainText = other.contentPlainText;
        }
        if (other.isSetFirstImageResourceLink()) {
            this.firstImageResourceLink = other.firstImageResourceLink;
        }
    }

    /**
     * Reads field headers until a STOP marker and stores each recognised string field by its id.
     * Fields absent from the stream are not cleared, so reading into a reused instance keeps their
     * earlier values.
     */
    @Override // com.evernote.thrift.TBase
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField field = tProtocol.readFieldBegin();
            // STOP ends the struct. readStructEnd runs before returning so that it pairs with the
            // readStructBegin above.
            if (field.type == TType.STOP) {
                tProtocol.readStructEnd();
                return;
            }
            // Every known field is a string (type 11); anything else is skipped
            switch (field.id) {
                case 1:
                    // A known id with the wrong type is consumed and ignored rather than rejected.
                    // For example, an i32 arriving at id 1 is skipped and guid keeps its previous
                    // value.
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.guid = tProtocol.readString();
                        break;
                    }
                case 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.htmlContent = tProtocol.readString();
                        break;
                    }
                case 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.enmlContent = tProtocol.readString();
                        break;
                    }
                case 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.contentPlainText = tProtocol.readString();
                        break;
                    }
                case 5:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(tProtocol, field.type);
                        break;
                    } else {
                        this.firstImageResourceLink = tProtocol.readString();
                        break;
                    }
                // Unknown ids are skipped according to their declared type, so the stream stays
                // positioned at the next field header.
                default:
                    TProtocolUtil.skip(tProtocol, field.type);
                    break;
            }
            // Runs after every field, whether it was stored or skipped, pairing each
            // readFieldBegin.
            tProtocol.readFieldEnd();
        }
    }

    /**
     * Writes the set fields in id order 1 to 5, then a STOP marker. An object with every field
     * null serializes to a struct holding only the STOP.
     */
    @Override // com.evernote.thrift.TBase
    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(STRUCT_DESC);
        if (this.guid != null) {
            tProtocol.writeFieldBegin(GUID_FIELD_DESC);
            tProtocol.writeString(this.guid);
            tProtocol.writeFieldEnd();
        }
        if (this.htmlContent != null) {
            tProtocol.writeFieldBegin(HTML_CONTENT_FIELD_DESC);
            tProtocol.writeString(this.htmlContent);
            tProtocol.writeFieldEnd();
        }
        if (this.enmlContent != null) {
            tProtocol.writeFieldBegin(ENML_CONTENT_FIELD_DESC);
            tProtocol.writeString(this.enmlContent);
            tProtocol.writeFieldEnd();
        }
        if (this.contentPlainText != null) {
            tProtocol.writeFieldBegin(CONTENT_PLAIN_TEXT_FIELD_DESC);
            tProtocol.writeString(this.contentPlainText);
            tProtocol.writeFieldEnd();
        }
        if (this.firstImageResourceLink != null) {
            tProtocol.writeFieldBegin(FIRST_IMAGE_RESOURCE_LINK_FIELD_DESC);
            tProtocol.writeString(this.firstImageResourceLink);
            tProtocol.writeFieldEnd();
        }
        // The STOP marker is what ends read's loop on the receiving side. Without it a reader
        // would keep consuming bytes past this struct.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }

    public String getEnmlContent() {
        return this.enmlContent;
    }

    /**
     * Passing null here has the same effect as clearing the field.
     */
    public void setEnmlContent(String enmlContent) {
        this.enmlContent = enmlContent;
    }

    /**
     * false clears the field. true does nothing, because a field only becomes set by assigning a
     * non-null value. The other IsSet setters below follow the same rule.
     */
    public void setEnmlContentIsSet(boolean isSet) {
        if (!isSet) {
            this.enmlContent = null;
        }
    }

    /**
     * Because set means non-null, this returns false right after setEnmlContent(null).
     */
    public boolean isSetEnmlContent() {
        return this.enmlContent != null;
    }

    public String getContentPlainText() {
        return this.contentPlainText;
    }

    public void setContentPlainText(String contentPlainText) {
        this.contentPlainText = contentPlainText;
    }

    public void setContentPlainTextIsSet(boolean isSet) {
        if (!isSet) {
            this.contentPlainText = null;
        }
    }

    public boolean isSetContentPlainText() {
        return this.contentPlainText != null;
    }

    public String getFirstImageResourceLink() {
        return this.firstImageResourceLink;
    }

    public void setFirstImageResourceLink(String firstImageResourceLink) {
        this.firstImageResourceLink = firstImageResourceLink;
    }

    public void setFirstImageResourceLinkIsSet(boolean isSet) {
        if (!isSet) {
            this.firstImageResourceLink = null;
        }
    }

    public boolean isSetFirstImageResourceLink() {
        return this.firstImageResourceLink != null;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setGuidIsSet(boolean isSet) {
        if (!isSet) {
            this.guid = null;
        }
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public String getHtmlContent() {
        return this.htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setHtmlContentIsSet(boolean isSet) {
        if (!isSet) {
            this.htmlContent = null;
        }
    }

    public boolean isSetHtmlContent() {
        return this.htmlContent != null;
    }

    /**
     * Two instances are equal when each field is either unset on both or set on both with equal
     * strings. For example, guid "a" against an unset guid returns false, while two unset guids
     * pass that check and the comparison moves on.
     */
    @Override
    public boolean equals(Object obj) {
        // This runs before the identity test and also turns away null, since null is never an
        // instance.
        if (!(obj instanceof NoteAdditionalInfo)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        NoteAdditionalInfo noteAdditionalInfo = (NoteAdditionalInfo) obj;
        boolean thisGuid = isSetGuid();
        boolean thatGuid = noteAdditionalInfo.isSetGuid();
        // Returns false when exactly one side is set, or when both are set with different values.
        // Short-circuiting means String.equals is reached only when both guids are non-null.
        if ((thisGuid || thatGuid) && !(thisGuid && thatGuid && this.guid.equals(noteAdditionalInfo.guid))) {
            return false;
        }
        boolean thisHtmlContent = isSetHtmlContent();
        boolean thatHtmlContent = noteAdditionalInfo.isSetHtmlContent();
        if ((thisHtmlContent || thatHtmlContent) && !(thisHtmlContent && thatHtmlContent && this.htmlContent.equals(noteAdditionalInfo.htmlContent))) {
            return false;
        }
        boolean thisEnmlContent = isSetEnmlContent();
        boolean thatEnmlContent = noteAdditionalInfo.isSetEnmlContent();
        if ((thisEnmlContent || thatEnmlContent) && !(thisEnmlContent && thatEnmlContent && this.enmlContent.equals(noteAdditionalInfo.enmlContent))) {
            return false;
        }
        boolean thisContentPlainText = isSetContentPlainText();
        boolean thatContentPlainText = noteAdditionalInfo.isSetContentPlainText();
        if ((thisContentPlainText || thatContentPlainText) && !(thisContentPlainText && thatContentPlainText && this.contentPlainText.equals(noteAdditionalInfo.contentPlainText))) {
            return false;
        }
        boolean thisFirstImageResourceLink = isSetFirstImageResourceLink();
        boolean thatFirstImageResourceLink = noteAdditionalInfo.isSetFirstImageResourceLink();
        if ((thisFirstImageResourceLink || thatFirstImageResourceLink) && !(thisFirstImageResourceLink && thatFirstImageResourceLink && this.firstImageResourceLink.equals(noteAdditionalInfo.firstImageResourceLink))) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 for every instance, so equal objects always share a hash code as equals requires.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
