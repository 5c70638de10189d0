/*
 * Builds the JavaScript text that drives the web editor for one command. CeCommand gives the
 * editor's name for the action, Builder encodes optional data as JSON and wraps the EN call in one
 * of four bridge callbacks, and the resulting command holds its id, data and script in final
 * fields. Each build call takes a fresh id from counter and writes it into the script, so the
 * callback the page sends later can be matched to the command that caused it. toString leaves out
 * the script for commands marked sensitive.
 */
package com.evernote.note.composer.richtext.ce;

import com.evernote.util.JSONBuilder;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A command for the web editor, as the script that runs it. The editor's API is called as
 * {@code EN.<function>('<command>'[, data])} and the result is reported back through the
 * "noteEditor" bridge under the command id:
 * <ul>
 * <li>exec: {@code EN.execCommand('bold');noteEditor.commandExecuted(3);}</li>
 * <li>query state: {@code noteEditor.sendState(3, EN.queryCommandState('bold'));}</li>
 * <li>query value: {@code noteEditor.sendData(3, EN.queryCommandValue('fontname'));}</li>
 * <li>query enabled: {@code noteEditor.commandEnabled(3, EN.queryCommandEnabled('resources'));}</li>
 * </ul>
 * Same protocol and command names as com.evernote.android.ce.javascript.commands.
 */
public class CeJavascriptCommand extends WebViewCommand {

    /**
     * Name of the object the page calls back; every built script ends with a call to one of its
     * methods, carrying the command id.
     */
    public static final String BRIDGE_NAME = "noteEditor";

    public final CeCommand mCommand;
    public final String mData;
    /**
     * Complete script returned by script(); mData keeps the encoded JSON separately, and the
     * script already embeds it.
     */
    public final String mScript;

    public CeJavascriptCommand(CeCommand command, String data, String script, int id) {
        super(id);
        mCommand = command;
        mData = data;
        mScript = script;
    }

    @Override
    public String script() {
        return mScript;
    }

    /**
     * Commands whose data can hold note content or secrets show only their name.
     */
    @Override
    public String toString() {
        // For a sensitive command such as AUTH_TOKEN with id 7 this yields only
        // "CeJavascriptCommand(7): authtoken", so its data never appears in this text; other
        // commands append the whole script.
        return "CeJavascriptCommand(" + getId() + "): " + mCommand.getValue()
                + (mCommand.mSensitive ? "" : ", " + mScript);
    }

    /**
     * Editor commands and their names in the editor's API.
     */
    public enum CeCommand {
        /**
         * A second argument of true marks commands whose script toString must not print; the
         * one-argument constructor sets it to false.
         */
        ACCENTUATE("accentuate", true),
        ACTIVATE_APP("activateapp"),
        ACTIVE("content.active"),
        ANNOTATE("annotate"),
        AUDIO_WAVE_DATA("audiowavedata"),
        AUTH_TOKEN("authtoken", true),
        BLOCK_QUOTE("blockquote"),
        BLUR("rte.blur"),
        BOLD("bold"),
        BOOKMARK("bookmark"),
        CACHED_DATA("richlinks.cacheddata", true),
        CALL_OUT("callout"),
        CODE("code"),
        CODE_BLOCK("codeblock"),
        CODE_BLOCK_LANGUAGE_SELECT("codeblock.language"),
        CONFIRM_AUDIO_MARK("audio.confirmmark"),
        CONVERT_BLOCK("convertblock"),
        COPY("copy"),
        COUNT("count"),
        CREATE_LINK("createlink", true),
        CREATE_NEW_DRIVE_LINK("google-drive.createdrivelink", true),
        CREATE_SUMMARY("summary"),
        CREATE_TEMPLATE("createtemplate"),
        CRYPT("crypt", true),
        CUT("cut"),
        DATE("date"),
        DATE_TASK_INFO("taskinfo"),
        DELETE_SMART_TABLE("smarttable.delete"),
        DELETE_TABLE("table.delete"),
        EDITABLE("editable"),
        FIND("find", true),
        FOCUS("focus"),
        FONT_NAME("fontname"),
        FONT_SIZE("fontsize"),
        FORE_COLOR("forecolor"),
        HAS_CHANGES("haschanges"),
        HEADING("heading"),
        HIGHLIGHT("highlight"),
        INDENT("indent"),
        INSERT_HORIZONTAL_RULE("inserthorizontalrule"),
        INSERT_ORDERED_LIST("insertorderedlist"),
        INSERT_SMART_TABLE("smarttable.insert"),
        INSERT_TABLE("table.insert"),
        INSERT_TODO("inserttodo"),
        INSERT_TODOLIST("inserttodolist"),
        INSERT_UNORDERED_LIST("insertunorderedlist"),
        ITALIC("italic"),
        JUSTIFY_CENTER("justifycenter"),
        JUSTIFY_FULL("justifyfull"),
        JUSTIFY_LEFT("justifyleft"),
        JUSTIFY_RIGHT("justifyright"),
        LINE_HEIGHT("lineheight"),
        MARGIN("margin"),
        MERGE_CELLS("mergecells"),
        MIND_MAP_ACCOUNT_TYPE("mindmap.accounttype"),
        MIND_MAP_ADD_CHILD("mindmap.addchild"),
        MIND_MAP_ADD_SIBLING("mindmap.addsibling"),
        MIND_MAP_COPY_NODE("mindmap.copynode"),
        MIND_MAP_CUT_NODE("mindmap.cutnode"),
        MIND_MAP_DELETE_NODE("mindmap.deletenode"),
        MIND_MAP_DESCREASEINDENT("mindmap.decreaseindent"),
        MIND_MAP_EDIT_NODE("mindmap.editnode"),
        MIND_MAP_EXPORT_AS_IMAGE("mindmap.exportasimage"),
        MIND_MAP_INCREASEINDENT("mindmap.increaseindent"),
        MIND_MAP_PASTE_NODE("mindmap.pastenode"),
        MIND_MAP_REDO("mindmap.redo"),
        MIND_MAP_ROOT_NODE_TEXT("mindmap.rootnodetext"),
        MIND_MAP_SWITCH_MODE("mindmap.switchmode"),
        MIND_MAP_SWITCH_THEME("mindmap.switchtheme"),
        MIND_MAP_UNDO("mindmap.undo"),
        MIND_MAP_UNLINK("mindmap.unlink"),
        NOTE("note", true),
        ONLINE_VIDEO("onlinevideo"),
        OPTION_SELECTED("richlinks.optionselected"),
        OUTDENT("outdent"),
        PASTE("paste", true),
        PLACE_INSERT_BLOCK("placeinsertblock"),
        REDO("content.redo"),
        REFRESH_RICHLINKS("richlinks.refresh"),
        REMOVE_FORMAT("removeformat"),
        RENAME_ATTACHMENT("rename"),
        RESOLVE_ACTION_NOTIFICATION("resolveActionNotification"),
        RESOLVE_FORM_DIALOG("resolveFormDialog"),
        RESOURCES("resources"),
        RESTORE_VERSION("restoreversion"),
        RTE_CHANGES("rte.changes"),
        RTE_CONTENT("rte.content", true),
        RTE_FOCUS("rte.focus"),
        RTE_INSERT_TEXT("rte.inserttext", true),
        RTE_VERSION("rte.version"),
        SELECTION("selection"),
        SETMARGIN("setmargin"),
        SIMPLE_TEXT("simpletext", true),
        SMART_TABLE_COLUMN_HEADER_BACKGROUND_COLOR("smarttable.columnheader.backgroundcolor"),
        SMART_TABLE_COLUMN_HEADER_BOLD("smarttable.columnheader.bold"),
        SMART_TABLE_COLUMN_HEADER_FONT_SIZE("smarttable.columnheader.fontsize"),
        SMART_TABLE_COLUMN_HEADER_FORE_COLOR("smarttable.columnheader.forecolor"),
        SMART_TABLE_COLUMN_HEADER_HIGHLIGHT("smarttable.columnheader.highlight"),
        SMART_TABLE_COLUMN_HEADER_ITALICS("smarttable.columnheader.italic"),
        SMART_TABLE_COLUMN_HEADER_NAME("smarttable.columnheader.name"),
        SMART_TABLE_COLUMN_HEADER_STRIKE_THROUGH("smarttable.columnheader.strikethrough"),
        SMART_TABLE_COLUMN_HEADER_TEXT_ALIGN("smarttable.columnheader.textalign"),
        SMART_TABLE_COLUMN_HEADER_UNDERLINE("smarttable.columnheader.underline"),
        SMART_TABLE_DEACTIVE("smarttable.deactive"),
        SMART_TABLE_MORE_ACTION("smarttable.moreaction"),
        SMART_TABLE_TOGGLE_STATISTICS("smarttable.togglestatistics"),
        STATS("stats"),
        STRIKETHROUGH("strikethrough"),
        SUBSCRIPT("subscript"),
        SUPERSCRIPT("superscript"),
        SUPER_NOTE_BlOCK_COPY("supernote.block.copy"),
        SUPER_NOTE_BlOCK_DELETE("supernote.block.delete"),
        TASK_TIME_SELECTED("selectTime"),
        UNDERLINE("underline"),
        UNDO("content.undo"),
        UN_LINK("unlink");

        private final String mValue;
        /**
         * Package-visible so the outer class's toString can read it directly.
         */
        final boolean mSensitive;

        CeCommand(String value) {
            this(value, false);
        }

        CeCommand(String value, boolean sensitive) {
            mValue = value;
            mSensitive = sensitive;
        }

        /**
         * @return the command's name in the editor's API
         */
        public String getValue() {
            return mValue;
        }

        /**
         * @param states an object of the editor that maps command names to booleans, e.g. the
         *               "state" or "enabled" part of a style change
         * @return true if this command is on there; false if missing or null
         */
        public boolean isOn(JSONObject states) {
            // optBoolean returns the given default of false when the key is absent or its value is
            // not a boolean, so a report that omits this command reads as off.
            return states != null && states.optBoolean(mValue, false);
        }

        /**
         * @return the names as a JavaScript array literal, e.g. ["bold","italic"]
         */
        public static String toCommandList(CeCommand... commands) {
            // A comma is written before every name but the first; an empty argument list gives
            // "[]". The names are written as they are, inside double quotes.
            StringBuilder builder = new StringBuilder("[");
            for (int i = 0; i < commands.length; i++) {
                if (i > 0) {
                    builder.append(',');
                }
                builder.append('"').append(commands[i].mValue).append('"');
            }
            return builder.append(']').toString();
        }

        /**
         * @return the names as a list
         */
        public static List<String> Convert2CommandList(CeCommand[] commands) {
            // Sized to the array; order follows the array and duplicates are kept.
            List<String> names = new ArrayList<>(commands.length);
            for (CeCommand command : commands) {
                names.add(command.mValue);
            }
            return names;
        }
    }

    /**
     * Collects a command and its data, then builds the script for one of the four calls.
     */
    public static class Builder {

        private final CeCommand mCommand;
        /**
         * JSON text placed after the command name in the EN call; js() treats null and empty alike
         * and then leaves the data argument out.
         */
        private String mEncodedData;

        public Builder(CeCommand command) {
            mCommand = command;
        }

        /**
         * Sets the data, encoded as JSON: a string becomes a string literal, JSON objects and
         * arrays are written as they are, other objects go through Gson; null sends no data.
         */
        public Builder data(Object data) {
            if (data == null) {
                mEncodedData = null;
            } else if (data instanceof String) {
                // quote escapes the text into a double-quoted JSON string, so the value stays one
                // literal inside the script.
                mEncodedData = JSONObject.quote((String) data);
            } else if (data instanceof JSONObject || data instanceof JSONArray
                    || data instanceof Number || data instanceof Boolean) {
                // These types already print as valid JSON values, e.g. the Integer 14 becomes 14
                // and Boolean.TRUE becomes true.
                mEncodedData = data.toString();
            } else if (data instanceof JSONBuilder) {
                // The builder's result is built first and its JSON text is used.
                mEncodedData = ((JSONBuilder) data).build().toString();
            } else {
                // Catch-all for any other type; a new Gson is made on each call and its default
                // serialization decides the output.
                mEncodedData = new Gson().toJson(data);
            }
            return this;
        }

        /**
         * Sets data that is already JSON text; it is passed on unchanged.
         */
        public Builder encodedJsonData(String json) {
            // Nothing is checked or quoted here, so the text goes into the script exactly as
            // given; an empty string sends no data, as null does.
            mEncodedData = json;
            return this;
        }

        public CeJavascriptCommand buildExec() {
            // The id is taken before the script is built because the script embeds it; each build
            // call uses a new id, so two build calls on one Builder give two commands with
            // different ids but the same data.
            int id = counter.getAndIncrement();
            // Only exec runs the editor call and the callback as two statements, so the callback
            // signals that the call finished rather than passing on its result.
            return build(id, js("execCommand") + ";" + BRIDGE_NAME + ".commandExecuted(" + id + ");");
        }

        public CeJavascriptCommand buildQueryState() {
            int id = counter.getAndIncrement();
            // The EN call is the callback's second argument, so the page evaluates it first and
            // sends its return value along with the id.
            return build(id, BRIDGE_NAME + ".sendState(" + id + ", " + js("queryCommandState") + ");");
        }

        public CeJavascriptCommand buildQueryValue() {
            int id = counter.getAndIncrement();
            // Same shape as the state query; only the EN function and the bridge method differ.
            return build(id, BRIDGE_NAME + ".sendData(" + id + ", " + js("queryCommandValue") + ");");
        }

        public CeJavascriptCommand buildQueryCommandEnabled() {
            int id = counter.getAndIncrement();
            // Same shape again, reporting whether the editor allows the command.
            return build(id, BRIDGE_NAME + ".commandEnabled(" + id + ", " + js("queryCommandEnabled") + ");");
        }

        private CeJavascriptCommand build(int id, String script) {
            // Every command keeps the data as encoded at build time, so later data() calls on the
            // Builder do not change commands already built.
            return new CeJavascriptCommand(mCommand, mEncodedData, script, id);
        }

        private String js(String function) {
            if (mEncodedData == null || mEncodedData.isEmpty()) {
                // Locale.US keeps the formatting independent of the device locale; the command
                // name goes inside single quotes as it is.
                return String.format(Locale.US, "EN.%s('%s')", function, mCommand.getValue());
            }
            // Data is inserted as JSON text with no quotes added, e.g. FONT_SIZE with data 14 and
            // execCommand gives EN.execCommand('fontsize', 14).
            return String.format(Locale.US, "EN.%s('%s', %s)", function, mCommand.getValue(), mEncodedData);
        }
    }
}
