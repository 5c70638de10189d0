/*
 * Carries a featurette's public URL, title, stylesheet URL and two Data payloads, content and
 * header, and serializes them with a Thrift TProtocol. A field is present exactly when it is
 * non-null. write sends only present fields, in id order 1 to 5, and nests each Data by calling
 * that object's own write. read walks incoming fields until a stop marker, and for ids 2 and 4 it
 * builds a fresh Data and lets that object read itself. The copy constructor and equals follow the
 * same presence rules, and the static descriptors at the end give write the name, wire type and id
 * of each field.
 */
package com.evernote.edam.catalog;

import com.evernote.edam.type.Data;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class Featurette implements TBase<Featurette> {


    /**
     * Field 1, a string; null means absent and nothing is written for it.
     */
    private String publicURL;

    public String getPublicURL() {
        return this.publicURL;
    }

    public void setPublicURL(String publicURL) {
        this.publicURL = publicURL;
    }

    public boolean isSetPublicURL() {
        return this.publicURL != null;
    }

    public void setPublicURLIsSet(boolean value) {
        if (!value) {
            this.publicURL = null;
        }
    }


    /**
     * Field 2, a nested Data struct that reads and writes its own contents.
     */
    private Data content;

    public Data getContent() {
        return this.content;
    }

    public void setContent(Data content) {
        this.content = content;
    }

    public boolean isSetContent() {
        return this.content != null;
    }

    /**
     * Only false changes anything, clearing the field; true is ignored since presence is just a
     * non-null reference.
     */
    public void setContentIsSet(boolean value) {
        if (!value) {
            this.content = null;
        }
    }


    private String title;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSetTitle() {
        return this.title != null;
    }

    public void setTitleIsSet(boolean value) {
        if (!value) {
            this.title = null;
        }
    }


    private Data header;

    public Data getHeader() {
        return this.header;
    }

    public void setHeader(Data header) {
        this.header = header;
    }

    public boolean isSetHeader() {
        return this.header != null;
    }

    public void setHeaderIsSet(boolean value) {
        if (!value) {
            this.header = null;
        }
    }


    private String stylesheetURL;

    public String getStylesheetURL() {
        return this.stylesheetURL;
    }

    public void setStylesheetURL(String stylesheetURL) {
        this.stylesheetURL = stylesheetURL;
    }

    public boolean isSetStylesheetURL() {
        return this.stylesheetURL != null;
    }

    public void setStylesheetURLIsSet(boolean value) {
        if (!value) {
            this.stylesheetURL = null;
        }
    }

    /**
     * Fields not in the stream keep their earlier values, so reading into a reused instance can
     * leave stale ones behind.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }

            // Each id accepts a single wire type: STRING for ids 1, 3 and 5 and STRUCT for ids 2
            // and 4. A type mismatch or an unknown id is skipped, so the next header is read at
            // the right place.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.publicURL = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        // A new Data is created for every content field received, so a repeated id
                        // 2 replaces the earlier object rather than merging into it.
                        this.content = new Data();
                        this.content.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.title = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRUCT) {
                        this.header = new Data();
                        this.header.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.stylesheetURL = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after each field, skipped or not, before the next header is read.
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        // Fields are emitted in id order 1 to 5, and only when set; a null field produces no bytes
        // at all.
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetPublicURL()) {
            oprot.writeFieldBegin(PUBLIC_URL_FIELD_DESC);
            oprot.writeString(publicURL);
            oprot.writeFieldEnd();
        }
        if (isSetContent()) {
            oprot.writeFieldBegin(CONTENT_FIELD_DESC);
            // The nested struct writes its own begin, fields and stop marker inside this field's
            // frame.
            content.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetTitle()) {
            oprot.writeFieldBegin(TITLE_FIELD_DESC);
            oprot.writeString(title);
            oprot.writeFieldEnd();
        }
        if (isSetHeader()) {
            oprot.writeFieldBegin(HEADER_FIELD_DESC);
            header.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetStylesheetURL()) {
            oprot.writeFieldBegin(STYLESHEET_URL_FIELD_DESC);
            oprot.writeString(stylesheetURL);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public Featurette() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public Featurette(Featurette other) {
        // Strings are shared as they are, while header and content each go through Data's copy
        // constructor and become new Data objects.
        if (other.isSetPublicURL()) {
            this.publicURL = other.publicURL;
        }
        if (other.isSetTitle()) {
            this.title = other.title;
        }
        if (other.isSetHeader()) {
            this.header = new Data(other.header);
        }
        if (other.isSetContent()) {
            this.content = new Data(other.content);
        }
        if (other.isSetStylesheetURL()) {
            this.stylesheetURL = other.stylesheetURL;
        }
    }

    @Override
    public boolean equals(Object that) {
        // Returns false for null, which is not an instance, and for any other type.
        if (!(that instanceof Featurette)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        Featurette typedThat = (Featurette) that;

        boolean this_present_publicURL = isSetPublicURL();
        boolean that_present_publicURL = typedThat.isSetPublicURL();
        // Every field below follows the same rule: absent on both sides matches, present on only
        // one side is a mismatch, and present on both sides compares the values with equals.
        if (this_present_publicURL || that_present_publicURL) {
            if (!(this_present_publicURL && that_present_publicURL)) {
                return false;
            }
            if (!this.publicURL.equals(typedThat.publicURL)) {
                return false;
            }
        }

        boolean this_present_title = isSetTitle();
        boolean that_present_title = typedThat.isSetTitle();
        if (this_present_title || that_present_title) {
            if (!(this_present_title && that_present_title)) {
                return false;
            }
            if (!this.title.equals(typedThat.title)) {
                return false;
            }
        }

        boolean this_present_header = isSetHeader();
        boolean that_present_header = typedThat.isSetHeader();
        if (this_present_header || that_present_header) {
            if (!(this_present_header && that_present_header)) {
                return false;
            }
            // Comparing the nested structs is left to Data.equals.
            if (!this.header.equals(typedThat.header)) {
                return false;
            }
        }

        boolean this_present_content = isSetContent();
        boolean that_present_content = typedThat.isSetContent();
        if (this_present_content || that_present_content) {
            if (!(this_present_content && that_present_content)) {
                return false;
            }
            if (!this.content.equals(typedThat.content)) {
                return false;
            }
        }

        boolean this_present_stylesheetURL = isSetStylesheetURL();
        boolean that_present_stylesheetURL = typedThat.isSetStylesheetURL();
        if (this_present_stylesheetURL || that_present_stylesheetURL) {
            if (!(this_present_stylesheetURL && that_present_stylesheetURL)) {
                return false;
            }
            if (!this.stylesheetURL.equals(typedThat.stylesheetURL)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash for every instance stays consistent with equals whatever the field
        // values.
        return 0;
    }

    public static final TStruct STRUCT_DESC = new TStruct("Featurette");

    public static final TField PUBLIC_URL_FIELD_DESC = new TField("publicURL", TType.STRING, (short) 1);
    /**
     * The STRUCT descriptors for ids 2 and 4 match the TType.STRUCT checks in read.
     */
    public static final TField CONTENT_FIELD_DESC = new TField("content", TType.STRUCT, (short) 2);
    public static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short) 3);
    public static final TField HEADER_FIELD_DESC = new TField("header", TType.STRUCT, (short) 4);
    public static final TField STYLESHEET_URL_FIELD_DESC = new TField("stylesheetURL", TType.STRING, (short) 5);

}
