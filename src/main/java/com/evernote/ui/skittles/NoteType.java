/*
 * Lists the kinds of note a user can start, each holding a label string resource and an icon
 * resource. Static helpers pick which kinds are offered from the current account: China profile,
 * business user and context, account type, and the mind-map flag. They also build ordered default
 * lists. Enum lists convert to name strings and back, so a chosen set can be stored as text and
 * read again, with retired or unknown entries dropped on the way back.
 */
package com.evernote.ui.skittles;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;
import com.obnevio.utils.AccountUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum NoteType {
    TEXT(R.string.quick_note_skittle_text, R.drawable.redesign_vd_note_type_text),
    SUPER_NOTE(R.string.super_note, R.drawable.ic_supernote),
    AUDIO(R.string.quick_note_skittle_audio, R.drawable.redesign_ic_note_audio),
    REMINDER(R.string.quick_note_skittle_reminder, R.drawable.redesign_ic_note_reminder),
    ATTACHMENT(R.string.quick_note_skittle_attachment, R.drawable.redesign_ic_note_attach),
    CAMERA(R.string.quick_note_skittle_camera, R.drawable.redesign_ic_note_camera),
    HANDWRITING(R.string.quick_note_skittle_handwriting, R.drawable.redesign_ic_note_handwriting),
    OCR(R.string.quick_note_skittle_ocr, R.drawable.redesign_ic_note_ocr),
    MIND_MAP(R.string.quick_note_skittle_mind_map, R.drawable.redesign_ic_mindmap),

    // deprecated
    @Deprecated
    DOCUMENT_CAMERA(R.string.quick_note_skittle_doc_cam, R.string.puck_skittles_doc_cam),
    @Deprecated
    BUSINESS_CARD_CAMERA(R.string.quick_note_skittle_biz_cam, R.string.puck_skittles_biz_cam),
    @Deprecated
    POST_IT_CAMERA(R.string.quick_note_skittle_post_it, R.string.puck_skittles_post_it_cam),
    @Deprecated
    SPEECH_TO_TEXT(R.string.quick_note_skittle_speech_to_text, R.string.puck_skittles_speech_to_text),
    @Deprecated
    WORK_CHAT(R.string.quick_note_skittle_work_chat, R.string.puck_skittles_work_chat);

    /**
     * These seven types go to every account that is not a China profile; OCR and MIND_MAP are left
     * out.
     */
    public static final NoteType[] VALID_VALUES = {TEXT, SUPER_NOTE, AUDIO, REMINDER, ATTACHMENT, CAMERA, HANDWRITING};

    public static final String EXISTING_DEFAULT_CONFIG_ID = "existing_user_original_default";

    public static final NoteType[] VALID_VALUES_OCR = {TEXT, SUPER_NOTE, AUDIO, REMINDER, ATTACHMENT, CAMERA, HANDWRITING, OCR};
    public static final NoteType[] VALID_VALUES_LIBRARY = {TEXT, SUPER_NOTE, AUDIO, REMINDER, ATTACHMENT, CAMERA, HANDWRITING, OCR};
    public static final NoteType[] VALID_VALUES_MIND_MAP = {TEXT, SUPER_NOTE, AUDIO, REMINDER, ATTACHMENT, CAMERA, HANDWRITING, OCR, MIND_MAP};

    public static final Logger LOGGER = Logger.getLogger(NoteType.class);

    /**
     * Reads the current account on every call. A China profile business user in business context
     * gets VALID_VALUES_OCR (eight entries). The same user outside that context gets
     * VALID_VALUES_LIBRARY, which holds the same eight. A China profile non-business user gets
     * nine, adding MIND_MAP. Callers receive the shared static arrays themselves, not copies.
     */
    public static NoteType[] enabledValues() {

        // China profile accounts get extra note types
        if (Global.accountManager().getAccount().info().isChinaProfile()) {
            boolean isBusiness = Global.accountManager().getAccount().info().isUserBusiness();
            if (isBusiness) {
                boolean isBusinessContext =
                        Global.accountManager().getAccount().isBusinessContext();
                if (isBusinessContext) {
                    return VALID_VALUES_OCR;
                } else {
                    return (VALID_VALUES_LIBRARY);
                }

            } else {
                return VALID_VALUES_MIND_MAP;
            }
        }

        return VALID_VALUES;
    }

    /**
     * Returns null for a null list; otherwise returns a new list in input order, with duplicates
     * kept. Names must match a constant exactly. Unknown names are logged and skipped, and the
     * five deprecated kinds parse but are dropped: ["TEXT", "WORK_CHAT", "FOO"] yields [TEXT].
     * Entries must be non-null, because Enum.valueOf throws NullPointerException for null and only
     * IllegalArgumentException is caught here.
     */
    @Nullable
    public static ArrayList<NoteType> fromStringList(@Nullable List<String> skittleValues) {
        ArrayList<NoteType> noteTypes = null;
        if (skittleValues != null) {
            noteTypes = new ArrayList<>(skittleValues.size());
            for (String key : skittleValues) {
                try {
                    NoteType nt = NoteType.valueOf(key);
                    switch (nt) {
                        case DOCUMENT_CAMERA:
                        case BUSINESS_CARD_CAMERA:
                        case POST_IT_CAMERA:
                        case SPEECH_TO_TEXT:
                        case WORK_CHAT:
                            // do nothing - deprecate
                            break;
                        default:
                            noteTypes.add(nt);
                    }
                } catch (IllegalArgumentException ex) {
                    LOGGER.error("Could not parse skittle value " + key, ex);
                }
            }
        }
        return noteTypes;
    }

    /**
     * Builds a fresh read-only list on each call, using the initializer block of an anonymous
     * ArrayList subclass. A PERSIONAL account with mind maps shown gets TEXT, SUPER_NOTE,
     * HANDWRITING, AUDIO, ATTACHMENT, CAMERA, MIND_MAP in that order. Other account types lose
     * SUPER_NOTE, and REMINDER is never added.
     */
    public static List<NoteType> getDefaultConfigWithoutReminder() {
        return Collections.unmodifiableList(new ArrayList<NoteType>() {{
            add(NoteType.TEXT);
            if (AccountUtils.INSTANCE.getAccountType() == AccountUtils.AccountType.PERSIONAL) {
                add(NoteType.SUPER_NOTE);
            }
            add(NoteType.HANDWRITING);
            add(NoteType.AUDIO);
            add(NoteType.ATTACHMENT);
            add(NoteType.CAMERA);
            if (AccountUtils.INSTANCE.isShowMindMap()) {
                add(NoteType.MIND_MAP);
            }
        }});
    }

    /**
     * Follows the same order as the list without reminders, but puts OCR after CAMERA for China
     * profile accounts and REMINDER before the optional MIND_MAP. A PERSIONAL China profile
     * account with mind maps shown therefore gets nine entries.
     */
    public static List<NoteType> getNotetypeDefaultConfig() {
        return Collections.unmodifiableList(new ArrayList<NoteType>() {{
            add(NoteType.TEXT);
            if (AccountUtils.INSTANCE.getAccountType() == AccountUtils.AccountType.PERSIONAL) {
                add(NoteType.SUPER_NOTE);
            }
            add(NoteType.HANDWRITING);
            add(NoteType.AUDIO);
            add(NoteType.ATTACHMENT);
            add(NoteType.CAMERA);

            if (Global.accountManager().getAccount().info().isChinaProfile()) {
                add(OCR);
            }
            add(NoteType.REMINDER);
            if (AccountUtils.INSTANCE.isShowMindMap()) {
                add(NoteType.MIND_MAP);
            }
        }});
    }

    public static List<NoteType> getNotetypeDefaultDisableConfig() {
        return Collections.unmodifiableList(new ArrayList<NoteType>());
    }

    /**
     * Works as the inverse of fromStringList by using name(): null gives null, and [TEXT, CAMERA]
     * gives ["TEXT", "CAMERA"], which fromStringList maps back unchanged.
     */
    @Nullable
    public static ArrayList<String> toStringArrayList(@Nullable List<NoteType> auxNoteTypes) {
        ArrayList<String> ret = null;
        if (auxNoteTypes != null) {
            ret = new ArrayList<>(auxNoteTypes.size());
            for (NoteType nt : auxNoteTypes) {
                ret.add(nt.name());
            }
        }
        return ret;
    }

    private int mTextId;
    private int mIconId;

    NoteType(int id, int icon) {
        mTextId = id;
        mIconId = icon;
    }

    /**
     * Resolves the label through the application context on every call; getText returns only the
     * resource id.
     */
    public String getString() {
        return Evernote.getEvernoteApplicationContext().getString(mTextId);
    }

    public int getText() {
        return mTextId;
    }

    public int getIcon() {
        return mIconId;
    }
}
