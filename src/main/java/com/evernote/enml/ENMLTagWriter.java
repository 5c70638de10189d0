package com.evernote.enml;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is the tag writer class responsible for generating the HTML required to generate the output view
 * of the note.
 *
 */
public interface ENMLTagWriter {
    /**
     * The tag for the main ENML document element.
     */
    String EN_NOTE = "en-note";
    /**
     * The tag for audio, images and other embedded media elements.
     */
    String EN_MEDIA = "en-media";
    /**
     * The name of the encryption tag.
     */
    String EN_CRYPT = "en-crypt";

    /**
     * The recognized ENML todo tag.
     */
    String EN_TODO = "en-todo";

    /**
     * Writes the start tag for the note, including the given attributes.
     *
     * @param writer The writer for the starting tag.
     * @param attributes The attributes for the tag.
     * @throws IOException When there is an error writing to the display.
     */
    public void writeNoteStart(Writer writer, Map<String, String> attributes) throws IOException;

    /**
     * Writes the end tag for the note.
     *
     * @param writer The writer used to write the end tag.
     * @throws IOException If there is an error writing out the end tag.
     */
    public void writeNoteEnd(Writer writer) throws IOException;

    /**
     * Writes the resource in a manner that it can be stored in a
     * custom html element and read back into the system.
     *
     * @param writer The writer where the resource in written out.
     * @param attributes The attributes for the given resource.
     * @param keywords Keywords for the given resource.
     * @throws IOException When there is an error writing to the display.
     */
    public void writeResource(Writer writer, Map<String, String> attributes, List<String> keywords) throws IOException;

    /**
     * Writes the encryption element info needed for the supported en-crypt tag.
     *
     * @param writer The writer to send the results too.
     * @param encrypted The encrypted text of the entry.
     * @param hint The text to place in the title section of the given writer.
     * @param cipher The cipher used for the entry.
     * @throws IOException The possibility of an error writing to the writer.
     */
    public void writeEncrypt(Writer writer, String encrypted, String hint, String cipher) throws IOException;

    /**
     * Writes the todo text out for the given todo element.
     *
     * @param writer The writer holding the todo state.
     * @param attrs The attributes associated with the todo state.
     * @throws IOException If there is any problem reading or writing the check state.
     */
    public void writeTodo(Writer writer, Map<String, String> attrs) throws IOException;


    /**
     * The default writer returns its own list, not a copy. The list therefore reflects image
     * hashes added later, in write order with repeats kept.
     */
    public ArrayList<String> getResourceHashList();
}
