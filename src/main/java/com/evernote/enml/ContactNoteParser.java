/*
 * Turns the ENML markup of a contact note into a ContactNoteInfo in two passes. A pull-parser pass
 * walks start tags, text and end tags and keeps one current ContactField. That field is opened by
 * an element whose style carries an "x-evernote:" type marker and is closed at the end tag of the
 * same depth. Boolean flags shared across events decide whether text goes to the field's context
 * or value, and whether en-media or a-tag attributes are read. A second loop then maps each kept
 * field by type onto the result, using the two list helpers so list fields stay null until their
 * first entry.
 */
package com.evernote.enml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import net.vrallev.android.cat.Cat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContactNoteParser {

    public static final String ENML_TAG_A = "a";
    public static final String ENML_TAG_EN_MEDIA = "en-media";
    public static final String ENML_TAG_ATTRIBUTE_STYLE = "style";
    public static final String ENML_TAG_A_ATTRIBUTE_HREF = "href";
    public static final String ENML_TAG_EN_MEDIA_ATTRIBUTE_TYPE = "type";
    public static final String ENML_TAG_EN_MEDIA_ATTRIBUTE_HASH = "hash";

    /**
     * Prefixes matched at the start of each trimmed style declaration; the text after the colon
     * names a field type or a section marker.
     */
    public static final String X_EVERNOTE = "x-evernote:";
    public static final String EVERNOTE_EDITABLE = "-evernote-editable:";

    /**
     * Marker values that follow "x-evernote:"; contact, contact-info-section, context and value
     * steer the parser's flags, while every other value, known here or not, opens a field of that
     * type.
     */
    public static final String X_EVERNOTE_CONTACT = "contact";
    public static final String X_EVERNOTE_CONTACT_INFO_SECTION = "contact-info-section";
    public static final String X_EVERNOTE_CONTEXT = "context";
    public static final String X_EVERNOTE_VALUE = "value";
    public static final String X_EVERNOTE_DISPLAY_AS = "display-as";
    public static final String X_EVERNOTE_JOB_TITLE = "contact-title";
    public static final String X_EVERNOTE_ORGANIZATION = "contact-org";
    public static final String X_EVERNOTE_URL = "contact-url";
    public static final String X_EVERNOTE_PROFILE_IMAGE = "profile-image";
    public static final String X_EVERNOTE_CARD_IMAGE = "card-image";
    public static final String X_EVERNOTE_EMAIL = "email";
    public static final String X_EVERNOTE_PHONE = "phone";
    public static final String X_EVERNOTE_ADDRESS = "address";
    public static final String X_EVERNOTE_TWITTER = "twitter";
    public static final String X_EVERNOTE_WEIBO = "weibo";
    public static final String X_EVERNOTE_LINKEDIN = "linkedin";
    public static final String X_EVERNOTE_FACEBOOK = "facebook";
    public static final String X_EVERNOTE_NOTE_BODY = "note-body";

    /**
     * Appends a label/text pair, creating the list when given null, and returns the list; the
     * caller must store the result back, because a newly created list is only reachable through
     * the return value.
     */
    public final ArrayList<ContactNoteField> addContactNoteFieldToNullableContactNoteFieldArray(ArrayList<ContactNoteField> values, String label, String value) {
        if (values == null) {
            values = new ArrayList<>();
        }

        ContactNoteField contactNoteField = new ContactNoteField();
        contactNoteField.label = label;
        contactNoteField.text = value;
        values.add(contactNoteField);
        return values;
    }

    /**
     * Same lazy-creation pattern for plain strings; duplicates are kept, so two twitter fields
     * with the same handle give two entries.
     */
    public final ArrayList<String> addStringToNullableStringArray(ArrayList<String> values, String value) {
        if (values == null) {
            values = new ArrayList<>();
        }

        values.add(value);
        return values;
    }

    /**
     * Throws XmlPullParserException on malformed input, so nothing is returned for a note that
     * fails part-way, even if some fields were already collected.
     */
    public ContactNoteInfo parseContactNoteENML(String enml) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(enml));

        // Fields that closed with a value or a media hash, in document order; the second pass
        // reads only this list.
        ArrayList<ContactField> contactFields = new ArrayList<ContactField>();

        // The loop starts at START_DOCUMENT and advances with next() at its bottom, so each event
        // is handled exactly once until END_DOCUMENT.
        int eventType = parser.getEventType();
        int depth;
        // isMediaXml and isAXml are set from the type of the field that opens; isValueXml and
        // isContextXml pick where later text goes and are reset whenever a field opens.
        boolean isMediaXml = false;
        boolean isContactXml = false;
        boolean isValueXml = false;
        boolean isContextXml = false;
        boolean isAXml = false;
        // At most one field is open at a time; a marker naming a different type replaces it
        // without adding the earlier one to contactFields.
        ContactField currentContactField = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {

            // Read before handling the event: a start tag and its matching end tag report the same
            // depth, which is how a field recognises its own end tag.
            depth = parser.getDepth();

            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                case XmlPullParser.END_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    int attributeCount = parser.getAttributeCount();

                    // en-media and a tags never reach the style branch, so a marker in their style
                    // attribute is ignored.
                    if (tagName.equals(ENML_TAG_EN_MEDIA)) {
                        // Only read inside a profile-image or card-image field; type and hash come
                        // from the attributes, and a later en-media in the same field overwrites
                        // them.
                        if (isMediaXml && currentContactField != null) {
                            for (int i = 0; i < attributeCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);

                                if (attributeName.equals(ENML_TAG_EN_MEDIA_ATTRIBUTE_TYPE)) {
                                    currentContactField.mediaType = attributeValue;
                                } else if (attributeName.equals(ENML_TAG_EN_MEDIA_ATTRIBUTE_HASH)) {
                                    currentContactField.mediaHash = attributeValue;
                                }
                            }
                        }
                    } else if (tagName.equals(ENML_TAG_A)) {
                        // For linkedin, facebook and url fields the value comes from the href of
                        // an a tag inside a value section rather than from text; a later a tag in
                        // that section overwrites it.
                        if (isValueXml && isAXml && currentContactField != null) {
                            for (int i = 0; i < attributeCount; i++) {
                                String attributeName = parser.getAttributeName(i);
                                String attributeValue = parser.getAttributeValue(i);

                                if (attributeName.equals(ENML_TAG_A_ATTRIBUTE_HREF)) {
                                    currentContactField.value = attributeValue;
                                    break;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < attributeCount; i++) {
                            String attributeName = parser.getAttributeName(i);

                            if (attributeName.equals(ENML_TAG_ATTRIBUTE_STYLE)) {
                                String attributeValue = parser.getAttributeValue(i);

                                // Declarations are split on semicolons with optional spaces, so
                                // "x-evernote: phone; -evernote-editable: tel" gives two entries,
                                // each trimmed below.
                                String[] styles = attributeValue.split("; *");

                                for (String style : styles) {
                                    style = style.trim();
                                    if (style.startsWith(X_EVERNOTE)) {
                                        // Exactly two tokens are required, so "x-evernote: phone"
                                        // yields "phone", while a value containing a further colon
                                        // is skipped.
                                        String[] tokens = style.split(":");
                                        if (tokens.length != 2) {
                                            continue;
                                        }

                                        String value = tokens[1].trim();
                                        // The contact marker only sets a flag and never opens a
                                        // field itself.
                                        if (value.equals(X_EVERNOTE_CONTACT)) {
                                            isContactXml = true;
                                        } else if (value.equals(X_EVERNOTE_CONTACT_INFO_SECTION)
                                                && isContactXml) {
                                            // section marker inside a contact, not a field
                                        } else if (value.equals(X_EVERNOTE_CONTEXT)) {
                                            // Context and value markers switch the text target
                                            // only while a field is open; without one they are
                                            // ignored.
                                            if (currentContactField != null) {
                                                isContextXml = true;
                                                isValueXml = false;
                                            }
                                        } else if (value.equals(X_EVERNOTE_VALUE)) {
                                            if (currentContactField != null) {
                                                isValueXml = true;
                                                isContextXml = false;
                                            }
                                        } else if (currentContactField == null
                                                || !currentContactField.type.equals(value)) {
                                            // Any other value opens a new field unless it repeats
                                            // the open field's type, in which case nested markup
                                            // of the same type feeds the same field. This includes
                                            // contact-info-section seen before the contact marker.
                                            // The field records this element's depth so its end
                                            // tag closes it.
                                            currentContactField = new ContactField();
                                            currentContactField.depth = depth;
                                            currentContactField.type = value;

                                            // These flags hold until the next field opens, so they
                                            // always describe the open field.
                                            isMediaXml = value.equals(X_EVERNOTE_PROFILE_IMAGE)
                                                    || value.equals(X_EVERNOTE_CARD_IMAGE);

                                            isAXml = value.equals(X_EVERNOTE_LINKEDIN)
                                                    || value.equals(X_EVERNOTE_FACEBOOK)
                                                    || value.equals(X_EVERNOTE_URL);

                                            isContextXml = false;
                                            isValueXml = false;
                                        }
                                    } else if (style.startsWith(EVERNOTE_EDITABLE)) {
                                        // Same two-token rule; the editable type is stored on the
                                        // open field, and in this parser only toString reads it
                                        // for the debug log.
                                        String[] tokens = style.split(":");
                                        if (tokens.length != 2) {
                                            continue;
                                        }

                                        String value = tokens[1].trim();
                                        if (currentContactField != null) {
                                            currentContactField.editableType = value;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;

                case XmlPullParser.TEXT:
                    // Whitespace-only text is skipped; other text is trimmed and, when the target
                    // already holds text, joined with a newline, e.g. "12 Main St" then
                    // "Springfield" become "12 Main St\nSpringfield".
                    if (!parser.isWhitespace()) {
                        String text = parser.getText().trim();
                        if (currentContactField != null) {
                            if (isContextXml) {
                                if (currentContactField.context != null) {
                                    currentContactField.context = currentContactField.context + "\n" + text;
                                } else {
                                    currentContactField.context = text;
                                }
                            } else if (isValueXml) {
                                // Text inside a value section of a linkedin, facebook or url field
                                // is dropped because those fields take the href instead.
                                if (!isAXml) {
                                    if (currentContactField.value != null) {
                                        currentContactField.value = currentContactField.value + "\n" + text;
                                    } else {
                                        currentContactField.value = text;
                                    }
                                }
                            } else {
                                // Text outside any context or value section also counts as value,
                                // so a plain field such as display-as needs no value marker.
                                if (!isAXml) {
                                    if (currentContactField.value != null) {
                                        currentContactField.value = currentContactField.value + "\n" + text;
                                    } else {
                                        currentContactField.value = text;
                                    }
                                }
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    parser.getName();
                    // An end tag at the field's depth closes it; fields with neither value nor
                    // media hash, such as an email with only a context, are discarded.
                    if (currentContactField != null && currentContactField.depth == depth) {
                        if (currentContactField.value != null || currentContactField.mediaHash != null) {
                            contactFields.add(currentContactField);
                        }
                        currentContactField = null;
                    }
                    break;
            }
            eventType = parser.next();
        }

        ContactNoteInfo contactNoteInfo = new ContactNoteInfo();

        // Single-valued types overwrite, so the last display-as, organization, title, linkedin,
        // facebook or note-body field wins; list types append in document order with the context
        // as label, which may be null.
        for (ContactField field : contactFields) {
            String type = field.type;
            String value = field.value;

            if (value != null) {
                if (type.equals(X_EVERNOTE_DISPLAY_AS)) {
                    contactNoteInfo.fullName = value;
                } else if (type.equals(X_EVERNOTE_ORGANIZATION)) {
                    contactNoteInfo.company = value;
                } else if (type.equals(X_EVERNOTE_JOB_TITLE)) {
                    contactNoteInfo.jobTitle = value;
                } else if (type.equals(X_EVERNOTE_URL)) {
                    contactNoteInfo.otherURLs = addContactNoteFieldToNullableContactNoteFieldArray(contactNoteInfo.otherURLs, field.context, value);
                } else if (type.equals(X_EVERNOTE_EMAIL)) {
                    contactNoteInfo.emailFields = addContactNoteFieldToNullableContactNoteFieldArray(contactNoteInfo.emailFields, field.context, value);
                } else if (type.equals(X_EVERNOTE_PHONE)) {
                    contactNoteInfo.phoneFields = addContactNoteFieldToNullableContactNoteFieldArray(contactNoteInfo.phoneFields, field.context, value);
                } else if (type.equals(X_EVERNOTE_ADDRESS)) {
                    contactNoteInfo.addresses = addContactNoteFieldToNullableContactNoteFieldArray(contactNoteInfo.addresses, field.context, value);
                } else if (type.equals(X_EVERNOTE_TWITTER)) {
                    contactNoteInfo.twitterHandles = addStringToNullableStringArray(contactNoteInfo.twitterHandles, value);
                } else if (type.equals(X_EVERNOTE_WEIBO)) {
                    contactNoteInfo.weiboHandles = addStringToNullableStringArray(contactNoteInfo.weiboHandles, value);
                } else if (type.equals(X_EVERNOTE_LINKEDIN)) {
                    contactNoteInfo.linkedInProfileURL = value;
                } else if (type.equals(X_EVERNOTE_FACEBOOK)) {
                    contactNoteInfo.facebookProfileURL = value;
                } else if (type.equals(X_EVERNOTE_NOTE_BODY)) {
                    contactNoteInfo.memo = value;
                }
            }

            // Media is handled independently of value: the last profile-image hash becomes the
            // avatar, and each card-image hash is appended in order.
            String hash = field.mediaHash;
            if (hash != null) {
                if (type.equals(X_EVERNOTE_PROFILE_IMAGE)) {
                    contactNoteInfo.avatarImageHash = hash;
                }

                if (type.equals(X_EVERNOTE_CARD_IMAGE)) {
                    if (contactNoteInfo.resourceHashes == null) {
                        contactNoteInfo.resourceHashes = new ArrayList<>();
                    }

                    contactNoteInfo.resourceHashes.add(hash);
                }
            }

            // Every kept field is logged at debug level through its toString.
            Cat.d(field.toString());
        }

        return contactNoteInfo;
    }

    /**
     * Inner, non-static class with a private constructor, so instances come only from the
     * enclosing parser.
     */
    public class ContactField {
        /**
         * Depth of the element that opened the field, compared with the END_TAG depth to close it.
         */
        public int depth;
        public String type;
        public String editableType;
        public String context;
        public String value;
        public String mediaType;
        public String mediaHash;

        private ContactField() {

        }

        /**
         * Quotes non-null text and writes null as the bare word, e.g. tel becomes tel wrapped in
         * double quotes while null stays unquoted.
         */
        public final String nullableStringToString(String value) {
            if (value == null) {
                return "null";
            } else {
                return "\"" + value + "\"";
            }
        }

        /**
         * Produces a one-line form such as { depth:3, type:"phone", ... } for the debug log.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder()
                    .append("{ ")
                    .append("depth:" + depth)
                    .append(", type:" + nullableStringToString(type))
                    .append(", editableType:" + nullableStringToString(editableType))
                    .append(", context:" + nullableStringToString(context))
                    .append(", value:" + nullableStringToString(value))
                    .append(", mediaType:" + nullableStringToString(mediaType))
                    .append(", mediaHash:" + nullableStringToString(mediaHash))
                    .append(" }");
            return sb.toString();
        }
    }

}
