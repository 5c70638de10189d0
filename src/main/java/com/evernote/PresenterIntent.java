/*
 * Holds an action and string extras; both setters return this so calls chain, and a repeated key
 * overwrites.
 */
package com.evernote;

import java.util.HashMap;
import java.util.Map;

public class PresenterIntent {
  public String action = null;
  public Map<String,Object> extras = new HashMap<>();

  public PresenterIntent putExtra(String key, String value) {
    extras.put(key, value);
    return this;
  }

  public PresenterIntent setAction(String action) {
    this.action = action;
    return this;
  }
}
