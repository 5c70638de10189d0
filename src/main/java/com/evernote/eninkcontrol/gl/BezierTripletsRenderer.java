/*
 * Draws ink strokes with OpenGL ES 2.0 as GL_POINTS, where each point's vertex also carries its
 * previous and next neighbours so the shader sees the curve around it. Point triplets (x, y,
 * width) from stroke caches or live strokes are packed into a float work array by
 * generatePointVertexes, with (0, 0, -1) marker triplets at stroke starts and ends. When the array
 * fills, drawPoints copies it to a direct FloatBuffer and issues the draw, and
 * resetVertexBuffer(false) moves the last two triplets to the front so the next batch continues
 * the same stroke. Both render entry points wrap their work in setupRenderStates and
 * teardownRenderStates, which need _viewport and _pMVPMatrix to be set and the program built by
 * the constructor.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PageLayerStrokeObject;
import com.evernote.eninkcontrol.model.VectorInkCommand;
import com.evernote.eninkcontrol.model.VectorInkCommandPointilizer;
import com.evernote.eninkcontrol.pageview.LiveStrokesToRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Collection;

public class BezierTripletsRenderer {

    public static String TAG = "PointsRenderer";
    public static final boolean DEBUG = false;
    public static final boolean TESTING = false;
    public static final boolean DRAW_ON_TEXTURE = true;
    public static final boolean TEST_SHADER_COEFF = true;
    public static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Capacity of the _vertexes work array in floats, i.e. 6000 triplets; generatePointVertexes
     * and generateTailVertex measure free space against it.
     */
    public static final int MAX_WRK_FLOATS = 18000;
    public static final int MIN_WRK_FLOATS = 15000;
    /**
     * Offsets are in floats, not bytes: with a stride of one triplet the three attribute pointers
     * read overlapping windows, so drawn point i gets triplet i as PrevPt, i+1 as CurrPt and i+2
     * as NextPt.
     */
    public static final int VERTICES_PREV_PT_OFFSET = 0;
    public static final int VERTICES_CURR_PT_OFFSET = 3;
    public static final int VERTICES_NEXT_PT_OFFSET = 6;
    public static final int VERTICES_DATA_FLOATS = 3;
    public static final int VERTICES_DATA_BYTES = VERTICES_DATA_FLOATS * FLOAT_SIZE_BYTES;
    public static final int VERTICES_TRIPLET_STRIDE_BYTES = VERTICES_DATA_BYTES;
    /**
     * With a single client buffer the rotation in drawPoints always selects _vBuffers[0].
     */
    public static final int CLIENT_BUFFERS_NUMBER = 1;
    public static final int PEN_TEXTURE_COUNT = 2;
    
    public Context _context;
    
    public int _pointsProgram;
    public int _prevPtHandle;
    public int _currPtHandle;
    public int _nextPtHandle;
    public int _viewPortSizeHandle; // view port size
    public int _colorHandle; // for the point color
    public int _pixelSizeHandle;
    public int _modelViewProjectionHandle;
    
    public int _coeffHandle;
    // main point scale
    public float _pointScale = 1.0f;
    /**
     * Sent to the PixelSize uniform and passed to both pointilizers when cached or live points are
     * generated.
     */
    public float _pixelSize; // pixel size in application units

    /**
     * Writers here append only whole triplets, so _iCurrVert stays a multiple of 3.
     */
    public float[] _vertexes = new float[MAX_WRK_FLOATS];
    public FloatBuffer[] _vBuffers = new FloatBuffer[CLIENT_BUFFERS_NUMBER];

    public int _currBuffer = 0;
    public float[] _pMVPMatrix;
    public int _iColorStep = 0; // temporary does nothing
    public int[] _colors = {
        0xFFFF0000, 0xFF00FF00, 0xFF0000FF,
    };

    public VectorInkCommand _lastProceedCommand = null;

    /**
     * Counts floats, not vertices; drawPoints draws _iCurrVert / 3 - 2 points, e.g. 18 floats are
     * 6 triplets and give 4 points.
     */
    public int _iCurrVert;


    /**
     * Needs a current GL context on the calling thread, since initPointsRender builds the shader
     * program right away.
     */
    public BezierTripletsRenderer(Context context) {
        _context = context;
        initPointsRender(_context);
    }
    
    
    public void drawPoints() {

        // Two triplets or fewer leave no point with both neighbours, as the draw count _iCurrVert
        // / 3 - 2 would be 0 or less.
        if (_iCurrVert <= 6) { // no more than 1 segment!
            return;
        }

        long st = System.nanoTime();

        //Load the vertex position coordinate data into the shader.
        int iStartVertex = 0;

        _currBuffer = (_currBuffer + 1) % CLIENT_BUFFERS_NUMBER;

        // The whole valid part of _vertexes is copied from float 0 on every draw; GL reads vertex
        // data from this direct buffer, not from the Java array.
        FloatBuffer pBuf = _vBuffers[_currBuffer];
        pBuf.clear();
        pBuf.position(iStartVertex);
        pBuf.limit(iStartVertex + _iCurrVert);
        pBuf.put(_vertexes, iStartVertex, _iCurrVert);

        // glVertexAttribPointer takes the buffer's current position as the start, so the position
        // is moved before each call to give the 0, 3 and 6 float offsets.
        pBuf.position(VERTICES_PREV_PT_OFFSET);
        GLES20.glVertexAttribPointer(
                _prevPtHandle, VERTICES_DATA_FLOATS, GLES20.GL_FLOAT, false,
                VERTICES_TRIPLET_STRIDE_BYTES, pBuf);
        RenderHelper.checkGlError("glVertexAttribPointer: _prevPtHandle");

        pBuf.position(VERTICES_CURR_PT_OFFSET);
        GLES20.glVertexAttribPointer(
                _currPtHandle, VERTICES_DATA_FLOATS, GLES20.GL_FLOAT, false,
                VERTICES_TRIPLET_STRIDE_BYTES, pBuf);
        RenderHelper.checkGlError("glVertexAttribPointer: _currPtHandle");

        pBuf.position(VERTICES_NEXT_PT_OFFSET);
        GLES20.glVertexAttribPointer(
                _nextPtHandle, VERTICES_DATA_FLOATS, GLES20.GL_FLOAT, false,
                VERTICES_TRIPLET_STRIDE_BYTES, pBuf);
        RenderHelper.checkGlError("glVertexAttribPointer: _nextPtHandle");

        // Select texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        RenderHelper.checkGlError("glActiveTexture");
        
        // Set filtering
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        RenderHelper.checkGlError("glTexParameteri");
        // Filtering applies to whichever texture is bound to GL_TEXTURE_2D on unit 0, as this
        // method binds none.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        RenderHelper.checkGlError("glTexParameteri");
        
        // Each point is drawn with its previous and next neighbours as attributes.
        GLES20.glDrawArrays(
                GLES20.GL_POINTS, 0, _iCurrVert / 3 - 2);
        RenderHelper.checkGlError("glDrawArrays");
        
        // Sums nanoseconds over every drawPoints call; renderStrokesList zeroes it first and
        // converts it to milliseconds at the end.
        _accumDraw += System.nanoTime() - st;

    } // drawPoints


    public long _accumDraw; // time spent for drawing

    /**
     * Scales each 0-255 ARGB channel to 0.0-1.0 for the Color uniform, e.g. 0xFF00FF00 gives (0,
     * 1, 0, 1); the points program must be in use, as setupRenderStates makes it.
     */
    public void setRenderColor(int color) {
        float r, g, b, a;

        r = Color.red(color); r /= 255.0f;
        g = Color.green(color); g /= 255.0f;
        b = Color.blue(color); b /= 255.0f;
        a = Color.alpha(color); a /= 255.0f;

        // setup the render color
        GLES20.glUniform4f(
                _colorHandle,
                r, g, b, a);

        RenderHelper.checkGlError("glUniform4f_colorHandle");
    }


    // copies point triplets (x, y, w) into the vertex buffer; returns the next start index, or 0 if there is no space left
    public int generatePointVertexes(float[] pPoints, int iStart, boolean final_seg)
    {
        // Free space in whole triplets; with _iCurrVert = 17982 it is 6, which returns 0 so the
        // caller draws, resets and retries with the same iStart.
        int iMax = (MAX_WRK_FLOATS - _iCurrVert) / VERTICES_DATA_FLOATS; // triplets (points) max
        if (iMax <= 6) {
            return 0; // we can't hope to render this.
        }

        int iToCopy = pPoints.length - iStart; // number of input values we have to output

        // Reached only when iStart is already at the end: nothing is copied, but the closing
        // marker below may still be added.
        if (iToCopy == 0) { // all is copied - we have to close only!
            // pass
        } else if (0 == (iToCopy % 3)) { // good div to 3 - may generate
            // One triplet is held back so the closing marker always fits, e.g. 5999 free triplets
            // allow 5998 to be copied.
            iMax--; // we need 1 spare point when rendering sequent segments

            // At least one triplet is copied because iMax is at least 6 here, so the returned
            // iStart is nonzero and never looks like the buffer-full signal.
            int iToProceed = Math.min(iToCopy, iMax * 3);
            System.arraycopy(pPoints, iStart, _vertexes, _iCurrVert, iToProceed);
            _iCurrVert += iToProceed; // no overwriting
            iStart += iToProceed;
        } else { // not divisible by 3 - error in data!!!
            // Returning the array length ends the callers' while loops, so the rest of this array
            // is dropped.
            return pPoints.length; // the data is skipped
        }

        // The marker is added only once the whole input has been copied, so a stroke split across
        // batches gets it after its last triplet; trace: 3 floats pending, 12 input floats, copy
        // gives 15, marker gives 18, returns 12.
        if (final_seg && (iStart == pPoints.length)) {
            // add final and initial 0.0-  points
            _vertexes[_iCurrVert++] = 0.0f;
            _vertexes[_iCurrVert++] = 0.0f;
            _vertexes[_iCurrVert++] = -1.0f;
        }

        // Records the last triplet written, which is the marker when one was just added.
        _lastX = _vertexes[_iCurrVert - VERTICES_CURR_PT_OFFSET];
        _lastY = _vertexes[_iCurrVert - VERTICES_CURR_PT_OFFSET + 1];
        _lastW = _vertexes[_iCurrVert - VERTICES_CURR_PT_OFFSET + 2];

        return iStart;

    } //generatePointVertexes

    
    /**
     * With softerFirstPoint false and at least one whole triplet pending, keeps the stroke
     * continuous across draws; in every other case the buffer restarts with only the start marker.
     */
    public void resetVertexBuffer(boolean softerFirstPoint) {
        if (!softerFirstPoint) {
            if (0 == (_iCurrVert % 3) && _iCurrVert >= 3) {
                // The last drawn point used the last triplet only as NextPt, so keeping the last
                // two lets the next draw start with that triplet and its real neighbours, e.g. 30
                // floats keep triplets 8 and 9 as triplets 0 and 1.
                if (_iCurrVert > 6) {
                    // put the last 2 vertexes at the beginning of _vertexes[] array
                    _vertexes[0] = _vertexes[_iCurrVert - 6];
                    _vertexes[1] = _vertexes[_iCurrVert - 6 + 1];
                    _vertexes[2] = _vertexes[_iCurrVert - 6 + 2];

                    _vertexes[3] = _vertexes[_iCurrVert - 3];
                    _vertexes[4] = _vertexes[_iCurrVert - 2];
                    _vertexes[5] = _vertexes[_iCurrVert - 1];

                    _iCurrVert = 6;
                }
                // Three or six floats are left as they are, since drawPoints drew nothing from
                // them.
                return; // end of 'good exit'
            }
        }

        // The marker (0, 0, -1) becomes the PrevPt of the first real point.
        _iCurrVert = 0;
        _vertexes[_iCurrVert++] = 0.0f;
        _vertexes[_iCurrVert++] = 0.0f;
        _vertexes[_iCurrVert++] = -1.0f;
    } // resetVertexBuffer


    public void initPointsRender(Context context) {
        for (int i = 0; i < CLIENT_BUFFERS_NUMBER; i++) {
            // Direct, native-order storage is what GL needs for client-side vertex arrays; the
            // byte capacity VERTICES_DATA_BYTES * MAX_WRK_FLOATS holds all of _vertexes.
            _vBuffers[i] = ByteBuffer.allocateDirect(
                    VERTICES_DATA_BYTES * MAX_WRK_FLOATS).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }

        _pointsProgram = RenderHelper.createProgram(
                context,
                R.raw.trio1_vshader,
                R.raw.trio1_pshader);

        // When the program fails to build, every handle keeps its default of 0.
        if (_pointsProgram == 0) {
            return;
        }

        GLES20.glUseProgram(_pointsProgram);

        // Names must match those declared in the trio1 shader resources; GL returns -1 for an
        // attribute or uniform it cannot find.
        _prevPtHandle = GLES20.glGetAttribLocation(_pointsProgram, "PrevPt");
        _currPtHandle = GLES20.glGetAttribLocation(_pointsProgram, "CurrPt");
        _nextPtHandle = GLES20.glGetAttribLocation(_pointsProgram, "NextPt");

        _modelViewProjectionHandle = GLES20.glGetUniformLocation(_pointsProgram, "ModelViewProjection");

        _viewPortSizeHandle = GLES20.glGetUniformLocation(_pointsProgram, "ViewPortSize");

        _colorHandle = GLES20.glGetUniformLocation(_pointsProgram, "Color");
        _pixelSizeHandle = GLES20.glGetUniformLocation(_pointsProgram, "PixelSize");

        _coeffHandle = GLES20.glGetUniformLocation(_pointsProgram, "Coeff");
    } // initPointsRender
    
    public Rect _viewport;
    public PUPointF _lastToPt;
    public PUPointF _lastFromPt;
    public PUPointF _lastCtrlPt;
    public float _lastToWidth;
    public float _lastFromWidth;

    
    /**
     * Draws saved strokes in one color from their point caches, packing consecutive strokes into
     * shared batches with markers between them; wasChanged forces every cache to be regenerated
     * with the current _pixelSize.
     */
    public void renderStrokesList
            (Collection<PageLayerStrokeObject> pStrokesList, int color, boolean wasChanged) {

        if (pStrokesList == null || pStrokesList.isEmpty()) {
            return;
        }

        // draw the multipoint arrayStroke
        setupRenderStates();
        setRenderColor(color);
        resetVertexBuffer(true); // there may be some garbage from previous renderer

        int addedVertexes = 0; // just for log

        long st = System.nanoTime();

        _accumDraw = 0;

        for (PageLayerStrokeObject pso : pStrokesList) {
            int iStart = 0;

            if (wasChanged || !pso.hasCache()) {
                pso.generatePointsCache(_pointilizer, _pixelSize); // no different - only color changes.
            }

            // A stroke that still has no cache after generation is skipped.
            if (pso.hasCache()) {
                float[] pArray = pso.getCache();

                // A 0 result means the buffer is full: the batch is drawn, its last two triplets
                // are carried, and the same iStart is retried, which now has room.
                while (iStart < pArray.length) {
                    int newStart = generatePointVertexes(pArray, iStart, true);
                    if (0 == newStart) {
                        drawPoints();
                        addedVertexes += _iCurrVert;
                        resetVertexBuffer(false);
                    } else {
                        iStart = newStart;
                    }
                }
            }

        }

        // drawPoints itself skips batches of two triplets or fewer, such as a lone marker.
        if (_iCurrVert > 0) {
            drawPoints();
            addedVertexes += _iCurrVert;
            resetVertexBuffer(true);
        }

        st = System.nanoTime() - st;
        st /= 1000000; // (nanos to millis)
        _accumDraw /= 1000000; // (nanos to millis)
        addedVertexes /= 3; // (vertexes -> points)

        // flush the results
        teardownRenderStates();

    } // renderStrokesList


    /**
     * Draws in-progress strokes; when _renderedCommandsInFirstStroke is positive, the first stroke
     * continues from triplets left in _vertexes by the previous call, so the buffer is not reset.
     */
    public void renderLiveStrokes(LiveStrokesToRender.StrokesToRender strokes) {

        if (strokes == null || strokes._strokesWithStyle.isEmpty()) {
            return;
        }

        int renderedCommandsCount = strokes._renderedCommandsInFirstStroke;
        boolean isNewStrokesAfterFirst = renderedCommandsCount > 0;

        setupRenderStates();
        if (renderedCommandsCount <= 0) {
            resetVertexBuffer(true); // there may be some garbage from previous renderer
        }

        int lastColor = 0;
        boolean isNotLastStroke = false;
        for (LiveStrokesToRender.StrokeWithStyle strokeToRender : strokes._strokesWithStyle) {
            // Decides whether the closing marker is written after this stroke's points.
            isNotLastStroke = strokeToRender._strokeIsComplete;
            int color = strokeToRender._penStyle._color;

            // note: the stroke weight is not taken into account here
            if (color != lastColor) {
                // A batch is drawn with the color set while it was built, so a color change
                // flushes first; the > 6 check also keeps the 6 floats carried from a previous
                // call when the first stroke is continued.
                if (_iCurrVert > 6) { // more than 2 points
                    drawPoints();
                    resetVertexBuffer(true);
                }
                lastColor = color;
                setRenderColor(lastColor);
            }

            float[] pArr = strokeToRender._stroke.getPointsToRender(
                        _livePointilizer, _pixelSize,
                        renderedCommandsCount, isNewStrokesAfterFirst, strokeToRender._strokeIsComplete);

            // A continued stroke that is now complete but has no new points still needs its end
            // marker; if there is no room, the batch is drawn and the two carried triplets give
            // the marker its neighbours.
            if (pArr == null && isNewStrokesAfterFirst && isNotLastStroke) {
                // no more commands, but the stroke should be closed
                boolean hasTailAdded = generateTailVertex();
                if (!hasTailAdded) {
                    drawPoints();
                    resetVertexBuffer(false);
                    generateTailVertex();
                }
            }

            if (pArr != null) {
                int iStart = 0;
                while (iStart < pArr.length) {
                    int newStart = generatePointVertexes(pArr, iStart, isNotLastStroke);
                    if (newStart == 0) {
                        drawPoints();
                        resetVertexBuffer(false);
                    } else {
                        iStart = newStart;
                    }
                }
            }

            // only the first stroke may be partially drawn already
            renderedCommandsCount = 0;
            isNewStrokesAfterFirst = false;
        }

        if (_iCurrVert > 6) { // more than 2 points
            drawPoints();
            // An incomplete last stroke keeps its last two triplets for the next call; a complete
            // one leaves only a start marker.
            resetVertexBuffer(isNotLastStroke);
        }
        teardownRenderStates();
    } // renderLiveStrokes


    /**
     * Appends the end marker when at least three triplets are free and reports whether it did.
     */
    public boolean generateTailVertex() {

        int iMax = (MAX_WRK_FLOATS - _iCurrVert) / VERTICES_DATA_FLOATS; // triplets (points) max
        if (iMax < 3) {
            return false;
        }

        _vertexes[_iCurrVert++] = 0.0f;
        _vertexes[_iCurrVert++] = 0.0f;
        _vertexes[_iCurrVert++] = -1.0f;
        _lastX = 0.0f;
        _lastY = 0.0f;
        _lastW = -1.0f;
        return true;
    } // generateTailVertex

     
    public final PUPointF _lastCtrlReflectedPtCalc = new PUPointF();

    public float _prevX = 0.0f;
    public float _prevY = 0.0f;
    public float _prevW = -1.0f;
    /**
     * Set to the last triplet written by generatePointVertexes and generateTailVertex.
     */
    public float _lastX = 0.0f;
    public float _lastY = 0.0f;
    public float _lastW = -1.0f;

    /**
     * Separate pointilizers for saved and live strokes, so the two render paths never share one
     * instance.
     */
    public final VectorInkCommandPointilizer _pointilizer = new VectorInkCommandPointilizer(
            1.0f, 1.0f, 10000, 10000, 2);
    public final VectorInkCommandPointilizer _livePointilizer = new VectorInkCommandPointilizer(
                1.0f, 1.0f, 10000, 10000, 2);


    /**
     * _viewport and _pMVPMatrix must be set before this runs, as _viewport.width() is read with no
     * null check.
     */
    public void setupRenderStates() {
        // vertex shader
        GLES20.glUseProgram(_pointsProgram);
        RenderHelper.checkGlError("UseProgram");

        GLES20.glUniformMatrix4fv(
                _modelViewProjectionHandle,
                1, false, _pMVPMatrix, 0);
        RenderHelper.checkGlError("glUniformMatrix4fv");

        float x = _viewport.width(), y = _viewport.height();
        GLES20.glUniform2f(_viewPortSizeHandle, (x), (y));
        RenderHelper.checkGlError("glUniform2f-_viewPortSizeHandle");



        GLES20.glUniform1f(_pixelSizeHandle, _pixelSize);
        RenderHelper.checkGlError("glUniform1f_pixelSizeHandle");

        // _testCoeff is static, so every instance sends the same Coeff value.
        GLES20.glUniform1f(_coeffHandle, _testCoeff); // test value
        RenderHelper.checkGlError("glUniform4f_coeffHandle");

        // alpha blending
        GLES20.glEnable(GLES20.GL_BLEND);
        // Fragments are blended over existing pixels by their alpha.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // attrib arrays

        GLES20.glEnableVertexAttribArray(_prevPtHandle);
        GLES20.glEnableVertexAttribArray(_currPtHandle);
        GLES20.glEnableVertexAttribArray(_nextPtHandle);

    }

    /**
     * Undoes the attribute arrays and blending enabled by setupRenderStates; the program stays in
     * use.
     */
    public void teardownRenderStates(){
        GLES20.glDisableVertexAttribArray(_prevPtHandle);
        GLES20.glDisableVertexAttribArray(_currPtHandle);
        GLES20.glDisableVertexAttribArray(_nextPtHandle);

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    // test point triplets
    public static final float[] TESTING_ARRAY = {
        170, 590, 100,
        200, 580, 100,
        260, 610, 100,
         500, 400, 100,
    };

    /**
     * Read by setupRenderStates on each render call, so a change takes effect from the next setup.
     */
    public static float _testCoeff = 1.0f;
    public void renderPointArray(float[] pPoints, int startPoint, int pointCount, float[] mvpMatrx, float lineScale){
        throw new RuntimeException("renderPointArray() is not implemented");
    } // renderPointArray

} // Points renderer
