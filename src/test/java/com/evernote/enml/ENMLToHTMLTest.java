package com.evernote.enml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ENMLToHTMLTest {

    private static final String ENML = ENMLSupport.XML_HEADER
            + "<en-note><div>a &lt; b<br/>c&nbsp;d</div><en-todo checked=\"true\"/></en-note>";

    @Test
    public void noteBecomesHtmlBody() throws Exception {
        String html = new ENMLToHTML().transform(ENML, null, new DefaultENMLTagWriter(null));

        assertTrue(html, html.startsWith("<body onload=\"init()\" >"));
        // text is escaped again, the void br is closed once, nbsp becomes U+00A0
        assertTrue(html, html.contains("<div>a &lt; b<br/>c\u00A0d</div>"));
        assertFalse(html, html.contains("</br>"));
        // the todo goes through the tag writer and its end tag is dropped
        assertTrue(html, html.contains("<img name='todo-0'") || html.contains("<img name=\"todo-0\""));
        assertFalse(html, html.contains("en-todo>"));
        assertTrue(html, html.endsWith("</body>"));
    }

    @Test
    public void editableConverterWrapsTextInNumberedBlocks() throws Exception {
        ENMLToEditableHTML converter = new ENMLToEditableHTML("add", "append");
        converter.setEditableBlockWriter(new CountingBlockWriter());

        String html = converter.transform(ENMLSupport.XML_HEADER + "<en-note><p>x</p><p>y</p></en-note>", null,
                new DefaultENMLTagWriter(null));

        // The first paragraph's text is wrapped as block 0, and the second appears as block 1.
        assertTrue(html, html.contains("<p><span id=\"edit-0\""));
        assertTrue(html, html.contains("edit-1"));
        // split with limit -1 keeps trailing empty parts, so the part count minus one counts the
        // matches even at the end; there must be exactly one edit--2 block.
        assertEquals(html, 1, html.split("id=\"edit--2\"", -1).length - 1);
    }

    @Test
    public void editableAddBlockIsInsideTheNoteBody() throws Exception {
        ENMLToEditableHTML converter = new ENMLToEditableHTML("add", "append");
        converter.setEditableBlockWriter(new CountingBlockWriter());

        String html = converter.transform(ENMLSupport.XML_HEADER + "<en-note><p>x</p></en-note>", null,
                new DefaultENMLTagWriter(null));

        // The edit--1 block comes right after the body's opening tag, inside the body.
        assertTrue(html, html.startsWith("<body onload=\"init()\" ><div id=\"edit--1\""));
    }
}
