/*
 * Draws a texture over a grid mesh bent into a curling page. The constructor builds a shader
 * program that every instance shares, lays out a 25 by 25 cell vertex grid with texture
 * coordinates, and builds a back-and-forth triangle-strip index list. On each frame, drawTexture
 * turns a position into an animation time. deformForTime picks the cone angle, apex and rotation
 * for that time, and deform rewrites outputMesh_ from the flat inputMesh_. drawDeformedTexture
 * then uploads outputMesh_, textureArray_ and frontStrip_ as one strip draw, so the constructor
 * and the draw calls need a current GL context on the calling thread.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.evernote.eninkcontrol.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextureCurlRenderer {

    public static final String TAG = "TextureCurlRenderer";

    public final static int FLOAT_SIZE_BYTES = 4;

    /**
     * Degrees per radian, that is 180 divided by pi.
     */
    public final static float RAD = 57.29578f;

    public Context _context;

    // mesh input param
    public float _width;
    public float _height;
    public short _nColumns;
    public short _nRows;

    // mesh computed param
    public int numVertices_;
    public int numFaces_;
    public short[] faces_;
    public float[] inputMesh_;
    public float[] outputMesh_;
    public float[] textureArray_;
    public short[] frontStrip_;
    public short[] backStrip_;
    public int stripLength_;

    // gl program
    public static int _textureProgram;

    // gl handle
    public static int _textureMPVMatrixHandle;
    /**
     * The program id and handles are static, so every instance uses the one program that
     * loadTextureProgram builds.
     */
    public static int _positionHandle;
    public static int _texCoordHandle;

    // calculated param
    public double _currRho;
    /**
     * deformForTime sets _currRho (rotation about the y axis), _currTheta (cone angle) and _currA
     * (apex y) before deform reads them.
     */
    public double _currTheta;
    public float _currA;

    public TextureCurlRenderer(Context context, float width, float height) {
        _context = context;
        
        // load texture program
        loadTextureProgram(_context);
        
        // create mesh
        createMesh(width, height, (short)25, (short)25);
        // Strip building reads _nColumns and _nRows, so it must follow createMesh.
        createTriangleStrip();
    }
    
    /**
     * Splits quad a, b, c, d into triangles (d, a, c) and (d, b, a), writing six indices from ind
     * onward.
     */
    public static void QuadToTrianglesWindCCWSet(short [] pdata, int ind, short a, short b, short c, short d) { 
        pdata[ind+0] = d; pdata[ind+1] = a; pdata[ind+2] = c ;
        pdata[ind+3] = d; pdata[ind+4] = b; pdata[ind+5] = a ;
    }
    
    /**
     * Same split with each triangle's vertex order reversed: (d, c, a) and (d, a, b).
     */
    public static void QuadToTrianglesWindCWSet(short [] pdata, int ind, short a, short b, short c, short d) { 
        pdata[ind+0] = d; pdata[ind+1] = c; pdata[ind+2] = a ;
        pdata[ind+3] = d; pdata[ind+4] = a; pdata[ind+5] = b ;
    }
    
    /**
     * Goes from min at cur 0 to max at cur 1; cur 0.5 from -2.5 to -3.5 gives -3.0.
     */
    public static float funcLinear(float cur, float min, float max) {
        return min + (max - min) * cur;
    }

    public static float funcQuad(float cur, float min, float max) {
        return min + (max - min) * cur * cur;
    }    

    public static float funcPower(float cur, float min, float max, float power) {
        return (float)(Math.pow((double)cur, (double)power) * (max - min) + min);
    }

    public static synchronized void loadTextureProgram(Context context) {
        // Builds only while no program exists; synchronized so concurrent callers cannot both
        // create it.
        if (_textureProgram == 0) {
            _textureProgram = RenderHelper.createProgram(context, R.raw.texture_vshader, R.raw.texture_pshader);
            // A zero id means the shaders did not build, which makes construction throw.
            if (_textureProgram == 0) {
                throw new RuntimeException("(_textureProgram == 0)");
            }

            // get handle of uniform variables, and attributes
            _textureMPVMatrixHandle = GLES20.glGetUniformLocation (_textureProgram, "ModelViewProjection");

            _positionHandle = GLES20.glGetAttribLocation (_textureProgram, "Position");
            _texCoordHandle = GLES20.glGetAttribLocation (_textureProgram, "textureCoord");
        }
    }

    /**
     * Grid vertices are stored row by row, so vertex index = row * (nColumns + 1) + column; 25 by
     * 25 cells give 676 vertices.
     */
    public void createMesh(float width, float height, short nColumns, short nRows) {
        // input param: width, height and mesh col/row
        _width = width;
        _height = height;
        _nColumns = nColumns;
        _nRows = nRows;

        // mesh computed param
        int nVertexCols = _nColumns + 1;
        int nVertexRows = _nRows + 1;
        numFaces_ = _nColumns * _nRows * 2;
        numVertices_ = nVertexCols * nVertexRows;
        // 2d input mesh (x, y)
        inputMesh_ = new float[numVertices_ * 2];
        
        // output mesh
        outputMesh_ = new float[numVertices_ * 3];
        // Only x and y are written below, so output z keeps its zero default.
        textureArray_ = new float[numVertices_ * 2];

        // compute input mesh
        int inputMeshOffset = 0;
        int inputMeshPartialOffset = 1;
        int outMeshOffset = 0;
        int outMeshPartialOffset = 1;
        for (int iy = 0; iy < nVertexRows; iy++) {
            for (int ix = 0; ix < nVertexCols; ix++) {
                // input mesh
                float x = _width * ix / _nColumns;
                float y = _height * iy / _nRows;
                inputMesh_[inputMeshOffset] = x;
                inputMesh_[inputMeshPartialOffset] = y;

                // input to output
                // x
                outputMesh_[outMeshOffset] = x;
                // y
                outputMesh_[outMeshPartialOffset] = y;

                // texture
                textureArray_[inputMeshOffset] = (float)ix / (float)nColumns;
                // Texture coordinates span 0 to 1 across the grid, so the texture covers the mesh
                // exactly once.
                textureArray_[inputMeshPartialOffset] = (float)iy / (float)nRows;
                
                inputMeshOffset += 2;
                inputMeshPartialOffset += 2;

                outMeshOffset += 3;
                outMeshPartialOffset += 3;
            }
        }
    }

    
    /**
     * Each cell row emits 2 * (nColumns + 1) indices, alternating the upper and lower vertex rows,
     * with even rows left to right and odd rows right to left. For 1 by 1 cells, frontStrip_ is 2,
     * 0, 3, 1 and backStrip_ is 3, 1, 2, 0.
     */
    public void createTriangleStrip() {
        int i = 0;
        int length;

        short ni;
        short nOff;

        short iLine = 0;
        short nICycle = (short)(_nColumns+1);
        short nJCycle = (short)(_nRows + 1);

        length = nJCycle - 2;
        
        // Length = (nRows - 1) joining indices + nRows * (nColumns + 1) * 2 row indices; 25 by 25
        // cells give 24 + 1300 = 1324.
        length += (nJCycle - 1) * nICycle * 2;
        stripLength_ = length;

        frontStrip_ = new short[length];
        backStrip_ = new short[length];

        nOff = 0;
        while (i< _nRows) {
            ni = (short)i;
            iLine = (short)(_nColumns +1);
            boolean isLastLine = i==_nRows-1;

            // reverse order?
            boolean pattern = ((i&1) != 0);

            for (short ii = 0; ii<= _nColumns; ++ii) {
                if (pattern) {
                    // Indices are narrowed to short and read by the draw as unsigned 16-bit, so
                    // the grid must stay within 65536 vertices.
                    frontStrip_[nOff]   = (short)((short)(ni * iLine) + (short)(_nColumns - ii) + iLine);
                    backStrip_[nOff]   = (short)((short)(ni * iLine) + ii + iLine);
                    ++nOff;

                    frontStrip_[nOff]   = (short)((short)(ni * iLine) + (short)(_nColumns - ii));
                    backStrip_[nOff]   = (short)((short)(ni * iLine) + ii);
                    ++nOff;
                } else {
                    frontStrip_[nOff]   = (short)((short)(ni * iLine) + ii + iLine);
                    backStrip_[nOff]   = (short)((short)(ni * iLine) + (short)(_nColumns- ii) + iLine);
                    ++nOff;

                    frontStrip_[nOff]   = (short)((short)(ni * iLine) + ii);
                    backStrip_[nOff]   = (short)((short)(ni * iLine) + (short)(_nColumns- ii));
                    ++nOff;
                }
            }

            // Between rows, the upper row's end vertex is repeated. The turning triangles then
            // reuse vertices of a single grid column, so in the flat grid they have zero area.
            if (!isLastLine) {
                if (pattern) {
                    frontStrip_ [nOff] = (short)((short)(ni* iLine) + iLine);
                    backStrip_ [nOff] = (short)((short)(ni* iLine) + iLine + _nColumns);
                    ++nOff;
                } else {
                    frontStrip_ [nOff] = (short)((short)(ni* iLine) + iLine + _nColumns);
                    backStrip_ [nOff] = (short)((short)(ni* iLine) + iLine);
                    ++nOff;
                }
            }
            ++i;

        }
    }
    
    /**
     * Wraps each flat vertex around a cone with its apex at (0, _currA), turns it by _currRho and
     * drops depth. With theta pi/2 and rho 0, the output equals the input: D = r, sx = r * x / r =
     * x, sy = _currA + sqrt(r^2 - x^2) = y for y >= _currA, and sz = 0.
     */
    public void deform() {
        
        int ix = 0;
        int iy = 1;
        int iz = 2;

        double r;
        double D;
        double beta;
        double sx;
        double sy;
        double sz;
        double tx;
        double ty;
        double tz;

        for (int i = 0; i < numVertices_; ++ i) {
            double inputX = inputMesh_[(i*2) + ix];
            double inputY = inputMesh_[(i*2) + iy];

            // distance of the vertex from the cone apex
            r = Math.sqrt(Math.pow(inputY - _currA, 2.0) + inputX * inputX);
            // r must be nonzero because x / r feeds asin. Every apex value that deformForTime sets
            // is negative, so grids with y >= 0 keep r positive.
            D = r * Math.sin(_currTheta);

            beta = Math.asin(inputX / r) / Math.sin(_currTheta);
            sx = D * Math.sin(beta);
            sy = r + _currA - (D * (1 - Math.cos(beta))) * Math.sin(_currTheta);
            sz = (D * (1 - Math.cos(beta))) * Math.cos(_currTheta);

            tx = sx * Math.cos(_currRho) - sz * Math.sin(_currRho);
            ty = sy;
            // Depth is discarded after rotating, so the curl shows only through x and y.
            tz = 0.0f;

            outputMesh_[i*3+ix] = (float)(tx);
            outputMesh_[i*3+iy] = (float)(ty);
            outputMesh_[i*3+iz] = (float)(tz);
        }

    }

    /**
     * Maps curTime in 0..1 to cone parameters in three phases and then deforms. Up to 0.15, theta
     * drops from pi/2 to about 0.14 and the apex moves from -15 to -2.5. Up to 0.4, both ease to
     * about 0.105 and -3.5. Up to 1.0, they return to pi/2 and -15. Above 1.0, no branch runs, so
     * theta and A keep their previous values while rho still changes.
     */
    public void deformForTime(float curTime) {

        double PI = Math.PI;

        // 0  ~ 0.15 : rollUp
        // 0.15~ 0.4 :
        // 0.4~ 1.0: rollDown

        double fAngleRho  = (PI * curTime);
        // At time 1, theta is pi/2 and rho is pi, so the flat page is mirrored: tx = -x.
        _currRho = fAngleRho;

        if (curTime <= 0.15f) {

            // The 0.05 exponent brings the factor close to 1 almost at once, so theta collapses
            // early; at time 0 the factor is 0 and theta is pi/2.
            _currTheta = funcLinear((float)Math.sin(Math.pow((curTime/0.15f), 0.05f) * PI / 2.0f), (float)PI/(float)2, 0.1396263402f);

            float factorA = (float)Math.sin(Math.pow(curTime/0.15f, 0.5f) * PI / 2.0f);
            _currA = funcLinear(factorA, -15.0f, -2.5f);

        } else if (curTime<= 0.4f) {
            float offsetTime = curTime - 0.15f;
            // Scales the phase to 0..1; curTime 0.275 gives 0.5, theta about 0.122 and A = -3.0.
            offsetTime = offsetTime / 0.25f; // max duration.

            _currTheta = funcLinear(offsetTime, 0.13962634f, 0.10471975f);
            _currA = funcLinear(offsetTime, -2.5f, -3.5f);

        } else if (curTime<= 1.0f) {

            float offsetTime = curTime - 0.4f;
            offsetTime = offsetTime / 0.6f; // max Duration.

            // Exponent 10 holds theta low until late in the phase, while exponent 2 lets the apex
            // move back sooner.
            float factorTheta = (float)Math.sin(Math.pow((double)offsetTime, 10.0f) * PI / 2.0f);
            float factorA = (float)Math.sin(Math.pow((double)offsetTime, 2.0f) * PI / 2.0f);

            _currTheta = funcLinear(factorTheta, 0.10471975f, (float)PI/(float)2);
            _currA = funcLinear(factorA, -3.5f, -15.0f);
        }

        deform();

    }
    
    /**
     * Draws whatever deform last wrote into outputMesh_, which is the flat grid before any deform.
     * New direct buffers are allocated on every call.
     */
    public void drawDeformedTexture(float []pMVPMatrix, int texId){
        GLES20.glUseProgram(_textureProgram);
        // check gl status.
        RenderHelper.checkGlError("glUseProgram");

        // update mvp matrix
        GLES20.glUniformMatrix4fv(_textureMPVMatrixHandle, 1, false, pMVPMatrix, 0);

        // check gl status.
        RenderHelper.checkGlError("glUniformMatrix4fv");

        // vertexShader4PointArray
        FloatBuffer vecBuff = ByteBuffer.allocateDirect(numVertices_ * 4 * 3).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vecBuff.put(outputMesh_);
        vecBuff.position(0);

        // A stride of 12 bytes is three floats per vertex, matching outputMesh_.
        GLES20.glVertexAttribPointer(_positionHandle, 3, GLES20.GL_FLOAT, false, 12, vecBuff);
        // check gl status.
        RenderHelper.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(_positionHandle);
        // check gl status.
        RenderHelper.checkGlError("glEnableVertexAttribArray");

        // bind texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // check gl status.
        RenderHelper.checkGlError("glActiveTexture");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        // check gl status.
        RenderHelper.checkGlError("glBindTexture");

        // Points the sampler at unit 0, where texId was just bound.
        int hTex = GLES20.glGetUniformLocation(_textureProgram, "texture2");

        GLES20.glUniform1i(hTex, 0);
        // check gl status.
        RenderHelper.checkGlError("glBindTexture");

        // coord vertex
        FloatBuffer texVecBuff = ByteBuffer.allocateDirect(numVertices_ * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texVecBuff.put(textureArray_);
        texVecBuff.position(0);
        GLES20.glVertexAttribPointer(_texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texVecBuff);
        // check gl status.
        RenderHelper.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(_texCoordHandle);
        // check gl status.
        RenderHelper.checkGlError("glEnableVertexAttribArray");

        // draw
        // vertex indice
        ShortBuffer indexBuff = ByteBuffer.allocateDirect(stripLength_ * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuff.put(frontStrip_);
        indexBuff.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, stripLength_, GLES20.GL_UNSIGNED_SHORT, indexBuff);
        // check gl status.
        RenderHelper.checkGlError("glDrawElements");

        
        // Disabled again so later draws don't read these buffers.
        GLES20.glDisableVertexAttribArray(_positionHandle);
        GLES20.glDisableVertexAttribArray(_texCoordHandle);        
    }
    
    public void drawTexture(float[] pMVPMatrix, int texId) {
        // Position 1.0 maps to time 0, which draws the page flat and unrotated.
        drawTexture(pMVPMatrix, texId, 1.0f);
    }
    
    public void drawTexture(float []pMVPMatrix, int texId, float curPos){
        // Position is inverted into time: curPos 1 gives time 0 (flat) and curPos 0 gives time 1
        // (mirrored).
        deformForTime(1-curPos);
        drawDeformedTexture(pMVPMatrix, texId);
    }

}
