/*
 * Holds a note draft's metadata as values keyed by the Field enum, each constant naming the Java
 * type stored under it. Typed getters and chainable setters work over the map kept by the base
 * class, and isModified checks report per field. A notebook move is staged in the MOVE_TO fields
 * and copied into NOTEBOOK_GUID and LINKED only by applyNotebookSpaceChangeToTarget. The app data
 * map is a mutable HashMap created in the constructor and edited in place. validate() checks the
 * title, source URL and app data against the patterns below and throws MetaInfoException with
 * per-field and per-key error codes.
 */
package com.evernote.note.composer.draft;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.NoteRestrictionsUtil;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.Global;
import com.evernote.util.MapBasedObject;
import com.evernote.util.Objects;
import com.evernote.util.StringUtils;
import com.obnevio.everconnection.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetaInfo extends MapBasedObject<MetaInfo.Field, MetaInfo> {
  public static final Logger LOGGER = Logger.getLogger("MetaInfo");

  /**
   * App data names are 3 to 32 characters of letters, digits, underscore, dot or hyphen; for
   * example "my.app_1" matches and "ab" does not.
   */
  public static final Pattern APP_DATA_NAME_REGEX = Pattern.compile("^[A-Za-z0-9_.-]{3,32}$");
  /**
   * The character class is a union: each character must be whitespace or a non-control character,
   * so tabs and newlines are allowed even though they are control characters, and the value can be
   * at most 4092 characters.
   */
  public static final Pattern APP_DATA_VALUE_REGEX = Pattern.compile("^[\\p{Space}[^\\p{Cc}]]{0,4092}$");
  /**
   * The first and last characters may not be control or separator characters, so leading and
   * trailing spaces fail; inner characters may be spaces but not control, line or paragraph
   * separators; 1 + 253 + 1 gives at most 255 characters, and a one-character title matches
   * because the group is optional.
   */
  public static final Pattern TITLE_REGEX = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
  /**
   * Source URLs are 1 to 4096 characters with no control, line separator or paragraph separator
   * characters.
   */
  public static final Pattern SOURCE_URL_REGEX = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

  /**
   * Each constant carries the class of the value stored under it, and type() returns that class to
   * the base class.
   */
  public enum Field implements MapBasedObject.Typed {
      USER_ID(Integer.class),
      GUID(String.class),
      TITLE(String.class),
      TITLE_QUALITY(Integer.class),
      NOTEBOOK_GUID(String.class),
      LINKED(Boolean.class),
      AUTHOR(String.class),
      POSITION(Position.class),
      ADDRESS(Address.class),
      CREATED(Long.class),
      UPDATED(Long.class),
      SOURCE(String.class),
      SOURCE_URL(String.class),
      SOURCE_APPLICATION(String.class),
      SUBJECT_DATE(Long.class),
      PLACE_NAME(String.class),
      REMINDER(Reminder.class),
      CONFLICT_NOTE_GUID(String.class),
      CONTENT_HASH(byte[].class),
      CONTENT_LENGTH(Long.class),
      CONTENT_CLASS(ContentClass.class),
      NOTE_STATE_MASK(Integer.class),
      NOTE_RESTRICTIONS(Integer.class),
      APP_DATA_MAP(Map.class),
      MOVE_TO_NOTEBOOK_GUID(String.class),
      MOVE_TO_NOTEBOOK_GUID_IS_LINKED(Boolean.class),
      USN(Integer.class),
      SIZE(Long.class),
      SIZE_DELTA(Long.class),
      HIGHEST_SERVICE_LEVEL(Integer.class),
      ORIGIN_NOTEBOOK_GUID(String.class),
      ORIGIN_NOTEBOOK_LINKED(Boolean.class),
      NOTEBOOK_MOVED(Boolean.class),
      SUPER_TARGET_NOTEBOOK_LINKED(Boolean.class);

      private final Class<?> mType;

      Field(Class<?> type) {
          mType = type;
      }

      @Override
      public Class<?> type() {
          return mType;
      }
    }

    /**
     * Copy of the GUID field that only setGuid writes; getGuid reads this field and not the map,
     * so writing it directly makes the two disagree.
     */
    public String mGuid;

  public MetaInfo() {
      super(Field.class);
      // the rest of the values in their initial state are null
      setTitleQuality(0);
      setContentClass(ContentClass.EMPTY);
      // The map must be mutable because the put, remove and clear methods edit it in place rather
      // than storing a new map.
      setAppDataMap(new HashMap<>());
      resetModifications(); // no point in marking default values as dirty 
  }

  /**
   * Does nothing unless isModifiedNotebookSpace holds; otherwise it copies the staged guid and
   * linked flag into the real notebook fields.
   */
  public MetaInfo applyNotebookSpaceChangeToTarget() {
      if (!isModifiedNotebookSpace()) {
          return this;
      }

      setTargetNotebook(getMoveToNotebookGuid(), getMoveToNotebookIsLinked());
      // The staged values are read on the line above before being reset here to null and false, so
      // the order cannot be swapped.
      resetNotebookSpaceChange();
      return this;
    }

  public void clearAppDataMap() {
      // Clearing also makes isModifiedAppDataMap return false, because that check only tests
      // whether the map is empty.
      getAppDataMapInner().clear();
    }

  @Nullable
  public AppAccount getAccount() {
      // Looks up the account from the integer USER_ID, which setUserIdFromAccount stores.
      return Global.accountManager().getAccount(getIntValue(Field.USER_ID));
    }

  @NonNull
  public Address getAddress() {
      // An unset address falls back to Address.EMPTY, so callers never get null.
      return getObjectValue(Field.ADDRESS, Address.EMPTY);
    }

  public Map<String, String> getAppDataMap() {
      // Read-only view over the live map; callers must change entries through the put and remove
      // methods below.
      return Collections.unmodifiableMap(getAppDataMapInner());
    }

  /**
   * Returns the stored map itself, so edits made through it change the value without calling
   * setValue.
   */
  public final Map<String, String> getAppDataMapInner() {
      return getObjectValue(Field.APP_DATA_MAP);
    }

  public String getAppDataMapValue(String key) {
      return getAppDataMapInner().get(key);
    }

  public String getAuthor() {
      return getObjectValue(Field.AUTHOR);
    }

  public String getConflictNoteGuid() {
      return getObjectValue(Field.CONFLICT_NOTE_GUID);
    }

  public ContentClass getContentClass() {
      return getObjectValue(Field.CONTENT_CLASS);
    }

  public byte[] getContentHash() {
      return getObjectValue(Field.CONTENT_HASH);
    }

  public long getContentLength() {
      return getLongValue(Field.CONTENT_LENGTH);
    }

  public long getCreated() {
      return getLongValue(Field.CREATED);
    }

  public String getGuid() {
      return mGuid;
    }

  public Integer getHighestServiceLevel() {
      // The null default lets callers tell an unset service level apart from zero.
      return getObjectValue(Field.HIGHEST_SERVICE_LEVEL, null);
    }

  public boolean getLinked() {
      return getBooleanValue(Field.LINKED);
    }

  public String getMoveToNotebookGuid() {
      return getObjectValue(Field.MOVE_TO_NOTEBOOK_GUID);
    }

  public boolean getMoveToNotebookIsLinked() {
      return getBooleanValue(Field.MOVE_TO_NOTEBOOK_GUID_IS_LINKED);
    }

  public int getNoteRestrictions() {
      return getIntValue(Field.NOTE_RESTRICTIONS);
    }

  public int getNoteStateMask() {
      return getIntValue(Field.NOTE_STATE_MASK);
    }

  public String getNotebookGuid() {
      return getObjectValue(Field.NOTEBOOK_GUID);
    }

  public String getOriginNotebookGuid() {
      // The null default makes an unset origin notebook come back as null.
      return getObjectValue(Field.ORIGIN_NOTEBOOK_GUID, null);
    }

  public String getPlaceName() {
      return getObjectValue(Field.PLACE_NAME);
    }

  @NonNull
  public Position getPosition() {
      return getObjectValue(Field.POSITION, Position.EMPTY);
    }

  public Reminder getReminder() {
      Reminder reminder = getObjectValue(Field.REMINDER);
      // An unset reminder yields a fresh Reminder that is not stored, so changes to it are lost
      // unless passed to setReminder.
      return reminder == null ? new Reminder() : reminder;
    }

  public long getSize() {
      // Size and size delta default to 0 when unset.
      return getLongValue(Field.SIZE, 0L);
    }

  public long getSizeDelta() {
      return getLongValue(Field.SIZE_DELTA, 0L);
    }

  public String getSource() {
      return getObjectValue(Field.SOURCE);
    }

  public String getSourceApplication() {
      return getObjectValue(Field.SOURCE_APPLICATION);
    }

  public String getSourceUrl() {
      return getObjectValue(Field.SOURCE_URL);
    }

  public long getSubjectDate() {
      return getLongValue(Field.SUBJECT_DATE);
    }

  public String getTitle() {
      return getObjectValue(Field.TITLE);
    }

  public int getTitleQuality() {
      return getIntValue(Field.TITLE_QUALITY);
    }

  public long getUpdated() {
      return getLongValue(Field.UPDATED);
    }

  public int getUsn() {
      return getIntValue(Field.USN);
    }

  public boolean isModifiedAddress() {
      return isModified(Field.ADDRESS);
    }

  public boolean isModifiedAppDataMap() {
      // Unlike the other checks, this is true whenever the map holds any entry, even if nothing
      // changed; a map loaded with one entry reports true.
      return !getAppDataMapInner().isEmpty();
    }

  public boolean isModifiedAuthor() {
      return isModified(Field.AUTHOR);
    }

  public boolean isModifiedConflictNoteGuid() {
      return isModified(Field.CONFLICT_NOTE_GUID);
    }

  public boolean isModifiedContentClass() {
      return isModified(Field.CONTENT_CLASS);
    }

  public boolean isModifiedContentHash() {
      return isModified(Field.CONTENT_HASH);
    }

  public boolean isModifiedContentLength() {
      return isModified(Field.CONTENT_LENGTH);
    }

  public boolean isModifiedCreated() {
      return isModified(Field.CREATED);
    }

  public boolean isModifiedGuid() {
      return isModified(Field.GUID);
    }

  public boolean isModifiedHighestServiceLevel() {
      return isModified(Field.HIGHEST_SERVICE_LEVEL);
    }

  public final boolean isModifiedLinked() {
      return isModified(Field.LINKED);
    }

  public boolean isModifiedLocation() {
      // Location counts as changed if either the position or the address changed.
      return isModifiedPosition() || isModifiedAddress();
    }

  public boolean isModifiedMoveToNotebookGuid() {
      return isModified(Field.MOVE_TO_NOTEBOOK_GUID);
    }

  public boolean isModifiedMoveToNotebookIsLinked() {
      return isModified(Field.MOVE_TO_NOTEBOOK_GUID_IS_LINKED);
    }

  public boolean isModifiedNoteRestrictions() {
      return isModified(Field.NOTE_RESTRICTIONS);
    }

  public boolean isModifiedNoteStateMask() {
      return isModified(Field.NOTE_STATE_MASK);
    }

  public boolean isModifiedNotebookGuid() {
      return isModified(Field.NOTEBOOK_GUID);
    }

  public boolean isModifiedNotebookSpace() {
      // A move counts only when the target guid changed together with either the linked flag or
      // the user ID; setting only the guid gives false.
      return isModifiedMoveToNotebookGuid() && (isModifiedMoveToNotebookIsLinked() || isModified(Field.USER_ID));
    }

  public boolean isModifiedPlaceName() {
      return isModified(Field.PLACE_NAME);
    }

  public boolean isModifiedPosition() {
      return isModified(Field.POSITION);
    }

  public boolean isModifiedReminder() {
      return isModified(Field.REMINDER);
    }

  public boolean isModifiedSource() {
      return isModified(Field.SOURCE);
    }

  public boolean isModifiedSourceApplication() {
      return isModified(Field.SOURCE_APPLICATION);
    }

  public boolean isModifiedSourceUrl() {
      return isModified(Field.SOURCE_URL);
    }

  public boolean isModifiedSubjectDate() {
      return isModified(Field.SUBJECT_DATE);
    }

  public boolean isModifiedTitle() {
      return isModified(Field.TITLE);
    }

  public boolean isModifiedTitleQuality() {
      return isModified(Field.TITLE_QUALITY);
    }

  public boolean isModifiedUpdated() {
      return isModified(Field.UPDATED);
    }

  public boolean isModifiedUsn() {
      return isModified(Field.USN);
    }

  public boolean isNotebookMoved() {
      // The notebook moved, origin linked and super target linked flags read false when unset.
      return getBooleanValue(Field.NOTEBOOK_MOVED, false);
    }

  public boolean isOriginNotebookLinked() {
      return getBooleanValue(Field.ORIGIN_NOTEBOOK_LINKED, false);
    }

  public boolean isSingleNote() {
      // single -> not linked and has note restrictions
      return (!getLinked() && NoteRestrictionsUtil.isSetNoteRestrictions(getNoteRestrictions()));
    }

  public boolean isSuperTargetIsLinked() {
      return getBooleanValue(Field.SUPER_TARGET_NOTEBOOK_LINKED, false);
    }

  public MetaInfo putAppDataMapAll(Map<String, String> appDataMap) {
      getAppDataMapInner().putAll(appDataMap);
      // Both put methods return the same object, so calls can be chained.
      return self();
    }

  public MetaInfo putAppDataMapValue(String key, String value) {
      getAppDataMapInner().put(key, value);
      return self();
    }

  public MetaInfo removeAppDataMapValue(String key) {
      getAppDataMapInner().remove(key);
      return this;
    }

  public final MetaInfo resetNotebookSpaceChange() {
      // Resets the staged target to no notebook and not linked; the second reset's result is
      // returned for chaining.
      resetValue(Field.MOVE_TO_NOTEBOOK_GUID, null);
      return resetValue(Field.MOVE_TO_NOTEBOOK_GUID_IS_LINKED, false);
    }

  public MetaInfo setAddress(@NonNull Address address) {
      return setValue(Field.ADDRESS, address);
    }

  public final MetaInfo setAppDataMap(Map<String, String> appDataMap) {
      return setValue(Field.APP_DATA_MAP, appDataMap);
    }

  public MetaInfo setAuthor(String author) {
      return setValue(Field.AUTHOR, author);
    }

  public MetaInfo setConflictNoteGuid(String conflictNoteGuid) {
      return setValue(Field.CONFLICT_NOTE_GUID, conflictNoteGuid);
    }

  public MetaInfo setContentClass(@NonNull ContentClass contentClass) {
      return setValue(Field.CONTENT_CLASS, Objects.requireNonNull(contentClass));
    }

  public MetaInfo setContentHash(byte[] contentHash) {
      return setValue(Field.CONTENT_HASH, contentHash);
    }

  public MetaInfo setContentLength(long contentLength) {
      return setValue(Field.CONTENT_LENGTH, contentLength);
    }

  public MetaInfo setCreated(long created) {
      return setValue(Field.CREATED, created);
    }

  /**
   * Blank padding around the guid is trimmed; a null guid is stored as null.
   */
  public MetaInfo setGuid(String guid) {
    if (guid != null) {
      guid = guid.trim();
    }

      // Logged before assignment so the message shows the old and the new guid along with the
      // calling code.
      LOGGER.v("setGuid() " + mGuid + " -> " + guid + " " + Logger.getCurrentFunctionCaller(1, 3), false);
      mGuid = guid;
      // The GUID field and mGuid are both updated so getGuid and isModifiedGuid agree.
      return setValue(Field.GUID, guid);
    }

  public MetaInfo setHighestServiceLevel(int highestServiceLevel) {
      return setValue(Field.HIGHEST_SERVICE_LEVEL, highestServiceLevel);
    }

  public final MetaInfo setLinked(boolean linked) {
      return setValue(Field.LINKED, linked);
    }

  public final MetaInfo setMoveToNotebookGuid(String moveToNotebookGuid) {
      return setValue(Field.MOVE_TO_NOTEBOOK_GUID, moveToNotebookGuid);
    }

  public final MetaInfo setMoveToNotebookIsLinked(boolean moveToNotebookIsLinked) {
      return setValue(Field.MOVE_TO_NOTEBOOK_GUID_IS_LINKED, moveToNotebookIsLinked);
    }

  public MetaInfo setNoteRestrictions(int noteRestrictions) {
      return setValue(Field.NOTE_RESTRICTIONS, noteRestrictions);
    }

  public MetaInfo setNoteStateMask(int noteStateMask) {
      return setValue(Field.NOTE_STATE_MASK, noteStateMask);
    }

  public final MetaInfo setNotebookGuid(String notebookGuid) {
      return setValue(Field.NOTEBOOK_GUID, notebookGuid);
    }

  public MetaInfo setNotebookMoved(boolean moved) {
      return setValue(Field.NOTEBOOK_MOVED, moved);
    }

  public MetaInfo setNotebookSpaceChange(String notebookGuid, boolean isLinked) {
      // Only stages the move; NOTEBOOK_GUID and LINKED stay unchanged until
      // applyNotebookSpaceChangeToTarget runs.
      setMoveToNotebookGuid(notebookGuid)
              .setMoveToNotebookIsLinked(isLinked);
      return this;
    }

  public MetaInfo setOriginNotebookGuid(String originNotebookGuid) {
      return setValue(Field.ORIGIN_NOTEBOOK_GUID, originNotebookGuid);
    }

  public MetaInfo setOriginNotebookLinked(boolean linked) {
      return setValue(Field.ORIGIN_NOTEBOOK_LINKED, linked);
    }

  public MetaInfo setPlaceName(String placeName) {
      return setValue(Field.PLACE_NAME, placeName);
    }

  public MetaInfo setPosition(@NonNull Position position) {
      return setValue(Field.POSITION, position);
    }

  public MetaInfo setReminder(@NonNull Reminder reminder) {
      return setValue(Field.REMINDER, reminder);
    }

  public MetaInfo setSize(long size) {
      return setValue(Field.SIZE, size);
    }

  public MetaInfo setSizeDelta(long sizeDelta) {
      return setValue(Field.SIZE_DELTA, sizeDelta);
    }

  public MetaInfo setSource(String source) {
      return setValue(Field.SOURCE, source);
    }

  public MetaInfo setSourceApplication(String sourceApplication) {
      return setValue(Field.SOURCE_APPLICATION, sourceApplication);
    }

  public MetaInfo setSourceUrl(String sourceUrl) {
      return setValue(Field.SOURCE_URL, sourceUrl);
    }

  public MetaInfo setSubjectDate(long subjectDate) {
      return setValue(Field.SUBJECT_DATE, subjectDate);
    }

  public MetaInfo setSuperTargetIsLinked(boolean linked) {
      return setValue(Field.SUPER_TARGET_NOTEBOOK_LINKED, linked);
    }

  public MetaInfo setTargetNotebook(String notebookGuid, boolean isLinked) {
      // Writes the real notebook fields directly, with no staging.
      return setNotebookGuid(notebookGuid)
              .setLinked(isLinked);
    }

  public MetaInfo setTitle(String title) {
      if (!Evernote.isPublicBuild()) {
        LOGGER.debug("setTitle()::new title=" + title);
      }

    if (!TextUtils.isEmpty(title)) {
      // Trims the title and turns each whitespace character into a space; for example "
      // Trip\tplan " becomes "Trip plan".
      title = title.trim().replaceAll("\\s", " ");
    }

    // Empty titles and titles failing TITLE_REGEX (such as 300 characters, or an inner control
    // character that \s does not match) are replaced by the untitled note string.
    if (TextUtils.isEmpty(title) || !TITLE_REGEX.matcher(title).matches()) {
        title = Evernote.getEvernoteApplicationContext().getString(R.string.untitled_note);
      }
    // The field is written only when the new title differs from the stored one, so setting the
    // same title again leaves it unmodified; the empty check also keeps equals from running on
    // null.
    if (TextUtils.isEmpty(getTitle()) || !getTitle().equals(title)) {
        setValue(Field.TITLE, title);
      }
      if (!Evernote.isPublicBuild()) {
        LOGGER.debug("setTitle()::after title changed = " + getTitle());
      }
      return this;
    }

  public MetaInfo setTitleQuality(int titleQuality) {
      return setValue(Field.TITLE_QUALITY, titleQuality);
    }

  public MetaInfo setUpdated(long updated) {
      return setValue(Field.UPDATED, updated);
    }

  public MetaInfo setUserIdFromAccount(@NonNull AppAccount account) {
      // USER_ID is one of the fields isModifiedNotebookSpace tests, so setting it along with a
      // target guid marks a notebook move.
      setValue(Field.USER_ID, AppAccountManagerUtil.getUserIdCompat(account));
      return this;
    }

  public MetaInfo setUsn(int usn) {
      return setValue(Field.USN, usn);
    }

  @Override
  public String toString() {
      // Public builds print only the guid, notebook, content length and conflict guid; other
      // builds include every value through the base class.
      if (Evernote.isPublicBuild()) {
          return "MetaInfo{" +
                  "mGuid='" + mGuid + "', " +
                  Field.NOTEBOOK_GUID.toString() + "=" + getNotebookGuid() + "," +
                  Field.CONTENT_LENGTH.toString() + "=" + getContentLength() + "," +
                  Field.CONFLICT_NOTE_GUID.toString() + "=" + getConflictNoteGuid() + "," +
                  '}';
        } else {
          return "MetaInfo{" +
                  "mGuid='" + mGuid + "', " +
                  super.toString() +
                  '}';
        }
    }

  /**
   * Validates the title, source URL and app data. If validation fails, then an exception is thrown which includes
   * the reason.
   */
  public void validate() throws MetaInfoException {
    BreadcrumbLogger.logEvent("Metainfo.validate()");
    HashMap<MetaInfo.Field, MetaInfoException.ErrorCode> failures = new HashMap<>();
    HashMap<String, MetaInfoException.ErrorCode> appDataFailures = new HashMap<>();
    // A null or empty map skips all app data checks.
    if (getAppDataMapInner() != null && !getAppDataMapInner().isEmpty()) {
      for (String appDataName : getAppDataMapInner().keySet()) {
        String appDataValue = getAppDataMapInner().get(appDataName);

        // validate app data
        if (appDataName.length() < 3
                || appDataName.length() > 32) {
          appDataFailures.put(appDataName, MetaInfoException.ErrorCode.INVALID_LENGTH);
        }

        // The name or key of the key-value pairs stored in the applicationData
        // area must match this regex.
        Matcher nameMatcher = APP_DATA_NAME_REGEX.matcher(appDataName);
        if (!nameMatcher.matches()) {
          appDataFailures.put(appDataName, MetaInfoException.ErrorCode.REGEX_MISMATCH);
        }

        // A value over 4092 characters is rejected here, and it also fails the value pattern
        // below, which overwrites this code.
        if (appDataValue != null && appDataValue.length() > 4092) {
          appDataFailures.put(appDataName, MetaInfoException.ErrorCode.INVALID_APP_DATA_LENGTH);
        }
        
        // this is also a `matches` method because the regex is anchored at the beginning and end of the string.
        // it should match the entire body
          if (appDataValue != null) {
              Matcher valueMatcher = APP_DATA_VALUE_REGEX.matcher(appDataValue);
              if (!valueMatcher.matches()) {
                  appDataFailures.put(appDataName, MetaInfoException.ErrorCode.APP_DATA_REGEX_MISMATCH);
              }
          }

          if (appDataValue != null) {
          // The limit applies to name and value together; a 10-character name with a
          // 4090-character value gives 4100, over 4095, even though the value alone is within
          // 4092.
          int appDataLength = appDataName.length() + appDataValue.length();
          if (appDataLength > 4095) {
            appDataFailures.put(appDataName, MetaInfoException.ErrorCode.INVALID_APP_DATA_LENGTH);
          }
        }
      }
    }

    String title = getTitle();
    // An empty title fails the length check, and the null check below then skips the pattern.
    if (TextUtils.isEmpty(title)
        || title.length() < 1
        || title.length() > 255) {
      failures.put(MetaInfo.Field.TITLE, MetaInfoException.ErrorCode.INVALID_LENGTH);
    }

    if (title != null) {
      // A 256-character title fails both checks; REGEX_MISMATCH overwrites INVALID_LENGTH because
      // the pattern also caps length at 255.
      Matcher matcher = TITLE_REGEX.matcher(title);
      if (!matcher.matches()) {
        failures.put(MetaInfo.Field.TITLE, MetaInfoException.ErrorCode.REGEX_MISMATCH);
      }
    }
    String sourceUrl = getSourceUrl();
    // A null source URL passes; only a set URL is checked against the pattern.
    if (sourceUrl != null) {
      Matcher matcher = SOURCE_URL_REGEX.matcher(sourceUrl);
      if (!matcher.matches()) {
        failures.put(MetaInfo.Field.SOURCE_URL, MetaInfoException.ErrorCode.REGEX_MISMATCH);
      }
    }

    // The exception is thrown if either map holds an error, and it carries both maps.
    if (!failures.isEmpty() || !appDataFailures.isEmpty()) {
      BreadcrumbLogger.logEvent("Metainfo.validate() :: found errors = " + StringUtils.join(failures.entrySet())
          + " appDataErrors = " + StringUtils.join(appDataFailures.entrySet()));
      throw new MetaInfoException(failures, appDataFailures);
    }
  }

  @Override
  public MetaInfo self() {
      // Returns this instance so the base class setters can chain with the MetaInfo type.
      return this;
  }
}
