/*
 * setupPaperRenderer compiles the texture shader once, loads the paper image when the resource id
 * changes and rebuilds a four-vertex quad when the document size changes. The quad's texture
 * coordinates are the document size divided by the image size. drawPaper binds that texture and
 * draws the quad with the projection the caller passes. Setup must run with the GL context current
 * before drawPaper draws anything.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.evernote.eninkcontrol.R;
import com.evernote.eninkcontrol.model.PUSizeF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the paper of a page: the paper texture repeated over the whole document area, at its own pixel
 * size (one texel per document unit).
 */
public class PaperRenderer
{
	public static final int FLOAT_SIZE_BYTES = 4;
	/** x, y, u, v per vertex. */
	public static final int STRIDE_BYTES = 4 * FLOAT_SIZE_BYTES;

	public int _program;
	public int _MPVMatrixHandle;
	public int _positionHandle;
	public int _texCoordHandle;
	public int _textureHandle;

	/**
	 * _docW and _docH record the size the quad was built for; a zero _docW forces a rebuild.
	 */
	public int _paperTexId;
	public int _paperResId;
	public FloatBuffer _qvb;
	public int _docW;
	public int _docH;
	public float _texW;
	public float _texH;

	public PaperRenderer()
	{
	}

	/**
	 * Needs a current GL context. The program and texture are made once (the texture again when the
	 * resource changes); the quad when the document size changes.
	 */
	public void setupPaperRenderer(Context context, int docWidth, int docHeight, int paperResId)
	{
		if (_program == 0) {
			_program = RenderHelper.createProgram(context, R.raw.texture_vshader, R.raw.texture_pshader);
			if (_program == 0)
				throw new RuntimeException("(_program == 0)");
			_MPVMatrixHandle = GLES20.glGetUniformLocation(_program, "ModelViewProjection");
			_positionHandle = GLES20.glGetAttribLocation(_program, "Position");
			_texCoordHandle = GLES20.glGetAttribLocation(_program, "textureCoord");
			_textureHandle = GLES20.glGetUniformLocation(_program, "texture2");
		}

		// The old texture is deleted before loading the new one, so only one paper texture exists
		// at a time.
		if (_paperTexId == 0 || _paperResId != paperResId) {
			if (_paperTexId != 0)
				GLES20.glDeleteTextures(1, new int[] { _paperTexId }, 0);
			PUSizeF texSize = new PUSizeF();
			_paperTexId = RenderHelper.loadImageTextureFromRawResource(context, paperResId, texSize, true);
			_paperResId = paperResId;
			_texW = texSize.x;
			_texH = texSize.y;
			_docW = 0; // rebuild the quad for the new texture size
		}
		// If loading gave texture 0, nothing is built, and the next call tries the load again.
		if (_paperTexId == 0 || (_docW == docWidth && _docH == docHeight))
			return;
		_docW = docWidth;
		_docH = docHeight;
		// Coordinates beyond 1 make the image span several times: a 1000 x 1400 document on a 256
		// x 256 image gives u of about 3.9 and v of about 5.5.
		float u = docWidth / _texW;
		float v = docHeight / _texH;
		// triangle strip: (0,0), (0,H), (W,0), (W,H)
		float[] quad = {
				0, 0, 0, 0,
				0, docHeight, 0, v,
				docWidth, 0, u, 0,
				docWidth, docHeight, u, v };
		// 16 floats * 4 bytes = 64 bytes, direct and in native order for glVertexAttribPointer.
		_qvb = ByteBuffer.allocateDirect(quad.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		_qvb.put(quad);
		_qvb.position(0);
	}

	/** Draws the paper over the document area; {@code mvpMatrix} maps document units to clip space. */
	public void drawPaper(float[] mvpMatrix, boolean landscape)
	{
		// Nothing is drawn until setup has built the quad.
		if (_program == 0 || _qvb == null)
			return;
		GLES20.glUseProgram(_program);
		GLES20.glUniformMatrix4fv(_MPVMatrixHandle, 1, false, mvpMatrix, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _paperTexId);
		GLES20.glUniform1i(_textureHandle, 0);

		_qvb.position(0);
		GLES20.glVertexAttribPointer(_positionHandle, 2, GLES20.GL_FLOAT, false, STRIDE_BYTES, _qvb);
		GLES20.glEnableVertexAttribArray(_positionHandle);
		_qvb.position(2);
		GLES20.glVertexAttribPointer(_texCoordHandle, 2, GLES20.GL_FLOAT, false, STRIDE_BYTES, _qvb);
		GLES20.glEnableVertexAttribArray(_texCoordHandle);

		// As a triangle strip, the four vertices form two triangles covering the document rect.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		RenderHelper.checkGlError("drawPaper");

		GLES20.glDisableVertexAttribArray(_positionHandle);
		GLES20.glDisableVertexAttribArray(_texCoordHandle);
	}
}
