package com.evernote.util;

public final class BitMaskUtil {
    /**
     * As an int this equals -1, with all 32 bits set.
     */
    public static final int FULL_INT_BIT_MASK = 0xFFFFFFFF;

    /**
     * Adds flags to the passed-in flag; if a flag already existed, it will keep it
     * @param fullFlag The original flag to start with
     * @param flagsToAdd Flags to add to the original flag
     * @return The resulting flag after the flags have been added to the original
     * @example int result = BitMaskUtil.addFlags(originalFlag, 2, 4, 8);
     */
    public static int addFlags(int fullFlag, int... flagsToAdd) {
        // With no flags, fullFlag is returned unchanged.
        for (int flag : flagsToAdd) {
            fullFlag |= flag;
        }
        return fullFlag;
    }

    /**
     Checks to see if a given flag contains all given individual flags
     * @param fullFlag The flag to check against
     * @param flags The flags to check for
     * @return True if the full flag contains all the individual flags
     * @example boolean result = BitMaskUtil.hasFlagsAnd(FlagsHolder.FLAGS, 4, 8, 16);
     */
    public static boolean hasFlagsAnd(int fullFlag, int... flags) {
        // Each flag must be present in full. A zero flag always matches, and an empty list returns
        // true.
        for (int flag : flags) {
            if ((fullFlag & flag) != flag) {
                return false;
            }
        }
        return true;
    }

    /**
     Checks to see if a given flag contains at least one of the given individual flags
     * @param fullFlag The flag to check against
     * @param flags The flags to check for
     * @return True if the full flag contains at least one of the individual flags
     * @example boolean result = BitMaskUtil.hasFlagsOr(FlagsHolder.FLAGS, 4, 8, 16);
     */
    public static boolean hasFlagsOr(int fullFlag, int... flags) {
        // Each flag must be wholly present to count, so fullFlag 0b0110 with flag 0b0011 does not
        // match. A zero flag makes the result true, and an empty list returns false.
        for (int flag : flags) {
            if ((fullFlag & flag) == flag) {
                return true;
            }
        }
        return false;
    }

    /**
     Checks to see if a given flag contains the given individual flag
     * @param fullFlag The flag to check against
     * @param flag The flag to check for
     * @return True if the full flag contains the individual flag
     * @example boolean result = BitMaskUtil.hasFlag(FlagsHolder.FLAGS, Flags.FLAG);
     */
    public static boolean hasFlag(int fullFlag, int flag) {
        // For example, hasFlag(6, 2) is true and hasFlag(6, 3) is false. A flag of 0 is always
        // true.
        return (fullFlag & flag) == flag;
    }

    /**
     * Removes flags from the passed-in flag
     * @param fullFlag The original flag to start with
     * @param flagsToRemove Flags to remove from the original flag
     * @return The resulting flag after the flags have been removed from the original
     * @example int result = BitMaskUtil.removeFlags(FlagsHolder.FLAGS, 4, 8);
     */
    public static int removeFlags(int fullFlag, int... flagsToRemove) {
        for (int flag : flagsToRemove) {
            // Clearing bits that are not set has no effect. For example, removeFlags(0b1110, 4, 8)
            // gives 0b0010.
            fullFlag &= ~flag;
        }
        return fullFlag;
    }
}
