/*
 * Reads a text description of pen strokes, feeds each stroke to the shape recognizer and prints
 * the shapes it reports, and also writes a captured trace out in the same text layout. mainZZ
 * parses every number with parceInt and prints recognized shapes through writeShape. saveRecoTrace
 * splits a flat point array into strokes and writes each one through saveRecoStroke, so a saved
 * trace has the signature, stroke-count line, separators and point-count lines that mainZZ checks
 * for.
 */
package com.evernote.eninkcontrol.reco;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintStream;

public class Test implements RiteConstants {
  public static final String IN_FILE_NAME = "/Users/example/Desktop/test.txt";
  public static final String OUT_FILE_NAME = "/Users/example/testOUTJAVA.txt";
  public static final String SAVE_FILE_NAME = Environment.getExternalStorageDirectory().getPath() + "/testSAVEJAVA_";
  
  public static final String SIGNATURE = "RiteShape";
  public static final String NPNT = "_nPoints:";
  public static final String NSTRK = "nStrk:";
  /**
   * Sentinel returned by parceInt on unparsable text; since it is itself a valid int, an input
   * value of 2147483647 is rejected as malformed just like bad text.
   */
  public static final int ERR = Integer.MAX_VALUE;

  public static void mainZZ(final String[] args) {
    System.out.println("Let's go!!!");
    try {
      String _line;
      int _nStrk = 0;
      LineNumberReader _liner = new LineNumberReader(new FileReader(
          IN_FILE_NAME));
      _line = _liner.readLine();
      System.out.println(_line);
      // The first line must be exactly the signature; a wrong header ends the process with exit
      // code -1, as does every later format error.
      if (!SIGNATURE.equals(_line)) {
        System.out.println("Wrong format (signature)!!!");
        System.exit(-1);
      }
      _line = _liner.readLine();
      System.out.println(_line);
      // Split on a single space, so 'nStrk: 3' gives two tokens but a doubled space adds an empty
      // token and fails the length check.
      final String nStrk[] = _line.split(" ");
      if ((nStrk.length != 2) || !NSTRK.equals(nStrk[0])
          || (ERR == (_nStrk = parceInt(nStrk[1]))) || (_nStrk <= 0)) {
        System.out.println("Wrong format (nstrokes)!!! line=" + _line);
        System.exit(-1);
      }

      // A single recognizer instance receives every stroke in file order.
      final ShapeRec _shape = new ShapeRec();

      for (int st = 0; st < _nStrk; st++) {
        _line = _liner.readLine();
        System.out.println(_line);
        // Only the three leading dashes are checked, so the '------Stroke # 0------' line written
        // by saveRecoTrace passes.
        if (!_line.startsWith("---")) {
          System.out
              .println("Wrong format (expected -----#---)!!! line=" + _line);
          System.exit(-1);
        }

        _line = _liner.readLine();
        System.out.println(_line);

        final String _nPntStr[] = _line.split("\\s+");
        int _nPnt = 0;

        if ((_nPntStr.length != 2) || !NPNT.equals(_nPntStr[0])
            || (ERR == (_nPnt = parceInt(_nPntStr[1]))) || (_nPnt <= 0)) {
          System.out.println("Wrong format (npoints)!!! line=" + _line);
          System.exit(-1);
        }

        // Coordinates are stored interleaved, x at ind*2 and y at ind*2+1, so two points become
        // {x0,y0,x1,y1}.
        final int _pnts[] = new int[_nPnt * 2];
        for (int ind = 0; ind < _nPnt; ind++) {
          _line = _liner.readLine();
          System.out.println(_line);
          // Leading spaces are stripped first because splitting ' 10 20' on whitespace yields an
          // empty first token, three elements in all, which the length check would reject.
          while (_line.startsWith(" ")) {
            _line = _line.substring(1);
          }

          final String[] _pntStr = _line.split("\\s+");
          // The assignments inside the condition store each coordinate while testing it;
          // short-circuiting stops at the first bad token.
          if ((_pntStr.length != 2)
              || (ERR == (_pnts[ind * 2] = parceInt(_pntStr[0])))
              || (ERR == (_pnts[ind * 2 + 1] = parceInt(_pntStr[1])))) {
            System.out.println("Wrong format (point)!!! line=" + _line);
            System.exit(-1);
          }
          System.out.println("========== pnt[" + ind + "]={" + _pnts[ind * 2]
              + "," + _pnts[ind * 2 + 1] + "}");
        }
        final int _nShape = _shape.addStroke2Shaper(_nPnt, _pnts, 0, 28);
        System.out.println("=========  nShape=" + _nShape);

        if (0 < _nShape) {
          for (int shape = 0; shape < _nShape; shape++) {
            final Shape _shp = _shape.getShapeAt(shape);
            if (null != _shp) {
              final Answer _ans = _shp.getShapeAnswerAt(0);
              if (null != _ans) {
                System.out.println("Form found: " + _ans._nPoints
                    + " points; _shapeName=" + _ans._shapeName);
                writeShape(System.out, _ans._nPoints, _ans._points);
              }
            }
          }
        }
      }
    } catch (final Exception e) {
      System.out.println("Exception!!!");
      e.printStackTrace();
    }
  }

  /**
   * Returns the parsed value, or ERR when the text is not a decimal int, such as '12a' or a number
   * out of int range.
   */
  public static int parceInt(final String val) {
    int ret = ERR;
    try {
      ret = Integer.parseInt(val);
    } catch (final NumberFormatException e) {
    }
    return ret;
  }

  /**
   * Writes nPnt points starting at array index off as a point-count line and then one 'x y' line
   * per point; off counts array slots, not points.
   */
  public static void saveRecoStroke(final PrintStream wr, final int[] points,
      final int off, final int nPnt) {

    wr.println(NPNT + " " + nPnt);
    for (int ind = 0; ind < (nPnt * 2); ind += 2) {
      wr.println("" + points[off + ind] + ' ' + points[off + ind + 1]);
    }
  }

  /**
   * Points are interleaved pairs where an x of -1 marks a stroke break, and empty runs between
   * breaks are dropped. A first pass only counts strokes because the count line must be written
   * before any stroke.
   */
  public static void saveRecoTrace(final int maxX, final int[] points) {

    PrintStream wrOut = null;
    try {
      final String _fileName = SAVE_FILE_NAME + ".txt";

      final File file = new File(_fileName);
      final FileOutputStream fos = new FileOutputStream(file);
      wrOut = new PrintStream(fos);
    } catch (final FileNotFoundException fe) {
      return;
    }

    final int len = points.length;
    int nStrk = 0;
    // For {1,2, 3,4, -1,-1, 5,6}, the break at index 4 closes a two-point stroke, and the last
    // pair at index 6 bumps ind to 8 and closes a one-point stroke, so nStrk is 2.
    for (int ind = 0, strkBeg = 0; ind < len; ind += 2) {
      if (-1 == points[ind])  { // new stroke begins
        if (strkBeg != ind) { // if stroke is not empty
          nStrk++;
        }
      } else if ((ind + 2) < len) { // if it was not the end of the input
        continue;
      } else {
        ind += 2;
        nStrk++; // last stroke
      }
      strkBeg = ind + 2; // shift beginning
    }

    wrOut.println(SIGNATURE);
    wrOut.println(NSTRK + " " + nStrk);

    int rStr = 0;
    // Same walk as the counting pass, so the strokes written match nStrk; at a break ind points at
    // the -1 pair, so (ind - strkBeg) / 2 leaves it out.
    for (int ind = 0, strkBeg = 0; ind < len; ind += 2) {
      if (-1 == points[ind])  { // new stroke begins
        if (strkBeg == ind) {
          // empty stroke - skip it
          strkBeg = ind + 2; // shift beginning
          continue;
        }
      }
      else if ((ind + 2) < len) { // if it was not the end of the input
        continue;
      } else {
        // Moving ind past the final pair includes that pair in the stroke length and ends the loop
        // after this iteration.
        ind += 2;
        // last point
      }

      wrOut.println("------Stroke # " + rStr + "------");
      saveRecoStroke(wrOut, points, strkBeg, (ind - strkBeg) / 2);

      strkBeg = ind + 2; // shift beginning
      rStr++;
    }
    wrOut.flush();
    wrOut.close();
  }

  /**
   * Writes the first nPoints pairs of pnts in the stroke point format, then a dashed line that
   * closes the shape.
   */
  public static void writeShape(final PrintStream wr, final int nPoints,
      final int[] pnts) {

    wr.println(NPNT + " " + nPoints);
    for (int ind = 0; ind < (nPoints * 2); ind += 2) {
      wr.println("" + pnts[ind] + ' ' + pnts[ind + 1]);
    }
    wr.println("-------------------------");
  }
}
