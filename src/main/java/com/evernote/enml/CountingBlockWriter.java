/*
 * Wraps each editable block in a span with a counter-based id and writes fixed-id caption divs for
 * the note start and end, all through the given TagWriter.
 */
package com.evernote.enml;

import java.io.IOException;

/**
 * A simple {@link EditableBlockWriter} implementation that writes
 * all editable blocks regardless of block type using the same template and
 * assigns it an increasing unique ID on the page.
 */
public class CountingBlockWriter implements EditableBlockWriter
{
    public static final String SPAN = "span";

    /**
     * Used and then incremented, so blocks get edit-0, edit-1 and so on; the start and end divs
     * use edit--1 and edit--2, the form the counter would give for -1 and -2.
     */
    public int index = 0;

    @Override
    public void writeEditableBlock(String block, TagWriter writer) throws IOException
    {
        // Attributes go between opening the start tag and its terminator, before the block body is
        // written.
        writer.openStartTag(SPAN);
        writer.attribute("id", "edit-" + index);
        writer.attribute("class", "editable");
        writer.attribute("onClick", "edit(this)");
        writer.tagTerminator();
        writer.write(block);
        writer.closeTag(SPAN);
        index++;
    }

    @Override
    public void writeEditableNoteStart(TagWriter writer, String caption) throws IOException
    {
        writer.append("<div");
        writer.attribute("id", "edit--1");
        writer.attribute("class", "editableButton");
        writer.attribute("style", "padding: 0.3em; background-color:Gainsboro; color:white; font-size:0.9em");
        writer.attribute("onClick", "edit(this)");
        writer.tagTerminator();
        writer.write(caption);
        writer.append("</div>");
    }

    @Override
    public void writeEditableNoteEnd(TagWriter writer, String caption) throws IOException
    {
        writer.append("<div");
        writer.attribute("id", "edit--2");
        writer.attribute("class", "editableButton");
        writer.attribute("style", "padding: 0.3em; background-color:Gainsboro; color:white; font-size:0.9em");
        writer.attribute("onClick", "edit(this)");
        writer.tagTerminator();
        writer.write(caption);
        writer.append("</div>");
    }
}
