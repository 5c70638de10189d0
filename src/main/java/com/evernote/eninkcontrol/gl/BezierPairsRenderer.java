/*
 * Draws ink strokes with OpenGL ES 2.0 as GL_POINTS, where each point is built from two
 * consecutive (x, y, width) triplets taken from a stroke's precomputed point cache. Stroke floats
 * are batched into one shared working array, and a batch is drawn whenever the color or selection
 * state changes or the array fills. After a fill, the last two triplets are carried into the next
 * batch so the stroke continues without a gap. There are three entry paths: a whole stroke list, a
 * run of strokes from a mixed item iterator (startRendering, addStrokeToRender, finishRendering),
 * and live strokes drawn incrementally across calls. Each pass must assign matrix, pixel size and
 * viewport before setupRenderStates uploads them, and must end with teardownRenderStates.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PageLayerItemObject;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.model.VectorInkCommand;
import com.evernote.eninkcontrol.model.VectorInkCommandPointilizer;
import com.evernote.eninkcontrol.pageview.LiveStrokesToRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Collection;
import java.util.Iterator;

/**
 * All entry points share _vertexes, _iCurrVert, _color and the GL state set here, so a pass must
 * finish before another starts on the same instance.
 */
public class BezierPairsRenderer {
    /**
     * Uniform and attribute locations are filled by initPointsRender and stay 0 if program
     * creation fails.
     */
    public int _viewPortHandle;
    public int _pixelSizeHandle;
    public int _colorHandle;
    public int _currPtHandle;

    public int _pointsProgram;
    public int _prevPtHandle;
    public static String TAG = "BezierPairsRenderer";
    public static final boolean DEBUG = false;

    public int _modelViewProjectionHandle;
    public int _coeffHandle;

    /**
     * Builds the point caches of stored strokes. Live strokes use the separate _livePointilizer
     * instance.
     */
    public final VectorInkCommandPointilizer _pointilizer =
            new VectorInkCommandPointilizer(1F, 1F, 10000, 10000, 2);
    public final VectorInkCommandPointilizer _livePointilizer =
            new VectorInkCommandPointilizer(1F, 1F, 10000, 10000, 2);
    public float _pointScale = 1.0f;

    public int _color = 0;

    public float[] _pMVPMatrix;

    public static final int VERTICES_DATA_FLOATS = 3;
    /**
     * A triplet is 3 floats of 4 bytes, so 12 bytes, and this is also the stride of both vertex
     * attributes.
     */
    public static final int VERTICES_DATA_BYTES = VERTICES_DATA_FLOATS * 4;
    public static final int VERTICES_TRIPLET_STRIDE_BYTES = VERTICES_DATA_FLOATS * 4;

    public static final int VERTICES_PREV_PT_OFFSET = 0;
    /**
     * CurrPt reads one triplet later than PrevPt, so GL vertex i sees triplet i as previous and
     * triplet i+1 as current.
     */
    public static final int VERTICES_CURR_PT_OFFSET = 3;

    public final static int CLIENT_BUFFERS_NUMBER = 1;
    public final static int FLOAT_SIZE_BYTES = 4;

    /**
     * The working array holds 18000 floats, which is 6000 triplets per batch.
     */
    public final static int MIN_WRK_FLOATS = 15000, MAX_WRK_FLOATS = 18000;

    // vertex data: x, y, width triplets
    public float[] _vertexes = new float[MAX_WRK_FLOATS];

    public FloatBuffer[] _vBuffers = new FloatBuffer[CLIENT_BUFFERS_NUMBER];
    /**
     * With CLIENT_BUFFERS_NUMBER equal to 1, the rotation in drawPointsInternal always lands back
     * on index 0.
     */
    public int _currBuffer = 0;
    /**
     * Counts floats written into _vertexes, not vertices. The writers keep it a multiple of 3.
     */
    public int _iCurrVert;

    public int _iColorStep = 0;

    /**
     * Nanoseconds spent in drawPointsInternal. It is reset at the start of a pass.
     */
    public long _accumDraw;
    public float _pixelSize;

    /**
     * Selection state of the pending vertices in the start/add/finish path, used to draw them
     * correctly before the state switches.
     */
    public boolean _bLastPortionWasSelected;

    public static final float[] TESTING_ARRAY = new float[]{
            170.0f, 590.0f, 100.0f
            , 200.0f, 580.0f, 100.0f
            , 260.0f, 610.0f, 100.0f
            , 500.0f, 400.0f, 100.0f
    };

    public static final boolean TESTING = false;
    public static float _testCoeff = 1.0f;

    public static final int PEN_TEXTURE_COUNT = 2;

    public static final boolean DRAW_ON_TEXTURE = true;

    public static final boolean TEST_SHADER_COEFF = true;

    public int[] _colors = {0xffff0000, 0xff00ff00, 0xff0000ff};

    public PUPointF _lastFromPt, _lastCtrlPt, _lastToPt;

    public float _lastFromWidth, _lastToWidth;

    public VectorInkCommand _lastProceedCommand = null;
    public final PUPointF _lastCtrlReflectedPtCalc = new PUPointF();

    /**
     * _lastX, _lastY and _lastW hold the most recent triplet written by generatePointVertexes or
     * generateTailVertex.
     */
    public float _prevX = 0f, _prevY = 0f, _prevW = -1f,
            _lastX = 0f, _lastY = 0f, _lastW = -1f;
    public Context _context;

    public Rect _viewport;

    /**
     * initPointsRender issues GL calls, so construction needs a current GL context on the calling
     * thread.
     */
    public BezierPairsRenderer(final Context context) {

        initPointsRender(context);
        _context = context;
    }

    public void renderStrokesListOrigin(final Collection<? extends PageLayerStrokeObject> strokeList, final int viewportHeight,
                                        final float[] matrix, final float pixelSize, final Rect viewport, boolean forceCacheRegeneration) {
        _pixelSize = pixelSize;
        _pMVPMatrix = matrix;
        _viewport = viewport;

        // The matrix, pixel size and viewport fields are updated even when this early return is
        // taken.
        if (strokeList == null || strokeList.isEmpty()) {
            return;
        }

        setupRenderStates();
        // Uploading the first stroke's color up front means the loop's color check only fires on a
        // real change.
        setRenderColor(strokeList.iterator().next().getColor());
        // Starts the batch with only the (0, 0, -1) placeholder triplet, which pairs with the
        // first real point.
        resetVertexBuffer(true);
        long baseTime = System.nanoTime(), accumTimeSpent;
        _accumDraw = 0;
        int numVertexes = 0;
        boolean bSelected = false;
        for (PageLayerStrokeObject stroke : strokeList) {
            // A cache is built once per stroke unless regeneration is forced. A stroke that still
            // has no cache afterwards is skipped below.
            if (forceCacheRegeneration || !stroke.hasCache()) {
                stroke.generatePointsCache(_pointilizer, _pixelSize);
            }
            //
            if (!stroke.hasCache()) {
                continue;
            }
            // The color is a uniform shared by the whole draw call, so pending vertices are
            // flushed with the old color first.
            if (stroke.getColor() != _color) {
                if (_iCurrVert > 0) {
                    drawPoints(bSelected);
                    numVertexes += _iCurrVert;
                    resetVertexBuffer(true);
                }
                setRenderColor(stroke.getColor());
            }
            // bSelected still holds the previous stroke's state, so pending vertices are drawn
            // with the selection they were added under.
            if (bSelected != stroke.isSelected()) {
                if (_iCurrVert > 0) {
                    drawPoints(bSelected);
                    numVertexes += _iCurrVert;
                    resetVertexBuffer(true);
                }
            }
            // Updated only after both flush checks, which read the old value.
            bSelected = stroke.isSelected();
            float[] pStroke = stroke.getCache();
            int iPositionToAdd = 0;
            while (iPositionToAdd < pStroke.length) {
                int iCurrPosition = generatePointVertexes(pStroke, iPositionToAdd, true);
                // A return of 0 means the working array is full. After the draw,
                // resetVertexBuffer(false) keeps the last two triplets, leaving 6 floats, so the
                // retry has room and continues the same stroke.
                if (iCurrPosition == 0) {
                    drawPoints(bSelected);
                    numVertexes += _iCurrVert;
                    resetVertexBuffer(false);
                } else {
                    iPositionToAdd = iCurrPosition;
                }
            }
        }
        //
        if (_iCurrVert > 0) {
            drawPoints(bSelected);
            numVertexes += _iCurrVert;
            resetVertexBuffer(true);
        }
        // Converts the elapsed pass time and the accumulated draw time from nanoseconds to
        // milliseconds.
        accumTimeSpent = System.nanoTime();
        accumTimeSpent -= baseTime;
        baseTime = accumTimeSpent / 1000000;
        _accumDraw /= 1000000;
        int numPoints = numVertexes / VERTICES_DATA_FLOATS;
        //
        teardownRenderStates();
    }

    /**
     * Draws the current item and every stroke that follows it in the iterator. It returns the
     * first non-stroke item, or null when the iterator runs out, so the caller can handle that
     * item next. A null or non-stroke current item is returned untouched and nothing is drawn.
     */
    public PageLayerItemObject renderStrokesFragmentFromList(Iterator<? extends PageLayerItemObject> iterStrokes, PageLayerItemObject oCurrItem, float[] matrix, float pixelSize,
                                                             Rect viewport, boolean forceRegenerateCache) {

        if (oCurrItem == null || !oCurrItem.isStroke()) {
            return oCurrItem;
        }
        _pixelSize = pixelSize;
        _pMVPMatrix = matrix;
        _viewport = viewport;
        //
        startRendering();
        do {
            // The cast holds because the loop only continues while isStroke() is true.
            PageLayerStrokeObject stroke = (PageLayerStrokeObject) oCurrItem;
            addStrokeToRender(stroke, forceRegenerateCache);
            oCurrItem = iterStrokes.hasNext() ? iterStrokes.next() : null;
        } while (oCurrItem != null && oCurrItem.isStroke());
        //
        finishRendering();
        return oCurrItem;
    }

    /**
     * Setting _color to 0 makes the first stroke with any nonzero color trigger a color upload in
     * addStrokeToRender.
     */
    public final void startRendering() {
        //
        setupRenderStates();
        resetVertexBuffer(true);

        _color = 0;
        _accumDraw = 0;

        _bLastPortionWasSelected = false;
    }

    public final void finishRendering() {
        //
        if (_iCurrVert > 0) {
            drawPoints(_bLastPortionWasSelected);
            resetVertexBuffer(true);
        }
        teardownRenderStates();
    }

    public void addStrokeToRender(final PageLayerStrokeObject stroke, boolean forceRegenerateCache) {

        if (forceRegenerateCache || !stroke.hasCache()) {
            stroke.generatePointsCache(_pointilizer, _pixelSize);
        }
        //
        int nColor = stroke.getColor();
        // No vertex count check is needed here: drawPointsInternal skips drawing when only the
        // placeholder or two carried triplets are present.
        if (nColor != _color) {
            drawPoints(_bLastPortionWasSelected);
            resetVertexBuffer(true);
            setRenderColor(nColor);
        }
        //
        if (!stroke.hasCache()) {
            return;
        }

        // Flushes pending vertices under their own selection state before switching to this
        // stroke's state.
        if (_bLastPortionWasSelected != stroke.isSelected() && _iCurrVert > 0) {
            drawPoints(_bLastPortionWasSelected);
            resetVertexBuffer(true);
        }
        //
        _bLastPortionWasSelected = stroke.isSelected();
        //
        float[] pStroke = stroke.getCache();
        int iPositionToAdd = 0;
        while (iPositionToAdd < pStroke.length) {
            int iCurrPosition = generatePointVertexes(pStroke, iPositionToAdd, true);
            if (iCurrPosition == 0) {
                drawPoints(_bLastPortionWasSelected);
                resetVertexBuffer(false);
            } else {
                iPositionToAdd = iCurrPosition;
            }
        }
    }

    /**
     * Draws strokes still being drawn. When _renderedCommandsInFirstStroke is positive, the first
     * stroke continues from the vertex state left by the previous call, which ended by keeping the
     * last two triplets.
     */
    public void renderLiveStrokes(final LiveStrokesToRender.StrokesToRender toRender, final float[] matrix, final float pixelSize, final Rect viewport) {

        if (toRender == null || toRender._strokesWithStyle.isEmpty()) {
            return;
        }

        int iPositionsToSkip = toRender._renderedCommandsInFirstStroke;
        _pixelSize = pixelSize;
        _pMVPMatrix = matrix;
        _viewport = viewport;

        setupRenderStates();
        //
        if (iPositionsToSkip <= 0) {
            // Resets only on a fresh start. Otherwise the carried triplets from the previous call
            // are kept so the first stroke continues seamlessly.
            resetVertexBuffer(true);
        }
        //
        int renderedColor = 0;
        boolean strokeIsComplete = false;
        for (LiveStrokesToRender.StrokeWithStyle strokeWithStyle : toRender._strokesWithStyle) {
            strokeIsComplete = strokeWithStyle._strokeIsComplete;
            int nColor = strokeWithStyle._penStyle._color;
            if (nColor != renderedColor) {
                // Over 6 floats means more than the placeholder or the two carried triplets,
                // matching the draw threshold in drawPointsInternal.
                if (_iCurrVert > 6) {
                    drawPoints(false);
                    resetVertexBuffer(true);
                }
                renderedColor = nColor;
                setRenderColor(renderedColor);
            }
            //
            float[] pStroke = strokeWithStyle._stroke.getPointsToRender(_livePointilizer
                    , _pixelSize, iPositionsToSkip, iPositionsToSkip > 0, strokeWithStyle._strokeIsComplete);
            // No new points, but the continued stroke has now finished, so only its tail triplet
            // is appended. If it does not fit, the batch is drawn, the last two triplets are kept,
            // and the tail is appended again.
            if (pStroke == null && iPositionsToSkip > 0 && strokeWithStyle._strokeIsComplete) {
                if (!generateTailVertex()) {
                    drawPoints(false);
                    resetVertexBuffer(false);
                    generateTailVertex();
                }
            }
            if (pStroke != null) {
                int iPositionToAdd = 0;
                while (iPositionToAdd < pStroke.length) {
                    int iCurrPosition = generatePointVertexes(pStroke, iPositionToAdd, strokeWithStyle._strokeIsComplete);
                    if (iCurrPosition == 0) {
                        drawPoints(false);
                        resetVertexBuffer(false);
                    } else {
                        iPositionToAdd = iCurrPosition;
                    }
                }
            }
            //
            iPositionsToSkip = 0;
        }
        //
        if (_iCurrVert > 6) {
            drawPoints(false);
            // If the last stroke is complete, the buffer is reset to the placeholder. Otherwise
            // the last two triplets are kept for the next call to continue from.
            resetVertexBuffer(strokeIsComplete);
        }
        //
        teardownRenderStates();
    }

    /**
     * Always throws, so no caller can rely on it to draw.
     */
    public void renderPointArray(final float[] pSrByteArray, int iStart, int nFloats, final float[] pMatrix, final float pixelSize) {
        throw new RuntimeException("renderPointArray() is not implemented");
    }

    /**
     * Channels are scaled to 0..1. For example, 0xffff0000 becomes (1, 0, 0, 1).
     */
    public void setRenderColor(final int nColor) {
        _color = nColor;
        GLES20.glUniform4f(_colorHandle, Color.red(nColor) / 255f, Color.green(nColor) / 255f,
                Color.blue(nColor) / 255f, Color.alpha(nColor) / 255f);
        RenderHelper.checkGlError("glUniform4f_colorHandle");
    }

    public void setupRenderStates() {

        GLES20.glUseProgram(_pointsProgram);
        RenderHelper.checkGlError("UseProgram");

        // load the matrix into the program uniform
        GLES20.glUniformMatrix4fv(_modelViewProjectionHandle, 1, false, _pMVPMatrix, 0);
        RenderHelper.checkGlError("glUniformMatrix4fv");

        // The viewport is sent as (left, top, width, height) in a 4-component uniform.
        GLES20.glUniform4f(_viewPortHandle, _viewport.left, _viewport.top,
                _viewport.width(), _viewport.height());
        RenderHelper.checkGlError("glUniform2f-_viewPortSizeHandle");

        GLES20.glUniform1f(_pixelSizeHandle, _pixelSize);
        RenderHelper.checkGlError("glUniform1f_pixelSizeHandle");

        GLES20.glUniform1f(_coeffHandle, _testCoeff);
        RenderHelper.checkGlError("glUniform4f_coeffHandle");

        // Standard alpha blending, so translucent ink colors mix with what is already drawn.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        //
        GLES20.glEnableVertexAttribArray(_prevPtHandle);
        GLES20.glEnableVertexAttribArray(_currPtHandle);
    }

    public void teardownRenderStates() {
        //
        GLES20.glDisableVertexAttribArray(_prevPtHandle);
        GLES20.glDisableVertexAttribArray(_currPtHandle);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * With ignoreLast true, or when the conditions below fail, the buffer restarts with a single
     * (0, 0, -1) triplet. With ignoreLast false, the tail of the batch is kept for continuation.
     */
    public void resetVertexBuffer(final boolean ignoreLast) {

        // For example, at 30 floats (10 triplets), triplets 8 and 9 are moved to slots 0 and 1 and
        // the count becomes 6. At 3 or 6 floats, the data is left unchanged.
        if (!ignoreLast && (_iCurrVert % VERTICES_DATA_FLOATS == 0 && _iCurrVert >= VERTICES_DATA_FLOATS)) {
            if (_iCurrVert > 2 * VERTICES_DATA_FLOATS) {
                _vertexes[0] = _vertexes[_iCurrVert - 2 * VERTICES_DATA_FLOATS];
                _vertexes[1] = _vertexes[_iCurrVert - 2 * VERTICES_DATA_FLOATS + 1];
                _vertexes[2] = _vertexes[_iCurrVert - 2 * VERTICES_DATA_FLOATS + 2];
                //
                _vertexes[3] = _vertexes[_iCurrVert - VERTICES_DATA_FLOATS];
                _vertexes[4] = _vertexes[_iCurrVert - VERTICES_DATA_FLOATS + 1];
                _vertexes[5] = _vertexes[_iCurrVert - VERTICES_DATA_FLOATS + 2];
                _iCurrVert = 2 * VERTICES_DATA_FLOATS;
            }

            return;
        }
        _iCurrVert = 0;
        _vertexes[_iCurrVert++] = 0f;
        _vertexes[_iCurrVert++] = 0f;
        _vertexes[_iCurrVert++] = -1.0f;
    }

    /**
     * A selected batch is drawn twice. First it is drawn with widths increased by 8 pixel sizes in
     * the RGB-inverted color, which leaves alpha unchanged. Then it is drawn again at normal width
     * and color on top.
     */
    public void drawPoints(boolean bSelection) {

        if (bSelection) {
            // For example, 0xffff0000 XOR 0x00FFFFFF gives 0xff00ffff.
            setRenderColor(_color ^ 0x00FFFFFF);
            //
            float fIncrement = _pixelSize * 8;
            //
            for (int iPos = 2; iPos < _iCurrVert; iPos += 3) {
                _vertexes[iPos] += fIncrement;
            }
            drawPointsInternal();
            // _color now holds the inverted value, so XORing again restores the original color.
            setRenderColor(_color ^ 0x00FFFFFF);
            //
            for (int iPos = 2; iPos < _iCurrVert; iPos += 3) {
                _vertexes[iPos] -= fIncrement;
            }
        }
        drawPointsInternal();
    }

    public void drawPointsInternal() {
        // At most two triplets means no pair has a following triplet to draw.
        if (_iCurrVert <= 2 * VERTICES_DATA_FLOATS) {
            return;
        }
        //

        long baseTime = System.nanoTime();
        //
        _currBuffer++;
        _currBuffer %= CLIENT_BUFFERS_NUMBER;
        final FloatBuffer pVertexBuffer = _vBuffers[_currBuffer];
        pVertexBuffer.clear();
        //
        pVertexBuffer.position(0);
        // Only the used floats are copied, so the vertex attributes never read past this batch.
        pVertexBuffer.limit(_iCurrVert);
        pVertexBuffer.put(_vertexes, 0, _iCurrVert);
        //
        pVertexBuffer.position(0);
        GLES20.glVertexAttribPointer(_prevPtHandle,
                VERTICES_DATA_FLOATS, GLES20.GL_FLOAT, false,
                VERTICES_TRIPLET_STRIDE_BYTES, pVertexBuffer);
        RenderHelper.checkGlError("glVertexAttribPointer: _prevPtHandle");

        // Starting at float 3 shifts CurrPt one triplet ahead of PrevPt, using the same buffer and
        // stride.
        pVertexBuffer.position(VERTICES_CURR_PT_OFFSET);
        GLES20.glVertexAttribPointer(_currPtHandle,
                VERTICES_DATA_FLOATS, GLES20.GL_FLOAT, false,
                VERTICES_TRIPLET_STRIDE_BYTES, pVertexBuffer);
        RenderHelper.checkGlError("glVertexAttribPointer: _currPtHandle");

        if (DRAW_ON_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            RenderHelper.checkGlError("glActiveTexture");
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            RenderHelper.checkGlError("glTexParameteri");
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            RenderHelper.checkGlError("glTexParameteri");
            //
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, _iCurrVert / VERTICES_DATA_FLOATS - 2);
            RenderHelper.checkGlError("glDrawArrays");
        }
        _accumDraw += System.nanoTime() - baseTime;
    }

    /**
     * Appends a (0, 0, -1000) tail triplet only when at least 3 triplets of space remain. It
     * returns false without writing anything otherwise, and the caller then flushes.
     */
    public boolean generateTailVertex() {
        int nDelta = MAX_WRK_FLOATS - _iCurrVert;
        if (nDelta / VERTICES_DATA_FLOATS < 3) {
            return false;
        }
        _vertexes[_iCurrVert++] = 0f;
        _vertexes[_iCurrVert++] = 0f;
        _vertexes[_iCurrVert++] = -1000.0f;
        _lastX = 0f;
        _lastY = 0f;
        _lastW = -1f;
        return true;
    }

    /**
     * Copies as much of pStroke from iPositionToAdd as fits and returns the new read position. A
     * return of 0 means the batch is full and must be drawn and carried over before retrying. If
     * the remaining count is not a multiple of 3, it returns pStroke.length, which skips the
     * remainder without copying.
     */
    public int generatePointVertexes(float[] pStroke, int iPositionToAdd, boolean strokeIsComplete) {
        int nRemainingFloats = MAX_WRK_FLOATS - _iCurrVert;
        int nRemainingPoints = nRemainingFloats / VERTICES_DATA_FLOATS;
        // Six or fewer free triplets counts as full.
        if (nRemainingPoints <= 6) {
            return 0;
        }
        //
        int iNumberFloatsCopied = pStroke.length - iPositionToAdd;
        if (iNumberFloatsCopied != 0) {
            if (iNumberFloatsCopied % VERTICES_DATA_FLOATS != 0) {
                return pStroke.length;
            }
            nRemainingPoints--; // compensate for prev point
            // One triplet stays reserved, so the tail always fits. For example, at 17970 used
            // floats there are 10 free triplets; 9 can be copied (27 floats, reaching 17997), and
            // the tail fills exactly to 18000.
            iNumberFloatsCopied = Math.min(iNumberFloatsCopied, nRemainingPoints * VERTICES_DATA_FLOATS);
            System.arraycopy(pStroke, iPositionToAdd, _vertexes, _iCurrVert, iNumberFloatsCopied);
            _iCurrVert += iNumberFloatsCopied;
        }
        // The tail is added only after the last float of a complete stroke has been copied, never
        // mid-stroke.
        if (strokeIsComplete && (iPositionToAdd + iNumberFloatsCopied) == pStroke.length) {
            //
            // Do the tail point
            _vertexes[_iCurrVert++] = 0f;
            _vertexes[_iCurrVert++] = 0f;
            _vertexes[_iCurrVert++] = -1000.0f;
        }
        //
        _lastX = _vertexes[_iCurrVert - VERTICES_DATA_FLOATS];
        _lastY = _vertexes[_iCurrVert - VERTICES_DATA_FLOATS + 1];
        _lastW = _vertexes[_iCurrVert - VERTICES_DATA_FLOATS + 2];

        return iPositionToAdd + iNumberFloatsCopied;
    }

    public void initPointsRender(Context context) {
        int prevPtHandle;
        int currPtHandle;

        for (int i = 0; i < CLIENT_BUFFERS_NUMBER; i++) {
            // Direct buffers in native byte order are required for client-side vertex pointers
            // handed to GL.
            _vBuffers[i] = ByteBuffer.allocateDirect(MAX_WRK_FLOATS * VERTICES_DATA_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }

        // Create program
        _pointsProgram = RenderHelper.createProgram(context, R.raw.pairs_vshader, R.raw.pairs_pshader);
        // If the shader program fails to build, every handle stays 0 and drawing proceeds with
        // program 0.
        if (_pointsProgram == 0) {
            return;
        }
        GLES20.glUseProgram(_pointsProgram);
        // Retrieve vertex buffer attributes (get program attribute locations)
        prevPtHandle = GLES20.glGetAttribLocation(_pointsProgram, "PrevPt");
        _prevPtHandle = prevPtHandle;
        //
        currPtHandle = GLES20.glGetAttribLocation(_pointsProgram, "CurrPt");
        _currPtHandle = currPtHandle;

        // Retrieve ModelViewProjection matrix attribute handle
        // from the program
        _modelViewProjectionHandle = GLES20.glGetUniformLocation(_pointsProgram, "ModelViewProjection");

        _viewPortHandle = GLES20.glGetUniformLocation(_pointsProgram, "ViewPort");

        _colorHandle = GLES20.glGetUniformLocation(_pointsProgram, "Color");

        _pixelSizeHandle = GLES20.glGetUniformLocation(_pointsProgram, "PixelSize");

        _coeffHandle = GLES20.glGetUniformLocation(_pointsProgram, "Coeff");
    }
}
