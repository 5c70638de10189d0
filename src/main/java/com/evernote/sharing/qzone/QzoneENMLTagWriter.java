/*
 * Renders ENML to-do items as HTML checkbox inputs and reuses the rest of DefaultENMLTagWriter's
 * rendering.
 */
package com.evernote.sharing.qzone;

import com.evernote.enml.DefaultENMLTagWriter;
import com.evernote.enml.DisplayAdapter;
import com.evernote.enml.ResourceAdapter;
import com.evernote.enml.TagWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class QzoneENMLTagWriter extends DefaultENMLTagWriter {

    public QzoneENMLTagWriter(ResourceAdapter resourceAdapter) {
        super(resourceAdapter);
    }

    public QzoneENMLTagWriter(ResourceAdapter resourceAdapter, DisplayAdapter displayAdapter) {
        super(resourceAdapter, displayAdapter);
    }

    @Override
    public void writeTodo(Writer out, Map<String, String> attributes) throws IOException {
        TagWriter tagWriter = new TagWriter(out);
        tagWriter.openStartTag("input");
        tagWriter.attribute("name", "todo-" + toDoItemIndex);
        tagWriter.attribute("type", "checkbox");
        toDoItemIndex++;

        // Only the exact string "true" marks the box as checked; a missing attribute or "True"
        // leaves it unchecked.
        if ("true".equals(attributes.get("checked"))) {
            tagWriter.attribute("checked", "checked");
        }
        tagWriter.closeTag("input");
    }


}
