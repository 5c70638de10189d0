/*
 * Parses the card recognition XML into one collection per field type, plus the orientation that
 * occurs most often across all items. init reads the root element's children in order: each "item"
 * element becomes a CardscanResultItem built from its attributes and an optional "t" text child,
 * and other elements are skipped with all their content. Items whose field type is missing or
 * unknown are dropped. After the parse, orient holds the most frequent orientation from the
 * histogram, or 0 when no item gave one.
 */
package com.evernote.cardscan;

import android.annotation.SuppressLint;

import com.evernote.cardscan.CardscanResultItem.BizCardItemType;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.vrallev.android.cat.Cat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CardscanResult {
    public static final String TAG_TYPE_ITEM = "item";
    /**
     * Text child of an item; it holds the field's recognised text and its weight attribute.
     */
    public static final String TAG_TYPE_TEXT = "t";

    public static final String ATTR_TYPE_ITEM_X_POSITION = "x";
    public static final String ATTR_TYPE_ITEM_Y_POSITION = "y";
    /**
     * Item width uses the same attribute name "w" as the text weight; the element it appears on
     * tells the two apart.
     */
    public static final String ATTR_TYPE_ITEM_WIDTH = "w";
    public static final String ATTR_TYPE_ITEM_HEIGHT = "h";
    public static final String ATTR_TYPE_ITEM_ORIENTATION = "orient";
    public static final String ATTR_TYPE_FIELD_TYPE = "fldType";

    /**
     * Read only from the "t" element, so it does not clash with the item width attribute.
     */
    public static final String ATTR_TYPE_TEXT_WEIGHT = "w";

    /**
     * These three names are declared but init does not read them; an item carrying them gets an
     * "unknown attribute" warning.
     */
    public static final String ATTR_TYPE_LANGUAGE = "lang";
    public static final String ATTR_TYPE_OBJ_WIDTH = "objWidth";
    public static final String ATTR_TYPE_OBJ_HEIGHT = "objHeight";

    public static final String FIELD_TYPE_NAME = "name";
    public static final String FIELD_TYPE_EMAIL = "email";
    public static final String FIELD_TYPE_PHONE = "phone";
    public static final String FIELD_TYPE_MOBILE = "mobile";
    public static final String FIELD_TYPE_FAX = "fax";
    public static final String FIELD_TYPE_TITLE = "title";
    public static final String FIELD_TYPE_COMPANY = "company";
    public static final String FIELD_TYPE_URL = "url";
    public static final String FIELD_TYPE_WEB = "web";
    public static final String FIELD_TYPE_ADDRESS = "address";
    public static final String FIELD_TYPE_TWITTER = "twitter";

    // Name
    public Collection<CardscanResultItem> names = new ArrayList<CardscanResultItem>();

    // Email
    public Collection<CardscanResultItem> emails = new ArrayList<CardscanResultItem>();

    // Phone
    public Collection<CardscanResultItem> phones = new ArrayList<CardscanResultItem>();

    // Mobile
    public Collection<CardscanResultItem> mobiles = new ArrayList<CardscanResultItem>();

    // Fax
    public Collection<CardscanResultItem> faxes = new ArrayList<CardscanResultItem>();

    // Title
    public Collection<CardscanResultItem> titles = new ArrayList<CardscanResultItem>();

    // Company
    public Collection<CardscanResultItem> companies = new ArrayList<CardscanResultItem>();

    // URL
    public Collection<CardscanResultItem> URLs = new ArrayList<CardscanResultItem>();

    // Web
    public Collection<CardscanResultItem> webs = new ArrayList<CardscanResultItem>();

    // Address
    public Collection<CardscanResultItem> addresses = new ArrayList<CardscanResultItem>();

    // Twitter
    public Collection<CardscanResultItem> twitters = new ArrayList<CardscanResultItem>();

    /**
     * Not set by init.
     */
    public String pictureUrl;

    /**
     * Most frequent item orientation after init, or 0 when no item had an orientation attribute.
     */
    public int orient;

    @SuppressLint("UseSparseArrays")
    public Map<Integer, Integer> mOrientationsHistogram = new HashMap<Integer, Integer>();

    /**
     * Must be called with the parser on a START_TAG, or require throws. It counts depth until the
     * matching END_TAG, and the parser stays there, so the caller's next nextTag moves on to the
     * following sibling. Example: for <a><b/></a>, start a gives depth 1, start b gives 2, end b
     * gives 1, end a gives 0, and the loop stops.
     */
    public static void skipSubNodes(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, null);
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Results add to the existing collections and histogram, which are never cleared, so a second
     * call on the same instance mixes both parses. A non-numeric numeric attribute makes
     * Integer.parseInt throw NumberFormatException out of this method, and nextTag throws if it
     * meets non-whitespace text between tags.
     */
    public void init(StringReader reader)
            throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();

        parser.setInput(reader);
        // A fresh parser sits at START_DOCUMENT, so it is moved to the root element, which must be
        // a start tag.
        if (parser.getEventType() == XmlPullParser.START_DOCUMENT) {
            parser.nextTag();
        }

        parser.require(XmlPullParser.START_TAG, null, null);

        // Iterates over the root's direct children and ends when nextTag reaches the root's
        // END_TAG.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            final String tagName = parser.getName();

            if (tagName.equals(TAG_TYPE_ITEM)) {
                final CardscanResultItem item = new CardscanResultItem();

                // Attributes may appear in any order; an unknown one is logged and does not stop
                // the item.
                int count = parser.getAttributeCount();
                String attrName;
                for (int i = 0; i < count; i++) {
                    attrName = parser.getAttributeName(i);

                    if (attrName.equals(ATTR_TYPE_ITEM_X_POSITION)) {
                        item.xPos = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (attrName.equals(ATTR_TYPE_ITEM_Y_POSITION)) {
                        item.yPos = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (attrName.equals(ATTR_TYPE_ITEM_WIDTH)) {
                        item.width = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (attrName.equals(ATTR_TYPE_ITEM_HEIGHT)) {
                        item.height = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (attrName.equals(ATTR_TYPE_ITEM_ORIENTATION)) {
                        // Each orient attribute adds one to its value's count; for example, three
                        // items with orient 0 and one with 90 give {0=3, 90=1}.
                        item.orient = Integer.parseInt(parser.getAttributeValue(i));
                        Integer orientCount = mOrientationsHistogram.get(item.orient);
                        if (orientCount == null) {
                            orientCount = 0;
                        }
                        mOrientationsHistogram.put(item.orient, ++orientCount);
                    } else if (attrName.equals(ATTR_TYPE_FIELD_TYPE)) {
                        final String fldType = parser.getAttributeValue(i);
                        if (fldType.equals(FIELD_TYPE_NAME)) {
                            item.type = BizCardItemType.NAME;
                        } else if (fldType.equals(FIELD_TYPE_EMAIL)) {
                            item.type = BizCardItemType.EMAIL;
                        } else if (fldType.equals(FIELD_TYPE_PHONE)) {
                            item.type = BizCardItemType.PHONE;
                        } else if (fldType.equals(FIELD_TYPE_FAX)) {
                            item.type = BizCardItemType.FAX;
                        } else if (fldType.equals(FIELD_TYPE_MOBILE)) {
                            item.type = BizCardItemType.MOBILE;
                        } else if (fldType.equals(FIELD_TYPE_TITLE)) {
                            item.type = BizCardItemType.TITLE;
                        } else if (fldType.equals(FIELD_TYPE_COMPANY)) {
                            item.type = BizCardItemType.COMPANY;
                        } else if (fldType.equals(FIELD_TYPE_URL)) {
                            item.type = BizCardItemType.URL;
                        } else if (fldType.equals(FIELD_TYPE_WEB)) {
                            item.type = BizCardItemType.WEB;
                        } else if (fldType.equals(FIELD_TYPE_ADDRESS)) {
                            item.type = BizCardItemType.ADDRESS;
                        } else if (fldType.equals(FIELD_TYPE_TWITTER)) {
                            item.type = BizCardItemType.TWITTER;
                        } else {
                            Cat.w("Unknown bizcard item type: " + fldType);
                        }
                    } else {
                        Cat.w("Unknown bizcard attribute: " + attrName);
                    }
                }

                // If the item has no child, this lands on the item's END_TAG and no value is read.
                // Otherwise the first child is expected to be the text element.
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    String textTagName = parser.getName();

                    if (textTagName.equals(TAG_TYPE_TEXT)) {
                        count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            if (ATTR_TYPE_TEXT_WEIGHT.equals(parser.getAttributeName(i))) {
                                item.weight = Integer.parseInt(parser.getAttributeValue(i));
                            }
                        }

                        // nextText leaves the parser on the text element's END_TAG, so the nextTag
                        // below moves to the item's END_TAG.
                        item.value = parser.nextText();
                    }
                    parser.nextTag();
                }

                // Only typed items are kept; each is added to the collection for its type.
                if (item.type != null) {
                    switch (item.type) {
                        case NAME:
                            names.add(item);
                            break;

                        case EMAIL:
                            emails.add(item);
                            break;

                        case PHONE:
                            phones.add(item);
                            break;

                        case MOBILE:
                            mobiles.add(item);
                            break;

                        case FAX:
                            faxes.add(item);
                            break;

                        case TITLE:
                            titles.add(item);
                            break;


                        case COMPANY:
                            companies.add(item);
                            break;

                        case URL:
                            URLs.add(item);
                            break;

                        case WEB:
                            webs.add(item);
                            break;

                        case ADDRESS:
                            addresses.add(item);
                            break;

                        case TWITTER:
                            twitters.add(item);
                            break;

                        default:
                            break;
                    }
                }
            } else {
                // Any other element is skipped with all its content, so its children are not read
                // as items.
                Cat.w("Can't recognized tag: " + tagName);
                skipSubNodes(parser);
            }
        }

        // find most often used orientation.
        orient = 0;
        // Picks the key with the highest count. The comparison is strict, so on a tie the key met
        // first in HashMap iteration wins, and that order is unspecified. Since every stored count
        // is at least 1, the first key always replaces the starting value of 0. Example: {0=3,
        // 90=1} gives orient 0.
        if (!mOrientationsHistogram.isEmpty()) {
            Integer maxOrientsCount = 0;
            Integer maxOrient = 0;
            Integer orientsCount;
            for (Integer orient : mOrientationsHistogram.keySet()) {
                orientsCount = mOrientationsHistogram.get(orient);
                if (maxOrientsCount < orientsCount) {
                    maxOrientsCount = orientsCount;
                    maxOrient = orient;
                }
            }
            orient = maxOrient;
        }
    }

    /**
     * Only names, emails, phones, mobiles and faxes count here; a result with only titles,
     * companies, URLs, web entries, addresses or Twitter items still reports empty.
     */
    public boolean isEmpty() {
        return names.isEmpty() && emails.isEmpty() && phones.isEmpty() && mobiles.isEmpty() && faxes.isEmpty();
    }

    @Override
    public String toString() {
        // One line per item, grouped in a fixed type order from names through Twitter items,
        // followed by "orient: " and the value with no trailing newline.
        StringBuilder sb = new StringBuilder();

        for (CardscanResultItem item : names) {
            sb.append(item.toString()).append('\n');
        }

        for (CardscanResultItem item : emails) {
            sb.append(item.toString()).append('\n');
        }

        for (CardscanResultItem item : phones) {
            sb.append(item.toString()).append('\n');
        }

        for (CardscanResultItem item : mobiles) {
            sb.append(item.toString()).append('\n');
        }

        for (CardscanResultItem item : faxes) {
            sb.append(item.toString()).append('\n');
        }

        for (CardscanResultItem item : titles) {
            sb.append(item.toString()).append('\n');
        }

        for (CardscanResultItem item : companies) {
            sb.append(item.toString()).append('\n');
        }

        for (CardscanResultItem item : URLs) {
            sb.append(item.toString()).append('\n');
        }

        for (CardscanResultItem item : webs) {
            sb.append(item.toString()).append('\n');
        }

        for (CardscanResultItem item : addresses) {
            sb.append(item.toString()).append('\n');
        }

        for (CardscanResultItem item : twitters) {
            sb.append(item.toString()).append('\n');
        }

        sb.append("orient: ").append(orient);

        return sb.toString();
    }
}
