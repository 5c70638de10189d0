/*
 * Encodes note sync and upload problems as single-bit flags in one int state, and offers helpers
 * that change that state or test single flags. All the bit work is delegated to BitMaskUtil:
 * applyNoteStateMask edits a state, and the is* methods and inErrorState read it.
 */
package com.evernote.android.edam.note;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.BitMaskUtil;

public final class NoteStateMask {
    public static final Logger LOGGER = Logger.getLogger(NoteStateMask.class);

    /**
     * Each flag has its own bit, as the binary comments show, so flags combine in one int without
     * overlapping.
     */
    public static final int CORRUPTED = 1; // 0000 0000 0000 0000 0000 0000 0000 0001

    public static final int RECOVERED = 2; // 0000 0000 0000 0000 0000 0000 0000 0010

    public static final int EXCEEDED_NOTE_SIZE = 4; // 0000 0000 0000 0000 0000 0000 0000 0100

    public static final int EXCEEDED_QUOTA = 8; // 0000 0000 0000 0000 0000 0000 0000 1000

    public static final int EXCEEDED_ENML_SIZE = 16; // 0000 0000 0000 0000 0000 0000 0001 0000

    public static final int EXCEEDED_NUM_RESOURCES = 32; // 0000 0000 0000 0000 0000 0000 0010 0000

    public static final int MISC_UPLOAD_ERROR = 64; // 0000 0000 0000 0000 0000 0000 0100 0000

    /**
     * The remove step runs on the result of the add step, so removeFlags is applied after addFlags
     * rather than to the original state.
     */
    public static int applyNoteStateMask(int currentState, int addFlags, int removeFlags) {
        return BitMaskUtil.removeFlags(BitMaskUtil.addFlags(currentState, addFlags), removeFlags);
    }

    /**
     * True when any error flag is present. RECOVERED is not among the tested bits, so a state
     * holding only RECOVERED is not an error state.
     */
    public static boolean inErrorState(int currentState) {
        return isCorrupted(currentState)
                || isExceededQuota(currentState)
                || isExceededSizeSet(currentState)
                || isExceededEnmlSize(currentState)
                || isExceededNumResources(currentState)
                || BitMaskUtil.hasFlagsOr(currentState, MISC_UPLOAD_ERROR);
    }

    public static boolean isCorrupted(int currentState) {
        return BitMaskUtil.hasFlagsOr(currentState, CORRUPTED);
    }

    public static boolean isExceededSizeSet(int currentState) {
        return BitMaskUtil.hasFlagsOr(currentState, EXCEEDED_NOTE_SIZE);
    }

    public static boolean isExceededEnmlSize(int currentState) {
        return BitMaskUtil.hasFlagsOr(currentState, EXCEEDED_ENML_SIZE);
    }

    public static boolean isExceededNumResources(int currentState) {
        return BitMaskUtil.hasFlagsOr(currentState, EXCEEDED_NUM_RESOURCES);
    }

    public static boolean isExceededQuota(int currentState) {
        return BitMaskUtil.hasFlagsOr(currentState, EXCEEDED_QUOTA);
    }

    public static boolean isRecovered(int currentState) {
        return BitMaskUtil.hasFlagsOr(currentState, RECOVERED);
    }
}
