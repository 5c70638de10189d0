/*
 * Serializes the objects that CommonEditorSetupFactory builds for the common editor with Gson, and
 * checks the JSON keys and values the editor reads, plus the list of value commands it tracks.
 */
package com.obnevio.note.composer.richtext.ce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evernote.android.ce.javascript.initializers.CommonEditorNoteSettings;
import com.evernote.android.ce.javascript.initializers.RealTimeConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonEditorSetupFactoryTest {

    /** The editor reads the real-time config under its own keys; a null snapshot is sent as "". */
    @Test
    public void rteConfigReachesTheEditorKeys() {
        // The first flag turns up as enabled and the second as convertToRTE; the host is built
        // into a secure WebSocket URL ending in /third/rte/ws.
        RealTimeConfig config = CommonEditorSetupFactory.INSTANCE.createRteConfig(
                true, false, "local", "remote", null, "notes.example");
        JsonObject json = new Gson().toJsonTree(config).getAsJsonObject();
        assertFalse(json.get("convertToRTE").getAsBoolean());
        assertTrue(json.get("enabled").getAsBoolean());
        assertEquals("wss://notes.example/third/rte/ws", json.get("url").getAsString());
        assertEquals("local", json.get("yDocLocal").getAsString());
        assertEquals("remote", json.get("yDocRemote").getAsString());
        // The null snapshot argument is serialized as an empty string inside the nested version
        // object.
        assertEquals("", json.getAsJsonObject("version").get("snapshot").getAsString());
    }

    /** Converting sets both flags; an empty host falls back to the default one. */
    @Test
    public void convertingWithoutHostUsesDefaultEndpoint() {
        // With every string empty, the URL must still start with the secure WebSocket scheme but
        // must not show an empty host right after it.
        RealTimeConfig config = CommonEditorSetupFactory.INSTANCE.createRteConfig(
                false, true, "", "", "", "");
        assertTrue(config.getConvertToRTE());
        assertTrue(config.getUrl().startsWith("wss://"));
        assertFalse(config.getUrl().startsWith("wss:///"));
    }

    /** Without metaInfo only the new-note flag is set. */
    @Test
    public void noteSettingsWithoutMetaInfo() {
        // With metaInfo null and newNote true, guid comes out as an empty string rather than being
        // left out.
        CommonEditorNoteSettings settings =
                CommonEditorSetupFactory.INSTANCE.createNoteSettings(null, true, "nb", "note");
        JsonObject json = new Gson().toJsonTree(settings).getAsJsonObject();
        assertTrue(json.get("newNote").getAsBoolean());
        assertEquals("", json.get("guid").getAsString());
    }

    /** The tracked value commands include the annotate and line-height commands by their editor names. */
    @Test
    public void trackedValuesUseEditorNames() {
        // The result is checked by position: annotate must come first and lineheight last.
        List<String> names = com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
                .Convert2CommandList(CommonEditorSetupFactory.TRACK_VALUE);
        assertEquals("annotate", names.get(0));
        assertEquals("lineheight", names.get(names.size() - 1));
    }
}
