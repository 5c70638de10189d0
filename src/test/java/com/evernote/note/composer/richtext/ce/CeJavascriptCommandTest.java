/*
 * Builds commands with CeJavascriptCommand.Builder and compares their scripts in full. It then
 * checks how CeCommand reads its on or off flag from a JSON state and how it lists command names
 * as a JSON array.
 */
package com.evernote.note.composer.richtext.ce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Editor commands become the scripts that call the editor and report back to the bridge. */
@RunWith(RobolectricTestRunner.class)
public class CeJavascriptCommandTest {

    @Test
    public void execAndQueryScriptsCarryTheIdAndData() throws Exception {
        CeJavascriptCommand exec = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.BOLD).buildExec();
        // An exec script runs the command and then reports its ID to commandExecuted; a query
        // passes its result to sendData together with the ID.
        assertEquals("EN.execCommand('bold');noteEditor.commandExecuted(" + exec.getId() + ");", exec.script());

        CeJavascriptCommand query = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.FONT_NAME)
                .data(new JSONObject().put("a", 1)).buildQueryValue();
        assertEquals("noteEditor.sendData(" + query.getId() + ", EN.queryCommandValue('fontname', {\"a\":1}));",
                query.script());

        CeJavascriptCommand heading = new CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.HEADING)
                .data("h1").buildExec();
        // String data is written as a quoted JSON string.
        assertTrue(heading.script().startsWith("EN.execCommand('heading', \"h1\");"));
    }

    @Test
    public void isOnReadsTheCommandsFlag() throws Exception {
        // UNDO reads the key content.undo. A missing key, as for ITALIC, and a null state both
        // give false.
        JSONObject state = new JSONObject().put("bold", true).put("content.undo", false);
        assertTrue(CeJavascriptCommand.CeCommand.BOLD.isOn(state));
        assertFalse(CeJavascriptCommand.CeCommand.UNDO.isOn(state));
        assertFalse(CeJavascriptCommand.CeCommand.ITALIC.isOn(state));
        assertFalse(CeJavascriptCommand.CeCommand.BOLD.isOn(null));
        assertEquals("[\"bold\",\"italic\"]", CeJavascriptCommand.CeCommand.toCommandList(
                CeJavascriptCommand.CeCommand.BOLD, CeJavascriptCommand.CeCommand.ITALIC));
    }
}
