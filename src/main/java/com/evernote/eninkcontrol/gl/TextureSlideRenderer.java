/*
 * Draws a texture on a flat single-cell rectangle, optionally slid left along x. reset rebuilds
 * the 1 by 1 cell mesh and its four-index strip only when the size changes, and drawTexture
 * uploads the mesh, texture coordinates and indices on each call. Each instance compiles its own
 * shader program in its constructor, so construction and drawing need a current GL context. reset
 * must build the mesh before the first draw; because both size fields start at zero, reset(0, 0)
 * returns without building it.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.evernote.eninkcontrol.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextureSlideRenderer {

  public static final String TAG = "TextureSlideRenderer";

  public final static int FLOAT_SIZE_BYTES = 4;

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
  /**
   * reset makes this 4, for its 1 by 1 mesh.
   */
  public int stripLength_;


  // gl program
  public int _textureProgram = 0;

  // gl handle
  public int _textureMPVMatrixHandle;
  public int _positionHandle;
  public int _texCoordHandle;

  /**
   * The mesh arrays stay null until reset builds them.
   */
  public TextureSlideRenderer(Context context) {
    _context = context;

    // load texture program
    loadTextureProgram(_context);
  }

  /**
   * Vertices are stored row by row, with vertex index = row * (nColumns + 1) + column and texture
   * coordinates from 0 to 1. One cell gives (0,0), (width,0), (0,height) and (width,height).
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
    // z is never written, so it stays 0.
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
        textureArray_[inputMeshOffset] = (float) ix / (float) nColumns;
        textureArray_[inputMeshPartialOffset] = (float) iy / (float) nRows;

        inputMeshOffset += 2;
        inputMeshPartialOffset += 2;

        outMeshOffset += 3;
        outMeshPartialOffset += 3;
      }
    }
  }


  /**
   * For 1 by 1 cells: length = 0 + 1 * 2 * 2 = 4, and frontStrip_ = 2, 0, 3, 1, which alternates
   * the upper and lower vertex at column 0 and then at column 1 to form the quad's two triangles.
   */
  public void createTriangleStrip() {
    int i = 0;
    int length;

    short ni;
    short nOff;

    short iLine = 0;
    short nICycle = (short) (_nColumns + 1);
    short nJCycle = (short) (_nRows + 1);

    length = nJCycle - 2;

    length += (nJCycle - 1) * nICycle * 2;
    stripLength_ = length;

    frontStrip_ = new short[length];
    backStrip_ = new short[length];

    nOff = 0;
    while (i < _nRows) {
      ni = (short) i;
      iLine = (short) (_nColumns + 1);
      // A repeated joining vertex is added only between rows, so a single row adds none.
      boolean isLastLine = i == _nRows - 1;

      // reverse order?
      boolean pattern = ((i & 1) != 0);

      for (short ii = 0; ii <= _nColumns; ++ii) {
        if (pattern) {
          // Narrowed to short; the draw reads these as unsigned 16-bit values.
          frontStrip_[nOff] = (short) ((short) (ni * iLine) + (short) (_nColumns - ii) + iLine);
          backStrip_[nOff] = (short) ((short) (ni * iLine) + ii + iLine);
          ++nOff;

          frontStrip_[nOff] = (short) ((short) (ni * iLine) + (short) (_nColumns - ii));
          backStrip_[nOff] = (short) ((short) (ni * iLine) + ii);
          ++nOff;
        } else {
          frontStrip_[nOff] = (short) ((short) (ni * iLine) + ii + iLine);
          backStrip_[nOff] = (short) ((short) (ni * iLine) + (short) (_nColumns - ii) + iLine);
          ++nOff;

          frontStrip_[nOff] = (short) ((short) (ni * iLine) + ii);
          backStrip_[nOff] = (short) ((short) (ni * iLine) + (short) (_nColumns - ii));
          ++nOff;
        }
      }

      if (!isLastLine) {
        if (pattern) {
          frontStrip_[nOff] = (short) ((short) (ni * iLine) + iLine);
          backStrip_[nOff] = (short) ((short) (ni * iLine) + iLine + _nColumns);
          ++nOff;
        } else {
          frontStrip_[nOff] = (short) ((short) (ni * iLine) + iLine + _nColumns);
          backStrip_[nOff] = (short) ((short) (ni * iLine) + iLine);
          ++nOff;
        }
      }
      ++i;

    }
  }

  public void loadTextureProgram(Context context) {
    // Builds the program once per instance; a zero id means the shaders did not build and
    // construction throws.
    if (_textureProgram == 0) {
      _textureProgram = RenderHelper.createProgram(context, R.raw.texture_vshader, R.raw.texture_pshader);
      if (_textureProgram == 0) {
        throw new RuntimeException("(_textureProgram == 0)");
      }

      // get handle of uniform variables, and attributes
      _textureMPVMatrixHandle = GLES20.glGetUniformLocation (_textureProgram, "ModelViewProjection");

      _positionHandle = GLES20.glGetAttribLocation (_textureProgram, "Position");
      _texCoordHandle = GLES20.glGetAttribLocation (_textureProgram, "textureCoord");
    }
  }


  // set width / height
  public void reset(float width, float height) {
    // Exact float comparison: any change of size rebuilds, while an unchanged size keeps the
    // current arrays.
    if (_width == width && _height == height)
      return;
    // A single cell is enough, since a flat quad needs no interior vertices.
    createMesh(width, height, (short) 1, (short) 1);
    createTriangleStrip();
  }


  public void drawTexture(float[] matrix, int texId){
    // Nothing deforms outputMesh_ here, so this draws the flat rectangle as createMesh laid it
    // out.
    GLES20.glUseProgram(_textureProgram);

    // check gl status.
    RenderHelper.checkGlError("glUseProgram");

    // update mvp matrix
    GLES20.glUniformMatrix4fv(_textureMPVMatrixHandle, 1, false, matrix, 0);

    // check gl status.
    RenderHelper.checkGlError("glUniformMatrix4fv");

    // vertexShader4PointArray
    FloatBuffer vecBuff = ByteBuffer.allocateDirect(numVertices_ * 4 * 3).order(ByteOrder.nativeOrder()).asFloatBuffer();
    vecBuff.put(outputMesh_);
    vecBuff.position(0);

    // A stride of 12 bytes is three 4-byte floats per vertex.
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

    int hTex = GLES20.glGetUniformLocation(_textureProgram, "texture2");

    // Points the sampler at unit 0, where texId was just bound.
    GLES20.glUniform1i(hTex, 0);
    // check gl status.
    RenderHelper.checkGlError("glBindTexture");

    // Filter settings are stored on the bound texture object, so they remain in effect for texId
    // after this call.
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    RenderHelper.checkGlError("glTexParameteri");
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    RenderHelper.checkGlError("glTexParameteri");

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
    // Four indices draw the quad's two triangles.
    GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, stripLength_, GLES20.GL_UNSIGNED_SHORT, indexBuff);
    // check gl status.
    RenderHelper.checkGlError("glDrawElements");



    // Disabled so later draws don't read these buffers.
    GLES20.glDisableVertexAttribArray(_positionHandle);
    GLES20.glDisableVertexAttribArray(_texCoordHandle);
  }

  // shifts the texture left by (1 - deltaX) * width before drawing.
  public void drawTexture(float[] matrix, int texId, float deltaX) {
    float offsetX;
    // deltaX 1 gives no shift; deltaX 0.25 with width 800 gives -600; deltaX 0 moves the quad a
    // full width left.
    offsetX = -(1.0f - deltaX) * _width;

    float []mvpMatrix = new float[16];
    // Writes matrix times a translation into a new array, so the shift applies in mesh coordinates
    // and the caller's matrix is left unchanged.
    Matrix.translateM(mvpMatrix, 0, matrix, 0, offsetX, 0, 0);

    drawTexture(mvpMatrix, texId);
  }

}
