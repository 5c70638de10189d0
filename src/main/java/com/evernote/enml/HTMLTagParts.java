/*
 * Single characters of tag syntax that TagWriter inherits by implementing this interface.
 */
package com.evernote.enml;

public interface HTMLTagParts {
  char SPACE_CHAR = ' ';
  char QUOTE_CHAR = '"';
  char EQUALS_CHAR = '=';
  char CLOSE_SLASH_CHAR = '/';
  char TAG_END_CHAR = '>';
}
