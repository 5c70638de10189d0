/*
 * Turns an SVG-style path string into a list of PdfDrawCommand objects that can be replayed in
 * order on an iText content byte. Parse state lives in the inherited _parsePos cursor, which each
 * call rewinds to 0, and numbers are read with the inherited parseFloat.
 */
package com.evernote.skitchkit.views.rendering.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.views.EnumerablePath;

import java.util.LinkedList;
import java.util.List;

public class PdfEnumerablePath extends EnumerablePath {

    /**
     * Parses the string form of this path into draw commands.
     *
     * @return list of PdfDrawCommand
     */
    public List<PdfDrawCommand> getPdfDrawCommandFromRaw() {
        // Feeds this path's own toString text through the same parser used for vector paths.
        return getPdfDrawCommandsFromRaw(this.toString());
    }

    /**
     * @param vector to deserialize
     * @return list of PdfDrawCommand
     */
    public List<PdfDrawCommand> getPdfDrawCommands(SkitchDomVector vector) {
        // A null vector yields null rather than an empty list.
        if (vector == null) {
            return null;
        }
        return getPdfDrawCommandsFromRaw(vector.getPath());
    }

    /**
     * Given a raw path string this will return a list of draw commands
     *
     * @param toParse string containing path information
     * @return list of PdfDrawCommand
     */
    public List<PdfDrawCommand> getPdfDrawCommandsFromRaw(String toParse) {

        // The cursor is rewound before the null check, so even a null input clears the position
        // left by an earlier parse.
        reset();
        _parsePos = 0;
        if (toParse == null) {
            return null;
        }

        int pathLength = toParse.length();
        char command;

        LinkedList<PdfDrawCommand> commands = new LinkedList<PdfDrawCommand>();
        LinkedList<SkitchDomPoint> drawPoints;
        SkitchDomPoint point;

        while (_parsePos < pathLength) {
            // Spaces and commas between commands are skipped; trailing separators end the loop at
            // the break below.
            while (_parsePos < pathLength && (toParse.charAt(_parsePos) == ' ' || toParse.charAt(_parsePos) == ',')) {
                _parsePos++;
            }
            if (_parsePos >= pathLength) {
                break;
            }

            drawPoints = new LinkedList<SkitchDomPoint>();

            // The cursor moves past the command letter, so each parseFloat call continues from
            // there; Java evaluates arguments left to right, so the first value read is x and the
            // second y.
            command = toParse.charAt(_parsePos++);
            // Only L, M, C and z/Z produce commands; any other character reads no numbers and adds
            // nothing.
            switch (command) {
                case 'L':
                    point = new SkitchDomPoint(parseFloat(toParse), parseFloat(toParse));
                    drawPoints.add(point);
                    commands.add(new PdfLineToCommand(drawPoints));
                    break;

                case 'M':
                    point = new SkitchDomPoint(parseFloat(toParse), parseFloat(toParse));
                    drawPoints.add(point);
                    commands.add(new PdfMoveToCommand(drawPoints));
                    break;

                case 'z':
                case 'Z':
                    commands.add(new PdfCloseCommand());
                    break;

                case 'C':
                    // Reads three x,y pairs in order, first control point, second control point,
                    // end point, matching the size check in PdfCubicToCommand.
                    drawPoints.add(new SkitchDomPoint(parseFloat(toParse), parseFloat(toParse)));
                    drawPoints.add(new SkitchDomPoint(parseFloat(toParse), parseFloat(toParse)));
                    drawPoints.add(new SkitchDomPoint(parseFloat(toParse), parseFloat(toParse)));
                    commands.add(new PdfCubicToCommand(drawPoints));
                    break;

            }
        }

        return commands;
    }


}
