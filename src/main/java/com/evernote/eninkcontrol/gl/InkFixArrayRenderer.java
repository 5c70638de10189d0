/*
 * Renders ink as indexed, textured triangles with OpenGL ES 2.0. The constructor loads two 64×64
 * RGBA pen textures from raw resources. It then compiles a shader that multiplies the texture
 * sample by a uniform color and caches its attribute and uniform locations. A draw runs
 * setupRenderStates, then drawBezier with interleaved {x, y, u, v} vertexes and an index list,
 * then teardownRenderStates; renderTestLine follows that order for five triangles that share one
 * apex. Every GL call here needs a current GL context on the calling thread, the constructor
 * included.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import com.evernote.eninkcontrol.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class InkFixArrayRenderer {

    public static final boolean DRAW_LINES = false;
    public final static boolean MID_LINE_ONLY = false;
    public static String TAG = InkFixArrayRenderer.class.getSimpleName();

    /**
     * Only two floats per vertex feed the vec4 Position attribute, so GL fills in z = 0 and w = 1
     * before the matrix multiply.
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

    /**
     * The output is the pen texture sample scaled channel by channel by the Color uniform, so the
     * texture alpha and the Color alpha multiply.
     */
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
     * Slot 0 holds the texture_small texture and slot 1 the texture_big texture; a slot is 0 if
     * reading its resource threw IOException.
     */
    public int[] _penTextures = new int[PEN_TEXTURE_COUNT];

    public static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Each vertex is four floats {x, y, u, v}, 16 bytes, so position reads floats 0–1 and uv reads
     * floats 2–3 of every vertex.
     */
    public static final int VERTICES_DATA_STRIDE_BYTES = 4 * FLOAT_SIZE_BYTES;
    // offsets are counted in floats
    public static final int VERTICES_COORDS_POS_OFFSET = 0;
    public static final int VERTICES_UV_POS_OFFSET = 2;

    public static final int MAX_WRK_FLOATS = 100000;

    /**
     * Scratch arrays reused by each draw: 100000 floats hold 25000 vertexes, and the index array
     * is four times longer at 400000 entries.
     */
    public float[] _wrkFloats = new float[MAX_WRK_FLOATS];
    public static final int MAX_WRK_INDEXES = MAX_WRK_FLOATS * 4;
    public int[] _wrkIndexes = new int[MAX_WRK_INDEXES];

    public InkFixArrayRenderer(Context ctx) {
        _context = ctx;
        initPointsRender(ctx);
    }

    /**
     * Generates and binds a texture name, then uploads the raw resource as uncompressed RGBA bytes
     * of textureSize × textureSize; for 64 that is 64·64·4 = 16384 bytes. The resource is opened
     * through the stored _context.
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
            // read returns -1 at end of stream and may return 0, hence the >= 0 loop test and the
            // len > 0 guard; a resource longer than the buffer makes put throw
            // BufferOverflowException, and a shorter one leaves the zero-filled tail.
            while ((len = inputStream.read(buffer)) >= 0) {
                if (len > 0) {
                    textureBuffer.put(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            return 0;
        }
        // Rewinds so glTexImage2D reads from the first byte instead of the end of the written
        // data.
        textureBuffer.position(0);
        int texColorFormat = GLES20.GL_RGBA;
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, texColorFormat, textureSize, textureSize, 0, texColorFormat,
                GLES20.GL_UNSIGNED_BYTE, textureBuffer);
        RenderHelper.checkGlError("glTexImage2D");

        return result;
    }

    /**
     * Copies the first pointsCount vertexes and indexCount indexes into new direct, native-order
     * buffers, points both attributes into the interleaved data, binds pen texture 0 on unit 0,
     * sets the tint and draws the indexes as triangles. The caller must already have the program
     * in use, the matrix uniform set and the attribute arrays enabled.
     */
    public void drawBezier(float[] fixArray, int[] indexArray, int pointsCount, int indexCount, int color,
            float lineWidth) {
        int mulDelta = 4;
        FloatBuffer vertexData = ByteBuffer.allocateDirect(pointsCount * mulDelta * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexData.put(fixArray, 0, pointsCount * mulDelta).position(0);

        // An int index is 4 bytes, the same as FLOAT_SIZE_BYTES.
        IntBuffer indexData = ByteBuffer.allocateDirect(indexCount * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asIntBuffer();
        indexData.put(indexArray, 0, indexCount).position(0);

        // glVertexAttribPointer starts reading at the buffer's current position, so that position
        // is set to the float offset before each call: 0 for x, y and 2 for u, v, both with a
        // 16-byte stride.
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
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _penTextures[0]);
        RenderHelper.checkGlError("glBindTexture");
        GLES20.glUniform1i(_samplerHandle, 0);
        RenderHelper.checkGlError("glBindTexture");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The ARGB int is split into 0..1 floats; 0xFFFF0000 becomes (1, 0, 0, 1).
        GLES20.glUniform4f(_colorHandle, (float) Color.red(color) / 255f, (float) Color.green(color) / 255f, (float) Color.blue(color) / 255f, (float) Color.alpha(color) / 255f);
        RenderHelper.checkGlError("glUniform4f");

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_INT, indexData);
        RenderHelper.checkGlError("glDrawElements");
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
        RenderHelper.checkGlError("UseProgram");
        _positionHandle = GLES20.glGetAttribLocation(_pointsProgram, "Position");
        _textureCoordHandle = GLES20.glGetAttribLocation(_pointsProgram, "textureCoord");
        _modelViewProjectionHandle = GLES20.glGetUniformLocation(_pointsProgram, "ModelViewProjection");
        _samplerHandle = GLES20.glGetUniformLocation(_pointsProgram, "Sampler");
        _colorHandle = GLES20.glGetUniformLocation(_pointsProgram, "Color");
    }

    /**
     * Texture u positions around the middle of the texture: MID_PT = 0.46875, PT_EVEN = 0.484375
     * and PT_ODD = 0.515625, all inside the band 0.46875–0.53125.
     */
    public final static float MID_AREA = 0.0625F;
    public final static float MID_PT = 0.5F - MID_AREA / 2;
    public final static float PT_EVEN = MID_PT + MID_AREA/4;
    public final static float PT_ODD = MID_PT + MID_AREA*3/4;

    /**
     * Draws 15 fixed vertexes in opaque red as five triangles; each triangle joins two neighboring
     * outer points at v = 0 with the shared point (329, 328) at v = 1.
     */
    public void renderTestLine(float[] projMatrix, float lineWidth) {
        int mulDelta = 4;
        int numPoints = 15;
        // vertexes as {x, y, u, v}, three per triangle
        float[] testPoints = {
                535.5F, 591.0F, 0.4F, 0.0F,
                541.5F, 588.0F, 0.5F, 0.0F,
                329.0F, 328.0F, 0.5F, 1.0F,
                541.5F, 588.0F, 0.4F, 0.0F,
                549.0F, 583.5F, 0.5F, 0.0F,
                329.0F, 328.0F, 0.5F, 1.0F,
                549.0F, 583.5F, 0.4F, 0.0F,
                558.0F, 577.5F, 0.5F, 0.0F,
                329.0F, 328.0F, 0.5F, 1.0F,
                558.0F, 577.5F, 0.4F, 0.0F,
                567.0F, 567.0F, 0.5F, 0.0F,
                329.0F, 328.0F, 0.5F, 1.0F,
                567.0F, 567.0F, 0.4F, 0.0F,
                573.0F, 553.5F, 0.5F, 0.0F,
                329.0F, 328.0F, 0.5F, 1.0F,
        };
        GLES20.glUseProgram(_pointsProgram);
        RenderHelper.checkGlError("UseProgram");

        GLES20.glUniformMatrix4fv(_modelViewProjectionHandle, 1, false, projMatrix, 0);
        RenderHelper.checkGlError("glUniformMatrix4fv");

        setupRenderStates();

        System.arraycopy(testPoints,0,_wrkFloats,0,numPoints *mulDelta);
        int idi=0;
        int baseIdx = 0;
        // Runs for i = 0, 3, 6, 9, 12 and writes indexes 0..14 in order, so idi ends at 15.
        for (int i = 0; i < numPoints; i+= 3) {
            _wrkIndexes[idi++] = baseIdx++;
            _wrkIndexes[idi++] = baseIdx++;
            _wrkIndexes[idi++] = baseIdx++;
        }
        drawBezier(_wrkFloats, _wrkIndexes, numPoints, idi, 0xFFFF0000, lineWidth);
        teardownRenderStates();
    }

    /**
     * Turns on standard alpha blending and enables the two attribute arrays that drawBezier feeds;
     * teardownRenderStates undoes both and must follow the draw.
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
