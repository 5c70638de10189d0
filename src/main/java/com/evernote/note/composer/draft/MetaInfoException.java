package com.evernote.note.composer.draft;

import java.util.Map;

/**
 * Reports validation failures per metadata field and per app data key, each with a single code.
 */
public class MetaInfoException extends Exception {

  public enum ErrorCode {
      INVALID_LENGTH,              // the string doesn't match the length requirements (min, max)
      REGEX_MISMATCH,              // the string doesn't match the regex pattern
      /**
       * Also used when an app data name plus value exceed 4095 characters.
       */
      INVALID_APP_DATA_LENGTH,     // app data value is too long
      APP_DATA_REGEX_MISMATCH;    // app data value doesn't match the regex pattern
  }

  private Map<MetaInfo.Field, ErrorCode> mErrors;
  private Map<String, ErrorCode> mAppDataErrors;

  /**
   * Both maps are kept as passed and returned as is by the getters.
   */
  public MetaInfoException(Map<MetaInfo.Field, ErrorCode> errors, Map<String, ErrorCode> appDataErrors) {
    mErrors = errors;
    mAppDataErrors = appDataErrors;
  }

  public Map<String, ErrorCode> getAppDataErrors() {
      return mAppDataErrors;
    }

  public Map<MetaInfo.Field, ErrorCode> getErrors() {
      return mErrors;
    }
}
