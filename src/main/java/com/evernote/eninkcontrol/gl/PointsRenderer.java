/*
 * Draws a batch of textured, blended GL points from a flat float array in which each point takes
 * three floats: x, y and a per-point size. The constructor loads two 64-pixel pen textures and
 * builds the shader program from raw resources, caching its attribute and uniform locations.
 * renderPointArray copies the caller's floats into a direct buffer, binds them to those locations,
 * sets the matrix, size scale, colour and sampler, and draws. setupRenderStates and
 * teardownRenderStates bracket each draw, so blending and both vertex arrays are on only while
 * points are drawn; every call needs a current GL context on the calling thread.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PointsRenderer
{
	public static final boolean DRAW_ON_TEXTURE = true;

	public static String TAG = "PointsRenderer";
	
	public static final int FLOAT_SIZE_BYTES = 4;
	/**
	 * Each point is three floats (x, y, size), 12 bytes, so both attributes read from the same
	 * buffer with this stride.
	 */
	public static final int VERTICES_DATA_STRIDE_BYTES = 3*FLOAT_SIZE_BYTES;
	public static final int VERTICES_COORDS_POS_OFFSET = 0;
	/**
	 * Counted in floats, not bytes, because it is applied through FloatBuffer.position; the size
	 * value is the third float of each triple.
	 */
	public static final int VERTICES_WIDTH_POS_OFFSET = 2;
	
	public static final int PEN_TEXTURE_COUNT = 2;
	
	public Context _context;
	public int _pointsProgram;
	public int _positionHandle;
	public int _pointsScaleHandle;
	public int _modelViewProjectionHandle;
	public int _sizeScaleHandle;
	public int _sizeHandle;
	public int _colorHandle;
	public int _samplerHandle;
	public int _pointsTextureHandle;
	public int _pointsTextureID;
	public float _pointScale = 1;
	public String _lastRenderedPage;
	public int[] _penTextures = new int[PEN_TEXTURE_COUNT];
	
	public PointsRenderer(Context context)
	{
		_context = context;
		initPointsRender(context);
	}

	public void initPointsRender(Context context)
	{
		_pointScale = 1.0f;

		// renderPointArray binds only index 0; both loads read raw RGBA data for a 64 by 64 image.
		_penTextures[0] = RenderHelper.loadPenTextureFromRawResource(context, R.raw.texture_small, 64);
		_penTextures[1] = RenderHelper.loadPenTextureFromRawResource(context, R.raw.texture_big, 64);
		
		//create and link shaders
		_pointsProgram = RenderHelper.createProgram(context, R.raw.points_vshader, R.raw.points_pshader);
		// When compiling or linking fails the method returns here, so no attribute or uniform
		// location is looked up and the handle fields stay unset.
		if (_pointsProgram == 0)
			return;

		GLES20.glUseProgram(_pointsProgram);
		RenderHelper.checkGlError("UseProgram");

		// look up the attribute and uniform locations of the program
		_positionHandle = GLES20.glGetAttribLocation(_pointsProgram, "Position");
		_sizeHandle = GLES20.glGetAttribLocation(_pointsProgram, "PointSize");
		_modelViewProjectionHandle = GLES20.glGetUniformLocation(_pointsProgram, "ModelViewProjection");
		_samplerHandle = GLES20.glGetUniformLocation(_pointsProgram, "Sampler");
		_sizeScaleHandle = GLES20.glGetUniformLocation(_pointsProgram, "PointSizeScale");
		_colorHandle = GLES20.glGetUniformLocation(_pointsProgram, "Color");

		
	}
	

	public void renderPointArray(float[] pointsArray, int nFloats, int p_color, float[] mPMatrix, float scale)
	{
		// Empty input draws nothing; input that is not a whole number of triples is logged and
		// skipped rather than drawn in part.
		if(nFloats <= 0)
			return;
		
		if (nFloats%3 != 0)
		{
			Logger.v("============= renderPointArray(): nFloats%3!=0");
			return;
		}
		
		GLES20.glUseProgram(_pointsProgram);
		RenderHelper.checkGlError("UseProgram");

		// For example nFloats 9 gives 3 points and a 36-byte buffer.
		int nPoints = nFloats/3;

		// glVertexAttribPointer on Android needs a direct buffer in native order, since GL reads
		// it outside the Java heap; a new one is allocated on each call.
		FloatBuffer _pointsVertices = ByteBuffer.allocateDirect(nFloats*FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		// Position is reset to 0 so the first attribute pointer starts at the x of the first
		// point.
		_pointsVertices.put(pointsArray, 0, nFloats).position(0);

		// Load the vertex data
		
		setupRenderStates();
			
		GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, _pointsVertices);
		RenderHelper.checkGlError("glVertexAttribPointer");

		// Moving the position shifts where the size attribute starts; the position attribute
		// already took offset 0.
		_pointsVertices.position(VERTICES_WIDTH_POS_OFFSET);
		GLES20.glVertexAttribPointer(_sizeHandle, 1, GLES20.GL_FLOAT, false, VERTICES_DATA_STRIDE_BYTES, _pointsVertices);
		RenderHelper.checkGlError("glVertexAttribPointer2");

		// Apply the model view projection
		GLES20.glUniformMatrix4fv(_modelViewProjectionHandle, 1, false, mPMatrix, 0);
		RenderHelper.checkGlError("glUniformMatrix4fv");
		
		GLES20.glUniform1f(_sizeScaleHandle, scale);
		RenderHelper.checkGlError("glUniform1f");

		// The packed ARGB int is split into 0..1 floats; for example 0x80FF0000 becomes (1, 0, 0,
		// about 0.502).
		GLES20.glUniform4f(_colorHandle, Color.red(p_color)/255.0f, Color.green(p_color)/255.0f, Color.blue(p_color)/255.0f, Color.alpha(p_color)/255.0f);
		RenderHelper.checkGlError("glUniform4f");
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		RenderHelper.checkGlError("glActiveTexture");
		
		// Filtering is set on each draw because these parameters apply to whichever texture is
		// bound on unit 0.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _penTextures[0]);
		RenderHelper.checkGlError("glBindTexture");
		
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		RenderHelper.checkGlError("glTexParameteri");
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		RenderHelper.checkGlError("glTexParameteri");
		
		// Points the sampler at texture unit 0, matching the glActiveTexture call above.
		GLES20.glUniform1i(_samplerHandle, 0);
		RenderHelper.checkGlError("glUniform1i");

		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, nPoints);
		RenderHelper.checkGlError("glDrawArrays");

		teardownRenderStates();
	}
	
	public void setupRenderStates()
    {
    	// Standard alpha blending: each point's alpha weights it over what is already drawn.
    	GLES20.glEnable(GLES20.GL_BLEND);
    	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnableVertexAttribArray(_positionHandle);
		GLES20.glEnableVertexAttribArray(_sizeHandle);
    }
    
    public void teardownRenderStates()
    {
    	// Undoes setupRenderStates in reverse so later drawing with other programs does not
    	// inherit these arrays or blending.
    	GLES20.glDisableVertexAttribArray(_sizeHandle);
		GLES20.glDisableVertexAttribArray(_positionHandle);
		GLES20.glDisable(GLES20.GL_BLEND);
    }


}
