/*
 * Builds and draws a thick quadratic Bezier stroke with OpenGL ES 2.0. generateBezierVertexes
 * samples the curve at both ends and at up to five interior points. For each sample it writes a
 * pair of {x, y, u, v} vertexes, offset to either side of the curve by half the local width.
 * renderTestLine turns consecutive pairs into two triangles each and passes them to drawBezier,
 * which uploads them and draws with the second pen texture tinted by a color. Each GL call needs a
 * current context on the calling thread, the constructor included.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class InkLineRenderer {

    public static final boolean DRAW_LINES = false;
    public final static boolean MID_LINE_ONLY = false;
    public static String TAG = InkLineRenderer.class.getSimpleName();

    /**
     * Position gets only x and y per vertex, so GL supplies z = 0 and w = 1; the fragment stage
     * multiplies the pen texture sample by the Color uniform.
     */
    public final String _pointsVertexShader =
            "attribute vec4 Position;\n" +
                    "attribute vec2 textureCoord;\n" +
                    "uniform mat4 ModelViewProjection;\n" +
                    "varying vec2 tCoord;\n" +
                    "void main(void)\n" +
                    "{\n" +
                    "tCoord = textureCoord;\n" +
                    "gl_Position = ModelViewProjection * Position;\n" +
                    "gl_PointSize = 2.0;" +
                    "}\n";

    public final String _pointsFragmentShader =
            "precision mediump float;\n" +
                    "uniform sampler2D Sampler;\n" +
                    "uniform lowp vec4 Color;\n" +
                    "varying vec2 tCoord;\n" +
                    "void main(void)\n" +
                    "{\n" +
                    "gl_FragColor = texture2D(Sampler,  tCoord) * Color;\n" +
                    "}\n";

    public int _modelViewProjectionHandle;
    public int _positionHandle;
    public int _textureCoordHandle;
    public int _samplerHandle;
    public int _pointsProgram;
    public int _sizeScaleHandle;
    public int _colorHandle;

    public float _pointScale = 1.0f;

    public Context _context;

    public static final int PEN_TEXTURE_COUNT = 2;
    /**
     * Slot 0 holds the texture_small texture and slot 1 the texture_big texture, which drawBezier
     * binds; a slot is 0 if reading its resource threw IOException.
     */
    public int[] _penTextures = new int[PEN_TEXTURE_COUNT];

    public static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Each vertex is four floats {x, y, u, v}, 16 bytes, the layout generateBezierVertexes writes.
     */
    public static final int VERTICES_DATA_STRIDE_BYTES = 4 * FLOAT_SIZE_BYTES;
    // offsets are counted in floats
    public static final int VERTICES_COORDS_POS_OFFSET = 0;
    public static final int VERTICES_UV_POS_OFFSET = 2;

    public static final int MAX_WRK_FLOATS = 100000;

    /**
     * 100000 scratch floats hold 25000 vertexes, far more than the 14 one curve can produce.
     */
    public float[] _wrkFloats = new float[MAX_WRK_FLOATS];
    public static final int MAX_WRK_INDEXES = MAX_WRK_FLOATS * 4;
    public int[] _wrkIndexes = new int[MAX_WRK_INDEXES];

    public InkLineRenderer(Context ctx) {
        _context = ctx;
        initPointsRender(ctx);
    }

    /**
     * Uploads the raw resource as RGBA bytes of textureSize × textureSize, 16384 bytes for 64; a
     * longer resource makes put throw BufferOverflowException, and an IOException returns 0.
     */
    public int createPenTextureInContext(Context context, int resource, int textureSize) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int result = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, result);
        ByteBuffer textureBuffer = ByteBuffer.allocate(textureSize * textureSize * 4);
        InputStream inputStream = _context.getResources().openRawResource(resource);
        byte[] buffer = new byte[4096];
        try {
            int len = 0;
            while ((len = inputStream.read(buffer)) >= 0) {
                if (len > 0) {
                    textureBuffer.put(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            return 0;
        }
        textureBuffer.position(0);
        int texColorFormat = GLES20.GL_RGBA;
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, texColorFormat, textureSize, textureSize, 0, texColorFormat,
                GLES20.GL_UNSIGNED_BYTE, textureBuffer);
        RenderHelper.checkGlError("glTexImage2D");

        return result;
    }

    /**
     * Uploads the vertexes and indexes to direct native-order buffers, points position at float 0
     * and uv at float 2 of each 16-byte vertex, and draws the triangles with pen texture 1. Only
     * the filters are set here, so the texture's wrap modes stay at their current setting,
     * GL_REPEAT unless changed. The program, matrix and enabled attribute arrays must already be
     * in place.
     */
    public void drawBezier(float[] fixArray, int[] indexArray, int pointsCount, int indexCount, int color,
            float lineWidth) {
        int mulDelta = 4;
        FloatBuffer vertexData = ByteBuffer.allocateDirect(pointsCount * mulDelta * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexData.put(fixArray, 0, pointsCount * mulDelta).position(0);

        IntBuffer indexData = ByteBuffer.allocateDirect(indexCount * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asIntBuffer();
        indexData.put(indexArray, 0, indexCount).position(0);

        vertexData.position(VERTICES_COORDS_POS_OFFSET);
        GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES,
                vertexData);
        RenderHelper.checkGlError("glVertexAttribPointer");

        vertexData.position(VERTICES_UV_POS_OFFSET);
        GLES20.glVertexAttribPointer(_textureCoordHandle, 2, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES,
                vertexData);
        RenderHelper.checkGlError("glVertexAttribPointer");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        RenderHelper.checkGlError("glActiveTexture");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _penTextures[1]);
        RenderHelper.checkGlError("glBindTexture");
        GLES20.glUniform1i(_samplerHandle, 0);
        RenderHelper.checkGlError("glBindTexture");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        // The ARGB int becomes 0..1 floats; 0xFFFF0000 gives (1, 0, 0, 1).
        GLES20.glUniform4f(_colorHandle, (float) Color.red(color) / 255f, (float) Color.green(color) / 255f, (float) Color.blue(color) / 255f, (float) Color.alpha(color) / 255f);
        RenderHelper.checkGlError("glUniform4f");

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_INT, indexData);
        RenderHelper.checkGlError("glDrawElements");
    }

    /**
     * Texture u values along the stroke: the start pair uses MID_PT = 0.46875, interior pairs
     * alternate PT_EVEN = 0.484375 and PT_ODD = 0.515625, and the end pair uses MID_PT + MID_AREA
     * = 0.53125.
     */
    public final static float MID_AREA = 0.0625F;
    public final static float MID_PT = 0.5F - MID_AREA / 2;
    public final static float PT_EVEN = MID_PT + MID_AREA/4;
    public final static float PT_ODD = MID_PT + MID_AREA*3/4;

    /**
     * Kept across calls and never reset, so the interior u alternation continues from one curve
     * into the next.
     */
    public boolean _bEven = true;

    // Writes pairs of {x, y, u, v} vertexes along a quadratic Bezier curve, returns the vertex count.
    public int generateBezierVertexes(float[] array, int iStart, int arrayLength, float x0, float y0, float x1, float y1, float x2, float y2, float lineWidth, float lineWidth2, float flatness) {
        // A vertex pair takes 8 floats, so this counts the pairs that fit; room for fewer than 4
        // pairs returns 0 with nothing written. For iStart 0 and arrayLength 99999 it is 12499.
        int minCount = (arrayLength - iStart)/8;
        if (minCount < 4) return 0;

        // A 0.5 factor on the unit direction halves each width, so each side sits lineWidth / 2
        // from the curve.
        float left = 0.5f;
        float right = 0.5f;
        int iPos = iStart;

        float d01x = x1 - x0;
        float d01y = y1 - y0;
        float d12x = x2 - x1;
        float d12y = y2 - y1;

        // These lengths turn the control segments into unit directions; coincident points give 0,
        // and float division then yields NaN or infinity rather than an exception.
        float l01 = (float) Math.hypot(d01x,d01y);
        float l12 = (float) Math.hypot(d12x,d12y);

        int stepCount = Math.min((int) ((l01 + l12) / flatness), minCount - 2);

        float lineWidth3 = lineWidth;
        float lineWidth4 = lineWidth2;

        float n12x = d12x/l12*right;
        float n12y = d12y/l12*right;

        {
            float n01x = d01x/l01*left;
            float n01y = d01y/l01*left;

            // Rotating the direction (dx, dy) by 90° to (-dy, dx) gives the start normal. For the
            // test curve, d01 = (10, 280) and l01 ≈ 280.18, so with width 50 the normal is about
            // (-24.98, 0.89). The + side gets v = 1 and the - side v = 0.
            float normx = -n01y*lineWidth3;
            float normy = n01x*lineWidth3;

            array[iPos++] = x0 + normx;
            array[iPos++] = y0 + normy;
            array[iPos++] = MID_PT;
            array[iPos++] = 1;

            array[iPos++] = x0 - normx;
            array[iPos++] = y0 - normy;
            array[iPos++] = MID_PT;
            array[iPos++] = 0;
        }

        float px = x0;
        float py = y0;

        // Six fixed steps put interior samples at t = 1/6 … 5/6, so one call writes between 4 and
        // 14 vertexes.
        float delta = 1.0f/( 6);

        float local_lw = lineWidth3;

        float lw_delta = (lineWidth4 - lineWidth3);

        // A sample whose Manhattan distance from the last kept point is below tol is dropped, and
        // px, py stay put; flatness 16 gives tol 1.
        float tol = flatness / 16f;

        float t = delta;
        for (int i = 1; i < 6; i++) {
            // de Casteljau: m0 lies on P0→P1 and m1 on P1→P2 at t, and m = lerp(m0, m1, t) is the
            // curve point. For the test curve at t = 0.5, m0 = (295, 170), m1 = (294.5, 170) and m
            // = (294.75, 170).
            float m0x = d01x * t + x0;
            float m0y = d01y * t + y0;
            float m1x = d12x * t + x1;
            float m1y = d12y * t + y1;

            float mx = (m1x - m0x)*t + m0x;
            float my = (m1y - m0y)*t + m0y;

            if (Math.abs(mx - px) + Math.abs(my - py) < tol) {
                mx = px;
                my = py;
            } else {

                // m − m0 equals t·(m1 − m0), which points along the tangent, so this left
                // perpendicular has length t·|m1 − m0|. Below flatness / 8 no vertexes are
                // written, but px and py still move to m.
                float ndx = -(my - m0y);
                float ndy = mx - m0x;
                float ndlen = (float) Math.hypot(ndx, ndy);
                // no vertexes where the curve is too flat
                if (!(ndlen < flatness / 8)) {
                    // The half width runs linearly from lineWidth / 2 at t = 0 to lineWidth2 / 2
                    // at t = 1; widths 50 and 50 give 25 throughout.
                    local_lw = (lw_delta * t + lineWidth3) * 0.5f;

                    ndx *= local_lw / ndlen;
                    ndy *= local_lw / ndlen;

                    Logger.v(String.format("============= generateBezierVertexes(): ort = {%f,%f}", ndx, ndy));

                    array[iPos++] = mx + ndx;
                    array[iPos++] = my + ndy;
                    float u0 = _bEven ? PT_EVEN : PT_ODD;
                    _bEven = !_bEven;
                    array[iPos++] = u0;
                    float u = 1;
                    array[iPos++] = u;

                    array[iPos++] = mx - ndx;
                    array[iPos++] = my - ndy;
                    array[iPos++] = u0;
                    array[iPos++] = 0;
                }
            }
            t += delta;
            px = mx;
            py = my;
        }

        // The end pair (x2 − n12y, y2 + n12x) uses the same left rotation as the start's + normal,
        // so v = 1 stays on one edge for the whole stroke.
        local_lw = lineWidth4;

        n12x *= local_lw;
        n12y *= local_lw;

        array[iPos++] = x2 - n12y;
        array[iPos++] = y2 + n12x;
        array[iPos++] = MID_PT + MID_AREA;
        array[iPos++] = 1;

        array[iPos++] = x2 + n12y;
        array[iPos++] = y2 - n12x;
        array[iPos++] = MID_PT + MID_AREA;
        array[iPos++] = 0;

        // Logs every written vertex with its index within this curve.
        for (int i = iStart; i < iPos; i+=4) {
            Logger.v(String.format("============= generateBezierVertexes(): %d {%f,%f} {%f,%f}", (i-iStart)/4, array[i], array[i+1], array[i+2], array[i+3]));
        }

        // Returns the vertex count, the floats written divided by 4; with all five interior
        // samples kept that is 56 / 4 = 14.
        return (iPos - iStart)/4;
    }

    /**
     * Textures are created before the program; if createProgram returns 0 the method stops and
     * every handle keeps its default 0.
     */
    public void initPointsRender(Context context) {
        _pointScale = 1.0f;

        _penTextures[0] = createPenTextureInContext(context, R.raw.texture_small, 64);
        _penTextures[1] = createPenTextureInContext(context, R.raw.texture_big, 64);

        _pointsProgram = RenderHelper.createProgram(_pointsVertexShader, _pointsFragmentShader);
        if (_pointsProgram == 0) {
            return;
        }
        GLES20.glUseProgram(_pointsProgram);
        _positionHandle = GLES20.glGetAttribLocation(_pointsProgram, "Position");
        _textureCoordHandle = GLES20.glGetAttribLocation(_pointsProgram, "textureCoord");
        _modelViewProjectionHandle = GLES20.glGetUniformLocation(_pointsProgram, "ModelViewProjection");
        _samplerHandle = GLES20.glGetUniformLocation(_pointsProgram, "Sampler");
        _colorHandle = GLES20.glGetUniformLocation(_pointsProgram, "Color");
    }

    /**
     * Draws one red curve from (290, 30) through control point (300, 310) to (289, 30), width 50
     * at both ends. The lineWidth argument serves as the sampling flatness and is also passed to
     * drawBezier.
     */
    public void renderTestLine(float[] projMatrix, float lineWidth) {
        int mulDelta = 3;
        int numPoints = 3;
        // points as {x, y, line width}
        float[] testPoints = {
                290.0F, 30.0F, 50.0F,
                300.0F, 310.0F, 50.0F,
                289.0F, 30.0F, 50.0F
        };
        GLES20.glUseProgram(_pointsProgram);
        RenderHelper.checkGlError("glDrawArrays");

        GLES20.glUniformMatrix4fv(_modelViewProjectionHandle, 1, false, projMatrix, 0);
        RenderHelper.checkGlError("glUniformMatrix4fv");

        setupRenderStates();

        // Each curve consumes three points, a step of 9 floats, so with 9 floats in testPoints the
        // loop runs only for i = 0.
        for (int i = 0; i < numPoints * mulDelta; i += 3 * mulDelta) {
            float x0 = testPoints[i];
            float y0 = testPoints[i +1];
            float x1 = testPoints[i + mulDelta];
            float y1 = testPoints[i + mulDelta +1];
            float x2 = testPoints[i + 2*mulDelta];
            float y2 = testPoints[i + 2*mulDelta +1];

            float lw = testPoints[i +2] ;
            float lw2 = testPoints[i + 2*mulDelta +2];

            int vertexCount = generateBezierVertexes(_wrkFloats, 0,
                    MAX_WRK_FLOATS - 1, x0, y0, x1, y1, x2, y2, lw,lw2, lineWidth);
            int idi = 0;
            int baseIdx = 0;
            // Each step joins pair b, b+1 to pair b+2, b+3 as triangles (b, b+2, b+3) and (b, b+3,
            // b+1), then advances b by 2. 14 vertexes give 6 quads and 36 indexes, and 0 vertexes
            // give none.
            for (int j = 0; j < vertexCount - 2; j += 2) {
                _wrkIndexes[idi++] = baseIdx;
                _wrkIndexes[idi++] = baseIdx+2;
                _wrkIndexes[idi++] = baseIdx+3;
                _wrkIndexes[idi++] = baseIdx++;
                _wrkIndexes[idi++] = baseIdx+2;
                _wrkIndexes[idi++] = baseIdx++;
            }
            drawBezier(_wrkFloats, _wrkIndexes, vertexCount, idi, 0xFFFF0000, lineWidth);
        }
        teardownRenderStates();
    }

    /**
     * Enables alpha blending and the two attribute arrays drawBezier feeds; teardownRenderStates
     * must follow to disable them again.
     */
    public void setupRenderStates() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnableVertexAttribArray(_positionHandle);
        GLES20.glEnableVertexAttribArray(_textureCoordHandle);
    }

    public void teardownRenderStates() {
        GLES20.glDisableVertexAttribArray(_positionHandle);
        GLES20.glDisableVertexAttribArray(_textureCoordHandle);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
