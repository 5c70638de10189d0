/*
 * A checked, message-only exception, kept apart from MaxNoteSizeReachedException so a catch can
 * tell the upgradeable case.
 */
package com.evernote.note.composer;

/**
 * Thrown when adding content would take a note past the account's maximum note size and an
 * upgrade would raise the limit.
 */
public class NoteSizeRequiresUpgradeException extends Exception {

    public NoteSizeRequiresUpgradeException(String message) {
        super(message);
    }
}
