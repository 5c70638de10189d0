/*
 * Describes a home tile with a title, a subtitle, a featurette URL and an ordered list of Image
 * structs, serializable through a Thrift TProtocol. A field is present exactly when it is
 * non-null. write sends present fields with ids 1 to 4 and frames the images as a list of structs
 * that carries its size. read consumes fields until a stop marker and rebuilds the list by reading
 * that many Image elements. addToImages, the copy constructor and equals all work on the list
 * reference held in images, and the descriptors at the end supply ids and wire types to write.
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

public class HomeTile implements TBase<HomeTile> {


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


    private String subtitle;

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSetSubtitle() {
        return this.subtitle != null;
    }

    public void setSubtitleIsSet(boolean value) {
        if (!value) {
            this.subtitle = null;
        }
    }


    /**
     * Field 3; null means absent, while an empty list counts as present and is written as a list
     * of size zero.
     */
    private List<Image> images;

    /**
     * Returns the stored list itself, so changes made through it are seen by write and equals.
     */
    public List<Image> getImages() {
        return this.images;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to that list show up in this
     * tile.
     */
    public void setImages(List<Image> images) {
        this.images = images;
    }

    public boolean isSetImages() {
        return this.images != null;
    }

    /**
     * Only false acts, clearing the field; true does nothing.
     */
    public void setImagesIsSet(boolean value) {
        if (!value) {
            this.images = null;
        }
    }


    private String featuretteURL;

    public String getFeaturetteURL() {
        return this.featuretteURL;
    }

    public void setFeaturetteURL(String featuretteURL) {
        this.featuretteURL = featuretteURL;
    }

    public boolean isSetFeaturetteURL() {
        return this.featuretteURL != null;
    }

    public void setFeaturetteURLIsSet(boolean value) {
        if (!value) {
            this.featuretteURL = null;
        }
    }

    /**
     * Fields absent from the stream keep their prior values, so reusing an instance can mix old
     * and new data.
     */
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }

            // Each id is taken only with its expected wire type; mismatches and unknown ids are
            // skipped so reading stays aligned.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.title = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.subtitle = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.LIST) {
                        {
                            // The list header gives the element count, and the loop reads exactly
                            // that many Images. For example, a size of 3 makes three Image.read
                            // calls and yields a list of three in stream order.
                            TList list = iprot.readListBegin();
                            // Sizing the list from the count means it need not grow while filling,
                            // and the fresh list replaces any earlier one.
                            this.images = new ArrayList<Image>(list.size);
                            for (int i = 0; i < list.size; i++) {
                                Image image;
                                image = new Image();
                                image.read(iprot);
                                this.images.add(image);
                            }
                            // Closes the list before readFieldEnd closes the field.
                            iprot.readListEnd();
                        }
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.featuretteURL = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetTitle()) {
            oprot.writeFieldBegin(TITLE_FIELD_DESC);
            oprot.writeString(title);
            oprot.writeFieldEnd();
        }
        if (isSetSubtitle()) {
            oprot.writeFieldBegin(SUBTITLE_FIELD_DESC);
            oprot.writeString(subtitle);
            oprot.writeFieldEnd();
        }
        if (isSetImages()) {
            oprot.writeFieldBegin(IMAGES_FIELD_DESC);
            {
                // The header carries element type STRUCT and the current size so that a reader
                // knows how many Images follow.
                oprot.writeListBegin(new TList(TType.STRUCT, images.size()));
                for (Image image : images) {
                    image.write(oprot);
                }
                oprot.writeListEnd();
            }
            oprot.writeFieldEnd();
        }
        if (isSetFeaturetteURL()) {
            oprot.writeFieldBegin(FEATURETTE_URL_FIELD_DESC);
            oprot.writeString(featuretteURL);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the loop in read.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public HomeTile() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public HomeTile(HomeTile other) {
        if (other.isSetTitle()) {
            this.title = other.title;
        }
        if (other.isSetSubtitle()) {
            this.subtitle = other.subtitle;
        }
        if (other.isSetImages()) {
            // Each Image goes through its own copy constructor, so the new tile gets a separate
            // list of new Image objects in the same order.
            List<Image> copiedImages = new ArrayList<Image>();
            for (Image otherImage : other.images) {
                copiedImages.add(new Image(otherImage));
            }
            this.images = copiedImages;
        }
        if (other.isSetFeaturetteURL()) {
            this.featuretteURL = other.featuretteURL;
        }
    }

    public void addToImages(Image elem) {
        // Creates the list on first use, so adding to an absent field makes it present; one call
        // on a fresh tile yields a one-element list.
        if (this.images == null) {
            this.images = new ArrayList<Image>();
        }
        this.images.add(elem);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof HomeTile)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        HomeTile typedThat = (HomeTile) that;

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

        boolean this_present_subtitle = isSetSubtitle();
        boolean that_present_subtitle = typedThat.isSetSubtitle();
        if (this_present_subtitle || that_present_subtitle) {
            if (!(this_present_subtitle && that_present_subtitle)) {
                return false;
            }
            if (!this.subtitle.equals(typedThat.subtitle)) {
                return false;
            }
        }

        boolean this_present_images = isSetImages();
        boolean that_present_images = typedThat.isSetImages();
        if (this_present_images || that_present_images) {
            if (!(this_present_images && that_present_images)) {
                return false;
            }
            // List.equals compares size and then elements pairwise in order, so the same Images in
            // another order do not match.
            if (!this.images.equals(typedThat.images)) {
                return false;
            }
        }

        boolean this_present_featuretteURL = isSetFeaturetteURL();
        boolean that_present_featuretteURL = typedThat.isSetFeaturetteURL();
        if (this_present_featuretteURL || that_present_featuretteURL) {
            if (!(this_present_featuretteURL && that_present_featuretteURL)) {
                return false;
            }
            if (!this.featuretteURL.equals(typedThat.featuretteURL)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The hash is the same constant for every instance, which keeps it in line with equals.
        return 0;
    }

    public static final TStruct STRUCT_DESC = new TStruct("HomeTile");

    public static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short) 1);
    public static final TField SUBTITLE_FIELD_DESC = new TField("subtitle", TType.STRING, (short) 2);
    /**
     * Id 3 is declared as LIST, matching the type check in read.
     */
    public static final TField IMAGES_FIELD_DESC = new TField("images", TType.LIST, (short) 3);
    public static final TField FEATURETTE_URL_FIELD_DESC = new TField("featuretteURL", TType.STRING, (short) 4);

}
