/*
 * Carries twenty-six optional restriction values, twenty-five booleans plus one nested
 * CanMoveToContainerRestrictions struct, and moves them to and from a Thrift protocol stream. Each
 * boolean's presence lives in a slot of __isset_vector, while the nested struct counts as present
 * exactly when its reference is non-null. Setters mark presence and the isSet methods report it.
 * equals, the copy constructor and write all consult those methods, so an unset field is neither
 * compared nor written. read accepts fields in any order and recurses into the nested struct's own
 * read, while write emits present fields in ascending id order and recurses into its write.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * What the current user may not do with a notebook.
 */
public class NotebookRestrictions implements TBase<NotebookRestrictions> {
  /**
   * Name passed to writeStructBegin when this struct is written. read never checks it and
   * identifies fields only by their numeric id.
   */
  public static final TStruct STRUCT_DESC = new TStruct("NotebookRestrictions");

  /**
   * Each descriptor fixes a field's wire name, type and id. The ids run from 1 to 26 without gaps,
   * and write emits present fields in that order. read matches incoming fields by id alone, so
   * changing an id would send data written under the old number to a different case or to the skip
   * branch.
   */
  public static final TField NO_READ_NOTES_FIELD_DESC = new TField("noReadNotes", TType.BOOL, (short) 1);
  public static final TField NO_CREATE_NOTES_FIELD_DESC = new TField("noCreateNotes", TType.BOOL, (short) 2);
  public static final TField NO_UPDATE_NOTES_FIELD_DESC = new TField("noUpdateNotes", TType.BOOL, (short) 3);
  public static final TField NO_EXPUNGE_NOTES_FIELD_DESC = new TField("noExpungeNotes", TType.BOOL, (short) 4);
  public static final TField NO_SHARE_NOTES_FIELD_DESC = new TField("noShareNotes", TType.BOOL, (short) 5);
  public static final TField NO_EMAIL_NOTES_FIELD_DESC = new TField("noEmailNotes", TType.BOOL, (short) 6);
  public static final TField NO_SEND_MESSAGE_TO_RECIPIENTS_FIELD_DESC = new TField("noSendMessageToRecipients", TType.BOOL, (short) 7);
  public static final TField NO_UPDATE_NOTEBOOK_FIELD_DESC = new TField("noUpdateNotebook", TType.BOOL, (short) 8);
  public static final TField NO_EXPUNGE_NOTEBOOK_FIELD_DESC = new TField("noExpungeNotebook", TType.BOOL, (short) 9);
  public static final TField NO_SET_DEFAULT_NOTEBOOK_FIELD_DESC = new TField("noSetDefaultNotebook", TType.BOOL, (short) 10);
  public static final TField NO_SET_NOTEBOOK_STACK_FIELD_DESC = new TField("noSetNotebookStack", TType.BOOL, (short) 11);
  public static final TField NO_PUBLISH_TO_PUBLIC_FIELD_DESC = new TField("noPublishToPublic", TType.BOOL, (short) 12);
  public static final TField NO_PUBLISH_TO_BUSINESS_LIBRARY_FIELD_DESC = new TField("noPublishToBusinessLibrary", TType.BOOL, (short) 13);
  public static final TField NO_CREATE_TAGS_FIELD_DESC = new TField("noCreateTags", TType.BOOL, (short) 14);
  public static final TField NO_UPDATE_TAGS_FIELD_DESC = new TField("noUpdateTags", TType.BOOL, (short) 15);
  public static final TField NO_EXPUNGE_TAGS_FIELD_DESC = new TField("noExpungeTags", TType.BOOL, (short) 16);
  public static final TField NO_SET_PARENT_TAG_FIELD_DESC = new TField("noSetParentTag", TType.BOOL, (short) 17);
  public static final TField NO_CREATE_SHARED_NOTEBOOKS_FIELD_DESC = new TField("noCreateSharedNotebooks", TType.BOOL, (short) 18);
  public static final TField NO_RENAME_NOTEBOOK_FIELD_DESC = new TField("noRenameNotebook", TType.BOOL, (short) 19);
  public static final TField NO_SET_IN_MY_LIST_FIELD_DESC = new TField("noSetInMyList", TType.BOOL, (short) 20);
  public static final TField NO_SET_REMINDER_NOTIFY_EMAIL_FIELD_DESC = new TField("noSetReminderNotifyEmail", TType.BOOL, (short) 21);
  public static final TField NO_SET_REMINDER_NOTIFY_IN_APP_FIELD_DESC = new TField("noSetReminderNotifyInApp", TType.BOOL, (short) 22);
  public static final TField NO_SET_RECIPIENT_SETTINGS_STACK_FIELD_DESC = new TField("noSetRecipientSettingsStack", TType.BOOL, (short) 23);
  /**
   * This is the only non-boolean field. Its type is STRUCT, so read and write hand the value to
   * CanMoveToContainerRestrictions instead of calling readBool or writeBool.
   */
  public static final TField CAN_MOVE_TO_CONTAINER_RESTRICTIONS_FIELD_DESC = new TField("canMoveToContainerRestrictions", TType.STRUCT, (short) 24);
  public static final TField NO_CAN_MOVE_NOTE_FIELD_DESC = new TField("noCanMoveNote", TType.BOOL, (short) 25);
  public static final TField NO_SHARE_NOTES_WITH_BUSINESS_FIELD_DESC = new TField("noShareNotesWithBusiness", TType.BOOL, (short) 26);

  /**
   * These primitive flags default to false and cannot hold null, so their values alone cannot tell
   * an explicit false from a field that was never set; that distinction lives in __isset_vector.
   */
  private boolean noReadNotes;
  private boolean noCreateNotes;
  private boolean noUpdateNotes;
  private boolean noExpungeNotes;
  private boolean noShareNotes;
  private boolean noEmailNotes;
  private boolean noSendMessageToRecipients;
  private boolean noUpdateNotebook;
  private boolean noExpungeNotebook;
  private boolean noSetDefaultNotebook;
  private boolean noSetNotebookStack;
  private boolean noPublishToPublic;
  private boolean noPublishToBusinessLibrary;
  private boolean noCreateTags;
  private boolean noUpdateTags;
  private boolean noExpungeTags;
  private boolean noSetParentTag;
  private boolean noCreateSharedNotebooks;
  private boolean noRenameNotebook;
  private boolean noSetInMyList;
  private boolean noSetReminderNotifyEmail;
  private boolean noSetReminderNotifyInApp;
  private boolean noSetRecipientSettingsStack;
  /**
   * Absent when null. It has no isset slot, which is why the slot numbers for the two booleans
   * after it trail their wire ids by two instead of one.
   */
  private CanMoveToContainerRestrictions canMoveToContainerRestrictions;
  private boolean noCanMoveNote;
  private boolean noShareNotesWithBusiness;

  // isset id assignments
  private static final int __NOREADNOTES_ISSET_ID = 0;
  private static final int __NOCREATENOTES_ISSET_ID = 1;
  private static final int __NOUPDATENOTES_ISSET_ID = 2;
  private static final int __NOEXPUNGENOTES_ISSET_ID = 3;
  private static final int __NOSHARENOTES_ISSET_ID = 4;
  private static final int __NOEMAILNOTES_ISSET_ID = 5;
  private static final int __NOSENDMESSAGETORECIPIENTS_ISSET_ID = 6;
  private static final int __NOUPDATENOTEBOOK_ISSET_ID = 7;
  private static final int __NOEXPUNGENOTEBOOK_ISSET_ID = 8;
  private static final int __NOSETDEFAULTNOTEBOOK_ISSET_ID = 9;
  private static final int __NOSETNOTEBOOKSTACK_ISSET_ID = 10;
  private static final int __NOPUBLISHTOPUBLIC_ISSET_ID = 11;
  private static final int __NOPUBLISHTOBUSINESSLIBRARY_ISSET_ID = 12;
  private static final int __NOCREATETAGS_ISSET_ID = 13;
  private static final int __NOUPDATETAGS_ISSET_ID = 14;
  private static final int __NOEXPUNGETAGS_ISSET_ID = 15;
  private static final int __NOSETPARENTTAG_ISSET_ID = 16;
  private static final int __NOCREATESHAREDNOTEBOOKS_ISSET_ID = 17;
  private static final int __NORENAMENOTEBOOK_ISSET_ID = 18;
  private static final int __NOSETINMYLIST_ISSET_ID = 19;
  private static final int __NOSETREMINDERNOTIFYEMAIL_ISSET_ID = 20;
  private static final int __NOSETREMINDERNOTIFYINAPP_ISSET_ID = 21;
  private static final int __NOSETRECIPIENTSETTINGSSTACK_ISSET_ID = 22;
  private static final int __NOCANMOVENOTE_ISSET_ID = 23;
  private static final int __NOSHARENOTESWITHBUSINESS_ISSET_ID = 24;
  /**
   * Twenty-five slots for the twenty-five booleans, all false at construction, so every field
   * starts unset. A new boolean field needs this array enlarged, otherwise using its slot index
   * throws ArrayIndexOutOfBoundsException.
   */
  private boolean[] __isset_vector = new boolean[25];

  /**
   * Leaves every flag false and the nested struct null. As a result, write on a fresh instance
   * emits only the struct framing and the stop marker, and two fresh instances are equal.
   */
  public NotebookRestrictions() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public NotebookRestrictions(NotebookRestrictions other) {
    // Copies all presence flags first, so the copy reports exactly the same set and unset fields.
    // The copy length comes from the source array, which is always 25 in this class.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Boolean values are copied even for unset fields. The copied flags keep them hidden from
    // equals and write, but a later call such as setNoReadNotesIsSet(true) on the copy would
    // expose them.
    this.noReadNotes = other.noReadNotes;
    this.noCreateNotes = other.noCreateNotes;
    this.noUpdateNotes = other.noUpdateNotes;
    this.noExpungeNotes = other.noExpungeNotes;
    this.noShareNotes = other.noShareNotes;
    this.noEmailNotes = other.noEmailNotes;
    this.noSendMessageToRecipients = other.noSendMessageToRecipients;
    this.noUpdateNotebook = other.noUpdateNotebook;
    this.noExpungeNotebook = other.noExpungeNotebook;
    this.noSetDefaultNotebook = other.noSetDefaultNotebook;
    this.noSetNotebookStack = other.noSetNotebookStack;
    this.noPublishToPublic = other.noPublishToPublic;
    this.noPublishToBusinessLibrary = other.noPublishToBusinessLibrary;
    this.noCreateTags = other.noCreateTags;
    this.noUpdateTags = other.noUpdateTags;
    this.noExpungeTags = other.noExpungeTags;
    this.noSetParentTag = other.noSetParentTag;
    this.noCreateSharedNotebooks = other.noCreateSharedNotebooks;
    this.noRenameNotebook = other.noRenameNotebook;
    this.noSetInMyList = other.noSetInMyList;
    this.noSetReminderNotifyEmail = other.noSetReminderNotifyEmail;
    this.noSetReminderNotifyInApp = other.noSetReminderNotifyInApp;
    this.noSetRecipientSettingsStack = other.noSetRecipientSettingsStack;
    // The nested struct is rebuilt through its copy constructor instead of sharing the reference,
    // so the copy holds a separate instance. When the source has none, the target stays null and
    // therefore unset.
    if (other.isSetCanMoveToContainerRestrictions()) {
      this.canMoveToContainerRestrictions = new CanMoveToContainerRestrictions(other.canMoveToContainerRestrictions);
    }
    // These two flags follow the nested struct only because fields are copied in id order. Each
    // assignment is independent, so the order does not change the result.
    this.noCanMoveNote = other.noCanMoveNote;
    this.noShareNotesWithBusiness = other.noShareNotesWithBusiness;
  }

  /**
   * Returns the stored value even when the field is unset. A fresh instance returns false here, so
   * callers need isSetNoReadNotes to tell an explicit false from absence.
   */
  public boolean isNoReadNotes() {
    return this.noReadNotes;
  }

  public void setNoReadNotes(boolean noReadNotes) {
    this.noReadNotes = noReadNotes;
    // Setting false still marks the field present. After setNoReadNotes(false), write emits id 1
    // with value false, and equals treats this instance as different from one where the field was
    // never set.
    setNoReadNotesIsSet(true);
  }

  /** Returns true if field noReadNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetNoReadNotes() {
    // Slot 0 corresponds to wire id 1.
    return __isset_vector[__NOREADNOTES_ISSET_ID];
  }

  /**
   * Passing false hides the field from equals and write without resetting the stored boolean.
   * Passing true exposes whatever value is stored, which is false on a fresh instance.
   */
  public void setNoReadNotesIsSet(boolean value) {
    __isset_vector[__NOREADNOTES_ISSET_ID] = value;
  }

  public boolean isNoCreateNotes() {
    return this.noCreateNotes;
  }

  public void setNoCreateNotes(boolean noCreateNotes) {
    this.noCreateNotes = noCreateNotes;
    setNoCreateNotesIsSet(true);
  }

  /** Returns true if field noCreateNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetNoCreateNotes() {
    // Slot 1, matching wire id 2.
    return __isset_vector[__NOCREATENOTES_ISSET_ID];
  }

  public void setNoCreateNotesIsSet(boolean value) {
    __isset_vector[__NOCREATENOTES_ISSET_ID] = value;
  }

  public boolean isNoUpdateNotes() {
    return this.noUpdateNotes;
  }

  public void setNoUpdateNotes(boolean noUpdateNotes) {
    // Every boolean setter works this way: it stores the value, then sets the flag. Besides the
    // setters, only read, the copy constructor and the IsSet methods turn a flag on.
    this.noUpdateNotes = noUpdateNotes;
    setNoUpdateNotesIsSet(true);
  }

  /** Returns true if field noUpdateNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetNoUpdateNotes() {
    return __isset_vector[__NOUPDATENOTES_ISSET_ID];
  }

  public void setNoUpdateNotesIsSet(boolean value) {
    __isset_vector[__NOUPDATENOTES_ISSET_ID] = value;
  }

  public boolean isNoExpungeNotes() {
    return this.noExpungeNotes;
  }

  public void setNoExpungeNotes(boolean noExpungeNotes) {
    this.noExpungeNotes = noExpungeNotes;
    setNoExpungeNotesIsSet(true);
  }

  /** Returns true if field noExpungeNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetNoExpungeNotes() {
    // Slot 3 holds the flag for wire id 4.
    return __isset_vector[__NOEXPUNGENOTES_ISSET_ID];
  }

  public void setNoExpungeNotesIsSet(boolean value) {
    __isset_vector[__NOEXPUNGENOTES_ISSET_ID] = value;
  }

  public boolean isNoShareNotes() {
    return this.noShareNotes;
  }

  public void setNoShareNotes(boolean noShareNotes) {
    this.noShareNotes = noShareNotes;
    setNoShareNotesIsSet(true);
  }

  /** Returns true if field noShareNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetNoShareNotes() {
    return __isset_vector[__NOSHARENOTES_ISSET_ID];
  }

  public void setNoShareNotesIsSet(boolean value) {
    __isset_vector[__NOSHARENOTES_ISSET_ID] = value;
  }

  public boolean isNoEmailNotes() {
    return this.noEmailNotes;
  }

  public void setNoEmailNotes(boolean noEmailNotes) {
    this.noEmailNotes = noEmailNotes;
    setNoEmailNotesIsSet(true);
  }

  /** Returns true if field noEmailNotes is set (has been assigned a value) and false otherwise */
  public boolean isSetNoEmailNotes() {
    // Slot 5, matching wire id 6.
    return __isset_vector[__NOEMAILNOTES_ISSET_ID];
  }

  public void setNoEmailNotesIsSet(boolean value) {
    __isset_vector[__NOEMAILNOTES_ISSET_ID] = value;
  }

  public boolean isNoSendMessageToRecipients() {
    return this.noSendMessageToRecipients;
  }

  public void setNoSendMessageToRecipients(boolean noSendMessageToRecipients) {
    this.noSendMessageToRecipients = noSendMessageToRecipients;
    setNoSendMessageToRecipientsIsSet(true);
  }

  /** Returns true if field noSendMessageToRecipients is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSendMessageToRecipients() {
    return __isset_vector[__NOSENDMESSAGETORECIPIENTS_ISSET_ID];
  }

  public void setNoSendMessageToRecipientsIsSet(boolean value) {
    __isset_vector[__NOSENDMESSAGETORECIPIENTS_ISSET_ID] = value;
  }

  public boolean isNoUpdateNotebook() {
    return this.noUpdateNotebook;
  }

  public void setNoUpdateNotebook(boolean noUpdateNotebook) {
    this.noUpdateNotebook = noUpdateNotebook;
    setNoUpdateNotebookIsSet(true);
  }

  /** Returns true if field noUpdateNotebook is set (has been assigned a value) and false otherwise */
  public boolean isSetNoUpdateNotebook() {
    // Slot 7 for wire id 8.
    return __isset_vector[__NOUPDATENOTEBOOK_ISSET_ID];
  }

  public void setNoUpdateNotebookIsSet(boolean value) {
    __isset_vector[__NOUPDATENOTEBOOK_ISSET_ID] = value;
  }

  public boolean isNoExpungeNotebook() {
    return this.noExpungeNotebook;
  }

  public void setNoExpungeNotebook(boolean noExpungeNotebook) {
    this.noExpungeNotebook = noExpungeNotebook;
    setNoExpungeNotebookIsSet(true);
  }

  /** Returns true if field noExpungeNotebook is set (has been assigned a value) and false otherwise */
  public boolean isSetNoExpungeNotebook() {
    return __isset_vector[__NOEXPUNGENOTEBOOK_ISSET_ID];
  }

  public void setNoExpungeNotebookIsSet(boolean value) {
    __isset_vector[__NOEXPUNGENOTEBOOK_ISSET_ID] = value;
  }

  public boolean isNoSetDefaultNotebook() {
    return this.noSetDefaultNotebook;
  }

  public void setNoSetDefaultNotebook(boolean noSetDefaultNotebook) {
    this.noSetDefaultNotebook = noSetDefaultNotebook;
    setNoSetDefaultNotebookIsSet(true);
  }

  /** Returns true if field noSetDefaultNotebook is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSetDefaultNotebook() {
    // Slot 9 for wire id 10.
    return __isset_vector[__NOSETDEFAULTNOTEBOOK_ISSET_ID];
  }

  public void setNoSetDefaultNotebookIsSet(boolean value) {
    __isset_vector[__NOSETDEFAULTNOTEBOOK_ISSET_ID] = value;
  }

  public boolean isNoSetNotebookStack() {
    return this.noSetNotebookStack;
  }

  public void setNoSetNotebookStack(boolean noSetNotebookStack) {
    this.noSetNotebookStack = noSetNotebookStack;
    setNoSetNotebookStackIsSet(true);
  }

  /** Returns true if field noSetNotebookStack is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSetNotebookStack() {
    return __isset_vector[__NOSETNOTEBOOKSTACK_ISSET_ID];
  }

  public void setNoSetNotebookStackIsSet(boolean value) {
    __isset_vector[__NOSETNOTEBOOKSTACK_ISSET_ID] = value;
  }

  public boolean isNoPublishToPublic() {
    return this.noPublishToPublic;
  }

  public void setNoPublishToPublic(boolean noPublishToPublic) {
    this.noPublishToPublic = noPublishToPublic;
    setNoPublishToPublicIsSet(true);
  }

  /** Returns true if field noPublishToPublic is set (has been assigned a value) and false otherwise */
  public boolean isSetNoPublishToPublic() {
    // Slot 11 for wire id 12.
    return __isset_vector[__NOPUBLISHTOPUBLIC_ISSET_ID];
  }

  public void setNoPublishToPublicIsSet(boolean value) {
    __isset_vector[__NOPUBLISHTOPUBLIC_ISSET_ID] = value;
  }

  public boolean isNoPublishToBusinessLibrary() {
    return this.noPublishToBusinessLibrary;
  }

  public void setNoPublishToBusinessLibrary(boolean noPublishToBusinessLibrary) {
    this.noPublishToBusinessLibrary = noPublishToBusinessLibrary;
    setNoPublishToBusinessLibraryIsSet(true);
  }

  /** Returns true if field noPublishToBusinessLibrary is set (has been assigned a value) and false otherwise */
  public boolean isSetNoPublishToBusinessLibrary() {
    return __isset_vector[__NOPUBLISHTOBUSINESSLIBRARY_ISSET_ID];
  }

  public void setNoPublishToBusinessLibraryIsSet(boolean value) {
    __isset_vector[__NOPUBLISHTOBUSINESSLIBRARY_ISSET_ID] = value;
  }

  public boolean isNoCreateTags() {
    return this.noCreateTags;
  }

  public void setNoCreateTags(boolean noCreateTags) {
    this.noCreateTags = noCreateTags;
    setNoCreateTagsIsSet(true);
  }

  /** Returns true if field noCreateTags is set (has been assigned a value) and false otherwise */
  public boolean isSetNoCreateTags() {
    // Slot 13 for wire id 14.
    return __isset_vector[__NOCREATETAGS_ISSET_ID];
  }

  public void setNoCreateTagsIsSet(boolean value) {
    __isset_vector[__NOCREATETAGS_ISSET_ID] = value;
  }

  public boolean isNoUpdateTags() {
    return this.noUpdateTags;
  }

  public void setNoUpdateTags(boolean noUpdateTags) {
    this.noUpdateTags = noUpdateTags;
    setNoUpdateTagsIsSet(true);
  }

  /** Returns true if field noUpdateTags is set (has been assigned a value) and false otherwise */
  public boolean isSetNoUpdateTags() {
    return __isset_vector[__NOUPDATETAGS_ISSET_ID];
  }

  public void setNoUpdateTagsIsSet(boolean value) {
    __isset_vector[__NOUPDATETAGS_ISSET_ID] = value;
  }

  public boolean isNoExpungeTags() {
    return this.noExpungeTags;
  }

  public void setNoExpungeTags(boolean noExpungeTags) {
    this.noExpungeTags = noExpungeTags;
    setNoExpungeTagsIsSet(true);
  }

  /** Returns true if field noExpungeTags is set (has been assigned a value) and false otherwise */
  public boolean isSetNoExpungeTags() {
    // Slot 15 for wire id 16.
    return __isset_vector[__NOEXPUNGETAGS_ISSET_ID];
  }

  public void setNoExpungeTagsIsSet(boolean value) {
    __isset_vector[__NOEXPUNGETAGS_ISSET_ID] = value;
  }

  public boolean isNoSetParentTag() {
    return this.noSetParentTag;
  }

  public void setNoSetParentTag(boolean noSetParentTag) {
    this.noSetParentTag = noSetParentTag;
    setNoSetParentTagIsSet(true);
  }

  /** Returns true if field noSetParentTag is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSetParentTag() {
    return __isset_vector[__NOSETPARENTTAG_ISSET_ID];
  }

  public void setNoSetParentTagIsSet(boolean value) {
    __isset_vector[__NOSETPARENTTAG_ISSET_ID] = value;
  }

  public boolean isNoCreateSharedNotebooks() {
    return this.noCreateSharedNotebooks;
  }

  public void setNoCreateSharedNotebooks(boolean noCreateSharedNotebooks) {
    this.noCreateSharedNotebooks = noCreateSharedNotebooks;
    setNoCreateSharedNotebooksIsSet(true);
  }

  /** Returns true if field noCreateSharedNotebooks is set (has been assigned a value) and false otherwise */
  public boolean isSetNoCreateSharedNotebooks() {
    // Slot 17 for wire id 18.
    return __isset_vector[__NOCREATESHAREDNOTEBOOKS_ISSET_ID];
  }

  public void setNoCreateSharedNotebooksIsSet(boolean value) {
    __isset_vector[__NOCREATESHAREDNOTEBOOKS_ISSET_ID] = value;
  }

  public boolean isNoRenameNotebook() {
    return this.noRenameNotebook;
  }

  public void setNoRenameNotebook(boolean noRenameNotebook) {
    this.noRenameNotebook = noRenameNotebook;
    setNoRenameNotebookIsSet(true);
  }

  /** Returns true if field noRenameNotebook is set (has been assigned a value) and false otherwise */
  public boolean isSetNoRenameNotebook() {
    return __isset_vector[__NORENAMENOTEBOOK_ISSET_ID];
  }

  public void setNoRenameNotebookIsSet(boolean value) {
    __isset_vector[__NORENAMENOTEBOOK_ISSET_ID] = value;
  }

  public boolean isNoSetInMyList() {
    return this.noSetInMyList;
  }

  public void setNoSetInMyList(boolean noSetInMyList) {
    this.noSetInMyList = noSetInMyList;
    setNoSetInMyListIsSet(true);
  }

  /** Returns true if field noSetInMyList is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSetInMyList() {
    // Slot 19 for wire id 20.
    return __isset_vector[__NOSETINMYLIST_ISSET_ID];
  }

  public void setNoSetInMyListIsSet(boolean value) {
    __isset_vector[__NOSETINMYLIST_ISSET_ID] = value;
  }

  public boolean isNoSetReminderNotifyEmail() {
    return this.noSetReminderNotifyEmail;
  }

  public void setNoSetReminderNotifyEmail(boolean noSetReminderNotifyEmail) {
    this.noSetReminderNotifyEmail = noSetReminderNotifyEmail;
    setNoSetReminderNotifyEmailIsSet(true);
  }

  /** Returns true if field noSetReminderNotifyEmail is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSetReminderNotifyEmail() {
    return __isset_vector[__NOSETREMINDERNOTIFYEMAIL_ISSET_ID];
  }

  public void setNoSetReminderNotifyEmailIsSet(boolean value) {
    __isset_vector[__NOSETREMINDERNOTIFYEMAIL_ISSET_ID] = value;
  }

  public boolean isNoSetReminderNotifyInApp() {
    return this.noSetReminderNotifyInApp;
  }

  public void setNoSetReminderNotifyInApp(boolean noSetReminderNotifyInApp) {
    this.noSetReminderNotifyInApp = noSetReminderNotifyInApp;
    setNoSetReminderNotifyInAppIsSet(true);
  }

  /** Returns true if field noSetReminderNotifyInApp is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSetReminderNotifyInApp() {
    // Slot 21 for wire id 22.
    return __isset_vector[__NOSETREMINDERNOTIFYINAPP_ISSET_ID];
  }

  public void setNoSetReminderNotifyInAppIsSet(boolean value) {
    __isset_vector[__NOSETREMINDERNOTIFYINAPP_ISSET_ID] = value;
  }

  public boolean isNoSetRecipientSettingsStack() {
    return this.noSetRecipientSettingsStack;
  }

  public void setNoSetRecipientSettingsStack(boolean noSetRecipientSettingsStack) {
    this.noSetRecipientSettingsStack = noSetRecipientSettingsStack;
    setNoSetRecipientSettingsStackIsSet(true);
  }

  /** Returns true if field noSetRecipientSettingsStack is set (has been assigned a value) and false otherwise */
  public boolean isSetNoSetRecipientSettingsStack() {
    // Slot 22 for wire id 23. This is the last boolean before the nested struct; after it, each
    // slot trails its id by two.
    return __isset_vector[__NOSETRECIPIENTSETTINGSSTACK_ISSET_ID];
  }

  public void setNoSetRecipientSettingsStackIsSet(boolean value) {
    __isset_vector[__NOSETRECIPIENTSETTINGSSTACK_ISSET_ID] = value;
  }

  public CanMoveToContainerRestrictions getCanMoveToContainerRestrictions() {
    // May return null, which is how an unset nested struct appears. The object returned is the
    // stored instance itself, not a copy.
    return this.canMoveToContainerRestrictions;
  }

  /**
   * Stores the caller's reference directly, so later changes to that object show through this one
   * and through anything written from it. Passing null makes the field unset.
   */
  public void setCanMoveToContainerRestrictions(CanMoveToContainerRestrictions canMoveToContainerRestrictions) {
    this.canMoveToContainerRestrictions = canMoveToContainerRestrictions;
  }

  /** Returns true if field canMoveToContainerRestrictions is set (has been assigned a value) and false otherwise */
  public boolean isSetCanMoveToContainerRestrictions() {
    // Presence is simply the reference being non-null, so there is no separate flag that could
    // disagree with the value.
    return this.canMoveToContainerRestrictions != null;
  }

  /**
   * Only false has an effect, and it drops the nested struct. True cannot create one, so
   * setCanMoveToContainerRestrictions is the way to make the field present.
   */
  public void setCanMoveToContainerRestrictionsIsSet(boolean value) {
    if (!value) {
      this.canMoveToContainerRestrictions = null;
    }
  }

  public boolean isNoCanMoveNote() {
    return this.noCanMoveNote;
  }

  public void setNoCanMoveNote(boolean noCanMoveNote) {
    this.noCanMoveNote = noCanMoveNote;
    setNoCanMoveNoteIsSet(true);
  }

  /** Returns true if field noCanMoveNote is set (has been assigned a value) and false otherwise */
  public boolean isSetNoCanMoveNote() {
    // Slot 23 for wire id 25, two below the id because the nested struct at id 24 has no slot.
    return __isset_vector[__NOCANMOVENOTE_ISSET_ID];
  }

  public void setNoCanMoveNoteIsSet(boolean value) {
    // Writes slot 23 directly. The index must stay in step with the slot constant, not with the
    // wire id 25.
    __isset_vector[__NOCANMOVENOTE_ISSET_ID] = value;
  }

  public boolean isNoShareNotesWithBusiness() {
    return this.noShareNotesWithBusiness;
  }

  public void setNoShareNotesWithBusiness(boolean noShareNotesWithBusiness) {
    this.noShareNotesWithBusiness = noShareNotesWithBusiness;
    setNoShareNotesWithBusinessIsSet(true);
  }

  /** Returns true if field noShareNotesWithBusiness is set (has been assigned a value) and false otherwise */
  public boolean isSetNoShareNotesWithBusiness() {
    // Slot 24, the last in the array, for wire id 26.
    return __isset_vector[__NOSHARENOTESWITHBUSINESS_ISSET_ID];
  }

  public void setNoShareNotesWithBusinessIsSet(boolean value) {
    __isset_vector[__NOSHARENOTESWITHBUSINESS_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    // An argument of any other type compares unequal. A NotebookRestrictions argument is passed on
    // to the typed overload below.
    if (that == null)
      return false;
    if (that instanceof NotebookRestrictions)
      return this.equals((NotebookRestrictions) that);
    return false;
  }

  /**
   * Walks the fields in id order and returns false at the first difference. If neither side has a
   * field set, the field is skipped whatever the stored values. If exactly one side has it, the
   * instances differ. If both have it, the values must match. For example, an instance after
   * setNoCreateNotes(true) and one after setNoCreateNotes(false) differ at the second field, while
   * two instances that never touched noCreateNotes pass it.
   */
  public boolean equals(NotebookRestrictions that) {
    if (that == null)
      return false;

    // Presence for both sides comes from the same isSet methods that write uses, so equals and
    // write agree about which fields exist.
    boolean this_present_noReadNotes = this.isSetNoReadNotes();
    boolean that_present_noReadNotes = that.isSetNoReadNotes();
    // This branch is entered when at least one side has the field; the inner test then rejects the
    // case where only one side does.
    if (this_present_noReadNotes || that_present_noReadNotes) {
      if (!(this_present_noReadNotes && that_present_noReadNotes))
        return false;
      if (this.noReadNotes != that.noReadNotes)
        return false;
    }

    boolean this_present_noCreateNotes = this.isSetNoCreateNotes();
    boolean that_present_noCreateNotes = that.isSetNoCreateNotes();
    if (this_present_noCreateNotes || that_present_noCreateNotes) {
      if (!(this_present_noCreateNotes && that_present_noCreateNotes))
        return false;
      if (this.noCreateNotes != that.noCreateNotes)
        return false;
    }

    boolean this_present_noUpdateNotes = this.isSetNoUpdateNotes();
    boolean that_present_noUpdateNotes = that.isSetNoUpdateNotes();
    if (this_present_noUpdateNotes || that_present_noUpdateNotes) {
      if (!(this_present_noUpdateNotes && that_present_noUpdateNotes))
        return false;
      if (this.noUpdateNotes != that.noUpdateNotes)
        return false;
    }

    boolean this_present_noExpungeNotes = this.isSetNoExpungeNotes();
    boolean that_present_noExpungeNotes = that.isSetNoExpungeNotes();
    if (this_present_noExpungeNotes || that_present_noExpungeNotes) {
      if (!(this_present_noExpungeNotes && that_present_noExpungeNotes))
        return false;
      if (this.noExpungeNotes != that.noExpungeNotes)
        return false;
    }

    boolean this_present_noShareNotes = this.isSetNoShareNotes();
    boolean that_present_noShareNotes = that.isSetNoShareNotes();
    if (this_present_noShareNotes || that_present_noShareNotes) {
      if (!(this_present_noShareNotes && that_present_noShareNotes))
        return false;
      if (this.noShareNotes != that.noShareNotes)
        return false;
    }

    boolean this_present_noEmailNotes = this.isSetNoEmailNotes();
    boolean that_present_noEmailNotes = that.isSetNoEmailNotes();
    if (this_present_noEmailNotes || that_present_noEmailNotes) {
      if (!(this_present_noEmailNotes && that_present_noEmailNotes))
        return false;
      if (this.noEmailNotes != that.noEmailNotes)
        return false;
    }

    boolean this_present_noSendMessageToRecipients = this.isSetNoSendMessageToRecipients();
    boolean that_present_noSendMessageToRecipients = that.isSetNoSendMessageToRecipients();
    if (this_present_noSendMessageToRecipients || that_present_noSendMessageToRecipients) {
      if (!(this_present_noSendMessageToRecipients && that_present_noSendMessageToRecipients))
        return false;
      if (this.noSendMessageToRecipients != that.noSendMessageToRecipients)
        return false;
    }

    boolean this_present_noUpdateNotebook = this.isSetNoUpdateNotebook();
    boolean that_present_noUpdateNotebook = that.isSetNoUpdateNotebook();
    if (this_present_noUpdateNotebook || that_present_noUpdateNotebook) {
      if (!(this_present_noUpdateNotebook && that_present_noUpdateNotebook))
        return false;
      if (this.noUpdateNotebook != that.noUpdateNotebook)
        return false;
    }

    boolean this_present_noExpungeNotebook = this.isSetNoExpungeNotebook();
    boolean that_present_noExpungeNotebook = that.isSetNoExpungeNotebook();
    if (this_present_noExpungeNotebook || that_present_noExpungeNotebook) {
      if (!(this_present_noExpungeNotebook && that_present_noExpungeNotebook))
        return false;
      if (this.noExpungeNotebook != that.noExpungeNotebook)
        return false;
    }

    boolean this_present_noSetDefaultNotebook = this.isSetNoSetDefaultNotebook();
    boolean that_present_noSetDefaultNotebook = that.isSetNoSetDefaultNotebook();
    if (this_present_noSetDefaultNotebook || that_present_noSetDefaultNotebook) {
      if (!(this_present_noSetDefaultNotebook && that_present_noSetDefaultNotebook))
        return false;
      if (this.noSetDefaultNotebook != that.noSetDefaultNotebook)
        return false;
    }

    boolean this_present_noSetNotebookStack = this.isSetNoSetNotebookStack();
    boolean that_present_noSetNotebookStack = that.isSetNoSetNotebookStack();
    if (this_present_noSetNotebookStack || that_present_noSetNotebookStack) {
      if (!(this_present_noSetNotebookStack && that_present_noSetNotebookStack))
        return false;
      if (this.noSetNotebookStack != that.noSetNotebookStack)
        return false;
    }

    boolean this_present_noPublishToPublic = this.isSetNoPublishToPublic();
    boolean that_present_noPublishToPublic = that.isSetNoPublishToPublic();
    if (this_present_noPublishToPublic || that_present_noPublishToPublic) {
      if (!(this_present_noPublishToPublic && that_present_noPublishToPublic))
        return false;
      if (this.noPublishToPublic != that.noPublishToPublic)
        return false;
    }

    boolean this_present_noPublishToBusinessLibrary = this.isSetNoPublishToBusinessLibrary();
    boolean that_present_noPublishToBusinessLibrary = that.isSetNoPublishToBusinessLibrary();
    if (this_present_noPublishToBusinessLibrary || that_present_noPublishToBusinessLibrary) {
      if (!(this_present_noPublishToBusinessLibrary && that_present_noPublishToBusinessLibrary))
        return false;
      if (this.noPublishToBusinessLibrary != that.noPublishToBusinessLibrary)
        return false;
    }

    boolean this_present_noCreateTags = this.isSetNoCreateTags();
    boolean that_present_noCreateTags = that.isSetNoCreateTags();
    if (this_present_noCreateTags || that_present_noCreateTags) {
      if (!(this_present_noCreateTags && that_present_noCreateTags))
        return false;
      if (this.noCreateTags != that.noCreateTags)
        return false;
    }

    boolean this_present_noUpdateTags = this.isSetNoUpdateTags();
    boolean that_present_noUpdateTags = that.isSetNoUpdateTags();
    if (this_present_noUpdateTags || that_present_noUpdateTags) {
      if (!(this_present_noUpdateTags && that_present_noUpdateTags))
        return false;
      if (this.noUpdateTags != that.noUpdateTags)
        return false;
    }

    boolean this_present_noExpungeTags = this.isSetNoExpungeTags();
    boolean that_present_noExpungeTags = that.isSetNoExpungeTags();
    if (this_present_noExpungeTags || that_present_noExpungeTags) {
      if (!(this_present_noExpungeTags && that_present_noExpungeTags))
        return false;
      if (this.noExpungeTags != that.noExpungeTags)
        return false;
    }

    boolean this_present_noSetParentTag = this.isSetNoSetParentTag();
    boolean that_present_noSetParentTag = that.isSetNoSetParentTag();
    if (this_present_noSetParentTag || that_present_noSetParentTag) {
      if (!(this_present_noSetParentTag && that_present_noSetParentTag))
        return false;
      if (this.noSetParentTag != that.noSetParentTag)
        return false;
    }

    boolean this_present_noCreateSharedNotebooks = this.isSetNoCreateSharedNotebooks();
    boolean that_present_noCreateSharedNotebooks = that.isSetNoCreateSharedNotebooks();
    if (this_present_noCreateSharedNotebooks || that_present_noCreateSharedNotebooks) {
      if (!(this_present_noCreateSharedNotebooks && that_present_noCreateSharedNotebooks))
        return false;
      if (this.noCreateSharedNotebooks != that.noCreateSharedNotebooks)
        return false;
    }

    boolean this_present_noRenameNotebook = this.isSetNoRenameNotebook();
    boolean that_present_noRenameNotebook = that.isSetNoRenameNotebook();
    if (this_present_noRenameNotebook || that_present_noRenameNotebook) {
      if (!(this_present_noRenameNotebook && that_present_noRenameNotebook))
        return false;
      if (this.noRenameNotebook != that.noRenameNotebook)
        return false;
    }

    boolean this_present_noSetInMyList = this.isSetNoSetInMyList();
    boolean that_present_noSetInMyList = that.isSetNoSetInMyList();
    if (this_present_noSetInMyList || that_present_noSetInMyList) {
      if (!(this_present_noSetInMyList && that_present_noSetInMyList))
        return false;
      if (this.noSetInMyList != that.noSetInMyList)
        return false;
    }

    boolean this_present_noSetReminderNotifyEmail = this.isSetNoSetReminderNotifyEmail();
    boolean that_present_noSetReminderNotifyEmail = that.isSetNoSetReminderNotifyEmail();
    if (this_present_noSetReminderNotifyEmail || that_present_noSetReminderNotifyEmail) {
      if (!(this_present_noSetReminderNotifyEmail && that_present_noSetReminderNotifyEmail))
        return false;
      if (this.noSetReminderNotifyEmail != that.noSetReminderNotifyEmail)
        return false;
    }

    boolean this_present_noSetReminderNotifyInApp = this.isSetNoSetReminderNotifyInApp();
    boolean that_present_noSetReminderNotifyInApp = that.isSetNoSetReminderNotifyInApp();
    if (this_present_noSetReminderNotifyInApp || that_present_noSetReminderNotifyInApp) {
      if (!(this_present_noSetReminderNotifyInApp && that_present_noSetReminderNotifyInApp))
        return false;
      if (this.noSetReminderNotifyInApp != that.noSetReminderNotifyInApp)
        return false;
    }

    boolean this_present_noSetRecipientSettingsStack = this.isSetNoSetRecipientSettingsStack();
    boolean that_present_noSetRecipientSettingsStack = that.isSetNoSetRecipientSettingsStack();
    if (this_present_noSetRecipientSettingsStack || that_present_noSetRecipientSettingsStack) {
      if (!(this_present_noSetRecipientSettingsStack && that_present_noSetRecipientSettingsStack))
        return false;
      if (this.noSetRecipientSettingsStack != that.noSetRecipientSettingsStack)
        return false;
    }

    boolean this_present_canMoveToContainerRestrictions = this.isSetCanMoveToContainerRestrictions();
    // Presence here is null-ness, so an instance holding a freshly constructed nested struct
    // differs from one holding null.
    boolean that_present_canMoveToContainerRestrictions = that.isSetCanMoveToContainerRestrictions();
    if (this_present_canMoveToContainerRestrictions || that_present_canMoveToContainerRestrictions) {
      if (!(this_present_canMoveToContainerRestrictions && that_present_canMoveToContainerRestrictions))
        return false;
      // Both references are non-null here because both presence checks passed, so the nested
      // struct's own equals decides. Any difference inside it makes the whole restrictions
      // unequal.
      if (!this.canMoveToContainerRestrictions.equals(that.canMoveToContainerRestrictions))
        return false;
    }

    boolean this_present_noCanMoveNote = this.isSetNoCanMoveNote();
    boolean that_present_noCanMoveNote = that.isSetNoCanMoveNote();
    if (this_present_noCanMoveNote || that_present_noCanMoveNote) {
      if (!(this_present_noCanMoveNote && that_present_noCanMoveNote))
        return false;
      if (this.noCanMoveNote != that.noCanMoveNote)
        return false;
    }

    boolean this_present_noShareNotesWithBusiness = this.isSetNoShareNotesWithBusiness();
    boolean that_present_noShareNotesWithBusiness = that.isSetNoShareNotesWithBusiness();
    if (this_present_noShareNotesWithBusiness || that_present_noShareNotesWithBusiness) {
      if (!(this_present_noShareNotesWithBusiness && that_present_noShareNotesWithBusiness))
        return false;
      // This is the last comparison. A difference here is only reached when every earlier field
      // matched, because the method exits at the first mismatch.
      if (this.noShareNotesWithBusiness != that.noShareNotesWithBusiness)
        return false;
    }

    // Reached only when all twenty-six checks pass, for example for two fresh instances.
    return true;
  }

  @Override
  public int hashCode() {
    // Returns 0 for every instance, which keeps hashCode consistent with equals whichever fields
    // are set or unset.
    return 0;
  }

  /**
   * Fills fields from the stream until a STOP field, in whatever order they arrive. Existing
   * values are not cleared first, so reading into a used instance keeps earlier values and flags
   * for fields the stream omits. A field id seen twice ends up with the later value.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    // readStructBegin is paired with the readStructEnd after the loop; the struct name it returns
    // is not used.
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // STOP ends the loop before any readFieldEnd, matching the way write closes the struct with
      // writeFieldStop.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // NO_READ_NOTES
          // Each boolean case checks the wire type before reading. A mismatch, such as id 1
          // arriving as I32, is skipped and leaves both the value and the flag as they were.
          if (field.type == TType.BOOL) {
            this.noReadNotes = iprot.readBool();
            // The flag is set only after readBool returns, so a read that throws leaves the
            // field's presence as it was before.
            setNoReadNotesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // NO_CREATE_NOTES
          if (field.type == TType.BOOL) {
            this.noCreateNotes = iprot.readBool();
            setNoCreateNotesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // NO_UPDATE_NOTES
          if (field.type == TType.BOOL) {
            this.noUpdateNotes = iprot.readBool();
            setNoUpdateNotesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // NO_EXPUNGE_NOTES
          if (field.type == TType.BOOL) {
            this.noExpungeNotes = iprot.readBool();
            setNoExpungeNotesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // NO_SHARE_NOTES
          if (field.type == TType.BOOL) {
            this.noShareNotes = iprot.readBool();
            setNoShareNotesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // NO_EMAIL_NOTES
          if (field.type == TType.BOOL) {
            this.noEmailNotes = iprot.readBool();
            setNoEmailNotesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Every boolean case follows the same three steps: type check, value read, flag set. A new
        // boolean field needs a descriptor, a field, a slot constant, a larger array, and matching
        // blocks in the copy constructor, equals, read and write.
        case 7: // NO_SEND_MESSAGE_TO_RECIPIENTS
          if (field.type == TType.BOOL) {
            this.noSendMessageToRecipients = iprot.readBool();
            setNoSendMessageToRecipientsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // NO_UPDATE_NOTEBOOK
          if (field.type == TType.BOOL) {
            this.noUpdateNotebook = iprot.readBool();
            setNoUpdateNotebookIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // NO_EXPUNGE_NOTEBOOK
          if (field.type == TType.BOOL) {
            this.noExpungeNotebook = iprot.readBool();
            setNoExpungeNotebookIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10: // NO_SET_DEFAULT_NOTEBOOK
          if (field.type == TType.BOOL) {
            this.noSetDefaultNotebook = iprot.readBool();
            setNoSetDefaultNotebookIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11: // NO_SET_NOTEBOOK_STACK
          if (field.type == TType.BOOL) {
            this.noSetNotebookStack = iprot.readBool();
            setNoSetNotebookStackIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12: // NO_PUBLISH_TO_PUBLIC
          if (field.type == TType.BOOL) {
            this.noPublishToPublic = iprot.readBool();
            setNoPublishToPublicIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 13: // NO_PUBLISH_TO_BUSINESS_LIBRARY
          if (field.type == TType.BOOL) {
            this.noPublishToBusinessLibrary = iprot.readBool();
            setNoPublishToBusinessLibraryIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 14: // NO_CREATE_TAGS
          if (field.type == TType.BOOL) {
            this.noCreateTags = iprot.readBool();
            setNoCreateTagsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 15: // NO_UPDATE_TAGS
          if (field.type == TType.BOOL) {
            this.noUpdateTags = iprot.readBool();
            setNoUpdateTagsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 16: // NO_EXPUNGE_TAGS
          if (field.type == TType.BOOL) {
            this.noExpungeTags = iprot.readBool();
            setNoExpungeTagsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 17: // NO_SET_PARENT_TAG
          if (field.type == TType.BOOL) {
            this.noSetParentTag = iprot.readBool();
            setNoSetParentTagIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 18: // NO_CREATE_SHARED_NOTEBOOKS
          if (field.type == TType.BOOL) {
            this.noCreateSharedNotebooks = iprot.readBool();
            setNoCreateSharedNotebooksIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 19: // NO_RENAME_NOTEBOOK
          if (field.type == TType.BOOL) {
            this.noRenameNotebook = iprot.readBool();
            setNoRenameNotebookIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 20: // NO_SET_IN_MY_LIST
          if (field.type == TType.BOOL) {
            this.noSetInMyList = iprot.readBool();
            setNoSetInMyListIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 21: // NO_SET_REMINDER_NOTIFY_EMAIL
          if (field.type == TType.BOOL) {
            this.noSetReminderNotifyEmail = iprot.readBool();
            setNoSetReminderNotifyEmailIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 22: // NO_SET_REMINDER_NOTIFY_IN_APP
          if (field.type == TType.BOOL) {
            this.noSetReminderNotifyInApp = iprot.readBool();
            setNoSetReminderNotifyInAppIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 23: // NO_SET_RECIPIENT_SETTINGS_STACK
          if (field.type == TType.BOOL) {
            this.noSetRecipientSettingsStack = iprot.readBool();
            setNoSetRecipientSettingsStackIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 24: // CAN_MOVE_TO_CONTAINER_RESTRICTIONS
          if (field.type == TType.STRUCT) {
            // The nested struct is read into a fresh local instance and assigned only after its
            // read returns. An exception midway therefore leaves the previous value in place
            // instead of a half-filled object.
            CanMoveToContainerRestrictions _s5 = new CanMoveToContainerRestrictions();
            // The nested read consumes fields up to its own stop marker, so this loop resumes at
            // the next field of the enclosing struct.
            _s5.read(iprot);
            // No flag is set here; the nested struct's presence follows from this non-null
            // assignment.
            this.canMoveToContainerRestrictions = _s5;
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 25: // NO_CAN_MOVE_NOTE
          // Id 25 sets slot 23, following the offset described at the isset constants.
          if (field.type == TType.BOOL) {
            this.noCanMoveNote = iprot.readBool();
            setNoCanMoveNoteIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 26: // NO_SHARE_NOTES_WITH_BUSINESS
          if (field.type == TType.BOOL) {
            this.noShareNotesWithBusiness = iprot.readBool();
            // Id 26 sets slot 24, the last slot.
            setNoShareNotesWithBusinessIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Unknown ids, for example 27, are skipped according to their type, so the stream stays
        // aligned for the next field.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      // Runs after every field, whether it was read or skipped, so begin and end calls stay
      // paired.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Emits only present fields, in ascending id order, framed by writeStructBegin and a closing
   * stop field. Booleans set to false are still written, because presence comes from the flags,
   * not the values. An instance with nothing set writes only the framing and the stop.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    // Output runs from id 1 to 26 in descriptor order. read accepts any order, so this ordering is
    // not required by read, but it keeps output predictable.
    if (isSetNoReadNotes()) {
      oprot.writeFieldBegin(NO_READ_NOTES_FIELD_DESC);
      oprot.writeBool(this.noReadNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoCreateNotes()) {
      oprot.writeFieldBegin(NO_CREATE_NOTES_FIELD_DESC);
      oprot.writeBool(this.noCreateNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateNotes()) {
      oprot.writeFieldBegin(NO_UPDATE_NOTES_FIELD_DESC);
      oprot.writeBool(this.noUpdateNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoExpungeNotes()) {
      oprot.writeFieldBegin(NO_EXPUNGE_NOTES_FIELD_DESC);
      oprot.writeBool(this.noExpungeNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoShareNotes()) {
      oprot.writeFieldBegin(NO_SHARE_NOTES_FIELD_DESC);
      oprot.writeBool(this.noShareNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoEmailNotes()) {
      oprot.writeFieldBegin(NO_EMAIL_NOTES_FIELD_DESC);
      oprot.writeBool(this.noEmailNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoSendMessageToRecipients()) {
      oprot.writeFieldBegin(NO_SEND_MESSAGE_TO_RECIPIENTS_FIELD_DESC);
      oprot.writeBool(this.noSendMessageToRecipients);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateNotebook()) {
      oprot.writeFieldBegin(NO_UPDATE_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.noUpdateNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoExpungeNotebook()) {
      oprot.writeFieldBegin(NO_EXPUNGE_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.noExpungeNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetDefaultNotebook()) {
      oprot.writeFieldBegin(NO_SET_DEFAULT_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.noSetDefaultNotebook);
      oprot.writeFieldEnd();
    }
    // Each block is guarded by its own flag, so clearing one flag through its IsSet method drops
    // just that field from the output.
    if (isSetNoSetNotebookStack()) {
      oprot.writeFieldBegin(NO_SET_NOTEBOOK_STACK_FIELD_DESC);
      oprot.writeBool(this.noSetNotebookStack);
      oprot.writeFieldEnd();
    }
    if (isSetNoPublishToPublic()) {
      oprot.writeFieldBegin(NO_PUBLISH_TO_PUBLIC_FIELD_DESC);
      oprot.writeBool(this.noPublishToPublic);
      oprot.writeFieldEnd();
    }
    if (isSetNoPublishToBusinessLibrary()) {
      oprot.writeFieldBegin(NO_PUBLISH_TO_BUSINESS_LIBRARY_FIELD_DESC);
      oprot.writeBool(this.noPublishToBusinessLibrary);
      oprot.writeFieldEnd();
    }
    if (isSetNoCreateTags()) {
      oprot.writeFieldBegin(NO_CREATE_TAGS_FIELD_DESC);
      oprot.writeBool(this.noCreateTags);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateTags()) {
      oprot.writeFieldBegin(NO_UPDATE_TAGS_FIELD_DESC);
      oprot.writeBool(this.noUpdateTags);
      oprot.writeFieldEnd();
    }
    if (isSetNoExpungeTags()) {
      oprot.writeFieldBegin(NO_EXPUNGE_TAGS_FIELD_DESC);
      oprot.writeBool(this.noExpungeTags);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetParentTag()) {
      oprot.writeFieldBegin(NO_SET_PARENT_TAG_FIELD_DESC);
      oprot.writeBool(this.noSetParentTag);
      oprot.writeFieldEnd();
    }
    if (isSetNoCreateSharedNotebooks()) {
      oprot.writeFieldBegin(NO_CREATE_SHARED_NOTEBOOKS_FIELD_DESC);
      oprot.writeBool(this.noCreateSharedNotebooks);
      oprot.writeFieldEnd();
    }
    if (isSetNoRenameNotebook()) {
      oprot.writeFieldBegin(NO_RENAME_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.noRenameNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetInMyList()) {
      oprot.writeFieldBegin(NO_SET_IN_MY_LIST_FIELD_DESC);
      oprot.writeBool(this.noSetInMyList);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetReminderNotifyEmail()) {
      oprot.writeFieldBegin(NO_SET_REMINDER_NOTIFY_EMAIL_FIELD_DESC);
      oprot.writeBool(this.noSetReminderNotifyEmail);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetReminderNotifyInApp()) {
      oprot.writeFieldBegin(NO_SET_REMINDER_NOTIFY_IN_APP_FIELD_DESC);
      oprot.writeBool(this.noSetReminderNotifyInApp);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetRecipientSettingsStack()) {
      oprot.writeFieldBegin(NO_SET_RECIPIENT_SETTINGS_STACK_FIELD_DESC);
      oprot.writeBool(this.noSetRecipientSettingsStack);
      oprot.writeFieldEnd();
    }
    // This is the only block that recurses: the nested write places its own fields and stop marker
    // between this field's begin and end.
    if (isSetCanMoveToContainerRestrictions()) {
      oprot.writeFieldBegin(CAN_MOVE_TO_CONTAINER_RESTRICTIONS_FIELD_DESC);
      this.canMoveToContainerRestrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    // Id 25 follows the nested struct at 24, keeping ascending order even though its flag sits in
    // slot 23.
    if (isSetNoCanMoveNote()) {
      oprot.writeFieldBegin(NO_CAN_MOVE_NOTE_FIELD_DESC);
      oprot.writeBool(this.noCanMoveNote);
      oprot.writeFieldEnd();
    }
    if (isSetNoShareNotesWithBusiness()) {
      oprot.writeFieldBegin(NO_SHARE_NOTES_WITH_BUSINESS_FIELD_DESC);
      oprot.writeBool(this.noShareNotesWithBusiness);
      oprot.writeFieldEnd();
    }
    // The stop field is what ends read's loop. Without it, a reader would take whatever follows in
    // the stream as more fields of this struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
