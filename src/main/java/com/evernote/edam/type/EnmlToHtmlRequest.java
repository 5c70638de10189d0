/*
 * Bundles a location struct, a two-level string map, a flat string map and an optional content
 * string, and converts them to and from a Thrift protocol stream. The first three fields are
 * required. validate runs at the end of read and at the start of write and rejects an instance
 * missing any of them, while the content string may be absent. The outer map is encoded as a
 * Thrift map from string keys to inner string-to-string maps. The location is read, written and
 * copied by EnmlLocation's own methods. Every field counts as present when it is non-null, so no
 * flag array is needed.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Map;

public class EnmlToHtmlRequest implements TBase<EnmlToHtmlRequest>   {
  public static final TStruct STRUCT_DESC = new TStruct("EnmlToHtmlRequest");
  /**
   * Wire type STRUCT is what read checks before handing the stream to EnmlLocation.read.
   */
  public static final TField ENML_LOCATION_FIELD_DESC = new TField("enmlLocation", TType.STRUCT, (short)1);
  /**
   * The field header carries only MAP; key and value element types go in the map header written by
   * write.
   */
  public static final TField MEDIA_ATTRIBUTES_FIELD_DESC = new TField("mediaAttributes", TType.MAP, (short)2);
  public static final TField DEFAULT_MEDIA_ATTRIBUTES_FIELD_DESC = new TField("defaultMediaAttributes", TType.MAP, (short)3);
  public static final TField ENML_CONTENT_FIELD_DESC = new TField("enmlContent", TType.STRING, (short)4);
  private EnmlLocation enmlLocation;
  /**
   * Outer keys are strings, and each value is its own string-to-string attribute map.
   */
  private Map<String,Map<String,String>> mediaAttributes;
  private Map<String,String> defaultMediaAttributes;
  private String enmlContent;

  public EnmlToHtmlRequest() {
  }

  /**
   * Omits enmlContent, the only optional field, which stays null; the maps are stored as the
   * caller's references, so later changes the caller makes to them are visible here.
   */
  public EnmlToHtmlRequest(
    EnmlLocation enmlLocation,
    Map<String,Map<String,String>> mediaAttributes,
    Map<String,String> defaultMediaAttributes)
  {
    this();
    this.enmlLocation = enmlLocation;
    this.mediaAttributes = mediaAttributes;
    this.defaultMediaAttributes = defaultMediaAttributes;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public EnmlToHtmlRequest(EnmlToHtmlRequest other) {
    // Uses EnmlLocation's copy constructor, so the nested struct is a separate object.
    if (other.isSetEnmlLocation()) {
      this.enmlLocation = new EnmlLocation(other.enmlLocation);
    }
    if (other.isSetMediaAttributes()) {
      // Rebuilds the outer map and every inner map as new HashMaps, so adding or removing entries
      // on either request leaves the other untouched; key and value strings are shared because
      // they are immutable.
      Map<String,Map<String,String>> __this__mediaAttributes = new HashMap<String,Map<String,String>>();
      for (Map.Entry<String, Map<String,String>> other_element : other.mediaAttributes.entrySet()) {

        String other_element_key = other_element.getKey();
        Map<String,String> other_element_value = other_element.getValue();

        String __this__mediaAttributes_copy_key = other_element_key;

        Map<String,String> __this__mediaAttributes_copy_value = new HashMap<String,String>();
        for (Map.Entry<String, String> other_element_value_element : other_element_value.entrySet()) {

          String other_element_value_element_key = other_element_value_element.getKey();
          String other_element_value_element_value = other_element_value_element.getValue();

          String __this__mediaAttributes_copy_value_copy_key = other_element_value_element_key;

          String __this__mediaAttributes_copy_value_copy_value = other_element_value_element_value;

          __this__mediaAttributes_copy_value.put(__this__mediaAttributes_copy_value_copy_key, __this__mediaAttributes_copy_value_copy_value);
        }

        __this__mediaAttributes.put(__this__mediaAttributes_copy_key, __this__mediaAttributes_copy_value);
      }
      // Assigned only after the full copy is built, so the field is never seen half-filled by this
      // constructor.
      this.mediaAttributes = __this__mediaAttributes;
    }
    if (other.isSetDefaultMediaAttributes()) {
      Map<String,String> __this__defaultMediaAttributes = new HashMap<String,String>();
      for (Map.Entry<String, String> other_element : other.defaultMediaAttributes.entrySet()) {

        String other_element_key = other_element.getKey();
        String other_element_value = other_element.getValue();

        String __this__defaultMediaAttributes_copy_key = other_element_key;

        String __this__defaultMediaAttributes_copy_value = other_element_value;

        __this__defaultMediaAttributes.put(__this__defaultMediaAttributes_copy_key, __this__defaultMediaAttributes_copy_value);
      }
      this.defaultMediaAttributes = __this__defaultMediaAttributes;
    }
    if (other.isSetEnmlContent()) {
      this.enmlContent = other.enmlContent;
    }
  }

  public EnmlLocation getEnmlLocation() {
    return this.enmlLocation;
  }

  public void setEnmlLocation(EnmlLocation enmlLocation) {
    this.enmlLocation = enmlLocation;
  }

  // Returns true if field enmlLocation is set (has been asigned a value) and false otherwise
  public boolean isSetEnmlLocation() {
    return this.enmlLocation != null;
  }

  public void setEnmlLocationIsSet(boolean value) {
    if (!value) {
      this.enmlLocation = null;
    }
  }

  /**
   * Creates the map on first use, so one call on a fresh object is enough for isSetMediaAttributes
   * to return true.
   */
  public void putToMediaAttributes(String key, Map<String,String> val) {
    if (this.mediaAttributes == null) {
      this.mediaAttributes = new HashMap<String,Map<String,String>>();
    }
    this.mediaAttributes.put(key, val);
  }

  public Map<String,Map<String,String>> getMediaAttributes() {
    return this.mediaAttributes;
  }

  /**
   * Passing null unsets the field, and write will then fail validate.
   */
  public void setMediaAttributes(Map<String,Map<String,String>> mediaAttributes) {
    this.mediaAttributes = mediaAttributes;
  }

  // Returns true if field mediaAttributes is set (has been asigned a value) and false otherwise
  public boolean isSetMediaAttributes() {
    return this.mediaAttributes != null;
  }

  public void setMediaAttributesIsSet(boolean value) {
    if (!value) {
      this.mediaAttributes = null;
    }
  }

  /**
   * Lazily creates the map as putToMediaAttributes does; an existing key is overwritten.
   */
  public void putToDefaultMediaAttributes(String key, String val) {
    if (this.defaultMediaAttributes == null) {
      this.defaultMediaAttributes = new HashMap<String,String>();
    }
    this.defaultMediaAttributes.put(key, val);
  }

  public Map<String,String> getDefaultMediaAttributes() {
    return this.defaultMediaAttributes;
  }

  public void setDefaultMediaAttributes(Map<String,String> defaultMediaAttributes) {
    this.defaultMediaAttributes = defaultMediaAttributes;
  }

  // Returns true if field defaultMediaAttributes is set (has been asigned a value) and false otherwise
  public boolean isSetDefaultMediaAttributes() {
    return this.defaultMediaAttributes != null;
  }

  public void setDefaultMediaAttributesIsSet(boolean value) {
    if (!value) {
      this.defaultMediaAttributes = null;
    }
  }

  public String getEnmlContent() {
    return this.enmlContent;
  }

  public void setEnmlContent(String enmlContent) {
    this.enmlContent = enmlContent;
  }

  // Returns true if field enmlContent is set (has been asigned a value) and false otherwise
  public boolean isSetEnmlContent() {
    return this.enmlContent != null;
  }

  /**
   * true is a no-op; false drops the content, which is allowed since the field is optional.
   */
  public void setEnmlContentIsSet(boolean value) {
    if (!value) {
      this.enmlContent = null;
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof EnmlToHtmlRequest))
      return false;
    if (this == o)
      return true;
    EnmlToHtmlRequest that = (EnmlToHtmlRequest)o;

    boolean this_present_enmlLocation = true && this.isSetEnmlLocation();
    boolean that_present_enmlLocation = true && that.isSetEnmlLocation();
    // Presence must match on both sides before values are compared; an unset field on both sides
    // counts as equal.
    if (this_present_enmlLocation || that_present_enmlLocation) {
      if (!(this_present_enmlLocation && that_present_enmlLocation))
        return false;
      // Delegates to EnmlLocation.equals, which compares bucket and path.
      if (!this.enmlLocation.equals(that.enmlLocation))
        return false;
    }

    boolean this_present_mediaAttributes = true && this.isSetMediaAttributes();
    boolean that_present_mediaAttributes = true && that.isSetMediaAttributes();
    if (this_present_mediaAttributes || that_present_mediaAttributes) {
      if (!(this_present_mediaAttributes && that_present_mediaAttributes))
        return false;
      // Map.equals compares entry sets, and inner maps are compared by their own equals, so
      // iteration order never matters.
      if (!this.mediaAttributes.equals(that.mediaAttributes))
        return false;
    }

    boolean this_present_defaultMediaAttributes = true && this.isSetDefaultMediaAttributes();
    boolean that_present_defaultMediaAttributes = true && that.isSetDefaultMediaAttributes();
    if (this_present_defaultMediaAttributes || that_present_defaultMediaAttributes) {
      if (!(this_present_defaultMediaAttributes && that_present_defaultMediaAttributes))
        return false;
      if (!this.defaultMediaAttributes.equals(that.defaultMediaAttributes))
        return false;
    }

    boolean this_present_enmlContent = true && this.isSetEnmlContent();
    boolean that_present_enmlContent = true && that.isSetEnmlContent();
    if (this_present_enmlContent || that_present_enmlContent) {
      if (!(this_present_enmlContent && that_present_enmlContent))
        return false;
      if (!this.enmlContent.equals(that.enmlContent))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Constant for all instances, consistent with equals.
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) { 
        break;
      }
      switch (__field.id)
      {
        case 1:
          if (__field.type == TType.STRUCT) {
            // A fresh EnmlLocation reads its own struct and runs its own validate, so a nested
            // struct missing bucket or path throws before this loop continues.
            this.enmlLocation = new EnmlLocation();
            this.enmlLocation.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == TType.MAP) {
            {
              TMap _map21 = iprot.readMapBegin();
              // Capacity is twice the entry count: for 3 entries it requests 6, which HashMap
              // rounds up to 8 with a resize threshold of 6, so all 3 fit without rehashing.
              this.mediaAttributes = new HashMap<String,Map<String,String>>(2*_map21.size);
              // Each outer entry on the wire is a key string followed by a complete nested map.
              for (int _i22 = 0; _i22 < _map21.size; ++_i22)
              {
                String _key23;
                Map<String,String> _val24;
                _key23 = iprot.readString();
                {
                  TMap _map25 = iprot.readMapBegin();
                  _val24 = new HashMap<String,String>(2*_map25.size);
                  for (int _i26 = 0; _i26 < _map25.size; ++_i26)
                  {
                    String _key27;
                    String _val28;
                    _key27 = iprot.readString();
                    _val28 = iprot.readString();
                    // If a key repeats within one inner map, the later value replaces the earlier.
                    _val24.put(_key27, _val28);
                  }
                  iprot.readMapEnd();
                }
                // A repeated outer key likewise replaces the earlier inner map.
                this.mediaAttributes.put(_key23, _val24);
              }
              // Closes the outer map only after every inner map has been read and closed.
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          if (__field.type == TType.MAP) {
            {
              TMap _map29 = iprot.readMapBegin();
              // Same sizing as the outer map above.
              this.defaultMediaAttributes = new HashMap<String,String>(2*_map29.size);
              for (int _i30 = 0; _i30 < _map29.size; ++_i30)
              {
                String _key31;
                String _val32;
                _key31 = iprot.readString();
                _val32 = iprot.readString();
                this.defaultMediaAttributes.put(_key31, _val32);
              }
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 4:
          if (__field.type == TType.STRING) {
            // Optional field; it is left null when absent, and validate does not check it.
            this.enmlContent = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        // Unknown ids are skipped so that extra fields do not stop parsing.
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

    // Fails if location or either map was missing or arrived with a wrong wire type and was
    // skipped.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    // After this check the null tests for the first three fields always pass; only enmlContent can
    // be skipped.
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (this.enmlLocation != null) {
      oprot.writeFieldBegin(ENML_LOCATION_FIELD_DESC);
      this.enmlLocation.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.mediaAttributes != null) {
      oprot.writeFieldBegin(MEDIA_ATTRIBUTES_FIELD_DESC);
      {
        // The header announces element types and the entry count, and read loops exactly that many
        // times, so the count must match the entries written below.
        oprot.writeMapBegin(new TMap(TType.STRING, TType.MAP, this.mediaAttributes.size()));
        for (Map.Entry<String, Map<String,String>> _iter33 : this.mediaAttributes.entrySet())        {
          oprot.writeString(_iter33.getKey());
          {
            // Each inner map gets its own header with its own count before its entries.
            oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, _iter33.getValue().size()));
            for (Map.Entry<String, String> _iter34 : _iter33.getValue().entrySet())            {
              oprot.writeString(_iter34.getKey());
              oprot.writeString(_iter34.getValue());
            }
            oprot.writeMapEnd();
          }
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    if (this.defaultMediaAttributes != null) {
      oprot.writeFieldBegin(DEFAULT_MEDIA_ATTRIBUTES_FIELD_DESC);
      {
        oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.defaultMediaAttributes.size()));
        for (Map.Entry<String, String> _iter35 : this.defaultMediaAttributes.entrySet())        {
          oprot.writeString(_iter35.getKey());
          oprot.writeString(_iter35.getValue());
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    // The only field that may be omitted from the output.
    if (isSetEnmlContent()) {
      oprot.writeFieldBegin(ENML_CONTENT_FIELD_DESC);
      oprot.writeString(this.enmlContent);
      oprot.writeFieldEnd();
    }
    // Marks the end of the fields so that read's loop stops here.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * enmlContent is not checked, and empty maps pass, since presence is only non-null.
   */
  public void validate() throws TException {
    // check for required fields
    if (!isSetEnmlLocation()) {
      throw new TProtocolException("Required field 'enmlLocation' is unset! Struct:" + toString());
    }
    if (!isSetMediaAttributes()) {
      throw new TProtocolException("Required field 'mediaAttributes' is unset! Struct:" + toString());
    }
    if (!isSetDefaultMediaAttributes()) {
      throw new TProtocolException("Required field 'defaultMediaAttributes' is unset! Struct:" + toString());
    }
  }

}
