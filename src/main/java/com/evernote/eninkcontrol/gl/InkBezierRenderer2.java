/*
 * Turns curved pen strokes into antialiased triangles and draws them with OpenGL ES 2.0.
 * renderPointArray reads packed input, nine floats per curve (three points, each x, y and a
 * width). For each curve, generateBezierVertexes fills the shared _wrkFloats array with triangle
 * vertices of four floats each (x, y, u, v), and drawBezier then uploads and draws them with the
 * program that initPointsRender built. The fragment shader paints the uniform color and fades
 * alpha toward the two long edges of the stroke. The constructor must run with a current GL
 * context because it creates textures and the shader program.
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

public class InkBezierRenderer2
{
    public static String TAG = "InkBezierRenderer";

    /**
     * Used by createPenTextureInContext to open raw resources, so it has to be assigned before
     * initPointsRender runs.
     */
    public Context _context;

    public InkBezierRenderer2(Context context) {
        _context = context;
        // Runs after _context is set, because the texture loading it triggers reads _context
        // rather than its own parameter.
        initPointsRender(context);
    }

    /**
     * Creates one GL texture, fills it with raw RGBA bytes from a resource and returns its id, or
     * 0 if reading fails; the texture stays bound to GL_TEXTURE_2D afterward.
     */
    public int createPenTextureInContext(Context context, int resourceId, int nTextureSize) {
        int[] aTextureId = new int[1];

        GLES20.glGenTextures(1, aTextureId, 0);
        int textureId = aTextureId[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // Holds nTextureSize squared RGBA pixels at 4 bytes each, for example 64 × 64 × 4 = 16384
        // bytes; a resource longer than this makes put throw BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(nTextureSize * nTextureSize * 4);

        InputStream is_hook = _context.getResources().openRawResource(resourceId);
        final int READ_BLOCK_SIZE = 4096;
        byte[] tmp = new byte[READ_BLOCK_SIZE];
        try {
            int nRead = 0;
            // read returns -1 at end of stream, so a zero-length read just loops again.
            while ((nRead = is_hook.read(tmp)) >= 0) {
                if (nRead > 0){
                    bb.put(tmp, 0, nRead);
                }
            }
        }
        catch (IOException e) {
            return 0;
        }
        // Rewinds so glTexImage2D reads from the first byte instead of from the end of the data
        // just written.
        bb.position(0);

        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, nTextureSize, nTextureSize, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bb);
        RenderHelper.checkGlError("glTexImage2D");

        return textureId;
    }


    /**
     * Draws numIndices vertices taken from wrkBuf as separate triangles; each vertex occupies four
     * floats, position followed by texture coordinate, matching the layout generateBezierVertexes
     * writes.
     */
    public void drawBezier(float[] wrkBuf, int numIndices, int nColor, float scale) {

        if (numIndices <= 0) {
            return;
        }

        // Selects _penTextures[1], the texture loaded from texture_big.
        int textureIdx = 1;

        final int VERTEX_POS_SIZE = 2;
        final int VERTEX_TEXTURE_POS_SIZE = 2;

// Set location of position data
        FloatBuffer vertexbuffer;
        // A direct, native-order buffer is needed because glVertexAttribPointer reads client
        // memory outside the Java heap; it holds numIndices × 4 floats.
        vertexbuffer = ByteBuffer.allocateDirect(numIndices * 4 * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexbuffer.put(wrkBuf, 0, numIndices * 4).position(0);
        // Both attributes share one interleaved buffer with a 16-byte stride; only the starting
        // float offset differs, 0 for position and 2 for u, v.
        vertexbuffer.position(VERTICES_COORDS_POS_OFFSET);
        GLES20.glVertexAttribPointer(_positionHandle, VERTEX_POS_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, vertexbuffer);
        RenderHelper.checkGlError("glVertexAttribPointer");

// Set texture coordinates
        vertexbuffer.position(VERTICES_UV_POS_OFFSET);
// Pass in the texture information
        GLES20.glVertexAttribPointer(_textureCoordHandle, VERTEX_TEXTURE_POS_SIZE, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, vertexbuffer);
        RenderHelper.checkGlError("glVertexAttribPointer");

        // set the active texture unit to texture unit 0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        RenderHelper.checkGlError("glActiveTexture");

        // bind the texture to this unit
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _penTextures[textureIdx]);
        // The fragment shader reads its color from the Color uniform alone, so the bound texture
        // does not affect the pixels drawn.
        RenderHelper.checkGlError("glBindTexture");

// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(_samplerHandle,0);
        RenderHelper.checkGlError("glBindTexture");

// set parameters for texture minification (when the texture is displayed at a
        // size smaller than its resolution) and magnification (when the texture
        // is displayed at a size larger than its resolution)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                              GLES20.GL_TEXTURE_MIN_FILTER,
                              GLES20.GL_NEAREST);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                              GLES20.GL_TEXTURE_MAG_FILTER,
                              GLES20.GL_NEAREST);

        // set parameters for wrapping in x and y
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                              GLES20.GL_TEXTURE_WRAP_S,
                              GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                              GLES20.GL_TEXTURE_WRAP_T,
                              GLES20.GL_CLAMP_TO_EDGE);

        // Scales each 8-bit ARGB channel to the 0–1 range; for example 0x80FF0000 becomes (1, 0,
        // 0, about 0.502).
        GLES20.glUniform4f(_colorHandle,
                          Color.red(nColor) / 255.f,
                          Color.green(nColor) / 255.f,
                          Color.blue(nColor) / 255.f,
                          Color.alpha(nColor) / 255.f);

        RenderHelper.checkGlError("glUniform4f");

        // Every three consecutive vertices form one independent triangle, so numIndices should be
        // a multiple of three.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, numIndices);

        RenderHelper.checkGlError("glDrawElements");
    }

    /**
     * Samples the quadratic curve p0, p1, p2 and writes into wrkData, from nInputCurveStart
     * onward, the triangles that cover a band around it; the band's width is interpolated linearly
     * from radius0 to radius1. The return value is the number of vertices written.
     */
    public int generateBezierVertexes(float[] wrkData, int nInputCurveStart, int nInputCurveSize, float p0x, float p0y, float p1x, float p1y, float p2x, float p2y, float radius0, float radius1, float strideLen) {

        // Range size divided by 24 floats, i.e. the six vertices of 4 floats each that one cell may write.
        int output_coords_size = (nInputCurveSize - nInputCurveStart) / (4 * 6) ; //cells count

        // Fewer than 12 such cells and nothing is written.
        if (output_coords_size < 12)
        {// ignore short curves
            return 0;
        }

        float[] baseCoords = wrkData;

        int nCoordsIdx = nInputCurveStart;


        double flatDist = 0;

        // Edge points sit 2.2 times the interpolated radius away from the center line.
        double e = 2.20f;
        double line0x = (p1x-p0x);
        double line0y = (p1y-p0y);

        double line0Len = Math.hypot(line0x,line0y);

        double dLenFlat0 = line0Len;
        double line1x = (p2x-p1x);
        double line1y = (p2y-p1y);

        double line1Len = Math.hypot(line1x,line1y);
        double dLenFlat1 = line1Len;

        flatDist += dLenFlat0;
        flatDist += dLenFlat1;

        // Sets the cell count from the control polygon's length divided by strideLen; for example,
        // p0 (0,0), p1 (10,0), p2 (10,10) with strideLen 2 give 20 / 2 = 10 cells.
        flatDist = flatDist / strideLen;
        // Keeps two cells of headroom, because the loop below runs one more time than the cell
        // count.
        output_coords_size -= 2;

        int nOutputCellsCount = Math.min((int)flatDist, output_coords_size);


        final double widthStart = radius0;
        final double widthEnd = radius1;

        double deltaWidth = widthEnd - widthStart;

        double halfPenStrokeWidth0 = widthStart;

        // The first edge pair is perpendicular to segment p0→p1 at p0, since the curve's tangent
        // at its start lies along that segment.
        double nx0 = -e * (halfPenStrokeWidth0 * line0y / line0Len);
        double ny0 = e * (halfPenStrokeWidth0 * line0x / line0Len);

        // With 10 cells, delta is 1/11, so interior samples fall at 1/11, 2/11, … 10/11 and the
        // last pass snaps to 1.
        double delta = 1.0f / (nOutputCellsCount + 1);

        // previous pair of edge points
        double coord_pt0x = p0x + nx0;
        double coord_pt0y = p0y + ny0;
        double coord_pt3x = p0x - nx0;
        double coord_pt3y = p0y - ny0;

        // current pair of edge points
        double coord_pt1x, coord_pt1y, coord_pt2x, coord_pt2y;


        boolean bSide0,bSide1;

        double progress = delta;


        // Reset on every call and flipped once per cell; nothing else in this class reads it.
        _bEven = true;


        // Runs nOutputCellsCount + 1 times, and each pass appends 0, 3 or 6 vertices depending on
        // the side tests.
        for (int i = 0; i <= nOutputCellsCount ; i++) {
            double thickness;
            // The final pass forces progress to exactly 1 and the width to radius1, so the band
            // ends at p2 despite accumulated rounding in progress.
            if (i == nOutputCellsCount)
            {
                progress = 1.0f;
                thickness = widthEnd;
            }
            else
            {
                thickness = widthStart + deltaWidth * progress;
            }

            // point on the quadratic curve, interpolated between the two control segments
            double line0PtX = line0x * progress + p0x;
            // Two-level linear interpolation (de Casteljau): at progress 0.5 on the example curve,
            // line0Pt is (5,0), the p1→p2 point is (10,5) and the center is (7.5,2.5).
            double coord_center_x = ((line1x * progress + p1x) - line0PtX) * progress + line0PtX;

            double line0PtY = line0y * progress + p0y;
            double coord_center_y = ((line1y * progress + p1y) - line0PtY) * progress + line0PtY;

            double dCurrentPtX0 = coord_center_x;
            double dCurrentPtY0 = coord_center_y;


			double lineDirectionX, lineDirectionY;

			// tangent direction of the curve at this point
			lineDirectionX = coord_center_x - line0PtX;
			lineDirectionY = coord_center_y - line0PtY;


            // The difference between the center and line0Pt equals progress × (p1→p2 point −
            // line0Pt), which lies along the curve's tangent; dividing by its length normalizes
            // the offset.
            double line2Len = Math.hypot(lineDirectionX, lineDirectionY);

            double halfPenStrokeWidth = (thickness * e) / line2Len;

            double nx = -lineDirectionY * halfPenStrokeWidth;
            double ny = lineDirectionX * halfPenStrokeWidth;

            coord_pt1x = dCurrentPtX0 + nx;
            coord_pt1y = dCurrentPtY0 + ny;
            coord_pt2x = dCurrentPtX0 - nx;
            coord_pt2y = dCurrentPtY0 - ny;

            _bEven = !_bEven;

            // Cross-product sign test of the new center against the previous edge pt0→pt3; it only
            // logs the value and changes no output.
            if ((dCurrentPtY0 - coord_pt0y)*(coord_pt3x - coord_pt0x) <= (dCurrentPtX0 - coord_pt0x)*(coord_pt3y - coord_pt0y))
            {//check triangle strip order
                Logger.v( "============= generateBezierVertexes(): delat=" + ((dCurrentPtY0 - coord_pt0y)*(coord_pt3x - coord_pt0x) - (dCurrentPtX0 - coord_pt0x)*(coord_pt3y - coord_pt0y)));
            }

            // Each flag is true when that new edge point lies strictly on the positive side of the
            // previous edge pt0→pt3, by the sign of the 2D cross product.
            bSide0 = (coord_pt1y - coord_pt0y)*(coord_pt3x - coord_pt0x) > (coord_pt1x - coord_pt0x)*(coord_pt3y - coord_pt0y);
            bSide1 = (coord_pt2y - coord_pt0y)*(coord_pt3x - coord_pt0x) > (coord_pt2x - coord_pt0x)*(coord_pt3y - coord_pt0y);

            Logger.v( "============= generateBezierVertexes():  bSidePt=true bSide0=" + bSide0 + " bSide1=" + bSide1);

            // Emits triangle pt0, pt1, pt3; if pt2 fails its test, pt2 collapses onto the old pt3
            // so the next cell starts from a consistent pair.
            if (bSide0)
            {
                if (!bSide1)
                {
                    coord_pt2x = coord_pt3x;
                    coord_pt2y = coord_pt3y;
                }

                // v is 1 on the +normal edge and 0 on the −normal edge, and u stays 0.5; the
                // shader fades alpha to 0 at both v = 0 and v = 1.
                baseCoords[nCoordsIdx++] = (float)coord_pt0x;
                baseCoords[nCoordsIdx++] = (float)coord_pt0y;
                baseCoords[nCoordsIdx++] = 0.5f;
                baseCoords[nCoordsIdx++] = 1.0f;

                baseCoords[nCoordsIdx++] = (float)coord_pt1x;
                baseCoords[nCoordsIdx++] = (float)coord_pt1y;
                baseCoords[nCoordsIdx++] = 0.5f;
                baseCoords[nCoordsIdx++] = 1.0f;

                baseCoords[nCoordsIdx++] = (float)coord_pt3x;
                baseCoords[nCoordsIdx++] = (float)coord_pt3y;
                baseCoords[nCoordsIdx++] = 0.5f;
                baseCoords[nCoordsIdx++] = 0.0f;
            }

            // Emits triangle pt3, pt1, pt2, collapsing pt1 onto the old pt0 when pt1 failed its
            // own test.
            if (bSide1)
            {
                if (!bSide0)
                {
                    coord_pt1x = coord_pt0x;
                    coord_pt1y = coord_pt0y;
                }
                baseCoords[nCoordsIdx++] = (float)coord_pt3x;
                baseCoords[nCoordsIdx++] = (float)coord_pt3y;
                baseCoords[nCoordsIdx++] = 0.5f;
                baseCoords[nCoordsIdx++] = 0.0f;

                baseCoords[nCoordsIdx++] = (float)coord_pt1x;
                baseCoords[nCoordsIdx++] = (float)coord_pt1y;
                baseCoords[nCoordsIdx++] = 0.5f;
                baseCoords[nCoordsIdx++] = 1.0f;

                baseCoords[nCoordsIdx++] = (float)coord_pt2x;
                baseCoords[nCoordsIdx++] = (float)coord_pt2y;
                baseCoords[nCoordsIdx++] = 0.5f;
                baseCoords[nCoordsIdx++] = 0.0f;
            }

            // The current edge pair becomes the previous pair for the next cell.
            coord_pt0x = coord_pt1x;
            coord_pt0y = coord_pt1y;
            coord_pt3x = coord_pt2x;
            coord_pt3y = coord_pt2y;

            progress += delta;
        }

        // Converts floats written into vertices, 4 floats per vertex.
        int coordsCount = (nCoordsIdx - nInputCurveStart) / 4;
        return coordsCount;
    }



    /**
     * Allocates buffers, loads both pen textures, compiles the shader program and looks up its
     * attribute and uniform locations. If linking returns 0, it stops early and all handles stay
     * 0.
     */
    public void initPointsRender(Context context)
    {
        _vertexBuffer = ByteBuffer.allocateDirect(MAX_WRK_FLOATS * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();

        _indexBuffer = ByteBuffer
                .allocateDirect(MAX_WRK_INDEXES * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asIntBuffer();
        _pointScale = 1.0f;


        // Index 0 holds texture_small and index 1 holds texture_big, both loaded as 64 × 64 RGBA.
        _penTextures[0] = createPenTextureInContext(context, R.raw.texture_small, 64);
        _penTextures[1] = createPenTextureInContext(context, R.raw.texture_big, 64);


        // Create shader program.
        _pointsProgram = RenderHelper.createProgram(_pointsVertexShader, _pointsFragmentShader);

        if (_pointsProgram == 0) {
            return;
        }

        GLES20.glUseProgram(_pointsProgram);


        // These names must match the identifiers declared in the shader source strings below.
        _positionHandle = GLES20.glGetAttribLocation(_pointsProgram, "Position");
        _textureCoordHandle = GLES20.glGetAttribLocation(_pointsProgram, "textureCoord");



        _modelViewProjectionHandle = GLES20.glGetUniformLocation(_pointsProgram, "ModelViewProjection");
        _samplerHandle = GLES20.glGetUniformLocation(_pointsProgram, "Sampler");

        _colorHandle = GLES20.glGetUniformLocation(_pointsProgram, "Color");
    }

    /**
     * Draws every curve packed in wrkBuf with color nColor under the 4×4 matrix mtx, enabling
     * blending and vertex arrays for the whole batch and disabling them afterward.
     */
    public void renderPointArray(float[] wrkBuf, int nFloats, int nColor, float[] mtx, float scale) {

        if (nFloats <= 0) {
            return;
        }


        // Rejects input whose length is not a multiple of 3; the loop then advances 9 floats per
        // curve.
        if(nFloats % 3 != 0){
            Logger.v( "============= renderPointArray(): nFloats%3!=0");
            return;
        }



        GLES20.glUseProgram(_pointsProgram);
        RenderHelper.checkGlError("glDrawArrays");
        GLES20.glUniformMatrix4fv(_modelViewProjectionHandle, 1, false, mtx, 0);
        RenderHelper.checkGlError("glUniformMatrix4fv");

        setupRenderStates();
        int nCellsInEntryCount = 3;

        int coords_start = 0;
        // Each curve reuses _wrkFloats from index 0, so its vertices must be drawn before the next
        // curve overwrites them.
        for (int i = 0; i < nFloats; i += nCellsInEntryCount * 3) {
            //field format - point0(x,y),wi,point1(x,y),wj,point2(x,y),wk, curve width changes:wi->wk
            float[] wrkData = _wrkFloats;
            // Widths come from floats 2 and 8, so the middle point's width is not used. scale is
            // passed as strideLen, and the usable range of 99999 floats allows 4166 cells before
            // the two-cell headroom.
            int coordsCount = coords_start + generateBezierVertexes(wrkData, 0,  MAX_WRK_FLOATS-1, wrkBuf[i], wrkBuf[i+1], wrkBuf[i+3], wrkBuf[i+4], wrkBuf[i+6], wrkBuf[i+7], wrkBuf[i+2], wrkBuf[i+8],  scale);
            drawBezier(wrkData, coordsCount, nColor, scale);

        }
        teardownRenderStates();
    }




    /**
     * Must be called after the program's handles are known and before drawBezier, since the draw
     * reads both attribute arrays.
     */
    public void setupRenderStates() {

        // blending mode for transparent pen colors
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending, so the shader's faded edges mix with what is already drawn.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // enable the vertex attribute array for position packing
        GLES20.glEnableVertexAttribArray(_positionHandle);

        // Enable generic vertex attribute array for texture coordinates
        GLES20.glEnableVertexAttribArray(_textureCoordHandle);

    }


    /**
     * Reverses setupRenderStates so later GL code does not inherit enabled arrays or blending.
     */
    public void teardownRenderStates() {
        GLES20.glDisableVertexAttribArray(_positionHandle);
        GLES20.glDisableVertexAttribArray(_textureCoordHandle);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public float _pointScale;
    public String _lastRenderedPage;

    public int[] _penTextures = new int[2];

    final static public int PEN_TEXTURE_COUNT = 2;



    public boolean _flip = false;

    public final static boolean SEPARATE_COLORS = false;
    public final static boolean DRAW_LINES = false;
    public final static boolean DRAW_POINTS = false;
    public final static boolean DRAW_STRIDES = false;

    public static final int FLOAT_SIZE_BYTES = 4;

    /**
     * Four floats of 4 bytes each: x, y, u and v per vertex.
     */
    public static final int VERTICES_DATA_STRIDE_BYTES = 16;
    // offsets are counted in floats
    public static final int VERTICES_COORDS_POS_OFFSET = 0;
    public static final int VERTICES_UV_POS_OFFSET = 2;


    public FloatBuffer _vertexBuffer;
    public IntBuffer _indexBuffer;

    final static public float PT_EVEN = 0.5f;
    final static public float PT_ODD  = 0.5f;
    final static public float MID_AREA = 0.0625f;
    final static public float MID_PT = 0.46875f;

    /**
     * Shared scratch space for generated vertices; with 100000 floats it holds up to 25000
     * vertices.
     */
    public float[] _wrkFloats = new float[MAX_WRK_FLOATS];
    public int[] _wrkIndexes = new int[MAX_WRK_INDEXES];
    public int _iColorStep = 0;
    public int[] _colors = new int[] { Color.RED, Color.GREEN, Color.BLUE};


    public boolean _bEven = true;

    final static public int MAX_WRK_FLOATS = 100000;
    final static public int MAX_WRK_INDEXES = MAX_WRK_FLOATS * 4;

    public final String _pointsVertexShader =
            "attribute vec4 Position;\n" + // position
                    "attribute vec2 textureCoord;\n" + // texcoord in
                    "uniform mat4 ModelViewProjection;\n" +
                    "varying vec2 tCoord;\n" + // texcoord for filtering

                    "void main(void)\n" +
                    "{\n" +

                    "tCoord = textureCoord;\n" +
                    "gl_Position = ModelViewProjection * Position;\n" +
                    "}\n";

    /**
     * Alpha rises over v in 0–0.1 and falls over v in 0.9–1, so it is 1 across the middle of the
     * band and 0 at both edges; for example, v = 0.05 gives 0.5.
     */
    public final String _pointsFragmentShader =
            "precision mediump float;\n" +

                    "uniform sampler2D Sampler;\n" +
                    "uniform lowp vec4 Color;\n" +

                    "varying vec2 tCoord;\n" +

                    "void main(void)\n" +
                    "{\n" +
                    "gl_FragColor =  Color;\n"  +
                    "gl_FragColor[3] =  smoothstep(0.0, 0.1, tCoord[1]) - smoothstep(0.9, 1.0, tCoord[1]);\n" +

                    "}\n";

    /**
     * Zero when program creation failed; the handles below are GL locations filled by
     * initPointsRender.
     */
    public int _pointsProgram;
    public int _positionHandle;

    public int _colorHandle;
    public int _modelViewProjectionHandle;
    public int _samplerHandle;
    public int _sizeScaleHandle;
    public int _pointsTextureID;
    public int _textureCoordHandle;
}
