/*
 * Packs stroke points as (x, y, width) float triplets into a working array and draws them as
 * GL_POINTS with a shader that reads each vertex's previous, current and next triplet through
 * three overlapping attribute pointers on one direct buffer. renderStrokesList and
 * renderLiveStrokes get point arrays from stroke objects through pointilizers and feed them to
 * generatePointVertexes. When the array fills, they call drawPoints and then
 * resetVertexBuffer(false), which carries the last two triplets over so neighbour data stays
 * continuous across a flush. A (0, 0, -1) triplet marks buffer starts and stroke ends.
 * setupRenderStates must run before drawing and teardownRenderStates after, because they enable
 * and disable the attribute arrays and blending.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Color;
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

/**
 * This class draws bezier segments used for rendering.
 * Each vertex passes the previous, current and next point (x, y, width) to the shader program.
 */
public class BezierSegmentsRenderer {

    public static final boolean DRAW_ON_TEXTURE = true;
    public static final boolean TEST_SHADER_COEFF = true;
    public static final boolean TESTING = false;
    public static final boolean DEBUG = false;
    public static String TAG = "BezierSegmentsRenderer";
    public static final int FLOAT_SIZE_BYTES = 4;
    public static final int VERTICES_TRIPLET_STRIDE_BYTES = 3 * FLOAT_SIZE_BYTES;
    /**
     * Only one triplet is stored per vertex; the shader sees three because the attribute pointers
     * are shifted by 0, 3 and 6 floats over the same data.
     */
    public static final int VERTICES_DATA_FLOATS = 3;    //prevPt(x,y,w), currPt(x,y,w) and nextPt(x,y,w) are floats
    /**
     * Stride of 12 bytes, so each attribute steps exactly one triplet per vertex.
     */
    public static final int VERTICES_DATA_BYTES = VERTICES_DATA_FLOATS * FLOAT_SIZE_BYTES;
    public static final int MIN_WRK_FLOATS = 15000;
    /**
     * Capacity of _vertexes: 18000 floats, i.e. 6000 triplets.
     */
    public static final int MAX_WRK_FLOATS = 18000;
    /**
     * With one buffer, the rotation in drawPoints always selects index 0.
     */
    public static final int CLIENT_BUFFERS_NUMBER = 1;
    public static final int PEN_TEXTURE_COUNT = 2;

    public Context _context;
    public float[] _pMVPMatrix;
    public int _colorHandle;
    public int _pointsProgram;
    public int _modelViewProjectionHandle;
    public int _prevPtHandle;
    public int _currPtHandle;
    public int _nextPtHandle;
    public int _pixelSizeHandle;
    public int _coeffHandle;
    public float _pixelSize;

    public long _accumDraw;

    /**
     * Float offsets of the three attribute pointers: vertex i reads triplets i, i+1 and i+2.
     */
    public static final int VERTICES_PREV_PT_OFFSET = 0;
    public static final int VERTICES_CURR_PT_OFFSET = 3;
    public static final int VERTICES_NEXT_PT_OFFSET = 6;

    /**
     * Used by renderStrokesList to build stroke caches, while _livePointilizer serves
     * renderLiveStrokes.
     */
    public final VectorInkCommandPointilizer _pointilizer = new VectorInkCommandPointilizer(1.0f, 1.0f, 10000, 10000, 2);
    public final VectorInkCommandPointilizer _livePointilizer = new VectorInkCommandPointilizer(1.0f, 1.0f, 10000, 10000, 2);

    public float _pointScale = 1.0f;

    public float []_vertexes;
    public FloatBuffer[] _vBuffers = new FloatBuffer[CLIENT_BUFFERS_NUMBER];
    public int _iCurrVert; //index of the next float to write in _vertexes
    public int _currBuffer = 0;

    public int _iColorStep = 0;
    public int[] _colors = {Color.RED, Color.GREEN, Color.BLUE};

    public VectorInkCommand _lastProceedCommand = null;

    public final PUPointF _lastCtrlReflectedPtCalc = new PUPointF();

    /**
     * _lastX/_lastY/_lastW are refreshed to the last triplet written by generatePointVertexes and
     * generateTailVertex.
     */
    public float _prevX=0, _prevY=0, _prevW=-1;
    public float _lastX=0, _lastY=0, _lastW= -1;


    public static final float TESTING_ARRAY[] =
    {
        170, 590, 100,
        200, 580, 100,
        260, 610, 100,
        500, 400, 100

    };

    public PUPointF _lastCtrlPt;
    public float _lastFromWidth;
    public PUPointF _lastFromPt;
    public float _lastToWidth;
    public PUPointF _lastToPt;

    /**
     * initPointsRender issues GLES20 calls, so construction needs a current GL context on the
     * calling thread.
     */
    public BezierSegmentsRenderer(Context context){
        _vertexes = new float[MAX_WRK_FLOATS];
        _context = context;
        initPointsRender(context);
    }

    /**
     * Uploaded to the Coeff uniform on each setupRenderStates.
     */
    public static float _testCoeff = 1.0f;

    /**
     * Sends triplets 0.._iCurrVert/3-1 to GL, and each drawn point uses two following triplets as
     * neighbours. With two or fewer triplets, no vertex has both neighbours, so nothing is drawn.
     */
    public void drawPoints() {
        if(_iCurrVert <= 2 * VERTICES_DATA_FLOATS) //nothing beyond the leading vertexes
            return;

        long time = System.nanoTime();

        _currBuffer = (_currBuffer + 1) % CLIENT_BUFFERS_NUMBER;
        FloatBuffer vBuffer = _vBuffers[_currBuffer]; //wrap different buffers
        vBuffer.clear();

        vBuffer.position(0);
        // The limit must be set before put, since the array is copied up to _iCurrVert floats.
        vBuffer.limit(_iCurrVert);
        vBuffer.put(_vertexes, 0, _iCurrVert);
        vBuffer.position(0);

        // The GLES20 Java binding starts reading at the buffer's current position, which is why
        // the position is moved to 3 and then 6 for the next two pointers.
        GLES20.glVertexAttribPointer(_prevPtHandle, VERTICES_DATA_FLOATS, GLES20.GL_FLOAT, false, VERTICES_DATA_BYTES, vBuffer);
        RenderHelper.checkGlError("glVertexAttribPointer: _prevPtHandle");

        vBuffer.position(VERTICES_CURR_PT_OFFSET);
        GLES20.glVertexAttribPointer(_currPtHandle, VERTICES_DATA_FLOATS, GLES20.GL_FLOAT, false, VERTICES_DATA_BYTES, vBuffer);
        RenderHelper.checkGlError("glVertexAttribPointer: _currPtHandle");

        vBuffer.position(VERTICES_NEXT_PT_OFFSET);
        GLES20.glVertexAttribPointer(_nextPtHandle, VERTICES_DATA_FLOATS, GLES20.GL_FLOAT, false, VERTICES_DATA_BYTES, vBuffer);
        RenderHelper.checkGlError("glVertexAttribPointer: _nextPtHandle");

        // Sets linear filtering on whatever 2D texture is bound to unit 0; no texture is bound
        // here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        RenderHelper.checkGlError("glActiveTexture");

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        RenderHelper.checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        RenderHelper.checkGlError("glTexParameteri");

        // The last two triplets only serve as neighbours. For example, _iCurrVert = 15 gives 5
        // triplets and count = 3, and vertex 2 reads triplets 2, 3 and 4.
        int count = _iCurrVert / VERTICES_DATA_FLOATS-2;
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
        RenderHelper.checkGlError("glDrawArrays");

        _accumDraw += (System.nanoTime() - time);
    }

    /**
     * Returns the new offset into pointsAndWidth, 0 when the working array lacks room (the caller
     * then flushes and retries), or pointsAndWidth.length when the remainder is not whole
     * triplets, which ends the caller's loop.
     */
    public int generatePointVertexes(float []pointsAndWidth, int offset, boolean completeStrokeRequested)
    {
        // Free triplets left. The method gives up when 6 or fewer are free.
        int pointsPerBuffer = (MAX_WRK_FLOATS - _iCurrVert) / VERTICES_DATA_FLOATS;
        if(pointsPerBuffer <= 2 * VERTICES_DATA_FLOATS)
            return 0;

        int pointsLeft = pointsAndWidth.length - offset;
        if(pointsLeft == 0)
        {
            //pointsAndWidth is empty, just drop complete vertex
        }else if((pointsLeft % VERTICES_DATA_FLOATS) != 0)
        {
            return pointsAndWidth.length; //basic check that _pointsAndWidth is the array of vector triplets
        }else //copy
        {
            // One triplet is held back for a possible end marker, and the count is turned into
            // floats. For example, _iCurrVert = 17970 leaves 10 triplets, so at most 9 triplets
            // (27 floats) are copied.
            pointsPerBuffer--;
            pointsPerBuffer *= VERTICES_DATA_FLOATS;
            int length = Math.min(pointsLeft, pointsPerBuffer);
            System.arraycopy(pointsAndWidth, offset, _vertexes, _iCurrVert, length);
            pointsLeft = length;
            _iCurrVert += pointsLeft;
        }

        if(completeStrokeRequested)
        {
            // The end marker is written only when this call consumed the whole array. After a
            // partial copy, it waits for the call that copies the remainder.
            if((offset+pointsLeft) == pointsAndWidth.length) { //stroke complete and array used up completely
                //add complete stroke vertex
                _vertexes[_iCurrVert++] = 0;
                _vertexes[_iCurrVert++] = 0;
                _vertexes[_iCurrVert++] = -1;
            }
        }

        // Safe to read back three floats, because resetVertexBuffer always leaves at least one
        // triplet in place.
        _lastX = _vertexes[_iCurrVert - 3];
        _lastY = _vertexes[_iCurrVert - 2];
        _lastW = _vertexes[_iCurrVert - 1];

        return offset+pointsLeft;
    }

    /**
     * Appends only the end marker, for a live stroke that finished without new points. It needs at
     * least 3 free triplets and returns false otherwise.
     */
    public boolean generateTailVertex()
    {
        int pointsPerBuffer = (MAX_WRK_FLOATS - _iCurrVert) / VERTICES_DATA_FLOATS;
        if(pointsPerBuffer < VERTICES_DATA_FLOATS)
            return false; //no space for tail vertex

        _vertexes[_iCurrVert++] = 0;
        _vertexes[_iCurrVert++] = 0;
        _vertexes[_iCurrVert++] = -1;

        _lastX = 0;
        _lastY = 0;
        _lastW = -1;

        return true;
    }

    /**
     * Allocates MAX_WRK_FLOATS * 12 bytes per buffer, i.e. 54000 floats of capacity, of which
     * drawPoints fills only the first _iCurrVert.
     */
    public void initPointsRender(Context context) {
        // Allocate buffers
        for (int i=0; i<CLIENT_BUFFERS_NUMBER; ++i)
        {
            //client
            _vBuffers[i] = ByteBuffer.allocateDirect(MAX_WRK_FLOATS*VERTICES_DATA_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }

        _pointsProgram = RenderHelper.createProgram(context,
                R.raw.trio_vshader,
                R.raw.trio_pshader);
        // When program creation returns 0, the handles keep their previous values and no uniform
        // or attribute is looked up.
        if (_pointsProgram == 0)
        {
            return;
        }
        GLES20.glUseProgram(_pointsProgram);

        // These names must match the attribute and uniform names in the two raw shader resources.
        _prevPtHandle = GLES20.glGetAttribLocation(_pointsProgram, "PrevPt");
        _currPtHandle = GLES20.glGetAttribLocation(_pointsProgram, "CurrPt");
        _nextPtHandle = GLES20.glGetAttribLocation(_pointsProgram, "NextPt");
        _modelViewProjectionHandle = GLES20.glGetUniformLocation(_pointsProgram, "ModelViewProjection");
        _colorHandle = GLES20.glGetUniformLocation(_pointsProgram, "Color");
        _pixelSizeHandle = GLES20.glGetUniformLocation(_pointsProgram, "PixelSize");
        _coeffHandle = GLES20.glGetUniformLocation(_pointsProgram, "Coeff");
    }

    /**
     * When the first stroke already has rendered commands, the buffer is not cleared, so the two
     * triplets kept by the previous call's final reset continue that stroke seamlessly.
     */
    public void renderLiveStrokes(LiveStrokesToRender.StrokesToRender strokesToRender, float []pMVPMatrix, float pixelSize) {

        if(strokesToRender == null || strokesToRender._strokesWithStyle.isEmpty())
            return;

        int renderedCommandsCount = strokesToRender._renderedCommandsInFirstStroke;

        _pixelSize = pixelSize;
        _pMVPMatrix = pMVPMatrix;

        setupRenderStates();

        if(renderedCommandsCount <= 0)
            resetVertexBuffer(true);

        boolean lastComplete = false;
        int lastColor = 0;
        for(LiveStrokesToRender.StrokeWithStyle s : strokesToRender._strokesWithStyle)
        {
            lastComplete = s._strokeIsComplete;
            // Color is a uniform for a whole draw call, so a color change flushes pending vertexes
            // first. lastColor starts at 0, so a first stroke of color 0 keeps the current Color
            // uniform.
            if(s._penStyle._color != lastColor)
            {
                if(_iCurrVert > 2 * VERTICES_DATA_FLOATS) {
                    drawPoints();
                    resetVertexBuffer(true);
                }
                lastColor = s._penStyle._color;
                setRenderColor(lastColor);
            }

            float[] pointsAndWidth = s._stroke.getPointsToRender(_livePointilizer, _pixelSize,
                    renderedCommandsCount, renderedCommandsCount > 0, s._strokeIsComplete);
            if(pointsAndWidth == null)
            {
                // With no new points on a completed stroke, only the end marker is added. If there
                // is no room, a flush keeps the last two triplets, and the marker then fits.
                if(renderedCommandsCount > 0 && s._strokeIsComplete) //allow gen tail vertex
                    if(!generateTailVertex()) {
                        drawPoints();
                        resetVertexBuffer(false);
                        generateTailVertex();
                    }
            }

            if(pointsAndWidth != null) {
                int offset = 0; //just copy whole array
                while (offset < pointsAndWidth.length)
                {
                    int result = generatePointVertexes(pointsAndWidth, offset, s._strokeIsComplete);
                    // The same offset is retried after the flush, which frees room while keeping
                    // two neighbour triplets.
                    if (result == 0) { //no more buffer
                        drawPoints();
                        resetVertexBuffer(false);
                        continue;//restart generation on the new buffer
                    }
                    offset = result;
                }
            }

            //do not process already rendered commands again if drawing the second stroke
            renderedCommandsCount = 0;
        }

        // When the last stroke is incomplete, the reset keeps its last two triplets for the next
        // live call.
        if(_iCurrVert > 2 * VERTICES_DATA_FLOATS) {
            drawPoints();
            resetVertexBuffer(lastComplete);
        }

        teardownRenderStates();
    }

    public void renderPointArray(float []pointsAndWidth, int width, int height, float []pMVPMatrix, float pixelSize) {
        throw(new RuntimeException("renderPointArray() is not implemented"));
    }

    /**
     * renderCommandsByCommand forces every stroke's point cache to be rebuilt, not only the
     * missing ones.
     */
    public void renderStrokesList(Collection<PageLayerStrokeObject> strokeObjectsArray, int color,
                                  float[] pMVPMatrix, float pixelSize, boolean renderCommandsByCommand) {

        if(strokeObjectsArray == null || strokeObjectsArray.isEmpty())
            return;

        int vertexesProducedTotal = 0;

        _pixelSize = pixelSize;
        _pMVPMatrix = pMVPMatrix;

        setupRenderStates();
        setRenderColor(color);
        resetVertexBuffer(true);

        long time = System.nanoTime();
        _accumDraw = 0;
        for(PageLayerStrokeObject so : strokeObjectsArray) {

            if(renderCommandsByCommand || !so.hasCache())
                so.generatePointsCache(_pointilizer, _pixelSize);

            if(so.hasCache())
            {
                float []pointsAndWidth = so.getCache();
                int offset = 0; //just copy whole array
                while (offset < pointsAndWidth.length)
                {
                    // true is always passed, so each cached stroke ends with a marker that
                    // separates it from the next stroke in the same buffer.
                    int result = generatePointVertexes(pointsAndWidth, offset, true);
                    if (result == 0) { //no more buffer
                        drawPoints();
                        vertexesProducedTotal += _iCurrVert;
                        resetVertexBuffer(false);
                        continue;//restart generation on the new buffer
                    }
                    offset = result;
                }
            }
        }

        // drawPoints still skips the call when two or fewer triplets are present.
        if(_iCurrVert > 0) {
            drawPoints();
            vertexesProducedTotal += _iCurrVert;
            resetVertexBuffer(true);//flush buffer
        }

        time = System.nanoTime()-time;
        // _accumDraw, zeroed at the start of this method and summed by drawPoints in nanoseconds,
        // is turned into milliseconds.
        _accumDraw /= 1000000;

        teardownRenderStates();
    }

    /**
     * Maps the ARGB int channels to 0..1; for example, Color.RED becomes (1, 0, 0, 1). The program
     * must be in use, as set by setupRenderStates.
     */
    public void setRenderColor(int color)
    {
        GLES20.glUniform4f(_colorHandle, Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
        RenderHelper.checkGlError("glUniform4f_colorHandle");
    }

    /**
     * With allBuffer false, the last two triplets move to the front. For example, _iCurrVert =
     * 18000 copies floats 17994..17999 to 0..5 and leaves _iCurrVert = 6. With allBuffer false, 3
     * or 6 floats are left unchanged. Otherwise, the array restarts with a single marker triplet.
     */
    public void resetVertexBuffer(boolean allBuffer)
    {
        //keep the last two vertexes as the start of the next buffer
        if(!allBuffer && (_iCurrVert % VERTICES_DATA_FLOATS == 0)
                && _iCurrVert >= VERTICES_DATA_FLOATS)
        {
            if(_iCurrVert > 2*VERTICES_DATA_FLOATS) {
                _vertexes[0] = _vertexes[_iCurrVert - 6];
                _vertexes[1] = _vertexes[_iCurrVert - 5];
                _vertexes[2] = _vertexes[_iCurrVert - 4];

                _vertexes[3] = _vertexes[_iCurrVert - 3];
                _vertexes[4] = _vertexes[_iCurrVert - 2];
                _vertexes[5] = _vertexes[_iCurrVert - 1];
                _iCurrVert = 2 * VERTICES_DATA_FLOATS;
            }
        }
        else
        {
            _iCurrVert = 0;
            _vertexes[_iCurrVert++] = 0; //previous curve point marker
            _vertexes[_iCurrVert++] = 0; //previous curve point marker
            _vertexes[_iCurrVert++] = -1; //is special vertex marker
        }
    }

    /**
     * Uses the matrix and pixel size stored by the render methods, so those fields must be set
     * before this call.
     */
    public void setupRenderStates()
    {
        GLES20.glUseProgram(_pointsProgram);
        RenderHelper.checkGlError("UseProgram");

        GLES20.glUniformMatrix4fv(_modelViewProjectionHandle, 1, false, _pMVPMatrix, 0);
        RenderHelper.checkGlError("glUniformMatrix4fv");

        GLES20.glUniform1f(_pixelSizeHandle, _pixelSize);
        RenderHelper.checkGlError("glUniform1f_pixelSizeHandle");

        GLES20.glUniform1f(_coeffHandle, _testCoeff);
        RenderHelper.checkGlError("glUniform4f_colorHandle");

        // Standard alpha blending, so the pen color's alpha and shader output blend over existing
        // pixels.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glEnableVertexAttribArray(_prevPtHandle);
        GLES20.glEnableVertexAttribArray(_currPtHandle);
        GLES20.glEnableVertexAttribArray(_nextPtHandle);
    }

    /**
     * Reverses the attribute and blend enables of setupRenderStates, but leaves the program in
     * use.
     */
    public void teardownRenderStates()
    {
        GLES20.glDisableVertexAttribArray(_prevPtHandle);
        GLES20.glDisableVertexAttribArray(_currPtHandle);
        GLES20.glDisableVertexAttribArray(_nextPtHandle);

        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
