/*
 * Reads an ENEX export from a stream with an XML pull parser and turns each note element into an
 * EDAM Note, with its nested resource elements as Resources. streamNotes walks the events once and
 * keeps the note and resource being built in two locals. Location and source-url elements go to
 * the resource while one is open and to the note otherwise. The adapter is called at each note and
 * resource start tag and again at its end tag, so it gets the same objects before and after their
 * fields are filled. The next...Tag helpers each consume one element's text, and each new note's
 * former service level is adjusted first when the parser is built for a super note.
 */
package com.evernote.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.encryption.Base64;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.enml.XmlParserFactory;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;
import com.obnevio.supernote.paywall.apiservice.SuperNotePaywallInfoManager;
import com.obnevio.supernote.paywall.model.FreeTrialStatus;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses an ENEX export stream and hands each note and resource to a NoteCreationAdapter.
 */
public class ENEXToNote {

    public static final Logger LOGGER = Logger.getLogger(ENEXToNote.class);

    /**
     * Names are compared with tag names lowercased in streamNotes, so each element and attribute
     * constant must stay lowercase to match anything.
     */
    public static final String EN_EXPORT_ELEMENT = "en-export";
    public static final String VERSION_ATTR = "version";
    public static final String EXPORT_DATE_ATTR = "export-date";
    public static final String APPLICATION_ATTR = "application";
    public static final String NOTE_ELEMENT = "note";
    public static final String TITLE_ELEMENT = "title";
    public static final String TAG_ELEMENT = "tag";
    public static final String CONTENT_ELEMENT = "content";
    public static final String CREATED_ELEMENT = "created";
    public static final String UPDATED_ELEMENT = "updated";
    public static final String TIMESTAMP_ELEMENT = "timestamp";
    public static final String ALTITUDE_ELEMENT = "altitude";
    public static final String LONGITUDE_ELEMENT = "longitude";
    public static final String LATITUDE_ELEMENT = "latitude";
    public static final String AUTHOR_ELEMENT = "author";
    public static final String SOURCE_APPLICATION_ELEMENT = "source-application";
    public static final String SOURCE_URL_ELEMENT = "source-url";
    public static final String SOURCE_ELEMENT = "source";
    public static final String SUBJECT_DATE_ELEMENT = "subject-date";
    public static final String CONTENT_CLASS_ELEMENT = "content-class";
    public static final String APPLICATION_DATA_ELEMENT = "application-data";
    public static final String PLACE_NAME_ELEMENT = "place-name";
    public static final String RESOURCE_ELEMENT = "resource";
    public static final String RESOURCE_ATTRIBUTES_ELEMENT = "resource-attributes";
    public static final String MIME_ELEMENT = "mime";
    public static final String WIDTH_ELEMENT = "width";
    public static final String HEIGHT_ELEMENT = "height";
    public static final String DURATION_ELEMENT = "duration";
    public static final String FILE_NAME_ELEMENT = "file-name";
    public static final String RECOGNTION_ELEMENT = "recognition";
    public static final String DATA_ELEMENT = "data";
    public static final String ALTERNATE_ELEMENT = "alternate-data";
    public static final String RECO_TYPE_ELEMENT = "reco-type";
    public static final String CAMERA_MAKE_ELEMENT = "camera-make";
    public static final String CAMERA_MODEL_ELEMENT = "camera-model";
    public static final String ATTACHMENT_ELEMENT = "attachment";

    public static final String ATTRIBUTE_KEY = "key";
    public static final String ATTRIBUTE_ENCODING = "encoding";
    public static final String ATTRIBUTE_VALUE_BASE64 = "base64";

    /**
     * Parses the compact UTC stamps in created, updated, timestamp and subject-date: eight date
     * digits, a literal T, six time digits and a literal Z. The Z is matched as text, not as a
     * zone, which is why the static block sets the zone to UTC.
     */
    public static final SimpleDateFormat EXPORT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");

    static {
        EXPORT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Supplies a fresh pull parser for each streamNotes call.
     */
    public final XmlParserFactory factory;
    /**
     * Inputs to correctNoteServiceLevel only: isSuperNote turns it on, and a non-empty space guid
     * or isLinked can lower the level to BASIC.
     */
    public boolean isSuperNote = false;
    public boolean isLinked = false;
    public String createNoteInExistSpaceGuid = null;

    /**
     * Defaults turn service-level correction off, so notes are parsed without reading account
     * state.
     */
    public ENEXToNote() throws IOException {
        this(false, false, null);
    }

    public ENEXToNote(boolean isSuperNote, boolean isLinked, String createNoteInExistSpaceGuid) throws IOException {
        this.isSuperNote = isSuperNote;
        this.isLinked = isLinked;
        this.createNoteInExistSpaceGuid = createNoteInExistSpaceGuid;
        this.factory = new XmlParserFactory();
    }

    /**
     * Sets the note's former service level from the signed-in account, raised to PRO while a free
     * trial is in use; inside an existing space a non-owner gets BASIC, and outside one a linked
     * note gets BASIC. The ownership check blocks until the query emits, so this must run off the
     * main thread, and a failed query counts as not owner. Any exception is logged and swallowed,
     * leaving the level unset. Example: trial in use but not space owner gives BASIC, since the
     * space check runs after the trial check.
     */
    @WorkerThread
    public final void correctNoteServiceLevel(@NonNull NoteAttributes note) {
        if (!isSuperNote) {
            return;
        }
        try {
            final AppAccount appAccount = Global.accountManager().getAccount();
            int serviceLevel = appAccount.info().getServiceLevel().getValue();

            if (SuperNotePaywallInfoManager.Companion.getInstance().getPaywallInfo().getFreeTrialStatus() == FreeTrialStatus.USING.getCode()) {
                serviceLevel = ServiceLevel.PRO.getValue();
            }

            // A space guid takes precedence over isLinked; the linked flag is only consulted when
            // no guid is given.
            if (!TextUtils.isEmpty(createNoteInExistSpaceGuid)) {
                // 为空间内的笔记加上 former
                boolean isSpaceOwner = new CoSpaceHelper().isSpaceOwner(createNoteInExistSpaceGuid)
                        .onErrorReturnItem(false)
                        .blockingFirst(false);

                if (!isSpaceOwner) {
                    serviceLevel = ServiceLevel.BASIC.getValue();
                }
            } else if (isLinked) {
                serviceLevel = ServiceLevel.BASIC.getValue();
            }

            note.setFormerServiceLevel(serviceLevel);
        } catch (Exception exception) {
            LOGGER.error("Error correctNoteServiceLevel: ", exception);
        }
    }

    /**
     * One event is handled per pass. Branches that call a next...Tag helper leave the parser on
     * that element's END_TAG, and the next() at the bottom steps past it, so only note and
     * resource end tags reach the END_TAG case. Child elements rely on an open note, and resource
     * fields on an open resource, in document order. Parse errors and unparsable numbers or dates
     * propagate out, after earlier notes were already finished.
     */
    public void streamNotes(InputStream inputStream, NoteCreationAdapter adapter) throws XmlPullParserException, IOException, ParseException {
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(inputStream, "UTF-8");

        int eventType = xpp.getEventType();

        Note currentNote = null;
        Resource currentResource = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                // Lowercasing makes element matching case-insensitive.
                String tag = xpp.getName().toLowerCase();
                if (NOTE_ELEMENT.equals(tag)) {
                    // The adapter receives the note before any child is read, so at startNote it
                    // has only empty attributes plus the service level set just before.
                    currentNote = new Note();
                    currentNote.setAttributes(new NoteAttributes());
                    correctNoteServiceLevel(currentNote.getAttributes());
                    adapter.startNote(currentNote);
                } else if (TITLE_ELEMENT.equals(tag)) {
                    currentNote.setTitle(nextStringTag(xpp));
                } else if (TAG_ELEMENT.equals(tag)) {
                    currentNote.addToTagNames(nextStringTag(xpp));
                } else if (CONTENT_ELEMENT.equals(tag)) {
                    // Advance to the text inside the content element
                    xpp.next();
                    // next() reports CDATA as TEXT, so ENML wrapped in a CDATA block arrives here
                    // as text; hash and length come from that string, the length counting UTF-16
                    // chars rather than bytes.
                    currentNote.setContent(xpp.getText());
                    currentNote.setContentHash(EDAMUtil.hash(currentNote.getContent()));
                    currentNote.setContentLength(currentNote.getContent().length());

                } else if (CREATED_ELEMENT.equals(tag)) {
                    currentNote.setCreated(nextDateTag(xpp));
                } else if (UPDATED_ELEMENT.equals(tag)) {
                    currentNote.setUpdated(nextDateTag(xpp));

                } else if (TIMESTAMP_ELEMENT.equals(tag)) {
                    // timestamp is only stored on a resource, so it needs an open resource whose
                    // resource-attributes element was already read.
                    currentResource.getAttributes().setTimestamp(nextDateTag(xpp));
                } else if (ALTITUDE_ELEMENT.equals(tag)) {
                    // Between a resource's start and end tags these location fields belong to the
                    // resource; outside them the same element names set the note's values.
                    if (currentResource != null) {
                        currentResource.getAttributes().setAltitude(nextDoubleTag(xpp));
                    } else {
                        currentNote.getAttributes().setAltitude(nextDoubleTag(xpp));
                    }
                } else if (LONGITUDE_ELEMENT.equals(tag)) {
                    if (currentResource != null) {
                        currentResource.getAttributes().setLongitude(nextDoubleTag(xpp));
                    } else {
                        currentNote.getAttributes().setLongitude(nextDoubleTag(xpp));
                    }
                } else if (LATITUDE_ELEMENT.equals(tag)) {
                    if (currentResource != null) {
                        currentResource.getAttributes().setLatitude(nextDoubleTag(xpp));
                    } else {
                        currentNote.getAttributes().setLatitude(nextDoubleTag(xpp));
                    }
                } else if (AUTHOR_ELEMENT.equals(tag)) {
                    currentNote.getAttributes().setAuthor(nextStringTag(xpp));
                } else if (SOURCE_APPLICATION_ELEMENT.equals(tag)) {
                    currentNote.getAttributes().setSourceApplication(nextStringTag(xpp));
                } else if (SOURCE_URL_ELEMENT.equals(tag)) {
                    if (currentResource != null) {
                        currentResource.getAttributes().setSourceURL(nextStringTag(xpp));
                    } else {
                        currentNote.getAttributes().setSourceURL(nextStringTag(xpp));
                    }
                } else if (LONGITUDE_ELEMENT.equals(tag)) {
                    currentNote.getAttributes().setLatitude(nextDoubleTag(xpp));
                } else if (LONGITUDE_ELEMENT.equals(tag)) {
                    currentNote.getAttributes().setLatitude(nextDoubleTag(xpp));
                } else if (SOURCE_ELEMENT.equals(tag)) {
                    currentNote.getAttributes().setSource(nextStringTag(xpp));
                } else if (SUBJECT_DATE_ELEMENT.equals(tag)) {
                    currentNote.getAttributes().setSubjectDate(nextDateTag(xpp));
                } else if (CONTENT_CLASS_ELEMENT.equals(tag)) {
                    currentNote.getAttributes().setContentClass(nextStringTag(xpp));
                } else if (APPLICATION_DATA_ELEMENT.equals(tag)) {
                    // Values are merged into the note's existing map, so several application-data
                    // elements add up; an element without a key attribute yields null and leaves
                    // the map as it was.
                    LazyMap map = nextApplicationData(xpp, currentNote.getAttributes().getApplicationData());
                    if (map != null) {
                        currentNote.getAttributes().setApplicationData(map);
                    }
                } else if (PLACE_NAME_ELEMENT.equals(tag)) {
                    currentNote.getAttributes().setPlaceName(nextStringTag(xpp));

                } else if (RESOURCE_ELEMENT.equals(tag)) {
                    // As with notes, startResource fires before the resource's children are read;
                    // the note passed is the one currently open.
                    currentResource = new Resource();
                    adapter.startResource(currentNote, currentResource);
                } else if (RESOURCE_ATTRIBUTES_ELEMENT.equals(tag)) {
                    // file-name, reco-type, camera and attachment fields are written into this
                    // object, so they must come after this start tag.
                    currentResource.setAttributes(new ResourceAttributes());
                } else if (MIME_ELEMENT.equals(tag)) {
                    currentResource.setMime(nextStringTag(xpp));
                } else if (WIDTH_ELEMENT.equals(tag)) {
                    // Width, height and duration are parsed as short, so text outside
                    // -32768..32767, e.g. "40000", throws NumberFormatException and ends the
                    // stream.
                    currentResource.setWidth(nextShortTag(xpp));
                } else if (DURATION_ELEMENT.equals(tag)) {
                    currentResource.setDuration(nextShortTag(xpp));
                } else if (HEIGHT_ELEMENT.equals(tag)) {
                    currentResource.setHeight(nextShortTag(xpp));
                } else if (FILE_NAME_ELEMENT.equals(tag)) {
                    currentResource.getAttributes().setFileName(nextStringTag(xpp));
                } else if (RECOGNTION_ELEMENT.equals(tag)) {
                    currentResource.setRecognition(nextDataTag(xpp));
                } else if (DATA_ELEMENT.equals(tag)) {
                    currentResource.setData(nextDataTag(xpp));
                } else if (ALTERNATE_ELEMENT.equals(tag)) {
                    currentResource.setAlternateData(nextDataTag(xpp));
                } else if (RECO_TYPE_ELEMENT.equals(tag)) {
                    currentResource.getAttributes().setRecoType(nextStringTag(xpp));
                } else if (CAMERA_MAKE_ELEMENT.equals(tag)) {
                    currentResource.getAttributes().setCameraMake(nextStringTag(xpp));
                } else if (CAMERA_MODEL_ELEMENT.equals(tag)) {
                    currentResource.getAttributes().setCameraModel(nextStringTag(xpp));
                } else if (ATTACHMENT_ELEMENT.equals(tag)) {
                    // Only the exact lowercase strings true and false set the flag; anything else,
                    // such as "TRUE", leaves it unset.
                    String v = nextStringTag(xpp);
                    if ("true".equals(v)) {
                        currentResource.getAttributes().setAttachment(true);
                    } else if ("false".equals(v)) {
                        currentResource.getAttributes().setAttachment(false);
                    }
                }
                break;
            case XmlPullParser.END_TAG:
                tag = xpp.getName().toLowerCase();
                // Clearing the resource sends later location and source-url elements back to the
                // note.
                if (RESOURCE_ELEMENT.equals(tag)) {
                    adapter.finishResource(currentNote, currentResource);
                    currentResource = null;
                } else if (NOTE_ELEMENT.equals(tag)) {
                    // finishNote gets the same Note object startNote received, now filled in.
                    adapter.finishNote(currentNote);
                    currentNote = null;
                }
                break;
            default:
            // Do nothing for other XmlPullParser events
                break;
            }

            eventType = xpp.next();
        }
    }

    /**
     * Called on an application-data start tag: takes the key attribute, moves one token to the
     * element's text and stores key to text in the given map, creating it when null. A missing or
     * empty key returns null without moving the parser. Example: key "k" with text "v" and no
     * prior map yields a new map holding k to v.
     */
    public LazyMap nextApplicationData(XmlPullParser xpp, LazyMap map) throws IOException, XmlPullParserException {
        String key = null;
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String attrName = xpp.getAttributeName(i);
            if (ATTRIBUTE_KEY.equals(attrName)) {
                key = xpp.getAttributeValue(i);
                break;
            }
        }
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        xpp.nextToken();
        if (map == null) {
            map = new LazyMap();
        }
        map.putToFullMap(key, xpp.getText());
        return map;
    }

    /**
     * Called on a data, recognition or alternate-data start tag; the body is the element text,
     * Base64-decoded when encoding="base64" is present and otherwise encoded as UTF-8. Size and
     * hash are computed from the final body bytes, so they describe decoded content.
     */
    public Data nextDataTag(XmlPullParser xpp) throws XmlPullParserException, IOException {
        boolean base64 = false;
        for (int i = 0; i < xpp.getAttributeCount(); i++) {
            String attrName = xpp.getAttributeName(i);
            if (ATTRIBUTE_ENCODING.equals(attrName) && ATTRIBUTE_VALUE_BASE64.equals(xpp.getAttributeValue(i))) {
                base64 = true;
                break;
            }
        }

        xpp.nextToken();
        Data data = new Data();
        if (base64) {
            int[] holderForStartAndLength = new int[2];
            // getTextCharacters returns the parser's buffer and writes the text's offset and
            // length into the holder; only that slice is decoded, since the buffer can be longer
            // than the text.
            char[] chars = xpp.getTextCharacters(holderForStartAndLength);
            int start = holderForStartAndLength[0];
            int length = holderForStartAndLength[1];
            data.setBody(Base64.decode(String.valueOf(chars), start, length));
            LOGGER.info("Decoding data of length: " + length + " decoded size:" + data.getSize());
        } else {
            data.setBody(xpp.getText().getBytes("UTF-8"));
        }

        data.setSize(data.getBody().length);
        data.setBodyHash(EDAMUtil.hash(data.getBody()));
        return data;
    }

    /**
     * Returns epoch milliseconds; a stamp not in the export format throws ParseException out of
     * streamNotes.
     */
    public long nextDateTag(XmlPullParser xpp) throws XmlPullParserException, IOException, ParseException {
        return EXPORT_DATE_FORMAT.parse(xpp.nextText()).getTime();
    }

    public double nextDoubleTag(XmlPullParser xpp) throws XmlPullParserException, IOException {
        return Double.parseDouble(xpp.nextText());
    }

    /**
     * nextText, as in the other helpers, returns the element's text and leaves the parser on its
     * END_TAG.
     */
    public short nextShortTag(XmlPullParser xpp) throws XmlPullParserException, IOException {
        return Short.parseShort(xpp.nextText());
    }

    public String nextStringTag(XmlPullParser xpp) throws XmlPullParserException, IOException {
        return xpp.nextText();
    }
}
