/*
 * Builds a suggested note title from per-type attachment counts, a checklist flag, the first
 * calendar event title, a location address and the note text, and writes the text and a numeric
 * quality level into a NewNoteFragment.NoteTitle. resetAttachment fills the counters that
 * getAttachmentString reads. initCalendar queries the calendar provider on a background thread for
 * events within five minutes of now, stores their titles, then calls the RefreshListner so the
 * caller can build the title again. The address and calendar titles survive recreation through
 * onSaveInstanceState and onRestoreInstanceState. generateAutoTitle, resetAttachment and isEnabled
 * are synchronized, but the calendar titles are assigned on the main thread in onPostExecute.
 */
package com.evernote.note.composer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.annotation.RequiresPermission;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.location.Address;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.TimeUtils;
import com.obnevio.everconnection.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AutoTitle {
    public static final Logger LOGGER = Logger.getLogger("AutoTitle");

    /**
     * Maximum number of note-text characters used when the title falls back to the note body.
     */
    public static final int NOTE_CONTENT_PREFIX_FOR_TITLE = 80;
    /**
     * A valid title starts and ends with a character that is neither a control character nor a
     * separator, with up to 253 characters between them that contain no control character, line
     * separator or paragraph separator. This allows 1 to 255 characters in total, so a
     * 300-character calendar title or one with a leading space is rejected.
     */
    public static Pattern sNoteTitlePattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
    public Address mAddress;
    public String mNoteText;
    /**
     * Per-kind attachment counts, set by resetAttachment and read by getAttachmentString.
     */
    public int mCountPostIt;
    public int mCountInk;
    public int mCountSnapshot;
    public int mCountPicture;
    public int mCountVideo;
    public int mCountVideoRecording;
    public int mCountAudio;
    public int mCountAudioRecording;
    public int mCountDocument;
    public int mCountOtherFile;
    public int mCountSkitch;
    /**
     * When true and there are no post-it attachments, generateAutoTitle uses the checklist string
     * as the base title instead of the attachment summary.
     */
    public boolean mHasToDo;
    public RefreshListner mRefreshListner;
    public boolean mHasBulletList;

    public static final String SI_CALENDER_TITLES = "SI_CALENDER_TITLES";
    /**
     * Titles of events near the current time, filled by initCalendar; only the first element is
     * used for the title.
     */
    public String[] mCalenderTitles;

    public static final String SI_LOCATION_ADDRESS = "SI_LOCATION_ADDRESS";

    /**
     * True when calendar titles are enabled, or when location is enabled both on the device and
     * for auto titles. The context argument is not read.
     */
    public synchronized static boolean isEnabled(Context context) {
        return Pref.ENABLE_AUTO_TITLE_CALENDAR.getValue() || (Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue() && Pref.ENABLE_AUTO_TITLE_LOCATION.getValue());

    }

    /**
     * Same as the four-argument overload with mindMap false, so the forced fallback is the
     * untitled-note string.
     */
    public synchronized void generateAutoTitle(Context ctx, boolean forceTite, NewNoteFragment.NoteTitle generatedNoteTitle) {
        generateAutoTitle(ctx, forceTite, generatedNoteTitle, false);
    }

    public String generateTitleWithTodo(Context ctx) {
        return ctx.getString(R.string.checklist);
    }

    /**
     * The base title comes from the checklist flag first, then from the attachment summary. If
     * neither applies, whatever mNoteTitle already holds is kept. A calendar title and/or address
     * is then wrapped around that base, or, failing those, the start of the note text is used.
     * Quality is set to 0 for generic titles, 1 for ordinary ones and 2 when a calendar title is
     * included.
     */
    public synchronized void generateAutoTitle(Context ctx, boolean forceTite, NewNoteFragment.NoteTitle generatedNoteTitle, boolean mindMap) {
        String autoTitleFromAttachments = getAttachmentString(ctx);
        if (mHasToDo && mCountPostIt <= 0) {
            generatedNoteTitle.mNoteTitle = generateTitleWithTodo(ctx);
            generatedNoteTitle.mNoteTitleQualitySet = true;
            generatedNoteTitle.mNoteTitleQuality = 1;
        } else if (!TextUtils.isEmpty(autoTitleFromAttachments)) {
            generatedNoteTitle.mNoteTitle = autoTitleFromAttachments;
            generatedNoteTitle.mNoteTitleQualitySet = true;
            generatedNoteTitle.mNoteTitleQuality = 1;
        }

        // The calendar string is null when the feature is off, while the address string is empty,
        // so both are checked with isEmpty.
        String autoTitleFromCalendar = getCalendarTitleString();
        String autoTitleFromLocation = getAddressString();

        // Each candidate must also match sNoteTitlePattern; a non-matching one counts as absent.
        boolean hasCalenderTitle = !TextUtils.isEmpty(autoTitleFromCalendar) && sNoteTitlePattern.matcher(autoTitleFromCalendar).matches();
        boolean hasLocationTitle = !TextUtils.isEmpty(autoTitleFromLocation) && sNoteTitlePattern.matcher(autoTitleFromLocation).matches();

        if (hasCalenderTitle || hasLocationTitle) {
            // Gives the format strings below a base to insert when no checklist, attachment or
            // prior title exists; it stays at quality 0 only if no branch below overrides it.
            if (TextUtils.isEmpty(generatedNoteTitle.mNoteTitle)) {
                generatedNoteTitle.mNoteTitle = ctx.getString(R.string.note);
                generatedNoteTitle.mNoteTitleQualitySet = true;
                generatedNoteTitle.mNoteTitleQuality = 0;
            }

            // Each format string receives the base title first, followed by the calendar title
            // and/or the location.
            if (hasLocationTitle && hasCalenderTitle) {
                generatedNoteTitle.mNoteTitle = ctx.getString(R.string.auto_title_from_meeting_at_location, generatedNoteTitle.mNoteTitle, autoTitleFromCalendar, autoTitleFromLocation);
                generatedNoteTitle.mNoteTitleQualitySet = true;
                generatedNoteTitle.mNoteTitleQuality = 2;
            } else if (hasCalenderTitle) {
                generatedNoteTitle.mNoteTitle = ctx.getString(R.string.auto_title_from_meeting, generatedNoteTitle.mNoteTitle, autoTitleFromCalendar);
                generatedNoteTitle.mNoteTitleQualitySet = true;
                generatedNoteTitle.mNoteTitleQuality = 2;
            } else if (hasLocationTitle) {
                generatedNoteTitle.mNoteTitle = ctx.getString(R.string.auto_title_at_location, generatedNoteTitle.mNoteTitle, autoTitleFromLocation);
                generatedNoteTitle.mNoteTitleQualitySet = true;
                generatedNoteTitle.mNoteTitleQuality = 1;
            }
        } else {
            // The note body is used only when no base title was produced. For the text
            // "Groceries\nmilk", the first 80 characters are taken and cut at the newline, giving
            // "Groceries".
            if (TextUtils.isEmpty(generatedNoteTitle.mNoteTitle) && !TextUtils.isEmpty(mNoteText)) {
                int endIndex = Math.min(mNoteText.length(), NOTE_CONTENT_PREFIX_FOR_TITLE);
                generatedNoteTitle.mNoteTitle = mNoteText.substring(0, endIndex);
                if (!TextUtils.isEmpty(generatedNoteTitle.mNoteTitle)) {
                    int n = generatedNoteTitle.mNoteTitle.indexOf("\n");
                    // A newline at index 0 gives n == 0, so no cut happens there. The trim below
                    // then removes that newline, and any later line breaks become spaces.
                    if (n > 0) {
                        generatedNoteTitle.mNoteTitle = generatedNoteTitle.mNoteTitle.substring(0, n);
                    }
                    // Each whitespace character is replaced by one space; runs of whitespace are
                    // not collapsed.
                    generatedNoteTitle.mNoteTitle = generatedNoteTitle.mNoteTitle.trim().replaceAll("\\s", " ");
                }
                // Quality 1 is set even if the text was only whitespace and the title ended up
                // empty.
                generatedNoteTitle.mNoteTitleQualitySet = true;
                generatedNoteTitle.mNoteTitleQuality = 1;
            }
        }

        // A title that parses as a URL is not accepted
        boolean invalidTitle = false;
        if (!TextUtils.isEmpty(generatedNoteTitle.mNoteTitle)) {
            try {
                new URL(generatedNoteTitle.mNoteTitle);
                invalidTitle = true;
            } catch (MalformedURLException  e) {
            }
        }

        // Only a forced title replaces an empty or URL-like result; without forceTite such a title
        // is left in place.
        if (forceTite && (TextUtils.isEmpty(generatedNoteTitle.mNoteTitle) || invalidTitle)) {
            if (mindMap) {
                generatedNoteTitle.mNoteTitle = ctx.getString(R.string.untitled_mindmap);
            } else {
                generatedNoteTitle.mNoteTitle = ctx.getString(R.string.untitled_note);
            }
            generatedNoteTitle.mNoteTitleQualitySet = true;
            generatedNoteTitle.mNoteTitleQuality = 0;
        }

        // The chosen title is logged only in non-public builds.
        if (!Evernote.isPublicBuild()) {
            LOGGER.debug("generateAutoTitle()::title=" + generatedNoteTitle.mNoteTitle);
        }
    }

    /**
     * Returns an empty string, never null, when location titles are disabled or no address has
     * been set.
     */
    public final String getAddressString() {
        if (Pref.ENABLE_AUTO_TITLE_LOCATION.getValue() && mAddress != null) {
            return mAddress.autoTitleString();
        } else {
            return "";
        }

    }

    /**
     * Returns null when calendar titles are disabled or none were loaded; otherwise it returns
     * only the first loaded title.
     */
    public final String getCalendarTitleString() {
        if (!Pref.ENABLE_AUTO_TITLE_CALENDAR.getValue()) return null;

        if (mCalenderTitles != null && mCalenderTitles.length > 0) {
            return mCalenderTitles[0];
        } else {
            return null;
        }
    }

    /**
     * A post-it returns the post-it label alone. Otherwise up to three labels are joined with ", "
     * in this fixed order: handwriting, skitch, snapshots or else pictures, audio recordings or
     * else audio, documents, video recordings or else videos, other files. maxItem starts at 3 and
     * drops by one per label, so a separator is added only after the first label. For example,
     * ink, two pictures, a document and a video give the handwriting, pictures and document
     * labels. The result is empty when nothing is counted.
     */
    public String getAttachmentString(Context ctx) {
        StringBuilder autoTitle = new StringBuilder("");
        int maxItem = 3;
        if (mCountPostIt > 0) {
            if (mCountPostIt == 1) {
                return autoTitle.append(ctx.getString(R.string.post_it_note)).toString();
            } else {
                return autoTitle.append(ctx.getString(R.string.post_it_notes)).toString();
            }
        }

        if (mCountInk > 0) {
            autoTitle.append(ctx.getString(R.string.handwriting));
            maxItem--;
        }

        // Stop once three labels have been appended; the same check follows each later category.
        if (maxItem <= 0) {
            return autoTitle.toString();
        }

        if (mCountSkitch > 0) {
            if (maxItem < 3) autoTitle.append(", ");
            autoTitle.append(ctx.getString(R.string.skitch));
            maxItem--;
        }

        if (maxItem <= 0) {
            return autoTitle.toString();
        }

        // Snapshots take precedence over pictures, so a note with both shows only the snapshot
        // label.
        if (mCountSnapshot > 0) {
            if (maxItem < 3) autoTitle.append(", ");
            if (mCountSnapshot == 1) autoTitle.append(ctx.getString(R.string.snapshot));
            else autoTitle.append(ctx.getString(R.string.snapshots));
            maxItem--;
        } else if (mCountPicture > 0) {
            if (maxItem < 3) autoTitle.append(", ");
            if (mCountPicture == 1) autoTitle.append(ctx.getString(R.string.picture));
            else autoTitle.append(ctx.getString(R.string.attach_pictures));
            maxItem--;
        }

        if (maxItem <= 0) {
            return autoTitle.toString();
        }

        if (mCountAudioRecording > 0) {
            if (maxItem < 3) autoTitle.append(", ");
            if (mCountAudioRecording == 1) autoTitle.append(ctx.getString(R.string.audio_recording));
            else autoTitle.append(ctx.getString(R.string.audio_recordings));
            maxItem--;
        } else if (mCountAudio > 0) {
            if (maxItem < 3) autoTitle.append(", ");
            if (mCountAudio == 1) autoTitle.append(ctx.getString(R.string.attach_audio));
            else autoTitle.append(ctx.getString(R.string.attach_audios));
            maxItem--;
        }

        if (maxItem <= 0) {
            return autoTitle.toString();
        }

        if (mCountDocument > 0) {
            if (maxItem < 3) autoTitle.append(", ");
            if (mCountDocument == 1) autoTitle.append(ctx.getString(R.string.document));
            else autoTitle.append(ctx.getString(R.string.documents));
            maxItem--;
        }

        if (maxItem <= 0) {
            return autoTitle.toString();
        }

        if (mCountVideoRecording > 0) {
            if (maxItem < 3) autoTitle.append(", ");
            if (mCountVideoRecording == 1) autoTitle.append(ctx.getString(R.string.video_recording));
            else autoTitle.append(ctx.getString(R.string.video_recordings));
            maxItem--;
        } else if (mCountVideo > 0) {
            if (maxItem < 3) autoTitle.append(", ");
            if (mCountVideo == 1) autoTitle.append(ctx.getString(R.string.attach_video));
            else autoTitle.append(ctx.getString(R.string.attach_videos));
            maxItem--;
        }

        if (maxItem <= 0) {
            return autoTitle.toString();
        }

        if (mCountOtherFile > 0) {
            if (maxItem < 3) autoTitle.append(", ");
            if (mCountOtherFile == 1) autoTitle.append(ctx.getString(R.string.file));
            else autoTitle.append(ctx.getString(R.string.files));
            maxItem--;
        }

        if (maxItem <= 0) {
            return autoTitle.toString();
        }

        return autoTitle.toString();
    }

    /**
     * Fills mCalenderTitles asynchronously. The work happens in doInBackground, and the result is
     * handed to onPostExecute on the main thread.
     */
    @RequiresPermission("android.permission.READ_CALENDAR")
    public void initCalendar(final Activity activity){
        new AsyncTask<Void,Void,String[]>(){

            @Override
            public String[] doInBackground(Void... params) {
                // Without the calendar permission, asks for it through PermissionManager and
                // returns null unless it is granted, so no titles are set.
                if (!PermissionManager.instance().hasPermission(Permission.CALENDAR)) {
                    if (PermissionManager.instance().askForPermission(Permission.CALENDAR, activity) != PermissionManager.GrantResult.GRANTED) {
                        return null;
                    }
                }
                String[] calendarIds = null;
                try {
                    // Limits the query to visible calendars. If the provider rejects that column,
                    // getCalendarIds rethrows the SQLiteException, ids stays null and the instance
                    // query below runs unfiltered.
                    calendarIds = getCalendarIds(activity, "visible <> 0");
                } catch (SQLiteException sSQLE) {
                    LOGGER.warn("visible column not supported");
                }

                String ids;
                if (calendarIds != null && calendarIds.length > 0) {
                    // Produces a selection such as calendar_id IN ( '3' , '7'); it is null if
                    // every id is empty.
                    ids = getSelectionInString(CalendarContract.Instances.CALENDAR_ID, calendarIds);
                } else {
                    LOGGER.warn("No visible calendar id");
                    ids = null;
                }

                // The window spans five minutes on each side of now. At 12:00 it covers 11:55 to
                // 12:05, so events overlapping that span are returned.
                long timeWindow = TimeUtils.minutesToMillis(5);
                long now = System.currentTimeMillis();
                long begin = now - timeWindow;
                long end = now + timeWindow;

                List<CalendarEvent> calendarEvents = null;

                ContentResolver cr = activity.getContentResolver();
                Cursor cur = null;
                try {

                    Uri.Builder builder = Uri.parse("content://com.android.calendar/instances/when").buildUpon();
                    // The instances/when URI takes begin and end milliseconds as two path
                    // segments.
                    Uri instanceUri = builder.appendEncodedPath(String.valueOf(begin)).appendEncodedPath(String.valueOf(end)).build();
                    LOGGER.debug("starting events query+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                    // Sorting by allDay ascending puts timed events before all-day ones, then the
                    // earliest-ending first. This decides which title lands at index 0, the only
                    // one used.
                    cur = cr.query(instanceUri, null, ids, null, "allDay ASC, end ASC, begin ASC");

                    if (cur != null) {
                        LOGGER.debug("events=" + cur.getCount());

                        calendarEvents = new ArrayList<CalendarEvent>();
                        while (cur.moveToNext()) {
                            String title = cur.getString(cur.getColumnIndex(CalendarContract.Instances.TITLE));
                            String description = cur.getString(cur.getColumnIndex(CalendarContract.Instances.DESCRIPTION));
                            long dtstaart = cur.getLong(cur.getColumnIndex(CalendarContract.Instances.BEGIN));
                            long dtend = cur.getLong(cur.getColumnIndex(CalendarContract.Instances.END));
                            // Events with neither a title nor a description are skipped, so every
                            // stored event can supply a string below.
                            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description)) {
                                calendarEvents.add(new CalendarEvent(dtstaart, dtend, title, description));
                            }
                        }
                    } else {
                        LOGGER.debug("events are null");
                    }
                } catch (Exception e) {
                    LOGGER.error("Error in fetching events", e);
                    calendarEvents = null;
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }

                int calcount = 0;
                if (calendarEvents != null) {
                    calcount = calendarEvents.size();
                }
                // Uses the title, or the description when the title is empty. Every kept event has
                // one of them, so the array is filled completely.
                if (calcount > 0) {
                    String[] calendarTitles = new String[calcount];
                    int i = 0;
                    for (CalendarEvent event : calendarEvents) {
                        if (!TextUtils.isEmpty(event.title)) {
                            calendarTitles[i++] = event.title;
                        } else if (!TextUtils.isEmpty(event.description)) {
                            calendarTitles[i++] = event.description;
                        }
                    }
                    return calendarTitles;
                } else {
                    return null;
                }
            }

            @Override
            public void onPostExecute(String[] strings) {
                // Replaces earlier titles even with null; the listener is notified only when at
                // least one title was found.
                mCalenderTitles = strings;
                if (mCalenderTitles != null && mCalenderTitles.length > 0) {
                    if (mRefreshListner != null) {
                        mRefreshListner.refresh();
                    }
                }
                super.onPostExecute(strings);
            }
        }.execute();

    }

    @RequiresPermission("android.permission.READ_CALENDAR")
    public final String[] getCalendarIds(Context context, String filter) {
        String[] calendarIds = null;
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(Uri.parse("content://com.android.calendar/calendars"),
                    new String[]{ "_id" }, filter, null, null);

            if (cursor != null) {
                calendarIds = new String[ cursor.getCount() ];
                int i=0;
                while (cursor.moveToNext()) {
                    calendarIds[i] = cursor.getString(0);
                    i++;
                }

                return calendarIds;
            }
        } catch (SQLiteException sqlEx) {
            LOGGER.error("Error in fetching calendar", sqlEx);
            throw sqlEx; // this will be handled by caller
        } catch (Exception e) {
            LOGGER.error("Error in fetching calendar", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Holder for one queried event instance; only title and description are read in this class.
     */
    public static class CalendarEvent {
        public long dtstart;
        public long dtend;
        public String title;
        public String description;

        public CalendarEvent(long dtstart, long dtend, String title, String description) {
            this.dtstart = dtstart;
            this.dtend = dtend;
            this.title = title;
            this.description = description;
        }
    }

    /**
     * @return filter string like key IN ( 'value1' , 'value2' , 'value3'), or null if no value is non-empty
     */
    public final String getSelectionInString(String filterkey, String[] values) {
        // Empty values are skipped and each kept value is quoted with
        // DatabaseUtils.sqlEscapeString. For ("calendar_id", {"3", "", "7"}) the result is
        // calendar_id IN ( '3' , '7').
        String selection = null;
        boolean hasValue = false;
        selection = filterkey + " IN ( ";
        for (String val : values) {
            if (!TextUtils.isEmpty(val)) {
                if (hasValue == true) {
                    selection += " , ";
                } else {
                    hasValue = true;
                }
                selection = new StringBuilder(selection).append(
                        DatabaseUtils.sqlEscapeString(val)).toString();
            }
        }
        selection += ")";
        if (!hasValue) {
            return null;
        }
        return selection;
    }

    /**
     * All counters are zeroed first, so each call recounts from scratch; a null or empty list
     * leaves them at zero. mHasToDo and mHasBulletList are not touched.
     */
    public synchronized void resetAttachment(List<? extends DraftResource> resources) {

        mCountPostIt = 0;
        mCountInk = 0;
        mCountSnapshot = 0;
        mCountPicture = 0;
        mCountVideo = 0;
        mCountVideoRecording = 0;
        mCountAudio = 0;
        mCountAudioRecording = 0;
        mCountDocument = 0;
        mCountOtherFile = 0;
        mCountSkitch = 0;

        if (resources == null || resources.size() == 0) {
            return;
        }

        for (DraftResource resource : resources) {
            if (resource instanceof Attachment) {
                // Each Attachment's mType increments exactly one counter; any type not listed here
                // counts as an other file.
                switch (((Attachment) resource).mType) {
                    case 1:
                        mCountSnapshot++;
                        break;
                    case 4:
                        mCountPicture++;
                        break;
                    case 5:
                        mCountVideo++;
                        break;
                    case 8:
                        mCountSkitch++;
                        break;
                    case 3:
                        mCountVideoRecording++;
                        break;
                    case 6:
                        mCountAudio++;
                        break;
                    case 2:
                        mCountAudioRecording++;
                        break;
                    case 10:
                        mCountDocument++;
                        break;
                    case 9:
                        mCountPostIt++;
                        break;
                    case 11:
                        mCountInk++;
                        break;
                    default:
                        ++mCountOtherFile;
                        break;
                }
            } else {
                // Non-Attachment resources are logged and not counted.
                LOGGER.warn("This method expects a list of attachments");
            }
        }
    }

    /**
     * The bundle must not be null. A missing key leaves the address or titles null, which the
     * getters treat as absent.
     */
    public void onRestoreInstanceState(Bundle state) {
        mAddress = (Address) state.getParcelable(SI_LOCATION_ADDRESS);
        mCalenderTitles = state.getStringArray(SI_CALENDER_TITLES);
    }

    /**
     * Saves the two values that are loaded asynchronously so they are not lost when the host is
     * recreated.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArray(SI_CALENDER_TITLES, mCalenderTitles);
        outState.putParcelable(SI_LOCATION_ADDRESS, mAddress);
    }

    public void setRefreshListner(RefreshListner refreshListner) {
        mRefreshListner = refreshListner;
    }

    public AutoTitle(RefreshListner refreshListner) {
        mRefreshListner = refreshListner;
    }

    public AutoTitle() {

    }

    /**
     * Called on the main thread after calendar titles load, so the owner can regenerate the title.
     */
    public static interface RefreshListner {
        public void refresh();
    }
}
