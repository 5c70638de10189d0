/*
 * Plain data holder for a link: url and title come from the constructor, while the properties map
 * and option list start empty and callers fill them through the public fields.
 */
package com.evernote.note.composer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A link with a title, free-form properties and a list of selectable options.
 */
public class RichLink {

    public String url;
    public String title;
    public Map<String, String> properties = new HashMap<>();
    public List<Option> options = new ArrayList<>();

    public RichLink(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public static class Option {
        public String id;
        public String displayText;

        public Option(String id, String displayText) {
            this.id = id;
            this.displayText = displayText;
        }
    }
}
