/*
 * Wraps the raw content-class string attached to a note and maps it to behavior: whether the note
 * can be edited, which app helper handles it, which editor opens it and whether it counts against
 * quota. Instances come from the of(...) overloads, which read the string from text, intents,
 * bundles, note attributes or a cursor. A null or empty string maps to the shared EMPTY instance,
 * and other strings go through a 20-entry LRU cache. equals and hashCode use only the string, so
 * cached, evicted and directly constructed instances with the same value are interchangeable.
 */
package com.evernote.publicinterface.thirdpartyapps;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.ce.Editor;
import com.evernote.android.data.Converter;
import com.evernote.edam.type.NoteAttributes;
import com.obnevio.clipper.AutoGenerateAbstractContentClassHelper;
import com.obnevio.clipper.PostWebClipContentClassHelper;
import com.obnevio.clipper.PostWebClipWithoutAbstractContentClassHelper;
import com.obnevio.everconnection.R;
import com.obnevio.utils.AccountUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContentClass {

    /**
     * On a cache miss, create() builds a new instance for the key. Once more than 20 distinct
     * strings have been looked up, older entries can be evicted and rebuilt later as different
     * objects, so code must compare with equals, not ==.
     */
    public static final LruCache<String, ContentClass> CACHE = new LruCache<String, ContentClass>(20) {
        @Override
        public ContentClass create(String key) {
            return new ContentClass(key);
        }
    };

    /**
     * Built directly rather than through of(), because of() returns this object for null or empty
     * input instead of caching an empty key.
     */
    public static final ContentClass EMPTY = new ContentClass("");

    /**
     * These constants call of(), which reads CACHE and EMPTY. Static fields initialize in textual
     * order, so those two must stay declared above every of() call.
     */
    public static final ContentClass HELLO_PROFILE = of("evernote.hello.profile");
    public static final ContentClass HELLO_ENCOUNTER = of("evernote.hello.encounter");

    public static final ContentClass QMEMO = of("lg.qmemo");
    public static final ContentClass SAMSUNG_SNOTE = of("samsung.snote");

    public static final ContentClass ANDROID_INTENT_UTIL = of("evernote.intent.util");

    public static final ContentClass SKITCH = of("evernote.skitch");

    public static final ContentClass SKITCH_PDF = of("evernote.skitch.pdf");

    public static final ContentClass BIZ_CARD = of("evernote.contact.1");

    public static final ContentClass WEB_CLIP = of("WEB_CLIP");

    public static final ContentClass POST_WEB_CLIP = of("POST_WEB_CLIP");

    public static final ContentClass PEN_KIT_NOTE = of("com.obnevio.huawei.penkitnote");

    // Obnevio note with web clip from WeChat.
    public static final ContentClass WECHAT_WEB_CLIP = of("obnevio.wechatClip");

    public static final ContentClass WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED = of("obnevio.wechatClip.disable");

    public static final ContentClass POST_WECHAT_WEB_CLIP = of("obnevio.wechatClip.android.post");

    public static final ContentClass POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED = of("obnevio.wechatClip.android.post.disable");

    /**
     * Client should generate the content abstract automatically.
     */
    public static final ContentClass AUTO_GENERATE_ABSTRACT = of("obnevio.auto.abstract");

    /**
     * isSupported and getSupportedSqlClause both read this list, and its order is the order of the
     * SQL output.
     */
    public static final List<ContentClass> SUPPORTED = Collections.unmodifiableList(Arrays.asList(
            ANDROID_INTENT_UTIL,
            QMEMO,
            SAMSUNG_SNOTE,
            SKITCH,
            SKITCH_PDF));

    /**
     * Mind map content class.
     */
    public static final ContentClass MINDMAP = of("obnevio.mindMapping");

    /**
     * Super note content class.
     */
    public static final ContentClass SUPER_NOTE = of("obnevio.superNote");

    /**
     * Super note content class of type rte.
     */
    public static final ContentClass RTE_SUPER_NOTE = of("obnevio.peso.rte");
    /**
     * Peso super note content class.
     */
    public static final ContentClass PESO_SUPER_NOTE = of("obnevio.peso.superNote");

    public static final Converter<ContentClass> CONVERTER = new Converter<ContentClass>() {
        @Nullable
        @Override
        public ContentClass convert(@NonNull Cursor cursor) {
            // Reads column 0 of the current row; a null or empty value becomes EMPTY through of().
            return ContentClass.of(cursor.getString(0));
        }
    };

    /**
     * The raw value of the content class.
     */
    @NonNull
    public final String stringValue;

    /**
     * Bypasses the cache; the result still equals any cached instance with the same string.
     */
    public ContentClass(@NonNull String stringValue) {
        this.stringValue = stringValue;
    }

    public int getReadOnlyMessageId() {
        return R.string.note_readonly_created_in_another_app;
    }

    public int getResourceId() {
        return R.string.note_created_in_other_app;
    }

    /**
     * The base class has no upsell, so callers must handle null.
     */
    public Intent getUpsellIntent(Context context) {
        return null;
    }

    /**
     * Builds a list of SQL string literals for splicing into a query. With withAppHelperOnly
     * false, all five SUPPORTED values are emitted, separated by " ,". With true, SKITCH and
     * SKITCH_PDF are always dropped because getAppHelper returns null for them.
     * ANDROID_INTENT_UTIL appears only while its package is installed. If nothing qualifies, an
     * empty string is returned.
     */
    public static String getSupportedSqlClause(boolean withAppHelperOnly) {
        StringBuilder ret = new StringBuilder("");
        boolean firstDone = false;

        for (ContentClass cc : SUPPORTED) {
            if (withAppHelperOnly) {
                if (!cc.hasAppHelper()) {
                    continue;
                }
            }

            // The flag puts separators only between entries, never before the first one.
            if (!firstDone) {
                firstDone = true;
            } else {
                ret.append(" ,");
            }
            // sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so
            // each entry is a complete literal.
            ret.append(DatabaseUtils.sqlEscapeString(cc.value()));
        }

        return ret.toString();
    }

    /**
     * Unpack an intent bundle, which may contain a ContentClass extra whose value is either a
     * string or a string array. Always returns a list, whose contents may be empty if no valid
     * extra value was found.
     */
    @NonNull
    public static List<ContentClass> listFromBundle(Bundle bundle) {
        // The value is read untyped so that both a single String and a String[] can be accepted;
        // any other type gives an empty list. The bundle itself must be non-null here, unlike in
        // of(Bundle).
        Object regionObject = bundle.get("CONTENT_CLASS");
        if (regionObject == null) {
            return Collections.emptyList();
        } else if (regionObject instanceof String) {
            return Collections.singletonList(ContentClass.of((String) regionObject));
        } else if (regionObject instanceof String[]) {
            String[] strings = (String[]) regionObject;
            List<ContentClass> products = new ArrayList<>(strings.length);
            for (String string : strings) {
                // A null or empty array element becomes EMPTY rather than being skipped, so the
                // list always has the same length as the array.
                products.add(ContentClass.of(string));
            }
            return products;
        }
        return Collections.emptyList();
    }

    public static ContentClass of(String contentClass) {
        if (TextUtils.isEmpty(contentClass)) {
            return EMPTY;
        } else {
            return CACHE.get(contentClass);
        }
    }

    public static ContentClass of(Intent intent) {
        // A null intent or a missing extra both end up as EMPTY, because getStringExtra then
        // yields null and of(String) treats null as empty.
        return intent == null ? EMPTY : ContentClass.of(intent.getStringExtra("CONTENT_CLASS"));
    }

    public void saveIn(Intent intent) {
        // Writes under the same key that of(Intent) and listFromBundle read. EMPTY is saved as ""
        // and reads back as EMPTY.
        intent.putExtra("CONTENT_CLASS", value());
    }

    public static ContentClass of(Bundle bundle) {
        return bundle == null ? EMPTY : ContentClass.of(bundle.getString("CONTENT_CLASS"));
    }

    public void saveIn(Bundle bundle) {
        bundle.putString("CONTENT_CLASS", value());
    }

    public static ContentClass ofSource(String source) {
        // Substring match: any source containing the SUPER_NOTE raw value, even with text around
        // it, gives SUPER_NOTE; everything else, including null, gives EMPTY.
        return source != null && source.contains(SUPER_NOTE.stringValue) ? SUPER_NOTE : EMPTY;
    }

    public static ContentClass ofSourceApp(String sourceApp) {
        // Same substring rule: for example, a source app containing "penultimate" anywhere maps to
        // the cached "penultimate" class.
        return sourceApp != null && sourceApp.contains("penultimate") ? of("penultimate") : EMPTY;
    }

    public static ContentClass of(NoteAttributes noteAttributes) {
        return noteAttributes == null ? EMPTY : of(noteAttributes.getContentClass());
    }

    /**
     * Returns the raw value of the content class.
     *
     * @return Raw content class
     */
    public String value() {
        return stringValue;
    }

    public boolean isWebClip() {
        return equals(WEB_CLIP) || equals(POST_WEB_CLIP);
    }

    public boolean usesLocalThumbnail() {
        return equals(QMEMO);
    }

    /**
     * Only allow personal if the Content Class is associated with an App Helper and that App Helper returns true for onlyAllowPersonal()
     */
    public boolean onlyAllowsPersonal() {
        ContentClassAppHelper appHelper = getAppHelper();
        // A class without a helper is never restricted to personal accounts.
        return appHelper != null && appHelper.onlyAllowPersonal();
    }

    public boolean belongsTo(@NonNull ContentClass contentClass) {
        // Prefix test on raw strings. POST_WECHAT_WEB_CLIP ("obnevio.wechatClip.android.post")
        // belongs to WECHAT_WEB_CLIP ("obnevio.wechatClip"), and so do both "disable" variants.
        // Every class belongs to EMPTY, since every string starts with "".
        return stringValue.startsWith(contentClass.stringValue);
    }

    public boolean hasAppHelper() {
        return getAppHelper() != null;
    }

    /**
     * Matched by equals against the constants. SKITCH and SKITCH_PDF explicitly get no helper, and
     * AndroidIntentUtil.getInstance can also return null, so the result can differ between calls.
     */
    public ContentClassAppHelper getAppHelper() {
        if (equals(SKITCH)) {
            return null;
        } else if (equals(SKITCH_PDF)) {
            return null;
        } else if (equals(SAMSUNG_SNOTE)) {
            return SNote.getInstance();
        } else if (equals(ANDROID_INTENT_UTIL)) {
            return AndroidIntentUtil.getInstance();
        } else if (equals(QMEMO)) {
            return QMemo.getInstance();
        } else if (equals(POST_WECHAT_WEB_CLIP)) {
            return PostWebClipContentClassHelper.getInstance();
        } else if (equals(POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED)) {
            return PostWebClipWithoutAbstractContentClassHelper.getInstance();
        } else if (equals(AUTO_GENERATE_ABSTRACT)) {
            return AutoGenerateAbstractContentClassHelper.getInstance();
        }

        return null;
    }

    /**
     * It is editable if content class has belonged to white list or has app helper that is implemented in client.
     */
    public boolean isEditable(boolean checkAppHelper, boolean superNoteEditable) {
        // These three checks run before the general rule and ignore both parameters.
        if (PEN_KIT_NOTE.value().equals(stringValue)) {
            return true;
        }
        if (MINDMAP.value().equals(stringValue)) {
            // Mind maps are read-only for the BUSINESS_PERSIONAL and EN account types and editable
            // for every other type.
            switch (AccountUtils.INSTANCE.getAccountType()) {
                case BUSINESS_PERSIONAL:
                case EN:
                    return false;
                default:
                    return true;
            }
        }
        if (RTE_SUPER_NOTE.value().equals(stringValue)) {
            return false;
        }
        // Any non-empty class outside BIZ_CARD, SKITCH and SKITCH_PDF starts out read-only; EMPTY
        // never does.
        boolean readOnly = !isEmpty() && !isEditableInternally();
        // SUPER_NOTE and PESO_SUPER_NOTE become editable only when the caller passes
        // superNoteEditable.
        if (readOnly && (equals(SUPER_NOTE) || equals(PESO_SUPER_NOTE)) && superNoteEditable) {
            readOnly = false;
        }
        // A read-only class is still editable if checkAppHelper is set and it is both in SUPPORTED
        // and has a helper. For example, QMEMO with its helper present is editable when
        // checkAppHelper is true and not when it is false. WEB_CLIP is not in SUPPORTED, so it is
        // never editable here.
        return !(readOnly && !(checkAppHelper && isSupported() && hasAppHelper()));
    }

    public final boolean isEditableInternally() {
        // final, so subclasses cannot widen the set of internally editable classes that isEditable
        // depends on.
        return equals(BIZ_CARD) ||
                equals(SKITCH) ||
                equals(SKITCH_PDF);
    }

    public boolean isEmpty() {
        return stringValue.isEmpty();
    }

    /**
     * Tells if this content class is excluded from counting against the quota.
     */
    public boolean isNotCountedAgainstQuota() {
        return equals(SAMSUNG_SNOTE) || equals(QMEMO);
    }

    public boolean isSupported() {
        // contains uses equals, so any instance with a listed string counts, cached or not.
        return SUPPORTED.contains(this);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof ContentClass && stringValue.equals(((ContentClass) o).stringValue));
    }

    @Override
    public String toString() {
        return stringValue;
    }

    @Override
    public int hashCode() {
        return stringValue.hashCode();
    }

    /**
     * Editor to open the note with.
     *
     * @return editor.
     */
    public Editor getEditor() {
        // Unlike equals, this match ignores case, so a differently cased mind-map value still
        // opens MIND_MAP; every other class, EMPTY included, gets CE_UNO.
        if (MINDMAP.stringValue.equalsIgnoreCase(stringValue)) {
            return Editor.MIND_MAP;
        } else {
            return Editor.CE_UNO;
        }
    }
}
