package com.evernote.asynctask;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Appends a flag to a message and logs the result at debug level.
 */
public final class MoveNotePreCheckLogHelper {
  /**
   * The builder keeps the appended flag after logging; it is not reset.
   */
  public static void appendAndLog(StringBuilder sb, boolean flag, Logger logger) {
    sb.append(flag);
    logger.debug(sb.toString());
  }
}
