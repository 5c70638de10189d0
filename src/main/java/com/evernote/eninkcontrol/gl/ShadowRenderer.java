/*
 * Draws a document-sized rectangle in flat grey whose opacity fades across its width, using a
 * shader pair held as strings. setupRenderer must run first on the GL thread: it fills an
 * interleaved vertex buffer and an index buffer for the quad and builds the program, redoing this
 * only when the document size changes. drawTransition then binds that program and those buffers
 * with blending on and draws two triangles; the Rect overload first sets the viewport to the
 * rectangle.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ShadowRenderer
{
	public static final String TAG = "PaperRender";
	public static final int FLOAT_SIZE_BYTES = 4;
	/**
	 * Each vertex is x, y, z followed by u, v: five floats, 20 bytes.
	 */
	public static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
	public static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
	/**
	 * Counted in floats, applied through FloatBuffer.position, so u starts at the fourth float.
	 */
	public static final int TRIANGLE_VERTICES_DATA_TEX_OFFSET = 3;
	
	public FloatBuffer _qvb;
	public ShortBuffer _qib;
	public int _program;
	public int _MPVMatrixHandle;
	public int _positionHandle;
	public int _texCoordHandle;
	
	public float _docW;
	public float _docH;

	public final String _textureVertexShader =
			"attribute vec4 Position;\n"+
			"uniform mat4 ModelViewProjection;\n"+
			"attribute vec2 textureCoord;\n"+
			"varying vec2 tCoord;\n"+
			"void main(void)\n"+
			"{\n"+
			"tCoord = textureCoord;\n"+
			"gl_Position = ModelViewProjection * Position;\n"+
			"}\n";
			
	public final String _textureFragmentShader =
			"precision mediump float;\n"+
			"uniform lowp vec4 Color;\n"+
			"varying vec2 tCoord;\n"+
			"vec4 shadeColor = vec4(0.5, 0.5, 0.5, 1.0);\n"+
			"void main(void)\n"+
			"{\n"+
			"gl_FragColor = shadeColor;\n"+
			"gl_FragColor[3] = (1.0 - smoothstep(0.0, 1.0, tCoord[0]))/1.2;\n" +
			"}\n";
	
	public ShadowRenderer()
	{
		_docW = _docH = 0;
	}

	public void drawTransition(Rect rect, float[] vpMatrix, boolean enable3D)
	{
		GLES20.glViewport(rect.left, rect.top, rect.width(), rect.height());
		drawTransition(vpMatrix);
	}
	
	public synchronized void setupRenderer(Context context, float docWidth, float docHeight)
	{
		// A size change or an unbuilt program forces a rebuild; the floats are compared exactly,
		// so any difference counts.
		if(_program!=0 && _docW==docWidth && _docH==docHeight)
			return;
		
		_docW = docWidth;
		_docH = docHeight;
		
		// the buffers and the program are only rebuilt when the document size changes
		
		// 4 vertices, 5 float for each one
		float[] quadVert = new float[20];
		quadVert[0]=0.0f;
		quadVert[1]=0.0f;
		quadVert[2]=0.0f;
		quadVert[3]=0.0f;
		quadVert[4]=0.0f;
		
		quadVert[5]=0.0f;
		quadVert[6]=docHeight;
		quadVert[7]=0.0f;
		quadVert[8]=0.0f;
		quadVert[9]=1.0f;
		
		// u follows x, 0 at the left edge and 1 at docWidth, which is the axis the fragment shader
		// fades along; v follows y.
		quadVert[10]=docWidth;
		quadVert[11]=docHeight;
		quadVert[12]=0.0f;
		quadVert[13]=1.0f;
		quadVert[14]=1.0f;
		
		quadVert[15]=docWidth;
		quadVert[16]=0.0f;
		quadVert[17]=0.0f;
		quadVert[18]=1.0f;
		quadVert[19]=0.0f;
				
		// float has 4 bytes
		_qvb = ByteBuffer.allocateDirect(quadVert.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		_qvb.put(quadVert);
		_qvb.position(0);
		
		// Two triangles, 0-1-2 and 2-3-0, cover the quad.
		short[] quadIndices = new short[]{0, 1, 2, 2, 3, 0};
		// short has 2 bytes
		_qib = ByteBuffer.allocateDirect(quadIndices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		_qib.put(quadIndices);
		_qib.position(0);
		
		//create and link shaders
		_program = RenderHelper.createProgram(_textureVertexShader, _textureFragmentShader);
		// A failed build throws with _program left 0, so the next call rebuilds even for the same
		// size.
		if (_program == 0)
			throw new RuntimeException("(_program == 0)");
		
		_MPVMatrixHandle = GLES20.glGetUniformLocation(_program, "ModelViewProjection");
		_positionHandle = GLES20.glGetAttribLocation(_program, "Position");
		_texCoordHandle = GLES20.glGetAttribLocation(_program, "textureCoord");
	}
	
	public final void drawTransition(float[] mvpMatrix)
	{
        // Depends on setupRenderer having filled _program, _qvb and _qib.
        GLES20.glUseProgram(_program);
        RenderHelper.checkGlError("glUseProgram");

        // use shading function: g_l_s = alpha*g_s + (1-alpha)*g_l
        GLES20.glEnable(GLES20.GL_BLEND);

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // pass the model view projection matrix to the shading program
        GLES20.glUniformMatrix4fv(_MPVMatrixHandle, 1, false, mvpMatrix, 0);
        RenderHelper.checkGlError("glUniformMatrix4fv");

        // position
        _qvb.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(_positionHandle, 3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, _qvb);
        RenderHelper.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(_positionHandle);
        RenderHelper.checkGlError("glEnableVertexAttribArray");

        // tex coord
        _qvb.position(TRIANGLE_VERTICES_DATA_TEX_OFFSET);
        GLES20.glVertexAttribPointer(_texCoordHandle, 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, _qvb);
        RenderHelper.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(_texCoordHandle);
        RenderHelper.checkGlError("glEnableVertexAttribArray");

        // Draw the rect
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, _qib);
        RenderHelper.checkGlError("glDrawElements");

        // Only blending is switched off afterwards; both attribute arrays stay enabled.
        GLES20.glDisable(GLES20.GL_BLEND);
	}

}
