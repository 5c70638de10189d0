/*
 * Turns pen strokes into recognized shapes: points, free curves, polylines, triangles,
 * parallelograms, ellipses and two kinds of arrow. Each stroke becomes a Shape, and processShape
 * picks a pipeline from the action bit mask. Each pipeline attaches one or more Answers to the
 * shape and stores it in one of two lists. The pending list holds shapes that later strokes may
 * still be joined into. The finished list holds shapes that are done, and flushing moves every
 * pending shape into it. recognizeTrace drives the whole sequence for a flat coordinate array and
 * packs the first answer of each finished shape into an int array.
 */
package com.evernote.eninkcontrol.reco;

import java.util.ArrayList;

/**
 * Keeps state across calls: the stroke counter and both shape lists persist until reset clears the
 * lists, so strokes from separate calls can be joined with each other.
 */
public class ShapeRec implements RiteConstants {
    public static final boolean DEBUG = false;
    /**
     * FIX_SHIFT turns fixed-point errors from the shape fitting into integers: for example 5120 >>
     * 10 gives 5. FIX_SHIFT matches SHIFT_UNIT, since 1 << 10 is 1024.
     */
    public static final int FIX_HALF_SHIFT = 5;
    public static final int FIX_SHIFT = 10;
    public static final int FIX_SHIFT2 = 5;
    /**
     * Property IDs accepted by setShaperProperty. PROPID_DEFAULT_ALL is the only ID that may be
     * passed with a null value array.
     */
    public static final int PROPID_DEFAULT_ALL = 0;
    public static final int PROPID_OFFLINEALIGN = 3;
    public static final int PROPID_RESOLUTION = 2;
    public static final int PROPID_SHIFT_XY = 1;
    public static final int RSH_DEFAULT_RESOLUTION = 60;
    public static final int SHIFT_HALF_UNIT = 512;
    public static final int SHIFT_UNIT = 1024;
    public static final int SHIFT_UNIT2 = 2048;
    public static final String TAG = "ShapeRec";
    /**
     * One Settings instance is assigned by reference to every shape in processShape, so flags set
     * for one call are also seen by shapes still waiting in the pending list.
     */
    public Settings _sts = new Settings();
    /**
     * Pending shapes, oldest first. lookBehind may merge them into a newer stroke, and
     * checkIShapeArr keeps at most three of them.
     */
    public ArrayList<Shape> _inShapeArr = new ArrayList<>();
    /**
     * Finished shapes in output order. getShapeAt indexes this list before the pending one.
     */
    public ArrayList<Shape> _outShapeArr = new ArrayList<>();
    /**
     * Running stroke ID, copied into each new shape's _strIDs. reset does not clear it, so IDs
     * keep growing across recognitions.
     */
    public int _strkIdx;
    public int _offlineAlignMode;
    public ShapeDB _shapeDB;
    public int _shiftX;
    public int _shiftY;
    public int _currentResolution;
    public int _currentScale;

    public ShapeRec() {
        _shapeDB = new ShapeDB();
        setShaperProperty(null, PROPID_DEFAULT_ALL);
        _currentResolution = RSH_DEFAULT_RESOLUTION;
        // Integer division: 32768 / 60 gives 546.
        _currentScale = (32768 / RSH_DEFAULT_RESOLUTION);
    }

    /**
     * nStroke is the number of x,y pairs starting at array index iStrt, as recognizeTrace passes
     * it. Returns -1 for null input, zero points or a failed shape build. Otherwise it returns
     * processShape's result, which is the finished-list size.
     */
    public int addStroke2Shaper(int nStroke, int nPts[], int iStrt, int act) {
        if (nPts == null || nStroke < 1) {
            return -1;
        }
        Shape shape = Shape.createFromPoints(nStroke, nPts, iStrt, _sts._scale);
        if (null == shape) {
            return -1;
        }
        // Each new shape starts with one stroke ID. lookBehind can append the IDs of shapes merged
        // into it later.
        shape._strIDs[shape._nStrkIdx] = _strkIdx;
        ++shape._nStrkIdx;
        ++_strkIdx;
        return processShape(shape, act);
    }

    /**
     * Moves the oldest pending shapes into the finished list until only three remain. Each is
     * inserted at position i, which counts the shapes removed so far, so they land at the front of
     * the finished list in their original order. For example, with six pending and two finished,
     * three shapes go to indexes 0 to 2 ahead of the two already there.
     */
    public void checkIShapeArr() {
        int i = 0;
        while (_inShapeArr.size() >= 4) {
            Shape shape = _inShapeArr.remove(0);

            // A shape whose prepareOutput fails is dropped from both lists.
            if (shape.prepareOutput(true)) {
                _outShapeArr.add(i, shape);
            }
            i++;
        }
    }

    public void clearOutput() {
        _outShapeArr.clear();
    }

    /**
     * Builds an answer from its ID, display name and penalty only. The shape argument is not read.
     */
    public Answer createAnswer(Shape shape, int shapeID, String pszName, int nPenalty) {
        Answer answer = new Answer();
        answer._shapeID = shapeID;
        answer._shapeName = pszName;
        answer._penalty = nPenalty;
        return answer;
    }

    /**
     * Returns the finished-list size after all pending shapes are flushed.
     */
    public int finalizeShapes(int retFlag) {
        int nRet;

        nRet = flushShaper();
        return nRet;
    }

    /**
     * Fits a closed shape against each template in the database. Returns -1 without a database,
     * and 0 if nothing fits or an early check rejects the shape. Otherwise it returns the template
     * ID with the lowest penalty, after adding an answer for every template that passes the
     * limits. Rejection happens with more than four strokes, a self-crossing, fewer than three
     * vertices after merging the ends, or a dent in any working copy.
     */
    public int findBestClosedForm(Shape P) {
        long fErr;
        long epsilon[] = new long[1];
        int penalty, iPaE, qCurve, qTemp, vertN;
        Shape Q, Qbest = null;
        ShapeData TempShape;
        // Starts above the acceptance limit of 230, so the first accepted template always becomes
        // the best.
        int penaltyBest = 1000;
        int iC;
        // Arc-error limits are indexed by the template's position in the database, not by its
        // shape ID.
        final int maxErrT[] = {100, 156, 188,};
        int i = 0, iBest = -1;

        if (null == _shapeDB) {
            return -1;
        }
        if (P._nStrkIdx > 4) {
            return 0;
        }
        if (P.checkSelfCross()) {
            return 0;
        }
        P.polyBegEndMerge(null);
        vertN = P.getVertNum();
        if (vertN < 3) {
            return 0;
        }
        iC = 0;
        while (iC < _shapeDB.getSize()) {
            TempShape = _shapeDB.getAt(iC);
            qCurve = TempShape._stroke._nPoints;
            // Each template works on a fresh copy, so vertex reduction for one template does not
            // affect the next.
            Q = P.createCopy();
            vertN = Q.getVertNum();
            boolean bdent = Q.findDent();
            if (bdent) {
                return 0;
            }
            switch (TempShape._shapeID) {
                case 2: // parallelogram
                    if (Q._nStrkIdx > 4) {
                        iC++;
                        continue;
                    }
                    // Parallelogram penalty is angleScore minus the angle threshold, plus the
                    // reduceVertexes result, floored at zero. For example, 10 - 20 + 4 = -6
                    // becomes 0.
                    penalty = P._angleScore - _sts._anglTH;
                    int nTemp = Q.reduceVertexes(qCurve + 1);
                    int fQ = penalty + nTemp;
                    if (fQ < 0) penalty = 0;
                    else penalty = fQ;
                    break;
                case 1: // triangle
                    if (Q._nStrkIdx > 3) {
                        iC++;
                        continue;
                    }
                    // Subtraction binds tighter than the shift, so the difference is doubled. For
                    // example, (25 - 20) << 1 gives 10.
                    penalty = P._angleScore - _sts._anglTH << 1;
                    int nTemp1 = Q.reduceVertexes(qCurve + 1);
                    int fP = penalty + nTemp1;
                    if (fP < 0) penalty = 0;
                    else penalty = fP;
                    break;
                case 3: // ellipse
                    if (Q._nStrkIdx != 1) {
                        iC++;
                        continue;
                    }
                    // An ellipse needs at least four vertices in the copy before it is resampled.
                    if (vertN < 4) {
                        iC++;
                        continue;
                    }
                    Q.setUniform(qCurve + 1);
                    // The sign is reversed compared with the polygons: a larger angle score lowers
                    // the penalty, computed as (threshold - score) * 8. Each inner vertex of P
                    // with a score below 16 then adds the amount it falls short of 16.
                    penalty = Q._sts._anglTH - Q._angleScore << 3;
                    vertN = P.getVertNum();
                    for (int nP = 1; nP < vertN - 1; nP++) {
                        Vertex pVertex = P.getVertAt(nP);
                        if (pVertex == null) {
                            continue;
                        }
                        if (pVertex._score < 16) {
                            penalty += 16 - pVertex._score;
                        }
                    }
                    if (penalty < 0) penalty = 0;
                    break;
                default:
                    iC++;
                    continue;
            }
            // The resampled copy must have exactly one more vertex than the template has points.
            // Otherwise the affine fit is skipped.
            if (Q.getVertNum() != qCurve + 1) {
                iC++;
                continue;
            }
            Q.normalize();
            fErr = Q.affine(TempShape, epsilon);
            // A negative fixed-point error is treated as a failed fit and scored 9999.
            iPaE = (int)(fErr >> FIX_SHIFT);
            if (iPaE < 0) iPaE = 9999;
            // A large epsilon adds its excess to the penalty. For example, epsilon 400 with an
            // error of 20 gives 400 - 128 + 20 = 292.
            if (epsilon[0] > 300) {
                iPaE = (int)(epsilon[0] - 128 + iPaE);
            }
            penalty += iPaE;

            // The arc error is only computed for candidates still under 100. It is halved before
            // being added.
            if (penalty < 100) {
                fErr = Q.getAppArcError(null);
                iPaE = (int)(fErr >> FIX_SHIFT);
                if (penalty < 100) {
                    iPaE = iPaE >> 1;
                }
                penalty += iPaE;

                // A candidate is accepted only if the total stays under 230 and its arc error is
                // under the per-entry limit in maxErrT.
                if (penalty < 230 && iPaE < maxErrT[iC]) {
                    Answer A = new Answer();
                    A._shapeID = TempShape._shapeID;
                    A._bClosed = true;
                    A._penalty = penalty;
                    switch (TempShape._shapeID) {
                        case 1:
                            A._shapeName = "TRIG";
                            break;
                        case 2:
                            A._shapeName = "PARA";
                            break;
                        case 3:
                            A._shapeName = "ELLI";
                            break;
                        default:
                            break;
                    }

                    // The normalization shift is read before deNormalize, because setFormInfo
                    // needs the values from the normalized copy. qCurve is reused here to hold the
                    // Y shift.
                    qTemp = Q._shiftX;
                    qCurve = Q._shiftY;

                    Q.deNormalize();
                    A.getForm(Q._vertexes, true);
                    A._bClockWise = P._bClockWise;
                    A.setFormInfo(qTemp, qCurve);
                    A.adjustForm(TempShape, Q._sts._bStrict);
                    P.addAnswer(A);
                    // The strict comparison keeps the earlier template when penalties tie.
                    if (penaltyBest > A._penalty) {
                        i = TempShape._shapeID;
                        Qbest = Q;
                        penaltyBest = A._penalty;
                        iBest = iC;
                    }
                }
            }
            iC++;
        }
        // On success, answers for IDs 6 and 7 (the polyline and curve IDs used in this class) are
        // removed, so the closed forms replace the earlier fallbacks.
        if (iBest != -1 && Qbest != null) {
            P.removeAnswer(6);
            P.removeAnswer(7);
        } else {
            i = 0;
        }

        return i;
    }

    /**
     * Tries only the ellipse templates (ID 3), and only for single-stroke shapes. Returns -1
     * without a database. Otherwise it returns 3 if any ellipse answer was added, or 0.
     */
    public int findBestCurveForm(Shape P) {
        long fErr;
        long epsilon[] = new long[1];

        int penalty, qCurve, qTemp;
        Shape Q;
        ShapeData TempShape;
        int nRet = 0;

        if (_shapeDB == null) {
            return -1;
        }

        if (P._nStrkIdx > 1) {
            return 0;
        }
        if (P._nStrkIdx > 4) {
            return 0;
        }

        int i = 0;
        for (i = 0; i < _shapeDB.getSize(); i++) {
            TempShape = _shapeDB.getAt(i);
            if (TempShape._shapeID != 3) {
                continue;
            }
            qCurve = TempShape._stroke._nPoints;
            Q = P.createCopy();
            if (null == Q) {
                return 0;
            }
            Q.setUniform(qCurve + 1);
            int vertN = Q.getVertNum();
            if (vertN != qCurve + 1) {
                continue;
            }
            Q.normalize();

            fErr = Q.affine(TempShape, epsilon);
            penalty = (int)(fErr >> FIX_SHIFT);
            if (penalty < 0)
                penalty = 9999;

            // The affine error alone must stay under 64. The total of affine error, arc error and
            // half of _angleScore1 must then stay under 175. For example, 40 + 100 + (40 >> 1) =
            // 160 is accepted.
            if (penalty >= 64) continue;
            fErr = Q.getAppArcError(epsilon);
            penalty = penalty + (int)(fErr >> FIX_SHIFT) + (Q._angleScore1 >> 1);
            if (penalty >= 175) continue;
            Answer A = new Answer();
            A._shapeID = TempShape._shapeID;
            A._penalty = penalty;

            qTemp = Q._shiftX;
            qCurve = Q._shiftY;
            Q.deNormalize();
            A.getForm(Q._vertexes, true);
            A._bClockWise = P._bClockWise;
            A.setFormInfo(qTemp, qCurve);
            A.adjustForm(TempShape, Q._sts._bStrict);
            P.addAnswer(A);
            // The curve answer is dropped once an ellipse answer is added.
            P.removeAnswer(7);
            nRet = TempShape._shapeID;
        }

        return nRet;
    }

    /**
     * Appends every pending shape to the finished list in order and empties the pending list.
     * Returns the new finished count.
     */
    public int flushShaper() {
        for (Shape shape : _inShapeArr) {
            _outShapeArr.add(shape);
        }

        _inShapeArr.clear();
        return _outShapeArr.size();
    }

    /**
     * Runs redoShapeAnswer on the shape's stroke with the given ID. Always returns true.
     */
    public boolean formRedo(Shape shape, int ssaID) {

        Stroke stroke = shape._stroke;

        Answer answer = new Answer();
        answer.redoShapeAnswer(shape._stroke, ssaID);

        return true;
    }

    /**
     * Treats the finished list followed by the pending list as one sequence and sets _bFinished to
     * match the source list. Returns null past both. For example, with two finished and three
     * pending shapes, index 3 gives pending[1].
     */
    public Shape getShapeAt(int iLoc) {
        int nSize = _outShapeArr.size() + _inShapeArr.size();

        int nOutSize = _outShapeArr.size();
        Shape shape = null;
        if (iLoc < nOutSize) {
            shape = _outShapeArr.get(iLoc);
            shape._bFinished = true;
        } else if (iLoc < nSize) {
            shape = _inShapeArr.get(iLoc - nOutSize);
            shape._bFinished = false;
        }
        return shape;
    }

    /**
     * A point gets a POINT answer and goes straight into the finished list without flushing the
     * pending shapes. Returns true even if prepareOutput fails.
     */
    public boolean isPoint(Shape shape) {
        if (shape.isPoint()) {
            if (setPointAnswer(shape) == false) return false;
            if (shape.prepareOutput(true)) {
                shape2Buf(shape, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Walks the pending list from newest to oldest and tries to join each non-curve shape into the
     * new one. Each joined shape's stroke IDs are appended in reverse order until the new shape
     * holds 32, then that shape is removed. Removing at i leaves the lower indexes unchanged, so
     * the downward walk continues correctly.
     */
    public void lookBehind(Shape shape, boolean flag) {
        if (_inShapeArr.isEmpty()) {
            return;
        }

        int nSize = _inShapeArr.size();

        for (int i = nSize - 1; i >= 0 && i < _inShapeArr.size(); i--) {
            Shape prevShape = _inShapeArr.get(i);
            if (null == prevShape) break;
            if (prevShape._shapeID != 7) {
                if (Shape.join(shape, prevShape, flag)) {
                    for (int j = 0; j < prevShape._nStrkIdx; j++) {
                        if (shape._nStrkIdx < 32) {
                            shape._strIDs[shape._nStrkIdx] = prevShape._strIDs[prevShape._nStrkIdx - j - 1];
                            ++shape._nStrkIdx;
                        }
                    }
                    _inShapeArr.remove(i);
                }
            }
        }
    }

    /**
     * Action bits: 8 is strict, 0x10 align, 0x80 no-connect, 0x20 redo, 4 form recognition, 2
     * polyline only, and 0x100 selects the variants that never flush. The bits are tested in that
     * priority, and a mask with none of 0x20, 4 or 2 stores nothing. Returns the finished-list
     * size, or -1 on failure. For example, recognizeTrace passes 12, which means strict form
     * recognition with flushing.
     */
    public int processShape(Shape shape, int act) {
        _sts._bStrict = ((act & 8) != 0);
        _sts._bAlign = ((act & 0x10) != 0);
        _sts._bNoconnect = ((act & 0x80) != 0);
        shape._sts = _sts;

        // Strokes over 1024 points skip recognition and become plain curves in the finished list.
        if (shape._stroke._nPoints > 1024) {
            shape._shapeID = 7;
            if (!setCurveAnswer(shape)) {
                return -1;
            }
            if (shape.prepareOutput(true)) {
                _outShapeArr.add(shape);
            }

        } else if ((act & 0x20) != 0) {
            int nRetSSA = -1;

            if (!formRedo(shape, nRetSSA)) {
                return -1;
            }
            if (shape.prepareOutput(true)) {
                _outShapeArr.add(shape);
            }

            if (_sts._bAlign) {
                applyRiteAlign();
            }
        } else if ((act & 4) != 0) {
            // Alignment runs only when this stroke added something to the finished list.
            int nPrevOuts = _outShapeArr.size();
            if ((act & 0x100) != 0) {
                if (!stroke2FormNoflush(shape)) {
                    return -1;
                }
            } else {
                if (!stroke2Form(shape)) {
                    return -1;
                }
            }
            if ((nPrevOuts != _outShapeArr.size()) && _sts._bAlign) {
                applyRiteAlign();
            }
        } else if ((act & 2) != 0) {
            if ((act & 0x100) != 0) {
                if (!stroke2PolyNoflush(shape)) {
                    return -1;
                }
            } else if (!stroke2Poly(shape)) {
                return -1;
            }
        }

        return _outShapeArr.size();
    }

    /**
     * Takes x,y pairs in which a -1 in an x slot ends a stroke. Returns null for null input, a
     * drawing under 20 units on its longer side, or when no shapes or no usable answers remain.
     * The array is read in pairs, so its length is expected to be even.
     */
    public int[] recognizeTrace(int[] points) {
        if (points == null) {
            return null;
        }
        final int RHS_MIN_SHAPE_SIZE = 20;
        final int RHS_LARGE_SHAPE_SIZE = 200;

        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;

        int length = points.length;

        // The bounding box skips separator entries.
        for (int i = 0; i < length; i += 2) {
            if (points[i] != -1) {
                if (points[i] < minX) {
                    minX = points[i];
                }
                if (points[i] > maxX) {
                    maxX = points[i];
                }
                if (points[i + 1] < minY) {
                    minY = points[i + 1];
                }
                if (points[i + 1] > maxY) {
                    maxY = points[i + 1];
                }
            }
        }

        int size = Math.max(maxX - minX, maxY - minY);

        if (size < RHS_MIN_SHAPE_SIZE) {
            return null;
        }

        // Small drawings are enlarged before recognition: scale is 200 / size clamped to 1..2. For
        // example, size 80 gives 2, size 150 gives 1, and size 300 gives 0, which is raised to 1.
        int scale = RHS_LARGE_SHAPE_SIZE / size;
        if (scale < 1) {
            scale = 1;
        }
        if (scale > 2) {
            scale = 2;
        }

        // strokes are separated by -1 entries
        int startIndex = 0;
        // A separator closes the current stroke, and consecutive separators add nothing. A final
        // stroke with no trailing separator is closed by advancing i past its last pair. For
        // example, with four entries, i reaches 4 and the stroke gets (4 - 0) / 2 = 2 points.
        for (int i = 0; i < length; i += 2) {
            if (points[i] == -1) {
                if (startIndex != i) {
                    int count = (i - startIndex) / 2;
                    addStroke2Shaper(count, points, startIndex, 12);
                }

            } else {
                // Scaling happens in place, so the caller's array holds the enlarged coordinates
                // afterwards.
                points[i] *= scale;
                points[i + 1] *= scale;

                if (i + 2 < length) {
                    continue;
                }
                i += 2;

                addStroke2Shaper((i - startIndex) / 2, points, startIndex, 12);
            }
            startIndex = i + 2;
        }


        int size2Shape = finalizeShapes(0);

        if (size2Shape <= 0) {
            return null;
        }

        int item = 0;
        int shapeId = 0;
        // Reserves 20 ints per shape.
        int shapeData[] = new int[size2Shape * 20];
        int shapeDataCount = 0;

        Shape sourceShape = null;

        for (int s = 0; s < size2Shape; s++) {
            boolean addToData = true;
            sourceShape = getShapeAt(s);

            if (sourceShape == null) {
                continue;
            }

            // Only the first answer of each shape is serialized.
            Answer answer = sourceShape.getShapeAnswerAt(0);

            if (answer == null) {
                continue;
            }

            item = 0;
            shapeId = answer._shapeID;

            // A polyline answer with more than two points clears all collected data, and the
            // method returns null.
            if (shapeId == 6 && answer._nPoints > 2) {
                shapeDataCount = 0;
                break;
            }

            // An ellipse with 3 or 6 info values is written as [3, count, values...]. The first
            // three or four values are divided by scale, and values 4 and 5 are copied unchanged.
            if (shapeId == 3) {
                item = answer._nInfo;

                if (item == 3 || item == 6) {

                    shapeData[shapeDataCount++] = shapeId;
                    shapeData[shapeDataCount++] = item;
                    shapeData[shapeDataCount++] = answer._pInfo[0] / scale;
                    shapeData[shapeDataCount++] = answer._pInfo[1] / scale;

                    if (item == 3) {
                        shapeData[shapeDataCount++] = answer._pInfo[2] / scale;
                    } else {
                        shapeData[shapeDataCount++] = answer._pInfo[2] / scale;
                        shapeData[shapeDataCount++] = answer._pInfo[3] / scale;
                        shapeData[shapeDataCount++] = answer._pInfo[4];
                        shapeData[shapeDataCount++] = answer._pInfo[5];
                    }

                    addToData = false;
                }
            }
            // Shapes 1, 2, 4 and 6 are written as [id, 2 * nPoints, coordinates / scale]. For
            // example, a four-point triangle gives [1, 8, x0, y0, ...]. Any other ID, including an
            // ellipse without 3 or 6 info values, clears the whole result.
            if (addToData) {
                if ((shapeId == 2) || (shapeId == 4) || (shapeId == 6) || (shapeId == 1)) {
                    shapeData[shapeDataCount++] = shapeId;
                    shapeData[shapeDataCount++] = answer._nPoints * 2;

                    for (int j = 0; j < answer._nPoints * 2; j++, shapeDataCount++) {
                        shapeData[shapeDataCount] = answer._points[j] / scale;
                    }
                } else {
                    shapeDataCount = 0;
                    break;
                }
            }
        }

        int returnData[] = null;

        // Copies only the filled part of the buffer. An empty result stays null.
        if (shapeDataCount > 0) {
            returnData = new int[shapeDataCount];

            for (int i = 0; i < shapeDataCount; i++) {
                returnData[i] = shapeData[i];
            }
        }

        return returnData;
    }

    /**
     * Settings and the stroke counter are kept.
     */
    public void reset() {
        _inShapeArr.clear();
        _outShapeArr.clear();
    }

    /**
     * ID 4 is named ARR1 and every other ID ARR2. The penalty is the shape score, and getForm is
     * called with false.
     */
    public boolean setArrowAnswer(Shape shape, int shapeID) {
        Answer answer = createAnswer(shape, shapeID, shapeID == 4 ? "ARR1" : "ARR2",
                shape._shapeScore);
        if (answer == null) {
            return false;
        }

        if (!answer.getForm(shape._vertexes, false)) {
            return false;
        }
        if (!shape.addAnswer(answer)) {
            return false;
        }
        return true;
    }

    /**
     * The penalty is zero when the shape score exceeds twice the polyline threshold, and eight
     * times the shortfall otherwise. For example, threshold 10 and score 15 give (20 - 15) << 3 =
     * 40.
     */
    public boolean setCurveAnswer(Shape shape) {
        int nPrepass, nShapeScore, nPenalty;

        nPrepass = _sts._polyTH << 1;
        nShapeScore = shape._shapeScore;
        if (nShapeScore > nPrepass) {
            nPenalty = 0;
        } else {
            nPenalty = nPrepass - nShapeScore << 3;
        }
        Answer answer = createAnswer(shape, 7, "CURV", nPenalty);
        if (answer == null) {
            return false;
        }

        Stroke stroke = shape._stroke;
        answer._nPoints = stroke._nPoints;
        // The answer refers to the stroke's own point array; the points are not copied.
        answer._points = stroke._points;

        if (!shape.addAnswer(answer)) {
            return false;
        }
        return true;
    }

    public boolean setPointAnswer(Shape shape) {
        int penalty = 0;

        Answer answer = createAnswer(shape, 8, "POINT", penalty);
        if (answer == null) {
            return false;
        }

        answer._nPoints = 1;
        answer._points = new int[2];
        answer._points[0] = shape._stroke._BBox.centerX();
        answer._points[1] = shape._stroke._BBox.centerY();

        if (!shape.addAnswer(answer)) {
            return false;
        }

        return true;
    }

    /**
     * The name carries the vertex count, and the penalty is eight times the shape score. In strict
     * mode the adjusted, symmetrized points are written back into the shape's vertices.
     */
    public boolean setPolyAnswer(Shape shape, boolean immediateArc) {
        Answer answer = createAnswer(shape, 6, "POLY_" + shape._vertexes.size(),
                shape._shapeScore << 3);
        if (answer == null) {
            return false;
        }

        if (!answer.getForm(shape._vertexes, immediateArc)) {
            return false;
        }

        answer._bClosed = shape.bClosed;

        if (_sts._bStrict) {
            answer.adjustPoly();
            answer.symmetrize();
            shape.setVertPts(answer._points, answer._nPoints, false);
        }

        if (!shape.addAnswer(answer)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a closed rectangle from the bounding box: top-left, top-right, bottom-right,
     * bottom-left, then top-left again, giving five points.
     */
    public boolean setQuadAnswer(Shape shape) {
        Answer answer = createAnswer(shape, 2, "PARA", 0);
        if (answer == null) {
            return false;
        }

        answer._points = new int[5 * 2];

        int left = shape._stroke._BBox.left;
        int top = shape._stroke._BBox.top;
        int right = shape._stroke._BBox.right;
        int bottom = shape._stroke._BBox.bottom;

        answer._points[0] = left;
        answer._points[1] = top;

        answer._points[2] = right;
        answer._points[3] = top;

        answer._points[4] = right;
        answer._points[5] = bottom;

        answer._points[6] = left;
        answer._points[7] = bottom;

        answer._points[8] = left;
        answer._points[9] = top;

        answer._nPoints = 5;
        answer._bClosed = true;

        if (!shape.addAnswer(answer)) {
            return false;
        }

        return true;
    }

    /**
     * Returns false in every case, so callers cannot detect success from the result. A resolution
     * of 0 throws ArithmeticException. For example, resolution 60 gives 16384 / 60 = 273.
     */
    public boolean setShaperProperty(int[] values, int ssaPropID) {

        if (values == null && ssaPropID != PROPID_DEFAULT_ALL) {
            return false;
        }

        switch (ssaPropID) {
            case PROPID_SHIFT_XY:
                _shiftX = values[0];
                _shiftY = values[1];
                break;
            case PROPID_RESOLUTION:
                _currentResolution = values[0];
                _currentScale = 16384 / _currentResolution;
                break;
            case PROPID_OFFLINEALIGN:
                _offlineAlignMode = values[0];
                break;
            case PROPID_DEFAULT_ALL:
                // The default only zeroes the shift. Resolution and align mode are left as they
                // were.
                _shiftX = _shiftY = 0;

                return false;
            default:
                return false;
        }
        return false;
    }

    /**
     * Adds the shape to the finished list if bOut is true, otherwise to the pending list. Returns
     * false without adding when the shape is already in that list.
     */
    public boolean shape2Buf(Shape shape, boolean bOut) {
        ArrayList<Shape> array = bOut ? _outShapeArr : _inShapeArr;
        if (array.contains(shape)) {
            return false;
        }
        array.add(shape);
        return true;
    }


    /**
     * Full recognition for one stroke. Points are handled first. A high angle score makes the
     * shape a curve: an open curve is flushed and finished, and a closed one tries the closed
     * forms. Otherwise it is a polyline tested for an arrow. Non-curve, non-arrow shapes may then
     * absorb pending shapes. Closed results are flushed and finished. Open results try an ellipse,
     * else they stay pending unless no-connect is set.
     */
    public boolean stroke2Form(Shape shape) {
        boolean bClosed = false;
        shape.normTHs();

        if (isPoint(shape)) {
            return true;
        }

        if (!shape.findPolyline()) {
            return false;
        }

        shape.removeSplinters();

        if (shape._angleScore > _sts._anglTH) {
            shape._shapeID = 7;
            if (!setCurveAnswer(shape)) {
                return false;
            }
            if (!shape.closeEnds()) {
                // Flushing before adding keeps earlier pending shapes ahead of this one in the
                // finished list.
                flushShaper();
                if (shape.prepareOutput(true)) {
                    shape2Buf(shape, true);
                }
                return true;
            }
            shape.setClock();
            int n = findBestClosedForm(shape);
            if (n == -1) {
                return false;
            }
            if (n != 0) {
                flushShaper();
                if (shape.prepareOutput(true)) {
                    shape2Buf(shape, true);
                }
                return true;
            }
            // A closed curve with no form match keeps ID 7, so lookBehind is skipped and no
            // polyline answer replaces the curve answer.
            bClosed = true;
        } else {

            shape._shapeID = 6;
            Arrow.tryArrow0(shape);
        }

        int nref = shape._shapeID;
        if (nref != 7 && nref != 4 && !shape._sts._bNoconnect) {
            lookBehind(shape, true);
        }

        // A successful arrow ends processing. If the arrow answer cannot be added, the shape
        // continues as a polyline.
        if (testArrows(shape)) {
            return true;
        }

        if (shape.closeEndsPoly()) {
            shape.setClock();
            int n = findBestClosedForm(shape);
            if (n == -1) {
                return false;
            }
            if (n == 0 && !bClosed) {
                if (!setPolyAnswer(shape, false)) {
                    return false;
                }
            }
            flushShaper();
            if (shape.prepareOutput(true)) {
                shape2Buf(shape, true);
            }
            return true;

        } else {
            shape.setClock();
            if (findBestCurveForm(shape) != 0) {
                flushShaper();
                if (shape.prepareOutput(true)) {
                    shape2Buf(shape, true);
                }
            } else {
                // Keeps the pending list to at most three before this shape may join it.
                checkIShapeArr();
                if (!bClosed) {
                    if (!setPolyAnswer(shape, false)) {
                        return false;
                    }
                }
                if (shape.prepareOutput(true)) {
                    shape2Buf(shape, shape._sts._bNoconnect);
                }
            }
            return true;
        }
    }

    /**
     * Same decisions as stroke2Form, but it never flushes or trims the pending list. An open shape
     * without an ellipse match always goes to pending, whatever the no-connect flag says.
     */
    public boolean stroke2FormNoflush(Shape shape) {
        boolean bClosed = false;
        shape.normTHs();

        if (isPoint(shape)) {
            return true;
        }

        if (!shape.findPolyline()) {
            return false;
        }

        shape.removeSplinters();

        if (shape._angleScore > _sts._anglTH) {
            shape._shapeID = 7;
            if (!setCurveAnswer(shape)) {
                return false;
            }
            if (!shape.closeEnds()) {
                if (shape.prepareOutput(true)) {
                    shape2Buf(shape, true);
                }
                return true;
            }
            shape.setClock();
            int n = findBestClosedForm(shape);

            if (n == -1) {
                return false;
            }
            if (n != 0) {
                if (shape.prepareOutput(true)) {
                    shape2Buf(shape, true);
                }
                return true;
            }
            bClosed = true;
        } else {

            shape._shapeID = 6;
            Arrow.tryArrow0(shape);
        }

        int nref = shape._shapeID;

        if (nref != 7 && nref != 4 && !shape._sts._bNoconnect) {
            lookBehind(shape, true);
        }

        if (testArrows(shape)) {
            return true;
        }

        if (shape.closeEndsPoly()) {
            shape.setClock();
            int n = findBestClosedForm(shape);
            if (n == -1) {
                return false;
            }
            if (n == 0) {
                if (!bClosed) {
                    if (!setPolyAnswer(shape, false)) {
                        return false;
                    }
                }
            }

            if (shape.prepareOutput(true)) {
                shape2Buf(shape, true);
            }
            return true;

        } else {
            shape.setClock();
            if (findBestCurveForm(shape) != 0) {
                if (shape.prepareOutput(true)) {
                    shape2Buf(shape, true);
                }
            } else {

                if (!bClosed) {
                    if (!setPolyAnswer(shape, false)) {
                        return false;
                    }
                }
                if (shape.prepareOutput(true)) {
                    shape2Buf(shape, false);
                }
            }
            return true;
        }
    }

    /**
     * Polyline-only recognition with no closed-form or arrow matching, and the findPolyline result
     * is not checked. Curves are flushed and finished at once. Closed polylines are flushed and
     * finished, and open ones stay pending unless no-connect is set.
     */
    public boolean stroke2Poly(Shape shape) {
        shape.normTHs();

        if (isPoint(shape)) {
            return true;
        }

        shape.findPolyline();
        shape.removeSplinters();

        if (shape._angleScore > _sts._anglTH) {
            shape._shapeID = 7;
            if (!setCurveAnswer(shape)) {
                return false;
            }
            flushShaper();
            if (shape.prepareOutput(true)) {
                shape2Buf(shape, true);
            }
            return true;
        } else {
            shape._shapeID = 6;
        }

        if (!shape._sts._bNoconnect) {
            lookBehind(shape, true);
        }

        if (shape.closeEnds()) {
            if (!setPolyAnswer(shape, false)) {
                return false;
            }
            flushShaper();
            // prepareOutput is called with false for polylines, unlike curves and points.
            if (shape.prepareOutput(false)) {
                shape2Buf(shape, true);
            }

        } else {
            if (!setPolyAnswer(shape, false)) {
                return false;
            }
            checkIShapeArr();
            if (shape.prepareOutput(false)) {
                shape2Buf(shape, shape._sts._bNoconnect);
            }
        }
        return true;
    }

    /**
     * Same as stroke2Poly, but it never flushes or trims the pending list, and open polylines
     * always go to pending.
     */
    public boolean stroke2PolyNoflush(Shape shape) {
        shape.normTHs();

        if (isPoint(shape)) {
            return true;
        }

        shape.findPolyline();
        shape.removeSplinters();

        if (shape._angleScore > _sts._anglTH) {
            shape._shapeID = 7;
            if (!setCurveAnswer(shape)) {
                return false;
            }

            if (shape.prepareOutput(true)) {
                shape2Buf(shape, true);
            }

            return true;
        } else {
            shape._shapeID = 6;
        }

        if (!shape._sts._bNoconnect) {
            lookBehind(shape, true);
        }

        if (shape.closeEnds()) {
            if (!setPolyAnswer(shape, false)) {
                return false;
            }
            if (shape.prepareOutput(false)) {
                shape2Buf(shape, true);
            }

        } else {
            if (!setPolyAnswer(shape, false)) {
                return false;
            }
            if (shape.prepareOutput(false)) {
                shape2Buf(shape, false);
            }
        }

        return true;
    }

    /**
     * Handles shape IDs 4 and 5 only, flushing pending shapes first. Returns true only when an
     * arrow answer was added, and false for other shapes or a failed answer. An ARR1 shape stays
     * pending unless no-connect is set, while ARR2 always goes to the finished list.
     */
    public boolean testArrows(Shape shape) {
        if (shape._shapeID == 4) {
            flushShaper();

            if (setArrowAnswer(shape, 4)) {
                if (shape.prepareOutput(false)) {
                    if (_sts._bNoconnect) {
                        shape2Buf(shape, true);
                    } else {
                        shape2Buf(shape, false);
                    }
                }
                return true;
            }
            return false;
        } else if (shape._shapeID == 5) {
            flushShaper();

            if (setArrowAnswer(shape, 5)) {
                if (shape.prepareOutput(false)) {
                    shape2Buf(shape, true);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public final void applyRiteAlign() {
    }
}
