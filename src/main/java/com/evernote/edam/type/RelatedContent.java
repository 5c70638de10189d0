/*
 * Holds one related-content item and moves it through a Thrift protocol, where every member is
 * optional. Object fields use null to mean absent, while the primitive date keeps a separate
 * presence flag in __isset_vector. The setters, isSet checks, equals and write all rely on that
 * presence rule, so write sends only present fields and equals treats present-versus-absent as
 * unequal. read fills fields from a stream and leaves any field missing from the stream untouched,
 * so it should be called on a fresh instance. The copy constructor gives the copy its own lists
 * and nested structs.
 */
package com.evernote.edam.type;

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

/**
 * An item related to a note, such as a news article or a profile.
 */
public class RelatedContent implements TBase<RelatedContent> {
  /**
   * These descriptors fix each member's wire id and type for write. read matches the same ids and
   * types by hand in its switch, so any change here must be repeated there.
   */
  public static final TStruct STRUCT_DESC = new TStruct("RelatedContent");

  public static final TField CONTENT_ID_FIELD_DESC = new TField("contentId", TType.STRING, (short) 1);
  public static final TField TITLE_FIELD_DESC = new TField("title", TType.STRING, (short) 2);
  public static final TField URL_FIELD_DESC = new TField("url", TType.STRING, (short) 3);
  public static final TField SOURCE_ID_FIELD_DESC = new TField("sourceId", TType.STRING, (short) 4);
  public static final TField SOURCE_URL_FIELD_DESC = new TField("sourceUrl", TType.STRING, (short) 5);
  public static final TField SOURCE_FAVICON_URL_FIELD_DESC = new TField("sourceFaviconUrl", TType.STRING, (short) 6);
  public static final TField SOURCE_NAME_FIELD_DESC = new TField("sourceName", TType.STRING, (short) 7);
  public static final TField DATE_FIELD_DESC = new TField("date", TType.I64, (short) 8);
  public static final TField TEASER_FIELD_DESC = new TField("teaser", TType.STRING, (short) 9);
  public static final TField THUMBNAILS_FIELD_DESC = new TField("thumbnails", TType.LIST, (short) 10);
  public static final TField CONTENT_TYPE_FIELD_DESC = new TField("contentType", TType.I32, (short) 11);
  public static final TField ACCESS_TYPE_FIELD_DESC = new TField("accessType", TType.I32, (short) 12);
  public static final TField VISIBLE_URL_FIELD_DESC = new TField("visibleUrl", TType.STRING, (short) 13);
  public static final TField CLIP_URL_FIELD_DESC = new TField("clipUrl", TType.STRING, (short) 14);
  public static final TField CONTACT_FIELD_DESC = new TField("contact", TType.STRUCT, (short) 15);
  public static final TField AUTHORS_FIELD_DESC = new TField("authors", TType.LIST, (short) 16);

  /**
   * Object fields have no separate flag; a null value is what makes them absent.
   */
  private String contentId;
  private String title;
  private String url;
  private String sourceId;
  private String sourceUrl;
  private String sourceFaviconUrl;
  private String sourceName;
  /**
   * Primitive, so it cannot be null, and 0 may be either a real value or the default; whether it
   * is set lives in __isset_vector instead.
   */
  private long date;
  private String teaser;
  /**
   * Elements are nested structs. The copy constructor copies each one, while setThumbnails stores
   * the caller's list itself.
   */
  private List<RelatedContentImage> thumbnails;
  /**
   * Stored as enum constants but sent as their getValue integers. A number read from the wire
   * becomes whatever findByValue returns for it, and a null result leaves the field absent.
   */
  private RelatedContentType contentType;
  private RelatedContentAccess accessType;
  private String visibleUrl;
  private String clipUrl;
  private Contact contact;
  private List<String> authors;

  // isset id assignments
  private static final int __DATE_ISSET_ID = 0;
  /**
   * Holds one presence flag per primitive field. Only date needs one, at index __DATE_ISSET_ID
   * (0), so the array has length 1.
   */
  private boolean[] __isset_vector = new boolean[1];

  /**
   * Starts with every field absent: object fields are null and the date flag is false.
   */
  public RelatedContent() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public RelatedContent(RelatedContent other) {
    // Copies the presence flags first so that the date copied unconditionally below keeps its set
    // or unset state. A null other throws NullPointerException here.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Strings and enum constants cannot change, so they are shared rather than copied.
    if (other.isSetContentId()) {
      this.contentId = other.contentId;
    }
    if (other.isSetTitle()) {
      this.title = other.title;
    }
    if (other.isSetUrl()) {
      this.url = other.url;
    }
    if (other.isSetSourceId()) {
      this.sourceId = other.sourceId;
    }
    if (other.isSetSourceUrl()) {
      this.sourceUrl = other.sourceUrl;
    }
    if (other.isSetSourceFaviconUrl()) {
      this.sourceFaviconUrl = other.sourceFaviconUrl;
    }
    if (other.isSetSourceName()) {
      this.sourceName = other.sourceName;
    }
    // Copied even when unset, so the raw number carries over along with the flag copied above.
    this.date = other.date;
    if (other.isSetTeaser()) {
      this.teaser = other.teaser;
    }
    if (other.isSetThumbnails()) {
      // Builds a new list and copies each image with its copy constructor, so edits to either
      // object's thumbnails do not reach the other.
      List<RelatedContentImage> __this__thumbnails = new ArrayList<RelatedContentImage>();
      for (RelatedContentImage other_element : other.thumbnails) {
        __this__thumbnails.add(new RelatedContentImage(other_element));
      }
      this.thumbnails = __this__thumbnails;
    }
    if (other.isSetContentType()) {
      this.contentType = other.contentType;
    }
    if (other.isSetAccessType()) {
      this.accessType = other.accessType;
    }
    if (other.isSetVisibleUrl()) {
      this.visibleUrl = other.visibleUrl;
    }
    if (other.isSetClipUrl()) {
      this.clipUrl = other.clipUrl;
    }
    if (other.isSetContact()) {
      // The nested contact gets its own copy through Contact's copy constructor.
      this.contact = new Contact(other.contact);
    }
    if (other.isSetAuthors()) {
      // Makes a new list holding the same author strings; sharing the strings is harmless because
      // they cannot change.
      this.authors = new ArrayList<String>(other.authors);
    }
  }

  public String getContentId() {
    return this.contentId;
  }

  /**
   * Stores the given reference as is. Passing null makes the field absent, which is how
   * isSetContentId and every other object-field check decides presence.
   */
  public void setContentId(String contentId) {
    this.contentId = contentId;
  }

  /** Returns true if field contentId is set (has been assigned a value) and false otherwise */
  public boolean isSetContentId() {
    return this.contentId != null;
  }

  /**
   * Only false has an effect, and it clears the value. True does nothing, because an object field
   * counts as set only while it holds a non-null value; the same holds for every object-field
   * setXIsSet below.
   */
  public void setContentIdIsSet(boolean value) {
    if (!value) {
      this.contentId = null;
    }
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /** Returns true if field title is set (has been assigned a value) and false otherwise */
  public boolean isSetTitle() {
    return this.title != null;
  }

  public void setTitleIsSet(boolean value) {
    if (!value) {
      this.title = null;
    }
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /** Returns true if field url is set (has been assigned a value) and false otherwise */
  public boolean isSetUrl() {
    return this.url != null;
  }

  public void setUrlIsSet(boolean value) {
    if (!value) {
      this.url = null;
    }
  }

  public String getSourceId() {
    return this.sourceId;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  /** Returns true if field sourceId is set (has been assigned a value) and false otherwise */
  public boolean isSetSourceId() {
    return this.sourceId != null;
  }

  public void setSourceIdIsSet(boolean value) {
    if (!value) {
      this.sourceId = null;
    }
  }

  public String getSourceUrl() {
    return this.sourceUrl;
  }

  public void setSourceUrl(String sourceUrl) {
    this.sourceUrl = sourceUrl;
  }

  /** Returns true if field sourceUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetSourceUrl() {
    return this.sourceUrl != null;
  }

  public void setSourceUrlIsSet(boolean value) {
    if (!value) {
      this.sourceUrl = null;
    }
  }

  public String getSourceFaviconUrl() {
    return this.sourceFaviconUrl;
  }

  public void setSourceFaviconUrl(String sourceFaviconUrl) {
    this.sourceFaviconUrl = sourceFaviconUrl;
  }

  /** Returns true if field sourceFaviconUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetSourceFaviconUrl() {
    return this.sourceFaviconUrl != null;
  }

  public void setSourceFaviconUrlIsSet(boolean value) {
    if (!value) {
      this.sourceFaviconUrl = null;
    }
  }

  public String getSourceName() {
    return this.sourceName;
  }

  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }

  /** Returns true if field sourceName is set (has been assigned a value) and false otherwise */
  public boolean isSetSourceName() {
    return this.sourceName != null;
  }

  public void setSourceNameIsSet(boolean value) {
    if (!value) {
      this.sourceName = null;
    }
  }

  /**
   * Returns the stored number whether or not it is set; use isSetDate to tell an absent date from
   * a real 0.
   */
  public long getDate() {
    return this.date;
  }

  /**
   * Unlike the object setters, this also raises the presence flag, so even a date of 0 counts as
   * set and gets written.
   */
  public void setDate(long date) {
    this.date = date;
    setDateIsSet(true);
  }

  /** Returns true if field date is set (has been assigned a value) and false otherwise */
  public boolean isSetDate() {
    return __isset_vector[__DATE_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored number in place, so getDate still returns it while
   * isSetDate, equals and write treat the date as absent.
   */
  public void setDateIsSet(boolean value) {
    __isset_vector[__DATE_ISSET_ID] = value;
  }

  public String getTeaser() {
    return this.teaser;
  }

  public void setTeaser(String teaser) {
    this.teaser = teaser;
  }

  /** Returns true if field teaser is set (has been assigned a value) and false otherwise */
  public boolean isSetTeaser() {
    return this.teaser != null;
  }

  public void setTeaserIsSet(boolean value) {
    if (!value) {
      this.teaser = null;
    }
  }

  public List<RelatedContentImage> getThumbnails() {
    return this.thumbnails;
  }

  /**
   * Keeps the caller's list itself, so later changes to that list show up in this object and in
   * what write sends.
   */
  public void setThumbnails(List<RelatedContentImage> thumbnails) {
    this.thumbnails = thumbnails;
  }

  /** Returns true if field thumbnails is set (has been assigned a value) and false otherwise */
  public boolean isSetThumbnails() {
    return this.thumbnails != null;
  }

  public void setThumbnailsIsSet(boolean value) {
    if (!value) {
      this.thumbnails = null;
    }
  }

  public RelatedContentType getContentType() {
    return this.contentType;
  }

  public void setContentType(RelatedContentType contentType) {
    this.contentType = contentType;
  }

  /** Returns true if field contentType is set (has been assigned a value) and false otherwise */
  public boolean isSetContentType() {
    // Presence is simply non-null, so a wire number that findByValue could not map looks the same
    // here as a value that was never sent.
    return this.contentType != null;
  }

  public void setContentTypeIsSet(boolean value) {
    if (!value) {
      this.contentType = null;
    }
  }

  public RelatedContentAccess getAccessType() {
    return this.accessType;
  }

  public void setAccessType(RelatedContentAccess accessType) {
    this.accessType = accessType;
  }

  /** Returns true if field accessType is set (has been assigned a value) and false otherwise */
  public boolean isSetAccessType() {
    return this.accessType != null;
  }

  public void setAccessTypeIsSet(boolean value) {
    if (!value) {
      this.accessType = null;
    }
  }

  public String getVisibleUrl() {
    return this.visibleUrl;
  }

  public void setVisibleUrl(String visibleUrl) {
    this.visibleUrl = visibleUrl;
  }

  /** Returns true if field visibleUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetVisibleUrl() {
    return this.visibleUrl != null;
  }

  public void setVisibleUrlIsSet(boolean value) {
    if (!value) {
      this.visibleUrl = null;
    }
  }

  public String getClipUrl() {
    return this.clipUrl;
  }

  public void setClipUrl(String clipUrl) {
    this.clipUrl = clipUrl;
  }

  /** Returns true if field clipUrl is set (has been assigned a value) and false otherwise */
  public boolean isSetClipUrl() {
    return this.clipUrl != null;
  }

  public void setClipUrlIsSet(boolean value) {
    if (!value) {
      this.clipUrl = null;
    }
  }

  public Contact getContact() {
    return this.contact;
  }

  /**
   * Stores the given contact object itself; only the copy constructor makes a separate copy.
   */
  public void setContact(Contact contact) {
    this.contact = contact;
  }

  /** Returns true if field contact is set (has been assigned a value) and false otherwise */
  public boolean isSetContact() {
    return this.contact != null;
  }

  public void setContactIsSet(boolean value) {
    if (!value) {
      this.contact = null;
    }
  }

  public List<String> getAuthors() {
    return this.authors;
  }

  /**
   * Stores the caller's list without copying, as setThumbnails does.
   */
  public void setAuthors(List<String> authors) {
    this.authors = authors;
  }

  /** Returns true if field authors is set (has been assigned a value) and false otherwise */
  public boolean isSetAuthors() {
    return this.authors != null;
  }

  public void setAuthorsIsSet(boolean value) {
    if (!value) {
      this.authors = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    // Only RelatedContent instances reach the typed overload; null and every other type compare
    // unequal.
    if (that == null)
      return false;
    if (that instanceof RelatedContent)
      return this.equals((RelatedContent) that);
    return false;
  }

  /**
   * Compares field by field in id order. A field absent on both sides is skipped, a field present
   * on only one side makes the objects unequal, and a field present on both compares by value.
   */
  public boolean equals(RelatedContent that) {
    if (that == null)
      return false;

    boolean this_present_contentId = this.isSetContentId();
    boolean that_present_contentId = that.isSetContentId();
    if (this_present_contentId || that_present_contentId) {
      if (!(this_present_contentId && that_present_contentId))
        return false;
      // Reached only when both sides are present, so contentId is non-null and the call cannot
      // throw; the same holds for every value comparison below.
      if (!this.contentId.equals(that.contentId))
        return false;
    }

    boolean this_present_title = this.isSetTitle();
    boolean that_present_title = that.isSetTitle();
    if (this_present_title || that_present_title) {
      if (!(this_present_title && that_present_title))
        return false;
      if (!this.title.equals(that.title))
        return false;
    }

    boolean this_present_url = this.isSetUrl();
    boolean that_present_url = that.isSetUrl();
    if (this_present_url || that_present_url) {
      if (!(this_present_url && that_present_url))
        return false;
      if (!this.url.equals(that.url))
        return false;
    }

    boolean this_present_sourceId = this.isSetSourceId();
    boolean that_present_sourceId = that.isSetSourceId();
    if (this_present_sourceId || that_present_sourceId) {
      if (!(this_present_sourceId && that_present_sourceId))
        return false;
      if (!this.sourceId.equals(that.sourceId))
        return false;
    }

    boolean this_present_sourceUrl = this.isSetSourceUrl();
    boolean that_present_sourceUrl = that.isSetSourceUrl();
    if (this_present_sourceUrl || that_present_sourceUrl) {
      if (!(this_present_sourceUrl && that_present_sourceUrl))
        return false;
      if (!this.sourceUrl.equals(that.sourceUrl))
        return false;
    }

    boolean this_present_sourceFaviconUrl = this.isSetSourceFaviconUrl();
    boolean that_present_sourceFaviconUrl = that.isSetSourceFaviconUrl();
    if (this_present_sourceFaviconUrl || that_present_sourceFaviconUrl) {
      if (!(this_present_sourceFaviconUrl && that_present_sourceFaviconUrl))
        return false;
      if (!this.sourceFaviconUrl.equals(that.sourceFaviconUrl))
        return false;
    }

    boolean this_present_sourceName = this.isSetSourceName();
    boolean that_present_sourceName = that.isSetSourceName();
    if (this_present_sourceName || that_present_sourceName) {
      if (!(this_present_sourceName && that_present_sourceName))
        return false;
      if (!this.sourceName.equals(that.sourceName))
        return false;
    }

    // Presence flags are compared before values. For example, two objects with date unset but
    // stored numbers 5 and 9 still count as equal, because the value check is never reached.
    boolean this_present_date = this.isSetDate();
    boolean that_present_date = that.isSetDate();
    if (this_present_date || that_present_date) {
      if (!(this_present_date && that_present_date))
        return false;
      if (this.date != that.date)
        return false;
    }

    boolean this_present_teaser = this.isSetTeaser();
    boolean that_present_teaser = that.isSetTeaser();
    if (this_present_teaser || that_present_teaser) {
      if (!(this_present_teaser && that_present_teaser))
        return false;
      if (!this.teaser.equals(that.teaser))
        return false;
    }

    boolean this_present_thumbnails = this.isSetThumbnails();
    boolean that_present_thumbnails = that.isSetThumbnails();
    if (this_present_thumbnails || that_present_thumbnails) {
      if (!(this_present_thumbnails && that_present_thumbnails))
        return false;
      // List equality needs the same size and pairwise equal elements in the same order, using
      // RelatedContentImage's equals.
      if (!this.thumbnails.equals(that.thumbnails))
        return false;
    }

    boolean this_present_contentType = this.isSetContentType();
    boolean that_present_contentType = that.isSetContentType();
    if (this_present_contentType || that_present_contentType) {
      if (!(this_present_contentType && that_present_contentType))
        return false;
      // Enum constants compare by identity.
      if (!this.contentType.equals(that.contentType))
        return false;
    }

    boolean this_present_accessType = this.isSetAccessType();
    boolean that_present_accessType = that.isSetAccessType();
    if (this_present_accessType || that_present_accessType) {
      if (!(this_present_accessType && that_present_accessType))
        return false;
      if (!this.accessType.equals(that.accessType))
        return false;
    }

    boolean this_present_visibleUrl = this.isSetVisibleUrl();
    boolean that_present_visibleUrl = that.isSetVisibleUrl();
    if (this_present_visibleUrl || that_present_visibleUrl) {
      if (!(this_present_visibleUrl && that_present_visibleUrl))
        return false;
      if (!this.visibleUrl.equals(that.visibleUrl))
        return false;
    }

    boolean this_present_clipUrl = this.isSetClipUrl();
    boolean that_present_clipUrl = that.isSetClipUrl();
    if (this_present_clipUrl || that_present_clipUrl) {
      if (!(this_present_clipUrl && that_present_clipUrl))
        return false;
      if (!this.clipUrl.equals(that.clipUrl))
        return false;
    }

    boolean this_present_contact = this.isSetContact();
    boolean that_present_contact = that.isSetContact();
    if (this_present_contact || that_present_contact) {
      if (!(this_present_contact && that_present_contact))
        return false;
      // Delegates to Contact's equals for the nested struct.
      if (!this.contact.equals(that.contact))
        return false;
    }

    boolean this_present_authors = this.isSetAuthors();
    boolean that_present_authors = that.isSetAuthors();
    if (this_present_authors || that_present_authors) {
      if (!(this_present_authors && that_present_authors))
        return false;
      // Authors compare in order, so the same names in a different order make the objects unequal.
      if (!this.authors.equals(that.authors))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Gives every instance the same hash, so equal objects always share a hash code, as equals
    // requires.
    return 0;
  }

  /**
   * Reads field headers until the STOP marker and dispatches on each field id. A known id is
   * accepted only with its expected wire type, and unknown ids or mismatched types are skipped so
   * the stream stays aligned. Fields absent from the stream keep their current values, and a
   * repeated id overwrites the earlier value.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP header carries no id or payload, so the loop ends before the switch and
      // readStructEnd closes the struct.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // CONTENT_ID
          if (field.type == TType.STRING) {
            this.contentId = iprot.readString();
          } else { 
            // A known id with the wrong type is skipped as one whole value rather than read. This
            // makes the next readFieldBegin start at the following field.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // TITLE
          if (field.type == TType.STRING) {
            this.title = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // URL
          if (field.type == TType.STRING) {
            this.url = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // SOURCE_ID
          if (field.type == TType.STRING) {
            this.sourceId = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // SOURCE_URL
          if (field.type == TType.STRING) {
            this.sourceUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // SOURCE_FAVICON_URL
          if (field.type == TType.STRING) {
            this.sourceFaviconUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // SOURCE_NAME
          if (field.type == TType.STRING) {
            this.sourceName = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // DATE
          if (field.type == TType.I64) {
            this.date = iprot.readI64();
            // Raises the presence flag as setDate does; without it, a date read from the wire
            // would be treated as absent by write and equals.
            setDateIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // TEASER
          if (field.type == TType.STRING) {
            this.teaser = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // THUMBNAILS
          if (field.type == TType.LIST) {
            // The list header gives the element count, which also sizes the ArrayList. For
            // example, a header of size 3 means three RelatedContentImage reads happen before
            // readListEnd.
            TList _list40 = iprot.readListBegin();
            List<RelatedContentImage> _c40 = new ArrayList<RelatedContentImage>(_list40.size);
            for (int _i40 = 0; _i40 < _list40.size; ++_i40) {
              RelatedContentImage _s41 = new RelatedContentImage();
              _s41.read(iprot);
              RelatedContentImage _e40 = _s41;
              _c40.add(_e40);
            }
            iprot.readListEnd();
            // Assigned only after the whole list has been read, so an exception partway through
            // leaves the previous thumbnails in place.
            this.thumbnails = _c40;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // CONTENT_TYPE
          if (field.type == TType.I32) {
            // The stored value is whatever RelatedContentType.findByValue returns for the number.
            // If that is null, the field becomes absent and write will omit it.
            this.contentType = RelatedContentType.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12: // ACCESS_TYPE
          if (field.type == TType.I32) {
            this.accessType = RelatedContentAccess.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 13: // VISIBLE_URL
          if (field.type == TType.STRING) {
            this.visibleUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 14: // CLIP_URL
          if (field.type == TType.STRING) {
            this.clipUrl = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 15: // CONTACT
          if (field.type == TType.STRUCT) {
            // The contact is read fully into a new object before it replaces the current one, so a
            // failed read leaves the old contact.
            Contact _s42 = new Contact();
            _s42.read(iprot);
            this.contact = _s42;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 16: // AUTHORS
          if (field.type == TType.LIST) {
            // Reads exactly as many strings as the header declares, then closes the list before
            // the field is assigned.
            TList _list43 = iprot.readListBegin();
            List<String> _c43 = new ArrayList<String>(_list43.size);
            for (int _i43 = 0; _i43 < _list43.size; ++_i43) {
              String _e43 = iprot.readString();
              _c43.add(_e43);
            }
            iprot.readListEnd();
            this.authors = _c43;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // An unknown id is skipped whole using its declared type, so extra fields in the stream
          // do not stop the read.
          TProtocolUtil.skip(iprot, field.type);
      }
      // Every branch, including the skips, ends with readFieldEnd, which keeps the protocol's
      // field framing balanced.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Writes only the present fields, in ascending id order from 1 to 16, then a STOP marker. No
   * field is required, so an empty object writes only the struct framing and STOP.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetContentId()) {
      oprot.writeFieldBegin(CONTENT_ID_FIELD_DESC);
      oprot.writeString(this.contentId);
      oprot.writeFieldEnd();
    }
    if (isSetTitle()) {
      oprot.writeFieldBegin(TITLE_FIELD_DESC);
      oprot.writeString(this.title);
      oprot.writeFieldEnd();
    }
    if (isSetUrl()) {
      oprot.writeFieldBegin(URL_FIELD_DESC);
      oprot.writeString(this.url);
      oprot.writeFieldEnd();
    }
    if (isSetSourceId()) {
      oprot.writeFieldBegin(SOURCE_ID_FIELD_DESC);
      oprot.writeString(this.sourceId);
      oprot.writeFieldEnd();
    }
    if (isSetSourceUrl()) {
      oprot.writeFieldBegin(SOURCE_URL_FIELD_DESC);
      oprot.writeString(this.sourceUrl);
      oprot.writeFieldEnd();
    }
    if (isSetSourceFaviconUrl()) {
      oprot.writeFieldBegin(SOURCE_FAVICON_URL_FIELD_DESC);
      oprot.writeString(this.sourceFaviconUrl);
      oprot.writeFieldEnd();
    }
    if (isSetSourceName()) {
      oprot.writeFieldBegin(SOURCE_NAME_FIELD_DESC);
      oprot.writeString(this.sourceName);
      oprot.writeFieldEnd();
    }
    // Checks the presence flag, not the value, so a set date of 0 is written and an unset one is
    // not.
    if (isSetDate()) {
      oprot.writeFieldBegin(DATE_FIELD_DESC);
      oprot.writeI64(this.date);
      oprot.writeFieldEnd();
    }
    if (isSetTeaser()) {
      oprot.writeFieldBegin(TEASER_FIELD_DESC);
      oprot.writeString(this.teaser);
      oprot.writeFieldEnd();
    }
    if (isSetThumbnails()) {
      oprot.writeFieldBegin(THUMBNAILS_FIELD_DESC);
      // The header records element type STRUCT and the current size, for example 2 for two images,
      // and then each image writes itself.
      oprot.writeListBegin(new TList(TType.STRUCT, this.thumbnails.size()));
      for (RelatedContentImage _e44 : this.thumbnails) {
        _e44.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetContentType()) {
      oprot.writeFieldBegin(CONTENT_TYPE_FIELD_DESC);
      // Sends the enum's integer value, the reverse of the findByValue lookup in read.
      oprot.writeI32(this.contentType.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetAccessType()) {
      oprot.writeFieldBegin(ACCESS_TYPE_FIELD_DESC);
      oprot.writeI32(this.accessType.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetVisibleUrl()) {
      oprot.writeFieldBegin(VISIBLE_URL_FIELD_DESC);
      oprot.writeString(this.visibleUrl);
      oprot.writeFieldEnd();
    }
    if (isSetClipUrl()) {
      oprot.writeFieldBegin(CLIP_URL_FIELD_DESC);
      oprot.writeString(this.clipUrl);
      oprot.writeFieldEnd();
    }
    if (isSetContact()) {
      oprot.writeFieldBegin(CONTACT_FIELD_DESC);
      this.contact.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetAuthors()) {
      oprot.writeFieldBegin(AUTHORS_FIELD_DESC);
      // The header gives element type STRING and the list size, and the strings are then written
      // one by one in list order.
      oprot.writeListBegin(new TList(TType.STRING, this.authors.size()));
      for (String _e45 : this.authors) {
        oprot.writeString(_e45);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    // STOP tells the reader's loop where this struct's fields end.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
