/*
 * Builds eight static int tables, one per enum type, each indexed by a constant's ordinal and
 * holding a small case number counting up from 1 in the order the constants are listed below. All
 * tables are filled once, in the static initializer, when the class is first loaded; callers then
 * read them by ordinal to turn an enum value into a fixed int key. Slots for constants not listed
 * keep Java's default 0, so a lookup on such a constant yields 0 rather than a case number. Each
 * assignment is guarded on its own, so a constant that no longer exists at runtime leaves only its
 * own slot at 0.
 */
package com.evernote.ui;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.permission.PermissionManager;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.help.Tutorial;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.GoogleDrive;

/**
 * Enum ordinal lookup tables used by switch statements in NewNoteFragment.
 */
public class NewNoteFragment$189 {
    /**
     * Sized from values().length so every ordinal of the enum is a valid index. Unlike the other
     * tables, this one is created in its field initializer, which runs before the static block, so
     * it already exists when the block first writes to it.
     */
    public static final int[] $SwitchMap$com$balysv$materialmenu$MaterialMenuDrawable$IconState = new int[MaterialMenuDrawable.IconState.values().length];
    /**
     * Declared without an initializer; the static block assigns it exactly once, as a final field
     * requires, and does so before any of its slots are written.
     */
    public static final int[] $SwitchMap$com$evernote$android$permission$PermissionManager$GrantResult;
    public static final int[] $SwitchMap$com$evernote$edam$type$ServiceLevel;
    public static final int[] $SwitchMap$com$evernote$help$Tutorial$StepRef;
    public static final int[] $SwitchMap$com$evernote$messages$PermissionExplanationActivity$Explanation;
    public static final int[] $SwitchMap$com$evernote$note$composer$GoogleDrive$GoogleDocType;
    public static final int[] $SwitchMap$com$evernote$ui$NoteAttachmentDialog$AttachmentType;
    public static final int[] $SwitchMap$com$evernote$android$edam$note$locking$NoteLockManager$Operation;

    static {
        // Each try covers one slot: if the referenced constant is absent from the enum at runtime,
        // reading it throws NoSuchFieldError, the catch swallows it, the slot stays 0, and the
        // remaining entries are still filled.
        try {
            $SwitchMap$com$balysv$materialmenu$MaterialMenuDrawable$IconState[MaterialMenuDrawable.IconState.ARROW.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // The stored number depends on listing order, not on the ordinal: CHECK gets 2
            // whatever its ordinal is, so if CHECK's ordinal were 0, slot 0 would hold 2 and
            // ARROW's slot would hold 1.
            $SwitchMap$com$balysv$materialmenu$MaterialMenuDrawable$IconState[MaterialMenuDrawable.IconState.CHECK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Each table must be allocated before its own try blocks run, because writing into a null
        // array throws NullPointerException, which these catches do not handle.
        $SwitchMap$com$evernote$android$permission$PermissionManager$GrantResult = new int[PermissionManager.GrantResult.values().length];
        try {
            $SwitchMap$com$evernote$android$permission$PermissionManager$GrantResult[PermissionManager.GrantResult.GRANTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$android$permission$PermissionManager$GrantResult[PermissionManager.GrantResult.EXPLAIN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$android$permission$PermissionManager$GrantResult[PermissionManager.GrantResult.DENIED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Five service levels map to 1 through 5. For example, a lookup on PRO returns 4, while
        // any ServiceLevel constant not listed here reads 0.
        $SwitchMap$com$evernote$edam$type$ServiceLevel = new int[ServiceLevel.values().length];
        try {
            $SwitchMap$com$evernote$edam$type$ServiceLevel[ServiceLevel.BASIC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$edam$type$ServiceLevel[ServiceLevel.PLUS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$edam$type$ServiceLevel[ServiceLevel.PREMIUM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$edam$type$ServiceLevel[ServiceLevel.PRO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$edam$type$ServiceLevel[ServiceLevel.BUSINESS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // Numbers follow the listing order here, not the enum's declaration order, so
        // CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX gets 1 and CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING
        // gets 2.
        $SwitchMap$com$evernote$help$Tutorial$StepRef = new int[Tutorial.StepRef.values().length];
        try {
            $SwitchMap$com$evernote$help$Tutorial$StepRef[Tutorial.StepRef.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$help$Tutorial$StepRef[Tutorial.StepRef.CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$help$Tutorial$StepRef[Tutorial.StepRef.CREATE_LIST_FOR_TOMORROW.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$help$Tutorial$StepRef[Tutorial.StepRef.CREATE_TODO_LIST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$help$Tutorial$StepRef[Tutorial.StepRef.WAIT_FOR_TODO_ENTER.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$help$Tutorial$StepRef[Tutorial.StepRef.LAUNCH_MULTISHOT_AND_WAIT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // Denied variants get numbers distinct from their base kind, so a caller can tell them
        // apart. For example, MICROPHONE is 2 and MICROPHONE_DENIED is 3.
        $SwitchMap$com$evernote$messages$PermissionExplanationActivity$Explanation = new int[PermissionExplanationActivity.Explanation.values().length];
        try {
            $SwitchMap$com$evernote$messages$PermissionExplanationActivity$Explanation[PermissionExplanationActivity.Explanation.LOCATION_CALENDAR_NEW_NOTE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$messages$PermissionExplanationActivity$Explanation[PermissionExplanationActivity.Explanation.MICROPHONE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$messages$PermissionExplanationActivity$Explanation[PermissionExplanationActivity.Explanation.MICROPHONE_DENIED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$messages$PermissionExplanationActivity$Explanation[PermissionExplanationActivity.Explanation.STORAGE_ATTACHMENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$messages$PermissionExplanationActivity$Explanation[PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$messages$PermissionExplanationActivity$Explanation[PermissionExplanationActivity.Explanation.CAMERA.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$messages$PermissionExplanationActivity$Explanation[PermissionExplanationActivity.Explanation.CAMERA_DENIED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Only DOCS and SHEETS are mapped, to 1 and 2; any other GoogleDocType constant stays 0.
        $SwitchMap$com$evernote$note$composer$GoogleDrive$GoogleDocType = new int[GoogleDrive.GoogleDocType.values().length];
        try {
            $SwitchMap$com$evernote$note$composer$GoogleDrive$GoogleDocType[GoogleDrive.GoogleDocType.DOCS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$note$composer$GoogleDrive$GoogleDocType[GoogleDrive.GoogleDocType.SHEETS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // NoteAttachmentDialog lives in this same package, so its enum is referenced without an
        // import.
        $SwitchMap$com$evernote$ui$NoteAttachmentDialog$AttachmentType = new int[NoteAttachmentDialog.AttachmentType.values().length];
        try {
            $SwitchMap$com$evernote$ui$NoteAttachmentDialog$AttachmentType[NoteAttachmentDialog.AttachmentType.ATTACH_FILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$ui$NoteAttachmentDialog$AttachmentType[NoteAttachmentDialog.AttachmentType.CREATE_HANDWRITING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$ui$NoteAttachmentDialog$AttachmentType[NoteAttachmentDialog.AttachmentType.TAKE_PHOTO.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$ui$NoteAttachmentDialog$AttachmentType[NoteAttachmentDialog.AttachmentType.RECORD_AUDIO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$ui$NoteAttachmentDialog$AttachmentType[NoteAttachmentDialog.AttachmentType.LINK_DRIVE_FILE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$ui$NoteAttachmentDialog$AttachmentType[NoteAttachmentDialog.AttachmentType.LINK_NEW_GOOGLE_DOC.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$ui$NoteAttachmentDialog$AttachmentType[NoteAttachmentDialog.AttachmentType.LINK_NEW_GOOGLE_SPREADSHEET.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            // OCR is listed last and takes 8, the highest number in this table.
            $SwitchMap$com$evernote$ui$NoteAttachmentDialog$AttachmentType[NoteAttachmentDialog.AttachmentType.OCR.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        // Built last. Nothing in the block reads an earlier table, so the tables' order relative
        // to each other does not matter, only that each is created before it is filled.
        $SwitchMap$com$evernote$android$edam$note$locking$NoteLockManager$Operation = new int[NoteLockManager.Operation.values().length];
        try {
            $SwitchMap$com$evernote$android$edam$note$locking$NoteLockManager$Operation[NoteLockManager.Operation.ACQUIRE_LOCK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$android$edam$note$locking$NoteLockManager$Operation[NoteLockManager.Operation.RELEASE_LOCK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$evernote$android$edam$note$locking$NoteLockManager$Operation[NoteLockManager.Operation.UPDATE_NOTE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // If GET_LOCK_STATUS is absent at runtime, only its slot stays 0, and the three
            // operations above keep 1 through 3.
            $SwitchMap$com$evernote$android$edam$note$locking$NoteLockManager$Operation[NoteLockManager.Operation.GET_LOCK_STATUS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
